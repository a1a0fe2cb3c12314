/*
 * Wraps an autocomplete field inside a TextInputLayout, together with a progress bar, and tracks
 * which Suitable item the text currently stands for, if any. Picking a row stores that adapter
 * item and notifies the OnItemClickListener only when the item is a different object from the
 * stored one. setRawText, setSuitable and getSuitable keep the stored item in step with the text:
 * the item is dropped once the text no longer equals its toString. Focus changes are deferred
 * through a posted FocusRunnable. It forces filtering and opens the drop-down, then passes the
 * change on to the caller's focus listener. Saved state keeps the typed text only when no item is
 * selected.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selletra.pro.R;
import com.selletra.pro.util.FieldUtils;

public class SuitableAutoCompleteView extends FrameLayout implements FieldUtils.Field {

    /**
     * Keys for the Bundle written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    public static final String ARG_SUPER_STATE = "arg_super_state";
    public static final String ARG_TEXT = "arg_text";

    private ImmediateAutoCompleteTextView textView;
    private TextInputLayout tiLayout;
    private ProgressBar progressBar;
    @Nullable
    private OnItemClickListener onItemClickListener;
    @Nullable
    private View.OnFocusChangeListener focusChangeListener;
    @Nullable
    private Suitable suitable;
    /**
     * One shared instance. Each focus change overwrites its fields and posts it again, so two
     * changes queued before it runs give two runs that both report the latest state.
     */
    private FocusRunnable focusRunnable = new FocusRunnable();

    public SuitableAutoCompleteView(Context context) {
        super(context);
        initView(context);
        // The framework never calls onFinishInflate for a view built in code, so it is called here
        // to look up the children.
        onFinishInflate();
    }

    public SuitableAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SuitableAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.progress_autocomplete_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Relies on the layout's order: child 0 is the TextInputLayout, whose first child is a
        // ViewGroup holding the text field, and child 1 is the progress bar. Reordering
        // progress_autocomplete_view breaks these casts.
        tiLayout = (TextInputLayout) getChildAt(0);
        textView = (ImmediateAutoCompleteTextView) ((ViewGroup) tiLayout.getChildAt(0)).getChildAt(0);
        textView.setThreshold(0);
        textView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // handle the focus change on the next pass of the message queue
                focusRunnable.setFocusState(hasFocus, v);
                post(focusRunnable);
            }
        });
        progressBar = (ProgressBar) getChildAt(1);
        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoCompleteAdapter adapter = getAdapter();
                if (adapter != null) {
                    Suitable item = adapter.getItem(position);
                    // Compares by identity: choosing the same object again is not reported, but an
                    // equal, distinct object is.
                    final boolean isNewSelection = suitable == null || suitable != item;
                    suitable = item;
                    if (onItemClickListener != null && isNewSelection) {
                        // only a changed selection calls the listener
                        onItemClickListener.onItemClick(SuitableAutoCompleteView.this, suitable, position);
                    }
                }
            }
        });
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a field that already has focus fires no focus change, so the click opens
                // the list itself when it is closed.
                if (!textView.isPopupShowing() && textView.getAdapter() != null) {
                    showDropDown();
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        tiLayout.setEnabled(enabled);
    }

    public void setRawText(String text) {
        // Clearing the item marks the new text as free input rather than a selection.
        suitable = null;
        textView.setText(text);
    }

    public void showDropDown() {
        textView.showDropDown();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Cancels any queued focus handling before the state is captured.
        removeCallbacks(focusRunnable);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_SUPER_STATE, super.onSaveInstanceState());
        // When an item is selected, neither the item nor its text goes into the bundle; only free
        // text is written.
        if (suitable == null) {
            bundle.putString(ARG_TEXT, getRawText());
        }

        return bundle;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(focusRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The empty default means that a missing key, or saved empty text, leaves the field as
            // it is.
            String text = bundle.getString(ARG_TEXT, "");
            if (!text.isEmpty()) {
                textView.setText(text);
            }
            // Unwraps the framework's own state so that super receives the Parcelable it produced.
            state = bundle.getParcelable(ARG_SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        textView.clearFocus();
    }

    /**
     * Replaces every filter set on the field before with this single length limit.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        textView.setFilters(filters);
    }

    /**
     * Reports the inner field's focus, not this container's.
     */
    @Override
    public boolean hasFocus() {
        return textView.hasFocus();
    }

    public void focus() {
        textView.requestFocus();
    }

    public void dismissDropDown() {
        textView.dismissDropDown();
    }

    public void setInputType(int typeClassNumber) {
        textView.setInputType(typeClassNumber);
    }

    public void setSuitable(@Nullable Suitable suitable) {
        this.suitable = suitable;
        if (suitable != null) {
            // The field shows toString, which is the value getSuitable later compares against.
            textView.setText(suitable.toString());
        } else {
            textView.setText("");
        }
    }

    /**
     * Kept here rather than installed on the field; FocusRunnable calls it once the posted focus
     * change runs.
     */
    @Override
    public void setOnFocusChangeListener(@Nullable OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public String getText() {
        return textView.getText().toString();
    }

    @Override
    public void showError(String error) {
        textView.setError(error);
    }

    public String getRawText() {
        return textView.getText().toString();
    }

    /**
     * Example: pick an item shown as "Main St", then edit the text to "Main"; this call clears the
     * item and returns null. Typing "Main St" again still returns null, because the item is gone
     * until it is picked or set again.
     */
    @Nullable
    public Suitable getSuitable() {
        String text = textView.getText().toString();
        if (suitable != null && !suitable.toString().equals(text)) {
            suitable = null;
        }
        return suitable;
    }

    public void setAdapter(AutoCompleteAdapter adapter) {
        textView.setAdapter(adapter);
    }

    public void setTextChangedListener(TextWatcher textWatcher) {
        textView.addTextChangedListener(textWatcher);
    }

    @Nullable
    public AutoCompleteAdapter getAdapter() {
        // The cast assumes that whatever adapter sits on the field is an AutoCompleteAdapter,
        // which is the only type setAdapter installs.
        return (AutoCompleteAdapter) textView.getAdapter();
    }

    public void setHint(String hint) {
        tiLayout.setHint(hint);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the field.
        progressBar.setVisibility(INVISIBLE);
    }

    public interface OnItemClickListener {
        void onItemClick(SuitableAutoCompleteView view, Suitable selected, int position);
    }

    /**
     * An inner class so that it can reach textView, the adapter and the stored focus listener.
     */
    private class FocusRunnable implements Runnable {

        private boolean hasFocus;
        private View view;

        public void setFocusState(boolean hasFocus, View view) {
            this.hasFocus = hasFocus;
            this.view = view;
        }

        @Override
        public void run() {
            // let's force filtering and show drop-down on focus received
            if (hasFocus && getAdapter() != null) {
                // Filters with the text already in the field, so gaining focus shows matches for
                // it.
                textView.performFiltering(textView.getText(), 0);
            }
            if (hasFocus && !textView.isPopupShowing() && textView.getAdapter() != null) {
                showDropDown();
            }
            // The listener receives the inner text field as the view, not this container.
            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(view, hasFocus);
            }
        }
    }
}
