/*
 * Tests where the splash screen sends the app on launch. launch() builds WelcomeActivity, lets its
 * posted work run and returns the intent it started. With nothing set up, the first test expects
 * the guide, whose start button leads to login. The second test clears the "First" flag, caches no
 * user, and expects login both with and without a "type" extra.
 */
package com.pelvivel.chenming.hupeng;

import android.content.Intent;

import com.eldetec.android.geek.cache.BooleanCache;
import com.pelvivel.chenming.hupeng.control.GuideActivity;
import com.pelvivel.chenming.hupeng.control.WelcomeActivity;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StartTest extends ServerBacked {

    /**
     * An empty intent carries no extras, so routing depends only on the cached flag and user.
     */
    private Intent launch() {
        return launch(new Intent());
    }

    /**
     * setup() takes the splash through create, start and resume. Idling moves the main looper's
     * clock 5 seconds on, so delayed routing posts run too. The result is null if the splash
     * started nothing.
     */
    private Intent launch(Intent intent) {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheGuideThenLogin() {
        Intent guide = launch();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithoutUserGoesToLogin() {
        // With the first-launch flag cleared the guide is skipped, and with no cached user routing
        // ends at login.
        BooleanCache.put("First", false);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // a launch that carries a type routes the same way
        assertEquals(LoginActivity.class.getName(), launch(new Intent().putExtra("type", "push")).getComponent().getClassName());
    }
}
