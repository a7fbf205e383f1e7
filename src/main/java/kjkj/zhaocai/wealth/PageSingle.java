/*
 * Base class for every page stacked in a PageAgent activity. Each page owns a decorView, tracks a
 * five-state lifecycle, and reaches Activity services through the agent: resources, the inflater,
 * receivers and activity results. The agent or a PageGroup fills pageIndex, the agent, the extras
 * and the result fields. It then calls doBuild, doFocus/doPause and doClose, and the state guards
 * turn out-of-order calls into no-ops. close() asks the agent to remove the page and, only if that
 * left the page in CLOSE, delivers setResult's values to the opener.
 */
package kjkj.zhaocai.wealth;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Vector;

/**
 * 页面基类：一个 PageAgent(Activity) 中层叠显示的一页。
 * PageAgent 驱动它的生命周期：doSetup -> doBuild(onBuild) -> doFocus/doPause(onFocus/onPause，可交替)
 * -> doClose(onClose)。各 do* 方法按状态把关，重复或次序不对的调用什么也不做。
 * 页面画在自己的 decorView 里，PageAgent 把 decorView 放进它的容器并用 doSlide 做切换动画。
 */
public class PageSingle implements PageInterface {
	public static final int RESULT_OK = Activity.RESULT_OK;

	/**
	 * States run 0 to 4; the do* guards compare exact values, not ranges.
	 */
	final int STATE_SETUP = 0;
	final int STATE_BUILD = STATE_SETUP + 1;
	final int STATE_FOCUS = STATE_BUILD + 1;
	final int STATE_PAUSE = STATE_FOCUS + 1;
	final int STATE_CLOSE = STATE_PAUSE + 1;
	/**
	 * Every page starts in SETUP; only doBuild moves it out, and CLOSE is final because no method
	 * leaves it.
	 */
	int ui_state = STATE_SETUP;

	// 由 PageAgent(或 PageGroup)在打开页面时写入
	Bundle extrasData;
	/**
	 * Page that receives onPagementResult when this one closes; used only together with
	 * requestCode.
	 */
	PageInterface callObject;
	/**
	 * -1 marks a page not opened for a result; close() then sends nothing.
	 */
	int requestCode = -1;
	/**
	 * Also packed into the high 16 bits of activity request codes so results find their way back
	 * to this page.
	 */
	int pageIndex;
	FrameLayout decorView;
	PageAgent pageAgent;

	// setResult 记下的结果，页面 close() 时交给 callObject
	int resultCode = Activity.RESULT_CANCELED;
	Bundle resultData;

	// 本页正在显示的对话框，最后一个在最上面
	Vector<PageDialog> dialogs = new Vector<PageDialog>();

	/**
	 * Running slide animation, kept so the next doSlide can cancel it before starting another.
	 */
	Animator slider;

	public PageSingle() {
	}

	// ---------------- 生命周期(PageAgent 调用) ----------------

	void doSetup(int pageIndex, PageAgent agent) {
		// Must run before anything else: the view and service helpers below all dereference
		// decorView or pageAgent and would throw NullPointerException earlier.
		this.pageIndex = pageIndex;
		this.pageAgent = agent;
		// The agent itself serves as the Context for the page's root view.
		decorView = new FrameLayout(agent);
		// 吃掉落在本页空白处的触摸，免得传到下面被盖住的页面
		decorView.setClickable(true);
	}

	/**
	 * onBuild 每页最多一次。
	 */
	void doBuild() {
		if (ui_state == STATE_SETUP) {
			ui_state = STATE_BUILD;
			onBuild();
		}
	}

	void doFocus() {
		// Focus is allowed from BUILD or PAUSE, so focus and pause may alternate any number of
		// times; a repeated doFocus is ignored.
		if (ui_state == STATE_BUILD || ui_state == STATE_PAUSE) {
			ui_state = STATE_FOCUS;
			onFocus();
		}
	}

	void doPause() {
		if (ui_state == STATE_FOCUS) {
			ui_state = STATE_PAUSE;
			onPause();
		}
	}

