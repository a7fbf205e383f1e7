/*
 * Shows the signed-in user's avatar, phone number and real-name state, and sends taps on those
 * rows to the photo, phone-change or certification pages. userDataChanged reads the user and login
 * status cached on App and fills the views found in onBuild. It runs once at build and again
 * whenever onMessage receives 1, 2 or 5. The isRealName flag it sets decides whether a tap on the
 * name row opens CertificationPage or only shows a toast.
 */
package kjkj.zhaocai.wealth.pages;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.utils.ImagePool;
import kjkj.zhaocai.wealth.utils.RegHelper;
import kjkj.zhaocai.wealth.widget.CircleImage;

/**
 * 用户资料页面
 *
 */
public class MoreUserlData extends PageSingle {

    ImageView appBack = null;
    FrameLayout photoFrame = null;
    CircleImage photoPic = null;
    FrameLayout phoneFrame = null;
    TextView phoneStatus = null;
    FrameLayout nameFrame = null;
    TextView nameStatus = null;
    ImageView nameImage = null;
    /**
     * Starts true, so the name row opens CertificationPage until userDataChanged sees idcardornot
     * equal to 1 and sets it false.
     */
    boolean isRealName = true;

    public MoreUserlData() {

    }

    @Override
    public void onBuild() {
        super.onBuild();
        setContentView(R.layout.more_user_data);
        appBack = (ImageView) findViewById(R.id.appBack);
        photoFrame = (FrameLayout) findViewById(R.id.photoFrame);
        photoPic = (CircleImage) findViewById(R.id.photoPic);
        phoneFrame = (FrameLayout) findViewById(R.id.phoneFrame);
        phoneStatus = (TextView) findViewById(R.id.phoneStatus);
        nameFrame = (FrameLayout) findViewById(R.id.nameFrame);
        nameStatus = (TextView) findViewById(R.id.nameStatus);
        nameImage = (ImageView) findViewById(R.id.nameImage);


        /**
         * 返回按钮监听
         */
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });


        /**
         * 图片按钮
         */
        photoFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the photo row checks connectivity first; without a network it shows a toast
                // and opens nothing.
                if (RegHelper.isNetworkConnected(getActivity())) {
                    StatService.onEvent(getApplicationContext(), "my_information_changpic", "pass", 1);
                    PageIntent intent = new PageIntent(MoreUserlData.this, PhotoPicPage.class);
                    startPagement(intent);
                } else {
                    doToast("无网络连接");
                }
            }
        });

        /**
         * 电话按钮
         */
        phoneFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getApplicationContext(), "my_information_changenum", "pass", 1);
                PageIntent intent = new PageIntent(MoreUserlData.this, PhoneChangedPage.class);
                startPagement(intent);
            }
        });

        /**
         * 真实姓名监听
         */
        nameFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getApplicationContext(), "my_information_realname", "pass", 1);
                // isRealName true means idcardornot was 0 or has not been read yet, so the user is
                // sent to certify; false means it was 1.
                if (isRealName) {
                    PageIntent intent = new PageIntent(MoreUserlData.this, CertificationPage.class);
                    startPagement(intent);
                } else {
                    doToast("您已实名认证");
                }

            }
        });

        // The fields must be assigned above before this first refresh, since userDataChanged
        // writes into them.
        userDataChanged();
    }

    @Override
    public void onMessage(int message) {
        // Any other message code is ignored; these three re-read the cached data.
        if (1 == message
                || 2 == message
                || 5 == message) {
            userDataChanged();
        }
    }

    private void userDataChanged() {
        App app = (App) getApplication();
        UserData user = app.getUserData();
        LoginStatus loginStatu = app.getLoginStatus();
        // With no cached user nothing is updated, and the views keep whatever they showed before.
        if (user != null) {
            ImagePool.getInstance().displayCloudImage(photoPic, user.getUserPicurl(), R.drawable.user_photo_selected);
            phoneStatus.setText(user.getUserPhone());
            // The marker image shows only for idcardornot 0; for 1 the text reads bound and the
            // flag blocks certification, while any other value hides the marker but leaves the
            // text and flag unchanged.
            nameImage.setVisibility(loginStatu.getIdcardornot() == 0 ? View.VISIBLE : View.GONE);
            if (loginStatu.getIdcardornot() == 0) {
                isRealName = true;
                nameStatus.setText("去绑定");
            } else if (loginStatu.getIdcardornot() == 1) {
                isRealName = false;
                nameStatus.setText("已绑定");
            }


        }

    }


}
