/*
 * Sizes a header block and places a square exit button on it, both in proportion to the screen
 * width, replacing the layout's own sizes when the page is built.
 */
package kjkj.zhaocai.wealth.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;

public class TiyanReciever extends PageSingle {
	@Override
	public void onBuild(Bundle savedInstanceState) {
		setContentView(R.layout.tiyan_receiver);
		
		//屏幕宽度
		int windowsWidth = this.getResources().getDisplayMetrics().widthPixels;
		//头部高度为屏幕宽度的0.875倍
		int widthLarge = (int)(0.875f*windowsWidth);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,widthLarge);
		
		FrameLayout headerWrap = (FrameLayout)findViewById(R.id.headerWrap);		
		headerWrap.setLayoutParams(layoutParams);
		
		//退出按钮
		float scale = this.getResources().getDisplayMetrics().density;
		// On a density of 3.0 this gives (int)(120.5) = 120 pixels, used for both width and
		// height.
		int buttonWidth = (int)(40*scale+0.5f);//40dp转像素
		
		// On a 1080-pixel-wide screen with a 120-pixel button, the left margin is (int)(1058.4 -
		// 120) = 938 and the top margin is (int)(502.2 - 120) = 382.
		int marginLeft = (int)(0.98*windowsWidth-buttonWidth);
		int marginTop = (int)(0.465*windowsWidth-buttonWidth);
		Button exitBttn = (Button)findViewById(R.id.exitBttn);
		
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(buttonWidth, buttonWidth);
		layoutParams2.topMargin = marginTop;
		layoutParams2.leftMargin = marginLeft;
		exitBttn.setLayoutParams(layoutParams2);
	}

	
}
