/*
 * Downloads a URL into a fixed folder on external storage and names the file after Encryptor.md5
 * of the URL, so a second request for the same URL finds the file and skips the network. The body
 * is first written to a timestamped .tmp file and then renamed into place, so the final path
 * appears only once the download is complete; the temp file is deleted in every case.
 */
package com.android.library.utils;

import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kjkj.zhaocai.wealth.utils.Encryptor;

/** 文件下载类：基于URL将文件下载到本地缓存 */
public class FileLoader {

	public static String getSavePath(String url, String format) {
		String fpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		fpath += "/com/android/library/download/";
		File file = new File(fpath);
		if(!file.exists()) {
			file.mkdirs();
		}
		int index = url.lastIndexOf(".");
		String suffix = index>0 ? url.substring(index) : null;
		if(suffix!=null && suffix.indexOf('/')<0 && suffix.indexOf('\\')<0)
			fpath += Encryptor.md5(url)+suffix;
		else
			fpath += Encryptor.md5(url) + format;
		return fpath;
	}

	public static boolean requestFile(String url) {
		return requestFile(url, ".file");
	}
	
	public static boolean requestFile(String url, String format) {
		String fpath = getSavePath(url != null ? url : "", format);
		File file = new File(fpath);
		boolean success = true;
		if(!file.exists()) {
			String tmppath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/"+System.currentTimeMillis()+"_"+file.getName()+".tmp";
			HttpURLConnection conn = null;
			try {
				URL mUrl = new URL(url);
				conn = (HttpURLConnection)mUrl.openConnection();
				conn.setConnectTimeout(5*1000);
				conn.setReadTimeout(5*1000);
				conn.connect();
				if(conn.getResponseCode()==200) {
					InputStream is = conn.getInputStream();
					try {
						FileHelper.writeToFile(tmppath, is);
					} finally {
						is.close();
					}
					file = new File(tmppath);
					success = file.renameTo(new File(fpath));
				} else{
					success = false;
				}
			} catch (Exception e) {
				success = false;
			} finally{
				if(conn != null) {
					conn.disconnect();
				}
				file = new File(tmppath);
				if(file.exists()) {
					file.delete();
				}
			}
		}
		return success;
	}

}
