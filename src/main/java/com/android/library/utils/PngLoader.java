/*
 * Loads images into ImageViews on a thread pool sized to the CPU count, reusing FileLoader's
 * cache, and binds each result on the main thread. loadlist holds one PngObject per view with the
 * URL it should show, guarded by synclock. Each load task compares its starting URL with the
 * entry's current URL, so a result arriving after the view got another URL or was removed is
 * recycled instead of shown.
 */
package com.android.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PngLoader {
	private Handler mHandler;
	private ExecutorService executor;
	List<PngObject> loadlist;
	private Object synclock;
	private static PngLoader instance;
	
	private PngLoader() {
		Looper uiLooper = Looper.getMainLooper();
		mHandler = new Handler(uiLooper);
		loadlist = new ArrayList<PngObject>();
		synclock = new Object();
		int cpuNums = Runtime.getRuntime().availableProcessors();
		executor = Executors.newFixedThreadPool(cpuNums);
	}

	public static PngLoader getInstance() {
		if (instance == null)
			instance = new PngLoader();
		return instance;
	}

	/**
	 * Matches by reference identity, so each view has at most one entry.
	 */
	PngObject findObject(ImageView view) {
		PngObject result = null;
		synchronized (synclock) {
			for (PngObject object : loadlist) {
				if (object.box == view) {
					result = object;
					break;
				}
			}
		}
		return result;
	}

	public void appendImage(ImageView view, String url) {
		if (url == null)
			url = "";
		PngObject object = findObject(view);
		synchronized (synclock) {
			if (object == null) {
				PngObject object1 = new PngObject(view, url);
				loadlist.add(object1);
				executor.execute(new PngThread(url, object1));
			} else if (!object.url.equals(url)) {
				object.url = url;
				recycleData(object);
				executor.execute(new PngThread(url, object));
			}
		}
	}

	public void removeImage(ImageView view) {
		PngObject object = findObject(view);
		synchronized (synclock) {
			if (object != null) {
				loadlist.remove(object);
				recycleData(object);
			}
		}
	}

	/**
	 * Clears the view before recycling so it never draws a recycled bitmap.
	 */
	private void recycleData(PngObject object) {
		if (object.png != null) {
			object.box.setImageBitmap(null);
			object.png.recycle();
		}
	}

	class PngObject {
		ImageView box;
		String url;
		Bitmap png;

		public PngObject(ImageView box, String url) {
			this.box = box;
			this.url = url;
		}
	}

	class PngThread implements Runnable {
		final String begurl;
		final PngObject object;
		
		public PngThread(String url, PngObject object) {
			this.begurl = url;
			this.object = object;
		}

		@Override
		public void run() {
			String savepath = FileLoader.getSavePath(begurl, ".png");
			if (new File(savepath).exists())
				loadFromLocal();
			else
				loadFromCloud();
		}
		

		public void bindImagePng(Bitmap bitmap) {
			// Runs on the main thread. Both checks are needed because removeImage deletes the
			// entry without changing its URL.
			if (object.url.equals(begurl) && loadlist.contains(object)) {
				object.png = bitmap;
				object.box.setImageBitmap(bitmap);
			} else if (bitmap != null)
				bitmap.recycle();
		}

		public void loadFromLocal() {
			try {
				String savepath = FileLoader.getSavePath(begurl, ".png");
				FileInputStream fis = new FileInputStream(savepath);
				final Bitmap bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						bindImagePng(bitmap);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void loadFromCloud() {
			boolean success = false;
			// Tries the download up to three times, stopping early once the view has moved to
			// another URL. On success the file is read back through loadFromLocal, so cached and
			// downloaded images bind the same way.
			for (int i = 0; i < 3; i++) {
				success = FileLoader.requestFile(begurl, ".png");
				if (success || !object.url.equals(begurl))
					break;
			}
			if (success)
				loadFromLocal();
		}

	}

}
