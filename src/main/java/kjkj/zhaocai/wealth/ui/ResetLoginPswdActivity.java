/*
 * Collects a new login password twice, checks it locally and submits it for the phone number
 * passed in the "phone" extra. Text watchers and focus listeners re-read both fields into the
 * shared fields pswd and pswd1. alterpswdBtnStatus enables the submit button only when both
 * passwords are 6–16 characters long and equal, and onFocusChange shows a specific error hint when
 * a field loses focus. Each submit click builds a fresh ListTask: its background step calls
 * findbackPswd2, and resetData either hands result=true back to the caller and closes the page, or
 * shows a failure toast.
 */
package kjkj.zhaocai.wealth.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;

import org.json.JSONException;

public class ResetLoginPswdActivity extends PageSingle  implements View.OnClickListener, View.OnFocusChangeListener {
    private Button alter_login_pswd_btn;
    private ImageView top_layout_back;
    private TextView top_layout_title;

    /**
     * Static, so these values are shared by every instance of this page. Each validation step
     * re-reads the edit text before use, and getDataFromTask sends phonenumber and pswd.
     */
    private static String pswd1,pswd,phonenumber;
    private EditText new_login_pswd_edit,new_login_pswd_agin_edit;
    private TextView pswd_hint1_tv,erro_hint_tv,pswd_hint2_tv;

    /**
     * Rebuilt by initAltTask on every submit click.
     */
    private ListTask<kjkj.zhaocai.wealth.bean.Result> reset_login_pswd;

    @Override
    public void onBuild(Bundle savedInstanceState) {
        setContentView(R.layout.reset_login_pswd_activity);
        // The phone number from the caller's extras identifies the account in the reset request.
        phonenumber = getExtras().getString("phone");
        // Must run before registerEditTextListener, which attaches listeners to the views found
        // here.
        initView();

        registerEditTextListener();

    }

