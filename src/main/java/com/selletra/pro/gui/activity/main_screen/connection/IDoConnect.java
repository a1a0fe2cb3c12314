/*
 * One call that starts a connection over the chosen transport.
 */
package com.selletra.pro.gui.activity.main_screen.connection;

public interface IDoConnect {
    void connectTransportLevel();
}
