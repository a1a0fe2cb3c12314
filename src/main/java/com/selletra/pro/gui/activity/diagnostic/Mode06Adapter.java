/*
 * Renders one row per OBD06Response, titled by the looked-up name of its command and filled with
 * one inflated test_data view per TestData entry. Responses are only ever appended. The title map
 * is copied, so later changes to the caller's map have no effect.
 */
package com.selletra.pro.gui.activity.diagnostic;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.response.OBD06Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mode06Adapter extends RecyclerView.Adapter<Mode06Adapter.MyViewHolder> {

    private List<OBD06Response> values;
    private Map<String, String> titleMap;

    public Mode06Adapter(Activity context) {
        values = new ArrayList<>();
        titleMap = new HashMap<>();
    }

    public void addItem(OBD06Response value) {
        values.add(value);

        notifyItemInserted(values.size() - 1);
    }

    public void setTitles(Map<String, String> titleMap) {
        this.titleMap = new HashMap<>(titleMap);
    }

    @Override
    public Mode06Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A recycled holder still has the children from its previous position, so the container is
        // cleared before refilling.
        holder.container.removeAllViews();
        // Shows "pos N" when no response exists at this position. Otherwise it shows the command
        // string, replaced by its title when the map has that key.
        String label = "pos " + position;

        if (values.size() > position && values.get(position) != null) {
            label = values.get(position).getCmd();
            if (titleMap.containsKey(label)) {
                label = titleMap.get(label);
            }
            addChilds(holder.container, values.get(position).getList());
            holder.view.invalidate();
        }
        holder.title.setText(label);
    }

    /**
     * Inflates one test_data view per entry showing current, min and max values, the pass flag,
     * unit and id, each prefixed with a fixed English label.
     */
    private void addChilds(LinearLayout container, List<OBD06Response.TestData> list) {
        for (OBD06Response.TestData item : list) {
            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.test_data, container, false);

            ((TextView) v.findViewById(R.id.currentValue)).setText("Current\n" + (float) item.getCurrentValue());
            ((TextView) v.findViewById(R.id.minValue)).setText("Min\n" + (float) item.getMinValue());
            ((TextView) v.findViewById(R.id.maxValue)).setText("Max\n" + (float) item.getMaxValue());
            ((TextView) v.findViewById(R.id.isPassed)).setText("Passed " + item.isPassed());
            ((TextView) v.findViewById(R.id.unit)).setText("Unit " + item.getUnit());
            ((TextView) v.findViewById(R.id.id)).setText("#" + item.getId());

            container.addView(v);
        }

        container.invalidate();
    }


    @Override
    public int getItemCount() {
        return values.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView title;
        View view, home_item_description;

        /**
         * The home_item layout is repurposed: its description is hidden and its container shown to
         * hold the test views.
         */
        public MyViewHolder(View itemView) {

            super(itemView);
            view = itemView;
            container = (LinearLayout) itemView.findViewById(R.id.container_home);
            home_item_description = itemView.findViewById(R.id.home_item_description);
            title = (TextView) itemView.findViewById(R.id.home_item_title);
            home_item_description.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }

    }
}
