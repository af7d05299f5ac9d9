// Stand-in for the billing helper's purchase: the product bought.
package com.android.iab.util;

public class Purchase {
	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	@Override
	public String toString() {
		// The library's purchase prints its type and JSON instead.
		return "Purchase(" + mSku + ")";
	}
}
