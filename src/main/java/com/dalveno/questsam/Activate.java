/*
 * Collects a four-part activation code and activates the app against the API. onCreate wires the
 * views and loads the stored settings into storedValues. onResume either sends the user to Gate
 * when the timestamp in storedValues[7] has expired, or runs a status request whose success sets
 * serverOk. submitActivation only posts the code once serverOk is true, and it signs the request
 * with a hashed header. On success the new timestamp and grant are saved and the OK button leads
 * to MainTabBar. Network and parse failures open the Error screen.
 */
package com.dalveno.questsam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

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

/**
 * This class implements the activation screen, activates the application via SAM API. The activation code is
 * entered in four EditText views. The server status is checked when the screen is resumed.
 */
public class Activate extends AppCompatActivity {
    /**
     * Set to true only by the status response listener and never set back to false here, so one
     * good check lets every later submit in this activity go through.
     */
    boolean serverOk = false;                       // initially, we assume the server is not available
    /**
     * Written only inside the activation response listener, after the server has answered.
     */
    boolean activated = false;                      // result of the last activation attempt
    /**
     * Indices used here: 0 is sent as app_id and signs requests, 3 receives app_grant, and 7 holds
     * the timestamp that onResume checks; edits are persisted through joinValues and saveValues.
     */
    String[] storedValues;                          // values held by the stored settings
    protected Context context;                      // this activity
    private SecureSettings storage;                 // read/write access to the stored settings
    private TimestampChecker session;               // time check
    private ProgressBar loadingBar;                 // show progress
    private Intent verifyIntent;                    // manage user generating an activation code.
    private Button needCodeButton,                  // go to verify class
            sendButton;                             // triggers HTTP request with api
    private EditText code0Input,                    // activation code parts
            code1Input,
            code2Input,
            code3Input;
    StringRequest activateRequest,                  // activation api request
            statusRequest;                          // check for available server

    /**
     * Sets up the view.
     * @param savedInstanceState - saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        // Tapping the container moves focus to it, and that focus hides the soft keyboard.
        this.findViewById(R.id.activateCont).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard(Activate.this);
                }
            }
        });
        loadingBar = findViewById(R.id.loadingGif);
        code0Input = findViewById(R.id.code0);
        code1Input = findViewById(R.id.code1);
        code2Input = findViewById(R.id.code2);
        code3Input = findViewById(R.id.code3);
        // Each of the first three fields passes focus to the next once its text is exactly 4
        // characters, so typing flows code0, code1, code2, code3; code3 has no watcher, and a
        // paste that jumps straight to 5 characters does not advance.
        code0Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                if (txt.length() == 4) {
                    code1Input.requestFocus();
                }
            }
        });
        code1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                if (txt.length() == 4) {
                    code2Input.requestFocus();
                }
            }
        });
        code2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                if (txt.length() == 4) {
                    code3Input.requestFocus();
                }
            }
        });
        needCodeButton = findViewById(R.id.btnNeed);
        sendButton = findViewById(R.id.btnSend);
        // view activation code instruction.
        needCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is assigned later in onCreate, but a click can only arrive after
                // onCreate returns, so it is set by then. The flags clear the task so Verify
                // becomes its root.
                verifyIntent = new Intent(context.getApplicationContext(), Verify.class);
                verifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(verifyIntent);
                finish();
            }
        });
        // click listener for sending form with activation code.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitActivation();
            }
        });
        // general settings, need check for server.
        context = this;
        session = new TimestampChecker();
        storage = new SecureSettings(context);
        storedValues = storage.values;
    }

    /**
     * Performs cleanup.
     */
    @Override
    protected void onDestroy() {
        // Cancelling the pending Volley requests stops their listeners from being called later,
        // when they would start activities or touch views from this destroyed activity.
        super.onDestroy();
        loadingBar = null;
        needCodeButton = null;
        sendButton = null;
        code0Input = null;
        code1Input = null;
        code2Input = null;
        code3Input = null;
        storedValues = null;
        context = null;
        storage = null;
        session = null;
        if (activateRequest != null) {
            activateRequest.cancel();
            activateRequest = null;
        }
        if (statusRequest != null) {
            statusRequest.cancel();
            statusRequest = null;
        }
    }

