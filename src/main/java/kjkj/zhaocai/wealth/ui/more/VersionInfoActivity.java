/*
 * Shows the installed app's version name, with "V" in front, and its version code; both are read
 * from the package manager for this app's own package.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;

/**
 * 版本信息：当前安装的版本名和版本号。
 */
public class VersionInfoActivity extends PageSingle {

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private TextView version_name_tv;
	private TextView version_code_tv;

	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.version_info_activity);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("版本信息");
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(17, 7);
			}
		});
		version_name_tv = (TextView) findViewById(R.id.version_name_tv);
		version_code_tv = (TextView) findViewById(R.id.version_code_tv);
		try {
			// Flag 0 asks only for the basic package info, which already holds both version
			// fields. If NameNotFoundException is thrown, it is printed and both fields keep their
			// layout text.
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version_name_tv.setText("V" + pi.versionName);
			// versionCode is an int, and String.valueOf turns it into text; passed straight to
			// setText, an int would be treated as a resource id.
			version_code_tv.setText(String.valueOf(pi.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
