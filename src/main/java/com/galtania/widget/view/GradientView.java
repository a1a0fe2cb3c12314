/*
 * Base view that reads two comma-separated attributes, gradient stop positions and matching hex
 * colors, into colorsPositions and colors for subclasses that draw gradients; minValue starts at
 * 1.
 */
package com.galtania.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.galtania.widget.R;

public class GradientView extends View {
    protected int minValue = 1;
    protected Typeface font, font2;

    protected int[] colors;
    protected float[] colorsPositions;

    public GradientView(Context context, AttributeSet atr) {
        super(context, atr);

        TypedArray a = context.getTheme().obtainStyledAttributes(atr, R.styleable.GradientView, 0, 0);

        // Any failure, such as a missing attribute making getString return null, is caught and
        // printed, leaving colors null, and colorsPositions too when the counts differ;
        // BarIndicator then skips drawing.
        try {
            // Extract the colors and positions from the attributes if they
            // exist.
            String[] positionsString = a.getString(R.styleable.GradientView_colorsPositions).split(",");
            String[] colorsString = a.getString(R.styleable.GradientView_colors).split(",");
            if (colorsString.length != positionsString.length)
                throw new Exception("Color and position strings must contain same number of elements");

            colorsPositions = new float[positionsString.length];
            for (int i = 0; i < positionsString.length; i++) {
                colorsPositions[i] = Float.parseFloat(positionsString[i]);
            }
            colors = new int[colorsString.length];
            for (int i = 0; i < colorsString.length; i++) {
                // Parsed as a long so eight-digit hex values above 7FFFFFFF fit, then Color.rgb
                // drops the alpha byte, so every color ends up opaque.
                int color = (int) Long.parseLong(colorsString[i], 16);
                colors[i] = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Clean up
            a.recycle();
        }
    }
}
