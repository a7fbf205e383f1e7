/*
 * Implements the withdrawal form. On build it loads the user's account info through a ListTask,
 * and resetData stores the balance, fee and minimum as strings that the text watcher and click
 * handler read later. If no card number comes back, it opens the card-choice page with code 1, and
 * onPageResult fills the bank row from the bundle that page returns. While an amount is typed, the
 * watcher rejects a leading zero, clears amounts above the balance, shows amount minus fee as the
 * credited sum, and enables the next button only for non-empty input. The next button passes the
 * amount, card number and fee on once the amount reaches the minimum.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.MyTiXian;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

import org.json.JSONException;

/**
 * memo 提现页面
 * **/

public class TiXianActivity extends PageSingle implements OnClickListener {
	public static final int REQUEST_TIXIAN = 0x01;
	public static final int JINE = 20141119;
	private Context context;
	private AppApplication mAppApplication;
	private SharedPreferences mPrefs;
	private ImageView top_layout_back;// 返回键
	private TextView top_layout_title;// 标题
	private TextView zhaocaizichan_tixian;//账户余额整数
	private TextView zhaocaizichan_tixian_decimal;//账户余额小数
	private ImageView yinhang_icon_tixian;//银行图标
	private TextView yinhang_name_tixian;//银行名称
	private TextView yinhangka_number_tixian;//银行卡号
	private EditText tixian_jine;//提现金额
	private TextView tixian_shouxufei;//提现手续费整数
	private TextView tixian_shouxufei_decimal;//提现手续费小数
	private TextView tixian_daozhangjine;//提现到账金额整数
	private TextView tixian_daozhangjine_decimal;//提现到账金额小数
	private Button tixian_nextButton;//下一步
	private ListTask<MyTiXian> tixianTask;//获取提现信息
	private int SafeType =1;
	/**
	 * Matches the setCode(1) used on both card-choice page launches; onPageResult acts only on
	 * this code.
	 */
	public static final int REQUSETCODE = 1;
	private String bank_number;//银行卡号
	private ImageDownLoader mImageDownLoader;
	private RelativeLayout yinhangLayout;//银行卡布局
	/**
	 * These three hold the server's strings as received and stay null until resetData runs; they
	 * are parsed with Float or Double wherever they are used.
	 */
	private String zichan;//获取到的账户余额
	private String charge;//获取到的提现手续费
	private String leastcharge;//获取到的最小提现金额
	@Override
	public void onBuild(Bundle savedInstanceState) {
		// The layout is set first, because init looks up every view in it.
		setContentView(R.layout.myzhaocai_tixianactivity);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mAppApplication = (AppApplication) this.getApplication();
		init();
		setListener();
	}

	private void init() {
		/*********** 初始化控件 **************/
		context = activity;
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		zhaocaizichan_tixian = (TextView) findViewById(R.id.zhaocaizichan_tixian);
		zhaocaizichan_tixian_decimal = (TextView) findViewById(R.id.zhaocaizichan_tixian_decimal);
		yinhang_icon_tixian = (ImageView) findViewById(R.id.yinhang_icon_tixian);
		yinhang_name_tixian = (TextView) findViewById(R.id.yinhang_name_tixian);
		yinhangka_number_tixian = (TextView) findViewById(R.id.yinhangka_number_tixian);
		tixian_jine = (EditText) findViewById(R.id.tixian_jine);
		tixian_shouxufei = (TextView) findViewById(R.id.tixian_shouxufei);//提现手续费整数
		tixian_shouxufei_decimal = (TextView) findViewById(R.id.tixian_shouxufei_decimal);//提现手续费小数
		tixian_daozhangjine = (TextView) findViewById(R.id.tixian_daozhangjine);//提现到账金额整数
		tixian_daozhangjine_decimal = (TextView) findViewById(R.id.tixian_daozhangjine_decimal);//提现到账金额小数
		tixian_nextButton = (Button) findViewById(R.id.tixian_nextButton);
		yinhangLayout = (RelativeLayout) findViewById(R.id.yinhangLayout);
	}

