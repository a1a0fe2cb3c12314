/*
 * Draws one numeric value as centred text in a typeface loaded from the app's assets, sized to the
 * view and coloured by the configured ranges. A caller passes a LEDIndicatorConfig to setConfig
 * and then values to setValue, and each value asks for a repaint. Drawing starts only once a
 * config has been set and the view is attached: onAttachedToWindow prepares the paint,
 * onSizeChanged sets the text size, and onDetachedFromWindow stops drawing and clears the bitmap
 * pools shared through ImageUtils.
 */
package com.galtania.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.galtania.widget.view.util.IConfig;
import com.galtania.widget.view.util.ImageUtils;
import com.galtania.widget.view.util.LEDIndicatorConfig;

import java.text.DecimalFormat;
import java.util.List;

public class LEDIndicator extends View implements IWidget {
	boolean isMirror = false;

	float deltaY;
	float deltaX;

	private LEDIndicatorConfig config;

	private Typeface ledTypeface = null;

	private boolean isActiveView = false;
	private boolean isConfigured = false;
	@SuppressWarnings("unused")
	private boolean isInitialized = false;
	private double value = 0d;
	private Paint paintText = new Paint();

	/**
	 * Sample pattern measured in onSizeChanged to fit the text, and the pattern df formats with,
	 * which pads to at least four digits, e.g. 42 draws as "0042".
	 */
	private String foarmat = "0000";
	private DecimalFormat df = new DecimalFormat(foarmat);

	boolean isUpdateEnabled = true;
	DecimalFormat decimalFormat;

	public LEDIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (ledTypeface == null) {
			ledTypeface = Typeface.createFromAsset(getContext().getAssets(),
					"digital-7 (mono).ttf");
		}
	}

	public LEDIndicator(Context context) {
		super(context);
		if (ledTypeface == null) {
			ledTypeface = Typeface.createFromAsset(getContext().getAssets(),
					"digital-7 (mono).ttf");
		}
	}

	@Override
	public void setUpdateEnabled(boolean isEnabled) {
		isUpdateEnabled = isEnabled;
	}

	@Override
	public void invalidate() {
		// Repaints are dropped while setUpdateEnabled(false) is in force, including the repaint
		// that setValue asks for.
		if (isUpdateEnabled) {
			super.invalidate();
		}
	}

	@Override
	public void setFormat(String format) {
		if (decimalFormat == null) {
			this.decimalFormat = new DecimalFormat(format);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		isActiveView = false;
		// cleanPools recycles every bitmap in the static pool, not only bitmaps this view used.
		ImageUtils.cleanPools();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		paintText.setColor(Color.WHITE);
		paintText.setAntiAlias(true);
		paintText.setTypeface(ledTypeface);
		isActiveView = true;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		// Text starts at 80% of the height and shrinks if the sample is too wide. E.g. height 100
		// and width 200 give size 80; if "0000" then measures 240, which exceeds 160, the size
		// becomes 70 * 140 / 240 = 40.8.
		paintText.setTextSize((float) (height * 0.8));
		if (paintText.measureText(foarmat) > (float) (width * 0.8)) {
			paintText.setTextSize((float) (height * 0.7) * (float) (width * 0.7)
					/ paintText.measureText(foarmat));
		}
	}

	private void drawText(Canvas canvas) {

		deltaY = 0;
		// Ascent is negative and descent positive, so subtracting their sum / 2.5 moves the
		// baseline down. E.g. height 100, ascent -60, descent 15: y = 50 + 18 = 68.
		int y = (int) (getHeight() / 2 - (paintText.descent() + paintText
				.ascent()) / 2.5);
		// Left edge that centres the formatted text horizontally.
		deltaX = (getWidth() - paintText.measureText(df.format(value))) / 2;
		List<RangeItem> ranges = getRanges();
		// The colour comes from the first range whose maximum is at least the value; with no
		// match, a value above the last maximum takes the last range's colour, and with no ranges
		// the text is white.
		RangeItem rangeItem = RangeItem.getRangeItem(config, value);
		if (rangeItem != null) {
			paintText.setColor(rangeItem.getColor());
		} else {
			if (ranges != null && !ranges.isEmpty()) {
				if (value < ranges.get(0).getMaxValue()) {
					paintText.setColor(ranges.get(0).getColor());
				} else if (value > ranges.get(ranges.size() - 1).getMaxValue()) {
					paintText.setColor(ranges.get(ranges.size() - 1).getColor());
				}
			} else {
				paintText.setColor(Color.WHITE);
			}
		}

		canvas.drawText(df.format(value), deltaX, y, paintText);
	}

	public void setColor(int color) {
		this.paintText.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setConfig has run and the view is attached.
		if (isConfigured && isActiveView) {
			drawText(canvas);
			super.onDraw(canvas);
		}
	}

	@Override
	public <T extends IConfig> void setConfig(T config) {
		// Any config that is not a LEDIndicatorConfig fails here with ClassCastException.
		this.config = (LEDIndicatorConfig) config;
		isConfigured = true;
	}

	@Override
	public void setValue(Number value) {
		// Integer is taken directly; any other Number type is read through doubleValue().
		if (value instanceof Integer) {
			this.value = (Integer) value;
		} else {
			this.value = value.doubleValue();
		}
		invalidate();
	}

	public void setMirror(boolean mirror) {
		this.isMirror = mirror;
	}

	private List<RangeItem> getRanges() {
		return config != null ? config.getRanges() : null;
	}

	@Override
	public void setValuelabel(String label) {
		// no support
	}

}
