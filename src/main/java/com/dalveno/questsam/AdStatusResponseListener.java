/*
 * Handles the answer to an ad lock status request and writes the result straight into
 * UnlockFragment's shared fields. A good answer stores the user's full name and the ad lock state,
 * then redraws the screen through updateLockUi. While an unlock is pending, an unlocked answer
 * ends polling and a locked answer counts one more poll. An error answer allows up to three timed
 * retries before it shows a dialog.
 */
package com.dalveno.questsam;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class AdStatusResponseListener implements Response.Listener<String> {
    final UnlockFragment fragment;
    final View view;

    AdStatusResponseListener(UnlockFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onResponse(String response) {
        // A body with no brace cannot be a JSON object, so it goes to the bad response dialog and
        // never reaches the parser.
        if (response.contains("{")) {
            try {
                JSONObject responseJson = new JSONObject(response);
                // If the Error, Data, user_fullname or Locked key is missing, getString or
                // getJSONObject throws JSONException, and the catch below handles it.
                if (responseJson.getString("Error").equals("false")) {
                    String fullName = responseJson.getJSONObject("Data").getString("user_fullname");
                    // The full name is also stored through Globals.setUserFullName, which the
                    // idg listener does not do.
                    Globals.getInstance().setUserFullName(fullName);
                    fragment.userNameLabel.setText(fullName);
                    if (responseJson.getJSONObject("Data").getString("Locked").equals("No")) {
                        fragment.adRetryCount = 0;
                        // The success dialog appears only when this answer ends an unlock that was
                        // submitted, not on a plain status check.
                        if (fragment.adUnlockPending) {
                            fragment.showDialog("Success", "Your account is unlocked.", true, view);
                        }
                        fragment.adLockState = "false";
                        fragment.adUnlockPending = false;
                        // adPollRunnable is the task the poll task stored in the fragment on its
                        // last run, so removing it stops the repeating checks.
                        fragment.adHandler.removeCallbacks(fragment.adPollRunnable);
                        // Update UI.
                        fragment.updateLockUi();
                    } else {
                        fragment.adLockState = "true";
                        fragment.updateLockUi();
                        if (fragment.adUnlockPending) {
                            fragment.adPollCount += 1;
                            // Warn after 20 polls.
                            if (fragment.adPollCount == 20) {
                                fragment.showDialog("Attention", "The process is taking too long. Please try again later.", true, view);
                                // The poll task reposts itself every 1500 ms, so 20 locked answers
                                // take roughly 20 × 1.5 s = 30 s. Resetting to 0 repeats the
                                // warning after every further 20 polls.
                                fragment.adPollCount = 0;
                            }
                        }
                    }
                } else { // Something wrong in processing request.
                    // An error answer stops polling, and the retry timer below takes over and restarts it.
                    if (fragment.adUnlockPending) {
                        fragment.adHandler.removeCallbacks(fragment.adPollRunnable);
                        fragment.adPollCount = 0;
                    }
                    // Display error after 3 retries.
                    if (fragment.adRetryCount == 3) {
                        // Trace: the first three error answers raise the count to 1, 2 and 3, and
                        // each one schedules a retry. The fourth finds 3, resets the count to 0
                        // and shows the dialog instead.
                        fragment.adRetryCount = 0;
                        fragment.showDialog("Attention", "Unable to connect to server. Please try again.", true, view);
                    } else {
                        fragment.adRetryCount += 1;
                        // The timer keeps this listener so that, after its 1000 ms run, it can
                        // reach the same fragment and view.
                        new AdStatusRetryTimer(this,1000, 1000).start();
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
