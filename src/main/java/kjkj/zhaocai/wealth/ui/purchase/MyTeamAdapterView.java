package kjkj.zhaocai.wealth.ui.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import kjkj.zhaocai.wealth.utils.DensityUtil;

/**
 * Draws a grey ring with a red progress arc over it, plus a percentage and a label near the centre
 * (CX, CY).
 */
@SuppressLint({ "ClickableViewAccessibility", "DrawAllocation" })
public class MyTeamAdapterView extends View {
	
	private Context context;
	// 外环偏移量
	public static Float ringExtra = 0f;
	// 标签文字大小
	public static Float textSize = 0f;
	// 百分比文字大小
	public static Float percentTextSize = 0f;
	// 位置
	public int x = 0;
	public int y = 0;
	public Float CX =0f;
	public Float CY =0f;
	public int mIndex = 0;
	public Float jindu = 0f;
	public String time = "";
	public Float shouyi = 0f;

	/**
	 * 我的成团的圆弧view构造函数
	 * @param context
	 */
	public MyTeamAdapterView(Context context) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch to the parent.
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);

		// 画外面的灰色的圆弧
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#eeeeee"));
		paint.setStrokeWidth(DensityUtil.dip2px(context, 2.0f));
		// ringExtra, textSize and percentTextSize are static, so all instances share them, and every draw rewrites them
		// from dp values.
		ringExtra = (float) DensityUtil.dip2px(context, 30.0f);
		canvas.drawCircle(CX, CY, CY / 2 + ringExtra, paint);

		// 画里面的红色圆弧
		Paint paint1 = new Paint();
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setAntiAlias(true);
		paint1.setColor(Color.parseColor("#f13b3a"));
		paint1.setStrokeWidth(DensityUtil.dip2px(context, 2.0f));
		
		// Uses the grey circle's bounds, radius CY / 2 + ringExtra, so the arc lies on the ring. With CY
		// 200 and ringExtra 60 px, the radius is 160 px. jindu is a sweep in degrees starting from 12
		// o'clock.
		RectF oval1=new RectF(CX-((CY/2)+ringExtra),CY-((CY/2)+ringExtra),CX+((CY/2)+ringExtra),CY+((CY/2)+ringExtra));
		//从-90度开始画jindu度
		canvas.drawArc(oval1, -90, jindu, false, paint1);
		 
		// 画百分号和成团进度
		Paint paint2 = new Paint();
		paint2.setColor(Color.RED);
		Paint paint3 = new Paint();
		paint3.setColor(Color.RED);
		textSize = (float) DensityUtil.dip2px(context, 15.0f);
		percentTextSize = (float) DensityUtil.dip2px(context, 20.0f);
		paint2.setTextSize(percentTextSize);
		paint3.setTextSize(textSize);
		canvas.drawText(shouyi + "%", CX - DensityUtil.dip2px(context, 16.0f),
				CY -DensityUtil.dip2px(context, 3.5f), paint2);
		canvas.drawText("成团进度", CX - DensityUtil.dip2px(context, 25.0f),
				CY +DensityUtil.dip2px(context, 15.0f), paint3);
	}
}
