package com.dalveno.questsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ResetStatusTest extends AppHarness {
    static TextView cell(ResetStatusFragment status, int row, int column) {
        return (TextView) ((TableRow) status.tableView.getChildAt(row)).getChildAt(column);
    }

    static Bitmap icon(TextView cell) {
        return ((BitmapDrawable) cell.getCompoundDrawables()[0]).getBitmap();
    }

    /** Pulls the list down, as the user's swipe does. */
    static void swipe(ResetStatusFragment status) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(status.swipeRefresh)).onRefresh();
    }

    @Test
    public void rowPerGroupTapShowsTargetsHeaderGoesBackSwipeReloads() throws Exception {
        activated(SAM_LEE, "Sam");
        ActivityController<MainTabBar> screen = Robolectric.buildActivity(MainTabBar.class).setup();
        MainTabBar main = screen.get();
        openResetTab(main);
        ResetStatusFragment status = resetThroughApp(main, "Blue7Harbor");
        await(() -> status.tableView.getChildCount() == 1);
        assertEquals("   Network account", cell(status, 0, 0).getText().toString());
        assertSame(VectorIcons.getHistoryIcon(), icon(cell(status, 0, 0)));

        status.tableView.getChildAt(0).performClick();
        assertEquals(2, status.tableView.getChildCount());
        assertEquals("  Network account", cell(status, 0, 0).getText().toString());
        assertEquals("  corp.dalveno.local", cell(status, 1, 0).getText().toString());
        assertEquals("  slee", cell(status, 1, 1).getText().toString());
        swipe(status);
        assertEquals(2, status.tableView.getChildCount());

        cell(status, 0, 0).performClick();
        assertEquals(1, status.tableView.getChildCount());
        String token = settings().values[4];
        status.tableView.removeAllViews();
        swipe(status);
        await(() -> status.tableView.getChildCount() == 1);
        assertNotEquals(token, settings().values[4]);

        // back from another screen, a group left open shows as the list, which a swipe reloads
        status.tableView.getChildAt(0).performClick();
        screen.pause().resume();
        await(() -> status.tableView.getChildCount() == 1);
        swipe(status);
        assertEquals(1, status.tableView.getChildCount());
    }

    @Test
    public void groupIconCombinesItsTargetsStatuses() {
        MainTabBar main = openMain(DANA, "Dana");
        openResetTab(main);
        resetThroughApp(main, "Blue7Hbr", 0, 1);
        openResetTab(main);
        ResetStatusFragment status = resetThroughApp(main, "48291637", 2);
        await(() -> status.tableView.getChildCount() == 3);
        Bitmap[] expected = {VectorIcons.getCheckCircleIcon(), VectorIcons.getErrorIcon(), VectorIcons.getHistoryIcon()};
        String[] groups = {"   Network account", "   Finance system", "   Desk phone"};
        for (int row = 0; row < 3; row++) {
            assertEquals(groups[row], cell(status, row, 0).getText().toString());
            assertSame(groups[row], expected[row], icon(cell(status, row, 0)));
        }
        status.tableView.getChildAt(1).performClick();
        assertEquals(3, status.tableView.getChildCount());
        assertSame(VectorIcons.getErrorIcon(), icon(cell(status, 2, 0)));
    }

    @Test
    public void leavingTheTabBeforeTheListArrivesCancelsItsRequest() throws Exception {
        MainTabBar main = openMain(SAM_LEE, "Sam");
        openResetTab(main);
        typePasswords(main, "Blue7Harbor");
        main.findViewById(R.id.btnReset).performClick();
        // until the list's request goes out with its dialog, so its answer waits
        stepUntil(() -> shownTab(main) instanceof ResetStatusFragment
                && field(shownTab(main), "alertDialog") != null
                && ((AlertDialog) field(shownTab(main), "alertDialog")).isShowing());
        leaveFor(main, R.id.navigation_unlock);
        settle();
        assertTrue(shownTab(main) instanceof UnlockFragment);
    }
}
