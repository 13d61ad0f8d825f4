/*
 * Shows how to obtain an activation code. Its back button starts a fresh Activate screen and
 * finishes this one, so the two screens replace each other instead of stacking.
 */
package com.dalveno.questsam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This class shows how to get an activation code and leads back to the activation screen.
 */
public class Verify extends AppCompatActivity {
    private Button backButton;      // go to activate class

    /**
     * Sets up the view.
     * @param savedInstanceState - saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Activate.class));
                finish();
            }
        });
    }
}
