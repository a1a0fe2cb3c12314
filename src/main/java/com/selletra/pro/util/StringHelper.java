/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.selletra.pro.util;

public class StringHelper {
}
