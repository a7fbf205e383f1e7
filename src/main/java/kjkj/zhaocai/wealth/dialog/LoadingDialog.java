/*
 * full-screen loading overlay whose animated spinner starts in the constructor; it reports every
 * key-up event as handled.
 */
package kjkj.zhaocai.wealth.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

public class LoadingDialog extends PageDialog
{
	public LoadingDialog(PageSingle pageToken)
	{
		super(pageToken);
		
		setContentView(R.layout.dialog_loading);
		
		
		ImageView loadImage = (ImageView) findViewById(R.id.loadImage);
		// the cast requires ic_loading to be an animation drawable; the animation is started once
		// here, before the dialog is shown
		AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
		loadImage.setImageDrawable(animation);
		animation.start();
		
		
	}
	
	@Override
	public FrameLayout.LayoutParams getDefaultLayoutParams()
	{
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// returning true marks every key-up, Back included, as consumed here
		return true;
	}
	
}
