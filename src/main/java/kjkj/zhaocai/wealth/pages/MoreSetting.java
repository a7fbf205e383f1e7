/*
 * Builds the more-settings screen, wiring each row to a stats event and then to a page, the app
 * market, the dialer or a sign-out dialog. Only the feedback row checks the session: with no
 * cached user it opens LoginPage, otherwise requestIslogin posts the user's id and token, and the
 * HTTP callback hands the reply (or null on error) to onIsLoginResult. onIsLoginResult decodes
 * that reply and opens either LoginPage or FeedBackPage. The loading and two-button dialogs are
 * created once in onBuild and reused by later clicks.
 */
package kjkj.zhaocai.wealth.pages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.dialog.TwoButtonDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;

import org.json.JSONObject;

/**
 * 更多设置页面
 *
 */
public class MoreSetting extends PageSingle {

    /**
     * Both dialogs stay null until onBuild runs, so the click handlers and onIsLoginResult depend
     * on onBuild having been called first.
     */
    LoadingDialog loadDialog = null;
    TwoButtonDialog twoDialog = null;


    public MoreSetting() {
    }

    @Override
    public void onBuild() {
        super.onBuild();
        setContentView(R.layout.more_setting);
        loadDialog = new LoadingDialog(this);
        twoDialog = new TwoButtonDialog(this);
        /**
         * 返回按钮监听回调
         */
        final ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                close();
            }
        });

        FrameLayout feedBack = (FrameLayout) findViewById(R.id.feedBack);
        feedBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getApplicationContext(), "my_set_feedback", "pass", 1);
                // A cached user only shows that a token is stored locally, so the server is asked
                // whether the session is still valid before the feedback page opens; without a
                // user the login page opens directly.
                App app = (App) getApplication();
                UserData UserData = app.getUserData();
                if (UserData == null) {
                    PageIntent intent = new PageIntent(MoreSetting.this, LoginPage.class);
                    startPagement(intent);
                } else {
                    requestIslogin();
                }
            }
        });

        FrameLayout assess = (FrameLayout) findViewById(R.id.assess);
        assess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转应用市场进行评分
                StatService.onEvent(getApplicationContext(), "my_set_comment", "pass", 1);
                try {
                    // The market: URI names this app's own package; if no installed activity
                    // handles it, startActivity throws ActivityNotFoundException, which the catch
                    // turns into a toast instead of a crash.
                    Uri uri = Uri.parse("market://details?id="
                            + getActivity().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    doToast("手机尚未安装任何市场");
                }
            }
        });

        FrameLayout commonProblem = (FrameLayout) findViewById(R.id.commonProblem);
        commonProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StatService.onEvent(getApplicationContext(), "my_set_problem", "pass", 1);
                PageIntent intent = new PageIntent(MoreSetting.this, MoreCommonProblem.class);
                startPagement(intent);
            }
        });

        FrameLayout about = (FrameLayout) findViewById(R.id.about);
        TextView about_versinName = (TextView) findViewById(R.id.about_versinName);
        // The version label is filled once when the page is built; getVersionString throws a
        // RuntimeException if the package lookup fails, which would abort onBuild.
        about_versinName.setText(getVersionString(getActivity()));
        about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StatService.onEvent(getApplicationContext(), "my_set_about", "pass", 1);
                PageIntent intent = new PageIntent(MoreSetting.this, MoreAbout.class);
                startPagement(intent);
            }
        });

        TextView telephoneService = (TextView) findViewById(R.id.telephoneService);
        telephoneService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ACTION_DIAL only opens the dialer with the number filled in and leaves placing
                // the call to the user, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });

        TextView exitOut = (TextView) findViewById(R.id.exitOut);
        exitOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StatService.onEvent(getApplicationContext(), "my_set_off", "pass", 1);
                // The same dialog instance is reused, so the message and both listeners are set
                // again on every click, replacing those from earlier clicks.
                twoDialog.setMessage("是否退出当前账号？");
                twoDialog.setPositiveButton("确定", new PageDialog.OnClickListener() {
                    @Override
                    public void onClick(PageDialog dialog) {
                        dialog.hide();
                        App app = (App) getApplication();
                        // Sign-out clears the stored token first, then calls closePosh and passes
                        // 1 to setMainGroupChanged; the cancel button only hides the dialog.
                        app.setUserToken(null);
                        closePosh();
                        app.setMainGroupChanged(1);
                    }
                });
                twoDialog.setNegativeButton("取消", new PageDialog.OnClickListener() {
                    @Override
                    public void onClick(PageDialog dialog) {
                        dialog.hide();
                    }
                });
                twoDialog.show();
            }
        });
    }


    /**
     * 加载是否登录请求
     */
    private void requestIslogin() {
        // This loading dialog is hidden at the start of onIsLoginResult, which both the success
        // and the error callbacks reach.
        loadDialog.show();
        JSONObject obj = new JSONObject();
        App app = (App) getApplication();
        UserData userData = app.getUserData();
        try {
            // A missing user is sent as empty strings rather than leaving the keys out; any
            // exception here is only logged, and the request is still sent with whatever keys were
            // added.
            obj.put("userid", userData == null ? "" : userData.getUserId());
            obj.put("token", userData == null ? "" : userData.getUserToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(true, "https://server.example/xinbanceshibaofu/cheakon.php", obj,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        onIsLoginResult(result);
                    }

                    @Override
                    public void onErrorResult(String errMsg) {
                        // Errors pass null, which onIsLoginResult uses to choose the
                        // network-failure message over the JSON one.
                        onIsLoginResult(null);
                    }
                });
    }

    /**
     * 加载是否登录返回结果
     */
    public void onIsLoginResult(String result) {
        loadDialog.hide();
        // loginStatus stays null whenever any step below throws, which sends control to the toast
        // branch with message.
        LoginStatus loginStatus = null;
        String message = "";
        try {
            // The reply must be a JSON object whose safejson string, once decoded by
            // SafeEncode.decodeZhaocai, is itself JSON holding all seven fields; a missing key or
            // wrong type makes getInt or getDouble throw, and the whole reply is discarded.
            JSONObject json = new JSONObject(result);
            String safejson = (String) json.get("safejson");
            safejson = SafeEncode.decodeZhaocai(safejson);
            JSONObject json1 = new JSONObject(safejson);
            int loginornot = json1.getInt("loginornot");
            int phoneornot = json1.getInt("phoneornot");
            int safecodeornot = json1.getInt("safecodeornot");
            int idcardornot = json1.getInt("idcardornot");
            int haverightornot = json1.getInt("haverightornot");
            double balancemyzhaocai = json1.getDouble("balancemyzhaocai");
            int balancebank = json1.getInt("balancebank");
            loginStatus = new LoginStatus(loginornot, phoneornot, safecodeornot
                    , idcardornot, haverightornot, balancemyzhaocai, balancebank);
        } catch (Exception e) {
            e.printStackTrace();
            // With a null result the parse fails and the network-failure string is shown; any
            // other failure, such as a missing field, shows the JSON-failure string.
            message = getResources().getString(result == null ? R.string.network_falied : R.string.json_falied);
        }

        if (loginStatus != null) {
            // loginornot 0 clears the stored token and sends the user to log in again, 1 opens the
            // feedback page, and any other value does nothing beyond hiding the loading dialog.
            if (loginStatus.getLoginornot() == 0) {
                doToast("登录过期您需要重新登录");
                App app = (App) getApplication();
                app.setUserToken(null);
                PageIntent intent = new PageIntent(this, LoginPage.class);
                startPagement(intent);
            } else if (loginStatus.getLoginornot() == 1) {
                PageIntent intent = new PageIntent(this, FeedBackPage.class);
                startPagement(intent);
            }
        } else {
            doToast(message);
        }
    }

    /**
     * 版本名
     */
    private static String getVersionString(Context context) {
        try {
            // The package is looked up by its literal name rather than through
            // context.getPackageName(), and the result is the versionName with a V in front.
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    "kjkj.zhaocai.wealth", 0);
            return "V" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is rethrown unchecked, so a failed lookup propagates out of
            // onBuild instead of leaving the label blank.
            throw new RuntimeException(e);
        }
    }

}
