package com.selletra.pro.addrecord.reminder;

import com.selletra.pro.gui.custom_economy.RetainCustEcoDataFragment;

/**
 * The retained fragment that keeps the loaded cars of the reminder screen across configuration
 * changes; it is the custom economy screen's retained fragment.
 */
public class CarRetainFragment extends RetainCustEcoDataFragment {
}
