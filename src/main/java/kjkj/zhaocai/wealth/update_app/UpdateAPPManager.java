/*
 * Drives an in-app update from the version check to the install. checkUpdateInfo compares the
 * server version with the installed versionCode. Depending on connectivity, it then goes to a
 * network-settings dialog, to a mobile-data confirmation, or straight to the update notice.
 * Accepting the notice opens a progress dialog and starts downloadApkThread, which streams the
 * package to external storage and reports back through mHandler. DOWN_UPDATE messages move the
 * progress bar, and DOWN_OVER calls installApk, which hands the file to the system installer only
 * if its package name and signatures match the running app. The cancel button and the worker share
 * the volatile interceptFlag, and the worker sets savePath before it posts any message that leads
 * to reading it.
 */
package kjkj.zhaocai.wealth.update_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.object.HttpSubtask;

/**
 * 应用更新管理器
 *
 */
public class UpdateAPPManager {

    /**
     * Assigned by the download thread as the external storage root plus "download", and only when
     * storage is mounted; installApk builds the package path from it.
     */
    private String savePath; // apk的保存目录

    private ProgressBar mProgress;
    /**
     * Percentage written by the download thread and read on the handler's thread each time a
     * DOWN_UPDATE message arrives.
     */
    private int progress; // 进度条进度
    private static final int DOWN_UPDATE = 1; // 更新下载进度
    private static final int DOWN_OVER = 2; // 下载完成
    /**
     * Each show method replaces its field with a newly built Dialog, so a field refers only to the
     * most recent dialog of that kind.
     */
    public Dialog networkDialog, gprsDialog, gengxinDialog, loadingDialog;

    /**
     * Volatile because the cancel button sets it on the UI thread while downloadApkThread reads it
     * after every write.
     */
    private volatile boolean interceptFlag = false; // 用户取消下载标识
    private String apkUrl; // 更新版本的下载地址
    /**
     * Server version string; checkUpdateInfo parses it as a float, so a non-numeric value makes
     * Float.valueOf throw NumberFormatException.
     */
    private String FuVersion; // 后台返回的版本
    /**
     * File name that the download writes under savePath and that installApk looks for; both sides
     * use this one field, so they always agree.
     */
    private String APKNAME = "WealthProsperityFor2.0.apk"; // 安装包程序的名称
    private Activity activity;
    private ConnectivityManager manager;

    // 继承Hander实现UI线程更新
    private Handler mHandler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that builds the
        // manager, so the manager must be constructed on the UI thread for the progress bar and
        // the install intent to be handled there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // mProgress is assigned in showDownloadDialog before the worker starts, so it
                    // is already set when the first DOWN_UPDATE arrives.
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    // Posted only when a read returns no more data; a cancelled download stops
                    // before that point, so no install is attempted for it.
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only stores its arguments; no check or dialog happens until checkUpdateInfo is called.
     */
    public UpdateAPPManager(Activity activity, String FuVersion, String apkUrl) {
        this.activity = activity;
        this.FuVersion = FuVersion;
        this.apkUrl = apkUrl;
    }

    /**
     * 检查软件更新
     */
    public void checkUpdateInfo() {
        // Both sides are compared as floats: a server value of "12" against an installed
        // versionCode of 11 gives 12.0 > 11.0 and starts the flow, while an equal or lower value
        // does nothing. getVersionCode returns 0 when the lookup fails, so any positive server
        // version then counts as newer.
        Float fuCode = Float.valueOf(FuVersion), benCode = (float) getVersionCode(activity);
        if (fuCode > benCode) {
            // checkNetworkState has to run first because it assigns the manager field that
            // isNetworkAvailable reads.
            if (!checkNetworkState()) {
                setNetwork();
            } else {
                isNetworkAvailable();
            }
        }
    }

