/*
 * Option popup for turning sound on or off. It reads the current setting from WordSound.load,
 * shows it through a pair of image buttons that act like radio buttons, and writes any change
 * through WordSound.setSound. Only the button for the state not currently chosen reacts; tapping
 * it flips bSound, swaps both images and plays the click. The close button plays the click and
 * finishes without returning a result.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class ActivityPopupSound extends Activity
{
	WordSound soundHandler;		// 사운드 핸들러
	/**
	 * Current sound setting, read in onCreate and changed only by the on/off handlers; both
	 * handlers check it to decide whether to react.
	 */
	boolean bSound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.activity_popup_sound);
		
		// 볼륨 활성화
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// 사운드 객체 생성
		soundHandler = new WordSound(this);
		// The handler must exist before load and before any touch listener can fire, so it is
		// created ahead of the listeners.
		bSound = soundHandler.load();
		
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
		
		ImageView imageOn = (ImageView)findViewById(R.id.imageOn);
		// Each button keeps its layout image unless it does not match the loaded setting, in which
		// case it is switched to its _off image.
		if(bSound == false) imageOn.setImageResource(R.drawable.option_button_1_off);
		imageOn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
		        	{
		        		// Pressing highlights this button only when it would change the setting;
		        		// pressing the button already chosen does nothing.
		        		if(bSound == false) ((ImageView)v).setImageResource(R.drawable.option_button_1_on);
		        	}
		        	break;
		        case MotionEvent.ACTION_UP:
		        	{
		        		// Example: with sound off, releasing this button sets bSound to true,
		        		// calls setSound(true), plays the click, lights this button and dims
		        		// imageOff.
		        		if(bSound == false)
		        		{
		        			bSound = true;
			        		// setSound runs before playSound, so the click is requested under the
			        		// new setting.
			        		soundHandler.setSound(bSound);
		        			// 버튼 사운드 플레이
			        		soundHandler.playSound(2);
		        			((ImageView)v).setImageResource(R.drawable.option_button_1_on);
		        			ImageView imageOff = (ImageView)findViewById(R.id.imageOff);
		        			imageOff.setImageResource(R.drawable.option_button_2_off);
		        		}
		        	}
		        	break;
                }
	        	// Returning true claims the gesture so that ACTION_UP is delivered; ACTION_CANCEL
	        	// is not handled for this pair.
	        	return true;
			}
		});
		
		ImageView imageOff = (ImageView)findViewById(R.id.imageOff);
		if(bSound == true) imageOff.setImageResource(R.drawable.option_button_2_off);
		imageOff.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
		        	{
		        		if(bSound == true) ((ImageView)v).setImageResource(R.drawable.option_button_2_on);
		        	}
		        	break;
		        case MotionEvent.ACTION_UP:
		        	{
		        		// Mirror of the on button: with sound on, releasing here sets bSound to
		        		// false, calls setSound(false), plays the click, lights this button and
		        		// dims imageOn.
		        		if(bSound == true)
		        		{
		        			bSound = false;
			        		soundHandler.setSound(bSound);
		        			// 버튼 사운드 플레이
			        		soundHandler.playSound(2);
		        			((ImageView)v).setImageResource(R.drawable.option_button_2_on);
		        			ImageView imageOn = (ImageView)findViewById(R.id.imageOn);
		        			imageOn.setImageResource(R.drawable.option_button_1_off);
		        		}
		        	}
		        	break;
                }
	        	return true;
			}
		});
	}
}
