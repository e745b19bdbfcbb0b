/*
 * Logs how a purchase flow ended. Failures are logged as a warning, and a completed "all_games"
 * purchase is logged as info.
 */
package com.zenredex.ignition;

import android.util.Log;

class PurchaseListener implements com.zenredex.util.billing.PurchaseFinishedListener {
    final IgnitionPlayer player;

    PurchaseListener(IgnitionPlayer activity) {
        player = activity;
    }

    @Override
    public void onPurchaseFinished(com.zenredex.util.billing.BillingResult result, com.zenredex.util.billing.Purchase info) {
        // Is it a failure?
        if (result.isFailure()) {
            Log.w("IgnitionPlayer", "Error purchasing: " + result);
        } else if (info.getSku().equals("all_games")) {
            Log.i("IgnitionPlayer", "Purchase done for all_games");
        }
    }
}
