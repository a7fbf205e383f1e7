/*
 * Drives a finance app's home screen: four menu tiles with spinning progress wheels, a ViewPager
 * of animated product cards built from a home-data request, a no-network placeholder, a
 * login-gated entry and an optional app-update prompt. onBuild finds the views once; each onFocus
 * replays the tile animation and either loads home data or starts the offline animation. The
 * response is turned into HomeViewPagerBean pages in home_List, and a Timer posts to viewHandler
 * every 5 ms so the selected page's gauge grows one step per message. Views, handlers, home_List
 * and selected_item are static, so every instance of the fragment shares them; onPause and onClose
 * stop the timer and threads.
 */
package kjkj.zhaocai.wealth.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;
import com.umeng.socialize.common.SocializeConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.HomeData;
import kjkj.zhaocai.wealth.bean.HomeViewPagerBean;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.LoginActivity;
import kjkj.zhaocai.wealth.ui.MainActivity;
import kjkj.zhaocai.wealth.ui.TestPages;
import kjkj.zhaocai.wealth.ui.WebViewActivity;
import kjkj.zhaocai.wealth.ui.homeye.HuoDongView;
import kjkj.zhaocai.wealth.ui.homeye.NetWorkView;
import kjkj.zhaocai.wealth.ui.homeye.P2PView;
import kjkj.zhaocai.wealth.ui.homeye.ShuiWeiView;
import kjkj.zhaocai.wealth.ui.homeye.ViewCircle;
import kjkj.zhaocai.wealth.ui.homeye.YuanJinDuView;
import kjkj.zhaocai.wealth.ui.homeye.huodong.MyAnimationUtils;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceInfoActivity;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceListActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.ApplicationMyZhaoCaiActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.ZhaoCaiTools;
import kjkj.zhaocai.wealth.ui.purchase.MarketInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.PtoPInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.PtoPListActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;
import kjkj.zhaocai.wealth.update_app.UpdateAPPManager;
import kjkj.zhaocai.wealth.update_app.UpdateService;
import kjkj.zhaocai.wealth.utils.ClickTools;
import kjkj.zhaocai.wealth.utils.DensityUtil;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.view.HomeProgressWheel;

import org.json.JSONException;

