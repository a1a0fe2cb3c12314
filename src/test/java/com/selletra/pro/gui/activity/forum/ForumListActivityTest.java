/*
 * Simulates a successful forum post from the page, then opens the forum list. ForumActivity is
 * started for a trouble code and a car. The object its WebView exposes to scripts as android is
 * then called by reflection with a success message naming a new topic path. After the looper runs
 * and the live context is set up again, a fresh ForumListActivity must list exactly one topic.
 * Clicking that topic must start a view intent for the general URL followed by the path.
 */
package com.selletra.pro.gui.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.selletra.pro.OBDContext.LiveContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.ForumActivity;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.util.car.Brand;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.Engine;
import com.selletra.pro.util.car.Model;
import com.selletra.pro.util.car.Year;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After the forum page reports a post (as the server's page does through android.postMessage),
 * the forum list, read back as at the next start, shows the topic and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumListActivityTest {

    @Test
    public void postedTopicIsListedAndOpens() throws Exception {
        Car car = new Car(new Brand(7, "Brand"), new Model(8, 7, "Model"), new Year(9, 2015),
                "note", 75, new Engine(3, "1.6", 1600, 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumActivity.class)
                .putExtra(ForumActivity.ARG_TROUBLE_CODE, "P0301").putExtra(ForumActivity.ARG_CAR, car);
        Activity forum = Robolectric.buildActivity(ForumActivity.class, intent).setup().get();
        // The shadow keeps the interfaces added to the WebView, so the object named android can be
        // fetched and called as the page would call it.
        Object page = shadowOf((WebView) forum.findViewById(R.id.web_view)).getJavascriptInterface("android");
        Method postMessage = page.getClass().getMethod("postMessage", String.class);
        // setAccessible lets the reflective call succeed even when the interface's class is not
        // public.
        postMessage.setAccessible(true);
        // The JSON carries action success and a result holding the topic path and isNewTopic set
        // to true.
        postMessage.invoke(page, "{\"action\":\"success\",\"result\":{\"topicUrl\":\"/Forum/Topic/41\",\"isNewTopic\":true}}");
        shadowOf(Looper.getMainLooper()).idle();

        // Sets the live context up again before the list screen is built, as at a new start.
        LiveContext.initLifeContext(RuntimeEnvironment.getApplication());
        ForumListActivity list = Robolectric.buildActivity(ForumListActivity.class).setup().get();
        ListView topics = list.findViewById(R.id.forum_list);
        assertEquals(1, topics.getAdapter().getCount());
        topics.performItemClick(topics.getAdapter().getView(0, null, topics), 0, 0);

        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened address is the general URL with the topic path from the message appended.
        assertEquals(SupportSendHTTPMess.getGeneralUrl() + "/Forum/Topic/41", opened.getDataString());
    }
}
