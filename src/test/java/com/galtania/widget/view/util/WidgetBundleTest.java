/*
 * Robolectric tests that open zipped widget bundles from the test assets through WidgetBundle and
 * parse them with the XML config parsers. The first test checks a bar indicator's value and height
 * ranges. The second parses one speedometer bundle at scale 1 and at scale 2 and expects its
 * images to come out twice as large at scale 2.
 */
package com.galtania.widget.view.util;

import static org.junit.Assert.assertEquals;

import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetBundleTest {

    /**
     * The assets of the Robolectric application, where the zip paths below are looked up.
     */
    private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

    @Test
    public void barBundleFromAssetsIsParsedIntoItsConfig() throws Exception {
        BarIndicatorConfig config = new BarIndicatorXmlConfigParser(
                new WidgetBundle(assets, "widgets/bar_config.zip", 1)).parse();

        assertEquals(0, config.getMinValue());
        assertEquals(100, config.getMaxValue());
        assertEquals(20f, config.getMinHeight(), 0f);
        assertEquals(200f, config.getMaxHeight(), 0f);
    }

    @Test
    public void speedometerImagesAreEnlargedByTheBundleScale() throws Exception {
        SpeedWidgetConfig plain = new SpeedXmlConfigParser(
                new WidgetBundle(assets, "widgets/widget_test.zip", 1)).parse();
        SpeedWidgetConfig doubled = new SpeedXmlConfigParser(
                new WidgetBundle(assets, "widgets/widget_test.zip", 2)).parse();

        assertEquals(240, plain.getMaxValue(), 0);
        // Compared with the scale-1 parse rather than with fixed pixel sizes, so the test holds
        // whatever size the bundle's images are.
        assertEquals(2 * plain.getBackground().getWidth(), doubled.getBackground().getWidth());
        assertEquals(2 * plain.getArrow().getHeight(), doubled.getArrow().getHeight());
    }
}
