package kjkj.zhaocai.wealth.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kjkj.zhaocai.wealth.object.HttpSubtask;

/**
 * Loads pictures by URL for list rows, avatars and banners: the default drawable shows at once,
 * the picture is downloaded off the main thread into a file cache (the app's cache dir,
 * images/md5(url).image) and a memory cache, and set on the view on the main thread. A view that
 * was asked for another URL in the meantime (a recycled list row) keeps the newer one.
 * round == 1 gives the round avatar form (toRoundBitmap); sampleSize below 1 counts as 1.
 */
public class ImageDownLoader {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Context context;
	/** the cache key each view waits for, so only the latest request of a view is shown */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();

	public ImageDownLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Shows defaultResId in view, then the picture at url once it is loaded. A failed load keeps
	 * the default.
	 */
	public void downloadImage(int round, Resources res, int defaultResId, String url, final ImageView view, int sampleSize) {
		final String key = cacheKey(round, url);
		Bitmap cached = memoryCache.get(key);
		synchronized (wanted) {
			wanted.put(view, key);
		}
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(defaultResId);
		load(round, url, sampleSize, key, new OnBitmapBack() {
			public void onBitmap(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}, view);
	}

	/**
	 * Like downloadImage, but the picture becomes the background of layout.
	 */
	public void downloadDrawable(int round, final Resources res, int defaultResId, String url, final RelativeLayout layout, int sampleSize) {
		final String key = cacheKey(round, url);
		Bitmap cached = memoryCache.get(key);
		synchronized (wanted) {
			wanted.put(layout, key);
		}
		if (cached != null) {
			layout.setBackgroundDrawable(new BitmapDrawable(res, cached));
			return;
		}
		layout.setBackgroundResource(defaultResId);
		load(round, url, sampleSize, key, new OnBitmapBack() {
			public void onBitmap(Bitmap bitmap) {
				layout.setBackgroundDrawable(new BitmapDrawable(res, bitmap));
			}
		}, layout);
	}

	/**
	 * For list rows that set the bitmap themselves: the picture when it is already in memory,
	 * otherwise the default bitmap while the picture loads in the background for the row's next
	 * bind.
	 */
	public Bitmap downloadInsureDrawable(Context context, Resources res, int defaultResId, String url, int sampleSize) {
		final String key = cacheKey(0, url);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			return cached;
		}
		load(0, url, sampleSize, key, null, null);
		return BitmapFactory.decodeResource(res, defaultResId);
	}

	/**
	 * Blocking (call it off the main thread): the picture at url from the caches or the network,
	 * or the default bitmap when it cannot be loaded.
	 */
	public Bitmap getBmp(Context context, Resources res, int defaultResId, String url) {
		String key = cacheKey(0, url);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			bitmap = loadBitmap(url, 1);
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
		}
		return bitmap != null ? bitmap : BitmapFactory.decodeResource(res, defaultResId);
	}

	/**
	 * The largest centred circle of bitmap, transparent outside it, as a new square bitmap.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		// only the pixels under the circle are kept
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	interface OnBitmapBack {
		void onBitmap(Bitmap bitmap);
	}

	static String cacheKey(int round, String url) {
		return (round == 1 ? "round:" : "") + (url == null ? "" : url);
	}

	private void load(final int round, final String url, final int sampleSize, final String key,
			final OnBitmapBack back, final View view) {
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = loadBitmap(url, sampleSize);
				if (bitmap == null) {
					return;
				}
				if (round == 1) {
					bitmap = toRoundBitmap(bitmap);
				}
				memoryCache.put(key, bitmap);
				if (back == null) {
					return;
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					public void run() {
						String latest;
						synchronized (wanted) {
							latest = wanted.get(view);
						}
						if (key.equals(latest)) {
							back.onBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * The picture from the file cache, else downloaded into it first; null when it cannot be had.
	 */
	Bitmap loadBitmap(String url, int sampleSize) {
		if (url == null || url.length() == 0) {
			return null;
		}
		File dir = new File(context.getCacheDir(), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, Encryptor.md5(url) + ".image");
		if (!file.exists() && !requestFile(url, file)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(sampleSize, 1);
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			// not a picture: fetch it again next time
			file.delete();
		}
		return bitmap;
	}

	/**
	 * Downloads url to a ".cache" file beside file and renames it when complete, so a partial
	 * download never stands under the cache name.
	 */
	private boolean requestFile(String url, File file) {
		File tmp = new File(file.getParentFile(), file.getName() + "." + Thread.currentThread().getId() + ".cache");
		HttpURLConnection conn = null;
		boolean success = false;
		try {
			conn = (HttpURLConnection) new URL(HttpSubtask.serverUrl(url)).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					FileOutputStream os = new FileOutputStream(tmp);
					try {
						byte[] buff = new byte[20 * 1024];
						int readlen;
						while ((readlen = is.read(buff)) != -1) {
							os.write(buff, 0, readlen);
						}
					} finally {
						os.close();
					}
				} finally {
					is.close();
				}
				success = tmp.renameTo(file);
			}
		} catch (Exception e) {
			Log.i("ImageDownLoader", "load failed: " + url + " " + e);
		} finally {
			if (tmp.exists()) {
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return success;
	}

}
