/*
 * Runs one HTTP GET or POST on whatever thread runs its TaskRunnable and hands the outcome back
 * through mHandler. The listener gets the body on success, or a fixed error message when the body
 * is null. mHandler is not set in the constructor, so it must be assigned before the runnable
 * runs. Clearing the listener, by cancle or after the first delivery, makes any later result be
 * dropped.
 */
package com.android.library.utils;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.utils.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class HttpSubtask {

	TaskRunnable runnable;
	Handler mHandler;
	String url;
	JSONObject params;
	HttpRequest.ResultListener listener;
	boolean post;

	HttpSubtask(boolean post, String url, JSONObject params, HttpRequest.ResultListener listener) {
		this.post = post;
		// the zhaocai.server setting may point the request at another server
		this.url = kjkj.zhaocai.wealth.object.HttpSubtask.serverUrl(url);
		this.params = params;
		this.listener = listener;
		runnable = new TaskRunnable();
	}

	/**
	 * Only drops the listener; the request still runs to the end and its result is discarded on
	 * the handler thread.
	 */
	public void cancle() {
		listener = null;
	}

	class TaskRunnable implements Runnable {

		@Override
		public void run() {
			final String response;
			if(post)
				response = executePost();
			else
				response = execute_get();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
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

		/**
		 * A non-200 reply still yields a string, read from the error stream, so only a thrown
		 * exception gives null and the error callback.
		 */
		private String execute_get() {
			String result;
			HttpURLConnection conn = null;
			try {
				URL mUrl = new URL(url);
				conn = (HttpURLConnection) mUrl.openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.connect();

				Log.i("----", "hello");
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					try {
						result = StringUtils.stringFromStream(is);
					} finally {
						is.close();
					}
				} else {
					InputStream is = conn.getErrorStream();
					try {
						result = StringUtils.stringFromStream(is);
					} finally {
						is.close();
					}
				}
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
				Log.i("----", "error");
			} finally {
				if (conn != null)
					conn.disconnect();
			}
			return result;
		}

		/**
		 * Unlike the GET path, any status other than 200 returns null. The params object is sent
		 * as a UTF-8 JSON body, and with null params the POST has no body. The connection manager
		 * is shut down in finally, so each call uses a fresh client.
		 */
		private String executePost() {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
				httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("Content-Type", "application/json");
				httpPost.addHeader("charset", "UTF-8");
				if (params != null) {
					httpPost.setEntity(new StringEntity(params.toString(), "UTF-8"));
				}
				HttpResponse response = httpclient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					String result = StringUtils.stringFromStream(is);
					is.close();
					return result;
				} else
					return null;
			} catch (Exception e) {
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}

	}
}
