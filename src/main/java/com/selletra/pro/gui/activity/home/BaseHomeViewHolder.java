/*
 * Base RecyclerView holder for home list rows. The constructor looks up the title, description,
 * type icon, color indicator and container views once from the row layout and keeps the row type
 * it was given. Subclasses reuse these fields to show, hide or fill parts of the row.
 */
package com.selletra.pro.gui.activity.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.pro.R;

class BaseHomeViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    TextView description;
    ImageView typeIcon;
    View home_item_color_indicator;
    LinearLayout containerHome;
    /**
     * Set only in the constructor and read through getType.
     */
    private int type;

    BaseHomeViewHolder(View itemView, int type) {
        super(itemView);
        title = itemView.findViewById(R.id.home_item_title);
        home_item_color_indicator = itemView.findViewById(R.id.home_item_color_indicator);
        typeIcon = itemView.findViewById(R.id.type_icon);
        description = itemView.findViewById(R.id.home_item_description);
        containerHome = itemView.findViewById(R.id.container_home);
        this.type = type;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public int getType() {
        return type;
    }
}
