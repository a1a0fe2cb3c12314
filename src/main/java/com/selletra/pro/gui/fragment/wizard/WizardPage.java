/*
 * Open and close callbacks for a wizard page; WizardFragment stores the rotated flag.
 */
package com.selletra.pro.gui.fragment.wizard;

public interface WizardPage {
    void onClose(boolean rotated);
    void onOpen();
}
