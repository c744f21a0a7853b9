/*
 * Plays short effect clips through a SoundPool and keeps an on/off switch under "sound" in the
 * "GmWordPref" preferences, on by default. The constructor loads three raw clips and reads the
 * switch; playSound plays a clip only while the switch is on.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

public class WordSound {
	@SuppressWarnings("unused")
	
	static final String TAG = "WordSound";
	static final int MAX_SOUND=3;
	private SoundPool soundPool;		
	private int[] aSoundRaw={R.raw.input,R.raw.wrong,R.raw.touch};		
	/**
	 * Sample IDs from load, in aSoundRaw order, so index 0 is input, 1 wrong and 2 touch.
	 */
	private int[] aSoundLoad=new int[MAX_SOUND];
	Activity activity;
	boolean bSound;
	
	public WordSound(Activity aActivity) {
       activity=aActivity;    

       soundPool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);    	       
       for(int i=0;i<MAX_SOUND;i++) {
	       aSoundLoad[i] = soundPool.load(aActivity, aSoundRaw[i], 1);
       }
       SharedPreferences pref = aActivity.getSharedPreferences("GmWordPref",Activity.MODE_PRIVATE); 
       bSound = pref.getBoolean("sound", true); //기본값 켜기
	}
	public void playSound(int index) {
		// Indexes outside 0..2 are ignored.
		if(index>=0 && index<MAX_SOUND) {
			if(bSound) {
				soundPool.play(aSoundLoad[index], 1, 1, 0, 0, 1);
			}
		}
	}
	//설정사항 저장
	public void setSound(boolean set) {
		bSound = set;
		SharedPreferences pref = activity.getSharedPreferences("GmWordPref",Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = pref.edit(); 	
		editor.putBoolean("sound", set);		
		// commit writes synchronously, so the value is stored before the method returns.
		editor.commit(); //완료한다.
	}
	public boolean load() {
		//불러오기
		SharedPreferences pref = activity.getSharedPreferences("GmWordPref",Activity.MODE_PRIVATE); 
		bSound = pref.getBoolean("sound", true); //기본값 켜기
		return bSound;
	}
}
