package com.pelreren.simlosslessplay;

	/**
	 * Stops the scroll animation and any fling, then releases the seek lock.
	 */
	class LrcRefreshTask implements Runnable{
		final LrcView owner;
		LrcRefreshTask(LrcView view){this.owner=view;}
		@Override
		public void run() {
			LrcView.cancelScrollAnimator(owner);
			owner.cancelFling();
			owner.seekLocked = false;
		}
	}
