/*
 * Tells the file list adapter its data changed and clears its scanning flag, in that order.
 */
package com.pelreren.simlosslessplay;

/**
 * 通知适配器更新任务
 */
class RefreshAdapterRunnable implements Runnable {
	final FileListAdapter2 adapter;
	
	RefreshAdapterRunnable(MusicQueue manager,FileListAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
		adapter.setScanning(false);
	}
}
