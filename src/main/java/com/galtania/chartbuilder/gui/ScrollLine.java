/*
 * A custom view that draws one small outlined square per item, 32 pixels apart from right to left.
 * The square at position is also filled with that item's style color. Nothing is drawn for one
 * item or fewer.
 */
package com.galtania.chartbuilder.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galtania.chartbuilder.util.StyleCollector;

public class ScrollLine extends View {
	private int number;
	private int position;
	RectF roundRect = new RectF(0,0,0,16);
	Paint paint = new Paint();
	Paint paint2;
	public ScrollLine(Context context, AttributeSet attrs) {
		super(context, attrs);

        paint.setStyle(Paint.Style.FILL);
		paint2 = new Paint();
		// The stroke style set here replaces the fill set above, so paint only outlines.
		paint.setStyle(Paint.Style.STROKE);
        paint2.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.e("tag","ScrollLine");
		super.onSizeChanged(w, h, oldw, oldh);
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if (number > 1) {
			for (int i = 0; i < number; i++) {
				// Example with number 3: item 0 spans 96 to 112 and item 2 spans 32 to 48.
				roundRect.left = (number-i)*2*16;
				roundRect.right = (number-i)*2*16+16;
				if(i!=position){	
					canvas.drawRoundRect(roundRect, 2, 2, paint);
				}
				else{
					paint2.setColor(StyleCollector.getColor(i));
					canvas.drawRoundRect( roundRect, 2, 2 , paint2);
					canvas.drawRoundRect(roundRect, 2, 2, paint);
				}
			}
		}
	}
	/**
	 * Does not invalidate, so the new count shows at the next redraw.
	 */
	public void initNumber(int number){
		this.number = number;
	}
	public void setPosition(int position){
		this.position = position;
		invalidate();
	}
}
