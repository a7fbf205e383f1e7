/*
 * Decodes image files into Bitmaps, either scaled down toward a target size or cropped into a
 * centred circle.
 */
package com.android.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.FileInputStream;
import java.io.InputStream;

/** PNG图片处理帮助类 */
public class PngHelper {

	public static Bitmap getRoundBmp(String filePath) {
		Bitmap bitmap = null;
		try{
			InputStream is = new FileInputStream(filePath);
			bitmap = getRoundBmp(is);
		}catch(Exception e){
		}
		return bitmap;
	}

	public static Bitmap decodeFile(String filepath, int designWidth, int designHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options without allocating pixels,
			// which is why the file is opened twice.
			options.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(filepath);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			// The sample size is the larger whole-number ratio of real to target size, at least 1.
			// For example, a 1000x600 image with a 200x200 target gives max(5,3)=5.
			int scaleX = options.outWidth/designWidth;
			int scaleY = options.outHeight/designHeight;
			int inSampleSize = Math.max(scaleX, scaleY);
			inSampleSize = Math.max(inSampleSize, 1);
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;

			fis = new FileInputStream(filepath);
			bitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	public static Bitmap getRoundBmp(InputStream is) {
		Bitmap src = BitmapFactory.decodeStream(is);
		int width = src.getWidth();
		int height = src.getHeight();
		// A filled circle with the shorter side as its diameter is drawn, then SRC_IN keeps source
		// pixels only inside it. The offsets centre the crop: a 300x200 image gives size 200 and
		// is drawn at x=-50. The source is recycled, so the caller owns only the result.
		int size = Math.min(width, height);
		Bitmap des = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas(des);
		canvas.drawCircle(size/2, size/2, size/2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, -(width-size)/2, -(height-size)/2, paint);
		src.recycle();
		return des;
	}
	
}
