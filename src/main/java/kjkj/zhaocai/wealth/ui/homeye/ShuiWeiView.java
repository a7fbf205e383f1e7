/*
 * Draws a filled red disc with a translucent white band rising from its bottom edge. The band's
 * height is jindu percent of the diameter. A grey outline and white text showing shouyi and
 * maxValue as percentages sit on top. The caller sets cX, cY, jindu, shouyi, maxValue and y, then
 * redraws. Unlike the sibling views, ringExtra, outlineWidth and textSize here are instance
 * fields, rewritten on every draw.
 */
package kjkj.zhaocai.wealth.ui.homeye;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import kjkj.zhaocai.wealth.utils.DensityUtil;

public class ShuiWeiView extends View {
    /**
     * y gates the band: it is drawn only while y is below 460.
     */
    public int x = 0, y = 0;
    public int mIndex = 0;
    public Float cX = 0f, cY = 0f;
    public Float jindu = 0f;
    public ShuiWeiView(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
    public Float shouyi = 0f;
    public Float maxValue = 0f;
    public Float ringExtra = 0f;
    public Float outlineWidth = 0f;
    public Float textSize = 0f;
    private Context context;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        int centreX = measuredWidth / 2; //中心点坐标
        int centreY = measuredHeight / 2;//中心点坐标
        int radii = Math.min(centreX, centreY) - 2;//半径长度
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setColor(Color.parseColor("#f13b3a"));// 设置画笔颜色
        paint.setStrokeWidth(1);
        ringExtra = (float) DensityUtil.dip2px(context, 30);
        // Disc radius R = cY / 2 + 30dp. With cY = 200 and ringExtra = 60 px, R = 160.
        canvas.drawCircle(cX, cY, (cY / 2) + ringExtra, paint);


        Paint p2 = new Paint();
        p2.setColor(Color.WHITE);
        // Alpha 110 out of 255 is about 43% opacity, which lightens the red beneath it.
        p2.setAlpha(110);
        if (y < 460) {
            // Spans the disc's bounding square. The bottom is at cY + R, and the top rises by
            // jindu * 2R / 100. With R = 160 and jindu = 25, the band is 80 px tall, from cY + 80
            // to cY + 160. Outside the disc, white on the white background does not show.
            canvas.drawRect(cX - ((cY / 2) + ringExtra), cY + ((cY / 2) + ringExtra) - ((jindu * (((cY / 2) + ringExtra) * 2 / 100))), cX + ((cY / 2) + ringExtra), cY + ((cY / 2) + ringExtra), p2);
        }


        Paint paints = new Paint();
        paints.setStyle(Paint.Style.STROKE);
        paints.setAntiAlias(true);
        paints.setColor(Color.parseColor("#eeeeee"));
        // The outline is drawn after the disc and the band, so it covers their edges.
        outlineWidth = (float) DensityUtil.dip2px(context, 4);
        paints.setStrokeWidth(outlineWidth);
        canvas.drawCircle(cX, cY, (cY / 2) + ringExtra, paints);

        Paint p1 = new Paint();
        // White text, readable on the red disc.
        p1.setColor(Color.WHITE);
        textSize = (float) DensityUtil.dip2px(context, 20);
        p1.setTextSize(textSize);

        canvas.drawText("预期收益", cX - DensityUtil.dip2px(context, 36), cY
                - DensityUtil.dip2px(context, 30), p1);
        canvas.drawText(shouyi + "%", cX - DensityUtil.dip2px(context, 16), cY
                - DensityUtil.dip2px(context, 3.5f), p1);

        canvas.drawText("申购进度", cX - DensityUtil.dip2px(context, 36), cY
                + DensityUtil.dip2px(context, 30), p1);
        // Baseline 56.5dp below center, under the "申购进度" label.
        canvas.drawText(maxValue + "%", cX - DensityUtil.dip2px(context, 25), cY
                + DensityUtil.dip2px(context, 56.5f), p1);


    }
}
