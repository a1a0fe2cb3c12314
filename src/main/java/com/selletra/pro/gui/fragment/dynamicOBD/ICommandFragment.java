package com.selletra.pro.gui.fragment.dynamicOBD;

import com.selletra.pro.command.response.OBDResponse;

/**
 * A view that shows the results of commands, either as values or as a chart
 * based on {@link com.galtania.chartbuilder.gui.Drawer}.
 */

public interface ICommandFragment {

    /**
     * Enables or disables the view's response to commands.
     */
    void setEnabled(boolean enabled);

    /**
     * Pushes a response to the view, which presents it according to its implementation.
     */
    void handleResult(OBDResponse obdResponse);

}
