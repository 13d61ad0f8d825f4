/*
 * Handles the answer to an idg lock status request and updates UnlockFragment's idg fields. It
 * puts the user's name in the label and redraws the screen. While an unlock is pending, it stops
 * or counts polls. Error answers get three timed retries before a dialog. It mirrors the ad status
 * listener, working on the idg fields and handler.
 */
package com.dalveno.questsam;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class IdgStatusResponseListener implements Response.Listener<String> {
    final UnlockFragment fragment;
    final View view;

    IdgStatusResponseListener(UnlockFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onResponse(String response) {
        // A body with no brace cannot be JSON, so it gets the bad response dialog and is not
        // parsed.
        if (response.contains("{")) {
            try {
                JSONObject responseJson = new JSONObject(response);
                // Missing keys make the org.json getters throw JSONException, which ends in the
                // catch below.
                if (responseJson.getString("Error").equals("false")) {
                    fragment.userNameLabel.setText(responseJson.getJSONObject("Data").getString("user_fullname"));
                    if (responseJson.getJSONObject("Data").getString("Locked").equals("No")) {
                        fragment.idgRetryCount = 0;
                        // The success dialog appears only when an idg unlock submitted from this
                        // screen has now gone through.
                        if (fragment.idgUnlockPending) {
                            fragment.showDialog("Success", "Your account is unlocked.", true, view);
                        }
                        fragment.idgLockState = "false";
                        fragment.idgUnlockPending = false;
                        // Removes the task that IdgUnlockPollTask last stored, which ends the
                        // repeating idg checks.
                        fragment.idgHandler.removeCallbacks(fragment.idgPollRunnable);
                        // Update UI.
                        fragment.updateLockUi();
                    } else {
                        fragment.idgLockState = "true";
                        fragment.updateLockUi();
                        if (fragment.idgUnlockPending) {
                            fragment.idgPollCount += 1;
                            // Warn after 20 polls.
                            if (fragment.idgPollCount == 20) {
                                fragment.showDialog("Attention", "The process is taking too long. Please try again later.", true, view);
                                // At one poll per 1500 ms, 20 locked answers take roughly 30 s.
                                // The reset repeats the warning every 20 polls after that.
                                fragment.idgPollCount = 0;
                            }
                        }
                    }
                } else { // Something wrong in processing request.
                    // An error answer stops polling, and the retry timer below takes over and restarts it.
                    if (fragment.idgUnlockPending) {
                        fragment.idgHandler.removeCallbacks(fragment.idgPollRunnable);
                        fragment.idgPollCount = 0;
                    }
                    // Display error after 3 retries.
                    if (fragment.idgRetryCount == 3) {
                        // Trace: error answers one to three take the count to 1, 2 and 3, each
                        // with a retry. The fourth finds 3, resets the count and shows the dialog.
                        fragment.idgRetryCount = 0;
                        fragment.showDialog("Attention", "Unable to connect to server. Please try again.", true, view);
                    } else {
                        fragment.idgRetryCount += 1;
                        // Waits 1000 ms, then either reposts the poll task or sends a new idg
                        // status check.
                        new IdgStatusRetryTimer(this,1000, 1000).start();
                    }
                }
            } catch (JSONException e) {
                fragment.showDialog("Attention", "Something went wrong while checking lock status. Please try again later.", true, view);
            }
        } else {
            fragment.showDialog("Attention", "Bad response. Please try again later.", true, view);
        }
    }
}
