/*
 * Adapts a widget view to MirroringView: createContentView asks the subclass for a widget through
 * createWidget, keeps it, and hands it back as the content view. Each IWidget call except
 * setUpdateEnabled then goes to that kept widget, so calls must come after createContentView.
 * setUpdateEnabled does nothing here.
 */
package com.galtania.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galtania.widget.view.util.IConfig;

public abstract  class MirroringWidget<T extends View & IWidget> extends MirroringView implements IWidget {
    /**
     * Null until createContentView runs; every forwarding method dereferences it.
     */
    private T widget;

    public MirroringWidget(Context context) {
        super(context);
    }

    public MirroringWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirroringWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setUpdateEnabled(boolean isEnable) {

    }

    @Override
    protected View createContentView(Context context) {
        widget = createWidget(context);
        return widget;
    }

    @Override
    public void setValue(Number value) {
        widget.setValue(value);
    }

    @Override
    public void setFormat(String format) {
        widget.setFormat(format);
    }

    @Override
    public void setValuelabel(String label) {
        widget.setValuelabel(label);
    }

    @Override
    public <C extends IConfig> void setConfig(C config) {
        widget.setConfig(config);
    }

    /**
     * The result becomes both the stored widget and the content view.
     */
    protected abstract T createWidget(Context context);

    public T getWidget() {
        return widget;
    }
}
