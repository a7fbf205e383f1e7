/*
 * Holds references to the views of one product row, so they can be filled without repeated
 * lookups; jindu_view displays progress as a percentage.
 */
package kjkj.zhaocai.wealth.ui.purchase;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kjkj.zhaocai.wealth.view.HomeProgressWheel;

/**
 * @Package kjkj.zhaocai.wealth.ui.purchase
 * @Description 适配器展示页面
 */
final class ViewHolderp2p {
	public RelativeLayout market_r11;
	public ImageView img_today;
	public ImageView bank_view;
	public TextView product_name;
	public TextView jindu_data;
	public TextView getin;
	public TextView closetime;
	//以百分比显示的产品进度状态
	public HomeProgressWheel jindu_view;
	public TextView bank_name;
}
