/*
 * Shows a centered text-entry box whose confirm label and hint come from the constructor, plus a
 * cancel button. On confirm the text is trimmed and checked against the validators in order; the
 * first failure puts its error on the field, and only text passing all of them reaches the
 * optional OnTextConfirmListener. Typing clears a shown error, and cancel disposes the holder.
 */
package com.selletra.pro.gui.viewholder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.selletra.pro.R;
import com.selletra.pro.listeners.SimpleTextWatcher;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.TextValidator;

import java.util.ArrayList;
import java.util.List;

class TextInputViewHolder extends FrameLayoutViewHolder {

    public interface OnTextConfirmListener {
        void onTextConfirm(String text);
    }

    /**
     * Owned list; setValidators copies the entries in, so later changes to the caller's list have
     * no effect here. When empty, any text is accepted, including an empty string.
     */
    private final List<TextValidator> validators = new ArrayList<>();
    private EditText editText;

    @Nullable
    private OnTextConfirmListener onTextConfirmListener;

    public TextInputViewHolder(Context context, ViewGroup parent,
                               String buttonTitle, String editTextHint,
                               @Nullable DisposeListener disposeListener,
                               @Nullable OnTextConfirmListener onTextConfirmListener) {
        super(context, parent, R.layout.layout_text_input, disposeListener);

        this.onTextConfirmListener = onTextConfirmListener;

        initViews(buttonTitle, editTextHint);
    }

    public void setValidators(List<TextValidator> validators) {
        this.validators.clear();
        this.validators.addAll(validators);
    }

    private void initViews(String buttonTitle, String editTextHint) {
        Button btnConfirm = (Button) getView().findViewById(R.id.btn_confirm);
        btnConfirm.setText(buttonTitle);
        editText = (EditText) getView().findViewById(R.id.et_text);
        editText.setHint(editTextHint);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit removes the error left by a failed confirm, so it never lingers over
                // changed text.
                editText.setError(null);
            }
        });
        btnConfirm.setOnClickListener(v -> {
            // The trimmed text is both validated and passed on, so "  abc " is confirmed as "abc".
            String text = editText.getText().toString().trim();
            for (TextValidator validator : validators) {
                // Stops at the first failing validator, so only one error shows, and validators
                // after it are not run.
                if (!validator.isValid(text)) {
                    editText.setError(validator.errorText(getContext()));
                    return;
                }
            }
            // Confirming never calls dispose(); only cancel does here.
            if (onTextConfirmListener != null) {
                onTextConfirmListener.onTextConfirm(text);
            }
        });
        getView().findViewById(R.id.btn_cancel).setOnClickListener(v -> dispose());
    }

    @Override
    protected FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        int margin = ResourcesUtils.getDimens(getContext(), R.dimen.widget_horizontal_margin);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.gravity = Gravity.CENTER;

        return lp;
    }
}
