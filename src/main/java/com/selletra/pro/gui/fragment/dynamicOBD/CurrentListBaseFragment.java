/*
 * Empty base fragment that adds GeneralInterface to the support Fragment.
 */
package com.selletra.pro.gui.fragment.dynamicOBD;

import android.support.v4.app.Fragment;

import com.selletra.pro.GeneralInterface;

public class CurrentListBaseFragment extends Fragment implements GeneralInterface{
	
}
