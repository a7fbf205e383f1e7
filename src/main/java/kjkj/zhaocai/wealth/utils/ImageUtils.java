/*
 * Two static bitmap helpers: stretching a bitmap to an exact size, and decoding one from a file
 * path.
 */
package kjkj.zhaocai.wealth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 头像、照片用的图片工具
 */
public class ImageUtils {

	/**
	 * 把图片缩放到 newWidth x newHeight（宽高各自缩放，不保持比例）。bm 为空或目标尺寸不大于 0 时返回 bm。
	 */
	public static Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
		if (bm == null || newWidth <= 0 || newHeight <= 0)
			return bm;
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Each axis scales on its own: 200x100 to 100x100 gives 0.5 and 1.0, so the picture is
		// squeezed horizontally.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The last argument turns on filtering, which smooths the resampled pixels.
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**
	 * 从文件路径读出图片；路径为空或文件不能解码时返回 null。
	 */
	public static Bitmap getBitmapByPath(String filePath) {
		if (filePath == null || filePath.length() == 0)
			return null;
		return BitmapFactory.decodeFile(filePath);
	}
}
