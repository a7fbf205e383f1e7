/*
 * Runs the first step of changing a payment password: the user types the current pay password and
 * an SMS code, then submits both. The get-code button turns on only when the password field holds
 * exactly 6 characters and no countdown is running. Pressing it starts a 60-second countdown and
 * asks the server to send a code to the logged-in user's phone. The next button turns on when the
 * code has 6 characters and the password has 6 to 16. Pressing it sends member id, token, password
 * and code, and status 0 opens PayPswdAlter2Activity. The static fields oldpswd, code and time are
 * shared by the text watchers, both tasks and the countdown.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Result;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ClickTools;

import org.json.JSONException;

/**
 * Acts as its own click and focus listener, and onClick and onFocusChange tell the views apart by
 * view id.
 */
public class PayPswdAlterActivity extends PageSingle implements View.OnClickListener, View.OnFocusChangeListener{

    private EditText orignal_pay_pswd_edit;
    private Button get_code_btn;
    private Button next_alter_btn;
    /**
     * Holds the latest text of the original-password field, refreshed by the text watcher and by
     * alterStepOneBtnStatus. Being static, it is shared across instances and read later by the
     * alter task and by the countdown's onFinish.
     */
    private static String oldpswd;
    /**
     * Holds the latest text of the SMS-code field, set only in alterStepOneBtnStatus and sent by
     * the alter task.
     */
    private static String code;
    private ListTask<Result> send_task;
    private ListTask<Result> alter_one_task;
    private AppApplication mAppApplication;
    private TextView top_layout_title;
    private ImageView top_layout_back;
    private EditText alt_paypswd_msgcode_edit;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
    /**
     * Created on the first get-code click and reused after that, and each start() call begins a
     * full 60-second countdown.
     */
    private MyCount mc;
    // 获取验证码倒计时剩余秒数
    private static int time = 0;

    /**
     * The layout must be set before initView looks up views, and registerEditTextListener uses the
     * fields that initView assigns.
     */
    @Override
    public void onBuild(Bundle savedInstanceState) {
        
        setContentView(R.layout.alter_pay_pswd_activity);
        mAppApplication = (AppApplication) this.getApplication();
        mPrefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        mEditor = mPrefs.edit();
        initView();
        registerEditTextListener();
    }
    
