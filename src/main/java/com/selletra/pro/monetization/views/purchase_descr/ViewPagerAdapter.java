/*
 * Pager adapter that makes a finite list look endless by reporting Integer.MAX_VALUE pages and
 * mapping each page position back to a list index by modulo, with 1073741823 counted as index 0.
 * Page views come from holders created by the abstract instantiateViewHolder and cached by slot,
 * so a list of n items reuses n views (3 or 4 views for one or two items). Those views stay in the
 * container and are never destroyed. Item clicks go to an optional listener, which receives the
 * item last bound to the clicked holder.
 */
package com.selletra.pro.monetization.views.purchase_descr;

import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ViewPagerAdapter<T> extends PagerAdapter {

    /**
     * Wraps one page view and remembers the item last bound to it; subclasses override bind to
     * fill the view and call super.bind so getItem returns that item.
     */
    public abstract static class ViewHolder<T> {

        private T item;

        public View view;

        public ViewHolder(View view) {
            this.view = view;
        }

        public final T getItem() {
            return item;
        }

        public void bind(T item) {
            this.item = item;
        }
    }

    /**
     * Holders keyed by the slot from getNormalViewHolderPosition; each slot creates its view once
     * and keeps it.
     */
    Map<Integer, ViewHolder<T>> viewHolders = new HashMap<>();
    private List<T> data = new ArrayList<>();
    private LayoutInflater inflater;
    @Nullable
    private OnItemClickListener<T> listener;

    public void setListener(@Nullable OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }


    public ViewPagerAdapter(LayoutInflater inflater, List<T> data) {
        this.inflater = inflater;
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        this.data.addAll(data);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    public int getSize() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        position = getNormalViewHolderPosition(position);
        ViewHolder<T> viewHolder = viewHolders.get(position);
        if (viewHolder == null) {
            viewHolder = instantiateViewHolder(inflater, container);
            viewHolders.put(position, viewHolder);
            setClickListener(viewHolder);
        }
        // A reused holder's view may still be in the container from an earlier position, so it is
        // removed first; adding a view that already has a parent fails.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) == viewHolder.view) {
                container.removeView(viewHolder.view);
            }
        }
        container.addView(viewHolder.view);
        // Example with two items: page 1073741825 gives slot 2 % 4 = 2 and data index 2 % 2 = 0.
        // An empty list makes this modulo throw ArithmeticException.
        viewHolder.bind(data.get(position % data.size()));
        return viewHolder.view;
    }

    /**
     * Views are left in place because their holders are cached and reused for later pages.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    protected abstract ViewHolder<T> instantiateViewHolder(LayoutInflater inflater, ViewGroup container);

    /**
     * Example with three items: page 1073741822 gives (-1) % 3 = -1, corrected to 2, so one page
     * left of the start shows the last item.
     */
    public int getNormalPosition(int currentPosition) {
        int firstPosition = 1073741823;

        int position = (currentPosition - firstPosition) % data.size();
        if (position < 0) {
            position += data.size();
        }

        return position;
    }

    public int getNormalViewHolderPosition(int currentPosition) {
        int firstPosition = 1073741823;

        int size = data.size();
        // With one or two items the slot count is widened to 3 or 4, so any three consecutive
        // pages, the current one and a neighbour on each side, get separate views.
        if (size == 2) { // 0, 1, 0, 1
            size = 4;
        } else if (size == 1) { // 0, 0, 0
            size = 3;
        }
        int position = (currentPosition - firstPosition) % size;
        if (position < 0) {
            position += size;
        }

        return position;
    }

    private void setClickListener(ViewHolder<T> viewHolder) {
        viewHolder.view.setOnClickListener(v -> {
            T item = viewHolder.getItem();
            // The item is null until the holder's first bind.
            if (item == null) {
                return;
            }
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
    }

    /**
     * Returns a pager position that shows data index position: go back to the start of the current
     * cycle, add the index, then add one full cycle. With three items at page 1073741824 (index
     * 1), index 2 gives 1073741824 - 1 + 2 + 3 = 1073741828. The result is always 1 to 2 * size -
     * 1 pages ahead of the current item.
     */
    public int preparePosition(ViewPager viewPager, int position) {
        int normalPosition = getNormalPosition(viewPager.getCurrentItem());
        return viewPager.getCurrentItem() - normalPosition + position + getSize();
    }

}
