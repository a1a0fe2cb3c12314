/*
 * Callbacks the purchase view invokes when one of its three buttons is clicked.
 */
package com.selletra.pro.monetization.views.purchase_descr;

public interface PurchaseViewClickHandler {

    void onUnlockPremiumClick();
    void onRestartSubscriptionClick();
    void onUpgradeLaterClick();

}
