/*
 * Shares decoded bitmaps among views. Each distinct cloud URL or local path gets a single
 * ImageInfo, and its use count is the number of views currently mapped to it. displayImage maps
 * the view to that entry, shows any bitmap it already has, and starts a BitmapTask on the pool
 * only when the entry is new. The task downloads the image to external storage, decodes it, and
 * posts freshImageView to the main thread to fill every view that uses it. DeleteTask runs on the
 * main thread about 360 ms after the last schedule and again after every run. It drops views whose
 * root is no longer a window decor and frees entries whose count has fallen to zero.
 */
package kjkj.zhaocai.wealth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kjkj.zhaocai.wealth.object.HttpSubtask;

public class ImagePool {
	
	/**
	 * This lock guards imagelist, reference, abortView, each entry's use count, and the bitmap
	 * assignment.
	 */
	private Object synObject = new Object();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private LinkedList<ImageInfo> imagelist = new LinkedList<ImageInfo>();
	private HashMap<View, ImageInfo> reference = new HashMap<View, ImageInfo>();
	private LinkedList<View> abortView = new LinkedList<View>();
	/**
	 * The pool has one thread per processor, capped at four.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(Math.min(Runtime.getRuntime().availableProcessors(), 4));
	static ImagePool instance;
	private DeleteTask mRunnable;
	
	private ImagePool() {}
	
	public static ImagePool getInstance() {
		if (instance == null) {
			instance = new ImagePool();
		}
		return instance;
	}

	private ImageInfo getCacheImage(boolean cloudImg, String imgWhere) {
		ImageInfo image = null;
		for(ImageInfo info : imagelist) {
			if (info.cloudImg == cloudImg && info.imgWhere.equals(imgWhere)) {
				image = info;
				break;
			}
		}
		return image;
	}
	
	/**
	 * Releases views that left the window and images no longer in use, then reschedules itself.
	 */
	class DeleteTask implements Runnable {
		@Override
		public void run() {
			// Detached views are gathered into abortView first and removed afterwards, because
			// removing keys from the map while iterating its keySet would throw
			// ConcurrentModificationException.
			synchronized (synObject) {
				Set<View> set = reference.keySet();
				for(View view : set) {
					if (!isAttachToWindow(view)) {
						abortView.add(view);
						setImageBitmap(view, null);
					}
				}
				for(View view : abortView) {
					ImageInfo image = reference.remove(view);
					image.usecount--;
				}
				abortView.clear();
				int size = imagelist.size();
				// The loop walks backwards so that removing by index does not shift the entries
				// still to be visited.
				for(int i=size - 1; i>=0; i--) {
					ImageInfo image = imagelist.get(i);
					if (image.usecount <= 0) {
						imagelist.remove(i);
						// Deleting sets isDelete, which makes any BitmapTask still running for
						// this entry stop or recycle its result.
						image.delete();
						Log.i("---", "delete unuse image");
					}
				}
			}
			invokeAutoDestroy();
		}
	}
	
	class BitmapTask implements Runnable {
		
		final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		final ImageInfo image;
		
		public BitmapTask(ImageInfo image) {
			this.image = image;
		}
		
		public void run() {
			if (image.isDelete) {
				return;
			}
			String filepath = null;
			if (image.cloudImg) {
				boolean success = false;
				// The download is tried up to three times. It stops early if the entry was deleted
				// in the meantime.
				for(int i=0; i<3; i++) {
					success = requestFile(image.imgWhere);
					if (success) {
						break;
					}
					if (image.isDelete) {
						break;
					}
				}
				if (success) {
					filepath = getSavePath(image.imgWhere);
				}
			} else {
				filepath = image.imgWhere;
			}
			if (image.isDelete) {
				return;
			}
			if (filepath == null) {
				return;
			}
			final Bitmap imageBmp = decodeImage(filepath);
			if (imageBmp == null) {
				return;
			}
			// The deleted check is repeated under the lock because DeleteTask deletes entries
			// while holding the same lock. Without it, a freshly decoded bitmap could be stored on
			// a recycled entry and never freed.
			synchronized (synObject) {
				if (image.isDelete) {
					imageBmp.recycle();
					return;
				}
				image.imageBmp = imageBmp;
			}
			mHandler.post(new Runnable() {
				public void run() {
					freshImageView(image);
				}
			});
		}
		
		/**
		 * Each byte becomes two uppercase hex characters, high nibble first. For example, 0xA5
		 * becomes "A5".
		 */
		public String toHexString(byte[] b) {
			StringBuilder sb = new StringBuilder(b.length * 2);
			for (int i = 0; i < b.length; i++) {
				sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
				sb.append(HEX_DIGITS[b[i] & 0xf]);
			}
			return sb.toString();
		}
		
		/**
		 * Returns "" if the digest cannot be computed.
		 */
		public String md5(String string) {
			String result = "";
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.update(string.getBytes());
				byte[] b = messageDigest.digest();
				result = toHexString(b);
			} catch (Exception e) {
			}
			return result;
		}
		
		/**
		 * This is the final file name for a URL. If external storage is null it returns "", and no
		 * file exists at that path.
		 */
		String getSavePath(String url) {
			String path = "";
			File file = Environment.getExternalStorageDirectory();
			if(file != null) {
				String dir = file.getAbsolutePath() + "/zhaocai/images/";
				File dirFile = new File(dir);
				if(!dirFile.exists()){
					dirFile.mkdirs();
				}
				path = dir + md5(url) + ".image";
			}
			return path;
		}
		
