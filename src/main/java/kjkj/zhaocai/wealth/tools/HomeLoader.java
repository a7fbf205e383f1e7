/*
 * Fetches one status response with a GET on a background thread and passes the raw text to a
 * listener. It retries, waiting 100 ms longer after each failure up to 2000 ms, until one request
 * returns without an exception or the task is stopped. Only one task runs until stopDownload
 * clears it.
 */
package kjkj.zhaocai.wealth.tools;

import kjkj.zhaocai.wealth.object.HttpSubtask;

public class HomeLoader {	
	OnHomeLoaderBack listener = null;
	
	HomeTask homeTask = null;
	public void startDownload(){
		if(homeTask==null){
			homeTask = new HomeTask();
			homeTask.start();
		}
	}
	
	
	public void stopDownload(){
		if(homeTask!=null){
			homeTask.exit();
			homeTask = null;
		}
	}
	
	public void setOnHomeListener(OnHomeLoaderBack listener){
		this.listener = listener;
	}
	

	class HomeTask extends Thread{
		volatile boolean taskExit = false;
		long lastTime = 0;
		
		@Override
		public void run() {								
			boolean load = false;
			int sleepTime = 100;
			
			while(!load && !taskExit){
				try {
					Thread.sleep(sleepTime);
					String url = "http://api.example//index.php?m=Account&a=moneyBoxisclosed";
					String content = HttpSubtask.execute_get(url);
					// A null result still counts as loaded and is passed on unchanged, on this
					// worker thread.
					load = true;
					if(listener!=null){
						listener.onHomeLoaderBack(content);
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
	
	public interface OnHomeLoaderBack{
		public void onHomeLoaderBack(String content);
	}
}
