/*
 * Shows a translucent popup that offers four purchases: raising the action level, raising the hint
 * level, and two one-time charges. Each purchase is paid from a balance read from shared
 * preferences. initButtons builds the buttons from the stored levels. Each button's touch listener
 * swaps its pressed and released images and plays a sound on release; it then calls putResult when
 * the balance covers the cost, or finishes with RESULT_NO_GOLD when it does not. putResult applies
 * the change through the shared WordStatus instance, saves it and finishes with a result code, or
 * shows a dialog whose OK button calls updateButtons. The WordStatus timer stops in onPause and is
 * posted again one second after onResume.
 */
package com.evsadex.gmword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ActivityPopupCharge extends Activity {
    static final String TAG = "ActivityPopupCharge";

    /**
     * View ids given to the two level buttons so updateButtons can find them again with
     * findViewById.
     */
    static final int ID_CHARGE1 = 20000;
    static final int ID_CHARGE2 = 20001;

    /**
     * Internal codes passed to putResult to choose which purchase to apply; they are never given
     * to setResult.
     */
    static final int RESULT_CHARGE1 = 10001;
    static final int RESULT_CHARGE2 = 10002;
    static final int RESULT_CHARGE3 = 10003;
    static final int RESULT_CHARGE4 = 10004;
    /**
     * Codes handed to setResult for the launching activity: balance too low, a charge succeeded, a
     * level was raised.
     */
    static final int RESULT_NO_GOLD = 10005;
    static final int RESULT_CHARGE_OK = 10006;
    static final int RESULT_LEVELUP_OK = 10007;

    /**
     * Offset stored with every level and the balance, so the real value is stored value minus
     * baxis. A stored actionLevel of 1000000002 means level 2, and a missing key defaults to baxis
     * + 0, i.e. zero.
     */
    final static int baxis = 1000000000;

    WordStatus  statusHandler;
    WordSound soundHandler;

    /**
     * Flat costs of the two one-time charges, checked as getHash() >= baxis + 300.
     */
    final static int goldChargeAction = 300;    //시간초 충전비용
    final static int goldChargeHint = 300;      //시간초 충전비용

    /**
     * Upgrade cost indexed by the current level (stored level minus baxis). With three entries,
     * only levels 0 to 2 can be raised; raising level 1 costs 1000.
     */
    final static int aGoldChargeActionLevel[] = {500,1000,2000};
    final static int aGoldChargeHintLevel[] = {500,1000,2000};

    /**
     * Runs statusHandler as a Runnable; created in init and shared with WordStatus.
     */
    private Handler handlerTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Blur and a transparent background let the screen underneath show around the popup
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_popup);

        init();
    }

    protected void onPause() {
        Log.d(TAG,"onPause Event");

        // Saves status and cancels the pending statusHandler run while the popup is not in front.
        if( statusHandler != null ) {
            statusHandler.save();
            handlerTimer.removeCallbacks(statusHandler);
        }

        super.onPause();
    }

    protected void onResume() {
        Log.d(TAG,"onResume Event");

        // Reloads the saved status and schedules statusHandler to run after 1000 ms on
        // handlerTimer.
        if( statusHandler != null ) {
            statusHandler.load();
            handlerTimer.postDelayed(statusHandler, 1000);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void init() {
        //콘텐츠 볼륨키로 BGM 볼륨 조절 설정
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Timer Handler 설정
        handlerTimer = new Handler();
        statusHandler = new WordStatus(this, handlerTimer, false);
        statusHandler.load();
        // Leaves the timer idle here. onResume, which follows onCreate, schedules the first run.
        handlerTimer.removeCallbacks(statusHandler);

        soundHandler = new WordSound(this);

        initButtons();
    }

    public void initButtons() {
        // Levels are read once here and captured as finals by the listeners. After a level
        // changes, the listeners only see the new value once updateButtons replaces them.
        SharedPreferences pref = getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
        final int aLevel = pref.getInt("actionLevel", baxis + 0);
        final int hLevel = pref.getInt("hintLevel", baxis + 0);

        // Close button. On release it plays a sound and finishes without calling setResult.
        ImageView img = (ImageView)findViewById(R.id.imagePopupClose);
        img.setOnTouchListener( new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageView button = (ImageView)v;

                switch( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        button.setImageResource(R.drawable.popup_close_off);
                        break;

                    case MotionEvent.ACTION_UP:
                        soundHandler.playSound(2);
                        button.setImageResource(R.drawable.popup_close_on);

                        ActivityPopupCharge.this.finish();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        button.setImageResource(R.drawable.popup_close_on);
                        break;
                }

                // Returning true on ACTION_DOWN is what keeps the later UP and CANCEL events
                // coming to this listener.
                return true;
            }
        });

        LinearLayout dynamicLayout = (LinearLayout)findViewById(R.id.dynamicPopupButton);

        // The action level button is added only for levels 0 to 3. Its image name is built from
        // level + 1, so level 2 uses charge_actiontime3_on and charge_actiontime3_off.
        if( ((aLevel - baxis) >= 0) && ((aLevel - baxis) < 4) ) {
            ImageView image1 = new ImageView(this);
            image1.setImageResource(getResourceImageId("charge_actiontime" + ((aLevel-baxis)+1) + "_on"));
            image1.setId(ID_CHARGE1);

            image1.setOnTouchListener( new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView button = (ImageView)v;

                    switch( event.getAction() ) {
                        case MotionEvent.ACTION_DOWN:
                            button.setImageResource(getResourceImageId("charge_actiontime" + ((aLevel - baxis) + 1) + "_off"));
                            break;

                        case MotionEvent.ACTION_UP:
                            soundHandler.playSound(2);

                            button.setImageResource(getResourceImageId("charge_actiontime" + ((aLevel - baxis) + 1) + "_on"));

                            // Level 3 is the top and has no cost entry, so it shows the charge_max
                            // dialog instead of indexing past the array.
                            if( ((aLevel - baxis) >= 0) && ((aLevel - baxis) < 3) ) {
                                int hash = getHash();
                                // For level 1 the balance must be at least 1000. getHash includes
                                // baxis, so the comparison is against baxis + 1000.
                                if( hash >= (baxis + aGoldChargeActionLevel[aLevel-baxis]) )
                                    putResult(RESULT_CHARGE1);
                                else
                                    goPopupGold();
                            } else {
                                // The dialog's OK button calls updateButtons.
                                ActivityPopupCharge.this.popup( getResources().getString(R.string.charge_max) );
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            button.setImageResource(getResourceImageId("charge_actiontime" + ((aLevel-baxis)+1) + "_on"));
                            break;
                    }

                    return true;
                }
            });

            dynamicLayout.addView(image1);
        }

        // Same rules as the action button, using hintLevel and the charge_hinttime images.
        if( ((hLevel - baxis) >= 0) && ((hLevel - baxis) < 4) ) {
            ImageView image2 = new ImageView(this);
            image2.setImageResource(getResourceImageId("charge_hinttime" + ((hLevel-baxis)+1) + "_on"));
            image2.setId(ID_CHARGE2);

            image2.setOnTouchListener( new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView button = (ImageView)v;

                    switch( event.getAction() ) {
                        case MotionEvent.ACTION_DOWN:
                            button.setImageResource(getResourceImageId("charge_hinttime" + ((hLevel - baxis) + 1) + "_off"));
                            break;

                        case MotionEvent.ACTION_UP:
                            soundHandler.playSound(2);

                            button.setImageResource(getResourceImageId("charge_hinttime" + ((hLevel - baxis) + 1) + "_on"));

                            if( ((hLevel - baxis) >= 0) && ((hLevel - baxis) < 3) ) {
                                int hash = getHash();
                                // Hint upgrade cost comes from aGoldChargeHintLevel at the current
                                // hint level.
                                if( hash >= (baxis + aGoldChargeHintLevel[hLevel-baxis]) )
                                    putResult(RESULT_CHARGE2);
                                else
                                    goPopupGold();
                            } else {
                                ActivityPopupCharge.this.popup( getResources().getString(R.string.charge_max) );
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            button.setImageResource(getResourceImageId("charge_hinttime" + ((hLevel-baxis)+1) + "_on"));
                            break;
                    }

                    return true;
                }
            });

            dynamicLayout.addView(image2);
        }

        // The one-time action charge button is always added, whatever the levels are. Its first
        // image is a decoded bitmap, while press states switch to resource images.
        ImageView image3 = new ImageView(this);
        Bitmap bm3 = BitmapFactory.decodeResource(getResources(), R.drawable.charge_action_on);
        image3.setImageBitmap(bm3);

        image3.setOnTouchListener( new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageView button = (ImageView)v;

                switch( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        button.setImageResource(R.drawable.charge_action_off);
                        break;

                    case MotionEvent.ACTION_UP:
                        soundHandler.playSound(2);

                        button.setImageResource(R.drawable.charge_action_on);

                        // With a stored balance of 250, getHash gives baxis + 250, which is below
                        // baxis + 300, so the popup finishes with RESULT_NO_GOLD.
                        if(getHash() >= (baxis + goldChargeAction) ) {
                            putResult(RESULT_CHARGE3);
                        } else {
                            goPopupGold();
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        button.setImageResource(R.drawable.charge_action_on);
                        break;
                }

                return true;
            }
        });

        dynamicLayout.addView(image3);

        // One-time hint charge button; same flow as the action charge, with RESULT_CHARGE4.
        ImageView image4 = new ImageView(this);
        Bitmap bm4 = BitmapFactory.decodeResource(getResources(), R.drawable.charge_hint_on);
        image4.setImageBitmap(bm4);

        image4.setOnTouchListener( new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageView button = (ImageView)v;

                switch( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        button.setImageResource(R.drawable.charge_hint_off);
                        break;

                    case MotionEvent.ACTION_UP:
                        soundHandler.playSound(2);

                        button.setImageResource(R.drawable.charge_hint_on);

                        if(getHash() >= (baxis + goldChargeHint) ) {
                            putResult(RESULT_CHARGE4);
                        } else {
                            goPopupGold();
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        button.setImageResource(R.drawable.charge_hint_on);
                        break;
                }

                return true;
            }
        });

        dynamicLayout.addView(image4);
    }

    /**
     * Re-reads both levels and replaces the image and listener of each level button already in the
     * layout, so the new listeners capture the current levels. It never adds or removes buttons,
     * so a button left out in initButtons stays absent.
     */
    public void updateButtons() {
        SharedPreferences pref = getSharedPreferences("GmWordPref", Activity.MODE_PRIVATE);
        final int aLevel = pref.getInt("actionLevel", baxis + 0);
        final int hLevel = pref.getInt("hintLevel", baxis + 0);

        // Returns null when initButtons skipped this button because the level was out of range.
        ImageView image1 = (ImageView)findViewById(ID_CHARGE1);

        if( image1 != null ) {
            image1.setImageResource(getResourceImageId("charge_actiontime"+((aLevel-baxis)+1) + "_on"));

            image1.setOnTouchListener( new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView button = (ImageView)v;

                    switch( event.getAction() ) {
                        case MotionEvent.ACTION_DOWN:
                            button.setImageResource(getResourceImageId("charge_actiontime" + ((aLevel - baxis) + 1) + "_off"));
                            break;

                        case MotionEvent.ACTION_UP:
                            soundHandler.playSound(2);

                            button.setImageResource(getResourceImageId("charge_actiontime" + ((aLevel - baxis) + 1) + "_on"));

                            // Same range check as in initButtons: levels 0 to 2 can be raised, and
                            // level 3 shows charge_max.
                            if( ((aLevel - baxis) >= 0) && ((aLevel - baxis) < 3) ) {
                                int hash = getHash();
                                if( hash >= (baxis + aGoldChargeActionLevel[aLevel-baxis]) )
                                    putResult(RESULT_CHARGE1);
                                else
                                    goPopupGold();
                            } else {
                                ActivityPopupCharge.this.popup( getResources().getString(R.string.charge_max) );
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            button.setImageResource(getResourceImageId("charge_actiontime" + ((aLevel-baxis)+1) + "_on"));
                            break;
                    }

                    return true;
                }
            });
        }

        // Hint counterpart of the action button refresh above.
        ImageView image2 = (ImageView)findViewById(ID_CHARGE2);

        if( image2 != null ) {
            image2.setImageResource(getResourceImageId("charge_hinttime" + ((hLevel - baxis) + 1) + "_on"));

            image2.setOnTouchListener( new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView button = (ImageView)v;

                    switch( event.getAction() ) {
                        case MotionEvent.ACTION_DOWN:
                            button.setImageResource(getResourceImageId("charge_hinttime" + ((hLevel - baxis) + 1) + "_off"));
                            break;

                        case MotionEvent.ACTION_UP:
                            soundHandler.playSound(2);

                            button.setImageResource(getResourceImageId("charge_hinttime" + ((hLevel - baxis) + 1) + "_on"));

                            if( ((hLevel - baxis) >= 0) && ((hLevel - baxis) < 3) ) {
                                int hash = getHash();
                                if( hash >= (baxis + aGoldChargeHintLevel[hLevel-baxis]) )
                                    putResult(RESULT_CHARGE2);
                                else
                                    goPopupGold();
                            } else {
                                ActivityPopupCharge.this.popup( getResources().getString(R.string.charge_max) );
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            button.setImageResource(getResourceImageId("charge_hinttime" + ((hLevel-baxis)+1) + "_on"));
                            break;
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Reads the Base64 text under key "hash", decodes it with the platform default charset and
     * parses it as an int that already includes baxis. A missing key returns baxis, i.e. a zero
     * balance. Text that does not parse as an int throws NumberFormatException.
     */
    public int getHash() {
        SharedPreferences pref = getSharedPreferences("GmWordPref",Activity.MODE_PRIVATE);
        String val = pref.getString("hash","none");

        int hash;
        if(val.equals("none")) {
            hash = baxis + 0;
        } else {
            byte[] result = Base64.decode(val, Base64.DEFAULT);
            String str = new String(result);
            hash = Integer.parseInt(str);
        }

        return hash;
    }

    /**
     * Finds a drawable id by name at runtime; getIdentifier returns 0 when no drawable has that
     * name.
     */
    public int getResourceImageId(String resName) {
        String packName = this.getPackageName();
        int id = this.getResources().getIdentifier(resName, "drawable" , packName);
        return id;
    }

    /**
     * Returns the launching intent with RESULT_NO_GOLD and closes the popup, leaving the next step
     * to the caller.
     */
    public void goPopupGold() {
        Intent intent = getIntent();
        setResult(RESULT_NO_GOLD, intent);

        finish();
    }

    /**
     * Reports a successful one-time charge to the caller and closes.
     */
    public void goPopupCharge() {
        Intent intent = getIntent();
        setResult(RESULT_CHARGE_OK, intent);

        finish();
    }

    /**
     * Reports a raised level to the caller and closes.
     */
    public void goPopupLevelUp() {
        Intent intent = getIntent();
        setResult(RESULT_LEVELUP_OK, intent);

        finish();
    }

    /**
     * Level upgrades always save and finish with RESULT_LEVELUP_OK. For charges, chargeAction or
     * chargeHint decides the outcome: on success the popup finishes with RESULT_CHARGE_OK; on
     * failure it shows the charge_fail dialog and stays open.
     */
    public void putResult(int ret) {
        switch( ret ) {
            case RESULT_CHARGE1:
                statusHandler.levelUpAction();
                statusHandler.save();
                goPopupLevelUp();
                break;

            case RESULT_CHARGE2:
                statusHandler.levelUpHint();
                statusHandler.save();
                goPopupLevelUp();
                break;

            case RESULT_CHARGE3:
                if( statusHandler.chargeAction() )
                    goPopupCharge();
                else {
                    popup( getResources().getString(R.string.charge_fail) );
                }
                // finish only schedules closing and does not return early, so this save runs on
                // both the success and failure paths.
                statusHandler.save();
                break;

            case RESULT_CHARGE4:
                if( statusHandler.chargeHint() )
                    goPopupCharge();
                else {
                    popup( getResources().getString(R.string.charge_fail) );
                }
                statusHandler.save();
                break;
        }
    }

    public void message(String str) {
        Toast toast = Toast.makeText(this,str,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Shows a dialog with a single OK button. OK dismisses it and calls updateButtons, so the
     * level images and listeners reflect the stored levels.
     */
    public void popup(String str) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();         // 닫기
                updateButtons();
            }
        });
        alert.setMessage(str);
        alert.show();
    }
}
