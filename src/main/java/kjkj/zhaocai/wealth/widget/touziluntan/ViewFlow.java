package kjkj.zhaocai.wealth.widget.touziluntan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kjkj.zhaocai.wealth.widget.UiPagerView;

/**
 * 投资论坛的横向翻页视图：翻页时通知 ViewSwitchListener 和 FlowIndicator，
 * 滚动时把偏移传给 FlowIndicator。
 */
public class ViewFlow extends UiPagerView {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	ViewSwitchListener switchListener;
	FlowIndicator indicator;

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	@Override
	protected void onPageChanged(int position) {
		super.onPageChanged(position);
		View view = getPage(position);
		if (switchListener != null) {
			switchListener.onSwitched(view, position);
		}
		if (indicator != null) {
			indicator.onSwitched(view, position);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
