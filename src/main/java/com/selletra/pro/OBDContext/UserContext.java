/*
 * Holds the user's car and display preferences and renders them for reports and the screen. Static
 * getters accept a nullable car and return an empty string or false when it is absent; each
 * instance getter passes the held car to its static twin. formattedString puts the car rows before
 * the base rows, and getUserFormattedText lists car details as aligned on-screen text.
 */
package com.selletra.pro.OBDContext;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;

import com.selletra.pro.R;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

public class UserContext extends BaseContext {
    /**
     * Package-private, so only classes in this package can create one.
     */
    UserContext() {
    }

    /**
     * Brand lookup passes a dash as its fallback, distinct from the empty string returned for a
     * missing car.
     */
    public static String getBrand(@Nullable Car car) {
        if (car != null) {
            return CarUtils.getBrandName(car, "-");
        }
        return "";
    }

    public String getBrand() {
        return getBrand(car);
    }


    public static String getModel(@Nullable Car car) {
        if (car != null) {
            return CarUtils.getModelName(car, "-");
        }
        return "";
    }

    public String getModel() {
        return getModel(car);
    }


    /**
     * 0 is passed to CarUtils as the default value, so the result can be the text 0.
     */
    public static String getYear(@Nullable Car car) {
        if (car != null) {
            return String.valueOf(CarUtils.getYearValue(car, 0));
        }
        return "";
    }

    public String getYear() {
        return getYear(car);
    }


    /**
     * Also empty when the car has no engine object.
     */
    public static String getDisplacement(@Nullable Car car) {
        if (car != null && car.getEngine() != null) {
            return String.valueOf(car.getEngine().getDisplacement());
        }
        return "";
    }

    public String getDisplacement() {
        return getDisplacement(car);
    }


    public static String getComments(@Nullable Car car) {
        if (car != null && car.getComments() != null) {
            return car.getComments();
        }
        return "";
    }

    public String getComments() {
        return getComments(car);
    }


    public static Boolean getDiesel(@Nullable Car car) {

        if (car != null) {
            return CarUtils.isDiesel(car);
        }
        return false;
    }

    public Boolean getDiesel() {
        return getDiesel(car);
    }

    public static String getVolumeEfficiency(@Nullable Car car) {
        if (car != null) {
            return String.valueOf(car.getEfficiency());
        }
        return "";
    }

    public String getVolumeEfficiency() {
        return getVolumeEfficiency(car);
    }

    /**
     * Volatile so values set on one thread are read on another without locking.
     */
    private volatile String units;
    private volatile boolean console;
    private volatile boolean hardwareAcceleration;

    @Nullable
    private volatile Car car;

    /**
     * Replaces null with an empty string and stores it, so later calls return the same empty
     * value.
     */
    public String getUnits() {
        if (units == null) {
            units = "";
        }
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public boolean isHardwareAcceleration() {
        return hardwareAcceleration;
    }

    public void setHardwareAcceleration(boolean hardwareAcceleration) {
        this.hardwareAcceleration = hardwareAcceleration;
    }

    public boolean isConsole() {
        return console;
    }

    public void setConsole(boolean console) {
        this.console = console;
    }

    @Nullable
    public Car getCar() {
        return car;
    }

    public void setCar(@Nullable Car car) {
        this.car = car;
    }

    /**
     * With no car every getter returns an empty string, so the first row reads
     * (make)|(model)|(vol.)|(year); a null units value prints as a dash in email rows.
     */
    @Override
    public String formattedString(Context ctx, int lineType) {
        return "\n\t\tUserContext\n" +
                line("", format("(make)", getBrand()) + "|" + format("(model)", getModel()) + "|" + format("(vol.)", getDisplacement()) + "|" + format("(year)", getYear()), lineType) +
                line("volume", getVolumeEfficiency(), lineType) +
                line("diesel", getDiesel(), lineType) +
                line("units", units, lineType) +
                line("comments", getComments(), lineType) +
                super.formattedString(ctx, lineType);
    }

    public CharSequence getUserFormattedText(Resources res, TextPaint textPaint, int widthPx) {
        SpannableStringBuilder spStrBuilder = new SpannableStringBuilder();
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.brand) + ":", getBrand(), textPaint, widthPx);
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.model) + ":", getModel(), textPaint, widthPx);
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.year) + ":", getYear(), textPaint, widthPx);
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.displacement) + ":", getDisplacement(), textPaint, widthPx);
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.comments) + ":", getComments(), textPaint, widthPx);
        // Diesel is shown as a localized yes or no; like every row here, it is dropped when title
        // and value together do not fit widthPx.
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.diesel) + ":", getDiesel() ? res.getString(R.string.yes) : res.getString(R.string.no), textPaint, widthPx);
        return spStrBuilder;
    }
}