	private void setListener() {
		makeHideInputOnEnter(tixian_jine);
		top_layout_title.setText(R.string.my_tixian);
		mImageDownLoader = new ImageDownLoader(context);
		top_layout_back.setOnClickListener(this);
		tixian_nextButton.setOnClickListener(this);
		yinhangLayout.setOnClickListener(this);
		// The button starts unclickable, and only afterTextChanged turns it on once the field
		// holds text.
		tixian_nextButton.setClickable(false);//初始化状态下标不可以被点击
		tixian_jine.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (!tixian_jine.getText().toString().isEmpty()) {
					// Any text starting with "0" is cleared, for example "0", "05" and also "0.5".
					// The setText call re-enters the watcher with empty text.
					if (tixian_jine.getText().toString().substring(0, 1).equals("0")){
					tixian_jine.setText("");
					ZhaoCaiTools.ToastShow(context, "输入数字不符合要求");
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
					// This only warns on each edit when the balance is zero or negative; the
					// keystroke itself is still accepted.
					if (zichan != null && Double.valueOf(zichan)<=0) {
						ZhaoCaiTools.ToastShow(context, "资产为零，不能提现");
					}
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// zichan and charge are filled by resetData; until the account info has loaded,
				// nothing is computed.
				if (zichan == null || charge == null) {
					return;
				}
				float zichan_values = Float.valueOf(zichan);
				float charge_values = Float.valueOf(charge);
				float tixian_values;
				if (tixian_jine.getText().toString().isEmpty()) {
					tixian_values = Float.valueOf("0");
				} else {
					try {
						// Unparseable input such as "." or "1.2.3" clears the field and stops; the
						// clear re-enters the watcher with empty text.
						tixian_values = Float.valueOf(tixian_jine.getText().toString());
					} catch (NumberFormatException e) {
						tixian_jine.setText("");
						return;
					}
				}
				if (tixian_jine.getText().toString().isEmpty()) {
					ZhaoCaiTools.ZhaoCaiSetText(tixian_daozhangjine,tixian_daozhangjine_decimal, "0.00", context);
				} else {
					// Example: balance "100", fee "2" and amount "50" give 50 - 2 = 48.0, shown as
					// "48.0". An amount of 150 exceeds the balance, so the field is cleared and
					// "0.00" is shown.
					if (zichan_values >= tixian_values) {
						ZhaoCaiTools.ZhaoCaiSetText(tixian_daozhangjine,tixian_daozhangjine_decimal,String.valueOf(tixian_values - charge_values), context);
					}else{
						tixian_jine.setText("");
						ZhaoCaiTools.ZhaoCaiSetText(tixian_daozhangjine,tixian_daozhangjine_decimal, "0.00", context);
					}
				}
				//提现金额为空是下一步不可点击
				if (tixian_jine.getText().toString().length() == 0){
					tixian_nextButton.setClickable(false);
					tixian_nextButton.setBackgroundResource(R.drawable.my_ti_bu_noshow);
				} else {
					tixian_nextButton.setClickable(true);
					tixian_nextButton.setBackgroundResource(R.drawable.my_add_bankid);
				}
			}
		});
		initMyTiXian();
		tixianTask.reloadList();
	}
	@Override
	public void onPageResult(int requestCode, Bundle data) {
	      if (requestCode == REQUSETCODE) {
	    	// The returned bundle must carry "pic", "bank" and "bankId". An empty pic uses a local
	    	// drawable looked up by bank name; otherwise the icon is downloaded, with a
	    	// placeholder drawable.
	    	if(data.getString("pic").equals("")){
	  			yinhang_icon_tixian.setBackgroundResource(ZhaoCaiTools.BankImage(context,data.getString("bank")));
	  		}else{
	  			mImageDownLoader.downloadImage(REQUSETCODE, context.getResources(),R.drawable.sina_login_img, 
	  					data.getString("pic"),yinhang_icon_tixian, 1);
	  		}
			yinhang_name_tixian.setText(data.getString("bank"));
			bank_number = data.getString("bankId");
			// Masks the card as its first 3 characters, 11 stars and its last 4. For example,
			// "6222123456789012" becomes "622***********9012".
			yinhangka_number_tixian.setText(bank_number.subSequence(0, 3)+"***********"+data.getString("bankId").subSequence(data.getString("bankId").length()-4, data.getString("bankId").length()));
			}
			}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.top_layout_back://返回按键
			this.close(17, 7);
			break;
		case R.id.yinhangLayout://银行的跳转
			PageIntent intent2 = new PageIntent(this,TiXianBankIdChoiceActivity.class);
			intent2.setAnim(7, 17);
			// Code 1 equals REQUSETCODE, so the chosen card comes back through onPageResult.
			intent2.setCode(1);
			this.start(intent2);
			break;
		case R.id.tixian_nextButton://下一步
			// The empty check comes first because Double.valueOf would throw on an empty string.
			if (tixian_jine.getText().toString().isEmpty()) {
				Toast.makeText(context, "提现金额不能为空", Toast.LENGTH_SHORT).show();
			}else if(Double.valueOf(tixian_jine.getText().toString()) >= Double.valueOf(leastcharge)){
				PageIntent intent3 = new PageIntent(this,TiXianNextActivity.class);
				intent3.putExtra("TX_values",tixian_jine.getText().toString());
				intent3.putExtra("bank_number", bank_number);
				intent3.putExtra("charge", charge);
				intent3.setAnim(7, 17);
				this.start(intent3);
				// This page closes right after starting the confirmation page, so the form is not
				// kept behind it.
				close(17, 7);
			}else{
				Toast.makeText(context, "提现金额必须大于"+leastcharge+"元", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Nothing reloads on focus; the account info is fetched once from setListener.
	 */
	@Override
	public void onFocus() {

	}

	private void initMyTiXian() {
		tixianTask = new ListTask<MyTiXian>(activity) {

			@Override
			protected void combineData(MyTiXian newData) {

			}

			@Override
			protected void beforeReloadBegine(int reloadType) {
				TiXianActivity.this.showLoading(null);
			}
			@Override
			protected void beforeReloadEnd(int reloadType) {
				TiXianActivity.this.hideLoading();
			}
			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
			@Override
			protected MyTiXian getDataFromTask(int start)
					throws WealthException, WealthParseException {
				WealthHttpApi api = new WealthHttpApi("service.example/","");
				Wealth wealth = new Wealth(api);
				try {
					return wealth.getMyTiXian(
								mAppApplication.getLoginUser().getMemberid(), 
								mAppApplication.getLoginUser().getToken(),
								SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On IOException or JSONException, null is returned, which makes resetData show
				// the toast at its end.
				return null;
			}
			@Override
			protected void resetData(MyTiXian newData) {
				if(newData!=null){
					// 显示提现信息页
					yinhang_name_tixian.setText(newData.getYinhangkaname());
					// The balance, fee and minimum are stored before the card check, so the
					// watcher and the next button work even while the card-choice page is opened.
					zichan = newData.getZican();
					bank_number = newData.getKahao();//银行卡号
					charge = newData.getCharge();//提现手续费
					leastcharge = newData.getLeastcharge();//最低提现金额
					// An empty card number sends the user to pick a card. Otherwise the bank icon,
					// masked card, balance, a credited sum of "0.00" and the fee are shown.
					if(bank_number.isEmpty()){
						PageIntent intent1 = new PageIntent(TiXianActivity.this,TiXianBankIdChoiceActivity.class);
						intent1.setAnim(7, 17);			
						intent1.setCode(1);
						TiXianActivity.this.start(intent1);
					}else{
						yinhang_icon_tixian.setBackgroundResource(ZhaoCaiTools.BankImage(mContext, newData.getYinhangkaname()));
						yinhangka_number_tixian.setText(bank_number.subSequence(0, 3)+"***********"+newData.getKahao().subSequence(newData.getKahao().length()-4, newData.getKahao().length()));
						//显示账户余额
						ZhaoCaiTools.ZhaoCaiSetText(zhaocaizichan_tixian,zhaocaizichan_tixian_decimal, zichan, context);
						//显示到账金额
						ZhaoCaiTools.ZhaoCaiSetText(tixian_daozhangjine,tixian_daozhangjine_decimal, "0.00", context);
						//显示提现的手续费
						ZhaoCaiTools.ZhaoCaiSetText(tixian_shouxufei,tixian_shouxufei_decimal, charge, context);
					}
				}else{
					// Reached whenever the fetch returned null, including after a swallowed
					// IOException or JSONException.
					Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
