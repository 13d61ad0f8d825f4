package com.dalveno.questsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VersionCheckTest extends AppHarness {
    @Test
    public void currentVersionGoesOnToGate() {
        Robolectric.buildActivity(AppUpgrade.class).setup();
        assertEquals("Gate", nextScreen());
    }

    @Test
    public void otherVersionStaysAndUpgradeOpensStorePage() throws Exception {
        useSam(dataWith("version|1.0.8.19", "version|1.0.9.0"));
        AppUpgrade upgrade = Robolectric.buildActivity(AppUpgrade.class).setup().get();
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        upgrade.findViewById(R.id.btnUpgrade).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalveno.questsam", store.getDataString());
    }

    @Test
    public void unreadableAnswersAndNetworkErrorsOpenError() throws Exception {
        usePlainServer("Service Unavailable");
        Robolectric.buildActivity(AppUpgrade.class).setup();
        assertEquals("Error", nextScreen());
        Robolectric.buildActivity(Activate.class).setup();
        assertEquals("Error", nextScreen());

        usePlainServer("{\"Error\":\"false\"}");
        Robolectric.buildActivity(AppUpgrade.class).setup();
        assertEquals("Error", nextScreen());

        sam.stop();
        Robolectric.buildActivity(AppUpgrade.class).setup();
        assertEquals("Error", nextScreen());
    }

    @Test
    public void errorRetryOpensGate() {
        Robolectric.buildActivity(Error.class).setup().get().findViewById(R.id.btnRetry).performClick();
        assertEquals("Gate", nextScreen());
    }
}
