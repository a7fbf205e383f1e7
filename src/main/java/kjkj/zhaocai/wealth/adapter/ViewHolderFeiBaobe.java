/*
 * Holds the same set of row view references as ViewHolder, field for field. An adapter can keep it
 * in a row's tag to skip repeated view lookups.
 */
package kjkj.zhaocai.wealth.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ViewHolderFeiBaobe {
	public RelativeLayout market_r1;
	public ImageView bank_view; // 图片
	public TextView bank_name;// ;银行
	public TextView product_name;// ;产品名称
	public TextView salebegin;// ;距开售天数
	public TextView closetime;// ;距离结束天数
	public TextView shouyilv;
	public TextView saletoend;
	public LinearLayout end;// ;支持已售空标志
	public LinearLayout jiezhi;// ;距离结束天数标志
	public TextView today_end;// ;今日到期标志
}
