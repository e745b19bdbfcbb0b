package com.zenredex.util.billing;

/**
 * Told when a purchase flow ends; the purchase is null unless it succeeded.
 */
public interface PurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase info);
}
