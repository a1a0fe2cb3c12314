package com.selletra.pro.gui.viewholder;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.util.EmptyTextValidator;
import com.selletra.pro.util.InvalidCharactersValidator;
import com.selletra.pro.util.TextValidator;
import com.selletra.pro.util.WidgetUtils;
import com.selletra.pro.util.adapters.ComboWidget;
import com.selletra.pro.util.adapters.Widget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * View holder of the edit widget layout that is shown in the center of the screen
 * as the {@link WindowManager}.
 */
public class EditWidgetViewHolder extends BaseViewHolder implements MovingPanelViewHolder.PanelListener {
    /**
     * Says is it first launch of this view holder
     */
    private static boolean isFirstLaunch = true;

    /**
     * Panel with the add, save, edit and help buttons
     */
    private MovingPanelViewHolder movingPanelViewHolder;

    /**
     * List of widgets that were loaded into layout
     */
    private final List<WidgetMoveViewHolder> widgetMoveViewHolderList = new ArrayList<>();

    /**
     * View holder of the activity where user can choose
     * command for the widget. If {@code null}, then no
     * command list should be displayed
     */
    @Nullable
    private CommandListViewHolder commandListViewHolder;

    /**
     * View holder of the input on which user put the name of the widget.
     * If {@code null}, then no input dialog should be displayed.
     */
    @Nullable
    private TextInputViewHolder textInputViewHolder;

    /**
     * Info about widget app
     */
    @Nullable
    private HelpInfoViewHolder helpInfoViewHolder;

    /**
     * A list of validators used to check widget name
     * when user creates it
     */
    private final List<TextValidator> validators = new ArrayList<>();

    /**
     * A listener interface for observing state of this view holder
     */
    public interface EditWidgetListener {
        /**
         * Called when this view holder is disposed
         */
        void onDisposed();

        /**
         * Called if particular {@code widget} was created successfully
         *
         * @param widget to save
         */
        void onWidgetCreated(ComboWidget widget);
    }

    @Nullable
    private EditWidgetListener listener;

