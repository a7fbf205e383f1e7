/*
 * progress dialog with one bar and one button; the button runs the caller's listener, or hides the
 * dialog when no listener is set.
 */
package kjkj.zhaocai.wealth.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

public class ProgressDialog extends PageDialog
{
	ProgressBar progress;
	
	Button button;
	
	PageDialog.OnClickListener nlistener;
	PageDialog.OnClickListener plistener;
	
	public ProgressDialog(PageSingle pageToken)
	{
		super(pageToken);
		setContentView(R.layout.progress_dialog);
		
		progress = (ProgressBar) findViewById(R.id.progress);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(plistener != null)
				{
					// with a listener set, the dialog stays open unless the listener hides it
					plistener.onClick(ProgressDialog.this);
				}else
				{
					hide();
				}
			}
		});		
	}
	
	
	public void setProgress(float pro)
	{
		// takes a fraction and scales it to whole percent, truncating, so 0.456 becomes 45
		progress.setProgress((int) (pro * 100));
	}
	
	public void setButton(String lable, PageDialog.OnClickListener listener)
	{
		button.setText(lable);
		plistener = listener;	
	}
	

}
