/*
 * Draws a white card with a grey ring and a red progress arc. The arc starts at 12 o'clock and
 * sweeps clockwise by jindu degrees. Two labels sit inside the ring, each followed by a "--"
 * placeholder. The caller sets CX, CY and jindu and then redraws. The ring radius is CY / 2 plus
 * 30dp. ringExtra and textSize are static, so every onDraw overwrites them for all instances.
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

public class NetWorkView extends View {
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
    public NetWorkView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.context = context;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means touches are not consumed and go back to the parent.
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
        // The radius is CY / 2 plus 30dp. With CY = 200 and ringExtra = 60 px, the ring has radius 160.
        canvas.drawCircle(CX, CY, (CY / 2) + ringExtra, paints);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#f13b3a"));
        paint.setStrokeWidth(DensityUtil.dip2px(context, 5));
        // The bounding square matches the grey ring's radius, so the arc lies exactly on it. -90
        // degrees is the top, and a positive jindu sweeps clockwise. For example, jindu = 90
        // covers a quarter, and 360 closes the ring.
        canvas.drawArc(new RectF(CX - ((CY / 2) + ringExtra), CY - ((CY / 2) + ringExtra),
                CX + ((CY / 2) + ringExtra), CY + ((CY / 2) + ringExtra)), -90, jindu, false,
                paint);

        Paint p1 = new Paint();
        p1.setColor(Color.RED);
        Paint t2 = new Paint();
        t2.setColor(Color.RED);
        // The placeholders use 30dp text; the labels use the 20dp size below.
        t2.setTextSize(DensityUtil.dip2px(context, 30));
        textSize = (float) DensityUtil.dip2px(context, 20);
        p1.setTextSize(textSize);

        // Offsets are relative to the center. This label starts 40dp left, about half the width of
        // four 20dp glyphs, and its baseline is 30dp above center.
        canvas.drawText("预期收益", CX - DensityUtil.dip2px(context, 40), CY
                - DensityUtil.dip2px(context, 30), p1);
        canvas.drawText("--", CX - DensityUtil.dip2px(context, 12), CY
                - DensityUtil.dip2px(context, 1.5f), t2);

        // Canvas y grows downward, so +30dp places this label below the center.
        canvas.drawText("申购截止", CX - DensityUtil.dip2px(context, 40), CY
                + DensityUtil.dip2px(context, 30), p1);
        // The second placeholder's baseline is 57.5dp below center, under the second label.
        canvas.drawText("--", CX - DensityUtil.dip2px(context, 12), CY
                + DensityUtil.dip2px(context, 57.5f), t2);


    }
}
