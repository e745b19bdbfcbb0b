/*
 * Wraps a BillingService for this app's package. Each call asks the store once and reports to its
 * listener before returning, with the store's int response wrapped in a BillingResult where 0
 * means success.
 */
package com.zenredex.util.billing;

import android.content.Context;

import com.android.vending.billing.BillingService;

/**
 * Sets billing up, queries the owned items and runs purchase flows against the store's billing
 * service.
 */
public class BillingHelper {
	/** The store's billing service. */
	public BillingService store = new BillingService();

	final String packageName;

	public BillingHelper(Context context) {
		packageName = context.getPackageName();
	}

	public void startSetup(SetupFinishedListener listener) {
		int response = store.isBillingSupported(packageName);
		listener.onPremiumCheck(new BillingResult(response,
				response == BillingResult.OK ? "Setup successful" : "Billing unavailable"));
	}

	public void queryInventory(InventoryListener listener) {
		Inventory inventory = new Inventory();
		// Each SKU the store returns becomes one Purchase, and a repeated SKU keeps one entry.
		for (String sku : store.getPurchases(packageName)) {
			inventory.addPurchase(new Purchase(sku));
		}
		// The result is OK here whatever the store returned.
		listener.onInventoryQueried(new BillingResult(BillingResult.OK, "Inventory refreshed"), inventory);
	}

	public void launchPurchaseFlow(String sku, PurchaseFinishedListener listener) {
		int response = store.buy(packageName, sku);
		if (response == BillingResult.OK) {
			listener.onPurchaseFinished(new BillingResult(response, "Purchase successful"), new Purchase(sku));
		} else {
			listener.onPurchaseFinished(new BillingResult(response, "Purchase not completed"), null);
		}
	}
}
