/*
 * Shows whether the user's account is locked under two lock states, ad and idg, and lets the user
 * ask for an unlock with a switch. On each resume or refresh, it checks the session's age,
 * confirms the server answers /status, gets a token, and then queries both lock statuses. The
 * response listener classes write into this fragment's package-private fields and call
 * updateLockUi, showDialog and the check methods. An accepted unlock starts polling on that
 * state's Handler until its status listener reads the account as unlocked. Every request except
 * /status carries a SHA-256 signature header, and every request except /status and the token
 * request also carries the bearer token.
 */
package com.dalveno.questsam;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockFragment extends Fragment {

    /**
     * The switch and button handlers pass rootView as the view, so their dialogs and requests use
     * the inflated layout's context.
     */
    private View rootView;
    /**
     * Supplies the timestamps that are signed in headers, and decides expiry from the time stored
     * in settings[7].
     */
    private TimestampChecker session;
    private String[] settings;
    /**
     * settings is read from this object's values at creation, and requestOauthToken writes it back
     * to this object.
     */
    private SecureSettings preferences;

    /**
     * Only the latest request of each kind is kept in these fields, so onDestroyView can cancel
     * them.
     */
    private StringRequest statusRequest,
            oauthRequest,
            adStatusRequest,
            adUnlockRequest,
            idgStatusRequest,
            idgUnlockRequest;

    private ProgressBar loadingBar;
    /**
     * Package-private because the status listeners write the user's full name into it.
     */
    TextView userNameLabel;
    private TextView lockStatusLabel;
    private TextView unlockTipLabel;
    private Switch adUnlockSwitch;
    private ImageButton checkButton;
    private AlertDialog dialog;

    /**
     * Only a good /status answer sets this to true. Each request method checks it first and shows
     * the unable-to-connect dialog when it is false.
     */
    boolean connected = false;
    boolean authenticated = false;
    /**
     * Lock states are the strings "true", "false" or "" for not yet known. Both start unknown.
     */
    String adLockState = "";
    String idgLockState = "";
    /**
     * The unlock listeners set this flag when the server accepts an unlock, and the status
     * listeners clear it when the account reads unlocked. While it is true, errors restart the
     * poll task instead of sending a single check.
     */
    boolean adUnlockPending = false;
    boolean idgUnlockPending = false;
    /**
     * Poll counts trigger a warning at 20 and then reset. Retry counts allow three retries before
     * an error dialog.
     */
    int adPollCount = 0;
    int idgPollCount = 0;
    int adRetryCount = 0;
    int idgRetryCount = 0;

    /**
     * Each state has its own Handler, so removing one state's poll task leaves the other's
     * running.
     */
    Handler adHandler = new Handler();
    Handler idgHandler = new Handler();
    /**
     * Each poll task sets this field when it runs, so listeners and retry timers always act on the
     * current task.
     */
    Runnable adPollRunnable;
    Runnable idgPollRunnable;

    /**
     * Builds a new AlertDialog from view's context each time. With addButton false, the dialog has
     * no button and ignores outside touches, so it stays open until the back key or the next
     * showDialog call closes it.
     */
    final void showDialog(String title, String message, boolean addButton, View view) {
        // Only one dialog is kept. The old one is dismissed before the field is replaced, or it would
        // stay on screen with no reference left to close it.
        if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
        dialog = new AlertDialog.Builder(view.getContext()).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        if (addButton) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Redraws the lock label, tip, switch and loading bar from the two lock states. It changes
     * nothing when neither branch matches.
     */
    final void updateLockUi() {
        // Because && binds tighter than ||, this reads: ad is "true", or idg is "true" while ad is
        // known. Traces: ad "true" with idg "" gives LOCKED, and ad "false" with idg "true" gives
        // LOCKED. Ad "" with idg "true" matches neither branch, and the bar stays visible.
        if (adLockState.equals("true") || (idgLockState.equals("true") && !adLockState.equals("")) && !idgLockState.equals("")) {
            loadingBar.setVisibility(View.INVISIBLE);
            // setChecked calls the switch listener only when the state actually changes. Here it
            // arrives with isChecked false while one state is "true", so the listener does
            // nothing.
            adUnlockSwitch.setChecked(false);
            lockStatusLabel.setText("LOCKED");
            unlockTipLabel.setText("Unlock ->");
        } else if (adLockState.equals("false") && idgLockState.equals("false")) {
            loadingBar.setVisibility(View.INVISIBLE);
            // This calls the switch listener with isChecked true. It resets the counters and calls
            // both submit methods, which send no request because both states are "false". Each
            // submit method still runs its session expiry check first.
            adUnlockSwitch.setChecked(true);
            lockStatusLabel.setText("NOT LOCKED");
            unlockTipLabel.setText("");
            resetCounters();
        }
    }

    /**
     * Posts app_id to /profile/ad/unlock/status with signed, token-bearing headers. A new
     * AdStatusResponseListener for this view handles the answer. The token request,
     * AdUnlockPollTask and AdStatusRetryTimer call this method.
     */
    final void checkAdUnlockStatus(View view) {
        if (connected) {
            // Only updateLockUi (when a branch matches) and a failed token request hide the bar
            // again.
            loadingBar.setVisibility(View.VISIBLE);
            // Request status from API.
            adStatusRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/profile/ad/unlock/status"),
                    new AdStatusResponseListener(this, view),
                    // Error handler.
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showDialog("Attention", "Something went wrong while checking lock status. Please try again later.", true, view);
                        }
                    }
            ) {
                // Override header with token authentication.
                public Map<String, String> getHeaders() {
                    // Volley calls this when it sends the request, so signTime is read at send
                    // time rather than when the request is built.
                    Map<String, String> headers = new HashMap<String, String>();
                    String signTime = session.getTimestamp();
                    String sigInput = ApiHelper.computeSignature(settings[0], signTime);
                    // SHA-256 hash of sigInput
                    MessageDigest digest = null;
                    try {
                        digest = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e) {
                        /* noop */
                    }
                    digest.update(sigInput.getBytes(StandardCharsets.UTF_8));
                    byte[] hash = digest.digest();
                    // Signum 1 keeps the 32-byte digest positive. %064x pads it with leading zeros
                    // to 64 hex digits, so a digest whose first byte is 0x00 still prints at full
                    // length.
                    String sigHash = String.format("%064x", new BigInteger(1, hash));
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    // settings[4] holds the token that requestOauthToken last saved.
                    headers.put("Authorization", "Bearer " + settings[4]);
                    headers.put("Authorization2", sigHash);
                    return headers;
                }

                // Add POST parameters.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("app_id", settings[0]);
                    return params;
                }
            };
            // With caching off, Volley neither stores nor serves this answer from its cache, so
            // each poll reaches the server.
            adStatusRequest.setShouldCache(false);
            // Add request to queue.
            Volley.newRequestQueue(view.getContext()).add(adStatusRequest);
        } else {
            showDialog("Attention", "Unable to connect to server. Please try again.", true, view);
        }
    }

    /**
     * Starts the chain. It returns to Gate if the session has expired. Otherwise it sends GET
     * /status, and a good answer sets connected and moves on to requestOauthToken. Any other
     * result, including a network error, opens the Error activity.
     */
    private void checkStatus(final View view) {
        // settings[7] is the time that requestOauthToken stored with the last token.
        if (session.isExpired(settings[7])) {
            // Session expired: go back to the gate screen.
            startActivity(new Intent(view.getContext(), Gate.class));
        } else {
            statusRequest = new StringRequest(Request.Method.GET, ApiHelper.buildUrl("/status"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response.contains("{")) {
                                try {
                                    JSONObject responseJson = new JSONObject(response);
                                    if (responseJson.getString("Error").equals("false")) {
                                        // connected must be true before requestOauthToken runs, or
                                        // that method only shows the unable-to-connect dialog.
                                        connected = true;
                                        // Proceed to authorization.
                                        requestOauthToken(view);
                                    } else {
                                        // Remote server error.
                                        startActivity(new Intent(view.getContext(), Error.class));
                                    }
                                } catch (JSONException e) {
                                    // Received data is corrupted.
                                    startActivity(new Intent(view.getContext(), Error.class));
                                }
                            } else {
                                // Response is not JSON.
                                startActivity(new Intent(view.getContext(), Error.class));
                            }
                        }
                    },
                    // Error handler.
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            startActivity(new Intent(view.getContext(), Error.class));
                        }
                    }
            ) {
                // Add headers.
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("", "");
                    return params;
                }
            };
            statusRequest.setShouldCache(false);
            // Add request to queue.
            Volley.newRequestQueue(view.getContext()).add(statusRequest);
        }
    }

    /**
     * Works like checkAdUnlockStatus, but posts to /profile/idg/unlock/status and sends the answer
     * to IdgStatusResponseListener.
     */
    final void checkIdgUnlockStatus(View view) {
        if (connected) {
            // Stays visible until updateLockUi can decide on a state, or until the token request
            // fails.
            loadingBar.setVisibility(View.VISIBLE);
            // Request status from API.
            idgStatusRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/profile/idg/unlock/status"),
                    new IdgStatusResponseListener(this, view),
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            showDialog("Attention", "Something went wrong while checking lock status. Please try again later.", true, view);
                        }
                    }
            ) {
                // Override header with token authentication.
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    String signTime = session.getTimestamp();
                    String sigInput = ApiHelper.computeSignature(settings[0], signTime);
                    // SHA-256 hash of sigInput
                    MessageDigest digest = null;
                    try {
                        digest = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e) {
                        /* noop */
                    }
                    digest.update(sigInput.getBytes(StandardCharsets.UTF_8));
                    byte[] hash = digest.digest();
                    String sigHash = String.format("%064x", new BigInteger(1, hash));
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("Authorization", "Bearer " + settings[4]);
                    headers.put("Authorization2", sigHash);
                    return headers;
                }

                // Add POST parameters.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("app_id", settings[0]);
                    return params;
                }
            };
            idgStatusRequest.setShouldCache(false);
            Volley.newRequestQueue(view.getContext()).add(idgStatusRequest);
        } else {
            showDialog("Attention", "Unable to connect to server. Please try again.", true, view);
        }
    }

    /**
     * Gets a bearer token by posting app_id and app_grant (settings[0] and settings[3]) with only
     * the signature header. A good answer stores the token and its time, saves settings, and
     * starts both status checks.
     */
    private void requestOauthToken(final View view) {
        if (connected) {
            loadingBar.setVisibility(View.VISIBLE);
            oauthRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/oauth/token"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                if (responseJson.getString("Error").equals("false")) {
                                    authenticated = true;
                                    // isExpired compares against this time on the next checkStatus
                                    // or submit.
                                    settings[7] = session.getTimestamp();
                                    settings[4] = responseJson.getJSONObject("Data").getString("token");
                                    // Save credentials.
                                    preferences.saveValues(preferences.joinValues(settings));
                                    // Check lock status.
                                    checkAdUnlockStatus(view);
                                    // The two status requests go out back to back, so their
                                    // answers can arrive in either order. updateLockUi settles the
                                    // screen only when the states it tests are known.
                                    checkIdgUnlockStatus(view);
                                } else {
                                    authenticated = false;
                                }
                                // By this point authenticated was set in this answer, so this is
                                // true only when Error was not "false".
                                if (!authenticated) {
                                    loadingBar.setVisibility(View.INVISIBLE);
                                    // Display error.
                                    startActivity(new Intent(view.getContext(), Error.class));
                                }
                            } catch (JSONException e) {
                                // Received data is corrupted.
                                startActivity(new Intent(view.getContext(), Error.class));
                            }
                        }
                    },
                    // Error handler.
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            startActivity(new Intent(view.getContext(), Error.class));
                        }
                    }
            ) {
                // Add header with non-token authentication.
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    String signTime = session.getTimestamp();
                    String sigInput = ApiHelper.computeSignature(settings[0], signTime);
                    // SHA-256 hash of sigInput
                    MessageDigest digest = null;
                    try {
                        digest = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e) {
                        /* noop */
                    }
                    digest.update(sigInput.getBytes(StandardCharsets.UTF_8));
                    byte[] hash = digest.digest();
                    String sigHash = String.format("%064x", new BigInteger(1, hash));
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    // There is no Authorization header, because this request is what obtains the
                    // token.
                    headers.put("Authorization2", sigHash);
                    return headers;
                }

                // Add POST parameters.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("app_id", settings[0]);
                    params.put("app_grant", settings[3]);
                    return params;
                }
            };
            oauthRequest.setShouldCache(false);
            // Add request to queue.
            Volley.newRequestQueue(view.getContext()).add(oauthRequest);
        } else {
            showDialog("Attention", "Unable to connect to server. Please try again.", true, view);
        }
    }

    /**
     * Called when the switch turns on and when both states read "false".
     */
    private void resetCounters() {
        adPollCount = 0;
        idgPollCount = 0;
        adRetryCount = 0;
        idgRetryCount = 0;
    }

    /**
     * Sends the ad unlock request after the same session check as checkStatus. It sends nothing
     * when adLockState is "false", so both "true" and the unknown "" lead to a request.
     */
    private void submitAdUnlock(final View view) {
        if (session.isExpired(settings[7])) {
            // Session expired: go back to the gate screen.
            startActivity(new Intent(view.getContext(), Gate.class));
        } else if (!adLockState.equals("false")) { // Send unlock request if not unlocked.
            if(connected) {
                loadingBar.setVisibility(View.VISIBLE);
                // Shows a dialog with no button, which stays open until the unlock answer's dialog
                // or another showDialog call replaces it.
                showDialog("Processing", "Please wait while we process your request.", false, view);
                // Request unlock from API.
                adUnlockRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/profile/ad/unlock"),
                        new AdUnlockResponseListener(this, view), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showDialog("Attention", "Something went wrong while submitting your request. Please try again later.", true, view);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        String signTime = session.getTimestamp();
                        String sigInput = ApiHelper.computeSignature(settings[0], signTime);
                        // SHA-256 hash of sigInput
                        MessageDigest digest = null;
                        try {
                            digest = MessageDigest.getInstance("SHA-256");
                        } catch (NoSuchAlgorithmException e) {
                            /* noop */
                        }
                        digest.update(sigInput.getBytes(StandardCharsets.UTF_8));
                        byte[] hash = digest.digest();
                        String sigHash = String.format("%064x", new BigInteger(1, hash));
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        headers.put("Authorization", "Bearer " + settings[4]);
                        headers.put("Authorization2", sigHash);
                        return headers;
                    }

                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("app_id", settings[0]);
                        return params;
                    }
                };
                // Caching is off so that every unlock request reaches the server.
                adUnlockRequest.setShouldCache(false);
                Volley.newRequestQueue(view.getContext()).add(adUnlockRequest);
            } else {
                showDialog("Attention", "Unable to connect to server. Please try again.", true, view);
            }
        }
    }

    /**
     * Works like submitAdUnlock for idg: it checks expiry, skips when idgLockState is "false", and
     * otherwise posts to /profile/idg/unlock.
     */
    private void submitIdgUnlock(final View view) {
        if (session.isExpired(settings[7])) {
            startActivity(new Intent(view.getContext(), Gate.class));
        } else if (!idgLockState.equals("false")) {
            if (connected) {
                loadingBar.setVisibility(View.VISIBLE);
                showDialog("Processing", "Please wait while we process your request.", false, view);
                idgUnlockRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/profile/idg/unlock"),
                        new IdgUnlockResponseListener(this, view), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showDialog("Attention", "Something went wrong while submitting your request. Please try again later.", true, view);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        String signTime = session.getTimestamp();
                        String sigInput = ApiHelper.computeSignature(settings[0], signTime);
                        // SHA-256 hash of sigInput
                        MessageDigest digest = null;
                        try {
                            digest = MessageDigest.getInstance("SHA-256");
                        } catch (NoSuchAlgorithmException e) {
                            /* noop */
                        }
                        digest.update(sigInput.getBytes(StandardCharsets.UTF_8));
                        byte[] hash = digest.digest();
                        String sigHash = String.format("%064x", new BigInteger(1, hash));
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        headers.put("Authorization", "Bearer " + settings[4]);
                        headers.put("Authorization2", sigHash);
                        return headers;
                    }

                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("app_id", settings[0]);
                        return params;
                    }
                };
                idgUnlockRequest.setShouldCache(false);
                Volley.newRequestQueue(view.getContext()).add(idgUnlockRequest);
            } else {
                showDialog("Attention", "Unable to connect to server. Please try again.", true, view);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only sets up views and handlers here. The first server traffic starts in onResume.
        rootView = inflater.inflate(R.layout.fragment_unlock, container, false);
        // Initialize session object.
        session = new TimestampChecker();
        // Initialize preference manager.
        preferences = new SecureSettings(rootView.getContext());
        // Indexes read elsewhere in this class are 0, 3, 4 and 7.
        settings = preferences.values;
        // Initialize UI elements.
        loadingBar = rootView.findViewById(R.id.loadingGif);
        userNameLabel = rootView.findViewById(R.id.lblUserName);
        lockStatusLabel = rootView.findViewById(R.id.lblLockedStatus);
        unlockTipLabel = rootView.findViewById(R.id.lblnlockTip);
        unlockTipLabel.setText("");
        adUnlockSwitch = rootView.findViewById(R.id.switchADUnlock);
        adUnlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching off while both states are unlocked is undone. setChecked(true) calls
                // this listener again with isChecked true, which resets the counters and calls
                // both submit methods, and they send nothing. Switching off while a state is
                // locked or unknown does nothing.
                if (adLockState.equals("false") && idgLockState.equals("false") && !isChecked) {
                    showDialog("Attention", "You're not locked at the moment. You may recheck lock status if incorrect.", true, rootView);
                    adUnlockSwitch.setChecked(true);
                } else if (isChecked) {
                    // Each submit method skips its own state when it reads "false", so only states
                    // that are locked or unknown get an unlock request.
                    resetCounters();
                    submitAdUnlock(rootView);
                    submitIdgUnlock(rootView);
                }
            }
        });
        checkButton = rootView.findViewById(R.id.btnUnlockCheck);
        checkButton.setImageDrawable(new BitmapDrawable(getResources(), VectorIcons.getRefreshIcon()));
        checkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Refresh reruns the whole chain, including a new token request, not just the two
                // status checks.
                checkStatus(rootView);
            }
        });
        Globals.getInstance().setCurrentTab("");

        ImageView settingsButton = rootView.findViewById(R.id.settings);
        settingsButton.setImageDrawable(new BitmapDrawable(getResources(), VectorIcons.getNotesIcon()));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Intent intent = new Intent(getContext(), Settings.class);
                // The tab is set after the "" from onCreateView, and just before Settings starts
                // and this activity finishes.
                Globals.getInstance().setCurrentTab("navigation_unlock");
                startActivity(intent);
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled Volley request delivers nothing to its listeners, so no answer touches these
        // views after they are gone.
        if (statusRequest != null) {
            statusRequest.cancel();
            statusRequest = null;
        }
        if (adStatusRequest != null) {
            adStatusRequest.cancel();
            adStatusRequest = null;
        }
        if (adUnlockRequest != null) {
            adUnlockRequest.cancel();
            adUnlockRequest = null;
        }
        if (idgStatusRequest != null) {
            idgStatusRequest.cancel();
            idgStatusRequest = null;
        }
        if (oauthRequest != null) {
            oauthRequest.cancel();
            oauthRequest = null;
        }
        if (idgUnlockRequest != null) {
            idgUnlockRequest.cancel();
            idgUnlockRequest = null;
        }
        // Polling of a pending unlock ends with the view, which its answers would update.
        adHandler.removeCallbacksAndMessages(null);
        // Passing null removes every runnable still queued on that Handler, including a poll task
        // that is posted but has not run yet.
        idgHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this fragment gets a new token and rereads both
        // lock states.
        checkStatus(rootView);
    }

}
