/*
 * Shows a draggable preview of a Widget, styled from its text size, colours and text length, with
 * an edit control that opens a popup menu of command, design and delete. Menu choices go to the
 * optional OnEditCommandListener along with this holder, so the listener can read or replace the
 * widget through getWidget and setWidget. The preview's position lives in the view's layout
 * margins and is copied into the widget only when getWidget is called. Edit mode only shows or
 * hides the edit control, and the holder starts outside it.
 */
package com.selletra.pro.gui.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.ListPopupWindow;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.listeners.MarginMoveListener;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.WidgetUtils;
import com.selletra.pro.util.adapters.Widget;

/**
 * Movable widget preview with a popup menu for editing its command, design or deleting it.
 */
class WidgetMoveViewHolder extends FrameLayoutViewHolder {

    private TextView tvWidget;
    private View vEdit;

    /**
     * Built once in initViews and reused for every tap on the edit control.
     */
    private ListPopupWindow popupWindow;

    private Widget widget;
    private boolean isEditMode;

    @Nullable
    private OnEditCommandListener commandListener;

    public interface OnEditCommandListener {
        void onCommandEdit(WidgetMoveViewHolder widgetMoveViewHolder);
        void onDesignEdit(WidgetMoveViewHolder widgetMoveViewHolder);
        void onDelete(WidgetMoveViewHolder widgetMoveViewHolder);
    }

    public WidgetMoveViewHolder(Context context,
                                ViewGroup parent,
                                Widget widget,
                                @Nullable DisposeListener disposeListener,
                                OnEditCommandListener commandListener)
    {
        super(context, parent, R.layout.layout_widget_move, disposeListener);
        this.widget = widget;
        this.commandListener = commandListener;

        initViews();
    }

    @Override
    protected FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        lp.gravity = Gravity.CENTER;
        return lp;
    }

    private void initViews() {
        tvWidget = (TextView) getView().findViewById(R.id.tv_widget);
        vEdit = getView().findViewById(R.id.v_edit);

        // Anchored to the edit control and 150dp wide; setModal below makes it take touches until
        // it is dismissed.
        popupWindow = new ListPopupWindow(vEdit.getContext());
        popupWindow.setAnchorView(vEdit);
        popupWindow.setWidth(ResourcesUtils.dpToPx(getContext(), 150));

        String[] menu = {getContext().getString(R.string.command),
                getContext().getString(R.string.design),
                getContext().getString(R.string.delete)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
            vEdit.getContext(),
            R.layout.item_widget,
            menu){

                // Resolved once when the adapter is created and applied to every row.
                int color = ResourcesUtils.getColor(getContext(), R.color.bg_customize_widget);

                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent){
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    // Each row is forced to a single line on the shared background colour; the
                    // text comes from the superclass adapter.
                    view.setLines(1);
                    view.setBackgroundColor(color);

                    return view;
                }

        };
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before any callback, even when no listener is set.
                popupWindow.dismiss();

                if (commandListener != null) {
                    // Positions match the order of the menu array: 0 is command, 1 design, 2
                    // delete. Reordering the array without this switch sends taps to the wrong
                    // callback.
                    switch (position) {
                        case 0:
                            commandListener.onCommandEdit(WidgetMoveViewHolder.this);
                            break;
                        case 1:
                            commandListener.onDesignEdit(WidgetMoveViewHolder.this);
                            break;
                        case 2:
                            commandListener.onDelete(WidgetMoveViewHolder.this);
                            break;
                    }
                }

            }
        });
        popupWindow.setModal(true);

        vEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });

        WidgetUtils.setTypeface(tvWidget);

        // Touches anywhere on the preview go to MarginMoveListener with the same view whose
        // margins getWidget reads back as the position.
        getView().setOnTouchListener(new MarginMoveListener(getView()));

        updateWidget();
        // The edit control starts GONE until setEditMode(true) is called.
        setEditMode(false);
    }

    private void updateWidget() {
        // Only appearance is applied here; the widget's x and y are not used to place the view.
        tvWidget.setTextSize(widget.getTextSize());
        tvWidget.setTextColor(widget.getTextColor());
        tvWidget.setText(WidgetUtils.getFormattedText(widget.getTextLength(), 0));

        getView().setBackgroundColor(widget.getBackgroundColor());
    }

    public Widget getWidget() {

        // The cast expects FrameLayout params on the view. leftMargin becomes x and topMargin
        // becomes y, so margins 40 and 120 give x 40 and y 120.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getView().getLayoutParams();

        // This writes into the held widget object and returns that same object.
        widget.setX(layoutParams.leftMargin);
        widget.setY(layoutParams.topMargin);

        return widget;
    }

    /**
     * Replaces the widget and restyles the preview, but its x and y are not applied to the
     * margins. The next getWidget call overwrites them with the current position.
     */
    public void setWidget(Widget widget) {
        this.widget = widget;
        updateWidget();
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        vEdit.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

}
