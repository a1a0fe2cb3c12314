/*
 * Reads the bundle's XML text into an LEDIndicatorConfig. A config element, if present, must be
 * named "LEDIndicator" and carry an integer version; then the first size element's text, the first
 * color element's alpha, red, green and blue attributes and the first maxLength element's text set
 * the matching fields. Any element that is absent leaves its field at the default. Any failure,
 * such as malformed XML, a missing attribute or child, text that is not a number or a wrong name,
 * reaches the caller as an IOException wrapping the cause.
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

public class LEDIndicatorXmlConfigParser {
    private WidgetBundle bundle;

    public LEDIndicatorXmlConfigParser(WidgetBundle bundle) {
        this.bundle = bundle;
    }

    public LEDIndicatorConfig parse() throws IOException {
        LEDIndicatorConfig config = LEDIndicatorConfig.create();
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

            NodeList nodeConfig = doc.getElementsByTagName("config");
            // Without a config element, the name and version checks are skipped and the other
            // elements are still read.
            if (nodeConfig.getLength() > 0) {
                String name = nodeConfig.item(0).getAttributes().getNamedItem("name").getNodeValue();
                if (!"LEDIndicator".equals(name)) {
                    // The outer catch wraps this too, so the caller gets an IOException whose
                    // cause is this one.
                    throw new IOException("Incorrect config file");
                }
                // The parsed number is discarded; the call only rejects a version that is not an
                // integer.
                Integer.parseInt(String.valueOf(nodeConfig.item(0).getAttributes().getNamedItem("version").getNodeValue()));
            }

            NodeList nodeSize = doc.getElementsByTagName("size");
            if (nodeSize.getLength() > 0) {
                // Reads the element's first child as text, e.g. <size>24</size> gives 24; an empty
                // element has no child, so the read fails as an IOException.
                int size = Integer.parseInt(String.valueOf(nodeSize.item(0).getChildNodes().item(0).getNodeValue()));
                config.setSize(size);
            }

            NodeList nodeColor = doc.getElementsByTagName("color");
            if (nodeColor.getLength() > 0) {
                // All four channel attributes must be present and integer, e.g. alpha="255"
                // red="0" green="128" blue="0".
                int alpha = Integer.parseInt(String.valueOf(nodeColor.item(0).getAttributes().getNamedItem("alpha").getNodeValue()));
                int red = Integer.parseInt(String.valueOf(nodeColor.item(0).getAttributes().getNamedItem("red").getNodeValue()));
                int green = Integer.parseInt(String.valueOf(nodeColor.item(0).getAttributes().getNamedItem("green").getNodeValue()));
                int blue = Integer.parseInt(String.valueOf(nodeColor.item(0).getAttributes().getNamedItem("blue").getNodeValue()));
                config.setColor(alpha, red, green, blue);
            }

            NodeList nodeMaxLength = doc.getElementsByTagName("maxLength");
            if (nodeMaxLength.getLength() > 0) {
                // Read the same way as size, from the element's first text child.
                int maxLength = Integer.parseInt(String.valueOf(nodeMaxLength.item(0).getChildNodes().item(0).getNodeValue()));
                config.setMaxLength(maxLength);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return  config;
    }
}
