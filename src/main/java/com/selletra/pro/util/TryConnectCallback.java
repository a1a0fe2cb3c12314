/*
 * Reports a connection attempt: success hands over the IDoConnect, and error carries no details.
 */
package com.selletra.pro.util;

import com.selletra.pro.gui.activity.main_screen.connection.IDoConnect;

public interface TryConnectCallback {
    void success(IDoConnect connect);

    void error();
}
