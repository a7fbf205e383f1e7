/*
 * Pause gate shared between the threads that pause and resume and the worker threads that call
 * checkIn. One lock guards the flag, and waiters sleep on that lock's condition.
 */
package kjkj.zhaocai.wealth.thread;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程池的暂停闸门：暂停时 checkIn() 阻塞调用线程，直到 resume()。
 */
public class PauseAndResumeLock {

	private final ReentrantLock lock = new ReentrantLock();
	private final Condition unpaused = lock.newCondition();
	private boolean paused;

	public void pause() {
		lock.lock();
		try {
			paused = true;
		} finally {
			lock.unlock();
		}
	}

	public void resume() {
		lock.lock();
		try {
			paused = false;
			// signalAll wakes every thread blocked in checkIn, not just one.
			unpaused.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public boolean isPaused() {
		lock.lock();
		try {
			return paused;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 未暂停时立即返回；暂停时等待 resume()，等待中被中断则抛出 InterruptedException。
	 */
	public void checkIn() throws InterruptedException {
		lock.lockInterruptibly();
		try {
			// The loop rechecks the flag after each wake-up, so a spurious wake-up or a new pause
			// sends the thread back to waiting.
			while (paused) {
				unpaused.await();
			}
		} finally {
			lock.unlock();
		}
	}
}
