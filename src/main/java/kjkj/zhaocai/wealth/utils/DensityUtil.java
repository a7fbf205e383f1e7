package kjkj.zhaocai.wealth.utils;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityUtil {

	/**
	 * dp 转成 px，四舍五入到整像素；例如密度 1.5 时 3dp 为 4.5 + 0.5 = 5px。
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
