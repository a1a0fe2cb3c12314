/*
 * A Serializable item that can test a typed string against itself and supply text.
 */
package com.selletra.pro.gui.view;

import java.io.Serializable;

public interface Suitable extends Serializable {
    boolean suits(String input);
    String text();
}
