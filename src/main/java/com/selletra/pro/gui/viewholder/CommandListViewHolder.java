package com.selletra.pro.gui.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.view.ColorSeekBar;
import com.selletra.pro.listeners.SimpleSeekBarListener;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.WidgetUtils;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;
import com.selletra.pro.util.adapters.Widget;

import java.util.List;

/**
 * Holder which is used to display list of available commands
 * and provide possibility to choose needed command from this list
 */

class CommandListViewHolder extends FrameLayoutViewHolder {

    /**
     * Horizontal margin of this view
     */
    public static final int HORIZONTAL_MARGIN_DP = 64;

    /**
     * This is listener interface to observe widget modification
     */
    public interface WidgetCustomizeListener {
        void onWidgetCustomized(Widget widget);
    }

    /**
     * List of commands
     */
    private ListView lvCommands;

    /**
     * Back button
     */
    private View btnBack;

    /**
     * Adapter to display list of commands
     */
    private ConvenientArrayAdapter<Widget> commandsAdapter;

    /**
     * Current state of this widget
     */
    private State state;

    /**
     * Default mode of the widget
     */
    private Mode mode;

    /**
     * Layout for widget customization
     */
    private View lCustomization;

    /**
     * Size seek bar
     */
    private SeekBar sbSize;

    /**
     * Length seek bar
     */
    private SeekBar sbLength;

    /**
     * Background transparency seek bar
     */
    private SeekBar sbTransparency;

    /**
     * Text color seek bar
     */
    private ColorSeekBar textColorSeekBar;

    /**
     * Background color seek bar
     */
    private ColorSeekBar bgColorSeekBar;

    /**
     * Name of the widget
     */
    private TextView tvName;

    /**
     * Widget text view
     */
    private TextView tvWidget;

    /**
     * Container of widget
     */
    private View lWidget;

    /**
     * Current widget
     */
    @Nullable
    private Widget widget;

    /**
     * Widget whose design is applied to new widgets in {@link Mode#CREATE} mode.
     * If no widget is available, then it is null
     */
    private Widget designWidget;

    /**
     * List of disabled (already choosed) commands
     */
    private List<Widget> disabledCommands;

    /**
     * Widget customization listener
     */
    @Nullable
    private WidgetCustomizeListener widgetCustomizeListener;

    /**
     * Create new instance of this view holder
     *
     * @param context    context that will be used to inflate this view
     * @param viewGroup  parent view
     * @param mode       operation mode
     * @param widget     widget if necessary
     * @param listener   {@link DisposeListener}, that will be notified
     *                   when this view is closed
     * @param commands   list of already choosen commands
     */
    public CommandListViewHolder(Context context, ViewGroup viewGroup, Mode mode, @Nullable Widget widget, @Nullable DisposeListener listener, List<Widget> commands) {
        // The super constructor calls getLayoutParams() before this.mode is set. That method uses
        // only getContext(), which the base class has already assigned.
        super(context, viewGroup, R.layout.layout_command_list, listener);
        this.mode = mode;
        disabledCommands = commands;
        // Views and the adapter must exist before setState runs, because setState touches btnBack,
        // lCustomization and commandsAdapter.
        initViews();
        switch (mode) {
            case CREATE:
                // In CREATE mode the passed widget serves only as a design template. No widget is
                // being edited, so null is set as current.
                designWidget = widget;
                setState(State.LIST, null);
                break;
            case EDIT_COMMAND:
                // The edited widget becomes current so the adapter can keep its own command
                // enabled and bold it.
                setState(State.LIST, widget);
                break;
            case EDIT_DESIGN:
                // Design editing skips the list. The widget must be non-null here because
                // renderWidget dereferences it.
                this.setState(State.WIDGET, widget);
                break;
        }
    }

    public void setWidgetCustomizeListener(@Nullable WidgetCustomizeListener widgetCustomizeListener) {
        this.widgetCustomizeListener = widgetCustomizeListener;
    }

