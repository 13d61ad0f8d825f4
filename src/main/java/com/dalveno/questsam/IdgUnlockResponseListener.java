/*
 * Handles the answer to an idg unlock request. A good answer sets idgUnlockPending and starts idg
 * status polling after 1500 ms. A failure shows a dialog, which also replaces the open Processing
 * dialog.
 */
package com.dalveno.questsam;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class IdgUnlockResponseListener implements Response.Listener<String> {
    final UnlockFragment fragment;
    final View view;

    IdgUnlockResponseListener(UnlockFragment fragment, View view) {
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
                    // This flag makes the idg status listener count polls and show the success
                    // dialog once the account reads unlocked.
                    fragment.idgUnlockPending = true;
                    // The first status check runs 1500 ms from now, and the task then reposts
                    // itself at the same interval.
                    fragment.idgHandler.postDelayed(new IdgUnlockPollTask(this), 1500);
                } else {
                    fragment.showDialog("Attention", "Something went wrong while submitting your request. Please try again later.", true, view);
                }
            } catch (JSONException e) {
                fragment.showDialog("Attention", "Something went wrong while submitting your request. Please try again later.", true, view);
            }
        } else {
            fragment.showDialog("Attention", "Bad response. Please try again later.", true, view);
        }
    }
}
