/*
 * page showing a red-envelope message sized to the screen width, with a close icon and a positive
 * button. The text comes from the "Showtext" extra with its span tags recolored. The "showitornot"
 * extra chooses what the positive button opens after closing.
 */
package kjkj.zhaocai.wealth.dialog;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.pages.EnvelopeListPage;
import kjkj.zhaocai.wealth.pages.ExperiencePage;

public class RedEnvelopeDialog extends PageSingle
{

	@Override
	public void onBuild()
	{

		super.onBuild();

		setContentView(R.layout.red_envelope_dialog);
		
		FrameLayout envelopeFeame = (FrameLayout) findViewById(R.id.envelopeFeame);		
		ImageView envelopeClose = (ImageView) findViewById(R.id.envelopeClose);
		Button envelopePositive = (Button) findViewById(R.id.envelopePositive);
		TextView envelopeText = (TextView) findViewById(R.id.envelopeText);		
				
		int marginHorizon = 40;		
		
		// sizes are raw pixels, so a 1080-pixel screen gives width 1000 after the two 40-pixel
		// margins
		int width=this.getResources().getDisplayMetrics().widthPixels-marginHorizon*2;
		int height=this.getResources().getDisplayMetrics().heightPixels;
		int baseWidth=520,baseHeight=624;
		int changeWidth = baseWidth, changeHeight = baseHeight;
		
		// scale the envelope frame from its 520x624 design size to the screen width
		changeHeight = width*changeHeight/changeWidth;
		// the height passed here is replaced below by the scaled height
		FrameLayout.LayoutParams envelopeParam = new FrameLayout.LayoutParams(width,height);
		envelopeParam.leftMargin = marginHorizon;
		envelopeParam.rightMargin = marginHorizon;
		envelopeParam.width = width;
		// with width 1000 the frame is 1000*624/520 = 1200 pixels tall
		envelopeParam.height = changeHeight;
		envelopeParam.gravity = Gravity.CENTER;		
		envelopeFeame.setLayoutParams(envelopeParam);
						
		baseWidth = 520;
		baseHeight = 81;
		
		int closeSize = width*baseHeight/baseWidth;
		FrameLayout.LayoutParams positiveParam = new FrameLayout.LayoutParams(width,height);
		// button size and top offset scale by the same width factor, so width 1000 gives a 769 by
		// 115 pixel button placed 988 pixels down
		positiveParam.width = width*400/baseWidth;
		positiveParam.height = width*60/baseWidth;
		positiveParam.topMargin = width*514/baseWidth;
		positiveParam.gravity = Gravity.CENTER_HORIZONTAL;
		envelopePositive.setLayoutParams(positiveParam);
		
		final int showitornot = getExtras().getInt("showitornot");
		String envelope = getExtras().getString("Showtext");
		// span tags are rewritten to font tags with a fixed color so the highlighted parts come
		// out colored when Html.fromHtml renders the text
		envelope = envelope.replace("<span>","<font color=#f3b216>");
		envelope = envelope.replace("</span>","</font>");
		
		envelopeText.setText(Html.fromHtml(envelope));
		
		envelopeClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				close();		
			}
		});
		
		envelopePositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closePosh();
				// values 1 to 3 all call setMainGroupChanged(2); 2 also opens ExperiencePage and 3
				// opens EnvelopeListPage, while any other value only runs closePosh
				if (showitornot == 1) {
					App app = (App)getApplication();
					app.setMainGroupChanged(2);
				}
				else if(showitornot == 2){
					App app = (App)getApplication();
					app.setMainGroupChanged(2);
					PageIntent intent = new PageIntent(RedEnvelopeDialog.this,ExperiencePage.class);
					startPagement(intent);
									
				}
				else if(showitornot == 3){
					App app = (App)getApplication();
					app.setMainGroupChanged(2);	
					PageIntent intent = new PageIntent(RedEnvelopeDialog.this,EnvelopeListPage.class);
					startPagement(intent);
				}
				
			}
		});

	}
}