public class HomeFragment extends PageSingle implements OnClickListener,
        OnPageChangeListener {

    /**
     * Offline placeholder: the panel is shown instead of the ViewPager, and a fresh NetWorkView is
     * put in the inner layout on each offline onFocus.
     */
    private LinearLayout home_no_network_layout;
    private RelativeLayout home_no_network;
    private TextView home_no_network_text;
    /**
     * The tile views below are static because the static AllOfAll, home_run and mHandler reach
     * them without an instance; each onBuild overwrites them with the newest layout's views.
     */
    private static RelativeLayout relativeLayout1;
    private static RelativeLayout bank_licai_relativelayout;
    private static RelativeLayout zhaocai_youxuan_relativelayout;
    private static RelativeLayout baoxian_chanpin_relativelayout;
    private static RelativeLayout my_zhaocai_relativelayout;
    private static NetWorkView netWorkView;
    private static HomeProgressWheel bank_licai;
    private static HomeProgressWheel zhaocai_youxuan;
    private static HomeProgressWheel baoxian_chanpin;
    private static HomeProgressWheel my_zhaocai;
    private static ImageView bank_licai_image;
    private static ImageView zhaocai_youxuan_image;
    private static ImageView baoxian_chanpin_image;
    private static ImageView my_zhaocai_image;
    /**
     * Package whose versionName getVersionString sends to the server as the app version.
     */
    private static String PACKAGE_NAME = "kjkj.zhaocai.wealth";
    /**
     * Set before the wheel thread starts and cleared when it ends, so AllOfAll does not start a
     * second thread while one is still turning the wheels; volatile so the UI thread sees the
     * background thread's final write.
     */
    static volatile boolean wheelRunning = false;
    /**
     * Counts wheel steps from 0 to 361; home_run stops at 361, which gives each wheel 361
     * increments per run.
     */
    static int wheelProgress = 0;
    /**
     * anim plays on the four tile icons first; reverse follows 500 ms later. Both are set to fill
     * after, so each icon holds the end state of the last animation.
     */
    private static Animation anim;
    private static Animation reverse;
    /**
     * Shared editor that the Preferences helpers write through for the unlock flag, the version
     * and the download URL.
     */
    private static SharedPreferences.Editor mEditor;
    private RelativeLayout home_viewpager_relative;
    private ViewPager home_viewPager;
    /**
     * Pages of the ViewPager in server order; index i here is page i of the adapter and is also
     * the Message.what value the timer posts for that page.
     */
    private static ArrayList<HomeViewPagerBean> home_List;
    private static ConnectivityManager app_manager;
    private TelephonyManager tm;
    private ViewPagerAdapter viewpageAdapter;
    private ViewCircle v1;
    private ViewCircle v2;
    private ViewCircle v3;
    private ViewCircle v4;
    // 定时器
    private Timer timer;
    private MyTimerTask mTask;
    /**
     * No-network animation thread; it is interrupted before a new one replaces it and on pause or
     * close.
     */
    private Thread myThread;
    /**
     * Index of the page last reported by onPageSelected; it survives reloads, so a rebuilt pager
     * reopens on the same index.
     */
    private static int selected_item = 0;
    private ListTask<HomeData> homeTask;
    private ListTask<User> userTask;
    /**
     * Page type codes from the home data: 1 water-level gauge, 2 and 5 ring gauge, 4 P2P gauge; 3
     * and 6 (used as literals) are activity pages.
     */
    private static final int SHOUYIVIEW = 1;
    private static final int JINDUVIEW = 2;
    private static final int P2PVIEW = 4;
    /**
     * Message code for the offline animation; it is set far above any page index so viewHandler
     * can tell it apart from the index codes that MyTimerTask posts.
     */
    private static final int NONETWORK = 1000000;
    private static Float rad = 0f;
    private int screenheight;
    private int screenwidth;
    private float density;
    private int densityDpi;
    private String densityStr;
    /**
     * Size in pixels of a card's drawing area (200 dp high, 250 dp wide); every gauge is centred
     * at width/2, height/2.
     */
    private static Float height;
    private static Float width;
    private Group<HomeData> homevalueslist;
    private ImageDownLoader mImageDownLoader;
    private static final int ANIMATION = 0;
    private SharedPreferences mPrefs;
    private UpdateAPPManager update_manager;
    /**
     * Server version from the last home response; an empty string means none has arrived yet, and
     * onPause then skips the dialog cleanup.
     */
    private String verson = "";
    /**
     * Selects the update path in resetData: 0 uses UpdateAPPManager, 1 uses this class's own
     * dialogs. Nothing in this class assigns it, so it stays 0.
     */
    private int appCode = 0;
    /**
     * Passed unchanged as the last argument of getHomeData.
     */
    private int SafeType = 0;
    /**
     * Runs the reverse animation on the four tile icons when AllOfAll's timer posts ANIMATION, so
     * the icons play anim and then reverse.
     */
    private static final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ANIMATION:

                    bank_licai_image.startAnimation(reverse);
                    zhaocai_youxuan_image.startAnimation(reverse);
                    baoxian_chanpin_image.startAnimation(reverse);
                    my_zhaocai_image.startAnimation(reverse);

                    break;
            }
        }
    };

    /**
     * Advances one animation frame per message. The offline view's angle grows by one up to 360.
     * For page messages the code ignores msg.what and animates whichever page selected_item names,
     * after a bounds check against home_List. A gauge's jindu grows by one per message until it
     * reaches its cap, so at one message per 5 ms a P2P card with maxValue 50 reaches 360*50/100 =
     * 180 steps in about 0.9 s. Types 3 and 6 have no gauge, so their messages draw nothing.
     */
    private static final Handler viewHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NONETWORK) {
                netWorkView.CX = width / 2;
                netWorkView.CY = height / 2;
                // Cap of 360: a full circle, after which each message only redraws.
                if (netWorkView.jindu < 360) {
                    netWorkView.jindu++;
                }
                netWorkView.invalidate();
            } else if (selected_item < home_List.size()) {
                switch (home_List.get(selected_item).getType()) {// 显示值不一样
                    case SHOUYIVIEW:
                        ShuiWeiView shuiwei = (ShuiWeiView) home_List.get(
                                selected_item).getView();
                        // The centre is reassigned on every frame, so the gauge follows the shared
                        // width and height values.
                        shuiwei.cX = width / 2;
                        shuiwei.cY = height / 2;
                        if (shuiwei.jindu < shuiwei.maxValue) {
                            shuiwei.jindu++;
                        }
                        shuiwei.invalidate();
                        break;
                    case JINDUVIEW:
                    case 5:
                        YuanJinDuView yuanjindu = (YuanJinDuView) home_List
                                .get(selected_item).getView();
                        yuanjindu.CX = width / 2;
                        yuanjindu.CY = height / 2;
                        if (yuanjindu.jindu < 360f) {
                            yuanjindu.jindu++;
                        }
                        yuanjindu.invalidate();
                        break;
                    case 3: // 活动页面
                    case 6:
                        HuoDongView huodongview = (HuoDongView) home_List.get(
                                selected_item).getView();
                        break;
                    case P2PVIEW:
                        P2PView p2pview = (P2PView) home_List.get(selected_item)
                                .getView();
                        p2pview.CX = width / 2;
                        p2pview.CY = height / 2;
                        // The cap scales a full circle by the percentage in maxValue, e.g. 80
                        // gives 288.
                        if (p2pview.jindu < 360 * p2pview.maxValue / 100) {
                            p2pview.jindu++;
                        }
                        p2pview.invalidate();
                        break;
                }
            }
        };
    };

    /**
     * Inflates the layout and caches the services, the preferences editor, the screen metrics and
     * every view the fragment uses. It also wires the tile and pager listeners and loads both tile
     * animations. It must run before onFocus, which uses these fields.
     */
    @Override
    public void onBuild(Bundle bundle) {
        setContentView(R.layout.home_fragment);
        tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        mEditor = mPrefs.edit();
        mImageDownLoader = new ImageDownLoader(activity);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        screenwidth = dm.widthPixels;
        screenheight = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        // Maps the screen density to the image-set code sent to the server: 2.0 or 3.0 gives an1,
        // 1.5 gives an2, 1.0 or 0.75 gives an3. Any other value, e.g. 4.0 or 1.33, falls back to
        // an1.
        if (density == 3 || density == 2) {
            densityStr = "an1";
        } else if (density == 1.5) {
            densityStr = "an2";
        } else if (density == 1 || density == 0.75) {
            densityStr = "an3";

        } else {
            densityStr = "an1";
        }
        Log.i("densityDpi", densityDpi + "");

        height = (float) DensityUtil.dip2px(activity, 200);
        width = (float) DensityUtil.dip2px(activity, 250);
        // A new list for each build; the adapter and viewHandler only see this list from here on.
        home_List = new ArrayList<HomeViewPagerBean>();
        timer = new Timer();
        SocializeConstants.SHOW_ERROR_CODE = true;
        relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
        bank_licai_relativelayout = (RelativeLayout) findViewById(R.id.bank_licai_relativelayout);
        zhaocai_youxuan_relativelayout = (RelativeLayout) findViewById(R.id.zhaocai_youxuan_relativelayout);
        baoxian_chanpin_relativelayout = (RelativeLayout) findViewById(R.id.baoxian_chanpin_relativelayout);
        my_zhaocai_relativelayout = (RelativeLayout) findViewById(R.id.my_zhaocai_relativelayout);
        bank_licai = (HomeProgressWheel) this.findViewById(R.id.bank_licai);
        zhaocai_youxuan = (HomeProgressWheel) this.findViewById(R.id.zhaocai_youxuan);
        baoxian_chanpin = (HomeProgressWheel) this.findViewById(R.id.baoxian_chanpin);
        my_zhaocai = (HomeProgressWheel) this.findViewById(R.id.my_zhaocai);
        bank_licai_image = (ImageView) findViewById(R.id.bank_licai_image);
        zhaocai_youxuan_image = (ImageView) findViewById(R.id.zhaocai_youxuan_image);
        baoxian_chanpin_image = (ImageView) findViewById(R.id.baoxian_chanpin_image);
        my_zhaocai_image = (ImageView) findViewById(R.id.my_zhaocai_image);
        home_no_network = (RelativeLayout) findViewById(R.id.home_no_network);
        home_no_network_text = (TextView) findViewById(R.id.home_no_network_text);
        home_no_network_layout = (LinearLayout) findViewById(R.id.home_no_network_layout);
        home_viewpager_relative = (RelativeLayout) findViewById(R.id.home_viewpager_relative);
        home_viewPager = (ViewPager) findViewById(R.id.home_viewpager);

        bank_licai_relativelayout.setOnClickListener(this);
        zhaocai_youxuan_relativelayout.setOnClickListener(this);
        baoxian_chanpin_relativelayout.setOnClickListener(this);
        my_zhaocai_relativelayout.setOnClickListener(this);
        home_viewPager.setOnPageChangeListener(this);
        home_viewPager
                .setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        anim = AnimationUtils.loadAnimation(activity, R.anim.anim);
        // Without fill-after, each icon would jump back to its start pose when the animation
        // ended.
        anim.setFillAfter(true);
        reverse = AnimationUtils.loadAnimation(activity, R.anim.reverse);
        reverse.setFillAfter(true);
    }

    /**
     * 初始化是否登录Task
     */
    private void initIsLoginTask() {
        // Asks the server whether the stored session is still valid and routes the "my" tile from
        // the answer. A new task is built on each call, so each tap gets a fresh instance.
        userTask = new ListTask<User>(activity) {

            @Override
            protected void beforeReloadBegine(int current_page) {

            }

            @Override
            protected void beforeReloadEnd(int current_page) {

            }

            // Reads the member id and token of the current login user. An IOException or
            // JSONException is printed and gives a null result, which resetData then ignores.
            protected User getDataFromTask(int current_page) throws WealthException, kjkj.zhaocai.wealth.exception.WealthParseException {
                WealthHttpApi wealthHttpApi = new WealthHttpApi("app.example/", "");
                Wealth wealth = new Wealth(wealthHttpApi);
                User result = null;
                try {
                    AppApplication mApp = (AppApplication) HomeFragment.this.getApplication();
                    User mUser = mApp.getLoginUser();
                    result = wealth.getIsLogin(mUser.getMemberid(), mUser.getToken(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }

            protected String getSharedPreferencesName() {
                return null;
            }

            @Override
            protected void combineData(User result) {

            }

            @Override
            protected void resetData(User result) {
                // loginornot 0 means the server rejected the session: the lock pattern and user
                // are cleared, the first-unlock flag is set, a toast asks the user to log in and
                // the login page opens. 1 opens the account page. Any other value, or a null
                // result, does nothing.
                if (result != null) {
                    if (result.getLoginornot() == 0) {
                        AppApplication mApp = (AppApplication) HomeFragment.this.getApplication();
                        mApp.getLockPatternUtils().clearLock();
                        Preferences.setFirstUnlock(mEditor, true);
                        mApp.updateUser(null);
                        Toast.makeText(HomeFragment.this.activity, "您没有登录，请登录", Toast.LENGTH_SHORT)
                                .show();
                        PageIntent in_x2 = new PageIntent(HomeFragment.this,
                                LoginActivity.class);
                        in_x2.setAnim(5, 17);
                        HomeFragment.this.start(in_x2);
                    } else if (result.getLoginornot() == 1) {
                        PageIntent in_x2 = new PageIntent(HomeFragment.this,
                                ApplicationMyZhaoCaiActivity.class);
                        in_x2.setAnim(5, 17);
                        HomeFragment.this.start(in_x2);
                    }
                }

            }
        };
    }

    /**
     * Routes the four tiles to their pages with the same transition pair (5, 17). The first tile
     * also passes page index 0 to TestPages.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_licai_relativelayout:
                PageIntent in_1 = new PageIntent(this, TestPages.class);
                in_1.setAnim(5, 17);
                in_1.putExtra("page", 0);
                start(in_1);
                break;
            case R.id.zhaocai_youxuan_relativelayout:
                PageIntent in_2 = new PageIntent(this, PtoPListActivity.class);
                in_2.setAnim(5, 17);
                start(in_2);
                break;
            case R.id.baoxian_chanpin_relativelayout:
                PageIntent in_3 = new PageIntent(this, InsuranceListActivity.class);
                in_3.setAnim(5, 17);
                start(in_3);
                break;
            case R.id.my_zhaocai_relativelayout:
                // With no login user in the application, the local session is wiped (lock, unlock
                // flag, user and API credentials) before the login page opens. A failure while
                // clearing the credentials is printed, and the login page still opens.
                AppApplication mApplication = (AppApplication) getApplication();
                User user = mApplication.getLoginUser();
                if (user == null) {
                    AppApplication.getInstance().getLockPatternUtils().clearLock();
                    Preferences.setFirstUnlock(mEditor, true);
                    mApplication.updateUser(null);
                    try {
                        mApplication.getWealth().setCredentials(null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PageIntent in_x2 = new PageIntent(this, LoginActivity.class);
                    in_x2.setAnim(5, 17);
                    start(in_x2);
                } else {
                    // With a user present, the server check runs only when a network is connected;
                    // otherwise a toast asks the user to set up a network.
                    boolean is = new AppApplication().isNetworkConnected(activity);
                    if (is) {
                        requestIsLogin();
                    } else {
                        ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
                    }


                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh login-check task and starts it; resetData then handles the result.
     */
    private void requestIsLogin() {
        initIsLoginTask();
        userTask.reloadList();

    }

    /**
     * Redraws the pager container during a drag and drops any queued frame messages with codes
     * 0..size-1, so no queued gauge steps run while the page moves. The timer keeps posting new
     * messages.
     */
    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
        if (home_viewpager_relative != null) {
            home_viewpager_relative.invalidate();
        }
        for (int i = 0; i < home_List.size(); i++) {
            viewHandler.removeMessages(i);
        }

    }


    @Override
    public void onPageSelected(int position) {
        // Drops queued frames for every page except the new one before selected_item changes, so
        // stale messages do not advance the wrong view.
        for (int i = 0; i < home_List.size(); i++) {
            if (i != position) {
                viewHandler.removeMessages(i);
            }
        }
        selected_item = position;
        // Gauge pages restart from 0 and the timer is restarted, so the gauge grows again each
        // time its page is selected. Activity pages (3 and 6) instead start their four circle
        // translations at once, and the timer is left as it was.
        if (home_List.get(position).getType() == SHOUYIVIEW) {
            ShuiWeiView shuiwei = (ShuiWeiView) home_List.get(position)
                    .getView();
            shuiwei.jindu = 0f;
            start();
        } else if (home_List.get(position).getType() == JINDUVIEW) {
            YuanJinDuView yuanjindu = (YuanJinDuView) home_List.get(position)
                    .getView();
            yuanjindu.jindu = 0f;
            start();
        } else if (home_List.get(position).getType() == 3) {
            HuoDongView huodongview = (HuoDongView) home_List.get(position)
                    .getView();
            MyAnimationUtils.startTransAnimation1(0L, 0L, huodongview.getV1());
            MyAnimationUtils.startTransAnimation2(0L, 0L, huodongview.getV2());
            MyAnimationUtils.startTransAnimation3(0L, 0L, huodongview.getV3());
            MyAnimationUtils.startTransAnimation4(0L, 0L, huodongview.getV4());
        } else if (home_List.get(position).getType() == P2PVIEW) {
            P2PView p2pview = (P2PView) home_List.get(position).getView();
            p2pview.jindu = 0f;
            start();
        } else if (home_List.get(position).getType() == 5) {
            YuanJinDuView yuanjindu = (YuanJinDuView) home_List.get(position)
                    .getView();
            yuanjindu.jindu = 0f;
            start();
        } else if (home_List.get(position).getType() == 6) {
            HuoDongView huodongview = (HuoDongView) home_List.get(position)
                    .getView();
            MyAnimationUtils.startTransAnimation1(0L, 0L, huodongview.getV1());
            MyAnimationUtils.startTransAnimation2(0L, 0L, huodongview.getV2());
            MyAnimationUtils.startTransAnimation3(0L, 0L, huodongview.getV3());
            MyAnimationUtils.startTransAnimation4(0L, 0L, huodongview.getV4());
        }
    }

    /**
     * Removes queued frame messages whose code differs from the scroll-state value; the state is
     * compared against the page indices as given.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        for (int i = 0; i < home_List.size(); i++) {
            if (i != state) {
                viewHandler.removeMessages(i);
            }
        }
    }

    /**
     * Shows home_List: each page is a home_viewpager_item layout with the bean's title and view.
     * Tapping a page opens the detail screen for its type.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<HomeViewPagerBean> list;
        private Context activity;

        public ViewPagerAdapter(Context activity,
                                ArrayList<HomeViewPagerBean> list) {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each bean holds one pre-built view that is added to the page layout here. resetData sets
         * the offscreen limit to the page count, so every page stays instantiated and each view is
         * placed only once per adapter.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RelativeLayout home_viewpagers = (RelativeLayout) LayoutInflater
                    .from(activity).inflate(R.layout.home_viewpager_item, null);

            TextView title = (TextView) home_viewpagers
                    .findViewById(R.id.home_viewpager_text);
            LinearLayout view_donghua = (LinearLayout) home_viewpagers
                    .findViewById(R.id.home_viewpager_layout);

            title.setText(list.get(position).getTitle());
            // Activity pages contribute the view returned by HuoDongView.addMoreView() rather than
            // the HuoDongView itself.
            if (list.get(position).getType() == 3) {
                view_donghua.addView(((HuoDongView) list.get(position)
                        .getView()).addMoreView());
            } else if (list.get(position).getType() == 6) {
                view_donghua.addView(((HuoDongView) list.get(position)
                        .getView()).addMoreView());
            } else {
                view_donghua.addView(list.get(position).getView());
            }
            view_donghua.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignores a second tap that comes within ClickTools' fast-double-click window,
                    // so one detail page opens per tap.
                    if (ClickTools.isFastDoubleClick()) {
                        return;
                    }

                    if (list.get(position).getType() == SHOUYIVIEW) {
                        PageIntent in_x1 = new PageIntent(HomeFragment.this,
                                TeamInformationActivity.class);
                        in_x1.setAnim(5, 17);
                        in_x1.putExtra("productid", list.get(position).getId());
                        start(in_x1);
                    } else if (list.get(position).getType() == JINDUVIEW) {
                        PageIntent in_x2 = new PageIntent(HomeFragment.this,
                                MarketInformationActivity.class);
                        in_x2.setAnim(5, 17);
                        in_x2.putExtra("productid", list.get(position).getId());
                        in_x2.putExtra("kindid", 0);
                        start(in_x2);
                    } else if (list.get(position).getType() == 3) { // 活动页面
                        // isNeedConfig 0 opens the page URL (stored in the bean's id) in the
                        // in-app WebView with the title as its name. 1 needs a login: the user's
                        // token is appended to the id, e.g. "p?x=1" becomes "p?x=1&token=T", and
                        // the link goes to an ACTION_VIEW intent. Without a user the login page
                        // opens.
                        if (list.get(position).getIsNeedConfig() == 0) {
                            PageIntent in_x3 = new PageIntent(HomeFragment.this,
                                    WebViewActivity.class);
                            in_x3.setAnim(5, 17);
                            Log.e("123", list.get(position).getId());
                            in_x3.putExtra("url", list.get(position).getId());
                            in_x3.putExtra("name", list.get(position).getTitle());
                            start(in_x3);
                        } else if (list.get(position).getIsNeedConfig() == 1) {
                            AppApplication mApplication = (AppApplication) getApplication();
                            User user = mApplication.getLoginUser();
                            if (user != null) {
                                String link = list.get(position).getId()
                                        + "&token="
                                        + mApplication.getLoginUser().getToken();
                                Uri uri = Uri.parse(link);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                            } else {
                                PageIntent in_x3 = new PageIntent(HomeFragment.this,
                                        LoginActivity.class);
                                in_x3.setAnim(5, 17);
                                start(in_x3);
                            }
                        }
                    } else if (list.get(position).getType() == P2PVIEW) {
                        PageIntent in_x4 = new PageIntent(HomeFragment.this,
                                PtoPInformationActivity.class);
                        in_x4.setAnim(5, 17);
                        in_x4.putExtra("productid", list.get(position).getId());
                        start(in_x4);
                    } else if (list.get(position).getType() == 5) {
                        PageIntent in_x5 = new PageIntent(HomeFragment.this,
                                MarketInformationActivity.class);
                        in_x5.setAnim(5, 17);
                        in_x5.putExtra("productid", list.get(position).getId());
                        in_x5.putExtra("kindid", 4);
                        start(in_x5);
                    } else if (list.get(position).getType() == 6) {
                        PageIntent in_x6 = new PageIntent(HomeFragment.this,
                                InsuranceInfoActivity.class);
                        in_x6.setAnim(5, 17);
                        in_x6.putExtra("productid", list.get(position).getId());
                        start(in_x6);
                    }
                }
            });
            ((ViewPager) container).addView(home_viewpagers, position);
            return home_viewpagers;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container)
                    .removeView((RelativeLayout) object);
        }

    }

    /**
     * Plays the tile animation. The wheels are reset and spun on a background thread only if no
     * spin is running. A one-shot Timer posts ANIMATION after 500 ms so mHandler then plays
     * reverse. wheelRunning is set here, before the thread starts, so a second call right after
     * sees it as true.
     */
    public static void AllOfAll() {

        bank_licai_image.startAnimation(anim);
        zhaocai_youxuan_image.startAnimation(anim);
        baoxian_chanpin_image.startAnimation(anim);
        my_zhaocai_image.startAnimation(anim);

        if (!wheelRunning) {
            wheelRunning = true;
            wheelProgress = 0;
            bank_licai.resetCount();
            zhaocai_youxuan.resetCount();
            baoxian_chanpin.resetCount();
            my_zhaocai.resetCount();
            new Thread(home_run).start();
        }

        // A new Timer is created on each call and runs this single delayed task.
        new Timer().schedule(new TimerTask() {

            public void run() {

                // 0.5秒后执行
                mHandler.sendEmptyMessage(ANIMATION);
            }
        }, 500);
    }

    /**
     * Steps all four wheels together 361 times with a 3 ms pause, so one spin lasts at least about
     * 1.1 s. wheelRunning is cleared when the loop ends, and the next AllOfAll may then start
     * another spin.
     */
    static final Runnable home_run = new Runnable() {
        public void run() {
            wheelRunning = true;
            while (wheelProgress < 361) {

                bank_licai.incrementProgress();
                zhaocai_youxuan.incrementProgress();
                baoxian_chanpin.incrementProgress();
                my_zhaocai.incrementProgress();
                wheelProgress++;
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            wheelRunning = false;
        }
    };

    @Override
    public void onFocus() {
        AllOfAll();
        if (!checkNetworkState()) {
            home_viewPager.setVisibility(View.INVISIBLE);
            home_no_network.setVisibility(View.VISIBLE);

            // The old NetWorkView is removed first so repeated offline focus events do not stack
            // views. The previous thread is interrupted before the new one starts, so only one
            // thread feeds NONETWORK messages.
            if (netWorkView != null) {
                home_no_network_layout.removeView(netWorkView);
            }
            netWorkView = new NetWorkView(activity);
            home_no_network_text.setText("请设置网络");
            home_no_network_layout.addView(netWorkView);
            netWorkView.jindu = 0f;
            if (myThread != null) {
                myThread.interrupt();
            }
            myThread = new Thread(new NoNetWorkThread());
            myThread.start();

        } else {
            home_viewPager.setVisibility(View.VISIBLE);
            home_no_network.setVisibility(View.INVISIBLE);
            initHomeFragmentTask();
            homeTask.reloadList();
        }
    }

    /**
     * Replaces any running frame task with a new one that fires every 5 ms with no initial delay.
     * A cancelled Timer cannot take new tasks, so the Timer is rebuilt when onPause or onClose has
     * set it to null.
     */
    private void start() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mTask = new MyTimerTask(viewHandler);
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(mTask, 0, 5);
    }

    /**
     * Each run posts a Message whose what is the page index current at that moment; this is what
     * lets the page listeners remove queued frames by index.
     */
    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            android.os.Message msg = new android.os.Message();
            msg.what = selected_item;
            viewHandler.sendMessage(msg);
        }
    }

    /**
     * Builds the task that fetches home data and rebuilds the pager from it. onFocus creates a new
     * one before each reload.
     */
    private void initHomeFragmentTask() {
        homeTask = new ListTask<HomeData>(activity) {

            @Override
            protected HomeData getDataFromTask(int current_page)
                    throws WealthException, WealthParseException {
                WealthHttpApi wealthHttpApi = new WealthHttpApi(
                        "app.example/", "");
                Wealth wealth = new Wealth(wealthHttpApi);
                HomeData result = null;
                AppApplication mApplication = (AppApplication) HomeFragment.this.getApplication();
                User mUser = mApplication.getLoginUser();

                try {
                    // Without a login user, empty member id and token are sent. Otherwise the
                    // user's id and token go with the same device id, platform, version name,
                    // channel code and SafeType.
                    if (mUser == null) {
                        result = wealth.getHomeData(densityStr,
                                tm.getDeviceId(), "android",
                                getVersionString(HomeFragment.this.activity), "", "",
                                getChannelCode(mContext), SafeType);
                    } else {
                        result = wealth.getHomeData(densityStr,
                                tm.getDeviceId(), "android",
                                getVersionString(HomeFragment.this.activity),
                                mApplication.getLoginUser().getMemberid(),
                                mApplication.getLoginUser().getToken(),
                                getChannelCode(mContext), SafeType);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void combineData(HomeData result) {

            }

            protected String getSharedPreferencesName() {
                return null;
            }

            @Override
            protected void resetData(HomeData result) {
                if (result != null) {
                    // The version and APK URL are written to preferences before the pages are
                    // built.
                    verson = result.getVersion();
                    String imgUrl = result.getTitleImage();
                    Preferences.setVersion(mEditor, verson);
                    Preferences.setDownloadUrl(mEditor, result.getApkUrl());
                    // An empty title-image URL restores the default header background. Otherwise
                    // the URL, the default drawable and the header layout go to ImageDownLoader.
                    if (imgUrl.equals("")){
                        relativeLayout1.setBackgroundResource(R.drawable.home_top_bg);
                    }else{
                        mImageDownLoader.downloadDrawable(0, HomeFragment.this.activity.getResources(), R.drawable.home_top_bg, imgUrl, relativeLayout1, 1);
                    }

                    homevalueslist = result.getResultData();
                    int updatecount = result.getUpdatecount();
                    // The update count from the response is passed to the hosting MainActivity.
                    MainActivity mainactivitys = (MainActivity) HomeFragment.this.getParent();
                    mainactivitys.updateCount(updatecount);
                    // Pages are rebuilt from scratch in the response order. Items whose type is
                    // not 1 to 6 get no page, so page indices can differ from response indices.
                    if (home_List != null) {
                        home_List.clear();
                    }
                    for (int j = 0; j < homevalueslist.size(); j++) {
                        if (homevalueslist.get(j).getType() == SHOUYIVIEW) {
                            HomeViewPagerBean home_shui = new HomeViewPagerBean();
                            home_shui.setTitle(homevalueslist.get(j)
                                    .getGroupproductname());
                            ShuiWeiView shuiweiView = new ShuiWeiView(HomeFragment.this.activity);
                            home_shui.setType_item("shui");
                            home_shui.setType(homevalueslist.get(j).getType());
                            home_shui
                                    .setId(homevalueslist.get(j).getProductid());
                            home_shui.setJindu(homevalueslist.get(j)
                                    .getGroupproductschedule());
                            home_shui.setShouyi(homevalueslist.get(j)
                                    .getGroupproductrate());
                            shuiweiView.cX = width / 2;
                            shuiweiView.cY = height / 2;
                            shuiweiView.jindu = 0f;
                            // Rate and schedule are strings. The schedule is scaled by 100 before
                            // conversion, e.g. "0.75" gives 75.0, so maxValue is the percentage
                            // that viewHandler grows jindu up to.
                            shuiweiView.shouyi = ZhaoCaiTools.getStringToFloat1(Double.valueOf(home_shui.getShouyi()), 100);
                            shuiweiView.maxValue = ZhaoCaiTools.getStringToFloat1(Double.valueOf(home_shui.getJindu()) * 100, 100);
                            home_shui.setView(shuiweiView);
                            home_List.add(home_shui);
                        }
                        if (homevalueslist.get(j).getType() == JINDUVIEW) {
                            HomeViewPagerBean home_jindu = new HomeViewPagerBean();
                            home_jindu.setTitle(homevalueslist.get(j)
                                    .getProductname());
                            new YuanJinDuView(HomeFragment.this.activity);
                            YuanJinDuView yuanjinduView = new YuanJinDuView(
                                    HomeFragment.this.activity);
                            home_jindu.setType_item("jin");
                            home_jindu.setType(homevalueslist.get(j).getType());
                            home_jindu.setId(homevalueslist.get(j)
                                    .getProductid());
                            home_jindu.setJindu(homevalueslist.get(j)
                                    .getProductbeginsale());
                            home_jindu.setShouyi(homevalueslist.get(j)
                                    .getProductrate());
                            yuanjinduView.CX = width / 2;
                            yuanjinduView.CY = height / 2;
                            yuanjinduView.jindu = 0f;
                            yuanjinduView.shouyi = ZhaoCaiTools.getStringToFloat1(Double.valueOf(home_jindu.getShouyi()), 100);
                            // The begin-sale value "1" shows a fixed label; any other value, e.g.
                            // "3", is shown as that number with a day suffix.
                            if (home_jindu.getJindu().equals("1")) {
                                yuanjinduView.time = "今日截止";
                            } else {
                                yuanjinduView.time = home_jindu.getJindu() + "天";
                            }
                            home_jindu.setView(yuanjinduView);
                            home_List.add(home_jindu);
                        }
                        if (homevalueslist.get(j).getType() == 3) {

                            HomeViewPagerBean home_huodong = new HomeViewPagerBean();
                            home_huodong.setTitle(homevalueslist.get(j)
                                    .getWebviewtitle());
                            home_huodong.setIsNeedConfig(homevalueslist.get(j)
                                    .getNeedconfirmornot());
                            // Activity card: four ViewCircles of radius 80 dp share the card
                            // centre and colour. Their alphas rise from 0.6 to 1.0, and
                            // onPageSelected's translation animations move them.
                            rad = (float) DensityUtil.dip2px(HomeFragment.this.activity, 80);
                            v1 = new ViewCircle(HomeFragment.this.activity, width / 2,
                                    height / 2, rad, Color.parseColor("#ff7978"));
                            v1.setAlpha((float) 0.6);
                            v2 = new ViewCircle(HomeFragment.this.activity, width / 2,
                                    height / 2, rad, Color.parseColor("#ff7978"));
                            v2.setAlpha((float) 0.8);
                            v3 = new ViewCircle(HomeFragment.this.activity, width / 2,
                                    height / 2, rad, Color.parseColor("#ff7978"));
                            v3.setAlpha((float) 0.9);
                            v4 = new ViewCircle(HomeFragment.this.activity, width / 2,
                                    height / 2, rad, Color.parseColor("#ff7978"));
                            v4.setAlpha((float) 1);
                            HuoDongView huodong = new HuoDongView(HomeFragment.this.activity, height, width, rad);
                            huodong.setV1(v1);
                            huodong.setV2(v2);
                            huodong.setV3(v3);
                            huodong.setV4(v4);
                            huodong.setUrl(homevalueslist.get(j).getWebviewpic());
                            home_huodong.setType_item("huo");
                            home_huodong.setType(homevalueslist.get(j).getType());
                            // For this type the bean's id holds the web link that the click
                            // handler opens, and isNeedConfig decides whether a login token is
                            // appended.
                            home_huodong.setId(homevalueslist.get(j)
                                    .getWebviewlink());
                            home_huodong.setJindu(homevalueslist.get(j)
                                    .getGroupproductschedule());
                            home_huodong.setShouyi(homevalueslist.get(j)
                                    .getGroupproductrate());
                            // cX, cY and r are static on HuoDongView, so these assignments apply
                            // to every HuoDongView instance at once.
                            HuoDongView.cX = width / 2;
                            HuoDongView.cY = height / 2;
                            HuoDongView.r = (float) DensityUtil.dip2px(HomeFragment.this.activity, 80);
                            home_huodong.setView(huodong);
                            home_List.add(home_huodong);
                        }
                        if (homevalueslist.get(j).getType() == P2PVIEW) {
                            HomeViewPagerBean home_p2p = new HomeViewPagerBean();
                            home_p2p.setTitle(homevalueslist.get(j)
                                    .getGroupproductname());
                            new P2PView(HomeFragment.this.activity);
                            P2PView p2pview = new P2PView(HomeFragment.this.activity);
                            home_p2p.setType_item("p2p");
                            home_p2p.setType(homevalueslist.get(j).getType());
                            home_p2p.setId(homevalueslist.get(j).getProductid());
                            home_p2p.setJindu(homevalueslist.get(j)
                                    .getGroupproductschedule());
                            home_p2p.setShouyi(homevalueslist.get(j)
                                    .getGroupproductrate());
                            p2pview.CX = width / 2;
                            p2pview.CY = height / 2;
                            p2pview.jindu = 0f;
                            p2pview.shouyi = ZhaoCaiTools.getStringToFloat1(Double.valueOf(home_p2p.getShouyi()), 100);
                            p2pview.maxValue = ZhaoCaiTools.getStringToFloat1(Double.valueOf(home_p2p.getJindu()) * 100, 100);
                            home_p2p.setView(p2pview);
                            home_List.add(home_p2p);
                        }
                        if (homevalueslist.get(j).getType() == 5) {
                            HomeViewPagerBean home_jindu = new HomeViewPagerBean();
                            home_jindu.setTitle(homevalueslist.get(j)
                                    .getProductname());
                            new YuanJinDuView(HomeFragment.this.activity);
                            YuanJinDuView yuanjinduView = new YuanJinDuView(
                                    HomeFragment.this.activity);
                            home_jindu.setType_item("jin");
                            home_jindu.setType(homevalueslist.get(j).getType());
                            home_jindu.setId(homevalueslist.get(j)
                                    .getProductid());
                            home_jindu.setJindu(homevalueslist.get(j)
                                    .getProductbeginsale());
                            home_jindu.setShouyi(homevalueslist.get(j)
                                    .getProductrate());
                            yuanjinduView.CX = width / 2;
                            yuanjinduView.CY = height / 2;
                            yuanjinduView.jindu = 0f;
                            yuanjinduView.shouyi = ZhaoCaiTools.getStringToFloat1(Double.valueOf(home_jindu.getShouyi()), 100);
                            if (home_jindu.getJindu().equals("1")) {
                                yuanjinduView.time = "今日截止";
                            } else {
                                yuanjinduView.time = home_jindu.getJindu() + "天";
                            }
                            home_jindu.setView(yuanjinduView);
                            home_List.add(home_jindu);
                        }
                        // Same card build as type 3, with two differences: the circles use a 79 dp
                        // radius, and the id is the product id that InsuranceInfoActivity
                        // receives. isNeedConfig is not set here.
                        if (homevalueslist.get(j).getType() == 6) {

                            HomeViewPagerBean home_huodong = new HomeViewPagerBean();
                            home_huodong.setTitle(homevalueslist.get(j)
                                    .getWebviewtitle());
                            rad = (float) DensityUtil.dip2px(HomeFragment.this.activity, 79);
                            v1 = new ViewCircle(HomeFragment.this.activity, width / 2,
                                    height / 2, rad, Color.parseColor("#ff7978"));
                            v1.setAlpha((float) 0.6);
                            v2 = new ViewCircle(HomeFragment.this.activity, width / 2,
                                    height / 2, rad, Color.parseColor("#ff7978"));
                            v2.setAlpha((float) 0.8);
                            v3 = new ViewCircle(HomeFragment.this.activity, width / 2,
                                    height / 2, rad, Color.parseColor("#ff7978"));
                            v3.setAlpha((float) 0.9);
                            v4 = new ViewCircle(HomeFragment.this.activity, width / 2,
                                    height / 2, rad, Color.parseColor("#ff7978"));
                            v4.setAlpha((float) 1);
                            HuoDongView huodong = new HuoDongView(HomeFragment.this.activity, height, width, rad);
                            huodong.setV1(v1);
                            huodong.setV2(v2);
                            huodong.setV3(v3);
                            huodong.setV4(v4);
                            huodong.setUrl(homevalueslist.get(j).getWebviewpic());
                            home_huodong.setType_item("huo");
                            home_huodong.setType(homevalueslist.get(j).getType());
                            home_huodong.setId(homevalueslist.get(j)
                                    .getProductid());
                            home_huodong.setJindu(homevalueslist.get(j)
                                    .getGroupproductschedule());
                            home_huodong.setShouyi(homevalueslist.get(j)
                                    .getGroupproductrate());
                            HuoDongView.cX = width / 2;
                            HuoDongView.cY = height / 2;
                            HuoDongView.r = (float) DensityUtil.dip2px(HomeFragment.this.activity, 80);
                            home_huodong.setView(huodong);
                            home_List.add(home_huodong);
                        }
                    }
                    // Keeps every page alive, so no bean's view is instantiated twice while this
                    // adapter is in use.
                    home_viewPager.setOffscreenPageLimit(home_List.size());
                    viewpageAdapter = new ViewPagerAdapter(HomeFragment.this.activity, home_List);
                    home_viewPager.setAdapter(viewpageAdapter);
                    // Reopens the previously selected index and restarts the frame timer for it.
                    // onPageSelected is what resets a gauge to 0 on a page change.
                    home_viewPager.setCurrentItem(selected_item);
                    HomeFragment.this.start();
                    // An update check runs only when the response carries an APK URL; with appCode
                    // 0 the check goes through UpdateAPPManager.
                    if (result.getApkUrl() != null) {
                        if (appCode == 0) {
                            update_manager = new UpdateAPPManager(HomeFragment.this.activity, result.getVersion(), result.getApkUrl());
                            update_manager.checkUpdateInfo();
                        } else if (appCode == 1) {
                            newAPPUpdate(HomeFragment.this.activity, result.getVersion());
                        }
                    }
                } else {
                    // A null result happens when the request failed with IOException or
                    // JSONException; only a toast is shown, and the current pages stay.
                    Toast.makeText(HomeFragment.this.activity, "result为空", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void beforeReloadBegine(int current_page) {
                HomeFragment.this.showLoading(null);
            }

            @Override
            protected void beforeReloadEnd(int current_page) {
                HomeFragment.this.hideLoading();
            }

        };
    }

    /**
     * Stops the frame timer and the offline thread. Then, if online and a version has been
     * received, it dismisses whichever of the update manager's dialogs is showing; the else-if
     * chain closes only the first one that is showing.
     */
    @Override
    public void onPause() {
        if (mTask != null) {
            mTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (myThread != null) {
            myThread.interrupt();
        }
        if (checkNetworkState() && !verson.equals("")) {
            if (appCode == 0 && update_manager != null) {
                if (update_manager.networkDialog != null
                        && update_manager.networkDialog.isShowing()) {
                    update_manager.networkDialog.dismiss();
                } else if (update_manager.gprsDialog != null
                        && update_manager.gprsDialog.isShowing()) {
                    update_manager.gprsDialog.dismiss();
                } else if (update_manager.gengxinDialog != null
                        && update_manager.gengxinDialog.isShowing()) {
                    update_manager.gengxinDialog.dismiss();
                } else if (update_manager.loadingDialog != null
                        && update_manager.loadingDialog.isShowing()) {
                    update_manager.loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Reports whether an active network exists and is available. It also stores the
     * ConnectivityManager in app_manager, which isNetworkAvailable reads, so this must run first.
     * newAPPUpdate calls it before that method.
     */
    public boolean checkNetworkState() {
        boolean flag = false;
        app_manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (app_manager.getActiveNetworkInfo() != null) {
            flag = app_manager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }

    /**
     * Posts a NONETWORK frame every 5 ms until interrupted. Thread.sleep clears the interrupt flag
     * when it throws, so the loop condition alone would not see the interrupt; the explicit break
     * is what ends the thread.
     */
    class NoNetWorkThread implements Runnable {

        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(5);
                    android.os.Message msg = new android.os.Message();
                    msg.what = NONETWORK;
                    viewHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof InterruptedException) {
                        break;
                    }
                }
            }
        }
    };

    /**
     * Cancels the pending home request, the frame timer and the offline thread when the page
     * closes.
     */
    @Override
    public void onClose() {
        if (homeTask != null) {
            homeTask.cancelTask();
        }
        if (mTask != null) {
            mTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (myThread != null) {
            myThread.interrupt();
        }
    }


    /**
     * A missing package is turned into an unchecked exception instead of returning a value.
     */
    private static String getVersionString(Context context) {
        try {

            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(PACKAGE_NAME, 0);
            return String.valueOf(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Channel sent with the home request: the CHANNEL meta-data value from the manifest, or "17"
     * when it is absent.
     */
    public static String getChannelCode(Context context) {
        String code = "17";
        String tmp = getMetaData(context, "CHANNEL");
        if (tmp != null) {
            code = tmp;
        }
        return code;
    }
    /**
     * Returns the value's toString, or null when the key is missing. Any exception, including
     * missing meta-data, also gives null.
     */
    private static String getMetaData(Context context, String key){
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch(Exception e){}
        return null;
    }
    
    /**
     * Treats the server version as a number and compares it with the installed versionCode, e.g.
     * "12" against 11 prompts for an update. Float.valueOf throws NumberFormatException for a
     * non-numeric string. Offline, the network-settings dialog opens; online, isNetworkAvailable
     * decides which dialog comes first.
     */
    private void newAPPUpdate(Context activity, String FuVersion) {
        Float fuCode = Float.valueOf(FuVersion);
        Float benCode = (float) getVersionCode(activity);
        if (fuCode > benCode) {
            boolean is = checkNetworkState();
            if (!is) {
                setNetwork(activity);
            } else {
                isNetworkAvailable(activity);
            }
        }

    }

    /**
     * Returns 0 when the package cannot be found, so any positive server version then counts as
     * newer.
     */
    private int getVersionCode(Context activity) {
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(
                    "kjkj.zhaocai.wealth", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Offers the system network settings. On API levels above 10 it opens the Wi-Fi settings; on
     * older ones it targets the wireless settings activity directly by component name.
     */
    private void setNetwork(final Context activity) {
        final Dialog networkDialog = new Dialog(activity, R.style.app_Dialog);
        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkDialog.setContentView(R.layout.app_update_message_dialog);
        networkDialog.setCanceledOnTouchOutside(false);
        networkDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView dialog_title = (TextView) networkDialog
                .findViewById(R.id.dialog_title);
        dialog_title.setText("网络提示信息");
        TextView dialog_message = (TextView) networkDialog
                .findViewById(R.id.dialog_message);
        dialog_message.setText("网络不可用，如果继续，请先设置网络！");
        Button ok = (Button) networkDialog.findViewById(R.id.ok);
        ok.setText("设置");
        Button cancel = (Button) networkDialog.findViewById(R.id.cancel);
        cancel.setText("取消");
        ok.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                Intent intent;
                if (Build.VERSION.SDK_INT > 10) {
                    // 3.0以上打开wifi设置界面
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                activity.startActivity(intent);
                networkDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                networkDialog.dismiss();
            }
        });
        networkDialog.show();

    }

    /**
     * Type 0 is ConnectivityManager.TYPE_MOBILE and type 1 is TYPE_WIFI. On mobile data a
     * confirmation dialog comes before the update notice; on Wi-Fi the notice shows at once. The
     * two checks are independent, so both dialogs appear if both report connected or connecting.
     */
    private void isNetworkAvailable(final Context activity) {
        NetworkInfo.State gprs = app_manager.getNetworkInfo(0).getState();
        NetworkInfo.State wifi = app_manager.getNetworkInfo(1).getState();
        if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
            // 手机网络时弹出对话框
            final Dialog gprsDialog = new Dialog(activity, R.style.app_Dialog);
            gprsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gprsDialog.setContentView(R.layout.app_update_message_dialog);
            gprsDialog.setCanceledOnTouchOutside(false);
            gprsDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView dialog_title = (TextView) gprsDialog
                    .findViewById(R.id.dialog_title);
            dialog_title.setText("网络状况");
            TextView dialog_message = (TextView) gprsDialog
                    .findViewById(R.id.dialog_message);
            dialog_message.setText("下载需要用手机流量，确定下载么？");
            Button ok = (Button) gprsDialog.findViewById(R.id.ok);
            ok.setText("下载");
            Button cancel = (Button) gprsDialog.findViewById(R.id.cancel);
            cancel.setText("取消");
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    gprsDialog.dismiss();
                }
            });
            ok.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    gprsDialog.dismiss();
                    showNoticeDialog(activity);
                }
            });
            gprsDialog.show();
        }

        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            // 弹出对话框
            showNoticeDialog(activity);
        }
    }

    /**
     * Update notice: confirming dismisses it and starts the download service; the other button
     * only dismisses it.
     */
    private void showNoticeDialog(final Context activity) {
        final Dialog gengxinDialog = new Dialog(activity, R.style.app_Dialog);
        gengxinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gengxinDialog.setContentView(R.layout.app_update_message_dialog);
        gengxinDialog.setCanceledOnTouchOutside(false);
        gengxinDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView dialog_title = (TextView) gengxinDialog
                .findViewById(R.id.dialog_title);
        dialog_title.setText("软件版本更新");
        TextView dialog_message = (TextView) gengxinDialog
                .findViewById(R.id.dialog_message);
        dialog_message.setText("有最新的软件包哦，亲快下载吧~");
        Button ok = (Button) gengxinDialog.findViewById(R.id.ok);
        ok.setText("更新");
        Button cancel = (Button) gengxinDialog.findViewById(R.id.cancel);
        cancel.setText("稍后提醒");
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gengxinDialog.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gengxinDialog.dismiss();
                showNotice(activity);
            }
        });
        gengxinDialog.show();
        gengxinDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Starts UpdateService with no extras attached.
     */
    private void showNotice(Context activity) {
        Intent updateIntent = new Intent(activity, UpdateService.class);
        activity.startService(updateIntent);
    }
}
