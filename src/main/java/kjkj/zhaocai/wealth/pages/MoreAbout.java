/*
 * Shows an about page with a back button and the installed app version, read from the package
 * manager for a fixed package name and prefixed with "V" after the version label.
 */
package kjkj.zhaocai.wealth.pages;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

public class MoreAbout extends PageSingle {
	
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.more_about);
		// back
		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		
		TextView about_versonName = (TextView) findViewById(R.id.about_versonName);
		about_versonName.setText("当前版本:"+getVersionString(getApplicationContext()));

	}
	private static String getVersionString(Context context) {  
	    try {  
	    	PackageInfo pi = context.getPackageManager().getPackageInfo("kjkj.zhaocai.wealth",0);  
	        return "V" + pi.versionName;  
	    } catch (PackageManager.NameNotFoundException e) {  
	        // A missing package becomes an unchecked exception, which propagates out of onBuild
	        // instead of leaving the label empty.
	        throw new RuntimeException(e);  
	    }  
	}
}
