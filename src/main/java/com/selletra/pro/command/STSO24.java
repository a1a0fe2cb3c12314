/*
 * Sends 0157 and shows the two trim percentages decoded by STSO.
 */
package com.selletra.pro.command;

public class STSO24 extends STSO {

    public STSO24() {
        super("0157");
    }

}
