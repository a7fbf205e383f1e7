package kjkj.zhaocai.wealth.tools;

import android.app.Activity;

/**
 * 充值页(SelectChongzhiMode)用的宝付老接口订单，做法同 baofoo.OrderService。
 */
public class OrderService extends kjkj.zhaocai.wealth.baofoo.OrderService {

	public OrderService(Activity activity, String amount, String orderNo, String returnUrl) {
		super(activity, amount, orderNo, returnUrl);
	}
}