    /**
     * 查看Internet网络是否可用
     */
    private boolean checkNetworkState() {
        boolean flag;
        manager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null, which is treated as
        // unavailable.
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 设置Internet网络开启方法
     */
    private void setNetwork() {
        networkDialog = new Dialog(activity, R.style.app_Dialog);
        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkDialog.setContentView(R.layout.app_update_message_dialog);
        networkDialog.setCanceledOnTouchOutside(false);
        networkDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ((TextView) networkDialog.findViewById(R.id.dialog_title))
                .setText("网络提示信息");
        ((TextView) networkDialog.findViewById(R.id.dialog_message))
                .setText("网络不可用，如果继续，请先设置网络！");
        ((Button) networkDialog.findViewById(R.id.ok)).setText("设置");
        ((Button) networkDialog.findViewById(R.id.cancel)).setText("取消");
        ((Button) networkDialog.findViewById(R.id.ok))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        // Above API level 10 the Wi-Fi settings screen is opened by its action;
                        // older releases launch the settings app's wireless screen through an
                        // explicit component.
                        if (Build.VERSION.SDK_INT > 10) {
                            intent = new Intent(
                                    Settings.ACTION_WIFI_SETTINGS);
                        } else {
                            intent = new Intent();
                            ComponentName component = new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            intent.setComponent(component);
                            intent.setAction("android.intent.action.VIEW");
                        }
                        activity.startActivity(intent);
                        // Nothing re-runs the update check when the user comes back from settings;
                        // checkUpdateInfo must be called again.
                        networkDialog.dismiss();
                    }
                });
        ((Button) networkDialog.findViewById(R.id.cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        networkDialog.dismiss();
                    }
                });
        networkDialog.show();
    }

    /**
     * 判断当前网络是GPRS还是Wi-Fi
     */
    private void isNetworkAvailable() {
        NetworkInfo mobileInfo = manager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        // The mobile entry can be null on devices without a mobile radio, so a null state counts
        // as not connected.
        NetworkInfo.State gprs = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifi = manager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        // This check and the Wi-Fi check below are independent: if mobile and Wi-Fi both report
        // connected or connecting, the confirmation dialog and the update notice are both shown.
        if (gprs == NetworkInfo.State.CONNECTED
                || gprs == NetworkInfo.State.CONNECTING) {
            gprsDialog = new Dialog(activity, R.style.app_Dialog);
            gprsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gprsDialog.setContentView(R.layout.app_update_message_dialog);
            gprsDialog.setCanceledOnTouchOutside(false);
            gprsDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            ((TextView) gprsDialog.findViewById(R.id.dialog_title))
                    .setText("网络状况");
            ((TextView) gprsDialog.findViewById(R.id.dialog_message))
                    .setText("下载需要用手机流量，确定下载么？");
            ((Button) gprsDialog.findViewById(R.id.ok)).setText("下载");
            ((Button) gprsDialog.findViewById(R.id.cancel)).setText("取消");
            ((Button) gprsDialog.findViewById(R.id.cancel))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gprsDialog.dismiss();
                        }
                    });
            ((Button) gprsDialog.findViewById(R.id.ok))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gprsDialog.dismiss();
                            // Only confirming mobile-data use leads on to the update notice;
                            // cancelling ends the flow.
                            showNoticeDialog();
                        }
                    });
            gprsDialog.show();
        }
        if (wifi == NetworkInfo.State.CONNECTED
                || wifi == NetworkInfo.State.CONNECTING) {
            showNoticeDialog();
        }
    }

    /**
     * 获取应用程序的版本号
     *
     * @param context
     * @return
     */
    private int getVersionCode(Context context) {
        // Stays 0 if the package lookup throws, which checkUpdateInfo then treats as the oldest
        // possible version.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    "kjkj.zhaocai.wealth", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 提示框，提示版本跟新
     */
    private void showNoticeDialog() {
        gengxinDialog = new Dialog(activity, R.style.app_Dialog);
        gengxinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gengxinDialog.setContentView(R.layout.app_update_message_dialog);
        gengxinDialog.setCanceledOnTouchOutside(false);
        gengxinDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ((TextView) gengxinDialog.findViewById(R.id.dialog_title))
                .setText("软件版本更新");
        ((TextView) gengxinDialog.findViewById(R.id.dialog_message))
                .setText("有最新的软件包哦，亲快下载吧~");
        ((Button) gengxinDialog.findViewById(R.id.ok)).setText("更新");
        ((Button) gengxinDialog.findViewById(R.id.cancel)).setText("稍后提醒");
        ((Button) gengxinDialog.findViewById(R.id.cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gengxinDialog.dismiss();
                    }
                });
        ((Button) gengxinDialog.findViewById(R.id.ok))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gengxinDialog.dismiss();
                        // Closes the notice first, then builds the progress dialog, which also
                        // starts the download.
                        showDownloadDialog();
                    }
                });
        gengxinDialog.show();
        gengxinDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 进度条框，显示下载进度
     */
    private void showDownloadDialog() {
        loadingDialog = new Dialog(activity, R.style.app_Dialog);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.app_update_dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ((TextView) loadingDialog.findViewById(R.id.dialog_title1))
                .setText("软件版本更新");
        mProgress = (ProgressBar) loadingDialog.findViewById(R.id.progress1);
        ((Button) loadingDialog.findViewById(R.id.ok1)).setText("取消下载");
        ((Button) loadingDialog.findViewById(R.id.ok1))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                        // The worker reads the flag only after its current read and write finish,
                        // then leaves the loop without posting DOWN_OVER.
                        interceptFlag = true;
                    }
                });
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        // Started after the dialog is shown, so mProgress and loadingDialog are set before the
        // thread can use them.
        downloadApk();
    }

    /**
     * 开启线程下载安装包
     */
    private void downloadApk() {
        new downloadApkThread().start();
    }

    /**
     * 安装下载的应用程序
     */
    private void installApk() {
        File apkfile = new File(savePath, APKNAME);
        // A missing file, or a package whose name or signatures differ from the running app, is
        // dropped silently with no message to the user.
        if (!apkfile.exists() || !hasAppSignature(apkfile)) {
            return;
        } else {
            // 通过Intent安装APK文件
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            activity.startActivity(i);
        }
    }

    /**
     * 校验安装包与当前应用的签名是否一致
     */
    private boolean hasAppSignature(File apkfile) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(
                apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed, or one that carries no signatures, is rejected before
        // any comparison.
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Requires the same package name and a signature array equal element by element, in
            // the same order, to the one the installed app reports.
            return activity.getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 下载应用安装包
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // If external storage is not mounted, nothing is downloaded and the thread only
                // dismisses the dialog.
                String sdpath, apkFile;
                // 判断sd卡是否存在
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得sd卡的路径
                    sdpath = Environment.getExternalStorageDirectory() + "/";
                    savePath = sdpath + "download";
                    // apkUrl is passed through HttpSubtask.serverUrl to build the request address.
                    URL url = new URL(HttpSubtask.serverUrl(apkUrl));
                    // 创建连接
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 将文件流转为输入流
                    is = conn.getInputStream();
                    File file = new File(savePath);
                    // 判断文件路径是否存在
                    if (!file.exists()) {
                        // mkdir creates only the last directory, so this relies on the storage
                        // root already existing.
                        file.mkdir();
                    }
                    apkFile = savePath;
                    File ApkFile = new File(apkFile, APKNAME);
                    // 将sd卡中的文件流写入
                    fos = new FileOutputStream(ApkFile);
                    // count accumulates bytes read, and progress is count divided by the
                    // Content-Length times 100; for example, 512 of 2048 bytes gives 25. The
                    // stream opened above overwrites any earlier file of the same name.
                    int count = 0;
                    byte[] buf = new byte[1024];
                    do {
                        // Reads up to 1024 bytes at a time; a result of 0 or less is taken as the
                        // end of the download.
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条的当前位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度条
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                        if (numread <= 0) {
                            // 下载完成通知安装
                            mHandler.sendEmptyMessage(DOWN_OVER);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!interceptFlag);// 点击取消停止下载
                    // Closed here on success; the finally block closes them as well, which covers
                    // the paths where an exception skips these lines.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Runs after every outcome, including unmounted storage, an I/O failure and a
            // cancelled download.
            loadingDialog.dismiss(); // 结束掉进度条对话框
        }

        /**
         * Closes the stream if there is one, logging an IOException instead of rethrowing it, so
         * the remaining cleanup in finally still runs.
         */
        private void closeQuietly(Closeable c) {
            if (c == null) {
                return;
            }
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
