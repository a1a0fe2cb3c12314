/*
 * Builds an orange warning banner from a layout file and lets the user dismiss it. Every
 * constructor stores the context and inflates the layout into this view. Once inflation from XML
 * finishes, the text is styled and the close icon is wired. A click on the icon slides the banner
 * up by its own height and marks it GONE when the animation ends.
 */
package com.selletra.pro.gui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.pro.R;

public class LimitedFunctionalityNotification extends RelativeLayout {
    private Context context;

    public LimitedFunctionalityNotification(Context context) {
        super(context);
        this.context = context;
        initializeViews(context);

    }

    public LimitedFunctionalityNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeViews(context);
    }

    public LimitedFunctionalityNotification(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initializeViews(context);
    }

    /**
     * When the system service returns no inflater, no children are added, and the id lookups in
     * setupView then find nothing.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            inflater.inflate(R.layout.limited_functionality_notification, this);
    }

    /**
     * Styling waits until inflation finishes so that the child views of the inflated layout can be
     * found by id.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupView();
    }

    private void setupView() {
        TextView textView = findViewById(R.id.text_view);
        textView.setPadding(10, 10, 10, 10);
        // Both colors are resolved through the stored context, so the text is white on the
        // colorWarningOrange background.
        textView.setTextColor(context.getResources().getColor(android.R.color.white));


        ImageView closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(v ->
                hideSelf(true));

        setBackgroundColor(context.getResources().getColor(R.color.colorWarningOrange));
    }

    /**
     * Passing false does nothing. Passing true animates upward by the current height so the banner
     * slides out of view. GONE is set only in onAnimationEnd, so the layout collapses after the
     * slide rather than before it.
     */
    public void hideSelf(boolean hide) {
        if (hide) {
            animate()
                    .translationY(-getHeight())
                    .alpha(1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            setVisibility(View.GONE);
                        }
                    });
        }
    }
}
