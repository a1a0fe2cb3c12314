/*
 * Builds a draggable panel of save, add, edit, help, move and close buttons, centered with a top
 * margin of a quarter of the screen size. One shared click listener routes taps: close disposes
 * the panel, save, add and help go to the optional PanelListener, and edit toggles edit mode. Edit
 * mode and the modify permission both decide which buttons are enabled, through setEditMode and
 * setCanModify. The button fields are assigned in initView during construction, before any public
 * method can run.
 */
package com.selletra.pro.gui.viewholder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selletra.pro.R;
import com.selletra.pro.listeners.MarginMoveListener;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.ViewUtils;

/**
 * Movable panel with action buttons:
 * saveButton - for saving settings
 * editButton - toggles edit mode
 * addButton - for adding widgets
 * help button - shows help info
 * move button - for moving the panel
 * close button - disposes the panel
 */

public class MovingPanelViewHolder extends FrameLayoutViewHolder {

    /**
     * Panel height in dp; getLayoutParams converts it to pixels with ResourcesUtils.dpToPx.
     */
    public static final int PANEL_HEIGHT_DP = 64;

    public interface PanelListener{
        void onEditButtonClick(boolean isEditMode);
        void onAddButtonClick();
        void onHelpButtonClick();
        void onSaveButtonClick();
    }

    /**
     * Starts false and is changed only through setEditMode.
     */
    private boolean isEditMode;

    private View addButton;
    private View editButton;
    private View saveButton;

    @Nullable private PanelListener panelListener;

    public MovingPanelViewHolder(Context context, ViewGroup parent,
                                 @Nullable DisposeListener disposeListener) {
        super(context, parent, R.layout.moving_panel, disposeListener);
        initView();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, every button except close does nothing; close is handled
            // before this check because dispose() does not need the listener.
            if (v.getId() == R.id.btn_close) {
                dispose();
                return;
            }
            if (panelListener!=null) {
                switch (v.getId()) {
                    case R.id.btn_save:
                        panelListener.onSaveButtonClick();
                        break;

                    case R.id.btn_add:
                        panelListener.onAddButtonClick();
                        break;

                    case R.id.btn_edit:
                        // Edit goes through setEditMode rather than the listener directly, so the
                        // button states update first and then the listener receives the new value.
                        setEditMode(!isEditMode);
                        break;

                    case R.id.btn_help:
                        panelListener.onHelpButtonClick();
                        break;
                }
            }
        }
    };

    /**
     * Entering edit mode selects the edit button and disables add and save; leaving it re-enables
     * both. The listener is told after the views change, including when setCanModify triggers the
     * call.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        editButton.setSelected(isEditMode);
        addButton.setEnabled(!isEditMode);
        saveButton.setEnabled(!isEditMode);

        if (panelListener!=null) {
            panelListener.onEditButtonClick(isEditMode);
        }
    }

    @Override
    protected FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
               ResourcesUtils.dpToPx(getContext(), PANEL_HEIGHT_DP)
        );

        int[] size = ViewUtils.getScreenSize(getView());
        lp.gravity = Gravity.CENTER;
        // The top margin is a quarter of the second screen-size entry, with integer division: 1920
        // gives 480, and 1921 also gives 480.
        lp.topMargin = size[1]/4;

        return lp;
    }

    public void setPanelListener(@Nullable PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    private void initView() {
        addButton = getView().findViewById(R.id.btn_add);
        addButton.setOnClickListener(clickListener);

        saveButton = getView().findViewById(R.id.btn_save);
        saveButton.setOnClickListener(clickListener);

        editButton = getView().findViewById(R.id.btn_edit);
        editButton.setOnClickListener(clickListener);

        getView().findViewById(R.id.btn_close).setOnClickListener(clickListener);
        getView().findViewById(R.id.btn_help).setOnClickListener(clickListener);

        // The whole panel view is passed to MarginMoveListener, so touches on this button act on
        // the panel rather than on the button alone.
        getView().findViewById(R.id.btn_move).setOnTouchListener(
                new MarginMoveListener(getView()));

        getView().findViewById(R.id.btn_move).setSelected(true);
    }

    /**
     * Order matters: leaving edit mode first re-enables save, and the setEnabled calls that follow
     * then apply the permission, so with canModification false save still ends disabled. Add is
     * not touched here; it follows edit mode only.
     */
    public void setCanModify(boolean canModification) {
        if (!canModification && isEditMode) {
            setEditMode(false);
        }

        editButton.setEnabled(canModification);
        saveButton.setEnabled(canModification);
    }
}
