package com.galtania.chartbuilder.gui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.galtania.chartbuilder.R;

import java.text.DecimalFormat;

/**
 * Этот класс рисует фон с сеткой
 *
 */

public class BackgroundSRS
{

    /**
     * Draws a grid with horizontal lines every yStep px and vertical lines every xStep px, starting
     * from the bottom and right edges; yStep or xStep of zero or less never ends the loops.
     */
    public static Bitmap getBgrImg(int X, int Y, int xStep, int yStep, int startValX, int startValY, double xInt, double yInt, Resources res, boolean makeRedLine)
    {
        Bitmap bitmap = Bitmap.createBitmap(X, Y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Рисуем линии ---------------------------------------------------------------
        Paint linePaint = new Paint();

        // The gradient runs from fully transparent at the top-left to grey at the bottom-right, so
        // lines fade across the image.
        Shader shader = new LinearGradient(0, 0, X, Y, 0, Color.argb(0x7d, 0x8c, 0x8c, 0x8c), Shader.TileMode.CLAMP);
        linePaint.setStrokeWidth(5.0f);
        linePaint.setShader(shader);

        //Рисуем число -------------------------------------------------------
        Paint textPaint = new Paint();
        textPaint.setTextSize(res.getDimension(R.dimen.textSize));
        textPaint.setColor(Color.WHITE);
        float margin_text = res.getDimension(R.dimen.margin_text); //Отступ текста от линии

        int yPos = Y - yStep;
        int xPos = X - xStep;
        // Each label is the start value plus one interval, e.g. startValY 0 and yInt 10 give
        // labels 10, 20, 30 going up.
        double tempX = startValX + xInt;
        double tempY = startValY + yInt;

        DecimalFormat format = new DecimalFormat("0");

        // A fixed "30" label is drawn in the bottom-left corner, independent of startValX and
        // startValY.
        canvas.drawText(format.format(30), res.getDimension(R.dimen.textSize) / 2, Y - res.getDimension(R.dimen.textSize) / 2, textPaint);
        while (yPos >= yStep)
        {
            //сначала рисуем все горизонтальные линии
            canvas.drawLine(0, yPos, X, yPos, linePaint);
            //пока текст рисуем по линии и рисуем в правом углу
            canvas.drawText(format.format(tempY), X - textPaint.measureText(format.format(tempY)) - margin_text, yPos - margin_text / 2, textPaint);
            yPos -= yStep;
            tempY += yInt;
        }

        //в цикле рисуем условную сетку
        while (xPos >= xStep)
        {
            canvas.drawLine(xPos, 0, xPos, Y, linePaint);
            xPos -= xStep;
            // tempX advances but is never drawn, so vertical lines carry no labels.
            tempX += xInt;
        }
        Paint redLinePaint = new Paint(); // Рисуем красную Черту
        redLinePaint.setColor(Color.argb(0xbe, 0xb4, 0x1e, 0x1e));
        redLinePaint.setStrokeWidth(4);
        if (makeRedLine)
            canvas.drawLine(0, Y / 2, X, Y / 2, redLinePaint);

        return bitmap;
    }
}
