/*
 * Stand-in for Google Play's in-app billing helper classes, which can't be had here: one paid
 * item.
 */
package com.evsadex.gmword.util;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
