package com.selletra.pro.gui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.selletra.pro.util.TextValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText whose text is checked by its validators before it is taken: tryGetText passes the
 * text through the get-text handler (e.g. String::trim), shows the first failing validator's
 * error on the field and throws, or returns the text.
 */
public class ValidatingEditText extends AppCompatEditText {

    public interface GetTextHandler {
        String handle(String text);
    }

    public static class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }

    private final List<TextValidator> validators = new ArrayList<>();
    private GetTextHandler getTextHandler;

    public ValidatingEditText(Context context) {
        super(context);
    }

    public ValidatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidatingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addValidator(TextValidator validator) {
        validators.add(validator);
    }

    public void setGetTextHandler(GetTextHandler handler) {
        getTextHandler = handler;
    }

    public String tryGetText() throws ValidationException {
        String text = getText().toString();
        if (getTextHandler != null) {
            text = getTextHandler.handle(text);
        }
        for (TextValidator validator : validators) {
            if (!validator.isValid(text)) {
                String error = validator.errorText(getContext());
                setError(error);
                throw new ValidationException(error);
            }
        }
        return text;
    }
}
