/*
 * Creates and upgrades the app's SQLite schema at version 4, and shares one open helper among
 * callers through a reference count. onCreate builds the whole current schema in one pass, while
 * onUpgrade applies only the steps newer than the stored version. Both paths make the category
 * tables through one shared method. Two nested MusicInfo subclasses carry a database row id or a
 * File alongside the base fields.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class MusicDbHelper extends SQLiteOpenHelper {

	@Override
	public void onCreate(SQLiteDatabase db) {
		// mi_seq is declared here because a fresh database starts at version 4 and never runs the
		// version 2 step. Rows are looked up by mi_mode and mi_musicqueuegroup, which the index
		// below covers.
		db.execSQL("create table musicinfo(mi_serial integer primary key autoincrement, " +
				"mi_mode integer not null , " +
				"mi_musicqueuegroup varchar(64), " +
				"mi_displayname varchar(128), " +
				"mi_filepath varchar(260), " +
				"mi_cuefilepath varchar(260), " +
				"mi_starttime integer, " + 
				"mi_endTime integer, " +
				"mi_refmusicqueueid integer, " +
				"mi_musicsec integer, " +
				"mi_tagtitle varchar(64), " +
				"mi_tagartist varchar(64), " +
				"mi_tagalbum varchar(64), " +
				"mi_seq integer default 0);" );
		db.execSQL( "create index mi_idx01 on musicinfo(mi_mode, mi_musicqueuegroup);" );
		db.execSQL("create table savefolder(sf_serial integer primary key autoincrement, " +
				"sf_filepath varchar(260));" );
		
		createCategoryTables( db );

		db.execSQL("create table folderflat(ff_serial integer primary key autoincrement, " +
				"ff_path varchar(260));" );
		db.execSQL( "create index ff_idx01 on folderflat(ff_path);" );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		String msg = "onupgrade " + arg1 + " " + arg2;
		// Steps are cumulative and compare only the old version. A version 1 database runs all
		// three blocks, while a version 3 database runs only the folderflat block. Each block must
		// create exactly what onCreate creates, or upgraded and fresh databases differ.
		if ( arg1 < 2 ) {
			db.execSQL( "alter table musicinfo add mi_seq integer default 0");
		}

		if ( arg1 < 3 ) {
			createCategoryTables( db );
		}

		if ( arg1 < 4 ) {
			db.execSQL("create table folderflat(ff_serial integer primary key autoincrement, " +
					"ff_path varchar(260));" );
			db.execSQL( "create index ff_idx01 on folderflat(ff_path);" );
		}
	}

	public MusicDbHelper(Context context) {
		// This version number decides whether SQLiteOpenHelper calls onCreate or onUpgrade. The
		// checks in onUpgrade must cover every version below it.
		super(context, "SimLosslessPlay.db", null, 4);
	}
	
	static private SQLiteOpenHelper instance;
	static private int openCount;
	
	/**
	 * Each acquire must be paired with one release. The first acquire builds the helper from its
	 * context; later ones return that instance and ignore their context. For example, acquire,
	 * acquire, release, release moves the count 1, 2, 1, 0 and closes the helper on the last call,
	 * so the next acquire builds a new one.
	 */
	static public synchronized SQLiteOpenHelper acquire(Context context) {
		if ( openCount++ == 0 )
			instance = new MusicDbHelper( context );
		return instance;
	}
	
	static public synchronized void release() {
		if ( --openCount == 0 )
			instance.close();
	}
	
	/**
	 * Shared by onCreate and the version 3 upgrade step, so both paths get identical category
	 * tables.
	 */
	private static void createCategoryTables( SQLiteDatabase db ) {
		db.execSQL("create table musiccategory(mc_serial integer primary key autoincrement, " +
				"mc_group varchar(64), " +
				"mc_ref varchar(64), " +
				"mc_parent integer default 0, " +
				"mc_seq integer default 0);" );

		db.execSQL( "create index mc_idx01 on musiccategory(mc_group, mc_parent);" );

		db.execSQL("create table musiccatxinfo(mci_serial integer primary key autoincrement, " +
				"mci_group varchar(64), " +
				"mci_miid integer, " +
				"mci_mcid integer, " +
				"mci_seq integer default 0);" );

		db.execSQL( "create index mci_idx01 on musiccatxinfo(mci_group, mci_mcid);" );

		db.execSQL("create table playingmusiccat(pmc_serial integer primary key autoincrement, " +
				"pmc_mimode integer, " +
				"pmc_miserial integer, " +
				"pmc_mcid integer);" );

		// The unique index on pmc_miserial makes a second playingmusiccat row with the same value
		// fail to insert.
		db.execSQL( "create unique index pmc_idx01 on playingmusiccat(pmc_miserial);" );
		db.execSQL( "create index pmc_idx02 on playingmusiccat(pmc_mimode);" );
	}

	public static class MusicInfoEx extends MusicInfo {
		public MusicInfoEx(long rowId, String title, String path,
				String fileName, int codecType, int bits, String rootPath,
				long fileSize, int modifiedTime, String albumTitle,
				String artistName, String composerName, boolean local) {
			super(title, path, fileName, codecType, bits, rootPath, fileSize, modifiedTime,
					albumTitle, artistName, composerName, local);
			// rowId is assigned after the base constructor, so it is not set during that
			// constructor.
			this.rowId = rowId;
		}

		public long rowId;
	}

	public static class MusicInfoxFile extends MusicInfo {
		public File file;
	
		public MusicInfoxFile(File file) {
			// Name and path come from the File itself, and the File is kept for later use.
			super(file.getName(), file.getPath(), true);
			this.file = file;
		}
	}
}
