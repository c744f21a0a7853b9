/*
 * Title screen with two image buttons, each playing a click sound on release. The first shows a
 * tinted spinner and opens ActivityStage; the second opens ActivityPopupSound. The WordSound
 * helper is created in init, which onCreate runs before onResume calls load on it. The spinner is
 * hidden on every resume, so it is gone when the user comes back.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

public class ActivityIntro extends Activity {
	
	static final String TAG = "ActivityIntro";

	WordSound soundHandler;
	final int EASY_STAGE = 1;
	
	static final String sPrefDBVersion = "Version";
	
	int curVersion = 0;
	int lastVersion = 0;
	boolean bUpdated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		
		init();
		
	}
	
	@Override
	protected void onResume() {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar); 
		progress.setVisibility(View.INVISIBLE);
		
		// Runs on every resume, not only the first, so the sound helper is loaded again after
		// returning from the stage or sound screens.
		soundHandler.load();
		super.onResume();
	}

	public void init() {
		 
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		  
		ImageView imageButton  = (ImageView) findViewById(R.id.imageButton1); 
		imageButton.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	// Only UP launches; DOWN and CANCEL swap between the pressed and normal images.
		    	// Returning true keeps the later events of the gesture here, which UP needs in
		    	// order to arrive.
		    	switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN :    
					((ImageView) v).setImageResource(R.drawable.intro_button1_off);
					break;
				case MotionEvent.ACTION_CANCEL :
					((ImageView) v).setImageResource(R.drawable.intro_button1_on);
					break;    	
				case MotionEvent.ACTION_UP :     	
					// The spinner shows before startActivityForResult to cover the delay until
					// ActivityStage appears; onResume hides it again.
					final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar); 
					progress.getIndeterminateDrawable().setColorFilter(0xFF294BAB, PorterDuff.Mode.MULTIPLY);
					progress.setVisibility(View.VISIBLE);
					
					soundHandler.playSound(2);
					((ImageView) v).setImageResource(R.drawable.intro_button1_on);
					Intent intent = new Intent(ActivityIntro.this,ActivityStage.class);
					startActivityForResult(intent,0);
					break;
				}
				return true;
		    }
		});
		
		imageButton  = (ImageView) findViewById(R.id.imageButton2); 
		imageButton.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN :    
					((ImageView) v).setImageResource(R.drawable.intro_button2_off);
					break;
				case MotionEvent.ACTION_CANCEL :
					((ImageView) v).setImageResource(R.drawable.intro_button2_on);
					break;    	
				case MotionEvent.ACTION_UP :     	
					soundHandler.playSound(2);
					((ImageView) v).setImageResource(R.drawable.intro_button2_on);

					Intent intent = new Intent(ActivityIntro.this,ActivityPopupSound.class);
					startActivityForResult(intent,0);
					break;
				}
				return true;
		    }
		});

		// Assigned after the listeners are set; they read the field only when touched, which
		// cannot happen before init returns.
		soundHandler = new WordSound(this); 
	}
	
	public void message(String str) {
    	Toast toast = Toast.makeText(this, str,
                Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
	
	/**
	 * Not cancelable, so only OK closes the dialog, and doing so finishes this activity.
	 */
	void alertAndFinish(String message) {
	  AlertDialog.Builder bld = new AlertDialog.Builder(this);
	  bld.setMessage(message);
	  bld.setCancelable(false);
	  bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    	ActivityIntro.this.finish();  // Activity 종료 
	    }
	  });
	  bld.create().show();  	   	
	}
}
