/*
 * Stores favourites of one kind in a SQLite table reached through a MySQLiteOpenHelper built from
 * favtype. Every public operation first calls reConnectDB, which opens a writable database only
 * while db is null. Rows are added from a String map or, by reflection, from an object's String
 * fields. Rows are read back in pages ordered by _id into maps, Download or ColonelInfo objects.
 * closeDB closes the database but leaves the field set, so reConnectDB will not reopen it
 * afterwards.
 */
package com.zalnelix.phone.android.baby.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.Download;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品收藏管理
 * 
 */
public class FavoriteUniversity {
	public static final String TAG = "FavoriteUniversity";
	/**
	 * Map keys copied as columns by addFavorite(Map); keys that are absent or null are skipped.
	 */
	public static final String[] FIELDS = new String[] { "id",
			"type", "type1",

			"title",
			"content", "mix" };
	/**
	 * Projection for query(). Values are read by index, so the order here fixes which map key gets
	 * which column.
	 */
	public static final String[] NEWFIELDS = new String[] { "id",
			"type", "type1",

			"title",
			"content", "mix" };

	private Context context = null;
	private MySQLiteOpenHelper helper = null;
	private SQLiteDatabase db = null;
	private String favtype = null;

	public FavoriteUniversity(Context context, String favtype) {
		this.context = context;
		this.favtype = favtype;
		// The table name used by every statement comes from helper.table.
		helper = new MySQLiteOpenHelper(this.context, favtype);
		db = helper.getWritableDatabase();
	}

