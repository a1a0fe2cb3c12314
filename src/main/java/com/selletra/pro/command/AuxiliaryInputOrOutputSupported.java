package com.selletra.pro.command;

/**
 * This command is AuxiliaryInputOrOutputSupported.</BR>
 * This class enumerates the different Auxiliary Input or Output that can be requested.</BR>
 */
public class AuxiliaryInputOrOutputSupported extends Base {

    public AuxiliaryInputOrOutputSupported() {
        super("0165");
    }

}