    private void initView() {
        top_layout_title = (TextView) findViewById(R.id.top_layout_title);
        top_layout_title.setText(R.string.alter_zhifu_pswd);
        top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
        top_layout_back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(17, 7);
            }
        });

        orignal_pay_pswd_edit = (EditText) findViewById(R.id.orignal_pay_pswd_edit);
        get_code_btn = (Button) findViewById(R.id.get_code_btn);
        next_alter_btn = (Button) findViewById(R.id.next_alter_btn);
        alt_paypswd_msgcode_edit = (EditText) findViewById(R.id.alt_paypswd_msgcode_edit);
        
        next_alter_btn.setOnClickListener(this);
        get_code_btn.setOnClickListener(this);
    }
    
    /**
     * A new task is built for each request, so each press sends one fresh request instead of
     * reusing a finished task.
     */
    private void sendCode() {
        initCodeTask();
        send_task.reloadList();
    }
    
    private void initCodeTask() {
        send_task = new ListTask<Result>(activity) {
            
            @Override
            protected void resetData(Result result) {
                // Only status 1 shows a failure toast. A null result and any other non-zero status
                // give no feedback.
                if (result != null) {
                    int status = result.getStatu();
                    if (status != 0) {
                        if (status == 1) {
                            Toast.makeText(PayPswdAlterActivity.this.activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            
            @Override
            protected String getSharedPreferencesName() {
                return null;
            }
            
            @Override
            protected Result getDataFromTask(int page) throws WealthException,
                    WealthParseException {
                WealthHttpApi wealthHttpApi = new WealthHttpApi("api.example/", "");
                Wealth wealth = new Wealth(wealthHttpApi);
                try {
                    // The login user is read when the request runs, and that user's phone number
                    // receives the code.
                    AppApplication app = (AppApplication) getApplication();
                    User user = app.getLoginUser();
                    return wealth.getMsgCode(user.getPhone(),"zhuce",0);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a caught IOException or JSONException, null is returned, and resetData
                // then does nothing.
                return null;
            }
            
            @Override
            protected void combineData(Result data) {
                
            }
            
            @Override
            protected void beforeReloadEnd(int reloadType) {
                
            }
            
            @Override
            protected void beforeReloadBegine(int reloadType) {
                
            }
        };
    }
    
    /**
     * Like sendCode, builds a new task on every submit.
     */
    private void alterOneStep() {
        initOneStepTask();
        alter_one_task.reloadList();
    }
    
    private void initOneStepTask() {
        alter_one_task = new ListTask<Result>(activity) {
            
            @Override
            protected void resetData(Result result) {
                if (result != null) {
                    // The code field is cleared for any non-null response whatever the status, so
                    // a new code must be typed before the next button turns on again.
                    alt_paypswd_msgcode_edit.setText("");
                    int status = result.getStatu();
                    // Status 0 opens the second step with its animation and closes this page.
                    // Statuses 1 and 2 show the server's reason text.
                    if (status == 0) {
                        PageIntent intent = new PageIntent(PayPswdAlterActivity.this, PayPswdAlter2Activity.class);
                        intent.setAnim(5, 17);
                        PayPswdAlterActivity.this.start(intent);
                        PayPswdAlterActivity.this.close(17, 7);
                    } else if (status  == 1) {
                        Toast.makeText(PayPswdAlterActivity.this.activity, result.getReason(), Toast.LENGTH_SHORT).show();
                        alt_paypswd_msgcode_edit.setText("");
                    } else if (status  == 2) {
                        Toast.makeText(PayPswdAlterActivity.this.activity, result.getReason(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            protected String getSharedPreferencesName() {
                return null;
            }
            
            @Override
            protected Result getDataFromTask(int page) throws WealthException,
                    WealthParseException {
                WealthHttpApi wealthHttpApi = new WealthHttpApi(
                        "api.example/", "");
                Wealth wealth = new Wealth(wealthHttpApi);
                Result result = null;
                try {
                    AppApplication app = (AppApplication) getApplication();
                    User user = app.getLoginUser();
                    // oldpswd and code hold the field text as of the last change, which is what
                    // gets submitted.
                    result = wealth.altPayPswd(user.getMemberid(), user.getToken(), oldpswd, code, 1);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
            
            @Override
            protected void combineData(Result data) {
                
            }
            
            @Override
            protected void beforeReloadEnd(int reloadType) {
                // The loading indicator wraps only this submit request; the code request shows
                // none.
                hideLoading();
            }
            
            @Override
            protected void beforeReloadBegine(int reloadType) {
                showLoading(null);
            }
        };
    }
    
    private void registerEditTextListener() {
        // Both fields report focus changes so their backgrounds can follow focus.
        makeHideInputOnEnter(orignal_pay_pswd_edit);
        orignal_pay_pswd_edit.setOnFocusChangeListener(this);
        alt_paypswd_msgcode_edit.setOnFocusChangeListener(this);
        orignal_pay_pswd_edit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "12345" keeps get-code off. The sixth character turns it on
                // unless a countdown is still running, and a seventh turns it off again.
                oldpswd = orignal_pay_pswd_edit.getText().toString();
                if (oldpswd.isEmpty()) {
                }
                
                if (oldpswd.length() != 6) {
                    isClickAble(get_code_btn, false);
                } else if (oldpswd.length() == 6) {
                    isClickAble(get_code_btn, true);
                }
                
                // The next button depends on both fields, so it is checked again after every
                // change to either one.
                alterStepOneBtnStatus();
            }
        });
        alt_paypswd_msgcode_edit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {

                // Only the next button depends on the code field, so get-code is left alone here.
                alterStepOneBtnStatus();
            }
        });
    }
    
    private void alterStepOneBtnStatus() {
        oldpswd = orignal_pay_pswd_edit.getText().toString();
        code = alt_paypswd_msgcode_edit.getText().toString();
        // For example, an 8-character password with a 6-character code turns the button on, while
        // a 5-character code or a 17-character password keeps it off. An empty field turns it off
        // whatever the other holds.
        if (oldpswd != null && !oldpswd.isEmpty() 
        		&& code != null && !code.isEmpty()) {
            boolean isNextStepBtn = true;
            
            if (6 != code.length()) {
                isNextStepBtn = false;
            }
            
            
            if (oldpswd.length() < 6 || oldpswd.length() 
            		> 16) {
                isNextStepBtn = false;
            }
            isClickAble(next_alter_btn, isNextStepBtn);
        } else {
            isClickAble(next_alter_btn, false);
        }
    }
    
    /**
     * Sets the enabled state and background for the two buttons, chosen by view id. Other views
     * are ignored.
     */
    private void isClickAble(View v, boolean status) {
        switch (v.getId()) {
        case R.id.get_code_btn:
            if (status) {
                // Turning on is skipped while time is non-zero, so typing during a countdown
                // cannot re-enable the button. Turning off always applies.
                if (time == 0) {
                    get_code_btn.setEnabled(status);
                    get_code_btn.setBackgroundResource(R.drawable.get_code_pass_bg);
                }
            } else {
                get_code_btn.setEnabled(status);
                get_code_btn.setBackgroundResource(R.drawable.get_code_unpass_bg);
            }
            break;
        case R.id.next_alter_btn:
            if (status) {
                next_alter_btn.setEnabled(status);
                next_alter_btn.setBackgroundResource(R.drawable.red_btn_selected);
            } else {
                next_alter_btn.setEnabled(status);
                next_alter_btn.setBackgroundResource(R.drawable.gray_btn_selected);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused field gets a red background and the other a gray one. The code field also
        // shows its cursor only while focused.
        switch (v.getId()) {
        case R.id.orignal_pay_pswd_edit:
            if (hasFocus) {
                orignal_pay_pswd_edit.setBackgroundResource(R.drawable.red_edit_bg);
            } else {
                orignal_pay_pswd_edit.setBackgroundResource(R.drawable.gray_edit_bg);
            }
            break;
        case R.id.alt_paypswd_msgcode_edit:
            if (hasFocus) {
                alt_paypswd_msgcode_edit.setCursorVisible(true);
                alt_paypswd_msgcode_edit.setBackgroundResource(R.drawable.get_red_code_edit);
            } else {
                alt_paypswd_msgcode_edit.setCursorVisible(false);
                alt_paypswd_msgcode_edit.setBackgroundResource(R.drawable.get_msgcode_edit);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.get_code_btn:
            // The double-click guard keeps a quick second tap from starting a second request.
            if (!ClickTools.isFastDoubleClick()) {
                if (mc == null) {
                    mc = new MyCount(60000, 1000);
                }
                // The countdown starts before the request is sent and runs whatever the request's
                // outcome.
                mc.start();
                sendCode();
            }
            break;
        case R.id.next_alter_btn:
            if (!ClickTools.isFastDoubleClick()) {
                alterOneStep();
            }
            break;
        default:
            break;
        
        }
    }
    
    /**
     * Disables the get-code button and shows the remaining seconds on each tick. When it finishes,
     * the button's label comes back, and the button turns on again only if the password length
     * still allows it.
     */
    class MyCount extends CountDownTimer{
       
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
       
        @Override
        public void onFinish() {
            // Clearing time first lets the text watcher turn the button on again. The 6-character
            // check matches the rule in afterTextChanged.
            time = 0;
            if (oldpswd.length() == 6) {
                get_code_btn.setEnabled(true);
                get_code_btn.setBackgroundResource(R.drawable.get_code_pass_bg);
                get_code_btn.setText("获取验证码"); 
            } else {
                get_code_btn.setEnabled(false);
                get_code_btn.setBackgroundResource(R.drawable.get_code_unpass_bg);
                get_code_btn.setText("获取验证码"); 
            }
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
            get_code_btn.setEnabled(false);
            get_code_btn.setBackgroundResource(R.drawable.get_code_unpass_bg);
            get_code_btn.setText("倒计时(" + millisUntilFinished / 1000 + ")s");
            // The cast applies before the division, so 42,000 ms gives 42. While time is non-zero,
            // the text watcher cannot turn the button on.
            time = (int)millisUntilFinished / 1000;
        }
       }
}
