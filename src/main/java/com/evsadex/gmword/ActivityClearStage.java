/*
 * Shows the stage-clear screen. On creation it loads the shared status, runs its init and the
 * stage bonus, saves it, and plays the clear sound. When continue is pressed, stages 1, 4, 7 and
 * so on (while no review is recorded) offer 500 gold for a store review; otherwise RESULT_CLEAR
 * goes back to the caller. Choosing yes opens the store and sets bReview, so the next onResume
 * pays the bonus and closes the screen through a dialog. As on the word-clear screen, the
 * WordStatus runnable is saved and removed on pause, and reloaded and posted after one second on
 * resume.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class ActivityClearStage extends Activity {
	
	private Handler handlerTimer ;
	Context			context;
	WordSound		soundHandler;
	WordSoundStart	soundHandlerStart;
	WordStatus		statusHandler; 
	int         remained ;
	String		sAnswer;
	int 		stage;
	/**
	 * Review flag. It is read from preferences on continue, set true when yes is chosen so
	 * onResume pays the bonus, and reset there or when no store app is found.
	 */
	boolean		bReview = false;
	
	static final int requestReviewStage = 3;
	/**
	 * Result codes matched against resultCode in onActivityResult; popups are started with request
	 * code 0, so requestCode is not used.
	 */
	static final int RESULT_CLEAR       = 1000 ;
	static final int RESULT_HINT1       = 1001 ;
	static final int RESULT_HINT2       = 1002 ;
	static final int RESULT_NO_GOLD     = 10005;
	static final int RESULT_CHARGE_OK   = 10006;
	static final int RESULT_LEVELUP_OK  = 10007;
	static final int RESULT_GO_CHARGE   = 100000;
	static final int RESULT_ERROR       = 10008;
	static final String TAG = "ActivityClearStage" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_stage);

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
		
		// Saves first, then drops the pending runnable so it stops while the screen is hidden.
		statusHandler.save();
		handlerTimer.removeCallbacks(statusHandler); 
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		// bReview is true here only after "yes" in the review dialog, that is, on return from the
		// store. It is cleared, the bonus is paid once and saved, then the non-cancelable alert
		// closes the screen.
		if( bReview ) {
			bReview = false;
			statusHandler.load();  
			statusHandler.bonusGold(500);
			statusHandler.save();
			alertAndFinish("500G가 지급되었습니다");
		}
		
		// Runs on every resume, including right after the bonus branch, so the runnable is posted
		// even while the final alert is up.
		statusHandler.load();
		handlerTimer.postDelayed(statusHandler, 1000); 
		
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// remained is never assigned in this class, so it stays 0 and back closes the screen
			// without setting RESULT_CLEAR.
			if( remained > 0 ) {
				Intent intent = getIntent();
				setResult(RESULT_CLEAR, intent );
			}
			
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void message(String str) {
    	Toast toast = Toast.makeText(this, str,
                Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
	
	public void init() {
		context = this;
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 

		handlerTimer = new Handler();
		statusHandler = new WordStatus(this, handlerTimer);
		handlerTimer.removeCallbacks(statusHandler);
		
		// Get Gold   
		statusHandler.load();  
		
		statusHandler.init();
		statusHandler.bonusGold2();
		statusHandler.save();
		
		soundHandler = new WordSound(this);
		soundHandlerStart = new WordSoundStart(this,R.raw.clear);

		soundHandlerStart.playSound();
		 
		// button continue
		ImageView imageButton  = (ImageView) findViewById(R.id.buttonContinue); 
		imageButton.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN :    
					((ImageView) v).setImageResource(R.drawable.clear_button_off);
					break;
				case MotionEvent.ACTION_CANCEL :
					((ImageView) v).setImageResource(R.drawable.clear_button_on);
					break;    	
				case MotionEvent.ACTION_UP :     	
					soundHandler.playSound(2);
					((ImageView) v).setImageResource(R.drawable.clear_button_on);

					// Reads stage and the review flag from the same preferences file the review
					// answer writes; this local stage hides the field of that name.
					SharedPreferences pref = getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
					int stage = pref.getInt("stage",1);
					bReview = pref.getBoolean("review",false);
					Log.d(TAG,"stage:"+stage);
					
					// Example: stage 4 gives 4 % 3 == 1, so the offer shows if no review is
					// recorded; stage 5 gives 2, so RESULT_CLEAR is returned and the screen
					// closes.
					if( (stage%3) == 1 && (bReview!=true) ) { // ask to give comments
						requestReview();
					} else {
						
						Intent intent = getIntent();
						setResult(RESULT_CLEAR, intent );
						
						finish();
					}
					break;
				}
				return true;
		    }
		});
	}
	
	public void requestReview() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) { 
		        switch (which){ 
		        case DialogInterface.BUTTON_POSITIVE:
		        	{
		        	// Set before leaving for the store so the onResume on return pays the bonus;
		        	// commit writes the preference at once so the offer is not shown again.
		        	bReview = true;

		        	SharedPreferences pref = getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
		        	SharedPreferences.Editor edit = pref.edit();
		        	edit.putBoolean("review",true);
		        	edit.commit();
		        	
		        	// to play store for review
		        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		        	intent.addCategory(Intent.CATEGORY_DEFAULT);
		        	// The market: URI opens the store app's page for this package; if no app
		        	// handles it, startActivity throws ActivityNotFoundException.
		        	intent.setData(Uri.parse("market://details?id=com.evsadex.gmword"));
		        	try {
		        		startActivity(intent);
		        	} catch (ActivityNotFoundException e) {
		        		// No store app: the offer stays for a later stage and the screen closes as on "no".
		        		bReview = false;
		        		edit.putBoolean("review",false);
		        		edit.commit();
		        		finish();
		        	}
		        	}
		        	// Don't call the finish here
		        	break;

		        case DialogInterface.BUTTON_NEGATIVE:
		        	// Declining closes without setResult, so the caller gets the default canceled
		        	// result, not RESULT_CLEAR.
		        	finish();
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage("리뷰를 작성하시면 보너스로 500G를 드립니다").setPositiveButton("예", dialogClickListener)
		    .setNegativeButton("아니오", dialogClickListener).show();
	}
	
	/**
	 * Not cancelable, so back or taps outside cannot dismiss it; only OK does, and it finishes the
	 * activity.
	 */
	void alertAndFinish(String message) {
		  AlertDialog.Builder bld = new AlertDialog.Builder(this);
		  bld.setMessage(message);
		  bld.setCancelable(false);
		  bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	finish();  // Activity 종료 
		    }
		  });
		  bld.create().show();  	   	
		}
	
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
	 * Same gold prompt as the word-clear screen: yes opens ActivityPopupGold with chargeAgain,
	 * whose result returns to onActivityResult here.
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
