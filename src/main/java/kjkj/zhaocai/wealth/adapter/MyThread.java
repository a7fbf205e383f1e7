/*
 * Fills a row's HomeProgressWheel off the UI thread. If the shared flag for its position is set,
 * it resets the wheel to 0, steps it up once every 5 ms until it reaches data, and clears the
 * flag; otherwise it sets data at once.
 */
package kjkj.zhaocai.wealth.adapter;

class MyThread extends Thread {

	private ViewHolder2 holder;
	int data;
	int wheelProgress;
	private boolean[] wheelRunning;
	private int index;

	public MyThread(ViewHolder2 viewHolderp2p, int jindu, int progress,
			boolean[] isFinish, int position) {
		data = jindu;
		holder = viewHolderp2p;
		wheelProgress = progress;
		wheelRunning = isFinish;
		index = position;
	}

	@Override
	public void run() {

		if (wheelRunning[index]) {
			holder.jindu_view.setProgress(0);
			while (wheelProgress < data) {
				holder.jindu_view.incrementProgress();
				wheelProgress++;
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			wheelRunning[index] = false;
		} else {
			holder.jindu_view.setProgress(data);
		}
	}

}
