/*
 * Routes the user on every resume by the stored settings. While field 3 is empty it sends the user
 * to activation, and while field 6 is empty to PIN setup. Otherwise it waits for the PIN, or shows
 * a biometric prompt when field 5 is "1" and the device can authenticate. The unlock button and a
 * successful biometric callback both end in openSession. It stamps field 7 with the current UTC
 * minute, saves all fields and opens MainTabBar. storedValues is the same array SecureSettings
 * loaded, so openSession writes back exactly the fields onResume read.
 */
package com.dalveno.questsam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class leads users to activation or to setting a PIN where these are missing, and otherwise
 * asks for the PIN (or biometrics) before the main screen.
 */
public class Gate extends AppCompatActivity {
    /**
     * This is the same array object as storage.values, so changes made here are what joinValues
     * writes back. It is set only in onResume, so checkPin and openSession rely on onResume having
     * run first.
     */
    String[] storedValues;                      // values held by the stored settings
    private SecureSettings storage;             // read/write access to the stored settings
    private EditText pinInput;                  // digits for passcode
    private Button unlockButton;                // check passcode
    private BiometricPrompt biometricPrompt;    // biometric authentication instead of passcode

    /**
     * Sets up the view.
     * @param savedInstanceState - saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate);
        pinInput = findViewById(R.id.txtPin);
        unlockButton = findViewById(R.id.btnUnlock);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPin();
            }
        });
        // The prompt is built here but only shown from onResume. Only success is handled, so an
        // error or the negative button leaves the PIN field as the way in.
        biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        openSession();
                    }
                });
    }

    /**
     * Sends users where the stored settings lead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The settings are reloaded on every resume, so fields that Activate or AppPin changed
        // while this screen was away are seen on return.
        storage = new SecureSettings(this);
        storedValues = storage.values;
        // The order matters. A missing grant goes to Activate before the PIN is looked at, so a
        // fresh install passes through activation first and PIN setup on a later resume.
        if (storedValues[3].isEmpty()) {
            handOn(Activate.class);
        } else if (storedValues[6].isEmpty()) {
            handOn(AppPin.class);
        } else if (storedValues[5].equals("1") && BiometricManager.from(this).canAuthenticate()
                == BiometricManager.BIOMETRIC_SUCCESS) {
            // The prompt's negative button offers the PIN instead. With biometrics off or
            // unavailable, nothing is shown and the PIN field waits.
            biometricPrompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.app_name))
                    .setNegativeButtonText(getString(R.string.use_pin))
                    .build());
        }
    }

    /**
     * Opens the next screen and closes this one.
     * @param next - activity to open.
     */
    private void handOn(Class<?> next) {
        // finish removes the gate, so it is not left beneath the screen it hands on to.
        startActivity(new Intent(getApplicationContext(), next));
        finish();
    }

    /**
     * Compares the hashed pin with the stored one.
     */
    private void checkPin() {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
        }
        digest.update(pinInput.getText().toString().getBytes(StandardCharsets.UTF_8));
        // The digest is left-padded to 64 lowercase hex digits, so a hash that starts with a zero
        // byte still has the full length. This is the same form AppHarness.sha256Hex builds for
        // field 6.
        String pSignature = String.format("%064x", new BigInteger(1, digest.digest()));
        // On a mismatch, a dialog that only dismisses is shown, and the typed digits stay in the
        // field.
        if (pSignature.equals(storedValues[6])) {
            openSession();
        } else {
            AlertDialog messenger = new AlertDialog.Builder(this).create();
            messenger.setTitle("Attention");
            messenger.setMessage("Incorrect PIN.");
            messenger.setButton(DialogInterface.BUTTON_POSITIVE, "Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            messenger.show();
        }
    }

    /**
     * Renews the session time and opens the main screen.
     */
    private void openSession() {
        // TimestampChecker.isExpired measures its ten minutes from this fresh minute. The save
        // happens before handing on, so the renewed time is stored before this screen finishes.
        storedValues[7] = new TimestampChecker().getTimestamp();
        storage.saveValues(storage.joinValues(storedValues));
        handOn(MainTabBar.class);
    }
}
