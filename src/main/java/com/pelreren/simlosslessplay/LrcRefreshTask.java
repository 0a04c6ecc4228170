package com.pelreren.simlosslessplay;

	/**
	 * Runs the delayed refresh, stops any fling, then releases the seek lock.
	 */
	class LrcRefreshTask implements Runnable{
		final LrcView owner;
		LrcRefreshTask(LrcView view){this.owner=view;}
		@Override
		public void run() {
			owner.handleDelayedRefresh();
			owner.cancelFling();
			owner.seekLocked = false;
		}
	}
