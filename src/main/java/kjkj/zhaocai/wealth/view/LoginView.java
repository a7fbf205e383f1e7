/*
 * Draws a fixed round login button: a white disc, then two red open rings with a 30 degree gap
 * each, then a red text label near the centre. The rings are placed by spinAngle, so they turn in
 * opposite directions only when that field changes and the view is drawn again. onDraw builds new
 * Paint objects and converts every dp value through DensityUtil on each pass. The view refuses
 * touch input, so taps have to be handled by whatever contains it.
 */
package kjkj.zhaocai.wealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import kjkj.zhaocai.wealth.utils.DensityUtil;

public class LoginView extends View {
    public int x = 0;
    public int y = 0;
    /**
     * Both start at 54dp and serve as the centre and, in drawCircle, as the radius, so the disc
     * fills a 108dp square from the view's top-left corner.
     */
    public Float cX = 0.0f;
    public Float cY = 0.0f;
    public int mIndex = 0;
    public Float spinAngle = 0.0f;
    private Context context;


    public LoginView(Context context) {

        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.context = context;
        cX = (float) DensityUtil.dip2px(context, 54);
        cY = (float) DensityUtil.dip2px(context, 54);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the first event of a gesture, so this view gets no later events
        // of it and the touch stays with its parents.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint cpaint = new Paint();
        cpaint.setStyle(Paint.Style.FILL);
        cpaint.setAntiAlias(true);
        cpaint.setColor(Color.WHITE);
        cpaint.setStrokeWidth(1);
        canvas.drawCircle(cX, cY, cX, cpaint);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(DensityUtil.dip2px(context, 2));
        // A 330 degree sweep leaves a 30 degree gap. The outer ring adds spinAngle where this one
        // subtracts it.
        canvas.drawArc(new RectF(cX - DensityUtil.dip2px(context, 36), cY - DensityUtil.dip2px(context, 36), cX + DensityUtil.dip2px(context, 36), cY + DensityUtil.dip2px(context, 36)), DensityUtil.dip2px(context, 5) - spinAngle, 330, false, paint);

        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.RED);
        paint2.setStrokeWidth(DensityUtil.dip2px(context, 3));
        // With a 46dp radius and a 3dp stroke, the outer ring reaches 47.5dp from the centre,
        // which stays inside the 54dp disc.
        canvas.drawArc(new RectF(cX - DensityUtil.dip2px(context, 46), cY - DensityUtil.dip2px(context, 46), cX + DensityUtil.dip2px(context, 46), cY + DensityUtil.dip2px(context, 46)), DensityUtil.dip2px(context, 60) + spinAngle, 330, false, paint2);

        Paint paint3 = new Paint();
        paint3.setColor(Color.RED);
        paint3.setTextSize(DensityUtil.dip2px(context, 20));
        // The baseline sits 8dp below the centre and the text starts 20dp to its left, so a label
        // about 40dp wide at 20dp size lands near the middle.
        canvas.drawText("登录", cX - DensityUtil.dip2px(context, 20), cY + DensityUtil.dip2px(context, 8), paint3);


    }
}
