/*
 * Sends 0155 and shows the two trim percentages decoded by STSO.
 */
package com.selletra.pro.command;

public class STSO13 extends STSO {

    public STSO13() {
        super("0155");
    }

}
