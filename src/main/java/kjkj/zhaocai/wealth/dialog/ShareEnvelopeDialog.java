/*
 * Shows a fixed-proportion dialog with an image, a text block that announces the amount received
 * plus an optional message, a close icon and a bottom button. Every part is placed on a 520-wide
 * design scale mapped to the screen width minus 80. The close icon calls the cancel listener and
 * then hides. The button hands the dialog to positiveListener, or hides when no listener is set.
 */
package kjkj.zhaocai.wealth.dialog;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

public class ShareEnvelopeDialog extends PageDialog {
	
	/**
	 * Called when the close icon is tapped.
	 */
	public interface onCallCancle{
		void onCancle();
	}
	onCallCancle listener = null;
	public void setOnCallCancle(onCallCancle listener){
		this.listener = listener;
	}
	
	PageDialog.OnClickListener positiveListener;
	public ShareEnvelopeDialog(PageSingle pageToken) {
		super(pageToken);
		this.setContentView(R.layout.dialog_envelope_share);
		this.setCloseTouchOutSide(false);
		
		FrameLayout envelopeFrame = (FrameLayout)this.findViewById(R.id.envelopeFrame);
		ImageView envelopeClose = (ImageView)this.findViewById(R.id.envelopeClose);
		ImageView envelopeImage = (ImageView)this.findViewById(R.id.envelopeImage);
		LinearLayout textLayout	= (LinearLayout)this.findViewById(R.id.textLayout);
		Button sharePositive = (Button)this.findViewById(R.id.sharePositive);
		
		// For example, on a 1080 px screen, width is 1000 and the frame height is 1000*624/520 =
		// 1200.
		int realMargin = 40;
		int realWidth = 520;
		int realHeight = 624;
		int width = getContext().getResources().getDisplayMetrics().widthPixels - realMargin * 2;
		int height = getContext().getResources().getDisplayMetrics().heightPixels;
		
		int frameWidth = width;
		int frameHeight = width * realHeight / realWidth;
		FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(width, height);
		frameParam.leftMargin = realMargin;
		frameParam.rightMargin = realMargin;
		frameParam.width = frameWidth;
		frameParam.height = frameHeight;
		frameParam.gravity = Gravity.CENTER;
		envelopeFrame.setLayoutParams(frameParam);
		
		realWidth = 520;
		realHeight = 377;
		int imageTop = 60;
		// Width and height both scale by 377/520, so the image is square: 725 by 725 for width
		// 1000, with a top margin of 60*1000/520 = 115.
		int imageWidth = width*377/520;
		int imageHeight = width * realHeight / realWidth;
		FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(width, height);
		imageParam.width = imageWidth;
		imageParam.height = imageHeight;
		imageParam.topMargin = width * imageTop/ realWidth;
		imageParam.gravity = Gravity.CENTER_HORIZONTAL;
		envelopeImage.setLayoutParams(imageParam);
		
		realWidth = 520;
		// Only the top margin is set (280 → 538 for width 1000). The block keeps the constructor's
		// size: width across and the full screen height down.
		int textHeight = 280;
		FrameLayout.LayoutParams textParam = new FrameLayout.LayoutParams(width, height);
		textParam.topMargin = width * textHeight / realWidth;
		textParam.gravity = Gravity.CENTER_HORIZONTAL;
		textLayout.setLayoutParams(textParam);
		
		realWidth = 520;
		realHeight = 60;
		// The button is 400 by 60 on the design scale, placed 514 down: 769 by 115 at a top margin
		// of 988 for width 1000. It ends at 574, inside the frame's 624.
		int bottomTop = 514;
		int bottomWidth = width*400/520;
		int bottomHeight = width * realHeight / realWidth;
		FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(width, height);
		buttonParam.width = bottomWidth;
		buttonParam.height = bottomHeight;
		buttonParam.topMargin = width * bottomTop/ realWidth;
		buttonParam.gravity = Gravity.CENTER_HORIZONTAL;
		sharePositive.setLayoutParams(buttonParam);
		
		envelopeClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a cancel listener a tap does nothing, and touching outside is also
				// disabled.
				if(listener != null){
					listener.onCancle();
					hide();
				}
			}
		});
		sharePositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(positiveListener != null){
					// The listener is given the dialog and must hide it itself.
					positiveListener.onClick(ShareEnvelopeDialog.this);
				}else{
					hide();
				}
			}
		});
	}

	public void setPositiveButton(PageDialog.OnClickListener listener) {
		this.positiveListener = listener;
	}

	public void setEnvelope(String envelope) {
		TextView envelopeText = (TextView)this.findViewById(R.id.envelopeText);
		// Html.fromHtml lets envelope carry markup such as colour tags.
		envelopeText.setText(Html.fromHtml("恭喜获得"+envelope+"红包"));
	}

	public void setEnvelopeMessage(String message) {
		TextView messageText = (TextView)this.findViewById(R.id.messageText);
		// message must not be null, because equals is called on it. An empty string hides the
		// view.
		messageText.setVisibility(message.equals("")? View.GONE : View.VISIBLE);
		messageText.setText(message);
	}

}
