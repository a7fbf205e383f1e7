/*
 * Hosts two child pages inside the container frame and switches between them when one of two
 * header rows is tapped, like a two-tab bar. onBuild fills the views and then the row-to-page map,
 * in that order, and shows the licai page first. Each time a child page is displayed, onPageChange
 * marks only the row that belongs to that page as selected.
 */
package kjkj.zhaocai.wealth.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.page.PageGroup;
import com.android.library.page.PageSingle;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TodayInfo;

public class TodayFragment1 extends PageGroup{

	/**
	 * Both lists are static, so other classes share them; each initView call replaces them with
	 * new empty Group instances.
	 */
	public static List<TodayInfo> licaiList;
	public static List<TodayInfo> accountList;
    private TextView msg_count_tv;
    private TextView today_info_count_licai;
	private	RelativeLayout licai_rl;
	private TextView top_layout_title;
	private TextView today_info_count_account;
	private	RelativeLayout transfer_rl;
	
	public TextView getMsg_count_tv() {
		return msg_count_tv;
	}

	public void setMsg_count_tv(TextView msg_count_tv) {
		this.msg_count_tv = msg_count_tv;
	}
	
	/**
	 * Keys are the two row views and values are the page classes they open. The click listeners
	 * and onPageChange both read it.
	 */
	HashMap<RelativeLayout, Class<? extends PageSingle>> pageMessage;
	
	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.today_fragment1);
		FrameLayout content=(FrameLayout) findViewById(R.id.container);
		// The container has to be set before display is called, because display puts the chosen
		// child page into it.
		setContainer(content);
		initView();
		// Runs after initView, because the map keys are the row views that initView looks up.
		setChildren();
	}
	
	public void setChildren(){
		pageMessage = new HashMap<RelativeLayout, Class<? extends PageSingle>>();
		pageMessage.put(licai_rl, InfoLicaiFragment1.class);
		pageMessage.put(transfer_rl, InfoTransferFragment1.class);
		
		Set<RelativeLayout> keys = pageMessage.keySet();
		
		for (RelativeLayout rel : keys) {
			rel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// v is the very row object that was registered as a key, so the lookup finds
					// its page class.
					Class<? extends PageSingle> mClass = pageMessage.get(v);
					display(mClass);
				}
			});
		}
		
		// The licai page is the default; onPageChange then selects licai_rl.
		display(InfoLicaiFragment1.class);
	}
	
	private void initView() {
		top_layout_title=(TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("消息");
		today_info_count_account=(TextView) findViewById(R.id.today_info_count_account);	
		today_info_count_licai=(TextView) findViewById(R.id.today_info_count_licai);
		// The message badge belongs to the host activity's layout, not to this page's layout.
		msg_count_tv= (TextView)activity.findViewById(R.id.msg_count_tv);
		
		accountList=new Group<TodayInfo>();
		licaiList=new Group<TodayInfo>();
		
	    licai_rl=(RelativeLayout) findViewById(R.id.licai_rl);
	    transfer_rl=(RelativeLayout) findViewById(R.id.transfer_rl);
	}

	public TextView getToday_info_count_licai() {
		return today_info_count_licai;
	}

	public void setToday_info_count_licai(TextView today_info_count_licai) {
		this.today_info_count_licai = today_info_count_licai;
	}

	public TextView getToday_info_count_account() {
		return today_info_count_account;
	}

	public void setToday_info_count_account(TextView today_info_count_account) {
		this.today_info_count_account = today_info_count_account;
	}

	@Override
	public void onPageChange(PageSingle pagement) {		
		Class<?> mClass = pagement.getClass();
		Set<RelativeLayout> keys = pageMessage.keySet();
		for (RelativeLayout rel : keys) {
			// Selects a row only when its mapped class equals the shown page's class. For example,
			// showing InfoTransferFragment1 selects transfer_rl and clears licai_rl.
			rel.setSelected(pageMessage.get(rel).equals(mClass));
		}
	}

}
