package com.selletra.pro.listeners;

import android.view.MotionEvent;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Reports through onChartGesture every gesture that may change the visible part of the chart:
 * scaling, dragging, flinging, a double tap (which zooms) and the end of any gesture. Taps and
 * long presses are ignored.
 */
public abstract class MyOnChartGestureListener implements OnChartGestureListener {

    protected abstract void onChartGesture();

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        onChartGesture();
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        onChartGesture();
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        onChartGesture();
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        onChartGesture();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        onChartGesture();
    }
}
