/*
 * Downloads a file from a URL to external storage on its own thread and reports progress,
 * completion or a size mismatch to a listener through mHandler. run removes any earlier files,
 * then calls get until one attempt succeeds or the task is cancelled. Each get streams into a
 * hidden temporary file, resuming with an HTTP range from that file's current length, and renames
 * it to the .apk path only when the received size checks out. cancleTask may run on another
 * thread: it sets the volatile flag and disconnects the shared connection so that a blocked read
 * returns.
 */
package kjkj.zhaocai.wealth.tools;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.MD5;

public class AppLoader extends Thread{
	/**
	 * Bound to the thread that constructs the loader, so that thread needs a Looper, and every
	 * listener callback runs on it.
	 */
	Handler mHandler = new Handler();
	final String file_url;
	OnLoaderListener listener;
	
	volatile boolean isCancle = false;
	boolean download = false;

	/**
	 * Both paths use one directory and a name built from MD5.GetMD5Code of the URL, so a given URL
	 * maps to the same temporary and final file each time. The temporary name starts with a dot,
	 * and a relative sdcard path is used when external storage is not mounted.
	 */
	static String getApkPath(String fileurl){
		boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED);
		String path = sdCardExist?Environment.getExternalStorageDirectory()+"/zhaocai/zip/{0}.apk":"sdcard/zhaocai/zip/{0}.apk";
		return MessageFormat.format(path, MD5.GetMD5Code(fileurl));
	}
	
	static String getTmpPath(String fileurl){
		boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED);
		String path = sdCardExist?Environment.getExternalStorageDirectory()+"/zhaocai/zip/.{0}.download":"sdcard/zhaocai/zip/.{0}.download";
		return MessageFormat.format(path, MD5.GetMD5Code(fileurl));
	}
	
	public AppLoader(String file_url,OnLoaderListener listener){
		this.file_url = file_url;
		this.listener = listener;
	}
	
	/**
	 * Disconnecting makes a blocked connect or read in get throw, so get returns false and the
	 * loop in run sees the flag and stops.
	 */
	public void cancleTask(){
		isCancle = true;
		if(connection!=null){
			connection.disconnect();
		}
	}
	
	@Override
	public void run() {
		final String tmp_path = getTmpPath(file_url);
		final String apk_path = getApkPath(file_url);
		
		// Because run starts with no files, its first get never resumes; only later retries in the
		// same run send a range request.
		if(new File(tmp_path).exists()){
			new File(tmp_path).delete();
		}
		if(new File(apk_path).exists()){
			new File(apk_path).delete();
		}
		
		// Retries without limit; get spaces out rapid attempts.
		while(!isCancle && !download){
			download = get(file_url);
		}
		// onComplete is posted only on success, so a cancelled run reports nothing.
		if(download && listener!=null){
			mHandler.post(new Runnable() {
				public void run() {
					listener.onComplete(apk_path);
				}
			});
		}
	}

	/**
	 * Start time of the previous get attempt, separate from the local of the same name that times
	 * progress updates.
	 */
	long lasttime;
	HttpURLConnection connection;
	/**
	 * Makes one attempt and returns true only if the file was received in full and renamed. Any
	 * exception is printed and caught, and the counters below then decide the result.
	 */
	public boolean get(String fileurl){
		final String tmp_path = getTmpPath(fileurl);
		final String apk_path = getApkPath(fileurl);
		
		FileOutputStream fos = null;
		long leftLength = 0;
		long recvLength = 0;
		long readLength = 0;
		boolean finished = false;
		
		try {
			final long currtime = System.currentTimeMillis();
			// If the previous attempt began less than 500 ms ago, waits 500 ms, and lasttime is
			// updated only when no wait happens.
			if(currtime-lasttime<500){
				Thread.sleep(500);
			}else {
				lasttime = currtime;
			}
			
			File tmpfile = new File(tmp_path);
			File dir = tmpfile.getParentFile();
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			connection = (HttpURLConnection) new URL(HttpSubtask.serverUrl(fileurl)).openConnection();
			// Asks for an unencoded body, so Content-Length matches the bytes written.
			connection.setRequestProperty("Accept-Encoding", "identity");
			// resume from the end of a partially downloaded file
			if(tmpfile.exists() && tmpfile.length()>0){
				connection.setRequestProperty("range", "bytes=" + tmpfile.length() + "-");
			}
			connection.setAllowUserInteraction(true);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.connect();
			
			int responseCode = connection.getResponseCode();
			if(responseCode!=HttpURLConnection.HTTP_OK && responseCode!=HttpURLConnection.HTTP_PARTIAL){
				throw new IOException("responseCode error:"+responseCode);
			}
			
			// With 206 the bytes already on disk count toward progress and the file is appended
			// to; with 200 it is overwritten from the start.
			if(responseCode==HttpURLConnection.HTTP_PARTIAL){
				recvLength = tmpfile.length();
			}
			
			String header_content_lenght = "Content-Length";
			String content_length = connection.getHeaderField(header_content_lenght);
			// For a 206 reply this is the number of bytes still to come; -1 means the header is
			// missing.
			leftLength = content_length!=null ? Long.valueOf(content_length) : -1;
			
			fos = new FileOutputStream(tmp_path,responseCode==HttpURLConnection.HTTP_PARTIAL);
			
			InputStream is = connection.getInputStream();
			byte[] buffer = new byte[50*1024];
			
			int readlen;
			long lasttime = System.currentTimeMillis();
			
			while(!isCancle){
				// Only the end of the stream sets finished, so a cancel or an exception leaves it
				// false.
				if((readlen=is.read(buffer))<=0){
					finished = true;
					break;
				}
				
				readLength+=readlen;
				fos.write(buffer, 0, readlen);
				fos.flush();
				
				// Posts at most about every 500 ms and only when the length is known. With 300 KB
				// on disk, 700 KB announced and 200 KB read so far, progress is
				// (200+300)/(700+300) = 0.5.
				if(System.currentTimeMillis()-lasttime>500 && listener!=null && leftLength>0){
					final float progress = (float)(readLength+recvLength) / (leftLength+recvLength);
					mHandler.post(new Runnable() {
						public void run() {
							listener.onProgress(Math.min(progress, 1f));
						}
					});
					lasttime = System.currentTimeMillis();
				}
			}
			
			is.close();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(connection!=null){
			connection.disconnect();
		}
		try {
			fos.close();
		} catch (Exception e) {}
		
		// With no length, a clean end of stream is enough to succeed, and a zero length never
		// succeeds. More bytes than announced deletes the file and posts onBreakDown, while a
		// short count keeps the partial file so that the next attempt resumes from it.
		final boolean ok;
		if(leftLength<0){
			ok = finished && new File(tmp_path).renameTo(new File(apk_path));
		}else if(leftLength==0){
			ok = false;
		}else {
			if(readLength>leftLength){
				new File(tmp_path).delete();
				ok = false;
				if(listener!=null){
					mHandler.post(new Runnable() {
						public void run() {
							listener.onBreakDown();
						}
					});
				}
			}else {
				ok = readLength==leftLength && new File(tmp_path).renameTo(new File(apk_path));
			}
		}
		
		return ok;
	}
	
	/**
	 * Called through mHandler, on the thread that created the loader.
	 */
	public interface OnLoaderListener{
		public void onComplete(String apkPath);
		public void onProgress(float progress);
		public void onBreakDown();
	}
}
