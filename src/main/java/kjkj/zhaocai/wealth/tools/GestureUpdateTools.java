/*
 * Sends a gesture password update for a user to the server on a background thread and hands the
 * decoded reply to a listener. startUpdate starts one task, and further calls do nothing until
 * stopUpdate clears it. The task encodes the fields with SafeEncode, posts them under a safejson
 * key and retries until one attempt finishes without an exception or exit is called.
 */
package kjkj.zhaocai.wealth.tools;

import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;

import org.json.JSONObject;

public class GestureUpdateTools {
	OnUpdateBack listener = null;
	UpdateTask updateTask = null;
	public void startUpdate(int type, String password, UserData user){
		if(updateTask==null){
			updateTask = new UpdateTask(type, password, user);
			updateTask.start();
		}
	}
	
	
	/**
	 * This only sets the flag, so an attempt already running still finishes and its result can
	 * still reach the listener.
	 */
	public void stopUpdate(){
		if(updateTask!=null){
			updateTask.exit();
			updateTask = null;
		}
	}
	
	public void setOnUpdateListener(OnUpdateBack listener){
		this.listener = listener;
	}
	

	class UpdateTask extends Thread{
		int type;
		String password;
		UserData user;
		volatile boolean taskExit = false;
		long lastTime = 0;
		public UpdateTask(int type, String password, UserData user){
			this.password = password;
			this.type = type;
			this.user = user;
		}
		
		@Override
		public void run() {
			String url = "https://api.example//index.php?m=Newthirdone&a=gesturepwd";
			boolean load = false;
			int sleepTime = 100;
			
			while(!load && !taskExit){
				try {
					Thread.sleep(sleepTime);
					
					JSONObject obj = new JSONObject();
					JSONObject safeJson = new JSONObject();
					try {
						obj.put("userid", user.getUserId());
						obj.put("type", type);
						obj.put("gesturepwd", password);
						obj.put("phonetype", 1);
						safeJson.put("safejson", SafeEncode.encodeZhaocai(obj.toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String content = HttpSubtask.executePost(url, safeJson);
					if(content!=null){
						JSONObject json = new JSONObject(content);
						content = json.getString("safejson");
						content = SafeEncode.decodeZhaocai(content);
					}
					// The listener runs on the worker thread and gets null when the post returned
					// null.
					load = true;
					if(listener!=null){
						listener.onUpdateBack(content);
					}
				} catch (Exception e) {
					// Each failure adds 100 ms to the wait before the next try, capped at 2000 ms;
					// the first try also waits 100 ms.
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
	
	public interface OnUpdateBack{
		public void onUpdateBack(String content);
	}
}
