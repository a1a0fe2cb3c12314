/*
 * Holds every setting a speedometer widget is drawn from: value range, sweep angles, radius, tick
 * mark lengths, images, colours, zone switches and animation timing. Instances come only from
 * create(), and most setters return the same object so calls can be chained, though several
 * setters return void. setValues and setMaxValue also recompute the zone count from the value
 * span, so a later setZonesAmount call is needed to override it. The three SpeedMark objects and
 * the Colors and Zones holders are created with the config and stay the same instances, so callers
 * change them in place through their getters or the zone-code methods.
 */
package com.galtania.widget.view.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galtania.widget.view.RangeItem;

import java.util.Collections;
import java.util.List;

public class SpeedWidgetConfig implements IConfig{

    /**
     * Public and mutable; setDebugMode only turns it on, so switching it off means writing the
     * field directly.
     */
    public boolean DEBUG = false;

    // constants
    public static final int ZONE_STATIC         = 0;
    /**
     * Together with ZONE_STATIC, these are the codes read by enableZone, isZoneEnabled, setColor
     * and getColor; the first two act only on ZONE_STATIC and ZONE_DYNAMIC.
     */
    public static final int ZONE_DYNAMIC        = 1;
    public static final int ZONE_SPEED_WIDGET   = 2;
    public static final int ZONE_BACKGROUND     = 3;

    // others
    private int FPS                         = 30;
    /**
     * Length of one needle animation in seconds, returned by getAnimationTime; FPS above defaults
     * to 30 frames per second.
     */
    private double seconds                  = 0.4;
    /**
     * The three weights are stored as given by their setters, with no check on sign or order.
     */
    private int incWeight                   = 1;
    private int decWeight                   = 2;
    private int maxWeight                   = 50;
    private boolean drawHistory             = false;
    private int dynamicMaxOpacity           = 127;
    private int staticMaxOpacity            = 127;
    private String mDisabledText            = "Widget disabled...";
    private float arrowOffsetX              = 0;
    private float arrowOffsetY              = 0;
    private int speedValuesOffsetX          = 0;
    private int speedValuesOffsetY          = 0;

    // private
    private List<RangeItem> ranges;
    /**
     * Number of zones; setZonesAmount turns zero into 1, and setValues and setMaxValue derive it
     * as one zone per 20 units of value span.
     */
    private int zonesAmount;
    /**
     * Tick mark geometry for three sizes; the objects themselves never change, only their
     * coefficients through SpeedMark.setCoefs.
     */
    private SpeedMark bigMark               = new SpeedMark();
    private SpeedMark mediumMark            = new SpeedMark();
    private SpeedMark smallMark             = new SpeedMark();
    private Bitmap background;
    private Bitmap backgroundNumbers;
    private Bitmap arrow;
    private Bitmap flag;
    private Bitmap innerCircle;
    private Bitmap marks;
    /**
     * Label and units start as empty strings rather than null.
     */
    private String label                    = "";
    private String units                    = "";
    private double initialValue;
    private double minValue;
    private double maxValue;
    private double redStart;
    private double redEnd;
    private int minAngle;
    private int maxAngle;
    /**
     * Per-zone settings sit behind the integer zone codes, with their defaults set in the holders'
     * field initializers.
     */
    private Colors colors                   = new Colors();
    private Zones zones                     = new Zones();
    private float radius;
    private float speedValuesRadiusCoef;
    /**
     * Both multipliers default to 1 and are stored as given by their setters.
     */
    private int multiplier                  = 1;
    private int explicitMultiplier          = 1;
    private int minZonesAllowed;
    private int maxZonesAllowed;


    /**
     * The only way to get an instance, since the constructor is private; each call returns a new
     * config carrying the field defaults.
     */
    public static SpeedWidgetConfig create(){
        return new SpeedWidgetConfig();
    }

    private SpeedWidgetConfig(){
    }

    public SpeedMark getBigMark(){
        return bigMark;
    }

    public SpeedMark getMediumMark(){
        return mediumMark;
    }

    public SpeedMark getSmallMark(){
        return smallMark;
    }

    public float getRadius(){
        return radius;
    }

    public void setRadius(float radius){
        this.radius = radius;
    }

    /**
     * Both offsets default to 0 and are always replaced together.
     */
    public void setArrowOffset(float offsetX, float offsetY){
        this.arrowOffsetX = offsetX;
        this.arrowOffsetY = offsetY;
    }

    public float getArrowOffsetX(){
        return arrowOffsetX;
    }

    public float getArrowOffsetY(){
        return arrowOffsetY;
    }

    /**
     * Only ZONE_STATIC and ZONE_DYNAMIC are stored; any other code, including ZONE_SPEED_WIDGET
     * and ZONE_BACKGROUND, is ignored without error.
     */
    public void enableZone(int zoneCode, boolean status){
        switch (zoneCode){
        case ZONE_STATIC:
            zones.staticZone = status;
            break;
        case ZONE_DYNAMIC:
            zones.dynamicZone = status;
        }
    }

