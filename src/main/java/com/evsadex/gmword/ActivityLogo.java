/*
 * Runs the startup screen. On creation it scans the installed packages against a fixed list of
 * names; if none match, it runs init on a background AsyncTask. init copies the bundled question
 * database when it is missing or when its tPlay row count differs from the manifest's
 * database.count, and copies the local database only if it is absent. It then compares the stored
 * version preference with the question database's last version and builds stages of five question
 * ids for the versions in between. On success the task opens ActivityIntro and finishes; on
 * failure or a matched package, a non-cancelable alert finishes the activity when OK is pressed.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivityLogo extends Activity
{
	static final String TAG = "ActivityLogo";
	/**
	 * Key in the "GmWordPref" preferences holding the last version whose stages were built; init
	 * reads it and the stage builders write it.
	 */
	static final String sPrefDBVersion = "Version";
	
	int curVersion = 0;
	int lastVersion = 0;
	/**
	 * Set by initDB when it copies, and by initLocalDB on every successful run; init checks
	 * versions only when it is true.
	 */
	boolean bUpdated = false;
	/**
	 * Number of easy stages (five level-1 ids each) added when building starts from version 1.
	 */
	final int EASY_STAGE = 3;
	/**
	 * Set in onCreate before the task starts; onPostExecute uses it to choose the delay before
	 * leaving.
	 */
	long time = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		// checkCheat has already shown the alert when it returns true, so the task never starts
		// and the activity waits for OK.
		if(checkCheat() == false)
		{
			time = System.currentTimeMillis();

			AsyncTaskUpdate atUpdate = new AsyncTaskUpdate();
			atUpdate.execute();
		}
		
	}

	/**
	 * Returns true if any installed package matches the list, and in that case also shows the
	 * alert.
	 */
	public boolean checkCheat()
	{
		final String COIN_APP_A = "com.cih.gamecih";
		final String COIN_APP_B = "com.cih.gamecih2";
		final String COIN_APP_C = "cn.maocai.gamekiller";
		final String COIN_APP_D = "idv.aqua.bulldog";
				
		final String COIN_APP_E = "com.google.android.xyz";
		final String COIN_APP_F = "com.google.android.kkk";
		final String COIN_APP_G = "cn.luomao.gamekiller";
		final String COIN_APP_H = "com.android.xxx";
		final String COIN_APP_I = "cn.mc.sq";
		final String COIN_APP_J = "org.aqua.gg";

		final String cheatList[] = {
				COIN_APP_A, COIN_APP_B, COIN_APP_C, COIN_APP_D, COIN_APP_E,
				COIN_APP_F, COIN_APP_G, COIN_APP_H, COIN_APP_I, COIN_APP_J
			};
		        
         boolean bCheat = false;

        PackageManager pm = getPackageManager();
         List<ApplicationInfo> appList =  pm.getInstalledApplications(0);
         
         int nSize = appList.size();
         for(int i = 0; i < nSize ; i++)
         {
        	 // Stops scanning the remaining packages once a match is found.
        	 if(bCheat) break;
 			  ApplicationInfo  app = appList.get(i);
                for(int j = 0 ; j < cheatList.length ; j++)
                {
                         // Substring test, so a package name that merely contains a listed entry
                         // also counts as a match.
                         if(app.packageName.indexOf(cheatList[j]) != -1)
                         {
                                bCheat = true;
                                break;
                         }
                }
         }
         
		if(bCheat)
		{
			alertAndFinish("치트어플을 삭제해 주세요");
		}
		
		return bCheat;
	}
	
	public boolean init()
	{
		// Runs on the AsyncTask's background thread; its result decides between opening the intro
		// and showing the error alert.
		boolean ret = false;
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// check DB
		if(initDB())
		{
			// The local database is only tried after the question database step succeeds.
			ret = initLocalDB();	
		}
		
		// check update
		if(ret && bUpdated)
		{
			SharedPreferences sp = getSharedPreferences("GmWordPref", MODE_PRIVATE);
			// Defaults to 0 when nothing is stored, so a first run builds from version 1,
			// including the easy stages.
			curVersion = sp.getInt(sPrefDBVersion, 0);
			
			DatabaseHandler handler = new DatabaseHandler(ActivityLogo.this);
			lastVersion = handler.getLastVersion();
			handler.close();
			Log.d(TAG, "curVer:"+curVersion+", lastVer:"+lastVersion);
			// Example: stored version 2 and last version 5 give updateStageEx(3, 5), a single
			// batch covering versions 3 to 5.
			if(curVersion < lastVersion)
			{
				updateStageEx(curVersion+1, lastVersion);
			}
		}
		
		return ret;
	}

	////////////////////////////////////////////////////////////
	public boolean initDB()
	{
		// Result of the question database step; false on any IOException.
		boolean ret = true;
		Log.d(TAG, "initDB");
		OutputStream output;
		InputStream is;
		BufferedInputStream bis;
		
		String packName = getPackageName();
		AssetManager am = getAssets();
		String strFolder = "/data/data/"+packName+"/databases";
		String strFileName = "/data/data/"+packName+"/databases/question.db"; 
		File folder = new File(strFolder);
		File file = new File(strFileName);
		
		try
		{
			//db row count
			int row = 0;
			int rowOld = -1;
			ApplicationInfo ai;
			try
			{
				ai  = getPackageManager().getApplicationInfo( this.getPackageName(), PackageManager.GET_META_DATA);
				// Expected row count from the manifest meta-data; it stays 0 if the package lookup
				// fails.
				row = (Integer) ai.metaData.get("database.count");
			}
			catch (NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			//////////////////////////////////////////////////////
			DatabaseHandler dbHandler = new DatabaseHandler(ActivityLogo.this);			
			// Row count of tPlay in the installed question database. A mismatch with the manifest
			// value is treated as a new database.
			rowOld = dbHandler.count("tPlay");
			dbHandler.close();

			is = am.open("question.db.png");
			bis = new BufferedInputStream(is);
			output = null;
			
			if(!folder.exists())
				folder.mkdirs(); // 폴더가 없으면 폴더부터 만든다
			
			Log.d(TAG, "db row count :"+rowOld+","+row);
			
			// copy when the db is missing or its row count changed
			if(!file.exists() || rowOld != row)
			{	
				Log.d(TAG, "copy of new database");
				bUpdated = true;
				
				if(file.exists())
				{
					file.delete();
					// The FileOutputStream below writes into this freshly created empty file.
					file.createNewFile(); // recreate as an empty file, filled by the copy below
					Log.d(TAG, "Create new database");
				}
				
				Log.d(TAG, "Let's copy the database");
				
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
	            byte[] buffer = new byte[1024];
	            int read = -1;
	            // Copies in 1024-byte chunks until read returns -1.
	            while ((read = bis.read(buffer, 0, 1024)) != -1)
	            	bos.write(buffer, 0, read); // copy all db
	            bos.flush();
	            // output is set only when a copy happened, so the close below touches only a
	            // stream this branch opened.
	            output = bos;
			}
			else
			{
				Log.d(TAG, "Skip the copy of database");
			}
			
	        // close streams
            if(output != null)
            	output.close(); // close of output stream
            // The asset input streams are closed whether or not a copy was made.
            if(bis != null) bis.close();
            if(is != null) is.close();
		}
		catch(IOException e)
		{
			Log.e("ErrorMessage : ", e.getMessage());
			// Any IOException from opening, copying or closing makes init fail and leads to the
			// error alert.
			ret = false;
		}	
		
		return ret;
	}
	
	public boolean initLocalDB()
	{
		// Copies the local.db asset only when the file does not exist yet, so stages already
		// stored there are never overwritten.
		boolean ret = true;
		Log.d(TAG, "initLocalDB");
		InputStream is;
		BufferedInputStream bis;
		
		String packName = getPackageName();
		AssetManager am = getAssets();
		String strFolder = "/data/data/"+packName+"/databases";
		String strFileName = "/data/data/"+packName+"/databases/local.db"; 
		File folder = new File(strFolder);
		File file = new File(strFileName);
				
		try
		{
			is = am.open("local.db");
			bis = new BufferedInputStream(is);
			
			if(!folder.exists())
				folder.mkdirs(); // 폴더가 없으면 폴더부터 만든다
			
			if(!file.exists())
			{	
				Log.d(TAG, "Let's copy the database");
				
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
	            byte[] buffer = new byte[1024];
	           
	            int read = -1;
	            while ((read = bis.read(buffer, 0, 1024)) != -1)	            	
	            {
	            	bos.write(buffer, 0, read); // copy all db
	            	Log.d(TAG, "copy:"+read);
	            }
	            bos.flush();
				
	            bos.close();
	            fos.close();
			}
			
			bis.close();
            is.close();
            
            // Set even when no copy was needed.
            bUpdated = true;
		}
		catch(IOException e)
		{
			Log.e("ErrorMessage : ", e.getMessage());
			ret = false;
		}	
		
		return ret;
	}
	
	int getUuid()
	{
		// Sums the lengths of ten Build strings. The same device always gets the same number, so
		// the stage shuffles repeat there; different devices can share a value.
		int uuid = 0; 
		
		uuid += Build.BOARD.length(); // Device board
		uuid += Build.BRAND.length();
		uuid += Build.DEVICE.length();
		uuid += Build.HOST.length();
		uuid += Build.ID.length();
		uuid += Build.MODEL.length();
		uuid += Build.PRODUCT.length();
		uuid += Build.TAGS.length();
		uuid += Build.TYPE.length();
		uuid += Build.USER.length();
		
		Log.d(TAG, "UUID:"+ uuid);
		return uuid;
	}
	
	/**
	 * Builds stages version by version. Each version in [start, end] reads its own three level
	 * lists, and easy stages are added only for version 1.
	 */
	public void updateStage(int start, int end)
	{
		Log.d(TAG, "updateStage");
		
		boolean bStage = false;
		for(int i  = start ; i <= end ; i++) // begin at next stage
		{			
			DatabaseHandler handler = new DatabaseHandler(ActivityLogo.this);
			ArrayList<Integer> aList1 = handler.getPlayList(i,  1);
			ArrayList<Integer> aList2 = handler.getPlayList(i, 2);
			ArrayList<Integer> aList3 = handler.getPlayList(i,  3);
			handler.close();
			
			int[] aPlay = new int[5];
			final int easySize = (i == 1) ? EASY_STAGE : 0; // easy stages only for the first version
			// Example: 40 level-1 ids with easy stages give (40-15)/2 = 12. With 10 level-2 ids
			// this caps at 10, and 16 level-3 ids cap it at 8. Adding the 3 easy stages gives 11.
			final int regularSize = ((aList1.size()-easySize*5)/2);
			int nSize = (regularSize<0)?0:((regularSize>aList2.size())?aList2.size():regularSize);
			// These caps ensure the regular loop always has two level-1, one level-2 and two
			// level-3 ids left for each of its stages.
			if(nSize > aList3.size()/2) nSize = aList3.size()/2;
			
			// add easy stages
			nSize += easySize;
			
			// Re-seeded for each version, so every version's draws start from the same sequence.
			Random randomGenerator = new Random(getUuid());		
			Log.d(TAG, "makeLocalDB:"+nSize);
			DatabaseHandlerLocal hLocal = new DatabaseHandlerLocal(ActivityLogo.this);
			// New stages are numbered after the last stored stage. j carries over from the easy
			// loop, so easy and regular stages share one numbering.
			int stage = hLocal.getLastStage();
						
			////////////////////////
			int j = 0;
			for(j = 0 ; j < easySize ; j++)
			{
				for(int k = 0 ; k < 5 ; k++)
				{
					Log.d(TAG, "size:"+aList1.size());
					int nNext = randomGenerator.nextInt(aList1.size());
					aPlay[k] = aList1.get(nNext);
					// Removing each drawn id keeps it from appearing again in any later stage of
					// this batch.
					aList1.remove(nNext);
				}
				
				hLocal.insertStage(stage+j+1, aPlay);
				Log.d(TAG, "List1:"+aPlay[0]+","+aPlay[1]+","+aPlay[2]+","+aPlay[3]+","+aPlay[4]);
			}
			
			////////////////////////
			////////////////////////
			for( ; j < nSize ; j++)
			{
				int nNext1 = randomGenerator.nextInt(aList1.size());
				aPlay[0] = aList1.get(nNext1);
				aList1.remove(nNext1);
				
				int nNext2 = randomGenerator.nextInt(aList1.size());
				aPlay[1] = aList1.get(nNext2);
				aList1.remove(nNext2);
				
				int nNext3 = randomGenerator.nextInt(aList2.size());
				aPlay[2] = aList2.get(nNext3);
				aList2.remove(nNext3);
				
				int nNext4 = randomGenerator.nextInt(aList3.size());
				aPlay[3] = aList3.get(nNext4);
				aList3.remove(nNext4);
				
				int nNext5 = randomGenerator.nextInt(aList3.size());
				aPlay[4] = aList3.get(nNext5);
				aList3.remove(nNext5);
				
				// Only regular-stage inserts set bStage; the results of the easy-stage inserts are
				// ignored.
				if(hLocal.insertStage(stage+j+1, aPlay))
					bStage = true;
				
				Log.d(TAG, "List2:"+aPlay[0]+","+aPlay[1]+","+aPlay[2]+","+aPlay[3]+","+aPlay[4]);
			}
			
			hLocal.close();
		}
		
		// The version moves to end only if some regular stage was inserted; otherwise the stored
		// version stays and the next launch uses the same range.
		if(bStage)
		{
			// preference에 버전 입력
			SharedPreferences sp = getSharedPreferences("GmWordPref", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit(); // 환경설정 수정 준비
            edit.putInt(sPrefDBVersion, end); // 환경설정 데이터 추가
            edit.commit(); // 환경설정 데이터 저장
            Log.d(TAG, "current version : "+end);
		}
	}
	
	/**
	 * Builds one batch of stages from the lists of all versions in [start, end] at once, with easy
	 * stages only when start is 1.
	 */
	public void updateStageEx(int start, int end)
	{
		Log.d(TAG, "updateStage extra");
		
		boolean bStage = false;
		
		// When start is greater than end nothing is built, and the preference is left unchanged.
		if(start <= end)
		{			
			DatabaseHandler handler = new DatabaseHandler(ActivityLogo.this);
			ArrayList<Integer> aList1 = handler.getPlayList(start, end, 1);
			ArrayList<Integer> aList2 = handler.getPlayList(start, end, 2);
			ArrayList<Integer> aList3 = handler.getPlayList(start, end, 3);
			handler.close();
			
			int[] aPlay = new int[5];
			final int easySize = (start == 1) ? EASY_STAGE : 0; // easy stages only when starting from the first version
			final int regularSize = ((aList1.size()-easySize*5)/2);
			int nSize = (regularSize<0)?0:((regularSize>aList2.size())?aList2.size():regularSize);
			if(nSize > aList3.size()/2) nSize = aList3.size()/2;
			
			// add easy stages
			nSize += easySize;
			
			Random randomGenerator = new Random(getUuid());		
			Log.d(TAG, "makeLocalDB:"+nSize);
			DatabaseHandlerLocal hLocal = new DatabaseHandlerLocal(ActivityLogo.this);
			int stage = hLocal.getLastStage();
						
			////////////////////////
			int j = 0;
			for(j = 0 ; j < easySize ; j++)
			{
				for(int k = 0 ; k < 5 ; k++)
				{
					Log.d(TAG, "size:" + aList1.size());
					int nNext = randomGenerator.nextInt(aList1.size());
					aPlay[k] = aList1.get(nNext);
					aList1.remove(nNext);
				}
				
				hLocal.insertStage(stage+j+1, aPlay);
				Log.d(TAG, "List1:"+aPlay[0]+","+aPlay[1]+","+aPlay[2]+","+aPlay[3]+","+aPlay[4]);
			}
			
			////////////////////////
			////////////////////////
			for( ; j < nSize ; j++)
			{
				int nNext1 = randomGenerator.nextInt(aList1.size());
				aPlay[0] = aList1.get(nNext1);
				aList1.remove(nNext1);
				
				int nNext2 = randomGenerator.nextInt(aList1.size());
				aPlay[1] = aList1.get(nNext2);
				aList1.remove(nNext2);
				
				int nNext3 = randomGenerator.nextInt(aList2.size());
				aPlay[2] = aList2.get(nNext3);
				aList2.remove(nNext3);
				
				int nNext4 = randomGenerator.nextInt(aList3.size());
				aPlay[3] = aList3.get(nNext4);
				aList3.remove(nNext4);
				
				int nNext5 = randomGenerator.nextInt(aList3.size());
				aPlay[4] = aList3.get(nNext5);
				aList3.remove(nNext5);
				
				if(hLocal.insertStage(stage+j+1, aPlay))
					bStage = true;
				
				Log.d(TAG, "List2:"+aPlay[0]+","+aPlay[1]+","+aPlay[2]+","+aPlay[3]+","+aPlay[4]);
			}
			
			hLocal.close();		
		}
		
		if(bStage)
		{
			// preference에 버전 입력
			SharedPreferences sp = getSharedPreferences("GmWordPref", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit(); // 환경설정 수정 준비
            edit.putInt(sPrefDBVersion, end); // 환경설정 데이터 추가
            edit.commit(); // 환경설정 데이터 저장
            Log.d(TAG, "current version : "+end);
		}
	}
	
	public void message(String text)
	{	
    	// Short toast centered on screen.
    	Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
   
	// alert && finish
	void alertAndFinish(String text)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(ActivityLogo.this);
        bld.setMessage(text);
        // Back cannot dismiss the dialog, so OK, which calls finish, is the only way out.
        bld.setCancelable(false);
        bld.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
        
        AlertDialog alert = bld.create();
        alert.show();
	}	

	
	/**
	 * Carries init's boolean result from the background thread to onPostExecute.
	 */
	class AsyncTaskUpdate extends AsyncTask<Void, Long, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Runs the database copying and stage building off the UI thread.
			return ActivityLogo.this.init();
		}

		@Override
		protected void onProgressUpdate(Long ...values)
		{
		}
		
		/**
		 * Runs on the UI thread once init returns.
		 */
		protected void onPostExecute(Boolean result)
		{
			Log.d(TAG, "onPostExecute:"+result);			
			
			if(result)
			{
				// Created here on the UI thread, so the delayed message that starts ActivityIntro
				// is handled there.
				Handler handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						Intent i = new Intent(ActivityLogo.this, ActivityIntro.class);
				        startActivity(i);
				        finish();
					}
				};
				
				// Example: if init took 1500 ms, the delay is 1 ms; if it took 300 ms, a full 1000
				// ms is added, not the 700 ms remainder.
				long delay = (System.currentTimeMillis()-time>1000)?1:(1000);
				handler.sendEmptyMessageDelayed(0, delay);
			}
			else
			{
				alertAndFinish("초기화 중 에러가 발생했습니다");
			}
		}
        
        /**
         * Only logs; no cleanup happens on cancellation.
         */
        public void onCancelled()
        {
        	Log.d(TAG, "Update Cancelled");
        }
	}
}
