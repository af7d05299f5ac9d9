// Stand-in for the billing helper's inventory: product details by id and the purchases owned.
package com.android.iab.util;

import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> mSkuDetails;
	private final List<Purchase> mPurchases;

	Inventory(Map<String, SkuDetails> skuDetails, List<Purchase> purchases) {
		mSkuDetails = skuDetails;
		mPurchases = purchases;
	}

	public Map<String, SkuDetails> getAllSkuDetails() {
		return mSkuDetails;
	}

	public List<Purchase> getAllPurchases() {
		// Returns the stored list; the library returns a copy.
		return mPurchases;
	}
}
