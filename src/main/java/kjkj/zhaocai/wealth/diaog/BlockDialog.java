/*
 * A full-screen dialog that the user cannot dismiss, showing the R.id.loading image with the
 * anim_loading animation running. Every constructor sets the same style, layout and window size,
 * and show starts the animation before the dialog appears.
 */
package kjkj.zhaocai.wealth.diaog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.WindowManager;
import android.widget.ImageView;

import kjkj.zhaocai.wealth.R;

public class BlockDialog extends Dialog {
	public BlockDialog(Context context) {
		this(context, 0);
		intialize(context);
	}

	public BlockDialog(Context context, int theme) {
		// R.style.dialogStyle is always applied, whatever theme is passed in.
		super(context, R.style.dialogStyle);
		this.intialize(context);
	}

	public BlockDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// The cancelable and cancelListener arguments are not used; intialize makes the dialog
		// non-cancelable either way.
		super(context, R.style.dialogStyle);
		this.intialize(context);
	}

	private void intialize(Context context) {
		// Back presses and outside touches do nothing, so the code that shows it must call dismiss
		// itself.
		this.setCancelable(false);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// MATCH_PARENT in both directions lets the dialog window cover the whole screen.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(params);
		this.setContentView(R.layout.dialog_block);
	}

	@Override
	public void show() {
		// findViewById works here only because intialize has already set the content view.
		ImageView loading = (ImageView) this.findViewById(R.id.loading);
		AnimationDrawable animationDrawable = (AnimationDrawable) this
				.getContext().getResources()
				.getDrawable(R.drawable.anim_loading);
		loading.setImageDrawable(animationDrawable);
		// The animation is started before super.show, so it is already running when the dialog
		// becomes visible.
		animationDrawable.start();
		super.show();
	}
}
