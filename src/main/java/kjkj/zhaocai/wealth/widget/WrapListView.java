package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容的 ListView：放在 ScrollView 或对话框里时（高度不受限）显示全部行，
 * 父布局给了最大高度时最多到这个高度，超出部分在列表内滚动。
 */
public class WrapListView extends ListView {

	public WrapListView(Context context) {
		super(context);
	}

	public WrapListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// 不受限时 ListView 只量出一行，这里改为按全部行的高度量
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
