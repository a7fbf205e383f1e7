/*
 * Lets callers set the confirm and cancel buttons by role: each method passes its text and
 * listener to AlertDialog.setButton under BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package kjkj.zhaocai.wealth.diaog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 带“确定”“取消”两个按钮的提示框。
 */
public class SelectDialog extends AlertDialog {

	public SelectDialog(Context context) {
		super(context);
	}

	/**
	 * A second call for the same role replaces the earlier text and listener.
	 */
	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}
}
