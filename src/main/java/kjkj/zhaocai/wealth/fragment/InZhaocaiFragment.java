/*
 * Builds a menu page of three tappable rows, each of which opens its own activity. onBuild
 * inflates the layout and registers this fragment as the click listener for all three rows.
 * onClick tells the rows apart by view id, then builds a PageIntent for the matching activity and
 * starts it.
 */
package kjkj.zhaocai.wealth.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.ui.helpcenter.HelpCenterActivity;
import kjkj.zhaocai.wealth.ui.more.MoveInZhaocaiActivity;
import kjkj.zhaocai.wealth.ui.more.QuestionActivity;

public class InZhaocaiFragment extends PageSingle implements View.OnClickListener {
	 private RelativeLayout in_zhaocai_rl; 
     private RelativeLayout wenjuan_diaocha_rl;
     private RelativeLayout help_center_rl;
     
	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.more_zhaocai_frag);
		in_zhaocai_rl=(RelativeLayout) findViewById(R.id.in_zhaocai_rl);
		wenjuan_diaocha_rl=(RelativeLayout) findViewById(R.id.wenjuan_diaocha_rl);
		help_center_rl=(RelativeLayout) findViewById(R.id.help_center_rl);
		 in_zhaocai_rl.setOnClickListener(this);
		 wenjuan_diaocha_rl.setOnClickListener(this);
    	 help_center_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through and do nothing. A new row needs both a case here and a
		// setOnClickListener call in onBuild.
		switch (v.getId()) {
		case R.id.in_zhaocai_rl:
			PageIntent pageIntent=new PageIntent(this,MoveInZhaocaiActivity.class);
			// All three cases pass the same animation pair to setAnim.
			pageIntent.setAnim(5, 17);
			start(pageIntent);
			break;
		case R.id.wenjuan_diaocha_rl:
			PageIntent pageIntent2=new PageIntent(this,QuestionActivity.class);
			pageIntent2.setAnim(5, 17);
			start(pageIntent2);
			break;
		case R.id.help_center_rl:
			PageIntent pageIntent3=new PageIntent(this,HelpCenterActivity.class);
			pageIntent3.setAnim(5, 17);
			start(pageIntent3);
			break;
		}
	}
}
