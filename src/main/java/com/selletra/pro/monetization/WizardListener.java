/*
 * Callbacks through which a host learns of the wizard's cancel and subscribe choices.
 */
package com.selletra.pro.monetization;

public interface WizardListener {
    void onCancelWizard();
    void onSubscriptionClicked();
}
