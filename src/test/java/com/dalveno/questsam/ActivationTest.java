/*
 * Robolectric tests of the activation screen against the SamServer that AppHarness starts. A
 * correct code stores a grant and a session time and greets the user. Wrong or partial codes are
 * refused. A stopped server leads to the error screen, and the help button leads to Verify and
 * back.
 */
package com.dalveno.questsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActivationTest extends AppHarness {
    @Test
    public void rightCodeActivatesGreetsAndOpensMainTabBar() {
        Activate activate = Robolectric.buildActivity(Activate.class).setup().get();
        // Waits until the screen's startup request has succeeded before anything is typed.
        await(() -> activate.serverOk);
        EditText code0 = activate.findViewById(R.id.code0);
        // Setting four characters in the first box is expected to move focus to the next box by
        // itself. The later boxes use type, which also records the activity's focus.
        code0.requestFocus();
        code0.setText("QK4T");
        assertTrue(activate.findViewById(R.id.code1).isFocused());
        type(activate, R.id.code1, "7WPM");
        type(activate, R.id.code2, "2HXD");
        type(activate, R.id.code3, "9RVA");
        activate.findViewById(R.id.btnSend).performClick();
        awaitMessage("Welcome to Example App, Dana!");
        String[] stored = settings().values;
        assertFalse(stored[3].isEmpty());
        // The session time must be written and still inside its ten minutes.
        assertFalse(stored[7].isEmpty() || new TimestampChecker().isExpired(stored[7]));
        // Dismissing the greeting is what starts MainTabBar.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("MainTabBar", nextScreen());
    }

    @Test
    public void wrongOrMissingCodeIsRefused() {
        activate("QK4T-7WPM-2HXD-0000");
        awaitMessage("Incorrect activation code.");
        assertTrue(settings().values[3].isEmpty());
        // Three parts fill only three boxes, leaving the last one empty.
        activate("QK4T-7WPM-2HXD");
        awaitMessage("All fields required!");
    }

    @Test
    public void serverDownSaysUnableToConnect() {
        // The server is stopped before the screen starts, so its first request fails and the error
        // screen is started at once. Pressing send then still shows a dialog.
        sam.stop();
        Activate activate = Robolectric.buildActivity(Activate.class).setup().get();
        assertEquals("Error", nextScreen());
        activate.findViewById(R.id.btnSend).performClick();
        assertEquals("Unable to connect to server. Please try again.", dialogMessage());
    }

    @Test
    public void needCodeShowsVerifyWhichLeadsBack() {
        Activate activate = Robolectric.buildActivity(Activate.class).setup().get();
        activate.findViewById(R.id.btnNeed).performClick();
        assertEquals("Verify", nextScreen());
        assertTrue(activate.isFinishing());
        Verify verify = Robolectric.buildActivity(Verify.class).setup().get();
        verify.findViewById(R.id.btnBack).performClick();
        assertEquals("Activate", nextScreen());
    }
}
