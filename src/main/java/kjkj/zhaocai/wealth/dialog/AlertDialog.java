/*
 * Shows a full-screen message box with a title, a message and one button. Pressing the button
 * calls the listener set through setButtonListener, passing this dialog and 0. When no listener is
 * set, the press dismisses the dialog instead, so a listener that wants the dialog gone must
 * dismiss it itself.
 */
package kjkj.zhaocai.wealth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import kjkj.zhaocai.wealth.R;

public class AlertDialog extends Dialog{
	
	Button sureBttn;

	DialogInterface.OnClickListener listener = null;
	
	public AlertDialog(Context context) {
		this(context,0);
	}

	public AlertDialog(Context context, int theme) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}

	protected AlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}
	private void intialize(Context context) {
		// With setCancelable(false) the back key does not close the dialog, so the button is the
		// only way out in this code. The layout must be set before the findViewById calls below.
		setCancelable(false);
		setContentView(R.layout.dialog_alert);
		
		/** 对话框宽高填满屏幕 */
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
		
		sureBttn = (Button) findViewById(R.id.sureBttn);
		sureBttn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(listener != null) {
					listener.onClick(AlertDialog.this, 0);
				} else {
					dismiss();
				}
			}
		});
	}
	
	public void setTitle(String title) {
		TextView titleText = (TextView) findViewById(R.id.title);
		// An empty title hides the title view; a null title throws NullPointerException at equals.
		titleText.setVisibility( title.equals("") ? View.GONE : View.VISIBLE);
		titleText.setText(title);
		titleText.setText(title);
	}
	
	public void setMessage(int res) {
		TextView message = (TextView) findViewById(R.id.message);
		message.setText(res);
	}
	
	public void setMessage(String msg) {
		TextView message = (TextView) findViewById(R.id.message);
		message.setText(msg);
	}
	
	public void setButtonListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}
}
