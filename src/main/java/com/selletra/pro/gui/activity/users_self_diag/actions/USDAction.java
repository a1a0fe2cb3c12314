/*
 * An action takes its settings through setBundle and does its work in run, using the Context it is
 * given.
 */
package com.selletra.pro.gui.activity.users_self_diag.actions;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

public interface USDAction extends Serializable {

    void setBundle(Bundle bundle);

    void run(Context context);
}
