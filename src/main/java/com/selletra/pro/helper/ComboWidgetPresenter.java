/*
 * Shows a combo widget as several value labels laid over one container view, each showing the
 * numeric value of one sub-widget's command. bind inflates one label per sub-widget and places it
 * by an offset from the centre, clamped to the screen. fillValues matches each OBDResponse's
 * command against the sub-widgets and writes a formatted integer into every matching label. unbind
 * drops the labels, so values arriving later are ignored. Label index i belongs to sub-widget
 * index i, so the widget list must stay the same between bind and fillValues. getBundle lists the
 * sub-widget command ids under "strListCommands".
 */
package com.selletra.pro.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.ViewUtils;
import com.selletra.pro.util.WidgetUtils;
import com.selletra.pro.util.adapters.ComboWidget;
import com.selletra.pro.util.adapters.Widget;

import java.util.ArrayList;
import java.util.List;

public class ComboWidgetPresenter extends WidgetPresenter {
    private ComboWidget widget;
    @Nullable
    private View[] views;

    public ComboWidgetPresenter(ComboWidget widget) {
        super(widget.getName());
        this.widget = widget;
    }

    public static View generateView(Context context) {
        // Inflating with a null parent means the root's XML layout attributes are not applied
        // until the caller adds it to a parent with its own params.
        @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.layout_custom_widget, null);
        return view;
    }

    @Override
    public void fillValues(Context context, OBDResponse result) {
        if (views != null) {
            List<com.selletra.pro.util.adapters.Widget> widgets = widget.getWidgets();
            for (int i = 0; i < widgets.size(); i++) {
                // The loop does not stop at the first match, so every sub-widget bound to the same
                // command shows the value.
                if (widgets.get(i).getCmd().equals(result.getCmd())) {
                    try {
                        // Any exception while reading the numeric result, such as a missing
                        // response, shows 0 instead.
                        updateValue(widgets.get(i), views[i], result.getNumericDisplayResult());
                    } catch (Exception e) {
                        //request not response
                        updateValue(widgets.get(i), views[i], 0);
                    }
                }
            }
        }
    }

    private void updateValue(Widget widget, View labelView, double value) {
        TextView tvValue = getWidgetView(labelView);
        // The cast truncates toward zero, so 12.9 shows as 12 and -3.7 as -3.
        tvValue.setText(WidgetUtils.getFormattedText(widget.getTextLength(), (int) value));
    }

    private TextView getWidgetView(View labelView) {
        return (TextView) labelView.findViewById(R.id.tv_widget);
    }


    @Override
    public void bind(View view) {
        super.bind(view);
        initView(view);
    }

    private void initView(View view) {

        List<com.selletra.pro.util.adapters.Widget> widgets = widget.getWidgets();
        views = new View[widgets.size()];
        int[] sizes = ViewUtils.getScreenSize(view);
        int screenWidth = sizes[0];
        int screenHeight = sizes[1];

        for (int i = 0; i < views.length; i++) {
            views[i] = View.inflate(view.getContext(), R.layout.layout_widget, null);
            Widget widget = widgets.get(i);
            FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER;
            TextView tvName = ((TextView) views[i].findViewById(R.id.tv_name));
            TextView tvValue = getWidgetView(views[i]);
            WidgetUtils.setTypeface(tvValue);
            // The name label is hidden but still filled and coloured.
            tvName.setVisibility(View.GONE);
            tvName.setTextColor(widget.getTextColor());
            tvValue.setTextSize(widget.getTextSize());
            tvValue.setTextColor(widget.getTextColor());
            // The length filter caps the label at the sub-widget's text length.
            tvValue.setFilters(new InputFilter[] {new InputFilter.LengthFilter(widget.getTextLength())});
            tvName.setText(widget.getName());
            tvValue.setText(WidgetUtils.getFormattedText(widget.getTextLength(), 0));
            views[i].setBackgroundColor(widget.getBackgroundColor());

            views[i].measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int labelViewWidth = views[i].getMeasuredWidth();
            int labelViewHeight = views[i].getMeasuredHeight();
            int allowedWidth = screenWidth - labelViewWidth;
            int allowedHeight = screenHeight - labelViewHeight;
            // Offsets keep their sign, but their size is capped at half the free space beside the
            // label: with width 1080, label 200 and x -600, the cap is 440 and x becomes -440; x 0
            // stays 0.
            int x = (int) Math.signum(widget.getX());
            int y = (int) Math.signum(widget.getY());

            x = x * Math.min(Math.abs(widget.getX()), allowedWidth / 2);
            y = y * Math.min(Math.abs(widget.getY()), allowedHeight / 2);

            // With centre gravity in a FrameLayout, these margins shift the label away from its
            // centred position.
            llp.leftMargin = x;
            llp.topMargin = y;
            ((ViewGroup) view).addView(views[i], llp);
        }
    }

    @Nullable
    @Override
    public View unbind() {
        // Dropping the array makes later fillValues calls no-ops until the next bind.
        views = null;
        return super.unbind();
    }


    @NonNull
    @Override
    public Bundle getBundle() {
        Bundle b = new Bundle();
        // Command ids are collected in sub-widget order, duplicates included.
        ArrayList<String> strListCommands = new ArrayList<>();
        for (Widget s : widget.getWidgets()) {
            strListCommands.add(s.getCmd());
        }
        b.putStringArrayList("strListCommands", strListCommands);
        return b;
    }
}
