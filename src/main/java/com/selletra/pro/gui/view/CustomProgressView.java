/*
 * A labelled progress bar: a title, start and end captions, and a seek bar whose value and track
 * drawable are set from code. A touch listener consumes every event on the seek bar, so the user
 * cannot drag it and only setupProgress moves it.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selletra.pro.R;

public class CustomProgressView extends LinearLayout {

    private AppCompatTextView progressTitle;
    private AppCompatTextView progressStart;
    private AppCompatTextView progressEnd;
    private AppCompatSeekBar progressSeekBar;

    public CustomProgressView(Context context) {
        super(context);
        initView(context);
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_progress_view_layout, this);
        progressTitle = (AppCompatTextView) v.findViewById(R.id.custom_progress_title);
        progressStart = (AppCompatTextView) v.findViewById(R.id.custom_progress_start);
        progressEnd = (AppCompatTextView) v.findViewById(R.id.custom_progress_end);
        progressSeekBar = (AppCompatSeekBar) v.findViewById(R.id.custom_progress_seek_bar);
        // Returning true marks each touch as handled, so the seek bar never reacts to the user and
        // works as a display-only bar.
        progressSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void setupProgressStrings(String title, String start, String end) {
        progressTitle.setText(title);
        progressStart.setText(start);
        progressEnd.setText(end);
    }

    /**
     * On API 24 and later the value change is animated; older versions jump straight to the new
     * value.
     */
    public void setupProgress(int currentValue) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressSeekBar.setProgress(currentValue, true);
        } else {
            progressSeekBar.setProgress(currentValue);
        }
    }

    /**
     * A null drawable is skipped, so the bar keeps its current drawable.
     */
    public void setProgressDrawable(int drawableRes) {
        Drawable drawable = getDrawableFromResource(drawableRes);
        if(drawable != null) {
            progressSeekBar.setProgressDrawable(drawable);
        }
    }

    /**
     * From Lollipop on, the two-argument getDrawable is used with a null theme; older versions use
     * the single-argument form.
     */
    private Drawable getDrawableFromResource(int drawableRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(drawableRes, null);
        } else {
            return getResources().getDrawable(drawableRes);
        }
    }
}
