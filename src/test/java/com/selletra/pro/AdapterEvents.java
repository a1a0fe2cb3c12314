/*
 * Test observer that records range-changed and range-inserted notifications as text, in order of
 * arrival; for example, notifyItemInserted(3) records "inserted 3+1". Other notifications are not
 * recorded.
 */
package com.selletra.pro;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Records an adapter's row notifications as "changed start+count" and "inserted start+count". */
public class AdapterEvents extends RecyclerView.AdapterDataObserver {

    /**
     * Public so tests can compare the whole list with expected strings.
     */
    public final List<String> events = new ArrayList<>();

    @Override
    public void onItemRangeChanged(int start, int count) {
        events.add("changed " + start + "+" + count);
    }

    @Override
    public void onItemRangeInserted(int start, int count) {
        events.add("inserted " + start + "+" + count);
    }
}
