/*
 * SQLiteOpenHelper for the baby_festival_new.db database, which holds seven tables.
 * table_baby_festival and table_topic_festival have a unique id plus type, type1, content, mix and
 * title. table_share_fav has more columns and no unique id, and the four download tables have a
 * unique id, album and title. The constructor maps a type string to the table name that this
 * helper works with. onCreate builds every table when the file is first made, and onUpgrade adds
 * any missing tables without touching existing ones.
 */
package com.zalnelix.phone.android.baby.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String TAG = "MySQLiteOpenHelper";
	/**
	 * TABLE is static, so it is shared by every instance; whichever constructor ran last decides
	 * it. table is the one chosen for this instance.
	 */
	public static String TABLE= "table_baby_festival";
	public String table;
	public static final String DB_NAME = "baby_festival_new.db";
	/**
	 * Raising this value makes onUpgrade run on devices whose database file has a lower stored
	 * version.
	 */
	public static final int DB_VERSION = 16;
	public String favtype=null;
	public MySQLiteOpenHelper(Context context, String type) {
		super(context, DB_NAME, null, DB_VERSION);
		this.favtype=type;
		Log.i(TAG, "new MySQLiteOpenHelper()");
		
		// "topic" and "topicDetail" share one table. An unknown or null type keeps the previous
		// TABLE value, so after ("topic") a helper built with ("other") also uses
		// table_topic_festival.
		if("baby".equals(favtype)){
			TABLE = "table_baby_festival";
		}else if("topic".equals(favtype) || "topicDetail".equals(favtype)){
			TABLE = "table_topic_festival";
		}else if("share_fav".equals(favtype)){
			TABLE = "table_share_fav";
		}else if("story_download".equals(favtype)){
			TABLE = "table_story_dowanlod";
		}else if("music_download".equals(favtype)){
			TABLE = "table_music_dowanlod";
		}else if("song_download".equals(favtype)){
			TABLE = "table_song_dowanlod";
		}else if("poem_download".equals(favtype)){
			TABLE = "table_poem_dowanlod";
		}
		table = TABLE;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String tableName;
		
		// onCreate runs only when the database file does not exist yet, and it creates all seven
		// tables in one pass.
		String[] strtable={"table_baby_festival","table_topic_festival","table_share_fav","table_story_dowanlod","table_music_dowanlod", "table_song_dowanlod", "table_poem_dowanlod"};
		for (int i = 0; i < strtable.length; i++) {

			tableName = strtable[i];
			// id is not UNIQUE here, so the same id can appear in several rows. In the other
			// tables an insert with an existing id breaks the UNIQUE constraint.
			if("table_share_fav".equals(tableName)){
				db.execSQL("create table " + tableName + "(_id integer primary key autoincrement,"
						+ "id text,"
						+ "type text,"
						+ "type1 text,"
						+ "type2 text,"
						+ "content text,"
						+ "title text,"
						+ "stitle text,"
						+ "mix text" + ")");
			}else if("table_baby_festival".equals(tableName) || "table_topic_festival".equals(tableName)){
				
				db.execSQL("create table " + tableName + "(_id integer primary key autoincrement,"
						+ "id text UNIQUE,"
						+ "type text,"
						+ "type1 text,"
						+ "content text,"
						+ "mix text,"
						+ "title text" + ")");
			}else{
				// This branch covers the four download tables.
				db.execSQL("create table " + tableName + "(_id integer primary key autoincrement,"
						+ "id text UNIQUE,"
						+ "album text,"
						+ "title text" + ")");
			}
			
		}

		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.i(TAG, "onUpgrade()");
		
		super.onOpen(db);
		String tableName;
		// Because of "if not exists", a name listed twice is created at most once, and tables that
		// already exist keep their columns and rows.
		String[] alterTable = {"table_baby_festival", "table_topic_festival", "table_share_fav", "table_baby_festival", "table_topic_festival", "table_share_fav", "table_story_dowanlod", "table_music_dowanlod", "table_song_dowanlod", "table_poem_dowanlod"};
		for (int i = 0; i < alterTable.length; i++) {
			tableName = alterTable[i];
			if("table_share_fav".equals(tableName)){
				db.execSQL("create table if not exists " + tableName + "(_id integer primary key autoincrement,"
						+ "id text,"
						+ "type text,"
						+ "type1 text,"
						+ "type2 text,"
						+ "content text,"
						+ "title text,"
						+ "stitle text,"
						+ "mix text" + ")");
			}else if("table_baby_festival".equals(tableName) || "table_topic_festival".equals(tableName)){
				
				db.execSQL("create table if not exists " + tableName + "(_id integer primary key autoincrement,"
						+ "id text UNIQUE,"
						+ "type text,"
						+ "type1 text,"
						+ "content text,"
						+ "mix text,"
						+ "title text" + ")");
			}else{
				db.execSQL("create table if not exists " + tableName + "(_id integer primary key autoincrement,"
						+ "id text UNIQUE,"
						+ "album text,"
						+ "title text" + ")");
			}

			
		}

	}
}