    /**
     * Checks server availability on entry.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // storedValues[7] is the timestamp written on a successful activation; TimestampChecker
        // decides whether it is expired. Because this runs on every resume, the server check is
        // repeated each time the screen returns to the foreground.
        if (session.isExpired(storedValues[7])) {
            startActivity(new Intent(getApplicationContext(), Gate.class));
        } else checkServerStatus();
    }

    /**
     * Displays a message from the server.
     * @param title   - status info.
     * @param message - more detail.
     * @param proceed - either job done (activation) or need to re-enter data.
     */
    private void showMessage(String title, String message, boolean proceed) {
        // With proceed true, OK opens MainTabBar and finishes this screen. With false, OK only
        // dismisses the dialog so the code can be entered again.
        AlertDialog messenger = new AlertDialog.Builder(this).create();
        messenger.setTitle(title);
        messenger.setMessage(message);
        messenger.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (proceed) {
                            startActivity(new Intent(getApplicationContext(), MainTabBar.class));
                            finish();
                        }
                    }
                });
        messenger.show();
    }

    /**
     * Checks the server.
     */
    private void checkServerStatus() {
        // A body without "{" counts as a failure without any parsing. Otherwise the "Error" field
        // must read exactly "false" for serverOk to be set. A missing field or invalid JSON throws
        // JSONException, which also leads to Error.
        String procUrl = ApiHelper.buildUrl("/status");
        statusRequest = new StringRequest(Request.Method.GET, procUrl,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.contains("{")) {
                    startActivity(new Intent(getApplicationContext(), Error.class));
                } else {
                    try {
                        JSONObject root = new JSONObject(response);
                        if (root.getString("Error").equals("false")) serverOk = true;
                        else {
                            // server status reports an error
                            startActivity(new Intent(getApplicationContext(), Error.class));
                        }
                    } catch (JSONException ex) {
                        startActivity(new Intent(getApplicationContext(), Error.class));
                    }
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                startActivity(new Intent(getApplicationContext(), Error.class));
            }
        }) {@Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("", "");
                return parameters;
            }
        };
        // Disabling the cache makes each resume reach the server instead of reusing an earlier
        // answer; a new request queue is created on every call.
        statusRequest.setShouldCache(false);
        Volley.newRequestQueue(this).add(statusRequest);
    }

    /**
     * Sends the activation code.
     */
    private void submitActivation() {
        // Default text, kept when serverOk is false and replaced when the fields are incomplete.
        String message = "Unable to connect to server. Please try again.";
        if (serverOk) {
            // Only the total length is checked: four 4-character parts plus three dashes give
            // 4*4+3 = 19. A split such as 5+3+4+4 also gives 19 and passes, while an empty field
            // gives at most 15 and fails.
            String activationCode = code0Input.getText().toString() + "-" + code1Input.getText().toString() +
                    "-" + code2Input.getText().toString() + "-" + code3Input.getText().toString();
            if (activationCode.length() != 19) message = "All fields required!";
            else {
                // Hides the keyboard and shows progress before the asynchronous POST; the progress
                // bar is hidden again only in the JSON branches below.
                hideKeyboard(this);
                loadingBar.setVisibility(View.VISIBLE);
                String procUrl = ApiHelper.buildUrl("/oauth/activate");
                activateRequest = new StringRequest(Request.Method.POST, procUrl,
                        new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.contains("{")) {
                            showMessage("Attention", "Bad response. Please try again later.", true);
                        } else {
                            try {
                                JSONObject root = new JSONObject(response);
                                if (root.getString("Error").equals("false")) {
                                    // activation completed successfully.
                                    activated = true;
                                    // The timestamp and grant are written into the array and saved
                                    // before the name is parsed. If user_fullname is missing, the
                                    // grant is already stored, but the JSONException still leads
                                    // to the Error screen.
                                    storedValues[7] = session.getTimestamp();
                                    storedValues[3] = root.getJSONObject("Data").getString("app_grant");
                                    storage.saveValues(storage.joinValues(storedValues));
                                    // Splits on a single space and greets with the first word, for
                                    // example "Ana Lima" gives "Ana".
                                    String[] name = TextUtils.split(root.getJSONObject("Data").getString("user_fullname"), " ");
                                    loadingBar.setVisibility(View.INVISIBLE);
                                    showMessage("Success", "Welcome to Example App, " + name[0] + "!", true);
                                }
                                else activated = false;
                                // A rejected code shows a dialog with proceed false, so the user
                                // stays here with the fields intact.
                                if (!activated) {
                                    loadingBar.setVisibility(View.INVISIBLE);
                                    showMessage("Attention", "Incorrect activation code.", false);
                                }
                            } catch (JSONException ex) {
                                startActivity(new Intent(getApplicationContext(), Error.class));
                            }
                        }
                    }
                },
                        new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        startActivity(new Intent(getApplicationContext(), Error.class));
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        String timeStamp = session.getTimestamp();
                        String signature = ApiHelper.computeSignature(storedValues[0], timeStamp);
                        // hash the signature
                        MessageDigest digest = null;
                        try {
                            digest = MessageDigest.getInstance("SHA-256");
                        } catch (NoSuchAlgorithmException ex) {
                        }
                        digest.update(signature.getBytes(StandardCharsets.UTF_8));
                        byte[] hash = digest.digest();
                        // BigInteger(1, hash) reads the digest as a positive number, and %064x
                        // left-pads with zeros. A digest starting with a 0x00 byte would otherwise
                        // print fewer than 64 hex characters.
                        String hSignature = String.format("%064x", new BigInteger(1, hash));
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        headers.put("Authorization2", hSignature);
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> parameters = new HashMap<String, String>();
                        // Sent form-encoded, matching the Content-Type header: the stored app id
                        // and the dashed code built above.
                        parameters.put("app_id", storedValues[0]);
                        parameters.put("activate_key", activationCode);
                        return parameters;
                    }
                };
                activateRequest.setShouldCache(false);
                Volley.newRequestQueue(this).add(activateRequest);
                // Returning here skips the fallback dialog below, since the outcome is reported by
                // the response listeners.
                return;
            }
        }
        // show error message if code has not been entered or server is not responding
        showMessage("Attention", message, false);
    }

    /**
     * Hides the keyboard.
     * @param activity - bind to current activity.
     */
    public static void hideKeyboard(Activity activity) {
        // The window token comes from the view that has focus right now, so the keyboard is hidden
        // for that window.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }
}
