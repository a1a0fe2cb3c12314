/*
 * Lists nearby places in a ListView, each row with an icon, name, distance, vicinity and a
 * direction button. setPlaces and setSelectedPlace both re-sort the list so the selected place, if
 * any, comes first and the rest follow by ascending order value. Clicks on the direction button go
 * to an optional listener.
 */
package com.selletra.pro.util.adapters;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.util.GooglePlace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GooglePlaceAdapter extends BaseAdapter {
    private final List<GooglePlace> places = new ArrayList<>();
    private final LayoutInflater inflater;
    @Nullable
    private GooglePlace selectedPlace;
    @Nullable
    private OnDirectionClickListener directionClickListener;

    /**
     * Puts the selected place first, then sorts by getOrder ascending; with no selection,
     * equals(null) is false and every comparison falls through to the order values.
     */
    private Comparator<GooglePlace> placeComparator = new Comparator<GooglePlace>() {
        @Override
        public int compare(GooglePlace lhs, GooglePlace rhs) {
            if (lhs.equals(selectedPlace)) {
                return -1;
            }
            if (rhs.equals(selectedPlace)) {
                return 1;
            }
            return lhs.getOrder() - rhs.getOrder();
        }
    };

    public GooglePlaceAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public GooglePlace getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_google_place, parent, false);
        }

        final GooglePlace item = getItem(position);

        ImageView placeIcon = view.findViewById(R.id.place_icon);
        TextView placeName = view.findViewById(R.id.place_name);
        TextView placeAddress = view.findViewById(R.id.place_address);
        ImageButton directionButton = (ImageButton) view.findViewById(R.id.button_find_direction);

        // Rows are recycled, so the listener is replaced on every bind to capture the place this
        // row now shows.
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (directionClickListener != null) {
                    directionClickListener.onDirectionClick(item);
                }
            }
        });

        placeIcon.setImageResource(item.getType().getMiddleIcon());
        placeName.setText(item.getName());
        // Distances under 10 are omitted, and only the vicinity is shown.
        if (item.getDistance() < 10f) {
            placeAddress.setText(item.getVicinity());
        } else {
            placeAddress.setText(formattedDistance(item.getDistance()) + ", " + item.getVicinity());
        }

        return view;
    }

    public List<GooglePlace> getPlaces() {
        return places;
    }

    /**
     * Clears the selection before loading, so each new list starts sorted by order alone.
     */
    public void setPlaces(List<GooglePlace> places) {
        selectedPlace = null;
        this.places.clear();
        this.places.addAll(places);
        sort();
        notifyDataSetChanged();
    }

    @Nullable
    public GooglePlace getSelectedPlace() {
        return selectedPlace;
    }

    public void setSelectedPlace(@Nullable GooglePlace selectedPlace) {
        this.selectedPlace = selectedPlace;
        sort();
        notifyDataSetChanged();
    }

    /**
     * Under 1000 the value is truncated to whole metres, so 850.7 gives "850 m"; under 10000 it
     * shows one decimal in km, using the English locale for the dot, so 2340 gives "2.3 km";
     * beyond that it truncates to whole km, so 15600 gives "15 km".
     */
    private String formattedDistance(float distance) {
        if (distance < 1000) {
            return ((int) distance) + " m";
        }
        if (distance < 10000) {
            return String.format(Locale.ENGLISH, "%.1f km", distance / 1000f);
        }
        return ((int) (distance / 1000)) + " km";
    }

    private void sort() {
        Collections.sort(places, placeComparator);
    }

    public void setDirectionClickListener(@Nullable OnDirectionClickListener directionClickListener) {
        this.directionClickListener = directionClickListener;
    }

    public interface OnDirectionClickListener {
        void onDirectionClick(GooglePlace place);
    }
}
