/*
 * Shows a page dialog with a message and two buttons. Each button calls its own
 * PageDialog.OnClickListener if one is set and otherwise just hides the dialog. A listener
 * replaces the hide, so it must close the dialog itself when that is needed.
 */
package kjkj.zhaocai.wealth.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

public class ConfirmDialog extends PageDialog {

	TextView message;
	Button positive;
	Button negative;
	
	PageDialog.OnClickListener plistener;
	PageDialog.OnClickListener nlistener;
	
	public ConfirmDialog(PageSingle pageToken) {
		super(pageToken);
		// The layout must be set before the findViewById calls below, because they look up views
		// in it.
		setContentView(R.layout.dialog_confirm);
		
		message = (TextView) findViewById(R.id.message);
		positive = (Button) findViewById(R.id.positive);
		negative = (Button) findViewById(R.id.negative);
		
		positive.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(plistener != null) {
					plistener.onClick(ConfirmDialog.this);
				} else {
					hide();
				}
			}
		});
		
		negative.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(nlistener != null) {
					nlistener.onClick(ConfirmDialog.this);
				}	else {
					hide();
				}
			}
		});
	}
	
	public void setMessage(String msg) {
		message.setText(msg);
	}
	
	public void setMessage(int res) {
		message.setText(res);
	}
	
	public void setPositiveButton(String lable, PageDialog.OnClickListener listener) {
		positive.setText(lable);
		// Passing null brings back the default of hiding on click.
		plistener = listener;
	}
	
	public void setNegativeButton(String lable, PageDialog.OnClickListener listener) {
		negative.setText(lable);
		nlistener = listener;
	}
}
