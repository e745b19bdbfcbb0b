package com.zenredex.util.billing;

/**
 * Told the owned items once they are queried.
 */
public interface InventoryListener {
	void onInventoryQueried(BillingResult result, Inventory inventory);
}