	/**
	 * 只能从 BUILD 或 PAUSE 关闭，获得焦点的页面要先 doPause。还开着的对话框一并收起。
	 */
	void doClose() {
		if (ui_state == STATE_BUILD || ui_state == STATE_PAUSE) {
			ui_state = STATE_CLOSE;
			hideInputMethod();
			// Copy first: each hide() removes its dialog from dialogs, which would shift indices
			// under the loop.
			Vector<PageDialog> showing = new Vector<PageDialog>(dialogs);
			// The last-shown dialog, the one on top, is hidden first, reversing the show order.
			for (int i = showing.size() - 1; i >= 0; i--) {
				showing.get(i).hide();
			}
			onClose();
		}
	}

	/**
	 * Activity 被重建后(App.onResumed)，页面连同 decorView 转到新的 PageAgent 上。
	 */
	void doResume(PageAgent agent) {
		this.pageAgent = agent;
	}

	/**
	 * 切换动画。type 0 是被盖住的下一层页面：它留在原处不动，显示时回到原位；
	 * type 1 是打开的新页，从右边滑入(减速)；type 2 是关闭的页面，向右滑出(加速)。
	 * millis 为 0 时直接到位。
	 */
	void doSlide(boolean show, int type, int millis) {
		// Cancelling leaves translationX where the old animation stopped, and a hide then starts
		// from that value.
		if (slider != null) {
			slider.cancel();
			slider = null;
		}
		int width = decorView.getWidth();
		// Before the first layout getWidth() is 0, so the display width is used as the slide
		// distance.
		if (width <= 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		// With width 1080: a type 1 show goes 1080 to 0, and a type 2 hide goes from the current x
		// to 1080. A type 0 show goes 0 to 0, and a type 0 hide goes from the current x to 0.
		float offset = (type == 0) ? 0 : width;
		// A show always starts from the off-screen offset; a hide starts from wherever the view is
		// now.
		float from = show ? offset : ViewHelper.getTranslationX(decorView);
		float to = show ? 0 : offset;
		if (show) {
			// This method never hides the view; a hide only moves it off screen.
			decorView.setVisibility(View.VISIBLE);
		}
		// from == to covers a type 0 show or a hide of a view already in place; those need no
		// animator.
		if (millis <= 0 || from == to) {
			ViewHelper.setTranslationX(decorView, to);
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(decorView, "translationX", from, to);
		animator.setDuration(millis);
		animator.setInterpolator(show ? new DecelerateInterpolator() : new AccelerateInterpolator());
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Clears slider only if it still refers to this animator, so the end of a
				// cancelled older animation does not drop a newer one.
				if (slider == animation) {
					slider = null;
				}
			}
		});
		slider = animator;
		animator.start();
	}

	PageDialog getTopDialog() {
		int size = dialogs.size();
		// The last element is the most recently shown dialog.
		return size > 0 ? dialogs.get(size - 1) : null;
	}

	// ---------------- 子类覆写的回调 ----------------

	public void onBuild() {
	}

	public void onFocus() {
	}

	public void onPause() {
	}

	public void onClose() {
	}

	/**
	 * PageAgent.sendMessage 广播给每个页面的消息(App.MESSAGE_*)。
	 */
	public void onMessage(int message) {
	}

	/**
	 * 本页 startPagementForResult 打开的页面关闭时送回结果。
	 */
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
	}

	/**
	 * 本页 startActivityForResult 的结果，requestCode 是本页自己给的那个。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 返回键在按下时被吃掉，PageAgent 会把对应的抬起交给本页。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * 抬起返回键关闭本页。
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
		}
		// Every key-up is reported as handled, not only BACK.
		return true;
	}

	// ---------------- 页面跳转 ----------------

	public void startPagement(PageIntent intent) {
		pageAgent.startPagement(intent);
	}

	public void startPagementForResult(PageIntent intent, int requestCode) {
		pageAgent.startPagementForResult(intent, requestCode);
	}

	/**
	 * 记下结果，本页 close() 时送给打开它的一方；没有调用时送 RESULT_CANCELED 和 null。
	 */
	public void setResult(int resultCode, Bundle data) {
		// Later calls overwrite earlier ones; only the values present when close() runs are sent.
		this.resultCode = resultCode;
		this.resultData = data;
	}

	public Bundle getExtras() {
		return extrasData;
	}

	/**
	 * 关闭本页：下面一层滑回来，本页滑出。若本页是用 startPagementForResult 打开的
	 * (requestCode 不为 -1)，出栈之后把 setResult 记下的结果交给打开者的 onPagementResult，
	 * 这时打开者已在栈顶，它在回调里再 close() 也能正常滑出。
	 * 不在页面栈里的页面(如 PageGroup 的子页)关不掉，也不送结果。
	 */
	public void close() {
		// An already-closed page returns before touching the agent, so a second close() does
		// nothing.
		if (ui_state == STATE_CLOSE) {
			return;
		}
		hideInputMethod();
		// The state is checked again after destroyInstance: a result is sent only if that call
		// moved this page to CLOSE.
		pageAgent.destroyInstance(this);
		if (ui_state == STATE_CLOSE && callObject != null && requestCode != -1) {
			callObject.onPagementResult(requestCode, resultCode, resultData);
		}
	}

	/**
	 * 关闭第一页以上的所有页面，回到主界面。
	 */
	public void closePosh() {
		pageAgent.destoryPosh();
	}

	// ---------------- 代理 Activity 的服务 ----------------

	public PageAgent getPageAgent() {
		return pageAgent;
	}

	public Activity getActivity() {
		return pageAgent;
	}

	/**
	 * activity 是 PageAgent 时它页面栈最上面的页面，否则 null。给只拿到 getActivity() 的类用：
	 * 经这个页面 startActivityForResult，结果才会回到页面(见 PageAgent.onActivityResult)。
	 */
	public static PageSingle getTopPage(Activity activity) {
		return activity instanceof PageAgent ? ((PageAgent) activity).getTopInstance() : null;
	}

	public Application getApplication() {
		return pageAgent.getApplication();
	}

	public Context getApplicationContext() {
		return pageAgent.getApplicationContext();
	}

	public Resources getResources() {
		return pageAgent.getResources();
	}

	public LayoutInflater getLayoutInflater() {
		return pageAgent.getLayoutInflater();
	}

	/**
	 * 换掉本页的全部内容。
	 */
	public void setContentView(int resid) {
		View v = getLayoutInflater().inflate(resid, decorView, false);
		decorView.removeAllViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		decorView.addView(v, params);
	}

	public View findViewById(int id) {
		return decorView.findViewById(id);
	}

	/**
	 * PageAgent 容器的高度，第一次布局之前为 0。
	 */
	public int getHeightPixel() {
		return pageAgent.container.getMeasuredHeight();
	}

	public void doToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Intent intent) {
		pageAgent.startActivity(intent);
	}

	/**
	 * 高 16 位带上页序号，PageAgent.onActivityResult 据此把结果交回本页(低 16 位还原 requestCode)。
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		// Example: pageIndex 3 and requestCode 7 give (3 << 16) | 7 = 196615. Only the low 16 bits
		// of requestCode survive, so 0x10007 would also give 196615.
		pageAgent.startActivityForResult(intent, (pageIndex << 16) | (requestCode & 0xffff));
	}

	/**
	 * 页面只收本应用发出的广播(App.sendBroadcast)，Android 13 起注册为不导出。
	 */
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The overload taking the flag exists from API 33; older systems take the two-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return pageAgent.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return pageAgent.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		pageAgent.unregisterReceiver(receiver);
	}

	// ---------------- 输入法 ----------------

	public void hideInputMethod() {
		// Uses decorView's window token; with the view detached the token is null and no keyboard
		// is hidden.
		InputMethodManager imm = (InputMethodManager) pageAgent.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
	}

	/**
	 * 回车键在按下和抬起时都被吃掉，抬起时收起键盘。
	 */
	public void hideInputOnEnter(EditText edit) {
		edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Returning true for the down event as well keeps the EditText's own Enter
					// handling from running.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						hideInputMethod();
					}
					return true;
				}
				// Other keys fall through to the EditText's normal handling.
				return false;
			}
		});
	}
}
