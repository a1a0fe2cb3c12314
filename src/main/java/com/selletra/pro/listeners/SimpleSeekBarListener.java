package com.selletra.pro.listeners;

import android.widget.SeekBar;

/**
 * SeekBar listener with empty callbacks; subclasses override only the ones they need.
 */
public abstract class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