    /**
     * Returns false for any code other than ZONE_STATIC and ZONE_DYNAMIC, so an unknown code reads
     * as disabled; both known zones start enabled.
     */
    public boolean isZoneEnabled(int zoneCode){
        boolean status = false;
        switch (zoneCode){
        case ZONE_STATIC:
            status = zones.staticZone;
            break;
        case ZONE_DYNAMIC:
            status = zones.dynamicZone;
        }
        return status;
    }

    /**
     * Each of the four zone codes maps to one field of the Colors holder; unknown codes are
     * ignored.
     */
    public void setColor(int zoneCode, int color){
        switch (zoneCode){
        case ZONE_STATIC:
            colors.staticColor = color;
            break;
        case ZONE_DYNAMIC:
            colors.dynamicColor = color;
            break;
        case ZONE_SPEED_WIDGET:
            colors.speedWidgetColorTextMarksColor = color;
            break;
        case ZONE_BACKGROUND:
            colors.backgroundColorFilter = color;
            break;
        }
    }

    /**
     * Returns 0 for an unknown code, which as an ARGB int is fully transparent black, so it cannot
     * be told apart from a colour actually set to 0.
     */
    public int getColor(int zoneCode){
        int color = 0;
        switch (zoneCode){
        case ZONE_STATIC:
            color = colors.staticColor;
            break;
        case ZONE_DYNAMIC:
            color = colors.dynamicColor;
            break;
        case ZONE_SPEED_WIDGET:
            color = colors.speedWidgetColorTextMarksColor;
            break;
        case ZONE_BACKGROUND:
            color = colors.backgroundColorFilter;
            break;
        }
        return color;
    }

    public String getDisabledText(){
        return mDisabledText;
    }

    public void setDisabledText(String text){
        mDisabledText = text;
    }

    public int getZonesAmount(){
        return zonesAmount;
    }

    /**
     * Zero is replaced by 1; every other value, negative ones included, is stored as given.
     */
    public SpeedWidgetConfig setZonesAmount(int zonesAmount){
        this.zonesAmount = zonesAmount;
        if (zonesAmount == 0)
            this.zonesAmount = 1;
        return this;
    }

    public int getIncWeight() {
        return incWeight;
    }

    public SpeedWidgetConfig setIncWeight(int incWeight) {
        this.incWeight = incWeight;
        return this;
    }

    public int getDecWeight() {
        return decWeight;
    }

    public SpeedWidgetConfig setDecWeight(int decWeight) {
        this.decWeight = decWeight;
        return this;
    }

    public int getMaxWeight() {
        return maxWeight;
    }

    public SpeedWidgetConfig setMaxWeight(int maxWeight) {
        this.maxWeight = maxWeight;
        return this;
    }

    /**
     * Sorts the caller's list in place, in the order given by RangeItem's compareTo, and keeps
     * that same list rather than a copy; null or empty lists are stored unsorted.
     */
    @Override
    public void setRanges(List<RangeItem> ranges) {
        if (ranges != null && !ranges.isEmpty())
            Collections.sort(ranges);
        this.ranges = ranges;
    }

    @Override
    public List<RangeItem> getRanges(){
        return ranges;
    }

    /**
     * Sets the value range and starting value, clears any ranges set before, and recomputes the
     * zone count. Equal bounds are widened by one so the span is not zero, for example min 50 and
     * max 50 become 50 to 51.
     */
    public SpeedWidgetConfig setValues(double minValue, double maxValue, int initialValue){
        this.minValue = minValue;
        this.maxValue = maxValue;
        if (this.minValue == this.maxValue)
            this.maxValue++;
        this.initialValue = initialValue;
        // Because ranges are cleared here, setRanges has to be called after setValues, not before.
        this.ranges = null;
        adjustZonesAmount();
        return this;
    }

    /**
     * One zone per 20 units of span, truncated toward zero: 0 to 240 gives 12 zones, 0 to 50 gives
     * 2, and 0 to 10 gives 0, which setZonesAmount raises to 1.
     */
    private void adjustZonesAmount() {
        setZonesAmount( (int)((maxValue - minValue) / 20) );
    }

