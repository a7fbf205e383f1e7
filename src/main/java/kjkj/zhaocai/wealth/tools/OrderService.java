/*
 * Opens the pay screen from the top page found for the given activity, so that page gets the
 * result, and uses the inherited way to start it when no top page is found.
 */
package kjkj.zhaocai.wealth.tools;

import android.app.Activity;
import android.content.Intent;

import kjkj.zhaocai.wealth.PageSingle;

/**
 * 充值页(SelectChongzhiMode)用的宝付老接口订单，做法同 baofoo.OrderService。
 * 充值页交来的是 getActivity()(PageAgent)：支付界面经页面栈最上面的页面(下单的充值页)打开，
 * 支付结果由 PageAgent 交回那个页面的 onActivityResult。
 */
public class OrderService extends kjkj.zhaocai.wealth.baofoo.OrderService {

	public OrderService(Activity activity, String amount, String orderNo, String returnUrl) {
		super(activity, amount, orderNo, returnUrl);
	}

	@Override
	protected void startPayScreen(Activity activity, Intent intent) {
		PageSingle page = PageSingle.getTopPage(activity);
		if (page != null) {
			// The request code is the inherited REQUEST_CODE, so the page that handles the result
			// must check for that same code.
			page.startActivityForResult(intent, REQUEST_CODE);
		} else {
			super.startPayScreen(activity, intent);
		}
	}
}
