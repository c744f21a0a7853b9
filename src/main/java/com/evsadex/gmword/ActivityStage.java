/*
 * Shows one button per stage stored in the local database, unlocks buttons up to the saved stage
 * number, and opens ActivityPlay when an unlocked button is tapped. Play progress is kept in the
 * "GmWordPref" preferences: the current play index, the stage number and five question indexes.
 * initStages reads that progress first, and when no play is running it takes the current stage's
 * question indexes from DatabaseHandlerLocal and starts at index 0. A WordStatus runnable shares
 * handlerTimer with this activity: it is loaded and posted on resume, and saved and removed on
 * pause. Results from child activities arrive in onActivityResult, which rebuilds the stage list
 * or opens the charge and gold dialogs.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

public class ActivityStage extends Activity {
	final static String TAG = "ActivityStage";

	Context context;
	final static String sPrefStage = "stage";
	final static String sPrefPlay = "play";
	final static int RESULT_CLEAR = 1000;
	final static int RESULT_HINT1 = 1001;
	final static int RESULT_HINT2 = 1002;
	final static int RESULT_GO_CHARGE = 100000;
	final static int RESULT_NO_GOLD = 10005;
	final static int RESULT_CHARGE_OK = 10006;
	final static int RESULT_LEVELUP_OK = 10007;
	final static int RESULT_ERROR = 10008;

	/**
	 * Each stage view gets id idBase + i, and the touch listener subtracts idBase to get the stage
	 * back; for example, id 103 gives index 3, which is sent to ActivityPlay as stage 4.
	 */
	private static int idBase = 100;

	final static int MAX_PLAY = 5;
	final static int MAX_STAGE = 10;
	/**
	 * Holds the five question indexes of the running play, saved as the keys "play0" to "play4".
	 */
	int [] arrayPlayIndex = new int [MAX_PLAY]; 
	int stageNumber = 1;
	/**
	 * -1 means no play has started; initStages sets it to 0 when it begins a new play.
	 */
	int playIndex = -1;

	private Handler handlerTimer;
	WordStatus statusHandler;
	WordSound soundHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stage);

		init();
	}

	@Override
	protected void onPause() {
		statusHandler.save();
		// Stops the pending status runnable so it does not run while the activity is paused;
		// onResume loads it again and reposts it.
		handlerTimer.removeCallbacks(statusHandler);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Hides the spinner that the touch listener showed before it opened ActivityPlay.
		ProgressBar progress = (ProgressBar)findViewById(R.id.progressBar);
		progress.setVisibility(View.INVISIBLE);
		statusHandler.load();		
		handlerTimer.postDelayed(statusHandler, 1000);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "resultCode:"+resultCode+",requestCode:"+requestCode);
		// Branches on resultCode rather than requestCode, because every child in this class is
		// started with request code 0.
		switch(resultCode) {
		case RESULT_CLEAR:
			// 다시 시작.
			if(requestCode == 0) {
				initStages();
			}
			break;
		case RESULT_GO_CHARGE:
		{
			// Starts the charge popup with request 0 so that its result comes back through this
			// same switch.
			Intent intent = new Intent(this, ActivityPopupCharge.class);
			startActivityForResult(intent, 0);							
		}
		break;
		case RESULT_NO_GOLD:
			requestChargeGold();
			break;
		case RESULT_LEVELUP_OK:
			popup(getResources().getString(R.string.charge_ok1));
			break;
		case RESULT_CHARGE_OK:
			popup(getResources().getString(R.string.charge_ok2));
			break;
		case RESULT_ERROR:
			popup(getResources().getString(R.string.gold_error));
			break;
		default:
			break;
		}
	}

	public void init() 
	{
		// The anonymous listeners use this field as the Context when they build Intents.
		context = this;

		initStages();

		// 볼륨버튼으로 음량조절 가능하게 한다.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Setup Timer
		handlerTimer = new Handler();
		// onResume runs after onCreate and loads and posts this runnable again, so here it is only
		// created, loaded and left unposted.
		statusHandler = new WordStatus(this, handlerTimer);
		statusHandler.load();
		handlerTimer.removeCallbacks(statusHandler);

		// Sound
		soundHandler = new WordSound(this);
	}

	public void initStages() {
		Log.d(TAG, "initStages");
		// Replaces playIndex, stageNumber and arrayPlayIndex with the saved values before any of
		// them is used.
		loadPrefPlay();
		
		DatabaseHandlerLocal hLocal = new DatabaseHandlerLocal(this);
		// Sets how many stage buttons are drawn; it is 0 when local.db cannot be opened.
		int lastStage = hLocal.getLastStage();
		
		if(playIndex < 0) {
			// getPlayIndex returns all -1 when the stage has no row, so the check on element 0
			// tells whether question indexes were found.
			arrayPlayIndex = hLocal.getPlayIndex(stageNumber);
			if(arrayPlayIndex[0] >= 0) {
				// Start new play.
				playIndex = 0;
				// Saves playIndex 0 together with the new indexes, so a later initStages skips
				// this block.
				savePrefPlay();			
			} 
			else {
				Log.d(TAG, "Database error");
			}
		} 

		hLocal.close();
		
		LinearLayout dynamicLayout = (LinearLayout)findViewById(R.id.dynamicStage);
		// Clears the old buttons so that a rebuild after RESULT_CLEAR does not add them twice.
		dynamicLayout.removeAllViews();
		
		Log.d(TAG, "Last stage:"+lastStage);
		for(int i=0; i<lastStage; i++) {
			// Add a stage
			addStage(dynamicLayout, i);
		}
	}

	public void addStage(LinearLayout dynamicLayout, int i) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.include_stage, null);
		view.setId(idBase + i);

		((LinearLayout)view).setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		// Zero-based indexes below stageNumber can be played; with stageNumber 3, indexes 0, 1 and
		// 2 get the listener, and the rest get lock images and no listener.
		if(i <= stageNumber-1) {
			view.setOnTouchListener(touchListenerStage);
		} 		
		else if( i> stageNumber -1) {
			((ImageView)view.findViewById(R.id.imageBackground)).setImageResource(R.drawable.stage_button_lock);
			((ImageView)view.findViewById(R.id.imageText)).setImageResource(R.drawable.stage_text1_lock);
		}

		// Zero-pads the shown number to two digits and maps each digit to a drawable; index 11
		// gives "12", so imageNumber0 shows digit 1 and imageNumber1 shows digit 2.
		String in = String.format("%02d", i+1);
		for(int k=0; k<2; k++) {
			String sub = in.substring(k, k+1);
			int n = Integer.parseInt(sub);
			ImageView v = (ImageView)view.findViewById(this.getImageViewId(k));
			// Skips the digit when the inflated layout has no view with that id.
			if(v != null) {
				if( i > stageNumber - 1)
					v.setImageResource(getResourceImageId("stage_lock_number"+n));
				else 
					v.setImageResource(getResourceImageId("stage_number"+n));
			}
		}

		ViewGroup.LayoutParams lparam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams. WRAP_CONTENT);

		// Inserting at position i keeps the buttons in stage order.
		dynamicLayout.addView(view, i, lparam);
	}

	public int getImageViewId(int i) {
		String packName = this.getPackageName();
		String res = String.format("id/imageNumber%d", i); 
		// getIdentifier returns 0 when no such id exists.
		int rid = getResources().getIdentifier(res, "id", packName);
		return rid;
	}

	public int getResourceImageId(String name) {
		String packName = this.getPackageName();
		// Returns 0 when no drawable has this name.
		int rid = getResources().getIdentifier(name, "drawable", packName);
		return rid;
	}

	public void message(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();		
	}

	public void loadPrefPlay()
	{
		SharedPreferences pref = getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
		// The default -1 means no play has been saved yet.
		playIndex = pref.getInt(sPrefPlay, -1); // 아직 시작하지 않은 경우는 -1이다.
		// Stage numbers start at 1, so the default unlocks only the first button.
		stageNumber = pref.getInt(sPrefStage, 1); // 첫 스테이지는 1부터 시작한다.
		for(int i=0; i<MAX_PLAY; i++) {
			// A missing key gives 0.
			arrayPlayIndex[i] = pref.getInt(sPrefPlay+Integer.toString(i), 0);
		}
	}

	public void savePrefPlay()
	{
		SharedPreferences pref = getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(sPrefPlay, playIndex);
		edit.putInt(sPrefStage, stageNumber);
		for(int i=0; i<MAX_PLAY; i++) {
			edit.putInt(sPrefPlay+Integer.toString(i), arrayPlayIndex[i]);
		}
		// commit writes the values synchronously before it returns.
		edit.commit();
	}
	
	/**
	 * Only playIndex is reset; stageNumber and the saved indexes stay, so the next initStages
	 * reads fresh indexes for the same stage.
	 */
	public void resetPrefPlay() {
		SharedPreferences pref = getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		playIndex = -1; // 아직 시작하지 않은 경우는 -1이다.
		edit.putInt(sPrefPlay, playIndex);
		edit.commit();		
	}

	public void popup(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setMessage(message);
		alert.show();
	}
	
	public void requestChargeGold() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					// The Yes button opens the gold popup with chargeAgain set, and its result
					// returns to onActivityResult.
					Intent intent = new Intent(context, ActivityPopupGold.class);
					intent.putExtra("chargeAgain", true); // 계속해서 충전하기.
					startActivityForResult(intent, 0);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.no_gold)).
		setPositiveButton("예", dialogClickListener).setNegativeButton("아니오", dialogClickListener).show();		
	}
	
	View.OnTouchListener touchListenerStage = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			ImageView image = (ImageView)view.findViewById(R.id.imageBackground);			
			// The background shows the pressed image on ACTION_DOWN and is restored on ACTION_UP
			// or ACTION_CANCEL.
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				image.setImageResource(R.drawable.stage_button_off);
				break;
			case MotionEvent.ACTION_UP:
				ProgressBar progress = (ProgressBar)findViewById(R.id.progressBar);
				// Tints the spinner and shows it until onResume hides it on return.
				progress.getIndeterminateDrawable().setColorFilter(0xFF294BAB, PorterDuff.Mode.MULTIPLY);
				progress.setVisibility(View.VISIBLE);
				soundHandler.playSound(2);
				
				image.setImageResource(R.drawable.stage_button_on);

				int stage = view.getId() - idBase;
				Intent intent = new Intent(context, ActivityPlay.class);
				intent.putExtra("stage", stage+1);
				startActivityForResult(intent, 0);							
				Log.d(TAG, "stage:"+ stage);
				
				break;
			case MotionEvent.ACTION_CANCEL:
				image.setImageResource(R.drawable.stage_button_on);
				break;
			}
			// Returning true consumes ACTION_DOWN, which is needed for the view to receive the
			// later ACTION_UP.
			return true;
		}
	};
}
