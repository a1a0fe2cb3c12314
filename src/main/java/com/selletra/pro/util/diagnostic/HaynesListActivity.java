/*
 * Shows the trouble codes from DecoderCodes in a custom row layout and scrolls toward a fixed row
 * shortly after opening. Tapping the row whose key is "P0052" opens HaynesWebActivity. The adapter
 * gives that same key a highlighted style, so the marked row and the clickable row are always the
 * same entry.
 */
package com.selletra.pro.util.diagnostic;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.scheduler.troublecodes.DecoderCodes;

public class HaynesListActivity extends MyActivity {

    /**
     * Each adapter row shows one code's key and its description.
     */
    private class HaynesAdapter extends ArrayAdapter<DecoderCodes.CodesItem> {

        LayoutInflater inflater;


        public HaynesAdapter(@LayoutRes Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public
        @NonNull
        View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so the highlight
            // never carries over to a recycled row.
            View v = inflater.inflate(R.layout.activity_heanes_list_item, parent, false);

            if (getCount() > position) {
                DecoderCodes.CodesItem item = getItem(position);
                TextView keyTv = v.findViewById(R.id.ahli_key);
                TextView deskTv = v.findViewById(R.id.ahli_desk);
                keyTv.setText(item.getKey());
                deskTv.setText(item.getDescription());
                // Only the "P0052" row gets a yellow background with near-black text; all other
                // rows keep the layout's colors.
                if ("P0052".equals(item.getKey())) {
                    v.setBackgroundColor(Color.rgb(255, 242, 0));
                    keyTv.setTextColor(Color.rgb(20, 20, 20));
                    deskTv.setTextColor(Color.rgb(20, 20, 20));
                }
            }
            return v;
        }
    }

    @Override
    protected String getDescription() {
        return "";
    }

    @Override
    protected boolean isStrong() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heanes_list);
        final ListView listView = findViewById(R.id.fck_shit);
        // The layout passed here does not draw the rows, because getView inflates its own layout.
        final HaynesAdapter haynesAdapter = new HaynesAdapter(this, R.layout.command);
        haynesAdapter.addAll(DecoderCodes.getListCodes(this));
        listView.setAdapter(haynesAdapter);
        // The scroll is posted with a 100 ms delay, so it runs after onCreate returns and the list
        // holds its items. It always targets position 13, however many codes were loaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(13);
            }
        }, 100);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check ignores taps on positions past the adapter's item count.
                if (haynesAdapter.getCount() > position) {
                    DecoderCodes.CodesItem item = haynesAdapter.getItem(position);
                    if (item != null && "P0052".equals(item.getKey())) {
                        HaynesListActivity.this.startActivity(new Intent(HaynesListActivity.this, HaynesWebActivity.class));
                    }
                }
            }
        });
    }

    /**
     * No ServiceConnection is supplied to MyActivity.
     */
    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }
}
