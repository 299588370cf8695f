/*
 * Single SQLite database, opened lazily through one static helper, holding three tables. The zone
 * table is filled from SQL text sent by the server and is read by code, level or parent. Alarms
 * are read sorted by time and are inserted or updated by id. Health-consultation titles are read
 * in insertion order. Every call goes through getDb, so the first caller's application context
 * opens the database for the whole process.
 */
package com.elvivia.lido.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvivia.lido.entity.Zone;
import com.elvivia.lido.ui.zhyl.JjylAct;
import com.elvivia.lido.ui.zhyl.JkzxAct;
import com.elvivia.lido.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：地区表(由服务器下发的SQL填充，见ZoneHelper)、居家养老闹钟、健康咨询
 * <p>
 * 地区表 zone(zone_code, zone_name, parent_code, zone_level)，服务器下发的SQL形如
 * insert into zone(zone_code,zone_name,parent_code,zone_level) values('110000','北京市','0','1');
 * 多条语句以分号分隔。
 */
public class DbUtils {

	private static final String TAG = "DbUtils";
	private static final String DB_NAME = "lido.db";
	/**
	 * onUpgrade is empty, so raising this version would not change existing tables. Schema changes
	 * would need code there.
	 */
	private static final int DB_VERSION = 1;

	private static DbHelper dbHelper;

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables exist only from onCreate, which runs once when the database file is first
			// created.
			db.execSQL("create table if not exists zone(zone_code text primary key, zone_name text,"
					+ " parent_code text, zone_level text)");
			db.execSQL("create table if not exists alarm(id integer primary key autoincrement, time text,"
					+ " days text, content text, status text)");
			db.execSQL("create table if not exists jkzx(id integer primary key autoincrement, title text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * synchronized so two threads cannot create two helpers. The application context is used so
	 * the static helper never holds an Activity.
	 */
	private static synchronized SQLiteDatabase getDb(Context context) {
		if (dbHelper == null) {
			dbHelper = new DbHelper(context.getApplicationContext());
		}
		return dbHelper.getWritableDatabase();
	}

	/** --------地区-------- */

	public static boolean isZoneExist(Context context) {
		// true once at least one zone row exists. It is a cheap way to check whether the server
		// SQL has already been loaded.
		return DatabaseUtils.queryNumEntries(getDb(context), "zone") > 0;
	}

	/**
	 * 执行服务器下发的SQL(可含多条语句)，在一个事务中完成
	 */
	public static void execSQL(Context context, String sql) {
		SQLiteDatabase db = getDb(context);
		db.beginTransaction();
		// All statements run in one transaction. If any one fails, the error is only logged and
		// endTransaction rolls back every statement. The caller is not told, and the table stays
		// as it was.
		try {
			for (String statement : splitStatements(sql)) {
				db.execSQL(statement);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.w(TAG, "execSQL error", e);
		} finally {
			db.endTransaction();
		}
	}

	/** 按引号外的分号拆分语句 */
	private static List<String> splitStatements(String sql) {
		List<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean inQuote = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// Each single quote toggles the quoted state, so a doubled quote inside a value
			// toggles twice and leaves the state unchanged. A semicolon inside quotes is kept as
			// text.
			if (c == '\'') {
				inQuote = !inQuote;
			}
			if (c == ';' && !inQuote) {
				addStatement(list, sb);
			} else {
				sb.append(c);
			}
		}
		// Flushes the last statement, which may have no trailing semicolon. For example, "insert
		// ...('a;b');insert ...('c')" splits into two statements, and the first keeps 'a;b' whole.
		addStatement(list, sb);
		return list;
	}

	private static void addStatement(List<String> list, StringBuilder sb) {
		String s = sb.toString().trim();
		// Drops empty pieces, so a trailing semicolon or ";;" adds no empty statement.
		if (s.length() > 0) {
			list.add(s);
		}
		sb.setLength(0);
	}

	public static Zone getZone(Context context, String zone_code) {
		List<Zone> list = queryZone(context, "zone_code=?", zone_code);
		// zone_code is the primary key, so there is at most one row. null means the code is
		// unknown.
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<Zone> getZoneListByLevel(Context context, String zone_level) {
		return queryZone(context, "zone_level=?", zone_level);
	}

	public static List<Zone> getZoneListByCode(Context context, String parent_code) {
		return queryZone(context, "parent_code=?", parent_code);
	}

	private static List<Zone> queryZone(Context context, String selection, String arg) {
		List<Zone> list = new ArrayList<Zone>();
		Cursor cursor = getDb(context).query("zone",
				new String[] { "zone_code", "zone_name", "parent_code", "zone_level" }, selection,
				new String[] { arg }, null, null, "zone_code");
		while (cursor.moveToNext()) {
			Zone zone = new Zone();
			zone.setZone_code(cursor.getString(0));
			zone.setZone_name(cursor.getString(1));
			zone.setParent_code(cursor.getString(2));
			zone.setZone_level(cursor.getString(3));
			list.add(zone);
		}
		// The cursor is closed only after the loop finishes normally. The list is always new and
		// empty when nothing matches.
		cursor.close();
		return list;
	}

	/** --------闹钟-------- */

	public static List<JjylAct.Alarm> getAlarmList(Context context) {
		return queryAlarm(context, null, null);
	}

	public static JjylAct.Alarm getAlarmByTime(Context context, String time) {
		List<JjylAct.Alarm> list = queryAlarm(context, "time=?", new String[] { time });
		// time is not unique, so when several alarms share a time, only the first row is returned.
		// null means no alarm at that time.
		return list.isEmpty() ? null : list.get(0);
	}

	private static List<JjylAct.Alarm> queryAlarm(Context context, String selection, String[] args) {
		List<JjylAct.Alarm> list = new ArrayList<JjylAct.Alarm>();
		Cursor cursor = getDb(context).query("alarm", new String[] { "id", "time", "days", "content", "status" },
				selection, args, null, null, "time");
		while (cursor.moveToNext()) {
			JjylAct.Alarm alarm = new JjylAct.Alarm();
			alarm.id = cursor.getString(0);
			alarm.time = cursor.getString(1);
			alarm.days = cursor.getString(2);
			alarm.content = cursor.getString(3);
			alarm.status = cursor.getString(4);
			list.add(alarm);
		}
		cursor.close();
		return list;
	}

	/** id为空时新增并回填id，否则更新 */
	public static void addOrUpdateAlarm(Context context, JjylAct.Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put("time", alarm.time);
		values.put("days", alarm.days);
		values.put("content", alarm.content);
		values.put("status", alarm.status);
		SQLiteDatabase db = getDb(context);
		// A null id means a new row. The generated row id is written back as a String, so saving
		// the same object again updates that row instead of inserting a duplicate.
		if (alarm.id == null) {
			alarm.id = String.valueOf(db.insert("alarm", null, values));
		} else {
			db.update("alarm", values, "id=?", new String[] { alarm.id });
		}
	}

	/** --------健康咨询-------- */

	public static List<JkzxAct.Bean> getJkzxList(Context context) {
		List<JkzxAct.Bean> list = new ArrayList<JkzxAct.Bean>();
		// Ordered by the autoincrement id, so titles come back in the order addJkzx inserted them.
		Cursor cursor = getDb(context).query("jkzx", new String[] { "title" }, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			JkzxAct.Bean bean = new JkzxAct.Bean();
			bean.title = cursor.getString(0);
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	public static void addJkzx(Context context, JkzxAct.Bean bean) {
		ContentValues values = new ContentValues();
		values.put("title", bean.title);
		getDb(context).insert("jkzx", null, values);
	}
}
