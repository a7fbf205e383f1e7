/*
 * Runs HTTP requests off the main thread through one shared pool. Each public method wraps its
 * arguments in an HttpSubtask, gives it the main-thread Handler, submits the task's runnable and
 * returns the task to the caller. executePost first adds version and platform fields to the JSON
 * parameters and can wrap them, encoded by SafeEncode, under a single key.
 */
package kjkj.zhaocai.wealth.object;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kjkj.zhaocai.wealth.App;

import org.json.JSONObject;

public class HttpRequest {

	/**
	 * Bound to the main looper so tasks can post listener callbacks to the UI thread.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * At most three requests run at once; further tasks wait in the pool's queue.
	 */
	final ExecutorService executor = Executors.newFixedThreadPool(3);
	static HttpRequest instance = null;
	private HttpRequest() {
	}

	/**
	 * Creates the single shared instance on first call and returns it on every later call.
	 */
	public static HttpRequest getInstance() {
		if (instance == null)
			instance = new HttpRequest();
		return instance;
	}

	public interface ResultListener {
		public void onRightResult(String result);

		public void onErrorResult(String result);
	}

	public HttpSubtask execute_get(String url, ResultListener listener) {
		HttpSubtask task = new HttpSubtask(1, url, null, listener);
		task.mHandler = mHandler;
		executor.execute(task.runnable);
		return task;
	}

	// When safe is set, the parameters are sent encoded under "safejson"
	public HttpSubtask executePost(boolean safe, String url,
			JSONObject params, ResultListener listener) {
		JSONObject tmp = new JSONObject();
		try {
			params.put("version", App.getVersionName());
			params.put("tagfrom ", "android");
			tmp.put("safejson",
					params != null ? SafeEncode.encodeZhaocai(params.toString())
							: "{}");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without safe, the raw params are sent, already carrying the added version and tagfrom
		// fields, and the encoded wrapper is discarded.
		if (!safe) {
			tmp = params;
		}
		HttpSubtask task = new HttpSubtask(2, url,
				tmp,
				listener);
		task.mHandler = mHandler;
		executor.execute(task.runnable);
		return task;
	}

	public HttpSubtask uploadFile(String url, Map<String, String> params,
			Map<String, File> files, ResultListener listener) {
		HttpSubtask task = new HttpSubtask(url, params, files, listener);
		task.mHandler = mHandler;
		executor.execute(task.runnable);
		return task;
	}

	public HttpSubtask uploadFiles(String url, Map<String, String> params,
			List<String> paramsFile, ResultListener listener) {
		HttpSubtask task = new HttpSubtask(url, params, paramsFile, listener);
		task.mHandler = mHandler;
		executor.execute(task.runnable);
		return task;
	}

}
