/*
 * Marks billing as ready once billing setup succeeds, and then starts the purchase query. On
 * failure it does nothing, so billingReady keeps its earlier value.
 */
package com.zenredex.ignition;

class PremiumCheckListener implements com.zenredex.util.billing.SetupFinishedListener {
    final IgnitionPlayer player;

    PremiumCheckListener(IgnitionPlayer activity) {
        player = activity;
    }

    @Override
    public void onPremiumCheck(com.zenredex.util.billing.BillingResult result) {
        if (result.isSuccess()) {
            player.billingReady = true;
            player.queryPurchases();
        }
    }
}
