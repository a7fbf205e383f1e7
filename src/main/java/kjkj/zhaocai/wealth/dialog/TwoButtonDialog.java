/*
 * Shows a message with a positive and a negative button. Each button passes the dialog to its
 * listener if one is set, and otherwise just hides. A set listener takes over closing, so the
 * dialog stays open unless the listener hides it. Labels and listeners are set together through
 * the two setters.
 */
package kjkj.zhaocai.wealth.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

public class TwoButtonDialog extends PageDialog {
	Button positive;
	Button negative;
	PageDialog.OnClickListener plistener;
	PageDialog.OnClickListener nlistener;

	TextView message;

	public TwoButtonDialog(PageSingle pageToken) {
		super(pageToken);
		this.setContentView(R.layout.dialog_two_button);
		message = (TextView) this.findViewById(R.id.message);
		positive = (Button) this.findViewById(R.id.positive);
		negative = (Button) this.findViewById(R.id.negative);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (plistener != null) {
					plistener.onClick(TwoButtonDialog.this);
				} else {
					hide();
				}
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nlistener != null) {
					nlistener.onClick(TwoButtonDialog.this);
				} else {
					hide();
				}
			}
		});
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	/**
	 * res is a string resource id, which the TextView resolves.
	 */
	public void setMessage(int res) {
		message.setText(res);
	}

	/**
	 * Passing a null listener brings back the default behaviour of hiding on click.
	 */
	public void setPositiveButton(String lable, PageDialog.OnClickListener listener) {
		positive.setText(lable);
		this.plistener = listener;
	}

	public void setNegativeButton(String lable, PageDialog.OnClickListener listener) {
		negative.setText(lable);
		this.nlistener = listener;
	}
}
