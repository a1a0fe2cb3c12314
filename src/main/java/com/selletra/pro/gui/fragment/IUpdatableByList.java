/*
 * Receives a list of active element ids to update from.
 */
package com.selletra.pro.gui.fragment;

import java.util.List;

public interface IUpdatableByList {
    void doUpdate(List<Integer> activeElementIds);
}
