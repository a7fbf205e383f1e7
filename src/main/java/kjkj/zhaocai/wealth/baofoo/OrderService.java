/*
 * Converts a yuan amount string to whole fen off the main thread and builds the intent for
 * BaofooPayActivity. The main thread then starts that screen for a result with REQUEST_CODE. A
 * null result from doInBackground means the amount was unparsable or not positive, and nothing is
 * launched.
 */
package kjkj.zhaocai.wealth.baofoo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.baofoo.sdk.vip.BaofooPayActivity;

import java.math.BigDecimal;

/**
 * 宝付(老接口)充值订单：服务器下好的订单(订单号、到账通知地址 fanhuiaddress)连同金额
 * 交给宝付支付界面。后台把金额(元)折成分并备好订单，完成后在 activity 上以
 * startActivityForResult(REQUEST_CODE) 打开支付界面，支付结果回到 activity 的 onActivityResult。
 * 金额不是正数时不打开支付界面。
 */
public class OrderService extends AsyncTask<Integer, Void, Intent> {
	/**
	 * The calling activity matches this value in onActivityResult to recognise the pay screen's
	 * result.
	 */
	public static final int REQUEST_CODE = 0x0bf0;

	private final Activity activity;
	private final String amount;
	private final String orderNo;
	private final String returnUrl;

	public OrderService(Activity activity, String amount, String orderNo, String returnUrl) {
		this.activity = activity;
		this.amount = amount;
		this.orderNo = orderNo;
		this.returnUrl = returnUrl;
	}

	@Override
	protected Intent doInBackground(Integer... params) {
		long fen;
		try {
			// Exact conversion: "12.34" gives 1234 fen. "12.345" would be 1234.5, so
			// longValueExact throws; a null amount fails at trim(); either way the task returns
			// null.
			fen = new BigDecimal(amount.trim()).movePointRight(2).longValueExact();
		} catch (Exception e) {
			return null;
		}
		// Zero and negative amounts also stop here.
		if (fen <= 0) {
			return null;
		}
		Intent intent = new Intent(activity, BaofooPayActivity.class);
		intent.putExtra("PAY_TOKEN", orderNo);// 订单号
		intent.putExtra("PAY_AMOUNT", fen);// 金额(分)
		intent.putExtra("PAY_NOTIFY_URL", returnUrl);// 到账通知地址
		intent.putExtra("PAY_BUSINESS", true);
		return intent;
	}

	@Override
	protected void onPostExecute(Intent intent) {
		// The activity may have started finishing while the background step ran; the launch is
		// then skipped.
		if (intent != null && !activity.isFinishing()) {
			startPayScreen(activity, intent);
		}
	}

	/** 以 REQUEST_CODE 打开支付界面，结果回到 activity 的 onActivityResult。 */
	protected void startPayScreen(Activity activity, Intent intent) {
		// Overridable launch step; onPostExecute calls it only with a non-null intent.
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