		/**
		 * Downloads are written here first and only renamed to the save path once complete, so a
		 * partial file never looks finished.
		 */
		String getLoadPath(String url) {
			File file = Environment.getExternalStorageDirectory();
			String dir = file.getAbsolutePath() + "/zhaocai/images/";
			File dirFile = new File(dir);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			return dir + md5(url) + ".cache";
		}
		
		Bitmap decodeImage(String path) {
			Bitmap bitmap = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileInputStream fis = new FileInputStream(path);
				BitmapFactory.decodeStream(fis, null, options);
				fis.close();
				// The scale is the smaller of the two ratios to 1920 in integer division, and
				// never less than 1. For example, 4000x3000 gives 2 and 1, so the scale is 1.
				// 4000x4000 gives 2 and 2, so the scale is 2, and each side is halved.
				int xScale = options.outWidth / 1920;
				int yScale = options.outHeight / 1920;
				int scale = Math.max(Math.min(xScale, yScale), 1);
				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;
				FileInputStream bitmapStream = new FileInputStream(path);
				bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
				bitmapStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		
		void writeFile(InputStream is, String filepath) throws IOException {
			FileOutputStream os = new FileOutputStream(filepath);
			try {
				byte [] buff = new byte[50 * 1024];
				int readlen = 0;
				while((readlen = is.read(buff)) > 0) {
					os.write(buff, 0, readlen);
				}
			} finally {
				os.close();
			}
		}
		
		boolean requestFile(String url) {
			HttpURLConnection conn = null;
			boolean success = false;
			String savePath = getSavePath(url);
			String loadPath = getLoadPath(url);
			// An image already saved on disk counts as success without any network request.
			if (new File(savePath).exists()) {
				return true;
			}
			try {
				URL mUrl = new URL(HttpSubtask.serverUrl(url));
				conn = (HttpURLConnection) mUrl.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					writeFile(is, loadPath);
					is.close();
					new File(loadPath).renameTo(new File(savePath));
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The temporary file is removed in every case. This covers a failed download or a
				// rename that did not happen.
				File file = new File(loadPath);
				if (file.exists()) {
					file.delete();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return success;
		}
	}

	private boolean isAttachToWindow(View view) {
		View rootView = view.getRootView();
		String className;
		if (rootView != null) {
			className = rootView.getClass().getName();
		} else {
			className = "";
		}
		// The view counts as attached only when its root view's class name ends with one of these
		// two names.
		return className.endsWith("DecorView") || className.endsWith("ViewRootImpl");
	}
	
	/**
	 * Reflection lets any view type that has a public setImageBitmap(Bitmap) be used. Views
	 * without that method just log the exception.
	 */
	private void setImageBitmap(View view, Bitmap bmp) {
		try {
			Class<?> mClass = view.getClass();
			Method method = mClass.getMethod("setImageBitmap", Bitmap.class);
			method.setAccessible(true);
			method.invoke(view, bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the main thread through mHandler. Several views can share one entry, so every view
	 * mapped to this entry gets the bitmap.
	 */
	private void freshImageView(ImageInfo image) {
		synchronized (synObject) {
			Set<Map.Entry<View, ImageInfo>> set = reference.entrySet();
			Iterator<Map.Entry<View, ImageInfo>> it = set.iterator();
			while(it.hasNext()) {
				Map.Entry<View, ImageInfo> entry = it.next();
				if (entry.getValue() == image) {
					setImageBitmap(entry.getKey(), image.imageBmp);
				}
			}
		}
	}
	
	/**
	 * A null location is stored as "", so it can be compared and cached like any other key.
	 */
	private void displayImage(boolean cloudImg, View view, String where) {
		if (view != null) {
			if (where == null) {
				where = "";
			}
			boolean newImageTask = false;
			ImageInfo newImage;
			synchronized (synObject) {
				newImage = getCacheImage(cloudImg, where);
				if (newImage == null) {
					newImage = new ImageInfo(cloudImg, where);
					imagelist.add(newImage);
					newImageTask = true;
				}
				// If the view switches to a different entry, the old entry's count drops and the
				// new entry's count rises. If the view keeps the same entry, both counts stay
				// unchanged.
				if (reference.containsKey(view)) {
					ImageInfo oldImage = reference.get(view);
					if (!newImage.equals(oldImage)) {
						reference.remove(view);
						oldImage.usecount--;
						reference.put(view, newImage);
						newImage.usecount++;
					}
				} else {
					reference.put(view, newImage);
					newImage.usecount++;
				}
			}
			// A new entry has no bitmap yet, so this clears the view until the task posts the
			// result.
			setImageBitmap(view, newImage.imageBmp);
			if (newImageTask) {
				executor.execute(new BitmapTask(newImage));
			}
			invokeAutoDestroy();
		}
	}
	
	/**
	 * Cancelling the previous DeleteTask first means only one cleanup is pending at a time, and
	 * each call pushes it 360 ms later.
	 */
	private void invokeAutoDestroy() {
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		mRunnable = new DeleteTask();
		mHandler.postDelayed(mRunnable, 360L);
	}

	public void displayCloudImage(View view, String imageUrl, int default_ic) {
		displayImage(true, view, imageUrl);
	}
	
	public void displayCloudImage(View view, String imageUrl) {
		displayImage(true, view, imageUrl);
	}
	
	public void displayLocalImage(View view, String filepath) {
		displayImage(false, view, filepath);
	}

}
