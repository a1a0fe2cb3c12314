/*
 * Maps values linearly between [min, max] and 0–100 and back, e.g. min 10, max 30: 20 becomes 50,
 * and 50 restores to 20.
 */
package com.selletra.pro.util;

public class Multiplier
{
    public static final float MULTIPLIER = 100f;

    private float min;

    private float max;

    public Multiplier(float min, float max)
    {
        this.min = min;
        this.max = max;
    }

    public float normalize(float value)
    {
        // Equal bounds would divide by zero, so the midpoint 50 is returned.
        if (min == max)
            return MULTIPLIER / 2;

        return (value - min) / (max - min) * MULTIPLIER;
    }

    public float restore(float value)
    {
        if (min == max)
            return min;

        return value / MULTIPLIER * (max - min) + min;
    }
}
