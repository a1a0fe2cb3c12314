/*
 * Adapter that turns a flat list of expense types into a sectioned list: one header row for each
 * run of a category, followed by that category's types. The constructor resolves every category's
 * label and colour once, then prepareData sorts the types by category order and name and inserts a
 * header wherever the category changes. getItemViewType, onCreateViewHolder and onBindViewHolder
 * choose a header or item row for each position. Taps on item rows go back to the
 * TypeClickListener.
 */
package com.selletra.pro.gui.activity.expenses;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selletra.pro.R;
import com.selletra.pro.db.pojo.ExpensesTypePOJO;
import com.selletra.pro.gui.activity.expenses.model.HeaderItem;
import com.selletra.pro.gui.activity.expenses.model.ListItem;
import com.selletra.pro.gui.activity.expenses.model.SingleListItem;
import com.selletra.pro.gui.expenses.ExpensesCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ExpensesTypesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    interface TypeClickListener {
        void onTypeClicked(ExpensesTypePOJO type);
    }

    /**
     * Filled for every ExpensesCategory value in the constructor, so binding a header reads a map
     * and never calls back into resources.
     */
    private HashMap<ExpensesCategory, String> categoryNames = new HashMap<>();
    private HashMap<ExpensesCategory, Integer> categoryColors = new HashMap<>();
    private TypeClickListener onTypeClickListener = null;
    /**
     * Mixed header and type rows in display order; positions here are the adapter positions.
     */
    private List<ListItem> items = Collections.emptyList();

    //constructor
    public ExpensesTypesAdapter(ArrayList<ExpensesTypePOJO> expTypes, Context context, TypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;

        // The lookup is done once per adapter, and the activity builds a new adapter on every
        // refresh, so each refresh resolves the labels and colours again.
        for (ExpensesCategory category: ExpensesCategory.values()) {
            categoryNames.put(category, context.getString(category.getResourceId()));
            categoryColors.put(category, ContextCompat.getColor(context, category.getColor()));
        }

        items = prepareData(expTypes);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;
        // View type TYPE_HEADER gets the header layout and any other value gets the item layout; binding
        // then picks the branch from the holder's class.
        if (viewType == ListItem.TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_type_edit_rv_header, parent, false);
            holder = new HeaderViewHolder(itemView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_type_edit_rv_item, parent, false);
            holder = new ItemViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headHolder = (HeaderViewHolder) holder;
            HeaderItem header = (HeaderItem) items.get(position);
            headHolder.configure(header.getCategory());
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.configure((ExpensesTypePOJO) items.get(position));

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * The order is header first, then its types. For example, sorted types A1, A2 in category A
     * and B1 in category B give five rows: header A, A1, A2, header B, B1. An empty input gives no
     * rows at all.
     */
    private List<ListItem> prepareData(ArrayList<ExpensesTypePOJO> expTypes) {
        List<ListItem> items = new ArrayList<>();
        ExpensesCategory tempCategory;
        ExpensesCategory lastCategory = null;

        // Sorts the caller's list in place, so the activity's expTypes is reordered as well.
        Collections.sort(expTypes, new ExpTypeComparator());

        for (ExpensesTypePOJO pojo : expTypes) {
            tempCategory = pojo.getCategory();

            // A header is added only when the category differs from the previous type's, so the
            // sort is what keeps each category under a single header.
            if (lastCategory == null || lastCategory != tempCategory) {
                HeaderItem headerItem = new HeaderItem();
                headerItem.setCategory(tempCategory);
                items.add(headerItem);
                lastCategory = tempCategory;
            }

            SingleListItem listItem = new SingleListItem(pojo);

            items.add(listItem);
        }

        return items;
    }

    private class ExpTypeComparator implements Comparator<ExpensesTypePOJO> {

        @Override
        public int compare(ExpensesTypePOJO o1, ExpensesTypePOJO o2) {
            // Types are ordered by ascending category order and then by name with
            // String.compareTo, which is case-sensitive: "Oil" sorts before "filter" because
            // uppercase letters come before lowercase.
            return o1.getCategory().getOrder() < o2.getCategory().getOrder() ?
                    -1 : (o1.getCategory().getOrder() > o2.getCategory().getOrder() ?
                    1 : o1.getName().compareTo(o2.getName()));
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView title;
        private AppCompatImageView img;
        private View line;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.exp_type_edit_header_title);
            img = itemView.findViewById(R.id.exp_type_edit_header_img);
            line = itemView.findViewById(R.id.exp_type_edit_header_line);
        }

        public void configure(ExpensesCategory category) {
            if (category != null) {
                title.setText(categoryNames.get(category));
                img.setImageResource(category.getResourceImgId());
                // The single category colour tints both the icon and the divider line.
                int catColor = categoryColors.get(category);
                img.setColorFilter(catColor);
                line.setBackgroundColor(catColor);
            }
        }

    }

    // inner class to hold a reference to each item of RecyclerView
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.edit_exp_type_item_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than stored at bind time,
                    // so it matches the row's current place in items.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && onTypeClickListener != null) {
                        onTypeClickListener.onTypeClicked((ExpensesTypePOJO) items.get(pos));
                    }
                }
            });
        }

        public void configure(ExpensesTypePOJO item) {
            if (item != null) {
                name.setText(item.getName());
            }
        }

    }
}
