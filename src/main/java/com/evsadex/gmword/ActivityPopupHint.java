/*
 * Hint popup that reuses the shared popup layout with its own background and two image buttons
 * added in code. Tapping the first button finishes with RESULT_HINT1, and the second with
 * RESULT_HINT2, handing the launching intent back unchanged. The close button finishes without
 * setting a result. Like the gold popup, it loads a WordStatus on create and resume, runs it on
 * handlerTimer while shown, and saves it on pause.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ActivityPopupHint extends Activity
{
	static final String TAG = "ActivityPopupHint";
	
	WordSound soundHandler;			// 사운드 핸들러
	WordStatus statusHandler;
	/**
	 * Runs statusHandler as a Runnable, posted one second after each resume and removed on each
	 * pause.
	 */
	private Handler handlerTimer;	
	
	/**
	 * Result codes telling the caller which hint button was pressed; the close button sets
	 * neither.
	 */
	static final int RESULT_HINT1 = 1001;
	static final int RESULT_HINT2 = 1002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.activity_popup);
		
		init();
	}
	
	@Override
	protected void onPause()
	{
		Log.d(TAG, "onPause Event");
		if(statusHandler != null)
		{
			// Saves status and cancels its pending run before the popup goes to the background.
			statusHandler.save();
			handlerTimer.removeCallbacks(statusHandler);
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume Event");
		if(statusHandler != null)
		{
			statusHandler.load();
			// The first run of statusHandler comes one second after resume; further scheduling is
			// left to WordStatus.
			handlerTimer.postDelayed(statusHandler, 1000);
		}
		super.onResume();
	}
	
	public void init()
	{
		// 볼륨 활성화
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// 타이머 관리 핸들러
		handlerTimer = new Handler();
		// 상태 핸들러 시작
		statusHandler = new WordStatus(this, handlerTimer, false);
		statusHandler.load();
		// Clears any pending run right after loading; onResume posts it again.
		handlerTimer.removeCallbacks(statusHandler);
		
		ImageView background = (ImageView)findViewById(R.id.imageBackground);
		background.setImageResource(R.drawable.hint_background);
		
		// 이미지 버튼 이벤트 세팅
		ImageView img = (ImageView)findViewById(R.id.imagePopupClose);
		img.setOnTouchListener(new OnTouchListener() 
	    {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.popup_close_off);
		        	}
		        	break;
		        case MotionEvent.ACTION_UP:
		        	{
		        		// 버튼 사운드 플레이
		        		soundHandler.playSound(2);
		        		((ImageView)v).setImageResource(R.drawable.popup_close_on);
		        		// Finishing without setResult leaves the caller with the default
		        		// RESULT_CANCELED.
		        		finish();
		        	}
		        	break;
		        case MotionEvent.ACTION_CANCEL:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.popup_close_on);
		        	}
		        	break;
                }
	        	return true;
			}
	    });
		
		LinearLayout dynamicLayout = (LinearLayout)findViewById(R.id.dynamicPopupButton);
		
		// Both hint buttons show their _on image at rest and their _off image while pressed. The
		// choice is made only on ACTION_UP, and ACTION_CANCEL just restores the image.
		ImageView image1 = new ImageView(this);
		Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.hint_del_on);
		image1.setImageBitmap(bm1);
		image1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.hint_del_off);
		        	}
		        	break;
		        case MotionEvent.ACTION_UP:
		        	{
		        		// 버튼 사운드 플레이
		        		soundHandler.playSound(2);
		        		((ImageView)v).setImageResource(R.drawable.hint_del_on);
		        		Intent intent = getIntent();
		        		// The caller tells the two buttons apart only by this result code (1001);
		        		// the intent itself is returned unchanged.
		        		setResult(RESULT_HINT1, intent);
		        		finish();
		        	}
		        	break;
		        case MotionEvent.ACTION_CANCEL:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.hint_del_on);
		        	}
		        	break;
                }
	        	// Returning true claims the gesture so that the ACTION_UP for this button is
	        	// delivered.
	        	return true;
			}
	    });
		dynamicLayout.addView(image1);

		ImageView image2 = new ImageView(this);
		Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.hint_show_on);
		image2.setImageBitmap(bm2);
		image2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.hint_show_off);
		        	}
		        	break;
		        case MotionEvent.ACTION_UP:
		        	{
		        		// 버튼 사운드 플레이
		        		soundHandler.playSound(2);
		        		((ImageView)v).setImageResource(R.drawable.hint_show_on);
		        		Intent intent = getIntent();
		        		// Second hint choice, reported as 1002.
		        		setResult(RESULT_HINT2, intent);
		        		finish();
		        	}
		        	break;
		        case MotionEvent.ACTION_CANCEL:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.hint_show_on);
		        	}
		        	break;
                }
	        	return true;
			}
	    });
		dynamicLayout.addView(image2);

		// 사운드 객체 생성
		soundHandler = new WordSound(this);
	}
	
}
