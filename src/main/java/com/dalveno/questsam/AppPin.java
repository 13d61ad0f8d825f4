/*
 * Lets the user pick a PIN and, on devices that report usable biometrics, switch on a biometric
 * flag. The PIN is stored only as a SHA-256 hex digest in storedValues[6]. The flag is stored in
 * storedValues[5] as "1" or an empty string. Every change writes the whole array back through
 * joinValues and saveValues. An accepted PIN moves on to Gate, a rejected one shows a retry
 * dialog, and Cancel opens the Error screen.
 */
package com.dalveno.questsam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class lets users set their own PIN and, where the device supports it, turn on biometric authentication.
 */
public class AppPin extends AppCompatActivity {
    protected Context context;                  // this activity
    String[] storedValues;                      // values held by the stored settings
    private Button setPinButton,                // to save passcode
            cancelButton;                       // show message via Error class
    private SecureSettings storage;             // read/write access to the stored settings
    /**
     * Made visible and given a listener only when canAuthenticate returns BIOMETRIC_SUCCESS.
     */
    private CheckBox fingerprintBox;            // turn on biometric authentication (will display only if device supports)
    private EditText pinInput;                  // digits for passcode
    private BiometricManager biometricManager;  // tells whether the device can use biometrics

    /**
     * Sets up the view.
     * @param savedInstanceState - saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_pin);
        this.findViewById(R.id.pinCont).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard(AppPin.this);
                }
            }
        });
        pinInput = findViewById(R.id.txtPin);
        setPinButton = findViewById(R.id.btnSet);
        cancelButton = findViewById(R.id.btnCancel);
        fingerprintBox = findViewById(R.id.chkbFingerPrint);
        // store hashed pin
        setPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePin();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Error.class));
            }
        });
        context = this;
        storage = new SecureSettings(context);
        storedValues = storage.values;
        biometricManager = BiometricManager.from(this);
        // For any other canAuthenticate result the checkbox keeps its layout visibility and has no
        // click listener, so it stores nothing.
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            fingerprintBox.setVisibility(View.VISIBLE);
            fingerprintBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved right away on each click, separately from the PIN, so it
                    // persists even if no PIN is ever set.
                    if (fingerprintBox.isChecked()) {
                        storedValues[5] = "1";
                        storage.saveValues(storage.joinValues(storedValues));
                    } else {
                        storedValues[5] = "";
                        storage.saveValues(storage.joinValues(storedValues));
                    }
                }
            });
        }
    }

    /**
     * Stores the hashed pin and goes on to the Gate screen.
     */
    private void savePin() {
        String pin = pinInput.getText().toString();
        // do not store pin if it is too short or not allowed
        if (pin.length() > 5 && ApiHelper.isNotCommonNumber(pin)) {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException ex) {
            }
            digest.update(pin.getBytes(StandardCharsets.UTF_8));
            byte[] hash = digest.digest();
            // The digest is formatted as 64 zero-padded hex characters, the same format used for
            // the request signature in Activate.
            String pSignature = String.format("%064x", new BigInteger(1, hash));
            storedValues[6] = pSignature;
            storage.saveValues(storage.joinValues(storedValues));
            // Gate is opened only after the hash has been saved, and finish removes this screen
            // from the back stack.
            startActivity(new Intent(getApplicationContext(), Gate.class));
            finish();
        } else {
            // display warning
            AlertDialog messenger = new AlertDialog.Builder(this).create();
            messenger.setTitle("Attention");
            messenger.setMessage("PIN must be at least 6 digits and cannot be common.");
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
     * Hides the keyboard.
     * @param activity - bind to current activity.
     */
    public static void hideKeyboard(Activity activity) {
        // Hides the keyboard using the window token of the view that currently has focus.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
}
