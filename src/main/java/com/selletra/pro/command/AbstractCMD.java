/*
 * Abstract serializable command base that stores whether the command is supported; setSupported
 * returns the instance so calls can be chained.
 */
package com.selletra.pro.command;

import java.io.Serializable;

public abstract class AbstractCMD implements IDynamicBaseCMD, Serializable {
    public static String SOURCE_ECONOMY = "source_economy";

    private boolean isSupported;
    private String source;

    public AbstractCMD() {

    }

    @Override
    public AbstractCMD setSupported(boolean isSupported) {
        this.isSupported = isSupported;
        return this;
    }

    @Override
    public boolean isSupported() {
        return isSupported;
    }
}
