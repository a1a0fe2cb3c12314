/*
 * Builds a SpeedWidgetConfig from the XML text a WidgetBundle supplies, loading the images it
 * names through the same bundle. For each known tag only the first matching element anywhere in
 * the document is read, in a fixed order: value, speedMarks, angle, images and arrow offsets,
 * color, zone. The order matters because setValues recomputes the zone count and clears ranges, so
 * the zone element's amount, read last, overrides the derived count. Any failure is logged and
 * rethrown as an IOException, so callers get either a filled config or that exception.
 */
package com.galtania.widget.view.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SpeedXmlConfigParser {

    /**
     * Source of both the XML text and the bitmaps, read again on each parse call.
     */
    WidgetBundle bundle;

    public SpeedXmlConfigParser(WidgetBundle bundle){
        this.bundle = bundle;
    }

    /**
     * Each call builds a new config, so repeated calls give separate objects.
     */
    public SpeedWidgetConfig parse() throws IOException {
        SpeedWidgetConfig config = SpeedWidgetConfig.create();

        try{
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(bundle.getXmlConfig()));
            // The whole XML string is parsed in memory; malformed text throws here and ends in the
            // catch below.
            Document doc = dBuilder.parse(is);

            doc.getDocumentElement().normalize();

            // Needs a config element: with none, item(0) is null and this chain throws, so the
            // document fails before any section is read; the attribute value itself is discarded.
            doc.getElementsByTagName("config").item(0).
                getAttributes().getNamedItem("version");

            NodeList nConfig = doc.getElementsByTagName("config");
            if(nConfig.getLength() > 0){
                String name
                    = nConfig.item(0).getAttributes().getNamedItem("name").getNodeValue();
                // The name check is exact and case-sensitive; the IOException thrown here is
                // caught below and wrapped in another IOException.
                if(! "Speedometer".equals(name))
                    throw new IOException("Incorrect config file");
                // the version must be a number, its value is not used
                Integer.parseInt(String.valueOf
                    (nConfig.item(0).getAttributes().getNamedItem("version").getNodeValue()));
            }

            // min, max, redStart and redEnd are required and must parse as integers, radiusCoef is
            // required as a float, while offsetX and offsetY are optional and default to 0.
            NodeList nValue = doc.getElementsByTagName("value");
            if(nValue.getLength() > 0) {
                int min = Integer.parseInt
                    (String.valueOf(nValue.item(0).getAttributes().getNamedItem("min").getNodeValue()));
                int max = Integer.parseInt
                    (String.valueOf(nValue.item(0).getAttributes().getNamedItem("max").getNodeValue()));
                float radiusCoef =  Float.parseFloat(String.valueOf
                    (nValue.item(0).getAttributes().getNamedItem("radiusCoef").getNodeValue()));
                int speedValuesOffsetX = 0, speedValuesOffsetY = 0;
                Node nodeSpeedValuesOffsetX = nValue.item(0).getAttributes().getNamedItem("offsetX");
                if (nodeSpeedValuesOffsetX != null)
                    speedValuesOffsetX = Integer.parseInt
                        (String.valueOf(nodeSpeedValuesOffsetX.getNodeValue()));
                if (nValue.item(0).getAttributes().getNamedItem("offsetY") != null)
                    speedValuesOffsetY = Integer.parseInt(String.valueOf
                        (nValue.item(0).getAttributes().getNamedItem("offsetY").getNodeValue()));
                int redStart = Integer.parseInt(String.valueOf
                    (nValue.item(0).getAttributes().getNamedItem("redStart").getNodeValue()));
                int redEnd = Integer.parseInt(String.valueOf
                    (nValue.item(0).getAttributes().getNamedItem("redEnd").getNodeValue()));

                // The initial value from XML is always 0; setValues also derives a zone count, for
                // example min 0 and max 200 give 10, which the zone element may replace later.
                config.setValues(min, max, 0);
                config.setSpeedValuesRadiusCoef(radiusCoef);
                config.setSpeedValuesOffsetX(speedValuesOffsetX);
                config.setSpeedValuesOffsetY(speedValuesOffsetY);
                config.setRedRange(redStart, redEnd);
            }

            // Each mark size is optional, but a present one needs both coefficients; size tags are
            // searched only inside the first speedMarks element, at any depth.
            NodeList speedMarks = doc.getElementsByTagName("speedMarks");
            if(speedMarks.getLength() > 0){
                NodeList nBigMark = ((Element)speedMarks.item(0)).getElementsByTagName("big");
                if(nBigMark.getLength() > 0){
                    float startCoef = Float.parseFloat(nBigMark.item(0).getAttributes().
                        getNamedItem("startCoef").getNodeValue());
                    float endCoef = Float.parseFloat(nBigMark.item(0).getAttributes().
                        getNamedItem("endCoef").getNodeValue());
                    config.getBigMark().setCoefs(startCoef, endCoef);
                }
                NodeList nMediumMark = ((Element)speedMarks.item(0)).getElementsByTagName("medium");
                if(nMediumMark.getLength() > 0){
                    float startCoef = Float.parseFloat(nMediumMark.item(0).getAttributes().
                        getNamedItem("startCoef").getNodeValue());
                    float endCoef = Float.parseFloat(nMediumMark.item(0).getAttributes().
                        getNamedItem("endCoef").getNodeValue());
                    config.getMediumMark().setCoefs(startCoef, endCoef);
                }
                NodeList nSmallMark = ((Element)speedMarks.item(0)).getElementsByTagName("small");
                if(nSmallMark.getLength() > 0){
                    float startCoef = Float.parseFloat(nSmallMark.item(0).getAttributes().
                        getNamedItem("startCoef").getNodeValue());
                    float endCoef = Float.parseFloat(nSmallMark.item(0).getAttributes().
                        getNamedItem("endCoef").getNodeValue());
                    config.getSmallMark().setCoefs(startCoef, endCoef);
                }
            }

            // min, max and radius are all required once an angle element exists.
            NodeList nAngle = doc.getElementsByTagName("angle");
            if(nAngle.getLength() > 0){
                int min = Integer.parseInt(String.valueOf
                    (nAngle.item(0).getAttributes().getNamedItem("min").getNodeValue()));
                int max = Integer.parseInt(String.valueOf
                    (nAngle.item(0).getAttributes().getNamedItem("max").getNodeValue()));
                float radius = Float.parseFloat(String.valueOf
                    (nAngle.item(0).getAttributes().getNamedItem("radius").getNodeValue()));

                config.setAngles(min, max);
                config.setRadius(radius);
            }

            NodeList nArrow = doc.getElementsByTagName("arrow");
            NodeList nBackground = doc.getElementsByTagName("background");
            NodeList nInnerCircle = doc.getElementsByTagName("innerCircle");
            NodeList nMarks = doc.getElementsByTagName("marks");
            NodeList nFlag = doc.getElementsByTagName("flag");

            String arrowFileName = "", backgroundFileName = "", innerCircleFileName = "",
                marksFileName = "", flagFileName = "";

            // Background, innerCircle and marks are read only when the arrow element has an img
            // attribute; then each of those three elements and its img attribute must exist, or
            // item(0) or getNamedItem yields null and the parse fails.
            if (nArrow != null &&
                nArrow.getLength() > 0 &&
                nArrow.item(0).getAttributes() != null &&
                nArrow.item(0).getAttributes().getNamedItem("img") != null) {
                arrowFileName = String.valueOf(nArrow.item(0).getAttributes().getNamedItem("img").getNodeValue());
                if(nBackground != null)
                    backgroundFileName = String.valueOf(nBackground.item(0).getAttributes().getNamedItem("img").getNodeValue());
                if(nInnerCircle != null)
                    innerCircleFileName = String.valueOf(nInnerCircle.item(0).getAttributes().getNamedItem("img").getNodeValue());
                if(nMarks != null)
                    marksFileName = String.valueOf(nMarks.item(0).getAttributes().getNamedItem("img").getNodeValue());
            }

            Bitmap flag = null;
            // The flag is read on its own, independent of the arrow, and needs an img attribute
            // when its element exists.
            if(nFlag != null && nFlag.getLength() > 0){
                flagFileName = String.valueOf(nFlag.item(0).getAttributes().getNamedItem("img").getNodeValue());
                flag = bundle.getBitmap(flagFileName);
            }

            Bitmap arrow = null;
            Bitmap background = null;
            Bitmap innerCircle = null;
            Bitmap marks = null;
            // Names left empty cause no lookup, so the matching image stays null; bundle.getBitmap
            // is called only with a non-empty name.
            if (arrowFileName != null && arrowFileName.length() > 0) {
                arrow = bundle.getBitmap(arrowFileName);
            }
            if (backgroundFileName != null && backgroundFileName.length() > 0) {
                background = bundle.getBitmap(backgroundFileName);
            }
            if (innerCircleFileName != null && innerCircleFileName.length() > 0) {
                innerCircle = bundle.getBitmap(innerCircleFileName);
            }
            if (marksFileName != null && marksFileName.length() > 0) {
                marks = bundle.getBitmap(marksFileName);
            }

            // Null images overwrite those fields in the config, while a null flag leaves the flag
            // as it is, which on a new config is null.
            config.setSpeedometerImages(background, arrow, innerCircle, marks, flag);

            // Offsets are optional attributes of the first arrow element and parse as floats; both
            // default to 0 and are set even when absent.
            float arrowOffsetX = 0, arrowOffsetY = 0;
            if (nArrow != null && nArrow.getLength() > 0) {
                Node nodeArrowOffsetX = nArrow.item(0).getAttributes().getNamedItem("offsetX");
                if (nodeArrowOffsetX != null)
                    arrowOffsetX = Float.parseFloat(nodeArrowOffsetX.getNodeValue());
            }
            if (nArrow != null && nArrow.getLength() > 0) {
                Node nodeArrowOffsetY = nArrow.item(0).getAttributes().getNamedItem("offsetY");
                if (nodeArrowOffsetY != null)
                    arrowOffsetY = Float.parseFloat(nodeArrowOffsetY.getNodeValue());
            }

            config.setArrowOffset(arrowOffsetX, arrowOffsetY);

            // With a color element, both dynamic and static are required as decimal integers; they
            // parse as signed ints, so an ARGB value with the top bit set must be written as a
            // negative number.
            NodeList nColor = doc.getElementsByTagName("color");
            if(nColor.getLength() > 0){
                String dymanicColorStr = String.valueOf(nColor.item(0).getAttributes().getNamedItem("dynamic").getNodeValue());
                String staticColorStr = String.valueOf(nColor.item(0).getAttributes().getNamedItem("static").getNodeValue());

                config.setColor(SpeedWidgetConfig.ZONE_DYNAMIC, Integer.valueOf(dymanicColorStr));
                config.setColor(SpeedWidgetConfig.ZONE_STATIC, Integer.valueOf(staticColorStr));
            }

            // In a zone element, amount, minAllowed, maxAllowed and drawHistory are required,
            // while dynamic and static are optional.
            NodeList nZone = doc.getElementsByTagName("zone");
            if(nZone.getLength() > 0){
                // The dynamic and static switches are applied only when the document also has a
                // color element; without one they are ignored.
                if(nColor.getLength() > 0){
                    Node dynamic = nZone.item(0).getAttributes().getNamedItem("dynamic");
                    if(dynamic != null){
                        // Boolean.valueOf gives true only for the text true in any letter case;
                        // any other text disables the zone.
                        boolean value = Boolean.valueOf(dynamic.getNodeValue());
                        config.enableZone(SpeedWidgetConfig.ZONE_DYNAMIC, value);
                    }
                    Node fixed = nZone.item(0).getAttributes().getNamedItem("static");
                    if(fixed != null){
                        boolean value = Boolean.valueOf(fixed.getNodeValue());
                        config.enableZone(SpeedWidgetConfig.ZONE_STATIC, value);
                    }
                }

                int amount = Integer.valueOf(nZone.item(0).getAttributes().getNamedItem("amount").getNodeValue());
                int minAllowed = Integer.valueOf(nZone.item(0).getAttributes().getNamedItem("minAllowed").getNodeValue());
                int maxAllowed = Integer.valueOf(nZone.item(0).getAttributes().getNamedItem("maxAllowed").getNodeValue());
                boolean drawHistory = Boolean.parseBoolean(
                    nZone.item(0).getAttributes().getNamedItem("drawHistory").getNodeValue());

                // Applied after setValues, so this amount replaces the derived count, with 0 still
                // becoming 1; minAllowed and maxAllowed are stored but not checked against it
                // here.
                config.setZonesAmount(amount);
                config.setDrawHistory(drawHistory);
                config.setMinZonesAllowed(minAllowed);
                config.setMaxZonesAllowed(maxAllowed);
            }
        }catch (Exception e){
            Log.e("SpeedXmlConfigParser", "e " + e.getMessage(), e);
            throw new IOException(e);
        }

        return config;
    }
}
