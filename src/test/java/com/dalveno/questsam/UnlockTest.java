package com.dalveno.questsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class UnlockTest extends AppHarness {
    static final String LOCKED = "{\"Error\":\"false\",\"Data\":{\"user_fullname\":\"Dana Quinn\",\"Locked\":\"Yes\"}}";

    @Test
    public void switchUnlocksBothAccountsAndRefreshRerunsTheChain() {
        MainTabBar main = openMain(DANA, "Dana");
        await(() -> text(main, R.id.lblLockedStatus).equals("LOCKED"));
        assertEquals("Dana Quinn", text(main, R.id.lblUserName));
        assertEquals("Unlock ->", text(main, R.id.lblnlockTip));
        UnlockFragment unlock = (UnlockFragment) shownTab(main);
        main.findViewById(R.id.switchADUnlock).performClick();
        assertEquals("Please wait while we process your request.", dialogMessage());
        await(() -> unlock.adUnlockPending && unlock.idgUnlockPending);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> text(main, R.id.lblLockedStatus).equals("NOT LOCKED"));
        assertEquals("Your account is unlocked.", dialogMessage());
        assertTrue(((Switch) main.findViewById(R.id.switchADUnlock)).isChecked());

        String token = settings().values[4];
        unlock.connected = false;
        main.findViewById(R.id.btnUnlockCheck).performClick();
        await(() -> unlock.connected && !settings().values[4].equals(token));
        await(() -> text(main, R.id.lblLockedStatus).equals("NOT LOCKED") && unlock.adLockState.equals("false"));
    }

    @Test
    public void leavingTheTabCancelsItsRequestsAndPolling() throws Exception {
        MainTabBar main = openMain(DANA, "Dana");
        await(() -> text(main, R.id.lblLockedStatus).equals("LOCKED"));
        UnlockFragment left = (UnlockFragment) shownTab(main);
        main.findViewById(R.id.switchADUnlock).performClick();
        leaveFor(main, R.id.navigation_reset);
        settle();
        assertFalse(left.adUnlockPending || left.idgUnlockPending);

        // the back button while the unlocks are polled
        useSam(DATA);
        activated(DANA, "Dana");
        ActivityController<MainTabBar> screen = Robolectric.buildActivity(MainTabBar.class).setup();
        await(() -> text(screen.get(), R.id.lblLockedStatus).equals("LOCKED"));
        UnlockFragment polling = (UnlockFragment) shownTab(screen.get());
        screen.get().findViewById(R.id.switchADUnlock).performClick();
        await(() -> polling.adUnlockPending && polling.idgUnlockPending);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals("Please wait while we process your request.", dialogMessage());

        store(3, "revoked");
        MainTabBar again = Robolectric.buildActivity(MainTabBar.class).setup().get();
        UnlockFragment unlock = (UnlockFragment) shownTab(again);
        stepUntil(() -> field(unlock, "oauthRequest") != null);
        leaveFor(again, R.id.navigation_reset);
        settle();
        assertTrue(shownTab(again) instanceof ResetPasswordFragment);
    }

    @Test
    public void pollingGoesOnAfterAnErrorAnswerWhileUnlocksArePending() {
        MainTabBar main = openMain(DANA, "Dana");
        await(() -> text(main, R.id.lblLockedStatus).equals("LOCKED"));
        UnlockFragment unlock = (UnlockFragment) shownTab(main);
        View view = unlock.getView();
        // both unlocks are taken, while the server still reports both accounts locked
        new AdUnlockResponseListener(unlock, view).onResponse("{\"Error\":\"false\"}");
        new IdgUnlockResponseListener(unlock, view).onResponse("{\"Error\":\"false\"}");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        await(() -> {
            looper.idleFor(Duration.ofMillis(1500));
            return unlock.adPollCount > 0 && unlock.idgPollCount > 0;
        });
        new AdStatusResponseListener(unlock, view).onResponse("{\"Error\":\"true\"}");
        new IdgStatusResponseListener(unlock, view).onResponse("{\"Error\":\"true\"}");
        await(() -> {
            looper.idleFor(Duration.ofMillis(1500));
            return unlock.adPollCount > 2 && unlock.idgPollCount > 2;
        });
    }

    @Test
    public void expiredSessionSendsEveryTabToGate() {
        activated(SAM_LEE, "Sam");
        store(7, "202001010000");
        for (String tab : new String[] {"", "navigation_reset", "navigation_resetstatus"}) {
            Globals.getInstance().setCurrentTab(tab);
            Robolectric.buildActivity(MainTabBar.class).setup();
            assertEquals("Gate", nextScreen());
        }
    }

    @Test
    public void refusedGrantOrTokenOpensError() {
        activated(DANA, "Dana");
        store(3, "revoked");
        Robolectric.buildActivity(MainTabBar.class).setup();
        assertEquals("Error", nextScreen());
    }

    /** An unlock tab whose server is gone, so only the calls below change it. */
    static UnlockFragment offlineTab() {
        MainTabBar main = Robolectric.buildActivity(MainTabBar.class).setup().get();
        assertEquals("Error", nextScreen());
        return (UnlockFragment) shownTab(main);
    }

    @Test
    public void lockLabelFollowsBothStates() {
        sam.stop();
        UnlockFragment unlock = offlineTab();
        String[][] cases = {
            // ad, idg, label after updateLockUi
            {"", "true", ""},
            {"true", "", "LOCKED"},
            {"false", "false", "NOT LOCKED"},
            {"false", "true", "LOCKED"},
            {"false", "", "LOCKED"},
        };
        for (String[] c : cases) {
            unlock.adLockState = c[0];
            unlock.idgLockState = c[1];
            unlock.updateLockUi();
            assertEquals(c[0] + "/" + c[1], c[2], text(unlock.getActivity(), R.id.lblLockedStatus));
        }
    }

    @Test
    public void pollWarnsWhenSlowAndRetriesErrorsThreeTimes() {
        sam.stop();
        UnlockFragment unlock = offlineTab();
        AdStatusResponseListener listener = new AdStatusResponseListener(unlock, unlock.getView());
        unlock.adUnlockPending = true;
        for (int poll = 1; poll < 20; poll++) listener.onResponse(LOCKED);
        assertEquals("", dialogMessage());
        listener.onResponse(LOCKED);
        assertEquals("The process is taking too long. Please try again later.", dialogMessage());
        assertEquals(0, unlock.adPollCount);

        for (int retry = 1; retry <= 3; retry++) {
            listener.onResponse("{\"Error\":\"true\"}");
            assertEquals(retry, unlock.adRetryCount);
        }
        listener.onResponse("{\"Error\":\"true\"}");
        assertEquals("Unable to connect to server. Please try again.", dialogMessage());
        assertEquals(0, unlock.adRetryCount);
        listener.onResponse("Service Unavailable");
        assertEquals("Bad response. Please try again later.", dialogMessage());
    }
}
