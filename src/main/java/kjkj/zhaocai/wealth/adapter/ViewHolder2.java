/*
 * Caches the views of a layout_item_team row for MyTeamAdapter, which stores it as the row tag.
 * MyThread reads jindu_view from it to fill the progress wheel.
 */
package kjkj.zhaocai.wealth.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kjkj.zhaocai.wealth.view.HomeProgressWheel;

final class ViewHolder2 {
	public RelativeLayout  market_r11;
	public ImageView bank_view; // 图片
	public TextView bank_name;// ;银行
	public TextView product_name;// ;产品名称
	public RelativeLayout img;// ;图片背景
	public ImageView img_today;// ;图片背景
	public TextView closetime;// ;图片上边的字,距离开售天数
	public TextView getin;// ;产品区间
	public HomeProgressWheel jindu_view;
	public TextView jindu_data;

}
