/*
 * Reads the bundle's XML text into a BarIndicatorConfig. The first config element must be named
 * "BarIndicator" and carry an integer version, then the first value element gives integer min and
 * max and the first height element gives float min and max. Fields whose element is absent stay at
 * their defaults. Any failure, such as malformed XML, a missing attribute, text that is not a
 * number or a wrong name, reaches the caller as an IOException wrapping the cause.
 */
package com.galtania.widget.view.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BarIndicatorXmlConfigParser {
    private WidgetBundle bundle;

    public BarIndicatorXmlConfigParser(WidgetBundle bundle) {
        this.bundle = bundle;
    }

    public BarIndicatorConfig parse() throws IOException {
        BarIndicatorConfig config = BarIndicatorConfig.create();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations where the parser supports it
            try {
                // Parsers that lack this feature throw ParserConfigurationException, which is
                // ignored so parsing still goes ahead.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(bundle.getXmlConfig()));
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();
            // With no config element this line throws, so such a document ends as an IOException.
            doc.getElementsByTagName("config").item(0).getAttributes().getNamedItem("version");

            NodeList nodeConfig = doc.getElementsByTagName("config");
            if (nodeConfig.getLength() > 0) {
                // A missing name attribute makes getNamedItem return null and the call throw.
                String name = nodeConfig.item(0).getAttributes().getNamedItem("name").getNodeValue();
                if (!"BarIndicator".equals(name)) {
                    // The outer catch wraps this too, so the caller gets an IOException whose
                    // cause is this one.
                    throw new IOException("Incorrect config file");
                }
                // The parsed number is discarded; the call only rejects a version that is not an
                // integer.
                Integer.parseInt(String.valueOf(nodeConfig.item(0).getAttributes().getNamedItem("version").getNodeValue()));
            }

            NodeList nodeValue = doc.getElementsByTagName("value");
            if (nodeValue.getLength() > 0) {
                // E.g. <value min="0" max="100"/> gives setValues(0, 100), so the span is 100.
                int minValue = Integer.parseInt(String.valueOf(nodeValue.item(0).getAttributes().getNamedItem("min").getNodeValue()));
                int maxValue = Integer.parseInt(String.valueOf(nodeValue.item(0).getAttributes().getNamedItem("max").getNodeValue()));
                config.setValues(minValue, maxValue);
            }

            NodeList nodeHeight = doc.getElementsByTagName("height");
            if (nodeHeight.getLength() > 0) {
                // Heights accept decimals, e.g. min="12.5".
                float minHeight = Float.parseFloat(String.valueOf(nodeHeight.item(0).getAttributes().getNamedItem("min").getNodeValue()));
                float maxHeight = Float.parseFloat(String.valueOf(nodeHeight.item(0).getAttributes().getNamedItem("max").getNodeValue()));
                config.setMinHeight(minHeight);
                config.setMaxHeight(maxHeight);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return  config;
    }
}
