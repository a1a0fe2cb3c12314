/*
 * Command "04", handled with Base's default parsing; the static cmd field supplies its id.
 */
package com.selletra.pro.command;

public class ClearTroubleCodesAndStoreValues extends Base {
    public static String cmd = "04";

    public ClearTroubleCodesAndStoreValues(){
        super(cmd);
    }
}
