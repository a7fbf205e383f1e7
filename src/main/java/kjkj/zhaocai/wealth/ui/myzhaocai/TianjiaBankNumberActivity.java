/*
 * Collects a bank card number and passes it on to BankMessageWriteActivity, with the holder's name
 * and ID fetched from the server for display. While the user types, a TextWatcher regroups the
 * digits into blocks of four split by spaces and enables the next button once the text reaches 18
 * characters. Each time the page gains focus, a new ListTask fetches the holder's name, ID number
 * and a flag checked against 1. The page jumps to PayPswdSetActivity and closes when that flag is
 * not 1. On next, the spaces are cut out and the digits go on as the "cardnumber" extra.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.MyAddBankCard;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.more.PayPswdSetActivity;

import org.json.JSONException;

/**
 * 添加银行卡
 */
public class TianjiaBankNumberActivity extends PageSingle implements
		View.OnClickListener {

	private SharedPreferences mPrefs;
	private Context context;
	
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private Button add_bank_number_next;
	private EditText add_bank_number;
	
	private TextView add_bank_username;
	private TextView add_bank_usershenfenzhenghao;
	
	
	private ListTask<MyAddBankCard> bankAddTask;
	
	/**
	 * Sent unchanged as the last argument of every getMyAddBankCard request.
	 */
	private int SafeType=1;//指为银行卡绑定的传参
	
	private AppApplication mAppApplication;
	
	public void onBuild(Bundle data) {
		this.setContentView(R.layout.myzhaocai_add_bankic);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mAppApplication = (AppApplication) getApplication();
		init();
		setListener();
	}
	
	public void onFocus() {
		// The task is rebuilt on every focus, so returning to this page always triggers a fresh
		// fetch and a fresh check of the flag.
		initBankAdd();
		bankAddTask.reloadList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.add_bank_number_next:
			String cardnumber1 = add_bank_number.getText().toString();
			String cardnumber = null ;
			//这个判断是去掉空格
			if (cardnumber1.isEmpty()) {
				ZhaoCaiTools.ToastShow(context, "请输入15-19位数的银行卡号");
			} else  if (cardnumber1.length()<17) {
				//小于17长度直接吐司
				ZhaoCaiTools.ToastShow(context, "请输入15-19位数的银行卡号");
			}else if (cardnumber1.length()<=18 && cardnumber1.length()>=17) {
				// Cuts the spaces at indexes 4, 9 and 14, e.g. "1234 5678 9012 345" (18 chars)
				// gives "1234"+"5678"+"9012"+"345" = "123456789012345".
				cardnumber = cardnumber1.substring(0, 4)+
						     cardnumber1.substring(5, 9)+
						     cardnumber1.substring(10, 14)+
						     cardnumber1.substring(15, cardnumber1.length());
			}else if (cardnumber1.length()==19) {
				// Exactly four full blocks: "1234 5678 9012 3456" becomes the 16 digits
				// "1234567890123456".
				cardnumber = cardnumber1.substring(0, 4)+
						     cardnumber1.substring(5, 9)+
						     cardnumber1.substring(10, 14)+
						     cardnumber1.substring(15, 19);
			}else if (cardnumber1.length()>19) {
				// A fifth block starts after the space at index 19: "1234 5678 9012 3456 7" (21
				// chars) gives 17 digits ending in "7".
				cardnumber = cardnumber1.substring(0, 4)+
					     cardnumber1.substring(5, 9)+
					     cardnumber1.substring(10, 14)+
					     cardnumber1.substring(15, 19)+
					     cardnumber1.substring(20, cardnumber1.length());
			}
			PageIntent intent = new PageIntent(this,BankMessageWriteActivity.class);
			intent.putExtra("cardnumber", cardnumber);
			intent.setAnim(5, 17);
			start(intent);
			close(17, 7);
			break;
		default:
			break;
		}
	}
	
	private void init() {
		context = activity;
		top_layout_back = (ImageView) this.findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) this.findViewById(R.id.top_layout_title);
		add_bank_number_next = (Button) this.findViewById(R.id.add_bank_number_next);
		
		add_bank_number = (EditText) this.findViewById(R.id.add_bank_number);
		add_bank_username = (TextView) this.findViewById(R.id.add_bank_username);
		add_bank_usershenfenzhenghao = (TextView) this.findViewById(R.id.add_bank_usershenfenzhenghao);
	}
	
	private void setListener() {
		makeHideInputOnEnter(add_bank_number);
		top_layout_title.setText(R.string.my_add_bankcard);
		top_layout_back.setOnClickListener(this);
		add_bank_number_next.setOnClickListener(this);
		// Starts disabled; afterTextChanged switches it on and off with the text length.
		add_bank_number_next.setClickable(false);
		//输入卡号后自动添加空格
		add_bank_number.addTextChangedListener(new TextWatcher() {
			// Per-watcher state; Android calls beforeTextChanged, onTextChanged and
			// afterTextChanged in that order for each edit, and the fields carry values between
			// the three calls.
			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			// Holds a copy of the new text, rebuilt for each edit, which afterTextChanged
			// reformats.
			private StringBuffer buffer = new StringBuffer();
			// 修改前的空格数
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Reformatting happens only when the length changed, exceeds 3 and the flag was
				// false; the setText in afterTextChanged re-enters this watcher while the flag is
				// still true, so the nested call resets it to false and does not reformat again.
				if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
					isChanged = true;
				} else {
					isChanged = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				beforeTextLength = s.length();
				// Clears the copy left by the previous edit and counts the spaces in the old text,
				// so the cursor shift can be computed later.
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					// 统计空格
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					// 记录光标的结束位置
					location = add_bank_number.getSelectionEnd();
					int index = 0;
					// The index advances only when nothing was deleted, because deleteCharAt
					// shifts the following characters left.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					// 当前的空格数
					int konggeNumberC = 0;
					for (int j = 0; j < buffer.length(); j++) {
						// buffer.length() is re-read each pass and every insert shifts later
						// digits right, so the spaces land after every fourth digit: 16 digits
						// gain spaces at 4, 9 and 14 to make "1234 5678 9012 3456", with no
						// trailing space.
						if (j == 4 || j == 9 || j == 14 || j == 19) {
							buffer.insert(j, ' ');
							konggeNumberC++;
						}
					}
					// 如果增加长度空格，光标自动往后移动
					if (konggeNumberC > konggeNumberB) {
						// Keeps the cursor after the typed digit: old "1234" has no spaces, typing
						// "5" gives "1234 5" with one space, so the cursor moves from 5 to 6.
						location += (konggeNumberC - konggeNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Clamped to the new text's bounds because setting a selection outside the
					// text throws.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					add_bank_number.setText(str);
					Editable etable = add_bank_number.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
				// 卡号不足18位时禁用下一步按钮
				if (add_bank_number.getText().toString().length()<18) {
					add_bank_number_next.setClickable(false);
					add_bank_number_next.setBackgroundResource(R.drawable.my_ti_bu_noshow);
				}else if (add_bank_number.getText().toString().length()>=18) {
					add_bank_number_next.setClickable(true);
					add_bank_number_next.setBackgroundResource(R.drawable.my_add_bankid);
				}
			}
		});
	}

	/**
	 * 获取持卡人姓名、身份证号及是否设置过支付密码
	 */
	private void initBankAdd() {
		// Builds the task that loads the holder details; the two reload hooks show and hide the
		// page's loading indicator around the reload.
		bankAddTask = new ListTask<MyAddBankCard>(activity) {
		
			@Override
			protected void beforeReloadBegine(int method) {
				TianjiaBankNumberActivity.this.showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				TianjiaBankNumberActivity.this.hideLoading();
			}

			@Override
			protected MyAddBankCard getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"api.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				// IOException and JSONException are printed and end in a null return, which
				// resetData reports as no permission.
				try {
					MyAddBankCard myAddBankCard = wealth.getMyAddBankCard(
							mAppApplication.getLoginUser().getMemberid(),
							mAppApplication.getLoginUser().getToken(), SafeType);
					return myAddBankCard;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(MyAddBankCard result) {
			}

			@Override
			protected void resetData(MyAddBankCard result) {
				if (result != null) {
					add_bank_username.setText(result.getName());
					// IDs shorter than 18 characters are left blank; longer ones keep the first 3
					// and last 4 characters around 11 asterisks, so an 18-character ID stays 18
					// characters long.
					if (result.getIdcard().length()<18) {
						add_bank_usershenfenzhenghao.setText("");
					} else {
						add_bank_usershenfenzhenghao.setText(result.getIdcard().subSequence(0, 3) + "***********" + 
								result.getIdcard().subSequence(result.getIdcard().length()-4, result.getIdcard().length()));
					}
					// Any value other than 1 sends the user to PayPswdSetActivity and closes this
					// page.
					if (result.getHaveornot()!=1) {
						PageIntent intent = new PageIntent(TianjiaBankNumberActivity.this, PayPswdSetActivity.class);
						intent.setAnim(5, 17);
						TianjiaBankNumberActivity.this.start(intent);
						TianjiaBankNumberActivity.this.close(17, 7);
					}
				} else {
					ZhaoCaiTools.ToastShow(TianjiaBankNumberActivity.this.context, "没有权限");
				}
			}

		};
	}

}