    /**
     * Listener that is called when the user confirms the widget name in
     * {@link #textInputViewHolder}. Saves the widget and closes this view holder
     */
    private TextInputViewHolder.OnTextConfirmListener textConfirmListener = new TextInputViewHolder.OnTextConfirmListener() {
        @Override
        public void onTextConfirm(String newText) {
            ComboWidget comboWidget = new ComboWidget(newText, getWidgets());
            try {
                // A failed save is reported to the user and the editor stays open, so placed
                // widgets are kept.
                WidgetUtils.saveWidget(getContext(), comboWidget);
                if (listener != null) {
                    listener.onWidgetCreated(comboWidget);
                }
                dispose();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getContext().getString(R.string.err_save_widget_settings) + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Dispose listener, that is used within {@link #textInputViewHolder}. Occurs,
     * when user decides to hide input dialog
     */
    private FrameLayoutViewHolder.DisposeListener textHolderDisposeListener = new FrameLayoutViewHolder.DisposeListener() {
        @Override
        public void onDispose(FrameLayoutViewHolder holder) {
            movingPanelViewHolder.show();
            textInputViewHolder = null;
        }
    };

    /**
     * Dispose listener, that is used within {@link #commandListViewHolder}. Occurs,
     * when the command list is closed
     */
    private FrameLayoutViewHolder.DisposeListener commandHolderDisposeListener = new FrameLayoutViewHolder.DisposeListener() {
        @Override
        public void onDispose(FrameLayoutViewHolder holder) {
            movingPanelViewHolder.show();
            commandListViewHolder = null;
        }
    };

    /**
     * This listener observes customization of the widget that can occur in this activity
     */
    private CommandListViewHolder.WidgetCustomizeListener widgetCustomizeListener = new CommandListViewHolder.WidgetCustomizeListener() {
        @Override
        public void onWidgetCustomized(Widget customizedWidget) {
            designWidget = customizedWidget;
            // Disposing the list fires commandHolderDisposeListener, which clears the field and
            // shows the panel again.
            commandListViewHolder.dispose();
            // The lookup relies on Widget.equals. A match means an existing widget was edited in
            // place, and no match means a new one was created.
            WidgetMoveViewHolder widgetMoveViewHolder = getViewHolder(customizedWidget);

            // if view holder already exists, then we should just recreate widget's view, otherwise create new view holder
            if (widgetMoveViewHolder != null) {
                widgetMoveViewHolder.setWidget(customizedWidget);
            } else {
                // A new holder attaches to this root view and shares commandListener for its
                // delete and edit callbacks.
                widgetMoveViewHolderList.add(new WidgetMoveViewHolder(EditWidgetViewHolder.this.getContext(),
                        EditWidgetViewHolder.this.getView(), customizedWidget, null, commandListener));
            }
            // The panel is brought to the front so newly added widget views do not cover it.
            movingPanelViewHolder.getView().bringToFront();
            movingPanelViewHolder.setCanModify(true);
        }
    };

    /**
     * Holds the last customized widget, whose design is used as template for new widgets.
     */
    @Nullable
    private Widget designWidget;

    /**
     * This listener is responsible to observe editing of the widget
     */
    private WidgetMoveViewHolder.OnEditCommandListener commandListener = new WidgetMoveViewHolder.OnEditCommandListener() {
        @Override
        public void onDelete(WidgetMoveViewHolder widgetMoveViewHolder) {
            widgetMoveViewHolder.dispose();
            widgetMoveViewHolderList.remove(widgetMoveViewHolder);
            // Modification is turned off once no widgets remain, because saving an empty set is
            // not allowed.
            boolean canModify = !widgetMoveViewHolderList.isEmpty();
            if (!canModify) {
                movingPanelViewHolder.setCanModify(false);
            }
        }

        @Override
        public void onDesignEdit(WidgetMoveViewHolder viewHolder) {
            // The design being edited becomes the template for later additions.
            designWidget = viewHolder.getWidget();
            showCommandListHolder(CommandListViewHolder.Mode.EDIT_DESIGN, viewHolder.getWidget());
        }

        @Override
        public void onCommandEdit(WidgetMoveViewHolder widgetMoveViewHolder) {
            showCommandListHolder(CommandListViewHolder.Mode.EDIT_COMMAND, widgetMoveViewHolder.getWidget());
        }
    };

    /**
     * Initializes all views and other stuff
     */
    public EditWidgetViewHolder(Context context, WindowManager wmgr) {
        // Validators are added after super, and the help dialog may open from initView before
        // them. The validators are used only when saving.
        super(context, R.layout.layout_edit_widget_view, wmgr);
        initView();
        initValidators();
    }

    /**
     * Initializes all needed views and their listeners
     */
    private void initView() {
        movingPanelViewHolder = new MovingPanelViewHolder(getContext(), getView(), new FrameLayoutViewHolder.DisposeListener() {
            @Override
            public void onDispose(FrameLayoutViewHolder holder) {
                dispose();
            }
        });
        movingPanelViewHolder.setPanelListener(this);
        movingPanelViewHolder.setCanModify(false);
        if (isFirstLaunch) {
            showHelpDialog();
            isFirstLaunch = false;
        }
    }

    /**
     * Call this method to set listener that will be notified about state of
     * this view holder
     *
     * @param listener instance of {@link EditWidgetListener}
     */
    public void setListener(@Nullable EditWidgetListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose() {
        // The listener is notified once and then cleared, so a repeated dispose call does not
        // notify it twice.
        if (listener != null) {
            listener.onDisposed();
            listener = null;
        }

        super.dispose();
    }

    @Override
    protected WindowManager.LayoutParams getLayoutParams() {
        // Overlay windows need TYPE_APPLICATION_OVERLAY on Android O and above. Older versions use
        // TYPE_PHONE.
        int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, type, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.CENTER;

        return mParams;
    }

    /**
     * Shows new activity where user can choose command for this widget
     */
    @Override
    public void onAddButtonClick() {
        showCommandListHolder(CommandListViewHolder.Mode.CREATE, designWidget);
    }

    /**
     * Opens self command list
     *
     * @param mode   of the command view holder.
     * @param widget that will be used to start edit mode
     */
    private void showCommandListHolder(CommandListViewHolder.Mode mode, @Nullable Widget widget) {
        // Only one command list can exist at a time. Requests are ignored until the dispose
        // listener clears the field.
        if (commandListViewHolder == null) {
            // The widgets on screen are passed so that their commands are shown as disabled.
            ArrayList<Widget> widgets = getWidgets();
            commandListViewHolder = new CommandListViewHolder(getContext(), getView(), mode, widget, commandHolderDisposeListener, widgets);
            commandListViewHolder.setWidgetCustomizeListener(widgetCustomizeListener);
            movingPanelViewHolder.hide();
        }
    }

    /**
     * Shows view holder where user can enter name of self widget
     */
    @Override
    public void onSaveButtonClick() {
        // Saving requires at least one widget and no input dialog already open.
        if (!widgetMoveViewHolderList.isEmpty() && textInputViewHolder == null) {
            final String confirm = getContext().getString(R.string.action_save);
            final String hint = getContext().getString(R.string.widget_name_label);
            textInputViewHolder = new TextInputViewHolder(getContext(), getView(), confirm, hint, textHolderDisposeListener, textConfirmListener);
            textInputViewHolder.setValidators(validators);
            movingPanelViewHolder.hide();
        }
    }

    /**
     * Switches edit mode of all {@link WidgetMoveViewHolder} items
     */
    @Override
    public void onEditButtonClick(boolean showItems) {
        for (WidgetMoveViewHolder layout : widgetMoveViewHolderList) {
            layout.setEditMode(showItems);
        }
    }

    /**
     * This button open dialog with a help for the application
     */
    @Override
    public void onHelpButtonClick() {
        showHelpDialog();
    }

    /**
     * Opens help dialog
     */
    private void showHelpDialog() {
        if (helpInfoViewHolder == null) {
            helpInfoViewHolder = new HelpInfoViewHolder(getContext(), getView(), new FrameLayoutViewHolder.DisposeListener() {
                @Override
                public void onDispose(FrameLayoutViewHolder holder) {
                    helpInfoViewHolder = null;
                    movingPanelViewHolder.show();
                }
            });
            movingPanelViewHolder.hide();
        }
    }

    /**
     * Finds and returns {@link WidgetMoveViewHolder}, which hold concrete {@code widget}.
     *
     * @param widget searching widget
     * @return view holder that hold {@code widget}, if exists, otherwise {@code null}
     */
    @Nullable
    private WidgetMoveViewHolder getViewHolder(Widget widget) {
        for (WidgetMoveViewHolder holder : widgetMoveViewHolderList) {
            if (holder.getWidget().equals(widget)) {
                return holder;
            }
        }
        return null;
    }

    /**
     * This method is responsible to initiate new validators
     */
    private void initValidators() {
        validators.add(new EmptyTextValidator());
        validators.add(new InvalidCharactersValidator());
        validators.add(new TextValidator() {
            @Override
            public boolean isValid(@NonNull String text) {
                // This validator rejects names that already belong to a stored widget.
                return !WidgetUtils.isWidgetAlreadyExists(EditWidgetViewHolder.this.getContext(), text);
            }

            @Override
            public String errorText(Context context) {
                return context.getString(R.string.err_widget_exists);
            }
        });
    }

    /**
     * Returns constructed list of widgets, placed on the screen
     *
     * @return list of {@link Widget} on the screen
     */
    @NonNull
    private ArrayList<Widget> getWidgets() {
        ArrayList<Widget> widgets = new ArrayList<>();
        for (WidgetMoveViewHolder holder : widgetMoveViewHolderList) {
            widgets.add(holder.getWidget());
        }
        return widgets;
    }

}
