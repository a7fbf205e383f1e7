/*
 * A stateless static helper whose single method hands the connectivity check to RegHelper.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;

import kjkj.zhaocai.wealth.utils.RegHelper;

/**
 * 检测网络是否可用。
 */
public class NetworkDetector {

	/**
	 * 有已连接的网络时返回 true（同 RegHelper.isNetworkConnected）。
	 */
	public static boolean detect(Context context) {
		return RegHelper.isNetworkConnected(context);
	}
}
