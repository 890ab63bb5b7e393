/*
 * Robolectric tests of app-wide wiring. They check that the running Application is MainApplication
 * and is what ApplicationUtil returns. They check that exit finishes every tracked activity and
 * empties the list. They check that PushService is declared and can run a full service lifecycle.
 */
package com.sytadex.app.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sytadex.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startMakesMainApplicationTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertSame(app, ApplicationUtil.getApp());
    }

    @Test
    public void exitFinishesOpenActivitiesAndDropsDestroyedOnes() {
        ActivityController<Activity> destroyed = Robolectric.buildActivity(Activity.class).setup();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        destroyed.destroy();
        // Three activities were set up and one destroyed, so only the two live ones are still
        // tracked.
        assertEquals(2, ApplicationUtil.sActivityList.size());

        ApplicationUtil.exit();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        // The destroyed activity has already left the list, so exit never finishes it.
        assertFalse(destroyed.get().isFinishing());
        assertTrue(ApplicationUtil.sActivityList.isEmpty());
    }

    @Test
    public void hostCreatesAndStartsDeclaredPushService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, PushService.class);
        // getServiceInfo throws when the manifest lacks the service, failing the test.
        assertNotNull(app.getPackageManager().getServiceInfo(name, 0));
        // No assertion follows: the test passes if create, start with flags 0 and start id 1, and
        // destroy all run without throwing.
        Robolectric.buildService(PushService.class, new Intent().setComponent(name)).create().startCommand(0, 1).destroy();
    }
}
