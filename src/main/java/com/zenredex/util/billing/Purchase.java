/*
 * Holds just the SKU of an owned item.
 */
package com.zenredex.util.billing;

/**
 * An owned item.
 */
public class Purchase {
	final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
