/*
 * Reads and writes local.db, whose tLocal rows store a stage number, five question indexes and a
 * clear flag. insertStage adds a stage's indexes, getLastStage gives the highest stored stage, and
 * getPlayIndex reads one stage's indexes back.
 */
package com.evsadex.gmword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseHandlerLocal {
	private static final String fileName = "local.db";
	private static String TAG = "Database";
	SQLiteDatabase db = null;
	final static int MAX_PLAY = 5;
		
	public DatabaseHandlerLocal(Context context) {
		try {
			String packName = context.getPackageName();
			db = SQLiteDatabase.openDatabase("/data/data/" + packName + "/databases/" + fileName, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}		
	}
	
	public void close() {
		if(db != null) {
			db.close();	
		}		
	}

	// Stage 데이터를 저장한다.
	public boolean insertStage(int stage, int[] idx) {
		// True only when insert returns a row id; it returns -1 on failure. idx needs at least
		// five entries.
		boolean result = false;
		if(db!=null) {
			ContentValues values = new ContentValues();
			values.put("stage", stage);
			values.put("question1", idx[0]);
			values.put("question2", idx[1]);
			values.put("question3", idx[2]);
			values.put("question4", idx[3]);
			values.put("question5", idx[4]);
			values.put("clear", 0);
			
			long index = db.insert("tLocal", null, values);			
			if(index >= 0) {
				result = true;
			}
		}		
		return result;
	}
	
	// 최종 스테이지 정보다.
	public int getLastStage() {
		// Stays 0 when local.db cannot be opened, which gives ActivityStage zero buttons.
		int res = 0;
		if(db!=null) {
			String query = "SELECT MAX(stage) FROM tLocal";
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
	
	public int[] getPlayIndex(int stage) {
		// Keeps -1 in every slot when the stage has no row; if a stage has several rows, only the
		// first is read.
		int[] idx = new int [] { -1, -1, -1, -1, -1};
		
		if(db!=null) {
			String query = "SELECT question1, question2, question3, question4, question5 FROM tLocal WHERE stage=" + stage;
			Log.d(TAG, "query:"+query);
			Cursor cursor  = db.rawQuery(query, null);
			if(cursor!=null) {
				cursor.moveToFirst();
				if(cursor.getCount()>0) {
					for(int i=0; i<MAX_PLAY; i++) {
						idx[i] = cursor.getInt(i);
					}
				}
				cursor.close();
			}
		}
		
		
		return idx;
	}
}
