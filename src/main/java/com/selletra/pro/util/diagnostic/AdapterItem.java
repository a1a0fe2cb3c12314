/*
 * Holds one row of the trouble-codes list. A row is either a category header built from a name,
 * description and color, or a trouble code that wraps a TroubleCodePojo, and isTroubleItem tells
 * the two apart.
 */
package com.selletra.pro.util.diagnostic;

import android.support.annotation.Nullable;

import com.selletra.pro.scheduler.troublecodes.TroubleCodePojo;

public class AdapterItem {

	private String description;
	private boolean isTroubleItem;
    private TroubleCodePojo troubleCodePojo;
    @Nullable
    public String getDescription() {
		return description;
	}

    @Nullable
	public String getName() {
		return name;
	}

    public int getColor() {
        return color;
    }

    private String name;
    private int color;

    @Nullable
	public TroubleCodePojo getTroubleCodePojo() {
		return troubleCodePojo;
	}

	public boolean isTroubleItem() {
		return isTroubleItem;
	}

	/**
	 * Code rows leave name, description and color unset, so those getters return null, null and 0.
	 */
	public AdapterItem(TroubleCodePojo pojo)
	{
		isTroubleItem = true;
		this.troubleCodePojo = pojo;
	}

	public AdapterItem(String name, String description, int color) {
        this.description = description;
		this.name = name;
		this.color = color;
		isTroubleItem = false;
	}
}
