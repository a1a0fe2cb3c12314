/*
 * Wraps one string, exposed through getTcJson, as a checked Throwable that callers must declare or
 * catch.
 */
package com.selletra.pro.gui.activity.diagnostic;

class CustomTroubleCodeException extends Throwable {

    private String tcJson;

    public CustomTroubleCodeException(String tcJson){
        this.tcJson = tcJson;
    }

    public String getTcJson() {
        return tcJson;
    }
}
