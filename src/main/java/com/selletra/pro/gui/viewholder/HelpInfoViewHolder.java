/*
 * Shows a centered help card that fills the parent's width minus a horizontal margin on each side.
 * Pressing its close button calls the base holder's dispose step.
 */
package com.selletra.pro.gui.viewholder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selletra.pro.R;
import com.selletra.pro.util.ResourcesUtils;

class HelpInfoViewHolder extends FrameLayoutViewHolder {
    public HelpInfoViewHolder(Context context, ViewGroup parent,
                              @Nullable DisposeListener disposeListener) {
        super(context, parent, R.layout.help_info_view_holder, disposeListener);

        getView().findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispose();
            }
        });
    }

    @Override
    protected FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        // The same dimension is used on both sides, so the MATCH_PARENT width shrinks by twice the
        // margin. For example, a 16px margin leaves the parent width minus 32px.
        int margin = ResourcesUtils.getDimens(getContext(), R.dimen.widget_horizontal_margin);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.gravity = Gravity.CENTER;

        return lp;
    }
}
