/*
 * Runs each OrderService to completion with execute().get() on a bare Activity, then reads the
 * activities it started through the Robolectric shadow. Two invalid amounts must start nothing,
 * and a valid one must start the pay screen for a result with the converted amount and the given
 * token and notify URL.
 */
package kjkj.zhaocai.wealth.baofoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baofoo.sdk.vip.BaofooPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The legacy Baofoo recharge order: handed to the pay screen with the amount in fen, never for an
 * amount that is not a positive number of yuan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderServiceTest {

	@Test
	public void handsTheOrderToThePayScreenOnlyForAPositiveAmount() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		// "0" and "12a" are the rejected cases. The main looper is idled after both, so a start
		// posted to it would be seen before the assertNull.
		new OrderService(activity, "0", "N1", "http://notify.example/n").execute().get();
		new OrderService(activity, "12a", "N2", "http://notify.example/n").execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadow.getNextStartedActivity());

		new OrderService(activity, "1500.5", "N3", "http://notify.example/n").execute(new Integer[] {}).get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		Intent intent = started.intent;
		assertEquals(BaofooPayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(OrderService.REQUEST_CODE, started.requestCode);
		assertEquals("N3", intent.getStringExtra("PAY_TOKEN"));
		// 1500.5 yuan times 100 gives 150050 fen.
		assertEquals(150050L, intent.getLongExtra("PAY_AMOUNT", 0));
		assertEquals("http://notify.example/n", intent.getStringExtra("PAY_NOTIFY_URL"));
	}
}
