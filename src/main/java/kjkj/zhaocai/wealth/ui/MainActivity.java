package kjkj.zhaocai.wealth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.library.page.PageGroup;
import com.android.library.page.PageSingle;

import java.util.HashMap;
import java.util.Set;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.fragment.CollectFragment;
import kjkj.zhaocai.wealth.fragment.HomeFragment;
import kjkj.zhaocai.wealth.fragment.MoreFragment;
import kjkj.zhaocai.wealth.fragment.TodayFragment1;
import kjkj.zhaocai.wealth.jpush.ExampleUtil;

public class MainActivity extends PageGroup {

	public final static String MESSAGE_RECEIVED_ACTION = "kjkj.zhaocai.wealth.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private MessageReceiver mMessageReceiver;


	HashMap<RadioButton, Class<? extends PageSingle>> pagemap;

	TextView count;
	private long touchTime = 0;
	private long waitTime = 2000;

	@Override
	public void onBuild(Bundle savedInstanceState) {

		setContentView(R.layout.activity_home);

		count = (TextView) this.findViewById(R.id.msg_count_tv);
		FrameLayout container = (FrameLayout) this.findViewById(R.id.container);
		setContainer(container);
		setupChildren();

	}


	public void setupChildren() {
		pagemap = new HashMap<RadioButton, Class<? extends PageSingle>>();
		RadioButton homeTab = (RadioButton) findViewById(R.id.rbHome);
		pagemap.put(homeTab, HomeFragment.class);
		RadioButton collectTab = (RadioButton) findViewById(R.id.rbCollect);
		pagemap.put(collectTab, CollectFragment.class);
		RadioButton todayTab = (RadioButton) findViewById(R.id.rbToday);
		pagemap.put(todayTab, TodayFragment1.class);
		RadioButton moreTab = (RadioButton) findViewById(R.id.rbMore);
		pagemap.put(moreTab, MoreFragment.class);

		Set<RadioButton> keys = pagemap.keySet();
		for (RadioButton bt : keys) {
			bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Class<? extends PageSingle> mClass = pagemap.get(v);
					display(mClass);
				}
			});
		}
		display(HomeFragment.class);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		return false;
	}

	@Override
	public void onPageChange(PageSingle pagement) {
		Class<?> mClass = pagement.getClass();
		Set<RadioButton> keys = pagemap.keySet();
		for (RadioButton bt : keys) {
			bt.setChecked(pagemap.get(bt).equals(mClass));
		}
	}

	/**
	 * 消息盒子未读消息个数
	 */
	public void updateCount(final int size) {
		if (size <= 0) {
			count.setVisibility(View.GONE);
		} else if (size < 99) {
			count.setVisibility(View.VISIBLE);
			count.setText(String.valueOf(size));
		} else {
			count.setVisibility(View.VISIBLE);
			count.setText("99+");
		}
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

}
