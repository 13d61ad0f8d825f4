/*
 * Hosts one fragment container under a bottom navigation bar. Every selection replaces the
 * container with a newly built fragment, committed with state loss allowed. At creation the tab
 * named in Globals is selected, which fires the same listener and so shows the first fragment.
 */
package com.dalveno.questsam;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * This class hosts the unlock, reset password and reset status screens on a bottom navigation bar.
 */
public class MainTabBar extends AppCompatActivity {
    private BottomNavigationView navigation;    // switches between the three screens

    /**
     * Sets up the view and opens the tab recorded in Globals.
     * @param savedInstanceState - saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab_bar);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment;
                // Any id other than the two reset items, the unlock item included, falls through
                // to UnlockFragment. A new instance is built on each tap, so the previous tab's
                // fragment state is dropped.
                if (item.getItemId() == R.id.navigation_reset) fragment = new ResetPasswordFragment();
                else if (item.getItemId() == R.id.navigation_resetstatus) fragment = new ResetStatusFragment();
                else fragment = new UnlockFragment();
                // The reset screen's timer may switch tabs after the activity's state is saved.
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
                return true;
            }
        });
        String tab = Globals.getInstance().getCurrentTab();
        // An empty name means the unlock tab. Otherwise the id is looked up by name at run time,
        // for example "navigation_reset" gives R.id.navigation_reset, and a name with no matching
        // id gives 0.
        navigation.setSelectedItemId(tab.isEmpty() ? R.id.navigation_unlock
                : getResources().getIdentifier(tab, "id", getPackageName()));
    }
}
