/*
 * Uploads saved crash logs in a background thread. When run, it scans the directory for every file
 * not already marked as sent and posts each one's text as JSON. A successful post renames that
 * file so that later runs skip it.
 */
package kjkj.zhaocai.wealth.utils;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.object.HttpSubtask;

import org.json.JSONObject;

/**
 * Start it as a thread with the directory of crash files and the app version to report. If any
 * step throws, the remaining files are left for a later run, because the loop sits inside the
 * single try.
 */
public class CrashReporter extends Thread {
	
	final String filedir;
	final String version;
	
	public CrashReporter(String filedir, String version) {
		this.filedir = filedir;
		this.version = version;
	}
	
	@Override
	public void run() {
		try {
			List<String> tasklist = new ArrayList<String>();
			File[] files = new File(filedir).listFiles();
			for(File file : files) {
				// Files that were already uploaded carry this suffix, given to them by the rename
				// in sendError.
				if (file.getName().endsWith("upload.txt")) {
					continue;
				}
				tasklist.add(file.getAbsolutePath());
			}
			for(String filepath : tasklist) {
				sendError(filepath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendError(String filepath) throws Exception {
		// The key is the file name with every ".txt" removed. For example, "abc.txt" gives the key
		// "abc", and a successful post renames the file to "abcupload.txt".
		String key = new File(filepath).getName().replace(".txt", "");
		String error = StringUtils.stringFromFile(filepath);
		JSONObject params = new JSONObject();
		params.put("appkey", key);
		params.put("type", "android");
		params.put("version", version);
		params.put("error", error);
		String result = HttpSubtask.executePost("http://crashlog.example//index.php?m=AppErrorLog&a=AddErrorLog", params);
		Log.i("---", "debug");
		// A null result is treated as failure, so the file keeps its name and is retried on the
		// next run.
		if (result != null) {
			// mark the report as uploaded by renaming it
			File file = new File(filepath);
			String movepath = file.getParent() + "/" + key + "upload.txt";
			file.renameTo(new File(movepath));
		}
	}

}
