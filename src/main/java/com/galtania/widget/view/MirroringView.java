package com.galtania.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Hosts the view made by createContentView and can show it mirrored left to right, so that it
 * reads correctly as a reflection in the windscreen. The content is created in the constructor.
 */
public abstract class MirroringView extends FrameLayout {
    private View contentView;

    public MirroringView(Context context) {
        super(context);
        init(context);
    }

    public MirroringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MirroringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        contentView = createContentView(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMirroring(boolean isMirrored) {
        contentView.setScaleX(isMirrored ? -1 : 1);
    }

    protected abstract View createContentView(Context context);
}
