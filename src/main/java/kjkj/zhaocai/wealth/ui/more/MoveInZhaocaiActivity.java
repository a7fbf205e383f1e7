/*
 * Shows a static about page with a title bar. Its back arrow closes the page, and tapping the
 * bottom image opens QuestionActivity with a page animation; both clicks go through one onClick
 * switch on view ids.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;

/**
 * 关于搬家
 * 
 */
public class MoveInZhaocaiActivity extends PageSingle implements
		View.OnClickListener {
	private ImageView top_layout_back;// 返回键
	private TextView top_layout_title;// 顶部标题栏
	private ImageView move_in_imagebottom;//下面图片

	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.about_move_inzhaocai_activity);
		initView();

	}

	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText(R.string.in_zhaocai);
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		move_in_imagebottom=(ImageView) findViewById(R.id.move_in_imagebottom);
		top_layout_back.setOnClickListener(this);
		move_in_imagebottom.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view not registered in initView falls to the default case and is ignored.
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.move_in_imagebottom:// 点击下方图片跳转到问题界面
			PageIntent pageIntent = new PageIntent(this,
					QuestionActivity.class);
			pageIntent.setAnim(6, 16);
			start(pageIntent);
			break;

		default:
			break;
		}

	}
}
