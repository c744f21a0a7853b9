/*
 * Reads and updates question.db, which has two tables: tStage holds each stage's question idx
 * values with a clear flag, and tPlay holds quiz rows with an answer, a sample, four image names,
 * a level and a version. A caller opens the handler, runs queries and then calls close. Some
 * queries bind their values as parameters and others join them into the SQL text. getUuid is
 * separate from the database and builds a device string from Build fields.
 */
package com.evsadex.gmword;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

/**
 * Opens question.db read-write, so tStage's clear flags can be stored. If opening fails, db stays
 * null and each method returns its default.
 */
public class DatabaseHandler {
	private static final String fileName = "question.db";
	private static String TAG = "Database";
	SQLiteDatabase db = null;
	final static int MAX_PLAY = 5;

	public DatabaseHandler(Context context) {
		try {
			String packName = context.getPackageName();
			// The path is the app's databases directory under /data/data/<package>;
			// NO_LOCALIZED_COLLATORS opens the file without setting up locale collators.
			db = SQLiteDatabase.openDatabase("/data/data/" + packName + "/databases/" + fileName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}		
	}

	// 기기 정보로 UUID를 생성한다.
	String getUuid()
	{
		String version = Build.VERSION.RELEASE;
		// Keeps the major and minor parts of the release; "4.4.2" becomes "4.4" and "5" becomes
		// "5.0", so Float.valueOf can parse it.
		String sdkver = version.split("\\.")[0] + "." + (version.split("\\.").length > 1 ? version.split("\\.")[1] : "0");
		
		String uuid = "";
		// Below 2.3 the result is "PW" plus ten digits, each the length of a Build string mod 10
		// (a MODEL of length 5 gives 5); otherwise it is the serial number reversed.
		if(Float.valueOf(sdkver) < 2.3) {
			// Gingerbread 이하;
			uuid = "PW" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) +
					(Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MODEL.length() % 10) +
					(Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
					(Build.USER.length() % 10);
		} else {
			// Gingerbread 이상.
			uuid = new StringBuffer(Build.SERIAL).reverse().toString();
		}
		
		return uuid;
	}
	
   
	public void close() {
		if(db != null) {
			db.close();	
		}		
	}

	// 데이터 베이스 항목 갯수 얻기.
	public int count(String table) {
		int count = 0;

		if(db != null) {
			// Counts by reading every row into a cursor and returns 0 when db is null.
			String countQuery = "SELECT  * FROM " + table;
			Cursor cursor = db.rawQuery(countQuery, null);
			count = cursor.getCount();
			cursor.close();
		}

		return count;
	}

	public void updateClear(int stage, int idx)
	{
		if(db != null) {
			// The clear=0 condition leaves rows that are already cleared unchanged, and stage and
			// idx are bound as parameters.
			String query = "UPDATE tStage SET clear=1 WHERE clear=0 and stage=? and idx=?";
			db.execSQL(query, new Object[] { stage, idx });
		}
	}

	public void resetClear() {
		if(db != null) {
			// Sets the flag back to 0 on every row of every stage.
			String query = "UPDATE tStage SET clear=0";
			db.execSQL(query);
		}
	}

	public ArrayList<Integer> getStageInfo(int stage) {
		ArrayList<Integer> idxList = null;

		if(db != null) {
			// Returns the idx values of the stage's rows that are not cleared; the list is empty
			// when all are cleared.
			String query = "SELECT idx FROM tStage WHERE clear=0 and stage=" + stage;
			Cursor cursor = db.rawQuery(query, null);

			int count = cursor.getCount();

			if(count >= 0) {
				idxList = new ArrayList<Integer>();
				cursor.moveToFirst();
				for(int i=0; i<count; i++)
				{
					idxList.add(cursor.getInt(0)); // First colum index;
					cursor.moveToNext();
				}
				cursor.close();

				return idxList;
			}
		}

		return idxList;
	}

	// 플레이에 필요한 정보를 읽어들인다.
	public WordPlay getPlayInfo(int indexPlay) {
		// Returned unfilled when db is null or no tPlay row has this idx.
		WordPlay wPlay = new WordPlay();

		if(db != null) {
			String query = "SELECT answer, sample, image1, image2, image3, image4 FROM tPlay WHERE idx=" + indexPlay;
			Log.d(TAG, query);
			Cursor cursor = db.rawQuery(query, null);
			int count = cursor.getCount();
			Log.d("DB", ""+count);
			if(count > 0) {
				cursor.moveToFirst();

				String answer = cursor.getString(0);
				String sample = cursor.getString(1);
				wPlay.setData(answer, sample);
				String[] albumImages = new String[4];
				// Columns 2 to 5 of the query are image1 to image4.
				for(int i=0; i<4; i++) albumImages[i] = cursor.getString(2+i);
				wPlay.setImage(albumImages);
			}
			cursor.close();
			Log.d(TAG, "count:"+count);
		}

		return wPlay;
	}

	// 무작위 인덱스를 얻는다.
	public int[] getPlayIndex() {
		int[] idx = new int [MAX_PLAY];
		// Each slot stays -1 unless the query returns exactly MAX_PLAY rows, so a caller can test
		// element 0.
		for(int i=0; i<MAX_PLAY; i++) idx[i] = -1; 

		if(db!= null) {
			// Picks a new random set on each call, with LIMIT matching MAX_PLAY.
			String query = "SELECT idx FROM tPlay WHERE level=1 ORDER BY random() LIMIT 5";
			Log.d(TAG, "Query:"+query);
			Cursor cursor = db.rawQuery(query, null);
			int count = cursor.getCount();
			Log.d("DB", "row count:"+count);

			if(count == MAX_PLAY) {
				cursor.moveToFirst();
				for(int i=0; i<count; i++) {						
					idx[i] = cursor.getInt(0);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return idx;
	}

	// 버전별 퀴즈 리스트 얻기.
	public ArrayList<Integer> getPlayList(int version, int level) {
		ArrayList<Integer> playList = new ArrayList<Integer>();

		if(db== null) {
			Log.d(TAG, "no database");
		} else {
			// Matches a single version exactly.
			String query = "SELECT idx FROM tPlay WHERE version="+version+ " AND level="+level;
			Log.d(TAG, "query:"+query);
			Cursor cursor = db.rawQuery(query, null);
			int count = cursor.getCount();

			if(count >= 0) {
				cursor.moveToFirst();
				for(int i=0; i<count; i++) {						
					playList.add(cursor.getInt(0));
					cursor.moveToNext();
				}
				cursor.close();
				return playList;
			}
		}
		return playList;
	}

	// 버전 범위별 퀴즈 리스트 얻기.
	public ArrayList<Integer> getPlayList(int seq1, int seq2, int level) {
		ArrayList<Integer> playList = new ArrayList<Integer>();

		if(db== null) {
			Log.d(TAG, "no database");
		} else {
			// Both bounds are inclusive; seq1 2 and seq2 4 select versions 2, 3 and 4.
			String query = "SELECT idx FROM tPlay WHERE version>=" + seq1 + " AND version<=" + seq2 + " AND level="+level;
			Log.d(TAG, "query:"+query);
			Cursor cursor = db.rawQuery(query, null);
			int count = cursor.getCount();

			if(count >= 0) {
				cursor.moveToFirst();
				for(int i=0; i<count; i++) {						
					playList.add(cursor.getInt(0));
					cursor.moveToNext();
				}
				cursor.close();
				return playList;
			}
		}
		return playList;
	}

	// 최종 버전 정보다.
	public int getLastVersion() {
		int res = 0;
		if(db!=null) {
			// Returns 0 when db is null.
			String query = "SELECT MAX(version) FROM tPlay";
			Log.d(TAG, "query:"+query);
			Cursor cursor  = db.rawQuery(query, null);
			if(cursor!=null) {
				cursor.moveToFirst();
				res = cursor.getInt(0);
				cursor.close();
			}
		}
		
		
		return res;
	}
}
