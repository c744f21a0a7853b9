/*
 * Tracks a word game's two regenerating meters, action and hint (each 0 to 100), and a gold
 * balance, and draws them into three included status views of the given Activity. Meters refill
 * per tick, where one tick is one call of run() per ticTime or the seconds elapsed since the last
 * save, which load() replays through update(). The use and check methods spend meter points, and
 * the charge, level-up, bonus and purchase methods move gold. save() and load() keep all of it in
 * private shared preferences. Gold and levels are held with the baxis offset added, and every
 * comparison and array index subtracts it again.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;


public class WordStatus implements Runnable{
	static final String TAG = "WordStatus";
	
	
    static final int PURCHASE_GOLD1=100001;
    static final int PURCHASE_GOLD2=100002;
    static final int PURCHASE_GOLD3=100003;
    static final int PURCHASE_GOLD4=100004;
	
	
	
	/**
	 * Meter cost of one use; checkAction() refuses when fewer than this many points remain.
	 */
	final static float actionMinus = 3;
	final static float hintMinusRemove = 10;
	final static float hintMinusShow = 70;
		
	/**
	 * Action points gained per tick, indexed by actionLevel - baxis (0 to 3); at level 0 a ticTime
	 * of one second refills 100 points in 3600 seconds.
	 */
	final static float aActionPlus[] = {1/36.0f, 1/18.0f, 1/6.0f, 5/3.0f};

	/**
	 * Hint points gained per tick by level; at level 0 an empty meter needs 100 * 864 = 86400
	 * ticks to fill.
	 */
	final static float aHintPlus[] = {1/864.0f, 1/432.0f, 1/216.0f, 5/180.0f};
	
	final static int goldPlus1 = 10;
	final static int goldPlus2 = 50;
	
	
	
	float action = 100.0f;
	float hint = 100.0f;
	/**
	 * Milliseconds since the last save, computed in load() and turned into catch-up ticks.
	 */
	long time; 

	
	/**
	 * Offset added to gold and to both levels; code that uses these values subtracts it before
	 * indexing or display.
	 */
	final static int  baxis = 1000 * 1000 * 1000; 
	/**
	 * Highest stored level, so the level index never exceeds 3, the last slot of the four-entry
	 * regen tables.
	 */
	final static int  actionLevelMax = baxis + 3;
	final static int  hintLevelMax = baxis + 3;
	
	
	final static int  goldChargeAction = 300;
	final static int  goldChargeHint = 300;
	
	/**
	 * Gold cost to leave level 0, 1 or 2; there is no entry for level 3 because levelUpAction()
	 * stops at actionLevelMax.
	 */
	final static int aGoldChargeActionLevel[] = {500, 1000, 2000};
	final static int aGoldChargeHintLevel[] = {500, 1000, 2000};			
	
	/**
	 * Gold balance stored as baxis plus the spendable amount; load() sets it to exactly baxis when
	 * nothing was saved.
	 */
	int hash = 0;
	int actionLevel = baxis + 0;
	int hintLevel = baxis + 0;
	
	int ticTime = 1 * 1000;
	
	
	WordSound soundHandler;
	
	Activity activity;
	private Handler timerHandler;
	/**
	 * When false, changeUI() draws nothing and the constructor attaches no touch handlers and
	 * creates no sound player.
	 */
	boolean show = true;
	
    int widthActionBar = 0;
    int widthHintBar = 0;

    /**
     * Measures the full-size bar images so updateAction() and updateHint() can scale the bars to a
     * percentage of that width.
     */
    public WordStatus(Activity activity, Handler timerHandler)
    {
    	this.activity = activity;
    	this.timerHandler = timerHandler;
    	
    	if (widthActionBar <= 0) {
    		BitmapFactory.Options options;
    		options = new BitmapFactory.Options();
    		// Decoding bounds only fills outWidth without allocating the bitmap's pixels.
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeResource(activity.getResources(), R.drawable.status_action_bar_m, options);
    		widthActionBar = options.outWidth;
    	}

    	if(widthHintBar <= 0) {
    		BitmapFactory.Options options;
    		options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeResource(activity.getResources(), R.drawable.status_hint_bar_m, options);
    		widthHintBar = options.outWidth;
    	}
    	
    	// The listeners read soundHandler only when touched, so creating it on the next line is
    	// still in time.
    	setButtons();
    	
    	soundHandler = new WordSound(activity); 
    }
    /**
     * Same setup as the two-argument constructor, but with show false it skips the buttons and the
     * sound player, so touch and sound features are absent.
     */
    public WordStatus(Activity activity, Handler timerHandler, boolean show)
    {
    	this.activity = activity;
    	this.timerHandler = timerHandler;
    	this.show = show;
    	
    	if (widthActionBar <= 0) {
    		BitmapFactory.Options options;
    		options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeResource(activity.getResources(), R.drawable.status_action_bar_m, options);
    		widthActionBar = options.outWidth;
    	}

    	if(widthHintBar <= 0) {
    		BitmapFactory.Options options;
    		options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeResource(activity.getResources(), R.drawable.status_hint_bar_m, options);
    		widthHintBar = options.outWidth;
    	}
    			
    	if (show == true)
    	{
    		setButtons();
    		soundHandler = new WordSound(activity); 
    	}
    }
	/**
	 * Timer callback: adds one tick of regeneration and reposts itself, so the cycle repeats every
	 * ticTime ms once something first posts it to timerHandler.
	 */
	public void run()
	{
		update(1);
		timerHandler.postDelayed(this, ticTime);	
	}
    
	/**
	 * Refills both meters, persists the result at once and redraws.
	 */
	void init()
	{
		hint = 100.0f;
		action = 100.0f;
		save();
		changeUI();
	}
    /**
     * Each of the three included views acts as a button: press swaps in the off image, release
     * plays sound 2, restores the on image and opens a popup for result, and cancel only restores
     * the image.
     */
    void setButtons()
    {
    	View include;
    	
    	include = activity.findViewById(R.id.includeAction);
    	include.setOnTouchListener(new View.OnTouchListener() {
			
    		@Override
			public boolean onTouch(View v, MotionEvent event) {
                ImageView button;
                button = (ImageView)v.findViewById(R.id.imageButton);
			    switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
		                button.setImageResource (R.drawable.status_button_off);
			            break;
			        case MotionEvent.ACTION_UP:
			        	soundHandler.playSound(2);
			        	button.setImageResource (R.drawable.status_button_on);
			        	Intent i = new Intent(activity, ActivityPopupCharge.class);
			        	activity.startActivityForResult(i, 0);
			        	break;
			        case MotionEvent.ACTION_CANCEL:
		                button.setImageResource (R.drawable.status_button_on);
			            break;
			    }
			    return true;
			}
		});   
    	
    	include = activity.findViewById(R.id.includeHint);
    	include.setOnTouchListener(new View.OnTouchListener() {
			
    		@Override
			public boolean onTouch(View v, MotionEvent event) {
                ImageView button;
                button = (ImageView)v.findViewById(R.id.imageButton);
			    switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
		                button.setImageResource (R.drawable.status_button_off);
			            break;
			        case MotionEvent.ACTION_UP:
			        	soundHandler.playSound(2);
			            button.setImageResource (R.drawable.status_button_on);
			        	Intent i = new Intent(activity, ActivityPopupCharge.class);
			        	activity.startActivityForResult(i, 0);
			        	break;
			        case MotionEvent.ACTION_CANCEL:
		                button.setImageResource (R.drawable.status_button_on);
			            break;
			    }
			    return true;
			}
		});    	
    	include = activity.findViewById(R.id.includeGold);
    	include.setOnTouchListener(new View.OnTouchListener() {
			
    		@Override
			public boolean onTouch(View v, MotionEvent event) {
                ImageView button;
                button = (ImageView)v.findViewById(R.id.imageButton);
			    switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
		                button.setImageResource (R.drawable.status_button_off);
			            break;
			        case MotionEvent.ACTION_UP:
			        	soundHandler.playSound(2);
			            button.setImageResource (R.drawable.status_button_on);
			        	Intent i = new Intent(activity, ActivityPopupGold.class);
			        	activity.startActivityForResult(i, 0);
			        	break;
			        case MotionEvent.ACTION_CANCEL:
		                button.setImageResource (R.drawable.status_button_on);
			            break;
			    }
			    return true;
			}
		});   	

    }

    
    /**
     * Adds tic ticks of regeneration at the current levels, clamps each meter at 100 and redraws;
     * a large catch-up tic from load() simply saturates at 100.
     */
    void update(int tic) {
    	action = action + aActionPlus[actionLevel - baxis]  * tic; 
    	if (action > 100) action = 100;
    	
    	hint = hint + aHintPlus[hintLevel - baxis] * tic;
    	if (hint > 100) hint = 100;
    	
    	changeUI();	
	}
    
    void changeUI()
    {
    	if (show == true)
    	{
	    	// Meters are truncated to whole points for display, so 99.97 shows as 99.
	    	updateAction((int)action);
	    	updateHint((int)hint);
	    	updateGold(hash);
    	}
    }
    
    /**
     * Scales the action bar to number percent of its full width and rebuilds the numeric label as
     * one image per decimal digit; for example 50 with a 200 px bar gives a 100 px bar and the
     * digit images 5 and 0.
     */
    void updateAction(int number)
    {
        ImageView image;
        LinearLayout dynamicLayout;
    	String strNumber = String.format("%d", number); 
    	View include;

    	include = activity.findViewById(R.id.includeAction);
    	image = (ImageView)include.findViewById(R.id.imageBar);
    	int resize = (int) (number/100.0f * widthActionBar);
    	// A computed width of 0 is raised to 1 pixel.
    	if(resize <= 0) resize = 1;
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(resize, LinearLayout.LayoutParams.WRAP_CONTENT);
    	image.setLayoutParams(params);
    	image.invalidate();
    	

        dynamicLayout = (LinearLayout)include.findViewById(R.id.dynamicAction);
        // Old digit images are removed so repeated redraws don't accumulate.
        dynamicLayout.removeAllViewsInLayout();
    	for (int i = 0; i < strNumber.length(); i++) {			
			int index = Integer.parseInt(strNumber.substring(i, i+1));
			ImageView image1 = new ImageView(activity);
			// Digit drawables are found by name at run time through getResourceImageId().
			image1.setImageResource(getResourceImageId("status_hint_number"+index));
			dynamicLayout.addView(image1);
		}    
    }
    
    /**
     * Same as updateAction() for the hint bar and its digit label.
     */
    void updateHint(int number)
    {
        ImageView image;
        LinearLayout dynamicLayout;
    	String strNumber = String.format("%d", number); 
    	View include;

    	include = activity.findViewById(R.id.includeHint);
    	image = (ImageView)include.findViewById(R.id.imageBar);
    	int resize = (int) (number/100.0f * widthHintBar);
    	if(resize <= 0) resize = 1;
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(resize, LinearLayout.LayoutParams.WRAP_CONTENT);
    	image.setLayoutParams(params);
    	image.invalidate();
    	
        dynamicLayout = (LinearLayout)include.findViewById(R.id.dynamicHint);
        dynamicLayout.removeAllViewsInLayout();
    	for (int i = 0; i < strNumber.length(); i++) {			
			int index = Integer.parseInt(strNumber.substring(i, i+1));
			ImageView image1 = new ImageView(activity);
			image1.setImageResource(getResourceImageId("status_hint_number"+index));
			dynamicLayout.addView(image1);
		}    
    }
    
    /**
     * Shows the gold balance from its last five decimal digits, skipping leading zeros after a
     * leading blank image; hash 1000000500 gives "00500" and displays 500, while exactly baxis
     * displays a single 0.
     */
    void updateGold(int number)
    {
    	ImageView image;
        LinearLayout dynamicLayout;
    	String strNumber = String.format("%d", number); 

    	dynamicLayout = (LinearLayout)activity.findViewById(R.id.includeGold).findViewById(R.id.dynamicGold);
    	dynamicLayout.removeAllViewsInLayout();
    	
    	boolean bCheckZero = false;
    	ImageView image1 = new ImageView(activity);
		image1.setImageResource(getResourceImageId("status_number_empty"));
		dynamicLayout.addView(image1);
		
    	// Starting at length - 5 relies on the string having at least five digits, which holds
    	// while hash stays at or above baxis.
    	for (int i = strNumber.length() - 5; i < strNumber.length() ; i++) {			
			int index = Integer.parseInt(strNumber.substring(i, i+1));
			if ((bCheckZero == false) && index > 0)
			{
				bCheckZero = true;
			}
			if (bCheckZero == true)
			{
				image = new ImageView(activity);
				image.setImageResource(getResourceImageId("status_action_number"+index));
				dynamicLayout.addView(image);
			}
		}  
    	// All five digits were zero, so one zero image is added instead of an empty label.
    	if (bCheckZero == false)
    	{
			image = new ImageView(activity);
			image.setImageResource(getResourceImageId("status_action_number"+0));
			dynamicLayout.addView(image);
    	}
    }
    
    /**
     * Resolves a view id named imageNumber followed by index in the app's package; returns 0 when
     * no such id exists.
     */
    public int getImageViewId(int index) {
    	String packName = activity.getPackageName();
        String resName = String.format("id/imageNumber%d", index);
        int id = activity.getResources().getIdentifier(resName, "id", packName);
        return id;
    }
    
    /**
     * Resolves a drawable by name in the app's package; getIdentifier returns 0 when the name is
     * unknown.
     */
    public int getResourceImageId(String resName) {
    	String packName = activity.getPackageName();
        int id = activity.getResources().getIdentifier(resName, "drawable", packName);
        return id;
    }    
    
    
    
    /**
     * Spends one action, clamping at 0; callers are expected to test checkAction() first.
     */
    void useAction()
    {
    	action = action - actionMinus;
    	if (action < 0) action = 0;
    	changeUI();

    }
    
    void useHintRemove()
    {
    	hint = hint - hintMinusRemove;
    	if (hint < 0) hint = 0;
    	changeUI();
    }
    void useHintShow()
    {
    	hint = hint - hintMinusShow;
    	if (hint < 0) hint = 0;
    	changeUI(); 
    }
    
    /**
     * True when at least one full action cost remains.
     */
    boolean checkAction()
    {	
    	if (action < actionMinus) 
    		return false;
    	return true;
    }
    
    boolean checkHintRemove()
    {
    	if (hint < hintMinusRemove) 
    		return false;
    	return true;
    }

    boolean checkHintShow()
    {
    	if (hint < hintMinusShow) 
    		return false;
    	return true;
    }
    
    /**
     * Refills action to 100 for 300 gold, only if action is below full and the spendable balance
     * covers it; hash baxis+350 becomes baxis+50. The caller must redraw, as this method does not.
     */
    public boolean chargeAction()
    {	
    	boolean bSuccess = false;
    	if ((action < 100)  && hash >= baxis+ goldChargeAction)
    	{
       		action = 100;
       		hash = hash - goldChargeAction;
    		bSuccess = true;
    	}
    	return bSuccess;
    }
    
    
    public boolean chargeHint()
    {
    	boolean bSuccess = false;
    	if ((hint < 100)  && hash >= baxis+ goldChargeHint)
    	{
       		hint = 100;
       		hash = hash - goldChargeHint;
        	bSuccess = true;
    	}
    	return bSuccess;
    }
    
    
    public void levelUpAction()
    {
    	// The level bound is tested first so the cost table is never indexed at level 3, where it
    	// has no entry; at level 1 the step costs 1000 gold.
    	if ((actionLevel < actionLevelMax ) && (hash >= baxis + aGoldChargeActionLevel[actionLevel - baxis]))	
    	{
    		hash = hash -  aGoldChargeActionLevel[actionLevel - baxis];
    		actionLevel++;
    	}
    }
    public void levelUpHint()
    {
    	if ((hintLevel < hintLevelMax ) && (hash >= baxis + aGoldChargeHintLevel[hintLevel - baxis]))	
    	{
    		hash = hash -  aGoldChargeHintLevel[hintLevel - baxis];
    		hintLevel++;
    	}
    }


    public void bonusGold1()
    {	
    	hash= hash + goldPlus1;
    	changeUI();
    }
    public void bonusGold2()
    {
    	hash= hash + goldPlus2;
    	changeUI();
    }
    
    /**
     * Adds any amount of gold and redraws; a negative amount subtracts.
     */
    public void bonusGold(int gold)
    {
    	hash= hash + gold;
    	changeUI();
    }
    
    
    /**
     * Maps a purchase code to a gold amount; an unknown code adds nothing but still redraws.
     */
    public void purchaseGold(int item)
    {
    	int goldAmount = 0; 
    	switch(item)
    	{
    	case PURCHASE_GOLD1 : goldAmount = 1000; break;
    	case PURCHASE_GOLD2 : goldAmount = 2100; break;
    	case PURCHASE_GOLD3 : goldAmount = 5500; break;
    	case PURCHASE_GOLD4 : goldAmount = 15000; break;
    	}
    	hash= hash + goldAmount;
    	changeUI();
    }
    
    
    /**
     * Persists meters, stored levels, gold and the current elapsedRealtime; commit() writes
     * synchronously before returning.
     */
    public void save()
    {
    	Log.d(TAG, "Save the preferences");
    	SharedPreferences pref = activity.getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putFloat("action", action);
    	editor.putInt("actionLevel", actionLevel);
    	editor.putFloat("hint", hint);
    	editor.putInt("hintLevel", hintLevel);
    	
    	// Gold is written as the Base64 text of its decimal string, which load() reverses.
    	String base64 = Base64.encodeToString(String.valueOf(hash).getBytes(), Base64.DEFAULT);
    	editor.putString("hash", base64);
    	
       	editor.putLong("time", SystemClock.elapsedRealtime());
       	editor.commit();
    }
    
    /**
     * Restores state, defaulting to full meters, level 0 and zero gold, then replays regeneration
     * for the time since the last save.
     */
    public void load()
    {
    	Log.d(TAG, "Load the preferences");
    	SharedPreferences pref = activity.getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
		action = pref.getFloat("action", 100.0f);
		actionLevel = pref.getInt("actionLevel", baxis + 0);
		hint = pref.getFloat("hint", 100.0f);
		hintLevel = pref.getInt("hintLevel", baxis + 0);
		
		String val = pref.getString("hash", "none");
		if (val.equals("none"))
		{
			hash = baxis;
		}
		else
		{
			String str = new String(Base64.decode(val, Base64.DEFAULT));
			// A stored value that isn't a valid Base64-encoded integer makes parseInt throw here.
			hash = Integer.parseInt(str);
		}
		// elapsedRealtime counts from boot, so a saved stamp from before a reboot can make this
		// negative; the fallback then counts from boot instead.
		time = SystemClock.elapsedRealtime() - pref.getLong("time", 0); 
		if(time<0)
		{
			time=SystemClock.elapsedRealtime();
		}
		// Whole seconds elapsed become ticks; 90500 ms gives 90 ticks.
		int tic = (int) (time / 1000.0f);
		update(tic);

    }
    
    /**
     * Shows a short toast centred on the screen.
     */
    public void message(String str)
    {
    	Toast toast = Toast.makeText(activity, str , Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
    }
    
    
}