    public SpeedWidgetConfig setAngles(int minAngle, int maxAngle){
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    /**
     * Sets only the background and needle images and leaves innerCircle, marks and flag as they
     * were.
     */
    @Deprecated
    public SpeedWidgetConfig setBackgroundAndArrow(Bitmap background, Bitmap arrow){
        this.background = background;
        this.arrow = arrow;
        return this;
    }

    /**
     * Background, arrow, inner circle and marks are replaced even with null, while a null flag
     * keeps the flag set before.
     */
    public SpeedWidgetConfig setSpeedometerImages(
        Bitmap background, Bitmap arrow, Bitmap innerCircle, Bitmap marks, Bitmap flag){
        this.background = background;
        this.arrow = arrow;
        this.innerCircle = innerCircle;
        this.marks = marks;
        if (flag != null)
            this.flag = flag;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public SpeedWidgetConfig setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getUnits() {
        return units;
    }

    public SpeedWidgetConfig setUnits(String units) {
        this.units = units;
        return this;
    }

    public double getInitialValue() {
        return initialValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    /**
     * Recomputes the zone count from the new maximum but, unlike setValues, leaves ranges in
     * place.
     */
    public void setMaxValue(double maxValue){
        this.maxValue = maxValue;
        adjustZonesAmount();
    }

    public int getMinAngle() {
        return minAngle;
    }

    public int getMaxAngle() {
        return maxAngle;
    }

    public Bitmap getBackground() {
        return background;
    }

    public Bitmap getBackgroundNumbers() {
        return backgroundNumbers;
    }

    public Bitmap getArrow() {
        return arrow;
    }

    public Bitmap getFlag(){
        return flag;
    }

    public Bitmap getInnerCircle(){
        return innerCircle;
    }

    public Bitmap getMarks(){
        return marks;
    }

    public int getFPS() {
        return FPS;
    }

    public SpeedWidgetConfig setFPS(int FPS) {
        this.FPS = FPS;
        return this;
    }

    /**
     * The value is in seconds, not milliseconds; the default is 0.4.
     */
    public double getAnimationTime(){
        return seconds;
    }

    public SpeedWidgetConfig setAnimationTime(double seconds){
        this.seconds = seconds;
        return this;
    }

    public SpeedWidgetConfig setDebugMode(){
        DEBUG = true;
        return this;
    }

    /**
     * Non-static inner holder whose defaults are read back only through getColor by zone code.
     */
    private class Colors{
        int dynamicColor                    = Color.rgb(0, 200, 200);
        int backgroundColorFilter           = Color.argb(200, 50, 50, 50);
        int staticColor                     = Color.GRAY;
        int speedWidgetColorTextMarksColor  = Color.GRAY;
    }

    /**
     * Both zones start enabled; only enableZone changes these flags.
     */
    private class Zones{
        boolean dynamicZone                 = true;
        boolean staticZone                  = true;
    }

    /**
     * Both maximum opacities default to 127 and have no setter in this class.
     */
    public int getDynamicMaxOpacity() {
        return dynamicMaxOpacity;
    }

    public int getStaticMaxOpacity() {
        return staticMaxOpacity;
    }

    /**
     * Stays 0 until set, for example by the XML parser from the value element.
     */
    public float getSpeedValuesRadiusCoef() {
        return speedValuesRadiusCoef;
    }

    public void setSpeedValuesRadiusCoef(float speedValuesRadiusCoef) {
        this.speedValuesRadiusCoef = speedValuesRadiusCoef;
    }

    public int getSpeedValuesOffsetX() {
        return speedValuesOffsetX;
    }

    public void setSpeedValuesOffsetX(int speedValuesOffsetX) {
        this.speedValuesOffsetX = speedValuesOffsetX;
    }

    public int getSpeedValuesOffsetY() {
        return speedValuesOffsetY;
    }

    public void setSpeedValuesOffsetY(int speedValuesOffsetY) {
        this.speedValuesOffsetY = speedValuesOffsetY;
    }

    public boolean isDrawHistory() {
        return drawHistory;
    }

    public void setDrawHistory(boolean drawHistory) {
        this.drawHistory = drawHistory;
    }

    public double getRedStart() {
        return redStart;
    }

    public double getRedEnd() {
        return redEnd;
    }

    /**
     * Start and end are stored as given, with no check that start is below end.
     */
    public void setRedRange(double start, double end) {
        this.redStart = start;
        this.redEnd = end;
    }

    /**
     * The allowed zone bounds default to 0 and are not applied to zonesAmount by setZonesAmount.
     */
    public int getMinZonesAllowed() {
        return minZonesAllowed;
    }

    public void setMinZonesAllowed(int minZonesAllowed) {
        this.minZonesAllowed = minZonesAllowed;
    }

    public int getMaxZonesAllowed() {
        return maxZonesAllowed;
    }

    public void setMaxZonesAllowed(int maxZonesAllowed) {
        this.maxZonesAllowed = maxZonesAllowed;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public int getExplicitMultiplier() {
        return explicitMultiplier;
    }

    public void setExplicitMultiplier(int explicitMultiplier) {
        this.explicitMultiplier = explicitMultiplier;
    }

    /**
     * Non-static inner class, so each mark belongs to one config; both coefficients start at 0 and
     * are set together.
     */
    public class SpeedMark{
        private float startCoef;
        private float endCoef;

        public float getStartCoef() {
            return startCoef;
        }

        public float getEndCoef() {
            return endCoef;
        }

        public void setCoefs(float startCoef, float endCoef) {
            this.startCoef = startCoef;
            this.endCoef = endCoef;
        }

    }

}
