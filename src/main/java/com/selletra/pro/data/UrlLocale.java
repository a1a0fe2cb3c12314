/*
 * Limits annotated String values to the two locale codes; lint checks this at build time only.
 */
package com.selletra.pro.data;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({UrlContract.Locale.EN, UrlContract.Locale.RU})
public @interface UrlLocale {
}
