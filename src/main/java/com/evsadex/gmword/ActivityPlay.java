/*
 * Runs one stage of a picture-word quiz. It loads four images for the current play from the
 * expansion zip, lays them out as quadrants, and lets the player enlarge any one to full size and
 * back. Progress within a normal stage (which of five plays is current, and the stage number) is
 * kept in shared preferences, while a replay of an earlier stage walks a list of play ids read
 * from a local database. init must run first: only if the expansion file opens and the
 * installed-package check passes does it set up the play, the status timer, sound and buttons.
 * Results from child activities come back through onActivityResult, which loads the next play,
 * applies hints or shows messages.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ActivityPlay extends Activity {
	
	static final String TAG = "ActivityPlay";
	/**
	 * Preference keys: sPrefPlay alone stores playIndex, sPrefPlay followed by a digit from 0 to 4
	 * stores each entry of arrayPlayIndex, and sPrefStage stores stageNumber.
	 */
	static final String  sPrefPlay = "play";   
	static final String  sPrefStage = "stage";
	/**
	 * Plays per stage; it sizes both index arrays and is the bound that ends a stage for playIndex
	 * and replayIndex.
	 */
	static final int MAX_PLAY = 5;
	WordSound soundHandler;
	WordStatus statusHandler;
	/**
	 * Quadrant (0 to 3) currently enlarged in imageShow, or -1 when none is; imageScale and
	 * imageScaleEx toggle it.
	 */
	int scaledImage = -1;
	WordPlay wPlay;
	
	/**
	 * Play ids for the current stage, loaded from preferences; goNextPlay sets an entry to -1 once
	 * that play is cleared.
	 */
	int [] arrayPlayIndex = new int[MAX_PLAY];
	/**
	 * stage is the stage asked for through the intent, while stageNumber is the player's own stage
	 * from preferences, defaulting to 1.
	 */
	int stage, stageNumber = 1;
	int playIndex = -1;
	/**
	 * Set while a zoom runs so the click handlers ignore further taps until the animation listener
	 * clears it.
	 */
	boolean bAnimation = false;
	/**
	 * True when the requested stage is below stageNumber; setPlay and goNextPlay then use
	 * arrayReplayIndex and replayIndex instead of the stored progress.
	 */
	boolean bReplay = false;
	int [] arrayReplayIndex = new int[MAX_PLAY];
	int replayIndex =0;
	int hintBitFlag = 0;

	WordAnswer wordAnswer;
	
	/**
	 * Codes returned by child activities; onActivityResult switches on these as result codes, not
	 * request codes.
	 */
	static final int RESULT_CLEAR = 1000;
	static final int RESULT_HINT1 = 1001;
	static final int RESULT_HINT2 = 1002;
	static final int RESULT_NO_GOLD = 10005;
	static final int RESULT_CHARGE_OK = 10006;
	static final int RESULT_LEVELUP_OK = 10007;
	static final int RESULT_ERROR = 10008;
	static final int RESULT_GO_CHARGE = 100000;
	
	/**
	 * Posts statusHandler, which is a Runnable, one second after each resume; onPause removes it.
	 */
	Handler handlerTimer;
	
	ZipResourceFile expansionFile;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		init();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause Event");
		// statusHandler stays null when init stopped early, so the timer and status are only
		// touched after a full init.
		if(statusHandler != null) {
			statusHandler.save();
			handlerTimer.removeCallbacks(statusHandler);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume Event");
		if(statusHandler != null) {
			statusHandler.load();
			// onResume follows onCreate, so this is also the first post after init removed any
			// pending callbacks.
			handlerTimer.postDelayed(statusHandler, 1000);	
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult:" + resultCode + "," + requestCode);
		
		// Every startActivityForResult call shown here passes request code 0, so the outcome is
		// decided by resultCode alone.
		switch(resultCode) {

			case RESULT_ERROR:
				popup(getResources().getString(R.string.gold_error));
				break;
			case RESULT_NO_GOLD:
				requestChargeGold();
				break;

			case RESULT_CHARGE_OK:
				popup(getResources().getString(R.string.charge_ok2));
				break;		
			case RESULT_LEVELUP_OK:
				popup(getResources().getString(R.string.charge_ok1));
				break;		
			case RESULT_GO_CHARGE:
				Intent intent2 = new Intent(this, ActivityPopupCharge.class);
				startActivityForResult(intent2,0);
				break;
			case RESULT_CLEAR:
				// goNextPlay has already advanced playIndex or replayIndex before starting the
				// clear screen, so setPlay now loads the next play.
				if(requestCode == 0) setPlay(); 
				break;
			case RESULT_HINT1:
				// The hint is applied to the current answer and the status is saved at once so the
				// spent hint persists even if the activity pauses.
				wordAnswer.hintRemove();
				statusHandler.save();
				break;
			case RESULT_HINT2:
				wordAnswer.hintShow();
				statusHandler.save();
				break;
		}
	}
	
	public void init() {
		context = this;
		// A null expansion file means the images cannot be loaded, so only the download dialog is
		// shown and nothing else is set up.
		expansionFile = getExpansion(this); 
		if(expansionFile == null) {
			requestApkUpdate();
		
		} else if(!checkCheat()) { 
			loadPrefPlay();
			// Example: with stageNumber 3 from preferences, an intent extra of 1 selects replay
			// mode and the five play ids stored for stage 1 are read from the local database.
			stage = getIntent().getIntExtra("stage", 0);
			Log.d(TAG, "stage:" + stage + ", stageNumber:" + stageNumber);
			
			if(stage < stageNumber) {
				bReplay = true;
			}
			if(bReplay) {
				DatabaseHandlerLocal hLocal = new DatabaseHandlerLocal(this);
				arrayReplayIndex = hLocal.getPlayIndex(stage);
				hLocal.close();
			}
	
			// setPlay runs before sound and status exist; that is only safe because drawMain's
			// click handlers reach soundHandler only when tapped.
			setPlay();
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			handlerTimer = new Handler();
			statusHandler = new WordStatus(this, handlerTimer);
			statusHandler.load();
			// The timer stays idle until onResume posts it.
			handlerTimer.removeCallbacks(statusHandler);
			soundHandler = new WordSound(this);
			initButtons();
		}
	}

	public boolean checkCheat() {
		boolean bCheat = false;
		String [] cheatList = {
				"com.cih.gamecih",
				"com.cih.gamecih2",
				"cn.maocai.gamekiller",
				"idv.aqua.bulldog",
				"com.google.android.xyz",
				"com.google.android.kkk",
				"cn.luomao.gamekiller",
				"com.android.xxx",
				"cn.mc.sq",
				"org.aqua.gg",				
			};
		
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);
		int nSize = appList.size();
		
		Log.d(TAG, "size:" + nSize + "," + cheatList.length);
		// Matching is by substring, so any installed package whose name contains a list entry
		// counts; the outer loop stops after the first hit.
		for(int i = 0; i < nSize; i++) {
			if(bCheat == true) break;
			for(int j = 0; j < cheatList.length; j++) {
				if(appList.get(i).packageName.indexOf(cheatList[j]) != -1) {
					bCheat = true;
					break;
				}
			}
		}
		// The dialog finishes the activity when OK is pressed, and returning true makes init skip
		// all setup.
		if(bCheat) {
			alertAndFinish("치트어플을 삭제해 주세요");
		}
		return bCheat;
	}
	
	void initButtons() {
		ImageView btn1 = (ImageView) findViewById(R.id.imageBoxHelp);
		btn1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed image is shown on ACTION_DOWN and restored on up or cancel; only
				// ACTION_UP opens the hint popup, so a cancelled touch does nothing. Returning
				// true consumes every event.
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageView)v).setImageResource(R.drawable.play_hint_off);
					break;
				case MotionEvent.ACTION_UP:
					soundHandler.playSound(2);
					((ImageView)v).setImageResource(R.drawable.play_hint_on);
					Intent intent = new Intent(ActivityPlay.this, ActivityPopupHint.class);
					startActivityForResult(intent,0);
					break;
				case MotionEvent.ACTION_CANCEL:
					((ImageView)v).setImageResource(R.drawable.play_hint_on);
					break;
				}
				return true;
			}			
		});
		
		ImageView btn2 = (ImageView) findViewById(R.id.imageBoxShare);
		btn2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageView)v).setImageResource(R.drawable.play_pic_off);
					break;
				case MotionEvent.ACTION_UP:
					soundHandler.playSound(2);
					((ImageView) v).setImageResource(R.drawable.play_pic_on);
					// Sharing runs only on ACTION_UP, after the released image is restored.
					share();
					break;
				case MotionEvent.ACTION_CANCEL:
					((ImageView)v).setImageResource(R.drawable.play_pic_on);
					break;
				}
				return true;
			}			
		});
	}
	
	public void share() {
		boolean bSaved = false;
		View v1 = findViewById(R.id.playScreen);
		FileOutputStream fos = null;

		// Captures the playScreen view's drawing cache and writes it as a full-quality JPEG to a
		// fixed path on external storage.
		v1.buildDrawingCache();
		Bitmap bm = v1.getDrawingCache();

		String sPath = Environment.getExternalStorageDirectory().toString() + "/quiz_capture.jpeg";

		try {
			fos = new FileOutputStream(sPath);
			bSaved = bm.compress(Bitmap.CompressFormat.JPEG,100, fos);
			fos.close();
		} catch(IOException e) {
			e.printStackTrace();
			popup("SD카드를 넣어주세요");
		}
		if(!bSaved) return;

		try {
			File myFile = new File(sPath);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			// The text after the last dot, "jpeg", gives the MIME type for the send intent.
			String ext = myFile.getName().substring(myFile.getName().lastIndexOf(".") + 1);
			String type = mime.getMimeTypeFromExtension(ext);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType(type);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myFile));
			startActivity(Intent.createChooser(sharingIntent, "친구에게 물어보기"));
		} catch (Exception e) {
			// Any failure while building or launching the share chooser is shown as a short toast
			// with the exception message.
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * This and the following five methods only forward to statusHandler, so they need init to have
	 * created it.
	 */
	public void useAction() {
		statusHandler.useAction();
		
	}

	public void useHintRemove() {
		statusHandler.useHintRemove();

	}
	public void useHintShow() {
		statusHandler.useHintShow();
	}
	
	public boolean checkAction() {
		return statusHandler.checkAction();
	}
	
	public boolean checkHintRemove() {
		return statusHandler.checkHintRemove();
	}
	
	public boolean checkHintShow() {
		return statusHandler.checkHintShow();
	}
	
	
	public void setPlay() {
		Log.d(TAG, "setPlay");
		// An enlarged quadrant is shrunk instantly, with no visible animation, before the new
		// images are drawn.
		if(scaledImage >= 0) {
			imageScaleEx(-1);
		}
		
		DatabaseHandler dHandler = new DatabaseHandler(this);
		
		// Replay mode reads the id at replayIndex; otherwise the id at playIndex from saved
		// progress.
		if(bReplay) {
			wPlay = dHandler.getPlayInfo(arrayReplayIndex[replayIndex]);
		} else {
			wPlay = dHandler.getPlayInfo(arrayPlayIndex[playIndex]);
		}
		dHandler.close();
		// A null answer is treated as a database error: a toast is shown and the activity closes.
		if(wPlay.getAnswer() != null) {
			wordAnswer = new WordAnswer(this);
			wordAnswer.setGame(wPlay.getSample(), wPlay.getAnswer(), bReplay);
			drawMain();
		} else {
			message("데이터베이스 오류입니다");
			finish();
		}
	}
	
	public void goNextPlay() {
		Log.d(TAG, "goNextPlay");
		
		// Clears the zoom lock and hides the enlarged image so the next play starts with the four
		// quadrants.
		bAnimation = false;
		ImageView img = (ImageView) findViewById(R.id.imageShow);
		img.setVisibility(View.INVISIBLE);
		
		if(bReplay) {
			replayIndex++;
			Intent intent = new Intent(this, ActivityClear.class);
			// After the third replayed play replayIndex is 3 and this reports 2 remaining.
			intent.putExtra("remained", MAX_PLAY - replayIndex);
			intent.putExtra("answer", wordAnswer.sAnswer);
			intent.putExtra("replay", bReplay);
			startActivityForResult(intent, 0);
			if(replayIndex >= MAX_PLAY) {
				setResult(RESULT_CLEAR, getIntent());
				finish();
			}		
		} else {
			// Example: clearing the fifth play takes playIndex from 4 to 5, which reaches
			// MAX_PLAY, so playIndex resets to -1, stageNumber rises by one, RESULT_CLEAR goes
			// back to the caller and the activity finishes.
			arrayPlayIndex[playIndex] = -1;
			playIndex++;
			
			Intent intent = new Intent(this, ActivityClear.class);
			intent.putExtra("remained", MAX_PLAY - playIndex);
			intent.putExtra("answer", wordAnswer.sAnswer);
			intent.putExtra("replay", bReplay);
			startActivityForResult(intent, 0);
			if(playIndex >= MAX_PLAY) {
				playIndex = -1;
				// bReplay is always false in this branch, so the stage number is raised whenever a
				// stage completes.
				if(!bReplay) stageNumber++;
				setResult(RESULT_CLEAR, getIntent());
				finish();
			}	
			// Progress is written here even after finish was requested, so the reset playIndex and
			// the new stageNumber are kept.
			savePrefPlay();
		}
	}

	public void drawMain() {
		Log.d(TAG, "drawMain");
		// The width of the play_show drawable is the full board size, used both as the square
		// bitmap size and as the pivot for the quadrant matrices.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.play_show);
		int widthShow = bd.getBitmap().getWidth();
		
		for(int i=0; i<4; i++) {
			final int idx = i;
			
			ImageView img = (ImageView) findViewById(getImageViewId(i));

			// Image names come from the play record and are read under "bitmap/" inside the
			// expansion zip; a missing image ends the activity through a dialog.
			Bitmap bitmap = getBitmapFromExpansion(this, expansionFile, "bitmap/" + wPlay.getImage()[i]);
			if(bitmap == null) {
				alertAndFinish(getResources().getString(R.string.no_bitmap) + " (" + wPlay.getImage()[i] + ")");
				return;
			}
			
			int width = getBitmapWidth();
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, width, true);
			img.setImageBitmap(resizedBitmap);
			
			// Each image is shrunk to 0.49 about one board corner. Example: with a 400-pixel
			// board, image 3 becomes 196 pixels wide, pinned to the bottom-right corner, and
			// images 0, 1 and 2 take the top-left, top-right and bottom-left.
			float scale = 0.49f;
			img.setScaleType(ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			switch (i) {
			case 0:
				matrix.postScale(scale, scale, 0, 0);
				break;
			case 1:
				matrix.postScale(scale, scale, widthShow, 0);
				break;
			case 2:
				matrix.postScale(scale, scale, 0, widthShow);
				break;
			case 3:
				matrix.postScale(scale, scale, widthShow, widthShow);
				break;
			}
			img.setImageMatrix(matrix);
			img.invalidate();

			ImageView imgButton = (ImageView) findViewById(getImageButtonId(i));
			// Tapping a quadrant loads its image into imageShow, grows it to full size and raises
			// imageShow above the quadrants.
			imgButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View faceButton) {
					Log.d(TAG, "click1:" + idx + "," + bAnimation);
					if(!bAnimation) {
						bAnimation = true;
						imageScale(idx);
						setButtonTransparent();
						soundHandler.playSound(2);
					}
				}
			});
		}
		
		ImageView img = (ImageView) findViewById(R.id.imageShow);
		// Tapping the enlarged image hides it and shrinks it back toward its quadrant.
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View faceButton) {
				Log.d(TAG, "click2:" + bAnimation);
				if(bAnimation == false) {
					bAnimation = true;
					faceButton.setVisibility(View.INVISIBLE);
					imageScale(-1);
					soundHandler.playSound(2);
				}
			}
		});
	}

	/**
	 * Returns 0 if decoding play_show throws.
	 */
	public int getBitmapWidth() {
		int width = 0;
		try {
			Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.play_show);
			width = image.getWidth();
		} catch(Exception e) {
		}
		return width;
	}
	
	// directly load bitmap from asset folder
	public static Bitmap getBitmapFromAsset(Context context, String strName) {
		// Returns null if the asset cannot be opened or read.
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;
		try {
			InputStream istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	// load bitmap from expansion
	public static Bitmap getBitmapFromExpansion(Context context, ZipResourceFile zipResourceFile, String pathToFileInsideZip) {
		// The version code read here goes only to the log; the image comes from the given zip, and
		// the result is null when the zip is null or reading fails.
		Bitmap bitmap = null;
		int mainVersion = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			mainVersion = packageInfo.versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		Log.d(TAG, "mainVersion:" + mainVersion);
		if(zipResourceFile != null)  {
			try {
				InputStream istr = zipResourceFile.getInputStream(pathToFileInsideZip);
				bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
			} catch (IOException e) {}
		}
		return bitmap;
	}
	
	
	public ZipResourceFile getExpansion(Context context) {
		ZipResourceFile expansionFile = null;
		
		// main version is the app's version code
		int mainVersion = 0;
		// Patch version 0 is passed along with the main version.
		int patchVersion = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			mainVersion = packageInfo.versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Log.d(TAG, "main version :" + mainVersion);
		
		try {
			// An IOException leaves the result null, which init treats as a missing expansion
			// file.
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, mainVersion, patchVersion);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, "obb file:" + expansionFile);
		return expansionFile;
	}


	public void setButtonTransparent() {
		// Making imageShow visible and bringing it to the front lets it cover the quadrants and
		// receive the tap that shrinks it.
		final ImageView img = (ImageView) findViewById(R.id.imageShow);
		img.setVisibility(View.VISIBLE);
		img.bringToFront();
	}

	public void imageScale(int index) {
		float fromXscale, toXscale, fromYscale, toYscale;
		float pivotX = 0, pivotY = 0;
		
		ImageView img = (ImageView) findViewById(R.id.imageShow);
		
		// Shrinking when nothing is enlarged has no work to do, so only the zoom lock is released.
		if(index < 0 && scaledImage < 0) { // no animation
			bAnimation = false;
			return;
		} else {
			if(index >= 0) {
				Bitmap bitmap = getBitmapFromExpansion(this, expansionFile, "bitmap/" + wPlay.getImage()[index]);
				if(bitmap == null) {
					alertAndFinish(getResources().getString(R.string.no_bitmap) + " (" + wPlay.getImage()[index] + ")");
					return;
				}
				int width = getBitmapWidth();
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, width, true);
				img.setImageBitmap(resizedBitmap);
			}
			// Toggles the zoom: an enlarged image shrinks from full to half size about its own
			// corner and scaledImage becomes -1; otherwise the chosen quadrant grows from half to
			// full size. Pivots are fractions of the view's own size, so (1, 1) is the
			// bottom-right corner.
			if(scaledImage >= 0) {
				fromXscale = 1f;
				toXscale = 0.5f;
				fromYscale = 1f;
				toYscale = 0.5f;
				switch (scaledImage) {
				case 0: pivotX = 0; pivotY = 0; break;
				case 1: pivotX = 1f; pivotY = 0; break;
				case 2: pivotX = 0; pivotY = 1f; break;
				case 3: pivotX = 1f; pivotY = 1f; break;
				}
				scaledImage = -1;
			} else {
				scaledImage = index;
				fromXscale = 0.5f;
				toXscale = 1f;
				fromYscale = 0.5f;
				toYscale = 1f;
				switch (index) {
				case 0: pivotX = 0; pivotY = 0; break;
				case 1: pivotX = 1f; pivotY = 0; break;
				case 2: pivotX = 0; pivotY = 1f; break;
				case 3: pivotX = 1f; pivotY = 1f; break;
				}
			}

			Animation scale = new ScaleAnimation(fromXscale, toXscale, fromYscale, toYscale, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
			scale.setDuration(300);
			AnimationSet animSet = new AnimationSet(true);
			// Only a grow keeps its end state; a shrink leaves the view at normal scale, and the
			// caller has already hidden it.
			if(index >= 0) animSet.setFillAfter(true);
			animSet.addAnimation(scale);
			// Clearing bAnimation when the 300 ms animation ends is what lets the next tap
			// through.
			animSet.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					bAnimation = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {
					bAnimation = true;
				}
			});
			if(img != null) {
				img.startAnimation(animSet);
			}
		}
	}

	/**
	 * Same toggle as imageScale but with zero duration and no listener, so the change is instant;
	 * setPlay calls it with -1 to undo an enlargement.
	 */
	public void imageScaleEx(int index) {
		float fromXscale, toXscale, fromYscale, toYscale;
		float pivotX = 0, pivotY = 0;
		
		ImageView img = (ImageView) findViewById(R.id.imageShow);
		
		if(scaledImage >= 0) {
			fromXscale = 1f;
			toXscale = 0.5f;
			fromYscale = 1f;
			toYscale = 0.5f;
			switch (scaledImage) {
			case 0: pivotX = 0; pivotY = 0; break;
			case 1: pivotX = 1f; pivotY = 0; break;
			case 2: pivotX = 0; pivotY = 1f; break;
			case 3: pivotX = 1f; pivotY = 1f; break;
			}
			scaledImage = -1;
		} else {
			scaledImage = index;
			fromXscale = 0.5f;
			toXscale = 1f;
			fromYscale = 0.5f;
			toYscale = 1f;
			switch (index) {
			case 0: pivotX = 0; pivotY = 0; break;
			case 1: pivotX = 1f; pivotY = 0; break;
			case 2: pivotX = 0; pivotY = 1f; break;
			case 3: pivotX = 1f; pivotY = 1f; break;
			}
		}
			
		Animation scale = new ScaleAnimation(fromXscale, toXscale, fromYscale, toYscale, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
		scale.setDuration(0);
		AnimationSet animSet = new AnimationSet(true);
		if(index >= 0) animSet.setFillAfter(true);
		animSet.addAnimation(scale);
		if(img != null) {
			img.startAnimation(animSet);
		}
	}

	public void message(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
	}

	public int getImageViewId(int index) {
		String packName = getPackageName();
		// Example: index 2 looks up the view id named imageShow2 by resource name; getIdentifier
		// returns 0 if no such id exists.
		String resName = String.format("id/imageShow%d", index);
		int id = getResources().getIdentifier(resName,"id",packName);
		return id;
	}

	public int getImageButtonId(int index) {
		String packName = getPackageName();
		String resName = String.format("id/imageButton%d", index);
		int id = getResources().getIdentifier(resName,"id",packName);
		return id;
	}

	public void loadPrefPlay() {
		SharedPreferences prefs = getSharedPreferences("GmWordPref", Context.MODE_PRIVATE);
		// Defaults when nothing is saved: playIndex -1, stageNumber 1, and every play id 0.
		playIndex = prefs.getInt(sPrefPlay, -1);
		stageNumber = prefs.getInt(sPrefStage, 1);
		for(int i=0; i<MAX_PLAY; i++) {
			arrayPlayIndex[i] = prefs.getInt(sPrefPlay + Integer.toString(i), 0);
		}
	}

	public void savePrefPlay() {
		SharedPreferences prefs = getSharedPreferences("GmWordPref", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(sPrefPlay, playIndex);
		editor.putInt(sPrefStage, stageNumber);
		for(int i=0; i<MAX_PLAY; i++) {
			editor.putInt(sPrefPlay + Integer.toString(i), arrayPlayIndex[i]);	
		}
		// commit writes synchronously, so the saved progress is on disk before the method returns.
		editor.commit();
	}

	void alertAndFinish(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		// The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
		bld.setCancelable(false);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		bld.create().show();
	}
	
	
	public void popup(String str) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) { 
	        	dialog.dismiss();
		    }
		});
		alert.setMessage(str);
		alert.show();
	}

	public void requestChargeGold() {
		// 돈이 모잘라서 못 산다고 나오면 자동으로 돈사는 창 띄워주자
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	Intent intent = new Intent(context, ActivityPopupGold.class);
					intent.putExtra("chargeAgain", true);
					startActivityForResult(intent,0);
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		        	break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.no_gold)).setPositiveButton("예", dialogClickListener)
		    .setNegativeButton("아니오", dialogClickListener).show();
	}
	

	public void requestApkUpdate() {
		// ask to download the missing expansion file, otherwise close
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	Intent intent = new Intent(context, ActivityDownloader.class);
					startActivity(intent);
					finish();
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		        	finish();
		        	break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.no_obb)).setPositiveButton("예", dialogClickListener)
		    .setNegativeButton("아니오", dialogClickListener).show();
	}

}
