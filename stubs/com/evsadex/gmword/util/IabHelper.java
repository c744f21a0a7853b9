/*
 * Stand-in for Google Play's in-app billing helper, which can't be had here. Setup succeeds, and
 * every purchase answers unpaid, unless a test's own call to setPaid(true) has made the stand-in
 * pay: then the asked item is bought and its consumption succeeds.
 */
package com.evsadex.gmword.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
	static final String TAG = "IabHelper";

	private static boolean paid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	boolean debugLogging = false;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: whether the stand-in pays for the purchases that follow. */
	public static void setPaid(boolean set) {
		paid = set;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (debugLogging) Log.d(TAG, "purchase " + sku + ", paid:" + paid);
		if (paid) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IabResult.ERROR, "Item not paid"), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume of sku " + purchase.getSku()));
	}

	/** No purchase flow here goes through another activity, so no result is ever this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
