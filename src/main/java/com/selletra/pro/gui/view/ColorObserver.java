/*
 * Receives the tint a color indicator draws on each frame.
 */
package com.selletra.pro.gui.view;

interface ColorObserver {
    void colorChanged(int color);
}
