/*
 * Error screen whose Retry button starts Gate again; since it never calls finish, this screen
 * stays on the back stack.
 */
package com.dalveno.questsam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This class shows the main error screen with a retry button.
 */
public class Error extends AppCompatActivity {
    private Button retryButton;

    /**
     * Sets up the view.
     * @param savedInstanceState - saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        retryButton = findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Gate.class));
            }
        });
    }
}
