/*
 * Draws a white card with a grey ring and a red arc that starts at 12 o'clock and sweeps jindu
 * degrees. Inside the ring it shows the expected return percentage (shouyi) and a
 * subscription-deadline string (time). The caller sets CX, CY, jindu, shouyi and time, then
 * redraws. The view does not consume touches. ringExtra and textSize are static, shared by all
 * instances and rewritten in each onDraw.
 */
package kjkj.zhaocai.wealth.ui.homeye;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import kjkj.zhaocai.wealth.utils.DensityUtil;

public class YuanJinDuView extends View {
    /**
     * Recomputed on every draw, as 30dp and 20dp.
     */
    public static Float ringExtra = 0.0f;
    public static Float textSize = 0.0f;
    public int x = 0, y = 0;
    public Float CX = 0f, CY = 0f;
    private Context context;
    public int mIndex = 0;
    public Float jindu = 0f;
    public String time="";
    public Float shouyi=0f;
    public YuanJinDuView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.context = context;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves touch handling to the parent.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        Paint paints = new Paint();
        paints.setStyle(Paint.Style.STROKE);
        paints.setAntiAlias(true);
        paints.setColor(Color.parseColor("#eeeeee"));
        paints.setStrokeWidth(DensityUtil.dip2px(context, 5));
        ringExtra = (float) DensityUtil.dip2px(context, 30);
        // The radius is CY / 2 + 30dp. With CY = 200 and ringExtra = 60 px it is 160.
        canvas.drawCircle(CX, CY, (CY / 2) + ringExtra, paints);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#f13b3a"));
        paint.setStrokeWidth(DensityUtil.dip2px(context, 5));
        // The arc shares the grey ring's bounding square. It starts at -90 degrees, the top, and
        // sweeps clockwise. jindu = 180 covers the right half.
        canvas.drawArc(new RectF(CX - ((CY / 2) + ringExtra), CY - ((CY / 2) + ringExtra),
                CX + ((CY / 2) + ringExtra), CY + ((CY / 2) + ringExtra)), -90, jindu, false,
                paint);

        Paint p1 = new Paint();
        p1.setColor(Color.RED);

        textSize = (float) DensityUtil.dip2px(context, 20);
        p1.setTextSize(textSize);

        canvas.drawText("预期收益", CX - DensityUtil.dip2px(context, 40), CY
                - DensityUtil.dip2px(context, 30), p1);
        // Boxed Float concatenation, so 6 prints as "6.0%".
        canvas.drawText(shouyi+"%", CX - DensityUtil.dip2px(context, 16), CY
                - DensityUtil.dip2px(context, 3.5f), p1);

        canvas.drawText("申购截止", CX - DensityUtil.dip2px(context, 36), CY
                + DensityUtil.dip2px(context, 30), p1);
        // time is drawn as given, starting 18dp left of center with its baseline 56.5dp below,
        // under the deadline label.
        canvas.drawText(time, CX - DensityUtil.dip2px(context, 18), CY
                + DensityUtil.dip2px(context, 56.5f), p1);


    }
}
