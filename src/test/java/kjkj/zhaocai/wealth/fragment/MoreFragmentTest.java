/*
 * Opens MoreFragment inside a bare Agent activity and checks which inner fragment it shows for the
 * user stored in AppApplication. The logged-out test checks that the account row leads to
 * LoginActivity. The other test logs out and checks the switch back. tearDown resets the user to
 * null through the same AppApplication.getInstance().
 */
package kjkj.zhaocai.wealth.fragment;

import static kjkj.zhaocai.wealth.ui.ProgramBJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.library.page.PageIntent;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.LoginActivity;
import kjkj.zhaocai.wealth.ui.ProgramBJobs.Agent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The "more" tab shows the account page only to a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MoreFragmentTest {

	private Agent agent;

	@Before
	public void setUp() {
		agent = Robolectric.buildActivity(Agent.class).setup().get();
	}

	@After
	public void tearDown() {
		AppApplication.getInstance().updateUser(null);
	}

	private MoreFragment openMore() throws Exception {
		agent.start(new PageIntent(agent, MoreFragment.class));
		return (MoreFragment) top(agent);
	}

	@Test
	public void loggedOutShowsInZhaocaiAndTheAccountRowAsksForLogin() throws Exception {
		MoreFragment more = openMore();
		assertEquals(InZhaocaiFragment.class, more.getdisplay());

		more.findViewById(R.id.more_usercenter_rl).performClick();
		assertTrue(top(agent) instanceof LoginActivity);
		// The account row opens the login page but leaves the More tab on InZhaocaiFragment.
		assertEquals(InZhaocaiFragment.class, more.getdisplay());
	}

	@Test
	public void logoutLeavesTheAccountPage() throws Exception {
		User user = new User();
		user.setMemberid("42");
		user.setToken("tok");
		user.setPhone("13800000000");
		user.setNicheng("小招");
		// An empty picture URL is set so the account page has a value for it.
		user.setPicUrl("");
		AppApplication.getInstance().updateUser(user);
		MoreFragment more = openMore();
		assertEquals(UserCenterFragment.class, more.getdisplay());
		assertTrue(more.findViewById(R.id.more_usercenter_rl).isSelected());

		AppApplication.getInstance().updateUser(null);
		// After updateUser(null), the test calls loginStateChange itself and then expects
		// InZhaocaiFragment and its selected row.
		more.loginStateChange();
		assertEquals(InZhaocaiFragment.class, more.getdisplay());
		assertTrue(more.findViewById(R.id.more_inzhaocai_rl).isSelected());
	}
}
