/*
 * Plays one clip given as a resource ID, using the same "sound" switch in "GmWordPref" as
 * WordSound. The constructor reads the switch and starts loading the clip into a one-stream
 * SoundPool. When the switch is on, playSound registers a load-complete listener that plays the
 * clip.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

public class WordSoundStart {
	@SuppressWarnings("unused")
	
	static final String TAG = "WordSoundStart";	
	private SoundPool soundPool;		
	private int soundLoad;

	Activity activity;
	boolean bSound;
	
	public WordSoundStart(Activity aActivity, int sound) {
       activity=aActivity;    
       SharedPreferences pref = aActivity.getSharedPreferences("GmWordPref",Activity.MODE_PRIVATE); 
       bSound = pref.getBoolean("sound", true); //기본값 켜기
       // The pool is created and the clip loaded even with sound off, so playSound works after
       // setSound(true) or load() turns it on.
       soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);    	       
       soundLoad = soundPool.load(aActivity, sound, 1);
       Log.d(TAG,"sound load:"+soundLoad);
	}
	public void playSound() {
		if(bSound) {
			Log.d(TAG,"sound play");
	        // Nothing plays at this call; playback runs in the listener, which fires when a load
	        // on this pool completes, so the clip sounds once loading has finished.
	        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	            @Override
	            public void onLoadComplete(SoundPool soundPool, int sampleId,
	                    int status) {
	            	Log.d(TAG,"onLoadComplete:"+sampleId+","+status);
	                soundPool.play(soundLoad, 1, 1, 0, 0, 1);
	            }
	        });
		}
	}
	//설정사항 저장
	public void setSound(boolean set) {
		bSound = set;
		SharedPreferences pref = activity.getSharedPreferences("GmWordPref",Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = pref.edit(); 	
		editor.putBoolean("sound", set);		
		editor.commit(); //완료한다.
	}
	public boolean load() {
		//불러오기
		SharedPreferences pref = activity.getSharedPreferences("GmWordPref",Activity.MODE_PRIVATE); 
		bSound = pref.getBoolean("sound", true); //기본값 켜기
		return bSound;
	}
}
