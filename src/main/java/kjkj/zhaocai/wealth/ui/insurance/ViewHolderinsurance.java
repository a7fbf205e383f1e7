/*
 * Holds an insurance list row's icon view so it can be reused.
 */
package kjkj.zhaocai.wealth.ui.insurance;

import android.widget.ImageView;

final class ViewHolderinsurance {
	public ImageView img_insurance; // 保险的IV图标
}
