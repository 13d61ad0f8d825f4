/*
 * Robolectric tests of the reset password and reset status tabs on accounts from the SamServer
 * data. They cover the expiry warning and the single-account button label. They check that leaving
 * during a pending request or after a reset keeps the tab the user chose. They also cover
 * per-account password rules shown as constraint boxes, refused passwords, and how the account
 * picker keeps rule-three accounts apart.
 */
package com.dalveno.questsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordTest extends AppHarness {
    /**
     * This order fixes the positions in the boxes string: minimum length, upper, lower, number,
     * numbers only, special, then match.
     */
    static final int[] BOXES = {R.id.chkMin, R.id.chkUpper, R.id.chkLower, R.id.chkNumber,
            R.id.chkNumberOnly, R.id.chkSpecial, R.id.chkPassMatch};

    /** Each box as '-' gone, 'x' ticked or 'o' shown unticked, in the order of BOXES. */
    static String boxes(MainTabBar main) {
        StringBuilder state = new StringBuilder();
        for (int id : BOXES) {
            CheckBox box = main.findViewById(id);
            // Any visibility other than VISIBLE counts as gone, so INVISIBLE also gives '-'.
            state.append(box.getVisibility() != View.VISIBLE ? '-' : box.isChecked() ? 'x' : 'o');
        }
        return state.toString();
    }

    static void pressReset(MainTabBar main) {
        main.findViewById(R.id.btnReset).performClick();
    }

    @Test
    public void resetOfChosenAccountSwitchesToStatusTab() {
        MainTabBar main = openMain(DANA, "Dana");
        openResetTab(main);
        View expiry = main.findViewById(R.id.lblPaswdExpireDaysLeft);
        await(() -> expiry.getVisibility() == View.VISIBLE);
        assertEquals("YOUR PASSWORD WILL EXPIRE IN 7 DAYS!", text(main, R.id.lblPaswdExpireDaysLeft));
        // Picks the first account, index 0, in the picker.
        resetThroughApp(main, "Blue7Harbor", 0);
        assertEquals(R.id.navigation_resetstatus, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void oneAccountLabelsTheButtonAndNeedsNoPick() {
        MainTabBar main = openMain(SAM_LEE, "Sam");
        openResetTab(main);
        assertEquals("Network account", text(main, R.id.btnAppsToReset));
        assertEquals(View.GONE, main.findViewById(R.id.lblPaswdExpireDaysLeft).getVisibility());
        // No picks are made, since with one account the reset goes ahead without the picker.
        resetThroughApp(main, "Blue7Harbor");
    }

    @Test
    public void leavingBeforeTheOptionsOrRightAfterAResetStaysOnTheChosenTab() throws Exception {
        activated(SAM_LEE, "Sam");
        ActivityController<MainTabBar> screen = Robolectric.buildActivity(MainTabBar.class).setup();
        MainTabBar main = screen.get();
        await(() -> !Globals.getInstance().getUserFullName().isEmpty());
        main.findViewById(R.id.navigation_reset).performClick();
        // Stops just after the options request exists and before its answer runs, so the switch
        // below happens while it is still pending.
        stepUntil(() -> shownTab(main) instanceof ResetPasswordFragment
                && field(shownTab(main), "optionsRequest") != null);
        leaveFor(main, R.id.navigation_unlock);
        // The pending answer arrives after the switch, and the unlock tab must stay.
        settle();
        assertTrue(shownTab(main) instanceof UnlockFragment);

        openResetTab(main);
        typePasswords(main, "Blue7Harbor");
        pressReset(main);
        settle();
        leaveFor(main, R.id.navigation_unlock);
        // Five seconds of looper time covers the reset screen's timer, which would otherwise move
        // to the status tab.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shownTab(main) instanceof UnlockFragment);

        // the home button instead: the status tab waits for the return
        openResetTab(main);
        typePasswords(main, "Blue7Harbor");
        pressReset(main);
        settle();
        // Saving state and stopping acts like the home button. The timer fires while the activity
        // is stopped, which the tab bar's commitAllowingStateLoss permits, so the status tab is
        // showing on return.
        screen.pause().saveInstanceState(new Bundle()).stop();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.restart().start().resume();
        assertTrue(shownTab(main) instanceof ResetStatusFragment);
    }

    @Test
    public void oneAccountKeepsItsOwnRule() throws Exception {
        // A copy of the data gives the lone account rule 3 instead of 1, so it follows the
        // digits-only rule without any pick.
        useSam(dataWith("Network account|1\ntarget|corp.dalveno.local|slee", "Network account|3\ntarget|corp.dalveno.local|slee"));
        MainTabBar main = openMain(SAM_LEE, "Sam");
        openResetTab(main);
        typePasswords(main, "48291637");
        // Eight digits tick length, numbers only and match, and the other boxes are hidden.
        assertEquals("x---x-x", boxes(main));
    }

    @Test
    public void ruleLevelsShowAndTickTheirBoxes() {
        MainTabBar main = openMain(DANA, "Dana");
        openResetTab(main);
        typePasswords(main, "abcdefgh1");
        // Under the default rule, with no upper-case letter, the upper box shows unticked, so
        // pressing reset is refused. The optional special-character note is visible.
        assertEquals("xoxx--x", boxes(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.optionalSpChar).getVisibility());
        pressReset(main);
        assertEquals("Please check the password constraint list and fix unchecked items.", dialogMessage());

        // Ticking item 1 changes the rule: length becomes exactly eight, the special box shows and
        // the optional note hides.
        choose(main, 1);
        typePasswords(main, "Abcd!f12");
        assertEquals("xxxx-ox", boxes(main));
        assertEquals("8 characters exactly", text(main, R.id.chkMin));
        assertEquals(View.GONE, main.findViewById(R.id.optionalSpChar).getVisibility());
        pressReset(main);
        assertEquals("Please check the password constraint list and fix unchecked items.", dialogMessage());

        // Clicks toggle, so 1 is unticked and 2 is ticked, leaving only item 2, whose rule accepts
        // digits only.
        choose(main, 1, 2);
        typePasswords(main, "4829163");
        // Seven digits fail only the length box.
        assertEquals("o---x-x", boxes(main));
        typePasswords(main, "48291637");
        assertEquals("x---x-x", boxes(main));
    }

    @Test
    public void nameQuestCommonNumbersAndNoAccountAreRefused() {
        MainTabBar main = openMain(DANA, "Dana");
        openResetTab(main);
        // The first password contains part of the user's name and the second the word Quest, and
        // both get the same refusal.
        for (String password : new String[] {"Quinn7Harbor", "Quest7Harbor"}) {
            typePasswords(main, password);
            pressReset(main);
            assertEquals("\"Quest\" or your name are not allowed.", dialogMessage());
        }
        // A valid password with nothing picked is refused for the missing account instead.
        typePasswords(main, "Blue7Harbor");
        pressReset(main);
        assertEquals("You did not choose any accounts to reset.", dialogMessage());

        // With only item 2 picked, the digits-only rule applies, so these patterns reach the
        // common-number check.
        choose(main, 2);
        for (String password : new String[] {"12345678", "87654321", "44444444"}) {
            typePasswords(main, password);
            pressReset(main);
            assertEquals("Common numbers are not allowed.", dialogMessage());
        }
    }

    @Test
    public void pickerKeepsRuleThreeAccountsApart() {
        MainTabBar main = openMain(DANA, "Dana");
        ResetPasswordFragment reset = openResetTab(main);
        AlertDialog picker = openPicker(main);
        // Item 2 cannot join item 0, so its click is undone both in the list and in selectedItems,
        // and a toast explains why.
        Shadows.shadowOf(picker.getListView()).performItemClick(0);
        Shadows.shadowOf(picker.getListView()).performItemClick(2);
        assertEquals("Cannot be combined, please reset separately.", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.getListView().isItemChecked(2));
        assertFalse(reset.selectedItems[2]);

        // The negative button ticks every item that can be combined, so 1 but not 2, and then
        // relabels itself.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Cannot be combined, please reset unchecked separately.", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.selectedItems[0] && reset.selectedItems[1] && !reset.selectedItems[2]);
        assertEquals("Unselect All", picker.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With items 0 and 1 picked, the exact-length rule is in force.
        assertEquals("8 characters exactly", text(main, R.id.chkMin));
    }
}
