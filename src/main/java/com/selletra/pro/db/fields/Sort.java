package com.selletra.pro.db.fields;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for result sort type.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Sort {
}
