package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the app store's billing service, which is not rebuilt here. It answers unpaid:
 * billing is supported, nothing is owned, and every purchase ends unpaid.
 */
public class BillingService {
	/** Response code of success. */
	public static final int RESULT_OK = 0;

	/** Response code of a purchase that did not go through. */
	public static final int RESULT_USER_CANCELED = 1;

	public int isBillingSupported(String packageName) {
		return RESULT_OK;
	}

	/** The SKUs the package's user owns: none. */
	public List<String> getPurchases(String packageName) {
		return new ArrayList<String>();
	}

	/** Runs a purchase flow, which ends unpaid. */
	public int buy(String packageName, String sku) {
		return RESULT_USER_CANCELED;
	}
}
