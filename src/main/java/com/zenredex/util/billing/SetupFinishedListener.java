package com.zenredex.util.billing;

/**
 * Told when billing setup ends.
 */
public interface SetupFinishedListener {
	void onPremiumCheck(BillingResult result);
}
