/*
 * Robolectric tests of PIN setup and the Gate screen. A PIN is stored only as its SHA-256 hex
 * hash, and short or patterned PINs are refused. The biometric box appears only where the device
 * reports it can authenticate, and it toggles field 5. The Gate leads through activation and PIN
 * setup before accepting a PIN or biometrics.
 */
package com.dalveno.questsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

public class PinAndGateTest extends AppHarness {

    static AppPin setPin(String pin) {
        // Each call builds a fresh AppPin, so every attempt in a loop starts from the currently
        // stored fields.
        AppPin appPin = Robolectric.buildActivity(AppPin.class).setup().get();
        type(appPin, R.id.txtPin, pin);
        appPin.findViewById(R.id.btnSet).performClick();
        return appPin;
    }

    static void deviceCanAuthenticate(boolean can) {
        // Sets what the framework BiometricManager reports, which the app's checks are expected to
        // follow.
        ShadowBiometricManager device = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        device.setCanAuthenticate(can);
    }

    @Test
    public void pinIsStoredHashedAndGateOpens() throws Exception {
        AppPin appPin = setPin("482915");
        assertEquals("Gate", nextScreen());
        assertTrue(appPin.isFinishing());
        assertEquals(sha256Hex("482915"), settings().values[6]);
    }

    @Test
    public void shortOrCommonPinIsRefused() {
        // The first PIN is one digit too short, and the others are a repeated digit, an ascending
        // run and a descending run, the patterns ApiHelper.isNotCommonNumber rejects.
        for (String pin : new String[] {"48291", "777777", "234567", "987654"}) {
            setPin(pin);
            assertEquals("PIN must be at least 6 digits and cannot be common.", dialogMessage());
        }
        // None of the four attempts may have written field 6.
        assertTrue(settings().values[6].isEmpty());
    }

    @Test
    public void biometricBoxOnlyWhereDeviceCanAuthenticate() {
        deviceCanAuthenticate(false);
        View hidden = Robolectric.buildActivity(AppPin.class).setup().get().findViewById(R.id.chkbFingerPrint);
        assertEquals(View.GONE, hidden.getVisibility());
        deviceCanAuthenticate(true);
        CheckBox box = Robolectric.buildActivity(AppPin.class).setup().get().findViewById(R.id.chkbFingerPrint);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Each tick saves at once, storing "1" when checked and an empty string when cleared.
        box.performClick();
        assertEquals("1", settings().values[5]);
        box.performClick();
        assertEquals("", settings().values[5]);
    }

    @Test
    public void cancelOpensError() {
        Robolectric.buildActivity(AppPin.class).setup().get().findViewById(R.id.btnCancel).performClick();
        assertEquals("Error", nextScreen());
    }

    @Test
    public void gateLeadsToActivateThenPinThenAsksForIt() {
        // With fresh settings field 3 is empty, so Gate hands on to Activate.
        Robolectric.buildActivity(Gate.class).setup();
        assertEquals("Activate", nextScreen());
        activated(DANA, "Dana");
        Robolectric.buildActivity(Gate.class).setup();
        assertEquals("AppPin", nextScreen());
        setPin("482915");
        // Consumes the start of Gate that AppPin made, so later nextScreen calls see only what the
        // Gate below starts.
        nextScreen();

        // An old session time is stored so the final check can see openSession replace it.
        store(7, "202001010000");
        Gate gate = Robolectric.buildActivity(Gate.class).setup().get();
        // One digit differs, so the hash differs and only the dialog appears.
        type(gate, R.id.txtPin, "482916");
        gate.findViewById(R.id.btnUnlock).performClick();
        assertEquals("Incorrect PIN.", dialogMessage());
        type(gate, R.id.txtPin, "482915");
        gate.findViewById(R.id.btnUnlock).performClick();
        assertEquals("MainTabBar", nextScreen());
        assertTrue(gate.isFinishing());
        assertNotEquals("202001010000", settings().values[7]);
    }

    @Test
    public void gateOffersBiometricsWhereTurnedOnAndDeviceCan() throws Exception {
        // Fields 3, 5 and 6 are set directly, so Gate skips activation and PIN setup and goes to
        // the biometric branch.
        store(3, "grant");
        store(5, "1");
        store(6, sha256Hex("482915"));
        deviceCanAuthenticate(true);
        Robolectric.buildActivity(Gate.class).setup();
        // The prompt is shown from onResume, so the test waits until the shadow records it.
        await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals("MainTabBar", nextScreen());
    }
}
