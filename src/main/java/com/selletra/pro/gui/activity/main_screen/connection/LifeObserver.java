/*
 * Callbacks a connection helper uses to report that the flow ended, that hardware is unavailable
 * (with a code), or that it started.
 */
package com.selletra.pro.gui.activity.main_screen.connection;

public interface LifeObserver {
    void discard();

    void hardwareDisabled(String message);

    void done();

}
