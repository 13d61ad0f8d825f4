/*
 * Shows the settings layout, whose back button starts a new MainTabBar and finishes this screen.
 * The new tab bar picks its tab from Globals, so the currentTab set before this screen opened
 * decides where the user lands.
 */
package com.dalveno.questsam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This class shows the settings screen, which leads back to the main screen on the tab recorded in Globals.
 */
public class Settings extends AppCompatActivity {
    private Button backButton;      // go to main tab bar

    /**
     * Sets up the view.
     * @param savedInstanceState - saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a new activity rather than only finishing rebuilds the tab bar, so it
                // reads Globals again.
                startActivity(new Intent(getApplicationContext(), MainTabBar.class));
                finish();
            }
        });
    }
}
