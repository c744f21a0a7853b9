/*
 * Runs the letter-tile board of a word puzzle: a tray of up to twelve letter tiles, and a row of
 * answer slots built at runtime with one slot per answer letter. setGame resets the board. Tapping
 * a tile pushes it into the first empty slot, and tapping a filled slot pops the tile back; each
 * move is animated between the tile's position and the slot's. The board state lives in aInput
 * (which tile is in each slot), aSampleStatus (where each tile is) and countPush. The
 * animation-end callbacks update countPush, and checkAnswer runs once every slot is filled. Two
 * paid hints either remove a tile whose letter is not in the answer or lock a correct tile into a
 * slot; their results are saved per tile in shared preferences and reapplied at setup outside
 * replay, while the owning ActivityPlay decides whether actions and hints may be spent.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class WordAnswer {
	/**
	 * Values stored in aSampleStatus: PUSH while a tile sits in a slot, POP while it is in the
	 * tray, and REMOVE below once a remove hint has taken it off the board.
	 */
	final static int PUSH = 1;
	final static int POP = 0;
	
	final static int SHOW = 2;
	final static int REMOVE = -1;

	/**
	 * Tile limit that sizes the per-tile arrays and the saved hint keys, so a sample string must
	 * not be longer than this.
	 */
	final static int MAX_SAMPLE = 12;
	
	/**
	 * Marker in aInput for a slot that holds no tile.
	 */
	final static int NO_INPUT = -1;

	/**
	 * Values of aSampleHint besides a slot index: HINT_NONE for a tile with no hint, HINT_REMOVED
	 * for a tile taken away by hintRemove.
	 */
	final static int HINT_NONE = -1;
	final static int HINT_REMOVED = -2;

	/**
	 * Slot i gets view ids idBaseInputImage+i and idBaseInputText+i in initInput, so a slot is
	 * found, and its index recovered, by plain addition and subtraction.
	 */
	final static int idBaseInputImage = 1000;
	final static int idBaseInputText = 10000;
	
	/**
	 * Prefix of the preference keys; one key per tile index.
	 */
	final static String sPrefHint = "hint";
	
	boolean bReplay;
	String sInput;
	String sAnswer;
	/**
	 * One entry per answer letter: the index of the tile placed in that slot, or NO_INPUT.
	 */
	ArrayList<Integer> aInput = new ArrayList<Integer>();
	/**
	 * Per slot, true when a hint placed the tile there; such slots show the hint image and refuse
	 * to be popped.
	 */
	ArrayList<Boolean> aInputHint = new ArrayList<Boolean>();
	/**
	 * One single-character string per tile, in tray order.
	 */
	ArrayList<String> aSample = new ArrayList<String>();
	/**
	 * Per tile, always MAX_SAMPLE entries: HINT_NONE, HINT_REMOVED, or the slot index a show hint
	 * put it in.
	 */
	ArrayList<Integer> aSampleHint = new ArrayList<Integer>();
	Activity activity;
	Typeface typeface;
	String TAG = "WordAnswer";
	
	/**
	 * Number of filled slots. It starts at 0 with each puzzle's slots and changes when a push or pop
	 * animation ends, when a saved hint is restored, and in pop(i, false). The answer is checked
	 * when it reaches aInput.size().
	 */
	int countPush = 0;
	int[] aSampleStatus = new int[MAX_SAMPLE];
	/**
	 * True while a tile's return animation runs; touchListenerSample drops taps on the tile during
	 * that time.
	 */
	boolean[] bAnimationPopup = new boolean[MAX_SAMPLE];
	
	WordSound soundHandler;
	
	/**
	 * Loads the bundled font only on API 11 and above; on older systems typeface stays null and
	 * putText does not apply it.
	 */
	public WordAnswer(Activity _activity) {
		activity = _activity;
		
		soundHandler = new WordSound(activity);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			typeface = Typeface.createFromAsset(activity.getAssets(),
					"NanumGothicExtraBold.ttf");
		}
	}
	
	/**
	 * Each character of sample becomes one tile, so tile i is the view letter<i>. The init calls
	 * run in this order because initHint writes into the slots initInput creates and overrides the
	 * POP status that initSample sets.
	 */
	public void setGame(String sample, String answer, boolean replay) {
		
		aSample.clear();
		for (int i = 0; i < sample.length(); ++i) {
			aSample.add(sample.substring(i, i+1));
		}
		sAnswer = answer;
		bReplay = replay;
		initInput();
		initSample();
		initHint();
	}
	
	/**
	 * The loop stops at the first empty slot, so i reaches the answer length only when every slot
	 * is filled; otherwise the method returns false and changes nothing. Example: for answer CAT,
	 * slots holding tiles 2, 0 and 5 whose letters are C, A and T join to CAT and succeed.
	 */
	public boolean checkAnswer() {
		Log.d(TAG, "checkAnswer");
		boolean bResult = false;
		String sInput = ""; 

		int i;
		int input;
		for (i = 0; i < aInput.size(); ++i) {
			input = aInput.get(i);
			if (input < 0) break;
			sInput += aSample.get(input);
		}
		if (i == sAnswer.length()) {
			if (sAnswer.equals(sInput)) {
				bResult = true;
				
				// Hints are cleared before saving, so the stored hints a later setGame reads back
				// are all HINT_NONE.
				for (i = 0; i < aInputHint.size(); ++i) aInputHint.set(i, false);
				for (i = 0; i < aSampleHint.size(); ++i) aSampleHint.set(i, HINT_NONE);
				
				if (bReplay == false) savePrefHint();
				
				((ActivityPlay)activity).goNextPlay();
			}
			else {
				
				// On a wrong answer every slot shows the wrong mark and its letter is written
				// again; aInput is left as it is, so the slots stay filled.
				for (i = 0; i < aInput.size(); ++i) {
					Log.d(TAG, "wrong:" + i);

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						input = aInput.get(i);
						int idSampleLetter = makeId("letter", input);
						View letter = activity.findViewById(idSampleLetter);
						letter.setVisibility(View.INVISIBLE);
						ImageView image = (ImageView) letter.findViewById(R.id.imageLetter);
						image.setImageResource(R.drawable.play_input_wrong);
					}
					
					int idInputImage = i+idBaseInputImage;
					ImageView image = (ImageView) activity.findViewById(idInputImage);
					image.setImageResource(R.drawable.play_input_wrong);
					
					int idInputText = i + idBaseInputText;
					TextView letter = (TextView) activity.findViewById(idInputText);
					input = aInput.get(i);
					putText(letter, aSample.get(input));
				}
				
				soundHandler.playSound(1);
				
				// restore the input images after the wrong-answer marks have been shown for a second
				Handler _handler = new Handler() {
					public void handleMessage(Message msg) {
						for (int i = 0; i < aInput.size(); ++i) {
							int idInputImage = i+idBaseInputImage;
							ImageView image = (ImageView) activity.findViewById(idInputImage);
							// Hinted slots return to the hint image; the others go back to the
							// empty or filled image according to aInput.
							if (aInputHint.get(i)) {
								image.setImageResource(R.drawable.play_input_hint);
							}
							else {
								if (aInput.get(i) == NO_INPUT) image.setImageResource(R.drawable.play_input_pop);
								else image.setImageResource(R.drawable.play_input_push);
							}
						}
					}
				};
				_handler.sendEmptyMessageDelayed(0, 1 * 1000);
			}
		}
		return bResult;
	}
	
	/**
	 * Tap path. A tile already in a slot is ignored, which also catches a second tap while its
	 * push animation is still running. When no action is available, the charge dialog opens
	 * instead. If every slot is full, nothing changes and no action is spent.
	 */
	public void push(int indexSample) {
		Log.d(TAG, "push:" + indexSample);

		if (aSampleStatus[indexSample] == PUSH) {
			Log.d(TAG, "push:" + indexSample + "(already pushed)");
			return;
		}
		
		if (((ActivityPlay)activity).checkAction() == false) {
			requestChargeEnergy();
			return;
		}
		
		int i;
		
		for (i = 0; i < aInput.size(); ++i) {
			if (aInput.get(i) < 0) {
				// aInput changes at once, but countPush changes only when the animation ends, so
				// the answer check waits until the tile has arrived.
				aInput.set(i, indexSample);
				
				int idlayout = makeId("letter", indexSample);
				FrameLayout fLayout = (FrameLayout) activity.findViewById(idlayout);
				fLayout.setClickable(false);
				
				ImageView imageInput = (ImageView) activity.findViewById(i+idBaseInputImage);
				imageInput.setClickable(true);
				
				break;
			}
		}
		
		if (i < aInput.size())
		{
			animation(indexSample, i, true);
			
			((ActivityPlay)activity).useAction();
			
			aSampleStatus[indexSample] = PUSH;
			
			soundHandler.playSound(0);
		}
	}
	
	/**
	 * Hint path. Puts the tile into the given slot without checking or spending actions, and
	 * returns if that slot already holds a tile. The animation, status change and sound run only
	 * when the tile view is shown.
	 */
	public void push(int indexSample, int indexInput) {
		Log.d(TAG, "push:" + indexSample + "=>" + indexInput);

		if (aSampleStatus[indexSample] == PUSH) {
			Log.d(TAG, "push:" + indexSample + "(already pushed)");
			return;
		}

		if (aInput.get(indexInput) >= 0) 	return;

		aInput.set(indexInput, indexSample);
		
		int idlayout = makeId("letter", indexSample);
		FrameLayout fLayout = (FrameLayout) activity.findViewById(idlayout);		
		
		if (fLayout.isShown()) {
			fLayout.setClickable(false);
			
			ImageView imageInput = (ImageView) activity.findViewById(indexInput+idBaseInputImage);
			imageInput.setClickable(true);
			
			animation(indexSample, indexInput, true);
			
			aSampleStatus[indexSample] = PUSH;

			soundHandler.playSound(0);
		}
		
	}
	
	/**
	 * The slot must hold a tile; touchListenerInput and hintShow check aInput before calling. The
	 * slot is cleared at once, the tile becomes tappable again and the slot does not, and
	 * countPush drops when the return animation ends.
	 */
	public void pop(int indexInput) {
		Log.d(TAG, "pop:" + indexInput);

		int indexSample = aInput.get(indexInput);
		aInput.set(indexInput, NO_INPUT);
		
		int idlayout = makeId("letter", indexSample);
		FrameLayout fLayout = (FrameLayout) activity.findViewById(idlayout);		
		fLayout.setClickable(true);
		
		ImageView imageInput = (ImageView) activity.findViewById(indexInput+idBaseInputImage);
		imageInput.setClickable(false);
		
		animation(indexSample, indexInput, false);
		
		aSampleStatus[indexSample] = POP;

		soundHandler.playSound(0);
		
	}
	
	/**
	 * Like pop(int), but aSampleStatus is left to the caller. With ani false the tile reappears at
	 * once and countPush drops here, because no animation end will do it; hintRemove uses this
	 * just before marking the tile REMOVE.
	 */
	public void pop(int indexInput, boolean ani) {
		Log.d(TAG, "pop:" + indexInput);

		int indexSample = aInput.get(indexInput);
		aInput.set(indexInput, NO_INPUT);
		
		int idlayout = makeId("letter", indexSample);
		FrameLayout fLayout = (FrameLayout) activity.findViewById(idlayout);		
		fLayout.setClickable(true);
		
		ImageView imageInput = (ImageView) activity.findViewById(indexInput+idBaseInputImage);
		imageInput.setClickable(false);

		if (ani) {
			animation(indexSample, indexInput, false);
			soundHandler.playSound(0);
		}
		else {
			fLayout.setVisibility(View.VISIBLE);

			ImageView image = (ImageView) activity.findViewById(indexInput + idBaseInputImage);
			image.setImageResource(R.drawable.play_input_pop);
			TextView letter = (TextView) activity.findViewById(indexInput + idBaseInputText);
			putText(letter, " ");
			countPush--;
		}
	}
	
	/**
	 * Moves a tile that is already in a slot to another slot, which the caller must have emptied;
	 * a tile that is in no slot is left alone. The number of filled slots stays the same, so
	 * countPush is unchanged and no answer check follows.
	 */
	public void move(int indexSampleClicked, int indexInputTarget) {
		int indexInputOrigin = -1;
		
		for (int i = 0; i < aInput.size(); ++i) {
			if (aInput.get(i) == indexSampleClicked) {
				indexInputOrigin = i;
				break;
			}
		}
		if (indexInputOrigin >= 0) {
			aInput.set(indexInputTarget, indexSampleClicked);
			aInput.set(indexInputOrigin, NO_INPUT);
			
			animationEx(indexSampleClicked, indexInputOrigin, indexInputTarget);
		}
	}

	/**
	 * Both positions are offsets from the root view, so their difference is the distance from tile
	 * to slot. Push animates the tile from 0 to that distance and pop from that distance back to
	 * 0: a tile at left 40 and a slot at left 200 give 0 to 160 for a push and 160 to 0 for a pop.
	 * Below API 11 the duration is 0, so the tile arrives at once.
	 */
	public void animation(final int indexSample, final int indexInput, final boolean push) {
		Rect position_source = new Rect();
		Rect position_target = new Rect();

		int idlayout = makeId("letter", indexSample);
		View frame_source = activity.findViewById(idlayout);
		View frame_target = activity.findViewById(indexInput + idBaseInputImage);

		Log.d(TAG, "animation:" + indexInput + "," + frame_target);
		
		getAbsolutePosition(frame_source, position_source);
		getAbsolutePosition(frame_target, position_target);
		
		int abs_delta_left = position_target.left - position_source.left;
		int abs_delta_top = position_target.top - position_source.top;
			
		int rel_delta_left = 0;
		int rel_delta_top = 0;
			
		if (push == false) {
			rel_delta_left = abs_delta_left;
			rel_delta_top = abs_delta_top;
			abs_delta_left = 0;
			abs_delta_top = 0;
		}
		
		TranslateAnimation myAni = new TranslateAnimation(rel_delta_left, abs_delta_left, rel_delta_top, abs_delta_top);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
		myAni.setDuration(0);
		else
		myAni.setDuration(300);

		AnimationSet animset = new AnimationSet(true);
		animset.addAnimation(myAni);
		animset.setAnimationListener(new AnimationListener() {
			// A translate animation moves only the drawing, so on arrival the tile view is hidden
			// and the slot takes over its letter; after a return, taps on the tile are allowed
			// again. Both paths update countPush, and the answer is checked when it equals the
			// slot count.
			public void onAnimationEnd(Animation arg0) {
				
				if (push) {
					countPush++;

					int idlayout = makeId("letter", indexSample);
					View frame = activity.findViewById(idlayout);

					frame.setVisibility(View.INVISIBLE);

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ImageView image = (ImageView) frame.findViewById(R.id.imageLetter);
						if (aInputHint.get(indexInput)) {
							image.setImageResource(R.drawable.play_input_hint);
						}
						else {
							image.setImageResource(R.drawable.play_input_push);
						}
					}
					
					ImageView image = (ImageView) activity.findViewById(indexInput+idBaseInputImage);
					if (aInputHint.get(indexInput)) {
						image.setImageResource(R.drawable.play_input_hint);
					}
					else {
						image.setImageResource(R.drawable.play_input_push);
					}
					
					TextView letter = (TextView) activity.findViewById(indexInput+idBaseInputText);
					putText(letter, aSample.get(indexSample));
				}
				else {
					bAnimationPopup[indexSample] = false;
					countPush--;
				}
				if (countPush == aInput.size()) {
					checkAnswer();
				}
				updateDisplay();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// On pop, the tile is shown and the slot blanked as soon as the tile starts back, and
			// taps on the tile stay blocked until it lands.
			public void onAnimationStart(Animation animation) {
				if (!push) {
					int idlayout = makeId("letter", indexSample);
					View frame = activity.findViewById(idlayout);

					frame.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						
						ImageView image = (ImageView) frame.findViewById(R.id.imageLetter);
						image.setImageResource(R.drawable.play_sample_on);
					}
					
					ImageView image = (ImageView) activity.findViewById(indexInput+idBaseInputImage);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						if (aInputHint.get(indexInput)) {
							image.setImageResource(R.drawable.play_input_hint);
						}
						else {
							image.setImageResource(R.drawable.play_input_pop);
						}
					}
					else {
						image.setImageResource(R.drawable.play_input_pop);
					}
					
					TextView letter = (TextView) activity.findViewById(indexInput+idBaseInputText);
					putText(letter, " ");
					
					bAnimationPopup[indexSample] = true;
				}
			}
		});
		
		if (frame_source != null)
			frame_source.startAnimation(animset);
		
	}

	/**
	 * Animates a tile that is already in a slot. The tile view itself is the one moved, so the
	 * start offset is the origin slot's position minus the tile's home position, and the end
	 * offset adds the slot-to-slot distance. A tile at 40 with origin slot 200 and target 280
	 * gives 160 to 240.
	 */
	public void animationEx(final int indexSample, final int indexInputOrigin, final int indexInputTarget) {
		Rect position_source_animation = new Rect();
		Rect position_source = new Rect();
		Rect position_target = new Rect();

		int idlayout = makeId("letter", indexSample);
		View frame_source_animation = activity.findViewById(idlayout);
		View frame_source = activity.findViewById(indexInputOrigin + idBaseInputImage);
		View frame_target = activity.findViewById(indexInputTarget + idBaseInputImage);

		getAbsolutePosition(frame_source_animation, position_source_animation);
		getAbsolutePosition(frame_source, position_source);
		getAbsolutePosition(frame_target, position_target);
		
		int abs_delta_left = position_target.left - position_source.left;
		int abs_delta_top = position_target.top - position_source.top;

		int animation_left = position_source.left - position_source_animation.left;
		int animation_top = position_source.top - position_source_animation.top;
			
		TranslateAnimation myAni = new TranslateAnimation(animation_left, animation_left+abs_delta_left, animation_top, animation_top+abs_delta_top);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
			myAni.setDuration(0);
			else
			myAni.setDuration(300);
	
		AnimationSet animset = new AnimationSet(true);
		animset.addAnimation(myAni);
		animset.setAnimationListener(new AnimationListener() {
			// The target slot is given the hint image whatever the caller; hintShow marks
			// aInputHint for that slot before it calls move.
			public void onAnimationEnd(Animation animation) {
				int idlayout = makeId("letter", indexSample);
				View layout = activity.findViewById(idlayout);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ImageView image = (ImageView) layout.findViewById(R.id.imageLetter);
					image.setImageResource(R.drawable.play_input_hint);
				}
				
				ImageView image = (ImageView) activity.findViewById(indexInputTarget + idBaseInputImage);
				image.setImageResource(R.drawable.play_input_hint);
				TextView letter = (TextView) activity.findViewById(indexInputTarget + idBaseInputText);
				putText(letter, aSample.get(indexSample));

				updateDisplay();
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationStart(Animation animation) {
				ImageView imageSource = (ImageView) activity.findViewById(indexInputOrigin + idBaseInputImage);
				imageSource.setImageResource(R.drawable.play_input_pop);
				TextView letterSource = (TextView) activity.findViewById(indexInputOrigin + idBaseInputText);
				putText(letterSource, " ");
			}
		});
		
		if (frame_source_animation != null)
			frame_source_animation.startAnimation(animset);
	}

	/**
	 * Builds a resource name from name and index, so letter and 3 resolve to the id letter3 in
	 * this package; getIdentifier returns 0 when no such id exists.
	 */
	public int makeId(String name, int index) {
		String packName = activity.getPackageName();
		String idString = String.format("id/%s%d", name, index);
		int id = activity.getResources().getIdentifier(idString, "id", packName);

		return id;
	}

	/**
	 * Adds the left and top of the view and of each ancestor below the root view, so the result is
	 * relative to the root; only rect.left and rect.top are set. Example: a view at left 10 inside
	 * a parent at left 30, whose parent is the root, gives left 40.
	 */
	public void getAbsolutePosition(View view, Rect rect) {
		View rootview = view.getRootView();
		int left = 0, top = 0;

	  boolean chk = false;
		
	  while(!chk) { 
			left += view.getLeft();
			top += view.getTop();
	    
	    view = (View)view.getParent();
	    if(rootview == view) {
	      chk = true;
	      break;
	    }
		}

		rect.left = left;
	  rect.top = top;
		
	  return;
	}

	public void message(String string) {
		Toast toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Rebuilds the slot row for the current answer. Old slots are removed first because the new
	 * ones reuse the same ids. Empty slots start unclickable, and push makes them clickable.
	 */
	public void initInput() {
		countPush = 0;
		aInput.clear();
		for (int i = 0; i < sAnswer.length(); ++i) {
			aInput.add(i, NO_INPUT);
		}
		
		LinearLayout dynamicLayout = (LinearLayout) activity.findViewById(R.id.dynamic);
		dynamicLayout.removeAllViewsInLayout();
		
		for (int i = 0; i < sAnswer.length(); ++i) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.include_play_letter, null);

			ImageView image = (ImageView) v.findViewById(R.id.imageLetter);
			image.setImageResource(R.drawable.play_input_pop);
			image.setId(i + idBaseInputImage);
			image.setOnTouchListener(touchListenerInput);
			image.setClickable(false);
			
			TextView tv = (TextView) v.findViewById(R.id.textLetter);
			tv.setId(i + idBaseInputText);
			putText(tv, " ");
			
			dynamicLayout.addView(v);

			if (i < sAnswer.length()-1) { // 마지막 제외 모두 추가
				Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), 
						R.drawable.play_input_gap);
				ImageView imageGap = new ImageView(activity);

				imageGap.setImageBitmap(bm);
				
				dynamicLayout.addView(imageGap);
			}
		}
	}

	/**
	 * Resets each tile used by this puzzle to visible, tappable and POP, and clears any animation
	 * left over from the previous puzzle. Tiles at or beyond the sample length are not touched.
	 */
	public void initSample() {
		for (int i = 0; i < aSample.size(); ++i) {
			int idlayout = makeId("letter", i);
			FrameLayout fLayout = (FrameLayout) activity.findViewById(idlayout);

			fLayout.setVisibility(View.VISIBLE);
			fLayout.setClickable(true);
			aSampleStatus[i] = POP;
			fLayout.clearAnimation();
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ImageView image = (ImageView) fLayout.findViewById(R.id.imageLetter);
				image.setImageResource(R.drawable.play_sample_on);
			}

			TextView tv = (TextView) fLayout.findViewById(R.id.textLetter);
			putText(tv, aSample.get(i));
			
			fLayout.setOnTouchListener(touchListenerSample);
		}
	}

	/**
	 * Resets both hint lists, then reapplies the stored per-tile hints outside replay. Restored
	 * tiles are placed into their slots directly, without animation, so countPush is raised here
	 * and no answer check runs.
	 */
	public void initHint() {

		aInputHint.clear();
		for (int i = 0; i < sAnswer.length(); ++i) aInputHint.add(i, false);

		aSampleHint.clear();
		for (int i = 0; i < MAX_SAMPLE; ++i) aSampleHint.add(i, HINT_NONE);
		
		if (bReplay == false) loadPrefHint();
		
		for (int i = 0; i < aSampleHint.size(); ++i) {
			int indexInput = aSampleHint.get(i);
			
			switch (indexInput) {
			case HINT_NONE:
				break;
			case HINT_REMOVED:
				aSampleStatus[i] = REMOVE;
				int idlayout = makeId("letter", i);
				View frame = activity.findViewById(idlayout);
				frame.setVisibility(View.INVISIBLE);
				break;
			default:
				// The stored value is a slot index and must be below the current answer length.
				aInput.set(indexInput, i);
				aInputHint.set(indexInput, true);
				
				aSampleStatus[i] = PUSH;
				countPush++;
				
				idlayout = makeId("letter", i);
				frame = activity.findViewById(idlayout);
				frame.setVisibility(View.INVISIBLE);
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ImageView image = (ImageView) frame.findViewById(R.id.imageLetter);
					image.setImageResource(R.drawable.play_input_hint);
				}
				
				ImageView image = (ImageView) activity.findViewById(indexInput+idBaseInputImage);
				image.setImageResource(R.drawable.play_input_hint);

				TextView letter = (TextView) activity.findViewById(indexInput+idBaseInputText);
				putText(letter, aSample.get(i));
				break;
			}
		}
	}
	
	/**
	 * Removable tiles are those whose letter appears nowhere in the answer and that are not
	 * already removed, so spare copies of answer letters are never taken. For answer BOOK with
	 * tiles B, O, K, O, X, Z, only X and Z qualify. If no tile qualifies, the failure message is
	 * shown and no hint is spent.
	 */
	public void hintRemove() {
		if (((ActivityPlay)activity).checkHintRemove()) {
			ArrayList<Integer> aSampleRemovable = new ArrayList<Integer>();
			for (int i = 0; i < aSample.size(); ++i) {
				if (sAnswer.contains(aSample.get(i))) continue;
				if (aSampleStatus[i] == REMOVE) continue;
				
				aSampleRemovable.add(i);
			}
			Log.d(TAG, "Removable:" + aSampleRemovable.toString());
			if (aSampleRemovable.size() > 0) {
				int rand = (int) (Math.random() * aSampleRemovable.size());
				int indexSample = aSampleRemovable.get(rand);
				
				int idlayout = makeId("letter", indexSample);
				View frame = activity.findViewById(idlayout);
				
				if (aSampleStatus[indexSample] == PUSH) {
					for (int i = 0; i < aInput.size(); ++i) {
						if (aInput.get(i) == indexSample) {
							// A removed tile that sits in a slot is first put back in the tray
							// without animation, which also lowers countPush.
							pop(i, false);
							break;
						}
					}
				}
				frame.setVisibility(View.INVISIBLE);
				aSampleStatus[indexSample] = REMOVE;

				aSampleHint.set(indexSample, HINT_REMOVED);
				if (bReplay == false) savePrefHint();
				
				((ActivityPlay)activity).useHintRemove();
			}
			else {
				
				popup(activity.getResources().getString(R.string.hint_fail));
			}
		}
		else {
			
			requestChargeEnergy();
		}
	}
	
	/**
	 * Candidate slots are those that are empty or hold a wrong letter. The first tile carrying the
	 * needed letter that is not already in a slot needing it is used.
	 */
	public void hintShow() {
		if (((ActivityPlay)activity).checkHintShow()) {
			ArrayList<Integer> aInputPossible = new ArrayList<Integer>();
			for (int i = 0; i < aInput.size(); ++i) {
				String sAnswerLetter = sAnswer.substring(i, i+1);
				int indexSample = aInput.get(i);
				if (indexSample >= 0) {
					String sInputLetter = aSample.get(indexSample);
					if (sAnswerLetter.equals(sInputLetter) == false) {
						aInputPossible.add(i);
					}
				}
				else {
					aInputPossible.add(i);
				}
			}
			int rand = (int) (Math.random() * aInputPossible.size());
			
			int indexInput = aInputPossible.get(rand);
			String sHintLetter = sAnswer.substring(indexInput, indexInput+1);
			for (int i = 0; i < aSample.size(); ++i) {
				// A copy of a repeated letter that already sits in a slot needing it is left there.
				int indexPlaced = aInput.indexOf(i);
				if (indexPlaced >= 0 && sAnswer.substring(indexPlaced, indexPlaced+1).equals(sHintLetter)) continue;
				if (sHintLetter.equals(aSample.get(i))) {
					// The slot is flagged, and the hints saved, before the board changes; the flag
					// locks the slot against touchListenerInput.
					aInputHint.set(indexInput, true);
					aSampleHint.set(i, indexInput);
					if (bReplay == false) savePrefHint();

					// pop clears aInput at once, so the push below finds the slot empty even while
					// the popped tile is still animating back.
					if (aInput.get(indexInput)  >= 0) {
						pop(indexInput);
					}
					
					// A matching tile already in a wrong slot moves across; one in the tray is
					// pushed. Neither path spends an action; only the hint is charged.
					if (aSampleStatus[i] == PUSH) {
						move(i, indexInput);
					}
					else {
						push(i, indexInput);
					}
					
					((ActivityPlay)activity).useHintShow();
					break;
				}
			}
		} 
		else {
			requestChargeEnergy();
		}
	}
	
	/**
	 * Message dialog whose single button only dismisses it.
	 */
	public void popup(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);  
		
		alert.setPositiveButton("확인", 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						dialog.dismiss();     
					}         
				});
		
		alert.setMessage(message);
		alert.show();
	}

	/**
	 * Views that were not found arrive as null and are skipped. The text appearance is applied
	 * before the colour because the style carries its own text colour, which would otherwise
	 * replace black.
	 */
	public void putText(TextView tv, String string) {
		if (tv == null) return;

		tv.setText(string);
		tv.setTextAppearance(activity, android.R.style.TextAppearance_Large);
		tv.setTextColor(Color.BLACK);
		
		tv.setGravity(Gravity.CENTER);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The typeface is only loaded on API 11 and above, matching this check.
			tv.setTypeface(typeface, Typeface.NORMAL);
		}
		
	}

	/**
	 * Asks the play screen to redraw after the board changes.
	 */
	public void updateDisplay() {
		View v = activity.findViewById(R.id.playScreen);
		v.invalidate();
	}

	/**
	 * Asks whether to recharge. The positive button opens ActivityPopupCharge for a result with
	 * request code 0; the negative button only closes the dialog.
	 */
	public void requestChargeEnergy() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					Intent popup = new Intent(activity, ActivityPopupCharge.class);
					activity.startActivityForResult(popup, 0);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getResources().getString(R.string.no_action)).setPositiveButton("예", dialogClickListener)
		.setNegativeButton("아니오", dialogClickListener).show();
	}

	/**
	 * Reads the keys hint0 to hint11 from the GmWordPref file; a missing key reads as HINT_NONE.
	 * All MAX_SAMPLE entries are read whatever the sample length.
	 */
	public void loadPrefHint() {
		SharedPreferences pref = activity.getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
		
		for (int i = 0; i < MAX_SAMPLE; ++i) {
			int value = pref.getInt(sPrefHint + Integer.toString(i), HINT_NONE);
			aSampleHint.set(i, value);
		}
	}
	/**
	 * Writes all MAX_SAMPLE entries; commit stores them synchronously before returning.
	 */
	public void savePrefHint() {
		SharedPreferences pref = activity.getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		for (int i = 0; i < MAX_SAMPLE; ++i) {
			editor.putInt(sPrefHint + Integer.toString(i), aSampleHint.get(i));
		}
		editor.commit();
	}
	/**
	 * Shows press feedback on down and cancel. On release, the view id is mapped to its tile
	 * index, and an unknown id falls back to tile 0. Every event is consumed.
	 */
	OnTouchListener touchListenerSample = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView image = (ImageView) v.findViewById(R.id.imageLetter);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				image.setImageResource(R.drawable.play_sample_off);
				break;
			case MotionEvent.ACTION_UP:
				image.setImageResource(R.drawable.play_sample_on);
				{
					int indexSample;
					switch (v.getId()) {
					case R.id.letter0: indexSample =  0; break;
					case R.id.letter1: indexSample =  1; break;
					case R.id.letter2: indexSample =  2; break;
					case R.id.letter3: indexSample =  3; break;
					case R.id.letter4: indexSample =  4; break;
					case R.id.letter5: indexSample =  5; break;
					case R.id.letter6: indexSample =  6; break;
					case R.id.letter7: indexSample =  7; break;
					case R.id.letter8: indexSample =  8; break;
					case R.id.letter9: indexSample =  9; break;
					case R.id.letter10: indexSample =  10; break;
					case R.id.letter11: indexSample =  11; break;
					default: indexSample = 0; break;
					}
					// A tile still travelling back to the tray ignores the tap.
					if (bAnimationPopup[indexSample] == true)	return true;

					push(indexSample);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				image.setImageResource(R.drawable.play_sample_on);
				break;
			}
			return true;
		}
	};
	/**
	 * The slot index comes from the view id minus idBaseInputImage. Blank, empty and hinted slots
	 * ignore touches. Otherwise down shows the empty image as press feedback, up restores the
	 * image and pops the tile, and cancel only restores the image.
	 */
	OnTouchListener touchListenerInput = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int indexInput = v.getId()-idBaseInputImage;
			
			TextView tv = (TextView) activity.findViewById(indexInput+idBaseInputText);
			CharSequence text = tv.getText();
			if (text == null || text.length() <= 0 || text.equals(" ")) return true;

			if (aInput.get(indexInput) < 0) return true; // no input
			if (aInputHint.get(indexInput)) return true;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				{
					ImageView image = (ImageView) v;
					image.setImageResource(R.drawable.play_input_pop);
				}
				break;
			case MotionEvent.ACTION_UP:
				{
					ImageView image = (ImageView) v;
					image.setImageResource(R.drawable.play_input_push);
					pop(indexInput);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				{
					ImageView image = (ImageView) v;
					image.setImageResource(R.drawable.play_input_push);
				}
				break;
			}
			return true;
		}
	};
}
