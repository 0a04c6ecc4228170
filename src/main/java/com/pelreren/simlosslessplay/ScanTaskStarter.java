/*
 * When its value is requested, it creates a PlaybackTask for the given item and stores it in the
 * static MainActivityV2.scanTask. It then attaches the owner's activity, starts the task, and
 * returns null.
 */
package com.pelreren.simlosslessplay;

class ScanTaskStarter implements ValueSupplier {
	
	final FileOperations owner;
	final MusicInfo info;
	
	ScanTaskStarter( FileOperations fileOperations, MusicInfo info2 ) {
		owner = fileOperations;
		info = info2;
	}

	@Override
	public Object getValue() {
		MainActivityV2.scanTask = new PlaybackTask( owner, info );
		MainActivityV2.scanTask.attachActivity( owner.activity );
		MainActivityV2.scanTask.execute( (Void) null );
		return null;
	}

}
