/*
 * Downloads the new installer in a started service, one download per instance. A non-null loader
 * marks a running download. onStartCommand reads the stored URL, creates the notification channel
 * on Android 8.0 and later, posts a 0% notification and starts AppLoader. The listener updates the
 * same notification, then on completion cancels it, opens the installer and stops the service; on
 * failure it shows a toast and stops. onDestroy cancels both the loader and the notification.
 */
package kjkj.zhaocai.wealth.update_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.tools.AppLoader;

/**
 * 后台下载新版本安装包：地址取首页检查版本时存下的 Preferences.getApkUrl，
 * 用 tools.AppLoader 下载，通知栏显示进度，下载完打开安装界面后结束自己。
 */
public class UpdateService extends Service {

	/**
	 * Every notify and cancel call uses this channel and id, so progress replaces a single
	 * notification rather than stacking new ones.
	 */
	private static final String CHANNEL_ID = "app_update";
	private static final int NOTIFY_ID = 1001;

	private AppLoader loader;
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 已在下载就不再开新的
		if (loader != null) {
			// loader is never set back to null in this class, so later starts on the same instance
			// are ignored until it is destroyed.
			return START_NOT_STICKY;
		}
		String apkUrl = Preferences.getApkUrl(PreferenceManager.getDefaultSharedPreferences(this));
		if (apkUrl == null || apkUrl.length() == 0) {
			// With no stored URL the service stops at once and nothing is posted.
			stopSelf();
			return START_NOT_STICKY;
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Channels exist only from API 26, where a notification needs its channel created first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW));
		}
		Toast.makeText(this, "正在后台下载新版本", Toast.LENGTH_SHORT).show();
		showProgress(0);
		loader = new AppLoader(apkUrl, new AppLoader.OnLoaderListener() {
			@Override
			public void onComplete(String apkPath) {
				notificationManager.cancel(NOTIFY_ID);
				installApk(apkPath);
				stopSelf();
			}

			@Override
			public void onProgress(float progress) {
				// The product is truncated, so 0.457 shows as 45%.
				showProgress((int) (progress * 100));
			}

			@Override
			public void onBreakDown() {
				notificationManager.cancel(NOTIFY_ID);
				Toast.makeText(UpdateService.this, "新版本下载失败", Toast.LENGTH_SHORT).show();
				stopSelf();
			}
		});
		loader.start();
		// Not sticky: if the process is killed, the system does not restart the download.
		return START_NOT_STICKY;
	}

	private void showProgress(int percent) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("正在下载新版本")
				.setContentText(percent + "%").setProgress(100, percent, false).setOngoing(true);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	/** 打开系统的安装界面 */
	private void installApk(String apkPath) {
		File apkfile = new File(apkPath);
		// A missing file opens no install screen; onComplete still stops the service.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		// Needed because the activity is started from a Service rather than from an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	public void onDestroy() {
		if (loader != null) {
			// Stops an unfinished download when the service is destroyed.
			loader.cancleTask();
		}
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFY_ID);
		}
		super.onDestroy();
	}
}
