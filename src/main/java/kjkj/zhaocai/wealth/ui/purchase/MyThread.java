/*
 * Drives one list row's progress wheel from a background thread, animating it only the first time
 * that row is bound.
 */
package kjkj.zhaocai.wealth.ui.purchase;

class MyThread extends Thread {
	int data;
	int wheelProgress = 0;
	private ViewHolderp2p holder;
	private boolean[] wheelRunning;
	private int index;

	public MyThread(ViewHolderp2p holder, int jindu, int wheelProgress,
			boolean[] wheelRunning, int index) {
		super();
		this.data = jindu;
		this.holder = holder;
		this.wheelProgress = wheelProgress;
		this.wheelRunning = wheelRunning;
		this.index = index;
	}

	@Override
	public void run() {
		// When the row's flag is set, the wheel restarts at zero and climbs one step every 5 ms up
		// to data, so 162 steps take about 0.8 s; then the flag is cleared.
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
