// Stand-in for the in-app billing helper: a local store with no payment service, so every purchase ends unpaid.
package com.android.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static boolean sPaid;
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();

	private OnIabPurchaseFinishedListener mPurchaseListener;
	private int mRequestCode;
	private String mPurchasingSku;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Reports success at once, on the calling thread; the library's helper binds to the billing
	 * service and reports when that connects.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void dispose() {
		mPurchaseListener = null;
	}

	/**
	 * Answers synchronously with details for every requested id; the library's helper queries the
	 * store on a background thread.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
		for (String sku : moreSkus) {
			details.put(sku, new SkuDetails(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refreshed."), new Inventory(details, new ArrayList<Purchase>(sOwned)));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (mPurchaseListener != null) {
			throw new IllegalStateException("A purchase is in progress.");
		}
		mPurchaseListener = listener;
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// The store's response; 6 is its general error, for a screen that closed paid with no payment service.
		int response = data == null ? 6 : data.getIntExtra(RESPONSE_CODE, 6);
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(-1005, "User cancelled."), null);
		} else if (response != 0 || !sPaid) {
			listener.onIabPurchaseFinished(new IabResult(response == 0 ? 6 : response, "Not paid."), null);
		} else {
			Purchase purchase = new Purchase(mPurchasingSku);
			sOwned.add(purchase);
			listener.onIabPurchaseFinished(new IabResult(0, "Paid."), purchase);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean owned = sOwned.remove(purchase);
		listener.onConsumeFinished(purchase, new IabResult(owned ? 0 : 8, owned ? "Consumed." : "Item not owned."));
	}
}
