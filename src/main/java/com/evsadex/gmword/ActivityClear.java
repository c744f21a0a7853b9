/*
 * Shows the screen after a word is solved: it plays a sound, adds a gold bonus unless the word is
 * a replay, and draws the answer as a row of letter tiles. The launch extras remained, answer and
 * replay decide what happens next. With words left, the continue button or the back key returns
 * RESULT_CLEAR to the caller. With none left, a first clear opens ActivityClearStage. A WordStatus
 * runnable on a Handler is reloaded and posted after one second on each resume, then saved and
 * removed on pause. Results from the charge popups started here come back to onActivityResult and
 * are shown as dialogs.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityClear extends Activity {
	
	/**
	 * Main-thread Handler that runs statusHandler; it is created in init, which onCreate runs
	 * before any onResume uses it.
	 */
	private Handler handlerTimer ;
	Context			context;
	String          TAG = "ActivityClear";
	WordSound		soundHandler;
	WordSoundStart	soundHandlerStart;
	WordStatus		statusHandler; 
	/**
	 * Words still left, read from the launch extra with a default of 0; above zero means the
	 * caller gets RESULT_CLEAR, zero or less ends the stage.
	 */
	int         remained ;
	String		sAnswer;
	Typeface 		typeface;
	/**
	 * True when the word was cleared before; then no gold is added and the gold image shows
	 * clear_text0 instead.
	 */
	boolean		bReplay = false;
	
	/**
	 * Result codes shared with the caller and the popups; onActivityResult switches on resultCode
	 * only, since every popup here is started with request code 0.
	 */
	static final int RESULT_CLEAR = 1000 ;
	static final int RESULT_HINT1 = 1001 ;
	static final int RESULT_HINT2 = 1002 ;
	static final int RESULT_NO_GOLD = 10005;
	static final int RESULT_CHARGE_OK = 10006;
	static final int RESULT_LEVELUP_OK = 10007;
	static final int RESULT_GO_CHARGE = 100000;
	static final int RESULT_ERROR = 10008;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear);
		
		init();
		
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		
		Log.d(TAG, "resultCode:"+ resultCode + ",requestCode:" + requestCode  );

		switch(resultCode) { 
		
		case RESULT_CHARGE_OK :
			popup(getResources().getString(R.string.charge_ok2));
			break;

		case RESULT_LEVELUP_OK :
			popup(getResources().getString(R.string.charge_ok1));
			break;
			
		case RESULT_NO_GOLD :
			requestChargeGold();
			break;
			
		case RESULT_ERROR :
			popup(getResources().getString(R.string.gold_error));
			break;
			
		// A popup asked to go charging, so the charge screen opens on top of this one; its own
		// result comes back through this method again.
		case RESULT_GO_CHARGE :
			Intent intent = new Intent(this, ActivityPopupCharge.class);
			startActivityForResult(intent, 0);
			break;
			
		default:
			break;
			}
	}
	
	@Override
	protected void onPause() {
		
		// Status is saved first, then the pending runnable is dropped so it does not run while the
		// screen is hidden.
		statusHandler.save();
		handlerTimer.removeCallbacks(statusHandler); 
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reloading first picks up anything saved while this screen was paused, before the
		// runnable is posted again.
		statusHandler.load();
		handlerTimer.postDelayed(statusHandler, 1000); 
		
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With words left, back reports RESULT_CLEAR like the continue button; with none left
			// it only closes, without opening the stage-clear screen.
			if( remained > 0 ) {
				Intent intent = getIntent();
				setResult(RESULT_CLEAR, intent );
			}
			
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void init() {
		context = this;
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 

		// Get Parameter
		Intent 		intent = getIntent();
		remained 	= intent.getIntExtra("remained",0);
		sAnswer		= intent.getStringExtra("answer");
		bReplay		= intent.getBooleanExtra("replay",false);
		
		handlerTimer = new Handler();
		statusHandler = new WordStatus(this, handlerTimer);
		// Clears any pending post of the new runnable; onResume is what posts it.
		handlerTimer.removeCallbacks(statusHandler);
		
		soundHandler = new WordSound(this);
		soundHandlerStart = new WordSoundStart(this,R.raw.right);
			
		soundHandlerStart.playSound();
		// Add Gold   
		if( !bReplay ) {
			// Load, bonus, save run in this order so the bonus is added to the stored status and
			// written at once, not on the later pause.
			statusHandler.load();  
			statusHandler.bonusGold1();
			statusHandler.save();
		} else {
			ImageView imageGold  = (ImageView) findViewById(R.id.imageGold); 
			imageGold.setImageResource(R.drawable.clear_text0);
		}
		
		// Answer Display
		showAnswer();
		
		// button continue
		ImageView imageButton  = (ImageView) findViewById(R.id.buttonContinue); 
		imageButton.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	// DOWN shows the pressed image and CANCEL restores it; only UP acts. Returning
		    	// true keeps the rest of the gesture coming to this listener.
		    	switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN :    
					((ImageView) v).setImageResource(R.drawable.clear_button_off);
					break;
				case MotionEvent.ACTION_CANCEL :
					((ImageView) v).setImageResource(R.drawable.clear_button_on);
					break;    	
				case MotionEvent.ACTION_UP :     	
					soundHandler.playSound(2);
					Log.d(TAG, "continue:"+remained+","+bReplay );
					((ImageView) v).setImageResource(R.drawable.clear_button_on);
					// Words left: RESULT_CLEAR goes back with the launch intent, and a tinted
					// spinner shows while the screen closes.
					if( remained > 0 ) {
						Intent intent = getIntent();
						setResult(RESULT_CLEAR, intent );
						
						final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar); 
						progress.getIndeterminateDrawable().setColorFilter(0xFF294BAB, PorterDuff.Mode.MULTIPLY);
						progress.setVisibility(View.VISIBLE);
						
					} else {
						// Last word: a first clear starts the stage-clear screen before this one
						// finishes; a replay just closes.
						if( !bReplay ) {
							Intent intent = new Intent(ActivityClear.this,ActivityClearStage.class);
							startActivityForResult(intent,0);
						}
					}
					finish();

					break;
				}
				return true;
		    }
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	public void showAnswer() {
		
		// The font loads only on Honeycomb or later; on older systems typeface stays null and
		// putText skips setting it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
			typeface = Typeface.createFromAsset(getAssets(),  "NanumGothicExtraBold.ttf");
		}
		
		LinearLayout dynamic	= (LinearLayout) findViewById(R.id.dynamic);
		// The answer extra must be present, or length() throws. There is one tile per character,
		// with a gap image between tiles but none after the last: a 3-letter answer gives tile,
		// gap, tile, gap, tile.
		for( int i = 0; i < sAnswer.length(); i++ ) {
			
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewLetter = inflater.inflate(R.layout.include_play_letter, null);
			
			ImageView imageLetter = (ImageView) viewLetter.findViewById(R.id.imageLetter);
			imageLetter.setImageResource(R.drawable.play_input_push);
			TextView textLetter = (TextView) viewLetter.findViewById(R.id.textLetter);
			// Each tile gets exactly one UTF-16 char of the answer.
			putText(textLetter, sAnswer.substring(i,i+1) );
			dynamic.addView(viewLetter);
			
			if( i < (sAnswer.length()-1) ) {
				Bitmap bitmapGap = BitmapFactory.decodeResource(getResources(),R.drawable.play_input_gap);
				ImageView imageGap  = new ImageView(this);
				imageGap.setImageBitmap(bitmapGap);
				dynamic.addView(imageGap);
			}
		}
	}
	
	/**
	 * Styles a tile's letter and does nothing for a null view. The large appearance is applied
	 * before the black color, since the appearance style can set its own text color.
	 */
	public void putText(TextView text, String str ) {

		if( text != null )
		{

			text.setText(str);
			text.setTextAppearance(this, android.R.style.TextAppearance_Large);
			text.setTextColor(0xFF000000);
			text.setGravity(Gravity.CENTER);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
			text.setTypeface(typeface, Typeface.NORMAL);
			}
		}
		
	}
	
	public void message(String str) {
    	Toast toast = Toast.makeText(this, str,
                Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
	
	/**
	 * One-button dialog whose button only dismisses it; nothing else happens.
	 */
	public void popup( String str ) {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		dialog.dismiss();     //닫기
    	    }
    	});
    	
    	alert.setMessage( str );
    	alert.show();
    }
	
	/**
	 * Asks whether to buy gold. Yes opens ActivityPopupGold with chargeAgain set, and its result
	 * returns to onActivityResult. No just closes the dialog.
	 */
	public void requestChargeGold() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) { 
		        switch (which){ 
		        case DialogInterface.BUTTON_POSITIVE:
		        	Intent intent = new Intent(context, ActivityPopupGold.class);
		        	intent.putExtra("chargeAgain",true);
		    		startActivityForResult(intent, 0 );
		        	break;

		        case DialogInterface.BUTTON_NEGATIVE:
		        	// no job
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.no_gold)).setPositiveButton("예", dialogClickListener)
		    .setNegativeButton("아니오", dialogClickListener).show();
	}
	
}