    /**
     * Initialize views, listeners and other stuff
     */
    private void initViews() {
        final View view = getView();
        lvCommands = (ListView) view.findViewById(R.id.list_view);
        btnBack = view.findViewById(R.id.iv_back);
        lCustomization = view.findViewById(R.id.l_widget_customization);
        sbSize = (SeekBar) view.findViewById(R.id.sb_size);
        sbLength = (SeekBar) view.findViewById(R.id.sb_length);
        sbTransparency = (SeekBar) view.findViewById(R.id.sb_transparency);
        textColorSeekBar = (ColorSeekBar) view.findViewById(R.id.text_seek_bar);
        bgColorSeekBar = (ColorSeekBar) view.findViewById(R.id.bg_seek_bar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvWidget = (TextView) view.findViewById(R.id.tv_widget);
        lWidget = view.findViewById(R.id.l_widget);

        textColorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                tvWidget.setTextColor(color);
                tvName.setTextColor(color);
            }
        });
        bgColorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                lWidget.setBackgroundColor(getBackgroundColor());
            }
        });
        sbSize.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvWidget.setTextSize(getTextSize());
            }
        });
        sbLength.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvWidget.setText(WidgetUtils.getFormattedText(getTextLength(), 0));
            }
        });
        sbTransparency.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lWidget.setBackgroundColor(getBackgroundColor());
            }
        });
        // Transparency progress maps straight to the alpha channel, so it covers 0 to 255.
        sbTransparency.setMax(255);
        WidgetUtils.setTypeface(tvWidget);

        view.findViewById(R.id.btn_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (widgetCustomizeListener != null) {
                    // This relies on widget being non-null. Proceed is reachable only in the
                    // WIDGET state, which always comes with a widget. Position and command are
                    // kept, and only the design fields come from the seek bars.
                    widgetCustomizeListener.onWidgetCustomized(new Widget(widget.getName(), widget.getCmd(), widget.getX(), widget.getY(), getTextSize(), getTextLength(), getTextColor(), getBackgroundColor()));
                }
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispose();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setState(State.LIST, null);
            }
        });

        lvCommands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Widget clickedWidget = commandsAdapter.getItem(position);
                if (mode == Mode.CREATE) {
                    if (designWidget != null) {
                        // The picked command keeps its own name, command and position but takes
                        // the last design's size, length and colours.
                        clickedWidget = new Widget(clickedWidget.getName(), clickedWidget.getCmd(), clickedWidget.getX(), clickedWidget.getY(), designWidget.getTextSize(), designWidget.getTextLength(), designWidget.getTextColor(), designWidget.getBackgroundColor());
                    }
                    setState(State.WIDGET, clickedWidget);
                } else if (mode == Mode.EDIT_COMMAND) {
                    // The current widget is changed in place, so its holder in the editor still
                    // owns the same object. Widget must be non-null, which is true in EDIT_COMMAND
                    // mode.
                    widget.setCmd(clickedWidget.getCmd());
                    widget.setName(clickedWidget.getName());
                    if (widgetCustomizeListener != null) {
                        widgetCustomizeListener.onWidgetCustomized(widget);
                    }
                }
            }
        });
        commandsAdapter = new ConvenientArrayAdapter<Widget>(getContext(), R.layout.item_widget) {
            private boolean isCurrentWidget(Widget clickedWidget) {
                return (widget != null && clickedWidget.equals(widget));
            }

            @Override
            public boolean isEnabled(int position) {
                // Commands already on screen are disabled, except the one being edited, so that it
                // stays selectable.
                return !disabledCommands.contains(getItem(position)) || isCurrentWidget(getItem(position));
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView itemView = (TextView) super.getView(position, convertView, parent);
                final boolean enabled = isEnabled(position);
                itemView.setEnabled(enabled);
                // The typeface is reset to the default first. Otherwise a recycled convertView
                // would keep the bold-italic style, and BOLD_ITALIC would compound.
                itemView.setTypeface(Typeface.DEFAULT);
                itemView.setTypeface(itemView.getTypeface(), isCurrentWidget(getItem(position)) ? Typeface.BOLD_ITALIC : Typeface.NORMAL);
                return itemView;
            }
        };
        commandsAdapter.setData(WidgetUtils.getCommands(getContext()));
        lvCommands.setAdapter(commandsAdapter);
    }

    @Override
    protected FrameLayout.LayoutParams getLayoutParams() {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int margin = ResourcesUtils.getDimens(getContext(), R.dimen.widget_horizontal_margin);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Call this method to set state of the widget.
     * Its state can be either list, or customized widget according to the {@link State}
     *
     * @param state     that will be applied to widget
     * @param newWidget widget to show or edit
     */
    public void setState(State state, @Nullable Widget newWidget) {
        this.state = state;
        this.widget = newWidget;
        // Back is shown only while customizing in CREATE mode. Edit modes have no list to return
        // to.
        btnBack.setVisibility((state == State.LIST || mode != Mode.CREATE) ? View.GONE : View.VISIBLE);
        lCustomization.setVisibility(state == State.WIDGET ? View.VISIBLE : View.GONE);
        lvCommands.setVisibility(state == State.LIST ? View.VISIBLE : View.GONE);
        switch (state) {
            case LIST: {
                // The list is refreshed so that the enabled and current highlights match the new
                // widget, which may be null.
                commandsAdapter.notifyDataSetChanged();
                break;
            }
            case WIDGET: {
                renderWidget(newWidget);
                break;
            }
        }
    }

    private int getTextLength() {
        // Seek bar progress is offset by 2, so progress 0 gives length 2 and progress 5 gives
        // length 7. renderWidget subtracts the same 2.
        return sbLength.getProgress() + 2;
    }

    private int getTextSize() {
        // Text size is offset by 30, so progress 0 gives 30 and progress 12 gives 42. This must
        // stay in step with the subtraction in renderWidget.
        return sbSize.getProgress() + 30;
    }

    private int getTextColor() {
        return textColorSeekBar.getColor();
    }

    private int getBackgroundColor() {
        final int color = bgColorSeekBar.getColor();
        final int transparency = sbTransparency.getProgress();
        // RGB comes from the colour bar and alpha from sbTransparency. For example, red with
        // progress 128 gives a half-transparent red.
        return Color.argb(transparency, Color.red(color), Color.green(color), Color.blue(color));
    }

    private void renderWidget(@Nullable final Widget widget) {
        tvName.setText(widget.getName());
        textColorSeekBar.setColor(widget.getTextColor());
        // The colour is set again after layout. The bar may not apply a colour before it has been
        // measured.
        textColorSeekBar.post(new Runnable() {
            @Override
            public void run() {
                textColorSeekBar.setColor(widget.getTextColor());
            }
        });
        final int bgColor = widget.getBackgroundColor();
        // Alpha and RGB are split across two controls. The colour bar gets an opaque RGB value,
        // and transparency holds the alpha.
        sbTransparency.setProgress(Color.alpha(bgColor));
        bgColorSeekBar.post(new Runnable() {
            @Override
            public void run() {
                bgColorSeekBar.setColor(Color.rgb(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
            }
        });
        sbSize.setProgress(widget.getTextSize() - 30);
        sbLength.setProgress(widget.getTextLength() - 2);
        // Text and size are refreshed here explicitly, because the progress listeners may not fire
        // when the progress is unchanged.
        tvWidget.setText(WidgetUtils.getFormattedText(getTextLength(), 0));
        tvWidget.setTextSize(getTextSize());
    }

    /**
     * States in which this layout can be
     */
    private enum State {
        /**
         * Commands list opened
         */
        LIST,

        /**
         * Widget customization opened
         */
        WIDGET
    }

    public enum Mode {
        /**
         * Create new widget mode
         */
        CREATE,
        /**
         * If we are editing command only
         */
        EDIT_COMMAND,

        /**
         * Editing widget design only
         */
        EDIT_DESIGN
    }
}
