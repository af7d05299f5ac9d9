// Stand-in for the billing helper's product details: the product id.
package com.android.iab.util;

public class SkuDetails {
	private final String mSku;

	public SkuDetails(String sku) {
		mSku = sku;
	}

	@Override
	public String toString() {
		// The library's details print their JSON instead.
		return "SkuDetails(" + mSku + ")";
	}
}
