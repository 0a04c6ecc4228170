package com.pelreren.simlosslessplay;

import java.util.concurrent.ThreadFactory;

/**
 * A thread factory whose threads run at the lowest priority.
 */
final class LowPriorityThreadFactory implements ThreadFactory {
	@Override
	public Thread newThread(Runnable runnable) {
		// The new thread inherits the creating thread's daemon status and group; only its priority
		// is changed.
		Thread thread = new Thread(runnable);
		thread.setPriority(Thread.MIN_PRIORITY);
		return thread;
	}

}
