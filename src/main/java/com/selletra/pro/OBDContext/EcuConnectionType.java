/*
 * Names three ECU connection kinds; as an enum it serializes by constant name.
 */
package com.selletra.pro.OBDContext;

import java.io.Serializable;

public enum EcuConnectionType implements Serializable {
    ODB_II,
    BT,
    EXTERNAL
}
