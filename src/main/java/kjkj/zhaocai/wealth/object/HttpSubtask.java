package kjkj.zhaocai.wealth.object;

import android.os.Handler;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kjkj.zhaocai.wealth.utils.StringUtils;

import org.json.JSONObject;

/**
 * One HTTP request started by HttpRequest: GET (method 1), JSON POST (method 2) or a multipart
 * upload. runnable runs on HttpRequest's executor and hands the result to the listener on
 * mHandler's thread (the main thread), so mHandler must be set before runnable runs.
 * executePost/execute_get are the same requests, blocking, for callers on their own threads.
 */
public class HttpSubtask {

	/** JVM property that points every connection of the app at another server, e.g. http://127.0.0.1:8123 */
	public static final String SERVER_PROPERTY = "zhaocai.server";

	static final int METHOD_GET = 1;
	static final int METHOD_POST = 2;
	static final String BOUNDARY = "----zhaocaiFormBoundary7MA4YWxkTrZu0gW";

	Runnable runnable;
	Handler mHandler;
	final int method;
	final String url;
	JSONObject params;
	Map<String, String> textParams;
	Map<String, File> files;
	HttpRequest.ResultListener listener;

	HttpSubtask(int method, String url, JSONObject params, HttpRequest.ResultListener listener) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.listener = listener;
		runnable = new TaskRunnable();
	}

	/**
	 * Upload: the text params and the files go as multipart/form-data, each file under its key.
	 */
	HttpSubtask(String url, Map<String, String> params, Map<String, File> files, HttpRequest.ResultListener listener) {
		this.method = METHOD_POST;
		this.url = url;
		this.textParams = params;
		this.files = files;
		this.listener = listener;
		runnable = new TaskRunnable();
	}

	/**
	 * Upload of files given by path: each file goes under its own file name as key.
	 */
	HttpSubtask(String url, Map<String, String> params, List<String> paramsFile, HttpRequest.ResultListener listener) {
		this.method = METHOD_POST;
		this.url = url;
		this.textParams = params;
		this.files = new LinkedHashMap<String, File>();
		if (paramsFile != null) {
			for (String path : paramsFile) {
				File file = new File(path);
				files.put(file.getName(), file);
			}
		}
		this.listener = listener;
		runnable = new TaskRunnable();
	}

	/**
	 * Only drops the listener. The request still runs, but its result is discarded.
	 */
	public void cancle() {
		listener = null;
	}

	class TaskRunnable implements Runnable {

		@Override
		public void run() {
			final String response;
			if (files != null)
				response = upload(url, textParams, files);
			else if (method == METHOD_POST)
				response = executePost(url, params);
			else
				response = execute_get(url);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The listener is cleared after the first delivery, so each task reports at
					// most once.
					if (listener != null) {
						if (response != null)
							listener.onRightResult(response);
						else
							listener.onErrorResult("连接服务器失败");
						listener = null;
					}
				}
			});
		}
	}

	/**
	 * The URL a connection really goes to: when the system property zhaocai.server is set (e.g.
	 * "http://127.0.0.1:8123"), it replaces the scheme, host and port of url; path and query stay,
	 * except that a path starting with "//" starts with one "/" there:
	 * "https://api.example//index.php?m=a" becomes "http://127.0.0.1:8123/index.php?m=a".
	 * Unset, or for a url without "scheme://", url is returned as it is.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		int hostStart = url.indexOf("://");
		if (hostStart < 0) {
			return url;
		}
		hostStart += 3;
		// the host part ends at the first '/', '?' or '#'
		int hostEnd = url.length();
		for (char c : new char[] {'/', '?', '#'}) {
			int index = url.indexOf(c, hostStart);
			if (index >= 0 && index < hostEnd) {
				hostEnd = index;
			}
		}
		server = server.trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		String rest = url.substring(hostEnd);
		// "//index.php" is sent as "/index.php": a request path that starts with "//" reads as
		// "//authority" to URI parsers (the JDK's HTTP server finds no context for it), and the
		// app's servers answer both the same
		while (rest.startsWith("//")) {
			rest = rest.substring(1);
		}
		return server + rest;
	}

	/**
	 * Blocking GET. A body read from the error stream on a non-200 status is returned too; only an
	 * exception gives null.
	 */
	public static String execute_get(String url) {
		String result;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();
			InputStream is = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
			result = is == null ? "" : StringUtils.stringFromStream(is);
			if (is != null)
				is.close();
		} catch (Exception e) {
			result = null;
			Log.i("HttpSubtask", "get failed: " + url + " " + e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}

	/**
	 * Blocking POST of params as JSON text (no body when params is null). Any status but 200, or
	 * any exception, gives null.
	 */
	public static String executePost(String url, JSONObject params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			// Connect timeout is 15 s and read timeout is 10 s.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("charset", "UTF-8");
			if (params != null) {
				byte[] body = params.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			return readOk(conn);
		} catch (Exception e) {
			Log.i("HttpSubtask", "post failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Blocking multipart/form-data POST: one part per text param, then one per file (its key as
	 * field name, its file name as filename). Any status but 200, or any exception, gives null.
	 */
	static String upload(String url, Map<String, String> params, Map<String, File> files) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setRequestProperty("charset", "UTF-8");
			DataOutputStream os = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					os.write(("--" + BOUNDARY + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
							+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
				}
			}
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				os.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				FileInputStream fis = new FileInputStream(file);
				try {
					byte[] buff = new byte[20 * 1024];
					int readlen;
					while ((readlen = fis.read(buff)) != -1) {
						os.write(buff, 0, readlen);
					}
				} finally {
					fis.close();
				}
				os.write("\r\n".getBytes("UTF-8"));
			}
			os.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			os.close();
			return readOk(conn);
		} catch (Exception e) {
			Log.i("HttpSubtask", "upload failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String readOk(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != 200)
			return null;
		InputStream is = conn.getInputStream();
		String result = StringUtils.stringFromStream(is);
		is.close();
		return result;
	}

}
