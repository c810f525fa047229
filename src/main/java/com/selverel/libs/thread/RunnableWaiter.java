/*
 * The producer calls lock(), fills the fields, posts this object and then calls unlockOnSignal();
 * the consumer's run() does the work and calls super.run(). Either order of the signal and
 * unlockOnSignal releases the lock, and all state is guarded by the object's monitor.
 */
package com.selverel.libs.thread;

/**
 * A reusable Runnable whose fields one thread fills for another. lock() waits until the previous
 * post has run (its run() called super.run()), unlockOnSignal() lets the next run() release
 * the lock. The wait is bounded, so a paused or shared render thread cannot hang the caller.
 */
public class RunnableWaiter implements Runnable {

	private static final long MAX_WAIT_MS = 500;

	private boolean mLocked;
	private boolean mSignalled;
	private boolean mUnlockOnSignal;

	public synchronized void lock() {
		long end = System.currentTimeMillis() + MAX_WAIT_MS;
		// Rechecks mLocked after every wake-up and waits only for the time left; for example,
		// woken after 200 ms with the lock still held, it waits at most 300 ms more, and after 500
		// ms in total it takes the lock anyway.
		for (long left = MAX_WAIT_MS; mLocked && left > 0; left = end - System.currentTimeMillis()) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				// Restores the interrupt flag, stops waiting and takes the lock.
				Thread.currentThread().interrupt();
				break;
			}
		}
		mLocked = true;
		// Clearing both flags starts a new cycle, so a signal from the previous post cannot
		// release this one.
		mSignalled = false;
		mUnlockOnSignal = false;
	}

	public synchronized void unlockOnSignal() {
		mUnlockOnSignal = true;
		if (mSignalled) {
			// run() already gave its signal before the producer asked, so the lock is released
			// now.
			unlock();
		}
	}

	/** The signal: subclasses call super.run() once their work is done. */
	@Override
	public synchronized void run() {
		mSignalled = true;
		if (mUnlockOnSignal) {
			unlock();
		}
	}

	private void unlock() {
		mLocked = false;
		// Wakes any thread blocked in lock().
		notifyAll();
	}
}