    private void initView() {
        top_layout_title = (TextView)findViewById(R.id.top_layout_title);
        top_layout_title.setText(R.string.reset_login_pswd);
        top_layout_back = (ImageView)findViewById(R.id.top_layout_back);
        top_layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(17, 7);
            }
        });

        erro_hint_tv = (TextView)findViewById(R.id.erro_hint_tv);
        pswd_hint1_tv = (TextView)findViewById(R.id.pswd_hint1_tv);
        pswd_hint2_tv = (TextView)findViewById(R.id.pswd_hint2_tv);

        new_login_pswd_edit = (EditText)findViewById(R.id.new_login_pswd_edit);
        new_login_pswd_agin_edit = (EditText)findViewById(R.id.new_login_pswd_agin_edit);

        alter_login_pswd_btn = (Button)findViewById(R.id.commit_alter_btn);
        alter_login_pswd_btn.setOnClickListener(this);


    }

    private void registerEditTextListener() {
        makeHideInputOnEnter(new_login_pswd_agin_edit);
        new_login_pswd_edit.setOnFocusChangeListener(this);
        new_login_pswd_agin_edit.setOnFocusChangeListener(this);

        new_login_pswd_edit.addTextChangedListener(new TextWatcher() {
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
                pswd  = new_login_pswd_edit.getText().toString();
                // Emptying the field clears the error text and hides the first hint; any text
                // shows the hint again.
                if (pswd.isEmpty()) {
                    erro_hint_tv.setText("");
                    pswd_hint1_tv.setVisibility(View.INVISIBLE);
                } else {
                    pswd_hint1_tv.setVisibility(View.VISIBLE);
                }
                alterpswdBtnStatus();
            }
        });
        new_login_pswd_agin_edit.addTextChangedListener(new TextWatcher() {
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
                pswd1  = new_login_pswd_agin_edit.getText().toString();
                if (pswd1.isEmpty()) {
                    erro_hint_tv.setText("");
                    pswd_hint1_tv.setVisibility(View.INVISIBLE);
                } else {
                    pswd_hint1_tv.setVisibility(View.VISIBLE);
                }

                // Both watchers end here, so the button state follows every keystroke in either
                // field.
                alterpswdBtnStatus();

            }
        });


    }
    private void alterpswdBtnStatus(){
        // Both fields are re-read because each watcher updates only its own field.
        pswd = new_login_pswd_edit.getText().toString();
        pswd1 = new_login_pswd_agin_edit.getText().toString();
        if (pswd==null|| pswd.isEmpty()||pswd1==null||pswd1.isEmpty()) {
            isClickAble(alter_login_pswd_btn, false);
        } else {
            boolean isCommitBtn = true;
            // Example: "abc12" (5 characters) keeps the button disabled; "abc123" in both fields
            // enables it; "abc123" and "abc124" fail the equality check below.
            if (pswd.length()<6||pswd.length()>16) {
                isCommitBtn = false;
            }
            if (pswd1.length()<6||pswd1.length()>16) {
                isCommitBtn = false;
            }
            if (!pswd.equals(pswd1)) {
                isCommitBtn = false;
            }
            isClickAble(alter_login_pswd_btn, isCommitBtn);
        }
    }
    /**
     * Acts only for the submit button's id; any other view changes nothing. Enabling also hides
     * the error hint, while disabling leaves a shown error visible.
     */
    private void isClickAble(View v, boolean status) {
        switch (v.getId()) {
            case R.id.commit_alter_btn:
                if (status) {
                    erro_hint_tv.setVisibility(View.INVISIBLE);
                    alter_login_pswd_btn.setEnabled(status);
                    alter_login_pswd_btn.setBackgroundResource(R.drawable.red_btn_selected);

                } else {
                    alter_login_pswd_btn.setEnabled(status);
                    alter_login_pswd_btn.setBackgroundResource(R.drawable.gray_btn_selected);
                }
                break;
        }
    }

    @Override
    public void onFocus() {

    }
    private void alterLoginPswdTask(){
        // A new task per click, so each submit runs with fresh callbacks before reloadList starts
        // the request.
        initAltTask();
        reset_login_pswd.reloadList();
    }
    private void initAltTask() {
        reset_login_pswd = new ListTask<kjkj.zhaocai.wealth.bean.Result>(
                activity) {
            @Override
            protected void beforeReloadBegine(int method) {
                // Loading is shown before the request and hidden again in beforeReloadEnd.
                ResetLoginPswdActivity.this.showLoading(null);
            }
            @Override
            protected void beforeReloadEnd(int method) {
                ResetLoginPswdActivity.this.hideLoading();
            }
            @Override
            protected kjkj.zhaocai.wealth.bean.Result getDataFromTask(int what)
                    throws WealthException, WealthParseException {
                String url = "api.example/";
                WealthHttpApi wealthHttpApi = new WealthHttpApi(url, "");
                Wealth wealth = new Wealth(wealthHttpApi);
                kjkj.zhaocai.wealth.bean.Result result = null;
                // An IOException or JSONException is printed and leaves result null, so resetData
                // does nothing: no toast, and the page stays open.
                try {
                    // Only the first field's password is sent; the second field is used just for
                    // the match check.
                    result = wealth.findbackPswd2(phonenumber, pswd, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
            @Override
            protected String getSharedPreferencesName() {
                return null;
            }
            @Override
            protected void combineData(kjkj.zhaocai.wealth.bean.Result result) {
            }
            @Override
            protected void resetData(kjkj.zhaocai.wealth.bean.Result result) {
                if (result!=null){
                    // Success code 0 hands "result"=true to the caller before closing; code 1
                    // shows a failure toast; any other code is ignored.
                    switch (result.getSuccess()) {
                        case 0:
                            Bundle data = new Bundle();
                            data.putBoolean("result", true);
                            ResetLoginPswdActivity.this.setResult(data);
                            ResetLoginPswdActivity.this.close(17, 7);
                            break;

                        case 1:
                            Toast.makeText(ResetLoginPswdActivity.this.activity, "修改失败", Toast.LENGTH_SHORT).show();

                            break;
                    }

                }
            }
        };
    }

    /**
     * Shown until isClickAble enables the button or a blur check finds both fields valid.
     */
    private void showError(String msg) {
        erro_hint_tv.setVisibility(View.VISIBLE);
        erro_hint_tv.setText(msg);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.new_login_pswd_edit:
                if (hasFocus) {
                    new_login_pswd_edit.setBackgroundResource(R.drawable.red_edit_bg);
                } else {
                    new_login_pswd_edit.setBackgroundResource(R.drawable.gray_edit_bg);
                    pswd = new_login_pswd_edit.getText().toString();
                    pswd1 = new_login_pswd_agin_edit.getText().toString();
                    // Checks the length first; a mismatch is reported only when the second field
                    // is not empty. Example: "abc123" with an empty second field shows no error.
                    if (!pswd.isEmpty()) {
                        if (pswd.length()<6||pswd.length()>16) {
                            showError("请输入6-16位数字、字母组合");
                        }else {
                            if (!pswd1.isEmpty()&&!pswd1.equals(pswd)) {
                                showError("两次密码输入不一致");
                            } else {
                                erro_hint_tv.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                break;

            case R.id.new_login_pswd_agin_edit:
                if (hasFocus) {
                    new_login_pswd_agin_edit.setBackgroundResource(R.drawable.red_edit_bg);
                } else {
                    new_login_pswd_agin_edit.setBackgroundResource(R.drawable.gray_edit_bg);
                    pswd = new_login_pswd_edit.getText().toString();
                    pswd1 = new_login_pswd_agin_edit.getText().toString();
                  // Here the mismatch check runs even if the first field is empty. Example:
                  // "abcdef" against an empty first field shows the mismatch message.
                  if (!pswd1.isEmpty()) {
                        if (pswd1.length()<6||pswd1.length()>16) {
                            showError("请输入6-16位数字、字母组合");
                        } else if (!pswd.equals(pswd1)) {
                            showError("两次密码输入不一致");
                        } else {
                            erro_hint_tv.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commit_alter_btn :
                // Clicks get here when the button is enabled, which alterpswdBtnStatus ties to the
                // length and match checks.
                alterLoginPswdTask();
                break;
        }
    }
}
