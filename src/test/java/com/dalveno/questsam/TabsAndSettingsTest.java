package com.dalveno.questsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabsAndSettingsTest extends AppHarness {
    @Test
    public void settingsButtonRecordsTheTabAndSettingsReopensIt() {
        int[] tabs = {R.id.navigation_unlock, R.id.navigation_reset, R.id.navigation_resetstatus};
        String[] names = {"navigation_unlock", "navigation_reset", "navigation_resetstatus"};
        Class<?>[] fragments = {UnlockFragment.class, ResetPasswordFragment.class, ResetStatusFragment.class};
        MainTabBar main = openMain(SAM_LEE, "Sam");
        assertTrue(shownTab(main) instanceof UnlockFragment);
        await(() -> !Globals.getInstance().getUserFullName().isEmpty());
        for (int i = 0; i < tabs.length; i++) {
            Class<?> fragment = fragments[i];
            MainTabBar shown = main;
            main.findViewById(tabs[i]).performClick();
            await(() -> fragment.isInstance(shownTab(shown)));
            main.findViewById(R.id.settings).performClick();
            assertEquals("Settings", nextScreen());
            assertTrue(main.isFinishing());
            assertEquals(names[i], Globals.getInstance().getCurrentTab());

            Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
            settings.findViewById(R.id.btnBack).performClick();
            assertEquals("MainTabBar", nextScreen());
            assertTrue(settings.isFinishing());
            main = Robolectric.buildActivity(MainTabBar.class).setup().get();
            assertTrue(fragments[i].isInstance(shownTab(main)));
            assertEquals(tabs[i], ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        }
    }
}
