/*
 * Base for wizard pages: it tracks whether the page is open and stores the rotated flag from
 * onClose in the arguments bundle. Subclasses that override onOpen or onClose must call super to
 * keep this state.
 */
package com.selletra.pro.gui.fragment.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public abstract class WizardFragment extends Fragment implements WizardPage{

    private boolean isOpened;

    public static final String ARG_WAS_ROTATED = "was_rotated";

    /**
     * Needs arguments to be set. It returns false until onClose has stored a flag.
     */
    public boolean wasRotated() {
        return getArguments().getBoolean(ARG_WAS_ROTATED);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() == null){
        }
    }

    @Override
    public void onClose(boolean rotated) {
        isOpened = false;
        // Kept in the arguments so the flag survives re-creation of the fragment.
        getArguments().putBoolean(ARG_WAS_ROTATED, rotated);
    }

    public boolean isOpened(){
        return isOpened;
    }

    @Override
    public void onOpen() {
        this.isOpened = true;
    }
}
