/*
 * Shows a message and hides the dialog after a given number of seconds, using a Handler bound to
 * the thread that created the dialog.
 */
package kjkj.zhaocai.wealth.dialog;

import android.os.Handler;
import android.widget.TextView;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

public class TimeHideDialog extends PageDialog {
	private Handler mHandler = new Handler();
	public TimeHideDialog(PageSingle pageToken) {
		super(pageToken);
		this.setContentView(R.layout.dialog_time_hide);
	}

	public void setMessage(String msg,int time) {
		TextView message = (TextView) this.findViewById(R.id.timeshow_message);
		message.setText(msg);
		// time is in seconds, so 3 means 3000 ms. Each call posts another hide, and earlier ones
		// are not cancelled.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hide();
			}
		},time * 1000);
	}
}
