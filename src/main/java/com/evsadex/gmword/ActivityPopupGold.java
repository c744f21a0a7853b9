/*
 * Sells gold through in-app billing from a popup. Four image buttons are built in code and added
 * to a layout container, and each one maps to a product id. Tapping one sets up an IabHelper,
 * launches the purchase flow, then consumes the purchase so it can be bought again. Billing
 * results come back through onActivityResult into the helper, then reach the purchase listener and
 * then the consume listener, in that order. A successful consume credits gold through WordStatus,
 * saves it and finishes, while any failure finishes with RESULT_ERROR. WordStatus is loaded on
 * create and resume, saved on pause, and runs as a Runnable on handlerTimer while the popup is
 * shown.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ProgressBar;

import com.evsadex.gmword.util.IabHelper;
import com.evsadex.gmword.util.IabResult;
import com.evsadex.gmword.util.Purchase;

public class ActivityPopupGold extends Activity
{
	String TAG = "ActivityPopupGold";
	
	WordSound soundHandler;			// 사운드 핸들러
	WordStatus statusHandler;
	/**
	 * Schedules statusHandler as a Runnable: it is posted one second after each resume and removed
	 * on pause.
	 */
	private Handler handlerTimer;	
	Context context = null;
	
	/**
	 * Stays null until a gold button is tapped; the close button and onDestroy both check it.
	 */
	IabHelper mHelper = null;
	boolean bPurchased = false;

	/**
	 * Product id chosen by goProcess and read later by the asynchronous setup callback, so it must
	 * be set before startSetup is called.
	 */
	String stringSkuItem;
	/**
	 * Result codes returned to the launching activity: RESULT_ERROR on any billing failure, and
	 * RESULT_GO_CHARGE after a successful purchase when the popup was opened with chargeAgain.
	 */
	static final int RESULT_ERROR = 10008;
	static final int RESULT_GO_CHARGE = 100000;
	
	/**
	 * Purchase codes pass from the buttons into goProcess, come back out of the consume callback,
	 * and go into WordStatus.purchaseGold. All are above zero, so the consume listener can use 0
	 * to mean no match.
	 */
	static final int PURCHASE_GOLD1 	= 100001;
	static final int PURCHASE_GOLD2 	= 100002;
	static final int PURCHASE_GOLD3 	= 100003;
	static final int PURCHASE_GOLD4 	= 100004;
	
	// In-app product
	static final int RC_REQUEST = 10001; // 결제 요청코드
	/**
	 * Product ids sent to the billing service; the consume listener compares the returned id
	 * against these same strings.
	 */
	static final String    stringSkuItemGold1     	= "gold1";
	static final String    stringSkuItemGold2     	= "gold2";
	static final String    stringSkuItemGold3     	= "gold3";
	static final String    stringSkuItemGold4     	= "gold4";
	
	static final int			baxis			= 1000000000;
	
	/**
	 * Copied from the chargeAgain extra in init; it decides whether sendSuccess sets
	 * RESULT_GO_CHARGE.
	 */
	boolean bCharge = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Blurring what is behind, together with the transparent window background, lets the
		// underlying screen show around the popup layout.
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
			// Saves status and stops its pending callback so it does not run while the popup is
			// hidden.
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
			// The first run of statusHandler comes one second after resume; any repeat scheduling
			// is left to WordStatus.
			handlerTimer.postDelayed(statusHandler, 1000);
		}
		super.onResume();
	}
	
	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the billing service connection; the null check covers popups closed without a
		// purchase attempt.
		if(mHelper != null) mHelper.dispose();
		mHelper = null;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	    // Results of the purchase flow (request code RC_REQUEST) go to the helper, which then
	    // calls mPurchaseFinishedListener; other results fall through to the default handling.
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data))
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else 
	    {
	        Log.d(TAG, "onActivityResult handled by IABUtil.");
	    }
    }

	public void init()
	{
		// 볼륨 활성화
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		context = ActivityPopupGold.this;
		// 타이머 관리 핸들러
		handlerTimer = new Handler();
		// 상태 핸들러 시작
		statusHandler = new WordStatus(ActivityPopupGold.this, handlerTimer, false);
		statusHandler.load();
		// Clears any pending run right after loading; onResume posts it again after one second.
		handlerTimer.removeCallbacks(statusHandler);
		
		Intent submit = getIntent();
		// Defaults to false when the extra is missing.
		bCharge = submit.getBooleanExtra("chargeAgain", false);

		ImageView background = (ImageView)findViewById(R.id.imageBackground);
		if(background != null)
		{
			Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_background);
			background.setImageBitmap(bm1);
		}
		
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
		        		// Closes only while no billing helper exists. Once a gold button has been
		        		// tapped, the popup ends through the purchase or error path instead.
		        		if(mHelper == null) finish();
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
		
		// Each buy button shows its _on image at rest and its _off image while pressed. ACTION_UP
		// plays the click, restores the image and starts the purchase, while ACTION_CANCEL only
		// restores the image.
		ImageView image1 = new ImageView(this);
		
		Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_button1_on);
		image1.setImageBitmap(bm1);
		image1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.gold_button1_off);
		        	}
		        	break;
		        case MotionEvent.ACTION_UP:
		        	{
		        		// 버튼 사운드 플레이
		        		soundHandler.playSound(2);
		        		((ImageView)v).setImageResource(R.drawable.gold_button1_on);
		        		goProcess(PURCHASE_GOLD1);
		        	}
		        	break;
		        case MotionEvent.ACTION_CANCEL:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.gold_button1_on);
		        	}
		        	break;
                }
	        	// Returning true claims the gesture, which is needed to receive the later
	        	// ACTION_UP.
	        	return true;
			}
	    });
		dynamicLayout.addView(image1);

		ImageView image2 = new ImageView(this);
		Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_button2_on);
		image2.setImageBitmap(bm2);
		image2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.gold_button2_off);
		        	}
		        	break;
		        case MotionEvent.ACTION_UP:
		        	{
		        		// 버튼 사운드 플레이
		        		soundHandler.playSound(2);
		        		((ImageView)v).setImageResource(R.drawable.gold_button2_on);
		        		goProcess(PURCHASE_GOLD2);
		        	}
		        	break;
		        case MotionEvent.ACTION_CANCEL:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.gold_button2_on);
		        	}
		        	break;
                }
	        	return true;
			}
	    });
		dynamicLayout.addView(image2);

		ImageView image3 = new ImageView(this);
		Bitmap bm3 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_button3_on);
		image3.setImageBitmap(bm3);
		image3.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.gold_button3_off);
		        	}
		        	break;
		        case MotionEvent.ACTION_UP:
		        	{
		        		// 버튼 사운드 플레이
		        		soundHandler.playSound(2);
		        		((ImageView)v).setImageResource(R.drawable.gold_button3_on);
		        		goProcess(PURCHASE_GOLD3);
		        	}
		        	break;
		        case MotionEvent.ACTION_CANCEL:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.gold_button3_on);
		        	}
		        	break;
                }
	        	return true;
			}
	    });
		dynamicLayout.addView(image3);

		ImageView image4 = new ImageView(this);
		Bitmap bm4 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_button4_on);
		image4.setImageBitmap(bm4);
		image4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.gold_button4_off);
		        	}
		        	break;
		        case MotionEvent.ACTION_UP:
		        	{
		        		// 버튼 사운드 플레이
		        		soundHandler.playSound(2);
		        		((ImageView)v).setImageResource(R.drawable.gold_button4_on);
		        		goProcess(PURCHASE_GOLD4);
		        	}
		        	break;
		        case MotionEvent.ACTION_CANCEL:
		        	{
		        		((ImageView)v).setImageResource(R.drawable.gold_button4_on);
		        	}
		        	break;
                }
	        	return true;
			}
	    });
		dynamicLayout.addView(image4);
		
		// 사운드 객체 생성
		soundHandler = new WordSound(this);
	}
	
	private void goProcess(int type)
	{
		// Example: PURCHASE_GOLD3 (100003) selects "gold3", which the setup callback then passes
		// to goPurchase.
		switch(type)
		{
		case PURCHASE_GOLD1:
			stringSkuItem = stringSkuItemGold1;
			break;
		case PURCHASE_GOLD2:
			stringSkuItem = stringSkuItemGold2;
			break;
		case PURCHASE_GOLD3:
			stringSkuItem = stringSkuItemGold3;
			break;
		case PURCHASE_GOLD4:
			stringSkuItem = stringSkuItemGold4;
			break;
		default:
			stringSkuItem = "";
			break;
		}
		
		// compute your public key and store it in base64EncodedPublicKey
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// A new helper is created on each tap. From here on the close button no longer finishes
		// the popup.
		mHelper = new IabHelper(ActivityPopupGold.this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		
		// Waiting.
		setWaitScreen(true);
		
		// Setup is asynchronous, so the progress bar stays visible until this callback runs, and
		// the purchase starts only after a successful setup.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				setWaitScreen(false);
				if(!result.isSuccess())
				{
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
					// On failure a non-cancelable dialog is shown, and its OK button finishes the
					// popup without setting a result.
					alertAndFinish("다시 진행해 주세요");
					// Oh noes, there was a problem.
					return;
				}
		        // Hooray, IAB is fully set up!
				Log.d(TAG, "Setup success: " + result);
				
				goPurchase(stringSkuItem);
			}
		});
	}
	
	private void goPurchase(String skuItem)
	{
	    // Exceptions from launching the flow are only logged. The popup stays open, and the wait
	    // screen has already been hidden by the setup callback.
	    try
		{
	    	mHelper.launchPurchaseFlow(ActivityPopupGold.this, 
	    			skuItem, RC_REQUEST, mPurchaseFinishedListener);
		}
		catch(Exception e)
		{
			Log.d(TAG, "Error: " + e);
		}
	}
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "OnIabPurchaseFinishedListener: " + result + ", purchase: " + purchase);
			setWaitScreen(false);
		    // Any failure result, whatever its cause, finishes the popup with RESULT_ERROR.
		    if (result.isFailure())
		    {
		    	sendError();
	    	} 
		    else
		    {
	    		Log.d(TAG, "Purchase was successed");
		    	
		    	// Gold is credited only in the consume callback, after the store confirms
		    	// consumption, not at purchase time.
		    	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		    }
		}
	};
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if(result.isSuccess())
			{
				String skuItem = purchase.getSku();
				// type stays 0 when the returned id matches none of the four products, and 0 fails
				// the check below, so an unknown id ends as an error. Example: "gold2" gives
				// 100002 and calls sendSuccess(100002).
				int type = 0;
			    if(skuItem.equals(stringSkuItemGold1))
			    {
			    	type = PURCHASE_GOLD1;
			    }
			    else if(skuItem.equals(stringSkuItemGold2))
			    {
			    	type = PURCHASE_GOLD2;
			    }
			    else if(skuItem.equals(stringSkuItemGold3))
			    {
			    	type = PURCHASE_GOLD3;
			    }
			    else if(skuItem.equals(stringSkuItemGold4))
			    {
			    	type = PURCHASE_GOLD4;
			    }
			    if(type > 0) sendSuccess(type);
			    else sendError();
			    return;
			}
			else
			{
				sendError();
			}
		}
	};
	
	void sendError()
	{
		Log.d(TAG, "In-app Error");
		Intent intent = getIntent();
		// Hands the launching intent back unchanged along with RESULT_ERROR.
		setResult(RESULT_ERROR, intent);
		finish();
	}

	void sendSuccess(int type)
	{
		Log.d(TAG, "Purchase result : " + type);

		// Credits and saves at once, so the purchase is stored even though finish follows
		// immediately.
		statusHandler.purchaseGold(type);
		statusHandler.save();
		
		// Without chargeAgain no result is set, so the caller gets the default RESULT_CANCELED
		// even after a successful purchase.
		if(bCharge)
		{
			Intent intent = getIntent();
			setResult(RESULT_GO_CHARGE, intent);
		}
		
		finish();
	}
	
	// Enables or disables the "please wait" screen.
	void setWaitScreen(boolean set)
	{
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Called with true before billing setup, and with false when setup or the purchase flow
		// reports back.
		progressBar.setVisibility(set ? View.VISIBLE : View.GONE);
	}
	
	void alert(String message)
	{
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    Log.d(TAG, "Showing alert dialog: " + message);
	    bld.create().show();
	}

	void alertAndFinish(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		// The dialog cannot be cancelled, so the back key cannot dismiss it; OK is the only way
		// out, and it finishes the popup.
		bld.setCancelable(false);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		bld.create().show();
	}
}
