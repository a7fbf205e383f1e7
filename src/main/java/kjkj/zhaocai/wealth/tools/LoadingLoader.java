/*
 * Posts a startup request for the stored user on a background thread and passes the raw, undecoded
 * reply to a listener. It retries, waiting 100 ms longer after each failure up to 2000 ms, until
 * one post completes or the task is stopped. startDownload stores the user on every call but
 * starts a task only when none is running.
 */
package kjkj.zhaocai.wealth.tools;

import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;

import org.json.JSONObject;

public class LoadingLoader {	
	OnLoadingURLBack listener = null;
	UserData user = null;
	LoadingTask loadingTask = null;
	public void startDownload(UserData user2){
		this.user = user2;
		if(loadingTask==null){
			loadingTask = new LoadingTask();
			loadingTask.start();
		}
	}
	
	
	public void stopDownload(){
		if(loadingTask!=null){
			loadingTask.exit();
			loadingTask = null;
		}
	}
	
	public void setOnLoadingURListener(OnLoadingURLBack listener){
		this.listener = listener;
	}
	

	class LoadingTask extends Thread{
		volatile boolean taskExit = false;
		long lastTime = 0;
		
		@Override
		public void run() {								
			boolean load = false;
			int sleepTime = 100;
			
			while(!load && !taskExit){
				try {
					Thread.sleep(sleepTime);
											
					String url = "http://api.example/index.php?m=Appstart&a=index";
					JSONObject obj = new JSONObject();
					JSONObject safeJson = new JSONObject();
					try {
						// The user is read when each attempt is built, so a later startDownload
						// changes who is sent on the next retry; with no user, id 0 is sent.
						obj.put("userid", user==null?0: user.getUserId());
						obj.put("param", 3);
						safeJson.put("safejson", SafeEncode.encodeZhaocai(obj.toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String content = HttpSubtask.executePost(url, safeJson);
					
					// Any reply that returns without an exception ends the loop, null included,
					// and the listener runs on this worker thread.
					load = true;
					if(listener!=null){
						listener.onLoadingURLBack(content);
					}
				} catch (Exception e) {
					sleepTime += 100;
					sleepTime = Math.min(sleepTime, 2000);
					e.printStackTrace();
				}
			}
		}
		
		public void exit(){
			taskExit = true;
		}
	}
	
	public interface OnLoadingURLBack{
		public void onLoadingURLBack(String content);
	}
}
