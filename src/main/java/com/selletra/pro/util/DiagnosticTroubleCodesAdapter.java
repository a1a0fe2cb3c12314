/*
 * Spinner adapter over every DiagnosticTroubleCodes value. It shows each entry's string resource
 * in text1 of the platform spinner layouts, and getModeIndex turns a key back into a position.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selletra.pro.scheduler.DiagnosticTroubleCodes;

public class DiagnosticTroubleCodesAdapter extends ArrayAdapter<DiagnosticTroubleCodes> {

    private int mFieldId;
    private int mResource;
    private int mDropDownResource;

    public DiagnosticTroubleCodesAdapter(@NonNull Context context) {
        super(context, android.R.layout.simple_spinner_item, DiagnosticTroubleCodes.values());
        mFieldId = android.R.id.text1;
        mResource = android.R.layout.simple_spinner_item;
        mDropDownResource = android.R.layout.simple_spinner_dropdown_item;
        // The same drop-down layout is kept in mDropDownResource for getDropDownView.
        setDropDownViewResource(mDropDownResource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent, mResource);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent, mDropDownResource);
    }

    /**
     * Shared by both views, with the caller choosing the layout. A recycled convertView is reused
     * as is, so it must contain text1.
     */
    private View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent, @LayoutRes int layout) {
        DiagnosticTroubleCodes troubleCodes = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }

        if (troubleCodes == null) {
            throw new IllegalArgumentException("DiagnosticTroubleCodes cannot be null");
        }

        TextView text = convertView.findViewById(mFieldId);
        text.setText(troubleCodes.getNameStrId());

        return convertView;
    }

    /**
     * Linear search by position. Returns -1 when no entry's key equals key.
     */
    public int getModeIndex(String key) {
        DiagnosticTroubleCodes troubleCodes;
        for (int i = 0; i < getCount(); i++) {
            troubleCodes = getItem(i);
            if (troubleCodes.getKey().equals(key)) return i;
        }
        return -1;
    }

}
