/*
 * Hosts two child pages that are switched by tapping two rows. One map from each row to its page
 * class drives both the click handling and the row highlighting. onBuild must run before onFocus
 * or loginStateChange, because those read the application object and the map that onBuild sets up.
 * The first page shown depends on login state at build time. Each later focus moves off the
 * account page if the user is no longer logged in.
 */
package kjkj.zhaocai.wealth.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.page.PageGroup;
import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.util.HashMap;
import java.util.Set;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.LoginActivity;

/**
 * 更多：两个子页面，账户安全(UserCenterFragment)和走进招财(InZhaocaiFragment)。
 * UserCenterFragment 只能在已登录时显示；未登录时点账户安全行进入登录页。
 */
public class MoreFragment extends PageGroup {

	private TextView top_layout_title;
	private RelativeLayout more_usercenter_rl;
	private RelativeLayout more_inzhaocai_rl;
	private AppApplication mAppApplication;

	/**
	 * The keys are the row views themselves, compared by identity, so a lookup only succeeds with
	 * the same view objects that were registered.
	 */
	HashMap<RelativeLayout, Class<? extends PageSingle>> pageMore;

	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.more_fragment);
		mAppApplication = (AppApplication) getApplication();
		FrameLayout content = (FrameLayout) findViewById(R.id.container);
		// This must be set before setChildren, which makes the first display call.
		setContainer(content);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("更多");
		more_usercenter_rl = (RelativeLayout) findViewById(R.id.more_usercenter_rl);
		more_inzhaocai_rl = (RelativeLayout) findViewById(R.id.more_inzhaocai_rl);
		// Both row views must exist in the layout: they become map keys and get listeners right
		// away.
		setChildren();
	}

	private void setChildren() {
		pageMore = new HashMap<RelativeLayout, Class<? extends PageSingle>>();
		pageMore.put(more_usercenter_rl, UserCenterFragment.class);
		pageMore.put(more_inzhaocai_rl, InZhaocaiFragment.class);

		Set<RelativeLayout> keys = pageMore.keySet();
		for (RelativeLayout rel : keys) {
			rel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// v is the clicked row, the same object used as its key, so the lookup finds
					// that row's page class.
					Class<? extends PageSingle> mClass = pageMore.get(v);
					// 账户安全要求已登录，未登录时先去登录
					if (mClass == UserCenterFragment.class && !isLogin()) {
						PageIntent intent = new PageIntent(MoreFragment.this, LoginActivity.class);
						intent.setAnim(5, 17);
						start(intent);
						return;
					}
					display(mClass);
				}
			});
		}
		// The first page is the account page when logged in and the other page otherwise; clicks
		// never show the account page to a logged-out user.
		if (isLogin()) {
			display(UserCenterFragment.class);
		} else {
			display(InZhaocaiFragment.class);
		}
	}

	private boolean isLogin() {
		// Logged in means the application holds a non-null user; nothing here checks whether that
		// user is still valid on the server.
		return mAppApplication.getLoginUser() != null;
	}

	/**
	 * 登录状态改变（退出登录、或从登录页返回）：未登录时不能停留在账户安全页。
	 */
	public void loginStateChange() {
		// Only acts when logged out and the account page is the one shown; any other combination
		// leaves the current page in place.
		if (!isLogin() && getdisplay() == UserCenterFragment.class) {
			display(InZhaocaiFragment.class);
		}
	}

	@Override
	public void onFocus() {
		// Reruns the login check each time the page regains focus, for example after returning
		// from the login screen.
		loginStateChange();
	}

	@Override
	public void onPageChange(PageSingle current) {
		Class<?> mClass = current.getClass();
		Set<RelativeLayout> keys = pageMore.keySet();
		for (RelativeLayout rel : keys) {
			// Marks exactly the row whose class equals the new page's runtime class; if the page
			// is of some other class, no row is selected.
			rel.setSelected(pageMore.get(rel).equals(mClass));
		}
	}

}