	public void reConnectDB() {
		if (db == null) {
			if (helper == null)
				helper = new MySQLiteOpenHelper(context, favtype);
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * 商家收藏
	 * 
	 * @param shopinfomap
	 *            商家信息
	 * @return 收藏结果
	 */
	public boolean addFavorite(Map<String, String> shopinfomap) {
		reConnectDB();
		// The duplicate check reads the "id" key and matches it against the id column; a
		// match returns true without inserting.
		if (exists(shopinfomap.get("id")))
			return true;

		ContentValues values = new ContentValues();

		for (String col : FIELDS) {
			String v = shopinfomap.get(col);
			if (v != null)
				values.put(col, v);
		}

		try {
			// A constraint or schema error raises SQLException, which is logged and turned into
			// false.
			db.insertOrThrow(helper.table, null, values);
			return true;
		} catch (SQLException ex) {
			Log.e(TAG, "收藏店铺失败", ex);
		}
		return false;
	}

	/**
	 * 商家收藏
	 * 
	 * @param shopinfo
	 *            商家信息
	 * @return 收藏结果
	 */
	public boolean addFavorite(Object shopinfo) {
		reConnectDB();

		ContentValues values = new ContentValues();

		// Only fields declared on the object's own class are read, not inherited ones. String
		// fields go in as they are, String[] fields are joined with a space ({"a","b"} becomes "a
		// b"), and other types are skipped. Unlike the map version, there is no exists check, and
		// each field name must be a column or the insert fails.
		Field[] fd = shopinfo.getClass().getDeclaredFields();
		int size = fd.length;
		for (int i = 0; i < size; i++) {
			String name = fd[i].getName();
			String type = fd[i].getType().getName();
			try {
				boolean access = fd[i].isAccessible();
				fd[i].setAccessible(true);
				Object o = fd[i].get(shopinfo);

				if (type.equals("java.lang.String")) {
					values.put(name, (String) o);
				} else if (type.equals("[Ljava.lang.String;")) {
					values.put(name, StringUtil.join((String[]) o, " "));
				}
				// Puts back the field's original accessibility after reading it.
				fd[i].setAccessible(access);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		try {
			db.insertOrThrow(helper.table, null, values);
			return true;
		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		return false;
	}



	public boolean bookMarkExist(String bId, String pId) {
		reConnectDB();
		// Needs both id and pid columns; true when at least one row matches both.
		Cursor cur = db.query(helper.table, null, " id = ? and pid = ? ",
				new String[] { bId, pId }, null, null, null);

		boolean exist = cur.moveToFirst();

		cur.close();
		return exist;
	}

	/**
	 * 判断该商家是否被收藏
	 * 
	 * @param ship_id
	 *            商家id
	 * @return 是否被收藏
	 */
	public boolean exists(String ship_id) {
		reConnectDB();
		Cursor cur = db.query(helper.table, null, "id = ?",
				new String[] { ship_id }, null, null, null);

		// moveToFirst is false on an empty cursor, so no match gives false.
		boolean exist = cur.moveToFirst();

		cur.close();
		return exist;
	}

	/**
	 * 删除商家收藏
	 * 
	 * @param shop_id
	 *            商家id
	 * @return 删除结果
	 */
	public boolean delFavorite(String shop_id) {
		reConnectDB();
		// delete returns the number of rows removed, so this is true even when no row matched.
		return db.delete(helper.table, "id = ?",
				new String[] { shop_id }) >= 0;
	}

	/**
	 * 我的收藏查询
	 * 
	 * @param start
	 *            起始位置
	 * @param size
	 *            行数
	 * @return 收藏结果
	 */
	public int query(int start, int size, ArrayList<HashMap<String, String>> onePageData) {
		reConnectDB();
		// The limit string skips start rows and returns up to size: start 20, size 10 gives
		// "20,10", rows 21 to 30 in _id order.
		Cursor cur = db.query(helper.table, NEWFIELDS, null, null, null, null, "_id asc",
				"" + start + "," + size);

		int count = cur.getCount();

		for (int i = 0; i < count; i++) {
			cur.moveToPosition(i);

			HashMap<String, String> map = new HashMap<String, String>(5);

			for (int j = 0; j < NEWFIELDS.length; j++) {
				map.put(NEWFIELDS[j], cur.getString(j));
			}

			onePageData.add(map);
		}
		cur.close();
		// Returns the number of rows appended, which is at most size.
		return count;
	}

	public int queryDownloadInfo(int start, int size, ArrayList<Download> onePageData) {
		reConnectDB();
		// A null projection returns every column. Columns are then matched by name, and unknown
		// ones are ignored.
		Cursor cur = db.query(helper.table, null, null, null, null, null, "_id asc",
				"" + start + "," + size);

		int count = cur.getCount();
		// Returns 1 for a non-empty page, not the row count; 0 means the page was empty.
		if (count == 0) {
			cur.close();
			return 0;
		} else {
			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);

				Download down = new Download();

				for (int j = 0; j < cur.getColumnCount(); j++) {
					String name = cur.getColumnName(j);
					String data = cur.getString(j);

					if (name.equals("id")) {
						down.id = data;
					} else if (name.equals("album")) {
						down.album = data;
					} else if (name.equals("title")) {
						down.title = data;
					}
				}

				onePageData.add(down);
			}
			cur.close();
			return 1;
		}
	}

	public int queryShopInfo(int start, int size, ArrayList<ColonelInfo> onePageData) {
		reConnectDB();
		Cursor cur = db.query(helper.table, null, null, null, null, null, "_id asc",
				"" + start + "," + size);

		int count = cur.getCount();
		if (count == 0) {
			cur.close();
			return 0;
		} else {
			for (int i = 0; i < count; i++) {
				cur.moveToPosition(i);

				ColonelInfo shopinfo = new ColonelInfo();

				for (int j = 0; j < cur.getColumnCount(); j++) {
					String name = cur.getColumnName(j);
					String data = cur.getString(j);

					if (name.equals("id")) {
						shopinfo.id = data;
					} else if (name.equals("type")) {
						shopinfo.type = data;
						shopinfo.price = data;
					} else if (name.equals("type1")) {
						shopinfo.type1 = data;
						shopinfo.imgurl = data;
					} else if (name.equals("type2")) {
						shopinfo.age = data;
						shopinfo.addtime = data;
					} else if (name.equals("stitle")) {
						shopinfo.title = data;
					} else if (name.equals("title")) {
						shopinfo.title = data;
						shopinfo.linkphone = data;
					} else if (name.equals("content")) {
						shopinfo.content = data;

					} else if (name.equals("mix")) {
						shopinfo.mix = data;
						shopinfo.username = data;

					}
				}

				onePageData.add(shopinfo);
			}
			cur.close();
			return 1;
		}
	}

	public int queryNum() {
		reConnectDB();
		// Counts rows by fetching the whole table.
		Cursor cur = db.query(helper.table, null, null, null, null, null, null, null);

		int count = cur.getCount();
		cur.close();
		return count;
	}

	/**
	 * 清空收藏
	 */
	public boolean clearFavorite() {
		reConnectDB();
		try {
			db.execSQL("delete from " + helper.table);
			// Resetting the table's sqlite_sequence entry makes AUTOINCREMENT ids start from 1
			// again after the wipe.
			db.execSQL("update sqlite_sequence set seq=0 where name='" + helper.table + "'");

			return true;
		} catch (SQLException ex) {
			Log.e(TAG, "清空收藏失败", ex);
			return false;
		}
	}

	public boolean clearBookFavorite(String bid) {
		reConnectDB();
		try {
			// The id is a bound argument; only the table name is concatenated.
			db.execSQL("delete from " + helper.table + " where id=?",
					new Object[] { bid });
			return true;
		} catch (SQLException ex) {
			return false;
		}
	}

	public boolean clearBookFavoriteOne(String bid, String sid, String pid) {
		reConnectDB();
		try {
			// Removes only rows matching both id and pid; sid plays no part.
			db.execSQL("delete from " + helper.table + " where id=?"
					+ " and pid=?", new Object[] { bid, pid });
			return true;
		} catch (SQLException ex) {
			return false;
		}
	}

	public boolean clearFavoriteOne(String id) {
		reConnectDB();
		try {
			db.execSQL("delete from " + helper.table + " where id=?",
					new Object[] { id });
			return true;
		} catch (SQLException ex) {
			return false;
		}
	}

	/**
	 * The table of this favourite kind; its saved pictures lie in the folder of that name.
	 */
	public String getTable() {
		return helper.table;
	}

	public void closeDB() {
		// The isOpen check makes repeated calls harmless.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
