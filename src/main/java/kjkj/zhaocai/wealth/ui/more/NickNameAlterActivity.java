/*
 * Lets the logged-in user change their nickname. The confirm button copies the edit text into the
 * static nickname field and checks that it is 2 to 7 characters long and passes isNickName. If the
 * network is up, it builds a ListTask whose getDataFromTask sends that nickname through
 * Wealth.altUserInfo. resetData then acts on the returned success code: 1 returns the nickname to
 * the caller and closes the page, and 2 or 3 shows a toast. A failed character check opens a modal
 * notice dialog instead, and a text watcher shows the hint label only while the field is empty.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.myzhaocai.ZhaoCaiTools;
import kjkj.zhaocai.wealth.utils.CauseMediaDialog;

import org.json.JSONException;

public class NickNameAlterActivity extends PageSingle {
	private Button nickname_alter_btn;
	private EditText nick_name_edit;
	private TextView top_layout_title;
	private ImageView top_layout_back;
    private CauseMediaDialog team_dialog;
	private TextView dialog_title;
	private TextView dialog_webview_name;
	private Button dialog_webview_sure;
	 /**
	  * Written on each confirm click and read later by the background task, so the request carries
	  * the text as it was at the last click, not the live field.
	  */
	 private static String nickname;
	 /**
	  * Replaced on every submit by initAlterNicknameTask, which alterNickname must call before
	  * reloadList.
	  */
	 private ListTask<kjkj.zhaocai.wealth.bean.Result> alter_nickname_task;
	 private AppApplication mAppApplication;
	 private SharedPreferences.Editor mEditor;
	 private SharedPreferences mPrefs;
	 private TextView nickname_hint1_tv;
	@Override
	public void onBuild(Bundle saveInstanceState) {
		setContentView(R.layout.alter_user_nickname_activity);
		mAppApplication = (AppApplication) getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		// initView looks up views in the layout, so it has to run after setContentView.
		initView();

	}
	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText(getResources().getString(R.string.alter_user_nickname));
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				close(17, 7);
				
			}
		});
		nickname_hint1_tv = (TextView) findViewById(R.id.nickname_hint1_tv);
		
		nick_name_edit = (EditText) findViewById(R.id.nick_name_edit);
		
		makeHideInputOnEnter(nick_name_edit);
		nickname_alter_btn = (Button) findViewById(R.id.nickname_alter_btn);
		nickname_alter_btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				nickname = nick_name_edit.getText().toString();
				// Length is counted in Java chars, so each Chinese character counts as one: "ab"
				// (2) and "abcdefg" (7) pass, while "a" or an 8-char name only gets the toast.
				if(nickname.length()>=2 && nickname.length()<=7)
				{
					if (isNickName(nickname)) {
						alterNickname();
						
					} else {
						// initDialog has to run first because it is what assigns
						// dialog_webview_name and dialog_webview_sure; a new dialog is built on
						// each failed attempt.
						initDialog();
						dialog_webview_name.setText("昵称为字母、数字、汉字");
						dialog_webview_sure.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								team_dialog.dismiss();

							}
						});
					}
				}else{
					Toast.makeText(activity,"昵称为4-14个字符", Toast.LENGTH_SHORT).show();
				}
			}
		});
		nick_name_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			} 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE rather than GONE keeps the hint's layout space, so the screen does not
				// shift as the user starts or clears typing.
				if(nick_name_edit.getText().toString().isEmpty())
				{
					nickname_hint1_tv.setVisibility(View.VISIBLE);
				}else{
					nickname_hint1_tv.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		
	}
	public static boolean isNickName(String nickname)
	{
		// Whole-string match through matches(): one or more ASCII digits, ASCII letters or CJK
		// ideographs from U+4E00 to U+9FA5. An empty string fails, as does any space, underscore
		// or punctuation, so "abc_1" returns false. The pattern is compiled again on each call.
		String regEx = "[0-9a-zA-Z\u4e00-\u9fa5]+";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(nickname);
		return m.matches();
	}
	private void initDialog() {

		team_dialog = new CauseMediaDialog(activity, R.style.customDialog,
				R.layout.notice_dialog);
		team_dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		team_dialog.show();
		// Both back-key cancel and outside-touch cancel are off, so the only way to close the
		// dialog is the confirm button, whose listener calls dismiss.
		team_dialog.setCancelable(false);
		team_dialog.setCanceledOnTouchOutside(false);
		dialog_webview_name = (TextView) team_dialog
				.findViewById(R.id.dialog_webview_name);
		dialog_title = (TextView) team_dialog.findViewById(R.id.dialog_title);
		dialog_title.setText("昵称修改");
		dialog_webview_sure = (Button) team_dialog
				.findViewById(R.id.dialog_webview_sure);
		dialog_webview_sure.setText("确定");
	}
	private void alterNickname()
	{
		// Without a connection no task is built and the user only sees a toast.
		if (mAppApplication.isNetworkConnected(activity)) {
			initAlterNicknameTask();
			alter_nickname_task.reloadList();
		} else {
			ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
		}
	}
	private void initAlterNicknameTask() {
		alter_nickname_task = new ListTask<kjkj.zhaocai.wealth.bean.Result>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);// 正在加载数据
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();// 加载数据结束
			}

			@Override
			protected kjkj.zhaocai.wealth.bean.Result getDataFromTask(int method) throws WealthException,
					WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"api.wealth.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				kjkj.zhaocai.wealth.bean.Result result = null;
				try {
					// The login user is fetched from the application on each run; a logged-in user
					// is needed for its member id and token.
					AppApplication app = (AppApplication) getApplication();
					User user = app.getLoginUser();
					result = wealth.altUserInfo(user.getMemberid(),user.getToken(),"nicheng",nickname,1);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void combineData(kjkj.zhaocai.wealth.bean.Result extraData) {


			}

			@Override
			protected void resetData(kjkj.zhaocai.wealth.bean.Result result) {
				if (result != null) {
					// A success code other than 1, 2 or 3 matches no case and produces no
					// feedback.
					switch (result.getSuccess()) {
					case 1:
					{
						Bundle bundle = new Bundle();
						bundle.putString("nickname", nickname);
						// The new name goes back under the key "nickname", set before close(17, 7)
						// ends the page.
						setResult(bundle);
						close(17, 7);
					}
						
						break;
					case 2:
						Toast.makeText(activity,"修改失败", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(activity,"没有权限，请重新登录", Toast.LENGTH_SHORT).show();
						break;
					}
				}

			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
	}
}
