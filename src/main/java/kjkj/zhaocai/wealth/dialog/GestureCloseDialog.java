/*
 * Collects a login password of at least 6 characters in a dialog that does not close on an outside
 * touch. The button checks the trimmed input and hides the dialog only when the input passes; the
 * close image hides it without any check. Both paths end in the overridden hide, which reports the
 * stored password field to the listener. The image path therefore reports whatever that field
 * holds, not the text in the box.
 */
package kjkj.zhaocai.wealth.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

public class GestureCloseDialog extends PageDialog {
	
	/**输入密码编辑框*/
	EditText passwordEdit = null;
	/**关闭手势密码按键*/
	Button closeBttn = null;
	OnPasswordLinstener mListener = null;
	
	/**密码*/
	String password = "";
	
	public GestureCloseDialog(final PageSingle token) {
		super(token);
		setCloseTouchOutSide(false);
		
		setContentView(R.layout.dialog_gesture_close);
		ImageView imageClose = (ImageView) findViewById(R.id.imageClose);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		closeBttn = (Button) findViewById(R.id.closeBttn);
		
		imageClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		closeBttn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				password = passwordEdit.getText().toString().trim();
				// An empty password or one shorter than 6 characters shows a toast and keeps
				// the dialog open.
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(getContext(), "请输入登录密码", Toast.LENGTH_SHORT).show();
					return;
				}else if(password.length()<6){
					Toast.makeText(getContext(), "请输入6-16位登录密码", Toast.LENGTH_SHORT).show();
					// Cleared so that a later hide does not report the rejected entry.
					password = "";
					return;
				}
				
				hide();
			}
		});
	}
	
	public void setGestureTitle(String title) {
		TextView gestureTitle = (TextView) findViewById(R.id.gestureTitle);
		gestureTitle.setText(title);
	}
	
	public void setOnPasswordListener(OnPasswordLinstener listener) {
		mListener = listener;
	}
	
	@Override
	public void hide() {
		// Hides first, then reports. The edit box and the stored password are cleared only when a
		// listener is set, so without one the last value stays for the next hide.
		super.hide();
		if (mListener != null) {
			mListener.onPasswordListener(password);
			passwordEdit.setText("");
			password = "";
		}
	}
	
	/**输入密码事件回调*/
	public interface OnPasswordLinstener {
		void onPasswordListener(String password);
	}
	
}
