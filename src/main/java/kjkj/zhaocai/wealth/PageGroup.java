/*
 * Hosts one child page at a time inside its own container and passes its lifecycle, dialog lookup
 * and messages on to that child. displayChild tears down the old child. It then creates the new
 * one by reflection, gives it the next index from the shared PageAgent counter, builds it, and
 * focuses it only if the group itself has focus. setContainer must run before displayChild,
 * because the child's decorView is added to that container. Focus and resume reach the group
 * before the child; close reaches the child first.
 */
package kjkj.zhaocai.wealth;

import android.os.Bundle;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;

/**
 * 在自己的 container 里一次显示一个子页面的页面(如底部标签的 MainGroup)。
 * 子页面跟随本页的焦点、暂停和关闭；子页面也从 PageAgent 取页序号，
 * 所以 PageAgent 能按序号把 onActivityResult 交给它(findPageByIndex)。
 */
public class PageGroup extends PageSingle {

	/**
	 * The single live child, or null; removeCurrent clears it before pausing and closing, so calls
	 * made during that teardown no longer reach the child through the group.
	 */
	PageSingle mCurrent;
	FrameLayout container;

	public void setContainer(FrameLayout container) {
		this.container = container;
	}

	/**
	 * 换上 mClass 的一个新实例(需要 public 无参构造)，extras 可为 null。
	 * 原来的子页面先暂停、关闭并移走；本页已获得焦点时新子页面随即获得焦点。
	 */
	public void displayChild(Class<? extends PageSingle> mClass, Bundle extras) {
		try {
			removeCurrent();
			Constructor<? extends PageSingle> constructor = mClass.getConstructor();
			PageSingle child = constructor.newInstance();
			child.extrasData = extras;
			// The shared counter is incremented first: with pageAgent.pageIndex at 3 the child
			// gets 4 and the counter is left at 4, so the child's index differs from the group's.
			child.doSetup(++pageAgent.pageIndex, pageAgent);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// The decorView is attached before doBuild, so onBuild runs with the view already in
			// the container.
			container.addView(child.decorView, params);
			mCurrent = child;
			child.doBuild();
			// A group that is built but not yet focused leaves the child in BUILD; the group's own
			// doFocus later focuses it.
			if (ui_state == STATE_FOCUS) {
				child.doFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection failure is rethrown unchecked, for example no public no-arg
			// constructor or an exception inside the constructor; removeCurrent has already
			// dropped the old child by then.
			throw new RuntimeException(e);
		}
	}

	void removeCurrent() {
		if (mCurrent != null) {
			PageSingle child = mCurrent;
			mCurrent = null;
			container.removeView(child.decorView);
			// Pause comes before close because doClose only acts from BUILD or PAUSE; a focused
			// child closed directly would stay open.
			child.doPause();
			child.doClose();
		}
	}

	/**
	 * 本页或当前子页面中序号为 index 的那个，没有时为 null。
	 */
	PageSingle findPageByIndex(int index) {
		if (pageIndex == index) {
			return this;
		}
		if (mCurrent != null && mCurrent.pageIndex == index) {
			return mCurrent;
		}
		return null;
	}

	/**
	 * 本页和当前子页面中最大的页序号。
	 */
	int findMaxIndex() {
		int max = pageIndex;
		if (mCurrent != null && mCurrent.pageIndex > max) {
			max = mCurrent.pageIndex;
		}
		return max;
	}

	/**
	 * 本页的 onFocus 在子页面的之前。
	 */
	@Override
	void doFocus() {
		super.doFocus();
		// The state check skips the child when super.doFocus did nothing, for example when the
		// group is already closed.
		if (ui_state == STATE_FOCUS && mCurrent != null) {
			mCurrent.doFocus();
		}
	}

	@Override
	void doPause() {
		super.doPause();
		if (mCurrent != null) {
			mCurrent.doPause();
		}
	}

	/**
	 * 先关闭子页面，再是本页的 onClose。
	 */
	@Override
	void doClose() {
		// Same state test as super.doClose, made before it changes ui_state, so the child is
		// removed only when the group will really close.
		if (ui_state == STATE_BUILD || ui_state == STATE_PAUSE) {
			removeCurrent();
		}
		super.doClose();
	}

	@Override
	void doResume(PageAgent agent) {
		super.doResume(agent);
		if (mCurrent != null) {
			mCurrent.doResume(agent);
		}
	}

	/**
	 * 子页面的对话框在上面，其次是本页自己的。
	 */
	@Override
	PageDialog getTopDialog() {
		PageDialog dialog = (mCurrent != null) ? mCurrent.getTopDialog() : null;
		return dialog != null ? dialog : super.getTopDialog();
	}

	/**
	 * PageAgent.sendMessage 只发给栈里的页面，这里转给当前子页面。
	 */
	@Override
	public void onMessage(int message) {
		// A subclass that overrides this must call super to keep messages reaching the child.
		if (mCurrent != null) {
			mCurrent.onMessage(message);
		}
	}
}
