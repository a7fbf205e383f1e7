/*
 * Shows page content as a dimmed full-screen layer drawn over the owning page, with no separate
 * Android window. setContentView inflates a layout into a translucent FrameLayout. show() and
 * hide() keep three things in step: isShowing, the owning page's dialogs list and the PageAgent's
 * display of the layer. The last dialog shown is the page's top dialog. A tap on the dimmed area
 * closes the dialog only when closeTouchOutSide is set.
 */
package kjkj.zhaocai.wealth;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 页内对话框(不是 android.app.Dialog)：内容放在一个铺满屏幕的半透明 container 里，
 * show() 时由所属页面的 PageAgent 盖在所有页面之上，并成为该页的顶层对话框，
 * PageAgent 把返回键交给它(onKeyDown/onKeyUp)；hide() 时移走。
 * 内容的位置由 getDefaultLayoutParams() 和 getDefaultLayoutGravity() 决定，子类可覆写。
 */
public class PageDialog {

	public interface OnClickListener {
		void onClick(PageDialog dialog);
	}

	/**
	 * Page that owns this dialog; it supplies the Context, the inflater and the PageAgent, and its
	 * dialogs list holds this dialog while it is shown.
	 */
	PageSingle pageToken;
	FrameLayout container;
	boolean closeTouchOutSide = false;
	/**
	 * Guards show() and hide() so the page's dialogs list never holds this dialog twice, and the
	 * agent is only asked to hide a dialog it was asked to show.
	 */
	boolean isShowing = false;

	public PageDialog(PageSingle pageToken) {
		this.pageToken = pageToken;
		container = new FrameLayout(getContext());
		// ARGB colour: black with alpha 0x66, about 40% opaque, so the page below stays faintly
		// visible.
		container.setBackgroundColor(0x66000000);
		// 点在内容之外：按设置关闭；无论如何都不让触摸落到下面的页面
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeTouchOutSide) {
					hide();
				}
			}
		});
	}

	/**
	 * 换掉对话框的内容。内容本身吃掉点击，点在内容上不算点在外面。
	 */
	public void setContentView(int resid) {
		// Inflated with the container as parent but not attached, so layout attributes of the root
		// are parsed; addView below replaces them with the default params.
		View v = getLayoutInflater().inflate(resid, container, false);
		container.removeAllViews();
		// Without this, a tap on non-clickable content would bubble up to the container's listener
		// and close the dialog whenever closeTouchOutSide is on.
		v.setClickable(true);
		FrameLayout.LayoutParams params = getDefaultLayoutParams();
		// Gravity is applied after the params are built, so an override of getDefaultLayoutParams
		// need not set gravity itself.
		params.gravity = getDefaultLayoutGravity();
		container.addView(v, params);
	}

	public View findViewById(int id) {
		return container.findViewById(id);
	}

	/**
	 * 默认宽度铺满、高度随内容。
	 */
	public FrameLayout.LayoutParams getDefaultLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 默认居中。
	 */
	public int getDefaultLayoutGravity() {
		return Gravity.CENTER;
	}

	/**
	 * 默认点在内容外面不关闭。
	 */
	public void setCloseTouchOutSide(boolean close) {
		closeTouchOutSide = close;
	}

	/**
	 * 已经显示时再调用什么也不做。
	 */
	public void show() {
		if (!isShowing) {
			isShowing = true;
			pageToken.getPageAgent().showDialog(this);
			// Added after the agent shows it, so this dialog becomes the page's getTopDialog()
			// result and receives the back key first.
			pageToken.dialogs.add(this);
		}
	}

	/**
	 * 没有显示时调用什么也不做。
	 */
	public void hide() {
		if (isShowing) {
			isShowing = false;
			// Removed from the list before the agent hides it; because hide() edits the list,
			// PageSingle.doClose walks a copy.
			pageToken.dialogs.remove(this);
			pageToken.getPageAgent().hideDialog(this);
		}
	}

	public Context getContext() {
		return pageToken.getActivity();
	}

	public Resources getResources() {
		return getContext().getResources();
	}

	public LayoutInflater getLayoutInflater() {
		return pageToken.getLayoutInflater();
	}

	/**
	 * 返回键按下被吃掉，抬起时关闭对话框。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
		}
		// Every key-up is reported as handled, not only BACK.
		return true;
	}
}
