/*
 * Collects a feedback message and submits it for the logged-in user. onBuild caches the
 * application, preferences and an editor, then initView wires the back button, a length warning on
 * the text box and the submit button. Submitting trims the text into the static content field, and
 * rejects empty input with a toast. Otherwise it builds a fresh ListTask and reloads it. The task
 * shows a loading indicator, sends content with the user's member id and token through
 * Wealth.feedbackContent, hides the indicator, and reports the server's reason according to the
 * returned status.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.myzhaocai.ZhaoCaiTools;
import kjkj.zhaocai.wealth.widget.LinedEditText;

import org.json.JSONException;

/**
 * @ClassName: FeedBackActivity
 * @Description: 意见反馈UI界面
 */
public class FeedBackActivity extends PageSingle{
    
	/** 顶端部分 */
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private Button feedback_content_button;//提交事件
	/** 反馈部分 */
	private LinedEditText feedback_content_edit;//意见内容
	
	
	/**反馈异步加载*/
	private ListTask<kjkj.zhaocai.wealth.bean.Result> feedback_task;
	private AppApplication mAppApplication;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	
	/**意见内容*/
	private static String content;
	
	@Override
	public void onBuild(Bundle savedInstanceState) {
		setContentView(R.layout.feedback_activity);
		mAppApplication = (AppApplication) getApplication();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        mEditor = mPrefs.edit();
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		top_layout_title = (TextView)findViewById(R.id.top_layout_title);
		feedback_content_button = (Button)findViewById(R.id.feedback_content_button);
		top_layout_title.setText(R.string.feed_back);
		top_layout_back = (ImageView)findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				close(17, 7);
			}
			
		});
		
		feedback_content_edit = (LinedEditText)findViewById(R.id.feedback_content_edit);
		makeHideInputOnEnter(feedback_content_edit);
		feedback_content_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The warning shows again on every edit once the text reaches 90 characters.
                // Nothing here truncates the text or blocks submitting.
                if(feedback_content_edit.getText().toString().length()  >= 90){
                   	ZhaoCaiTools.ToastShow(activity, "意见不能大于100字");
                }
            }
		});	
		
		//提交事件
		feedback_content_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取意见
				content = feedback_content_edit.getText().toString().trim();
				// The check runs on the trimmed text, so input made only of spaces counts as
				// empty.
				if(content.length() == 0)
					Toast.makeText(activity, "请输入您的意见", Toast.LENGTH_SHORT).show();
				else
					commitFeedbackContent();	
			}
		});
	}
	
	/**
	 * 点击事件 开始提交事件
	 */
	private void commitFeedbackContent(){
		// A new task is built on every submit before it is reloaded, so each submission runs on
		// its own task.
		initFeedbackTask();
		feedback_task.reloadList();
	}
	
	private void initFeedbackTask() {
		feedback_task = new ListTask<kjkj.zhaocai.wealth.bean.Result>(activity) {
			@Override
			protected void beforeReloadBegine(int page_num) {
				FeedBackActivity.this.showLoading(null);
			}
			
			@Override
			protected void beforeReloadEnd(int page_num) {
				FeedBackActivity.this.hideLoading();
			}
			@Override
			protected kjkj.zhaocai.wealth.bean.Result getDataFromTask(int page_num) 
					throws WealthException, WealthParseException {

				// The API client and Wealth wrapper are created again on each fetch, using a fixed
				// base address and an empty second argument.
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				
				try {
					AppApplication app = (AppApplication) FeedBackActivity.this.getApplication();
					User user = app.getLoginUser();			
					// The user comes from the application's login state, and the final argument
					// passed is always 0.
					return wealth.feedbackContent(user.getMemberid(), user.getToken(), content, 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An IOException or JSONException is only printed and leads to a null result.
				// resetData skips null, so the user then sees no message.
				return null;
			}
			
			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		
			@Override
			protected void combineData(kjkj.zhaocai.wealth.bean.Result franchise) {
				
			}
			@Override
			protected void resetData(kjkj.zhaocai.wealth.bean.Result result) {
				if(result!= null){
					// Status 0 shows the reason and closes the page. Statuses 1 and 2 show the
					// reason and keep the page open so the text can be resent. Any other status
					// shows nothing.
					if(result.getStatu() == 0){
						ZhaoCaiTools.ToastShow(FeedBackActivity.this.activity, result.getReason());
						FeedBackActivity.this.close(17, 7);
					}
					else if(result.getStatu() == 1){
						Toast.makeText(FeedBackActivity.this.activity, result.getReason(), Toast.LENGTH_SHORT).show();
					}else if(result.getStatu() == 2){
						Toast.makeText(FeedBackActivity.this.activity, result.getReason(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}
}
