/*
 * Builds a small layered widget: a FrameLayout that receives four same-colored ViewCircle overlays
 * and a Panel that draws one bitmap. Set the URL first, then call addMoreView from the main
 * thread. addMoreView starts a background download and returns an empty layout. When the download
 * finishes, onPostExecute stores the result, or a rounded copy of a bundled drawable, in bmp. It
 * then fills the layout with the circles and the Panel. The Panel's position comes from the static
 * cX, cY and r, so every instance shares one placement.
 */
package kjkj.zhaocai.wealth.ui.homeye;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

public class HuoDongView extends View {

    private Float width;
    private Float height;
    private Context mContext;
    private String url;
    private Bitmap bmp;
    /**
     * Shared by all instances. Panel draws the bitmap's top-left corner at (cX - r, cY - r), so a
     * 2r-sized bitmap is centered on (cX, cY). For example, cX = cY = 100 and r = 40 draw it at
     * (60, 60).
     */
    public static Float cX = 0.0f;
    public static Float cY = 0.0f;
    public static Float r = 0f;
    public FrameLayout framlayout;
    private ImageDownLoader mImageDownloader;
    private AsyncTask<Void, Void, Bitmap> download_task;
    private ViewCircle v1, v2, v3, v4;
    /**
     * Still 0 when the constructor runs, so every ViewCircle is created with radius 0.
     */
    private Float rad = 0f;

    public HuoDongView(Context context, float height, float width, float radius) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mContext = context;
        // All four circles share one center at the middle of the given width and height, and one
        // color. Only their alpha differs, rising from 0.6 to 1.0.
        v1 = new ViewCircle(context, width / 2f, height / 2f, rad, Color.parseColor("#ff7978"));
        v1.setAlpha(0.6f);
        v2 = new ViewCircle(context, width / 2f, height / 2f, rad, Color.parseColor("#ff7978"));
        v2.setAlpha(0.8f);
        v3 = new ViewCircle(context, width / 2f, height / 2f, rad, Color.parseColor("#ff7978"));
        v3.setAlpha(0.9f);
        v4 = new ViewCircle(context, width / 2f, height / 2f, rad, Color.parseColor("#ff7978"));
        v4.setAlpha(1.0f);
        mImageDownloader = new ImageDownLoader(mContext);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public ViewCircle getV1() {
        return v1;
    }

    public void setV1(ViewCircle v1) {
        this.v1 = v1;
    }

    public ViewCircle getV2() {
        return v2;
    }

    public void setV2(ViewCircle v2) {
        this.v2 = v2;
    }

    public ViewCircle getV3() {
        return v3;
    }

    public void setV3(ViewCircle v3) {
        this.v3 = v3;
    }

    public ViewCircle getV4() {
        return v4;
    }

    public void setV4(ViewCircle v4) {
        this.v4 = v4;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public View addMoreView() {
        FrameLayout.LayoutParams flp = null;
        // execute returns at once, and onPostExecute is posted to the main thread. When this is
        // called on the main thread, framlayout is therefore assigned below before onPostExecute
        // uses it.
        download_task = new DownloadTask().execute();
        flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        framlayout = new FrameLayout(mContext);
        framlayout.setLayoutParams(flp);
        return framlayout;
    }


    private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null download result falls back to the bundled drawable, cropped round by the
            // downloader.
            if (result != null) {
                bmp = result;
            } else {
                // 默认图片
                Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.activity2);
                bmp = mImageDownloader.toRoundBitmap(defaultBitmap);
            }
            // Children added later draw on top, so v4 (opaque) covers the lighter circles and the
            // Panel's bitmap lies over all of them.
            framlayout.addView(v1);
            framlayout.addView(v2);
            framlayout.addView(v3);
            framlayout.addView(v4);
            // bmp is assigned above, before the Panel that draws it exists.
            framlayout.addView(new Panel(mContext));
            super.onPostExecute(result);
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            // Runs off the main thread and reads url, so setUrl must come before addMoreView.
            return mImageDownloader.getBmp(mContext,
                    mContext.getResources(), R.drawable.activity2, url);

        }

    }

    class Panel extends View {
        public Panel(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {

            // Color.alpha of a fully transparent color is 0, and drawing color 0 in the default
            // SRC_OVER mode leaves the canvas unchanged.
            canvas.drawColor(Color.alpha(Color.parseColor("#00000000")));
            canvas.drawBitmap(bmp, cX - r, cY - r, null);

        }

    }
}
