/*
 * Hosts one GestureDrawline and passes the mode, password and callback straight through to it. The
 * panel and its child are always sized to the same square. setParentView adds the panel centred in
 * a FrameLayout, and clearDrawlineState forwards to the drawing layer.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势密码面板：正方形，内含绘制九宫格与连线的 GestureDrawline。isVerify 为 true 时把画出的密码与
 * passWord 比较，否则把画出的密码交给回调（见 GestureDrawline）。
 */
public class GestureContentView extends ViewGroup {

	private GestureDrawline gestureDrawline;

	public GestureContentView(Context context, AttributeSet attrs) {
		// The XML constructor ignores attrs and builds a drawing layer in setting mode, with an
		// empty password and no callback.
		this(context, false, "", null);
	}

	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(gestureDrawline);
	}

	/**
	 * 放进 parent，在其中居中
	 */
	public void setParentView(FrameLayout parent) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		parent.addView(this, layoutParams);
	}

	/**
	 * 清除已画的线，delayTime 毫秒内先显示为画错（见 GestureDrawline.clearDrawlineState）
	 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 取可用宽高中较小的一边做正方形；高度不受限时按宽度
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int side = width;
		// 1080 wide and 900 high (height not UNSPECIFIED) gives a side of 900; if the width is
		// UNSPECIFIED, the height is used instead.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height < width)
			side = height;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			side = height;
		int childSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
		// The child is measured to exactly the same square.
		gestureDrawline.measure(childSpec, childSpec);
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The child fills the whole panel.
		gestureDrawline.layout(0, 0, r - l, b - t);
	}
}
