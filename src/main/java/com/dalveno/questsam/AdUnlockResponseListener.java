/*
 * Handles the answer to an ad unlock request. A good answer marks the unlock as pending and starts
 * polling the ad status through AdUnlockPollTask after 1500 ms. Any failure shows a dialog, which
 * replaces the Processing dialog.
 */
package com.dalveno.questsam;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class AdUnlockResponseListener implements Response.Listener<String> {
    final UnlockFragment fragment;
    final View view;

    AdUnlockResponseListener(UnlockFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onResponse(String response) {
        if (response.contains("{")) {
            try {
                JSONObject responseJson = new JSONObject(response);
                if (responseJson.getString("Error").equals("false")) {
                    fragment.updateLockUi();
                    // While adUnlockPending is true, the status listener counts polls and shows
                    // the success dialog when the account reads unlocked.
                    fragment.adUnlockPending = true;
                    // The Processing dialog stays open here until a later showDialog call replaces
                    // it.
                    fragment.adHandler.postDelayed(new AdUnlockPollTask(this), 1500);
                } else {
                    // Process request error.
                    fragment.showDialog("Attention", "Something went wrong while submitting your request. Please try again later.", true, view);
                }
            } catch (JSONException e) {
                fragment.showDialog("Attention", "Something went wrong while submitting your request. Please try again later.", true, view);
            }
        } else { // Response is not JSON.
            fragment.showDialog("Attention", "Bad response. Please try again later.", true, view);
        }
    }
}
