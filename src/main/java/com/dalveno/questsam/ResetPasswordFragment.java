/*
 * Drives a password reset screen. Each resume clears both password fields, checks server status
 * and obtains a bearer token. It then loads the accounts the user may reset, each with a strength
 * rule number, while also fetching the days left until the password expires. The selected
 * accounts' rule numbers choose strength level "1", "2" or "3". validatePassword re-runs on edits
 * and selection changes, ticks the rule checkboxes for that level and sets strengthLevel, which
 * the reset button reads. The account picker keeps rule "3" accounts apart from all others.
 * onDestroyView cancels pending requests and the status timer.
 */
package com.dalveno.questsam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFragment extends Fragment {
    /**
     * Each request is kept in a field so onDestroyView can cancel it if the view is torn down
     * before the response arrives.
     */
    private StringRequest tokenRequest, expiryRequest, resetRequest, statusRequest, optionsRequest;

    /**
     * The single message dialog. The buttonless "Processing" dialog shown through it is closed by
     * loadResetOptions on success and by the reset status timer.
     */
    private AlertDialog alertDialog;
    private View rootView;
    /**
     * Entries used here: [0] is sent as app_id, [3] as app_grant, [4] holds the bearer token and
     * [7] the timestamp passed to session.isExpired. The token and the timestamp are rewritten
     * after each successful token response.
     */
    private String[] appConfig;
    private SecureSettings configStore;
    private TextView passwordExpireLabel, optionalSpecialLabel;
    private EditText newPassword;
    private EditText confirmPassword;
    private CheckBox minLengthCheck, upperCaseCheck, lowerCaseCheck, digitCheck, digitOnlyCheck ,specialCharCheck, passwordMatchCheck;
    private Button resetButton;
    /**
     * Fires five seconds after a successful reset to switch to the status tab; cancelled in
     * onDestroyView.
     */
    private CountDownTimer statusTabTimer;
    private TimestampChecker session;
    /**
     * Set true only after a token response with Error "false". While it is false,
     * refreshPasswordExpiry and submitReset show "Unable to connect" instead of calling the
     * server.
     */
    boolean authenticated = false;
    private boolean busy = false;
    boolean tokenValid = false;
    /**
     * Parallel arrays indexed by position in the options "Data" list. They start empty, so before
     * options load getSelectedRuleNums falls back to "1" and getSelectedGroups is empty.
     */
    String[] targetAliases = {};
    String[] targetGroups = {};
    boolean[] selectedItems = {};
    String[] passwordRuleNums = {};
    /**
     * True when every account whose rule is not "3" is selected; it drives the picker's
     * select/unselect label.
     */
    boolean allSelected = false;
    String selectAllLabel = "Select All";
    String unselectAllLabel = "Unselect All";
    /**
     * Result of the last conflict scan in the picker. False means the account just checked would
     * mix rule "3" with another rule.
     */
    Boolean combinationOk = true;
    /**
     * Level chosen by the last validatePassword call. The reset button reads it to pick either the
     * name check or the common-number check.
     */
    String strengthLevel = "1";


    /**
     * Hides the soft keyboard for whichever view of the activity currently has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Only one message dialog is kept. Any visible one is dismissed first. With ok false the dialog
     * has no button and ignores outside touches, so code must dismiss it.
     */
    private void showMessageDialog(final String title, final String msg, boolean ok, final View view) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog.Builder(view.getContext()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setCanceledOnTouchOutside(false);
        if (ok) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        alertDialog.show();

    }

    /**
     * First step of the load chain started from onResume. It sends a GET to "/status", and an
     * Error of "false" leads on to fetchAccessToken. A non-JSON body, an error flag, a parse
     * failure or a network error each open the Error screen.
     */
    private void checkSessionStatus(final View view) {

        // An expired session sends the user to Gate without contacting the server.
        if (session.isExpired(appConfig[7])) {
            Intent intent = new Intent(view.getContext(), Gate.class);
            startActivity(intent);

            return;
        }


        statusRequest = new StringRequest(Request.Method.GET, ApiHelper.buildUrl("/status"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Bodies without "{" are treated as non-JSON and rejected before parsing.
                    if (!response.contains("{")) {
                        Intent intent = new Intent(view.getContext(), Error.class);
                        startActivity(intent);
                        return;
                    }


                    JSONObject responseJson = new JSONObject(response);
                    // A missing "Error" key throws JSONException, which lands in the catch below.
                    String error = responseJson.getString("Error");
                    if (error.equals("false")) {
                        fetchAccessToken(view);
                    } else {
                        Intent intent = new Intent(view.getContext(), Error.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    Intent intent = new Intent(view.getContext(), Error.class);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(view.getContext(), Error.class);
                startActivity(intent);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", appConfig[0]);
                return params;
            }
        };


        // Caching is off so each call reaches the server; each call also builds its own Volley
        // queue.
        statusRequest.setShouldCache(false);
        Volley.newRequestQueue(view.getContext()).add(statusRequest);


    }

    /**
     * Loads the accounts the user may reset and fills the four parallel arrays from "Data", one
     * entry per account, each starting unselected. With one account, its alias becomes the button
     * label and getSelected* treat it as chosen. With more than one, showAccountPicker wires the
     * button to the picker. Zero accounts leave empty arrays, so the reset button reports that
     * nothing was chosen.
     */
    private void loadResetOptions(final View view) {
        if (session.isExpired(appConfig[7])) {
            Intent intent = new Intent(view.getContext(), Gate.class);
            startActivity(intent);
            return;
        }


        // Shown without a button and closed at the end of a successful parse below.
        showMessageDialog("Processing","Please wait while we process your request.",false,view);
        optionsRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/profile/accounts/reset/options"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    if (!response.contains("{")) {
                        Intent intent = new Intent(view.getContext(), Error.class);
                        startActivity(intent);
                        return;
                    }


                    JSONObject responseJson = new JSONObject(response);
                    String error = responseJson.getString("Error");


                    // Each "Data" entry must be an object with TargetGroupAlias, TargetGroup and
                    // PWDStrengthRuleNum. A missing key throws and opens the Error screen.
                    JSONArray targetList = responseJson.getJSONArray("Data");
                    // Fresh arrays replace any earlier selection, so each reload starts with
                    // nothing selected.
                    targetAliases = new String[targetList.length()];
                    selectedItems = new boolean[targetList.length()];
                    targetGroups = new String[targetList.length()];
                    passwordRuleNums = new String[targetList.length()];

                    for (int i = 0; i < targetList.length(); i++) {
                        JSONObject obj = (JSONObject) targetList.get(i);
                        targetAliases[i] = obj.getString("TargetGroupAlias");
                        targetGroups[i] = obj.getString("TargetGroup");
                        passwordRuleNums[i] = obj.getString("PWDStrengthRuleNum");
                        selectedItems[i] = false;

                    }

                    if (targetList.length() == 1) {

                        Button btn = view.findViewById(R.id.btnAppsToReset);
                        btn.setText(targetAliases[0]);
                    }


                    if (targetList.length() > 1 ) {

                        showAccountPicker();

                    }

                    // Rerun because the loaded rule numbers can change the level. For example, a
                    // single account with rule "2" switches the checkboxes to the exact-length
                    // rules.
                    validatePassword(confirmPassword.getText().toString());
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }

                } catch (JSONException e) {
                    Intent intent = new Intent(view.getContext(), Error.class);
                    startActivity(intent);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(view.getContext(), Error.class);
                startActivity(intent);
                return;
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                // Authorization2 is the SHA-256 of ApiHelper.computeSignature over the app id and
                // a timestamp taken when Volley asks for headers, so each send signs its own
                // timestamp.
                String ts = session.getTimestamp();
                String str = ApiHelper.computeSignature(appConfig[0], ts);

                MessageDigest digest = null;
                try {
                    digest = MessageDigest.getInstance("SHA-256");
                } catch (NoSuchAlgorithmException e) {
                    // Do Nothing
                }
                digest.update(str.getBytes(StandardCharsets.UTF_8));
                final byte[] hash = digest.digest();

                // Signum 1 makes BigInteger read the 32 hash bytes as a positive number, and %064x
                // pads with leading zeros. A hash whose first byte is 0x0f therefore still yields
                // 64 hex characters starting with "0f".
                String hex = String.format("%064x", new BigInteger(1, hash));
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // Uses the token stored by fetchAccessToken.
                params.put("Authorization", "Bearer " + appConfig[4]);
                params.put("Authorization2", hex);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", appConfig[0]);
                return params;
            }
        };


        optionsRequest.setShouldCache(false);
        Volley.newRequestQueue(view.getContext()).add(optionsRequest);


    }

    /**
     * Posts app_id and app_grant to "/oauth/token". On Error "false" it stores the token and a
     * fresh timestamp, persists appConfig through configStore, sets authenticated, then starts the
     * expiry and options requests. Any other result opens the Error screen. Unlike the other
     * requests it does not check session expiry first, because it is the step that rewrites
     * appConfig[7].
     */
    private void fetchAccessToken(final View view) {
        tokenRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/oauth/token"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    if (!response.contains("{")) {
                        showMessageDialog("Attention","Bad response. Please try again later.",true, view);
                        return;
                    }


                    JSONObject responseJson = new JSONObject(response);
                    String error = responseJson.getString("Error");
                    if (error.equals("false")) {
                        tokenValid = true;
                        // Later isExpired checks are made against this value, so every successful
                        // token response replaces it.
                        appConfig[7] = session.getTimestamp();
                        JSONObject dataObject = responseJson.getJSONObject("Data");
                        appConfig[4] = dataObject.getString("token");

                        // Writes the updated token and timestamp back to the store, so they
                        // outlast this fragment.
                        configStore.saveValues(configStore.joinValues(appConfig));
                        authenticated = true;
                        // Both calls below run as separate requests and send the token just
                        // stored; neither waits for the other.
                        refreshPasswordExpiry(view);

                        loadResetOptions(view);


                    } else {
                        tokenValid = false;

                    }

                    // Reached with tokenValid false only when Error is not "false".
                    if (!tokenValid) {
                        Intent intent = new Intent(view.getContext(), Error.class);
                        startActivity(intent);
                    }


                } catch (JSONException e) {
                    Intent intent = new Intent(view.getContext(), Error.class);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(view.getContext(), Error.class);
                startActivity(intent);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only Authorization2 is sent here, built the same way as in loadResetOptions,
                // because no bearer token exists yet at this step.
                Map<String, String> params = new HashMap();
                String ts = session.getTimestamp();
                String str = ApiHelper.computeSignature(appConfig[0], ts);

                MessageDigest digest = null;
                try {
                    digest = MessageDigest.getInstance("SHA-256");
                } catch (NoSuchAlgorithmException e) {
                    // Do Nothing
                }
                digest.update(str.getBytes(StandardCharsets.UTF_8));
                final byte[] hash = digest.digest();

                String hex = String.format("%064x", new BigInteger(1, hash));
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization2", hex);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", appConfig[0]);
                params.put("app_grant", appConfig[3]);
                return params;
            }
        };


        tokenRequest.setShouldCache(false);
        Volley.newRequestQueue(view.getContext()).add(tokenRequest);


    }

    /**
     * Fetches "pswdexpiredays" and shows a warning only below 11 days: 10 shows "YOUR PASSWORD
     * WILL EXPIRE IN 10 DAYS!", while 11 hides the label. A non-JSON body, an error flag, a parse
     * failure or a network error leave the label unchanged with no message.
     */
    private void refreshPasswordExpiry(final View view) {
        if (session.isExpired(appConfig[7])) {
            Intent intent = new Intent(view.getContext(), Gate.class);
            startActivity(intent);
            return;
        }

        if (authenticated) {
            expiryRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/profile/ad/getinfo"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        if (!response.contains("{")) {
                            return;
                        }


                        JSONObject responseJson = new JSONObject(response);
                        String error = responseJson.getString("Error");
                        if (error.equals("false")) {


                            JSONObject dataObject = responseJson.getJSONObject("Data");
                            // The day count arrives as a string and is parsed to an int before the
                            // comparison.
                            int daysLeft = Integer.parseInt(dataObject.getString("pswdexpiredays"));
                            passwordExpireLabel.setText(Integer.toString(daysLeft));

                            if (daysLeft < 11) {
                                passwordExpireLabel.setText("YOUR PASSWORD WILL EXPIRE IN " + Integer.toString(daysLeft) + " DAYS!");
                                passwordExpireLabel.setVisibility(View.VISIBLE);
                            } else {
                                passwordExpireLabel.setVisibility(View.GONE);
                            }
                        }


                    } catch (JSONException e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    String ts = session.getTimestamp();
                    String str = ApiHelper.computeSignature(appConfig[0], ts);

                    MessageDigest digest = null;
                    try {
                        digest = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e) {
                        // Do Nothing
                    }
                    digest.update(str.getBytes(StandardCharsets.UTF_8));
                    final byte[] hash = digest.digest();

                    String hex = String.format("%064x", new BigInteger(1, hash));
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("Authorization", "Bearer " + appConfig[4]);
                    params.put("Authorization2", hex);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("app_id", appConfig[0]);
                    return params;
                }
            };


            expiryRequest.setShouldCache(false);
            Volley.newRequestQueue(view.getContext()).add(expiryRequest);
        } else {
            showMessageDialog("Attention","Unable to connect to server. Please try again.",true,view);
        }
    }

    /**
     * Picks the level from the selected rule numbers, with "2" taking precedence over "3".
     * ["1","2"] gives "2", ["3"] gives "3", and the fallback ["1"] gives "1". The result is also
     * stored in strengthLevel for the reset button.
     */
    private String computeStrengthLevel() {
        //default level 1, used when no rule num 2 or 3 is selected
        strengthLevel = "1";
        if(getSelectedRuleNums().contains("2")) strengthLevel = "2";
        else if(getSelectedRuleNums().contains("3")) strengthLevel = "3";

        return strengthLevel;
    }



    /**
     * Checks p against the rules of the current level, ticks the checkboxes, shows only that
     * level's boxes and returns whether every rule of the level holds. The match test uses both
     * fields rather than p, so an edit to either field refreshes the match box. Callers pass the
     * confirm field's text, except the new-password watcher.
     */
    private boolean validatePassword(String p) {

        boolean valid = false;

        // Length 8 to 32 for level 1; exactfix requires exactly 8 characters for levels 2 and 3.
        Boolean min = p.matches("(?=^.{8,32}$).*$");
        Boolean exactfix = p.matches("(?=^.{8,8}$).*$");

        Boolean upper = p.matches("(?=.*[A-Z]).*$");
        Boolean lower = p.matches("(?=.*[a-z]).*$");
        Boolean number = p.matches("(?=.*[0-9]).*$");
        // Digits only, at least one: "48213579" passes, "4821357a" fails.
        Boolean numberonly= p.matches("^\\d+$");
        // Only letters, digits, underscore, dot and hyphen, and not empty: "Abc_de12" passes,
        // "Abcde!12" fails.
        boolean uidok = !p.isEmpty() && p.matches("(^[a-zA-Z0-9_.-]*$)");

        // An empty pair never counts as a match.
        Boolean passMatch = (newPassword.getText().toString().equals(confirmPassword.getText().toString())) && !(newPassword.getText().toString().equals(""));


        String levelToUse = computeStrengthLevel();

        switch (levelToUse) {
            case "1":
                // The length and match boxes stay visible at every level. Example: "Abcdef12"
                // passes this level.
                setRuleVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
                minLengthCheck.setText("8 characters minimum");
                setRuleChecks(min,upper,lower,number,false, false,passMatch);

                valid = min && upper && lower && number && passMatch;
                break;

            // Example: "Abc_de12" is exactly 8 characters, has upper, lower and digit, and uses
            // only allowed characters, so it passes. The uidok result is shown on the
            // special-character box.
            case "2":
                setRuleVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                minLengthCheck.setText("8 characters exactly");
                setRuleChecks(exactfix,upper,lower,number,numberonly,uidok,passMatch);

                valid = exactfix && upper && lower && number && uidok && passMatch;
                break;

            // Example: "48213579" typed in both fields passes; any letter fails numberonly.
            case "3":
                setRuleVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                minLengthCheck.setText("8 characters exactly");
                setRuleChecks(exactfix,false, false, false, numberonly, false,passMatch);
                valid = exactfix && numberonly && passMatch;
                break;
        }

        return valid;

    }

    //set checkboxes on/off, called from validatePassword
    private void setRuleChecks (Boolean minVal,Boolean upperVal,Boolean lowerVal,Boolean numberVal,Boolean numberOnlyVal,Boolean usernameVal,Boolean matchVal) {
        // Arguments map in order to the min, upper, lower, number, digits-only, special and match
        // boxes. Level 2 feeds the allowed-character result into the special box.
        minLengthCheck.setChecked(minVal);
        upperCaseCheck.setChecked(upperVal);
        lowerCaseCheck.setChecked(lowerVal);
        digitCheck.setChecked(numberVal);
        digitOnlyCheck.setChecked(numberOnlyVal);
        specialCharCheck.setChecked(usernameVal);
        passwordMatchCheck.setChecked(matchVal);


    }

    //set checkboxes visibility, called from validatePassword
    private void setRuleVisibility (Integer uppervis,Integer lowervis,Integer numbervis,Integer specialvis, Integer specLabelVis, Integer numberOnlyVis) {
        // Arguments map in order to upper, lower, number, special, the optional-special label and
        // digits-only. The length and match boxes keep whatever visibility they had.
        upperCaseCheck.setVisibility(uppervis);
        lowerCaseCheck.setVisibility(lowervis);
        digitCheck.setVisibility(numbervis);
        specialCharCheck.setVisibility(specialvis);
        optionalSpecialLabel.setVisibility(specLabelVis);
        digitOnlyCheck.setVisibility(numberOnlyVis);

    }

    /**
     * Posts the selected target groups and the new password to "/profile/accounts/reset" with the
     * same headers as loadResetOptions. On Error "false" the Processing dialog stays up for five
     * seconds, then closes and the reset status tab opens. Any failure replaces the dialog with a
     * message that has an OK button.
     */
    private void submitReset(final View view) {
        if (session.isExpired(appConfig[7])) {
            Intent intent = new Intent(view.getContext(), Gate.class);
            startActivity(intent);
            return;
        }

        if (authenticated) {

            showMessageDialog("Processing","Please wait while we process your request.",false,view);
            resetRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/profile/accounts/reset"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        if (!response.contains("{")) {
                            showMessageDialog("Attention","Bad response. Please try again later.",true, view);
                            return;
                        }


                        JSONObject jsonObject = new JSONObject(response);
                        String error = jsonObject.getString("Error");
                        if (error.equals("false")) {

                            //close dialog after 5 secs and open the reset status tab
                            statusTabTimer = new CountDownTimer(5000, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    //dummy. Do Nothing
                                }

                                public void onFinish() {
                                    if (alertDialog != null && alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                    }
                                    // Clicking the navigation item's view switches tabs the same
                                    // way a tap would.
                                    BottomNavigationView navigation = getActivity().findViewById(R.id.navigation);
                                    View statusTabItem = navigation.findViewById(R.id.navigation_resetstatus);
                                    statusTabItem.performClick();

                                }
                            };
                            statusTabTimer.start();

                        } else {
                            showMessageDialog("Attention","Something went wrong while submitting your request. Please try again later.",true, view);
                        }


                    } catch (JSONException e) {
                        showMessageDialog("Attention","Something went wrong while submitting your request. Please try again later.",true, view);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showMessageDialog("Attention","Something went wrong while submitting your request. Please try again later.",true, view);
                }

            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    String ts = session.getTimestamp();
                    String str = ApiHelper.computeSignature(appConfig[0], ts);

                    MessageDigest digest = null;
                    try {
                        digest = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e) {
                        // Do Nothing
                    }
                    digest.update(str.getBytes(StandardCharsets.UTF_8));
                    final byte[] hash = digest.digest();

                    String hex = String.format("%064x", new BigInteger(1, hash));
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("Authorization", "Bearer " + appConfig[4]);
                    params.put("Authorization2", hex);

                    return params;
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("app_id", appConfig[0]);
                    // Groups are joined with "||", so ["A","B"] becomes "A||B".
                    params.put("systems", TextUtils.join("||",getSelectedGroups()));
                    // Taken from the new-password field. The reset button only gets here after
                    // validatePassword passed, which requires both fields to match.
                    params.put("password", newPassword.getText().toString());
                    return params;
                }
            };


            resetRequest.setShouldCache(false);
            Volley.newRequestQueue(view.getContext()).add(resetRequest);
        } else {
            showMessageDialog("Attention","Unable to connect to server. Please try again.",true,view);
        }

    }

    private boolean containsUserName(String p) {
        // Expects getUserFullName to hold at least two space-separated words. Parts [0] and [1]
        // are compared in lower case.
        String[] nameparts = Globals.getInstance().getUserFullName().toLowerCase().split(" ");
        // Also rejects "quest" anywhere, ignoring case. With full name "First Last", "Last2024x"
        // is rejected.
        return ((p.toLowerCase().contains("quest") || p.toLowerCase().contains(nameparts[0]) || p.toLowerCase().contains(nameparts[1])));
    }

    //Build list of RuleNums for reset selected accounts
    public List getSelectedRuleNums() {
        // Example: selections {true,false,true} with rule numbers {"2","3","1"} give ["2","1"],
        // which computeStrengthLevel turns into level "2".
        List result = new ArrayList();

        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedItems[i]) {
                result.add(passwordRuleNums[i]);
            }
        }

        //if only one account, auto-selected
        if (targetAliases.length == 1 && result.size() == 0) {
            result.add(passwordRuleNums[0]);
        }

        //use lowest rule number, '1'  as default if nothing is selected
        if (result.size() == 0) {
            result.add("1");
        }
        return result;
    }

    //Build list of TargetGroups for reset selected accounts
    public List getSelectedGroups() {
        // Unlike getSelectedRuleNums there is no fallback, so with several accounts and none
        // picked the list is empty and the reset button refuses to submit.
        List result = new ArrayList();

        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedItems[i]) {
                result.add(targetGroups[i]);
            }
        }

        //if only one account, auto-selected
        if (targetAliases.length == 1 && result.size()==0 ) {
            result.add(targetGroups[0]);
        }

        return result;
    }

    /**
     * Wires the account button to a multi-choice picker only when there are at least two accounts.
     * Each click builds a new dialog over selectedItems, so reopening shows earlier choices. Back
     * and outside touches cannot close it: OK keeps the picks, Cancel clears them all, and both
     * rerun validatePassword to update the level.
     */
    public void showAccountPicker() {

        Button btn = rootView.findViewById(R.id.btnAppsToReset);

        if ( targetAliases.length>1 ) {

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {




                    //dlg picklist
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMultiChoiceItems(targetAliases, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                            // Only a check starts a conflict scan. A rule "3" account conflicts
                            // with any selected account whose rule is not "3", and any other
                            // account conflicts with a selected rule "3" one. On conflict the item
                            // is unchecked in both the array and the list, and a toast is shown.
                            if (isChecked) {
                                //check if combo rule num = 3 will not work with other rule nums
                                if (passwordRuleNums[which].equals("3")) {
                                            for (int i = 0; i < selectedItems.length; i++) {
                                                //if another checked record has a rule num other than 3
                                                if (!passwordRuleNums[i].equals("3") && selectedItems[i] ){
                                                    combinationOk=false;
                                                    break;
                                                }
                                                combinationOk=true;
                                            }
                                        } else {
                                            for (int i = 0; i < selectedItems.length; i++) {
                                                //if another checked record has rule num = 3
                                                if (passwordRuleNums[i].equals("3") && selectedItems[i] ){
                                                    combinationOk=false;
                                                    break;
                                                }
                                                combinationOk=true;
                                            }
                                        }

                                    // Example: accounts with rules {"1","3"} and account 0
                                    // selected. Checking account 1 finds account 0 with rule "1",
                                    // so combinationOk becomes false and account 1 is unchecked.
                                    if (!combinationOk) {
                                        //set selection back to false for item number
                                        selectedItems[which] = combinationOk;
                                        Toast.makeText(getContext(), "Cannot be combined, please reset separately.", Toast.LENGTH_LONG).show();
                                        ((AlertDialog)dialog).getListView().setItemChecked(which,false);
                                    } else {

                                        selectedItems[which] = isChecked;

                                    }
                                }
                            // Recomputed after every click so the negative button's label follows
                            // the current selection.
                            updateAllSelected();
                            Button selectAllButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                            selectAllButton.setText(allSelected ? unselectAllLabel : selectAllLabel);
                         }

                    });


                    builder.setCancelable(false);

                    builder.setTitle("Select from list or Select All below:");
                    // Set the positive/yes button click listener
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //pick list confirm button: update selection fields

                            updateAllSelected();

                            validatePassword(confirmPassword.getText().toString());
                        }
                    });


                    // Set the neutral/cancel button click listener
                    builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //reset all
                            for ( int i= 0; i < selectedItems.length;i++) {

                                selectedItems[i] = false;
                            }
                            updateAllSelected();
                            validatePassword(confirmPassword.getText().toString());
                        }
                    });

                    // Registered with no listener here; the real handler is attached once the
                    // dialog shows.
                    builder.setNegativeButton(allSelected ? unselectAllLabel : selectAllLabel, null);


                    AlertDialog dialog = builder.create();

                    //set negative btn click listener
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface b) {
                            final AlertDialog d = (AlertDialog) b;

                            final Button selectAllButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);

                            // Select All sets every non-rule-"3" account to the opposite of
                            // allSelected and always clears rule "3" accounts. Example: rules
                            // {"1","3","2"} with allSelected false selects 0 and 2 and clears 1.
                            // updateAllSelected then gives true, so the label becomes "Unselect
                            // All".
                            selectAllButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View vv) {
                                    // loop: check not ok to combine items.  //only select/unselect those ok combine in a select all action
                                        for (int i = 0; i < selectedItems.length; i++) {
                                            if (!passwordRuleNums[i].equals("3")) {
                                                d.getListView().setItemChecked(i, !allSelected);
                                                selectedItems[i]= !allSelected;
                                            } else {
                                                // The toast depends on the button's current label,
                                                // so it appears on a select action and not on
                                                // unselect.
                                                if ( !selectAllButton.getText().toString().toLowerCase().contains("unselect")) {
                                                    Toast.makeText(getContext(), "Cannot be combined, please reset unchecked separately.", Toast.LENGTH_LONG).show();
                                                }

                                                //don't check the ones that can't be combined

                                                d.getListView().setItemChecked(i, false);
                                                selectedItems[i] = false;
                                            }
                                        }

                                    updateAllSelected();
                                    selectAllButton.setText(allSelected ? unselectAllLabel : selectAllLabel );

                                    validatePassword(confirmPassword.getText().toString());

                                }
                            });
                        }
                    });

                    // Display the alert dialog on interface
                    dialog.show();
                }
            }); // end btnappsreset click list
        } // end if # of TargetAlias is > 1
    }

    /**
     * Rule "3" accounts are ignored, so rules {"3","3"} with nothing selected still give true, and
     * so does an empty list. Rules {"1","2"} with only account 0 selected give false.
     */
    public void updateAllSelected() {
        allSelected = true;
        for (int i = 0; i < selectedItems.length; i++) {
            //only going to check ones where we can have combo rule nums
            if (!selectedItems[i] && !passwordRuleNums[i].equals("3")) {
                allSelected=false;
                break;
            }
        }

    }

    /**
     * Builds the view, creates the session checker and config store, and wires the fields, the
     * validation watchers, the reset button and the settings icon. The network chain is not
     * started here but in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset, container, false);

        session = new TimestampChecker();
        configStore = new SecureSettings(rootView.getContext());
        // Later token responses write into appConfig and persist it through configStore.
        appConfig = configStore.values;

        View layout = rootView.findViewById(R.id.resetLayout);
        // Focus landing on the background layout hides the soft keyboard.
        layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v,boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard(getActivity());
                }
            }
        });

        Globals.getInstance().setCurrentTab("");


        passwordExpireLabel = rootView.findViewById(R.id.lblPaswdExpireDaysLeft);
        newPassword = rootView.findViewById(R.id.password1);
        confirmPassword = rootView.findViewById(R.id.password2);
        optionalSpecialLabel = rootView.findViewById(R.id.optionalSpChar);

        // Cleared before the watchers are attached, so this does not call validatePassword while
        // the checkbox fields are still null.
        newPassword.setText("");
        confirmPassword.setText("");



        //Add text validation, validates the password against pattern and length
        newPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validatePassword(s.toString());
            }
        });

        confirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validatePassword(s.toString());
            }
        });


        // These lookups must finish before any text change reaches a watcher, since
        // validatePassword writes to every box.
        minLengthCheck = rootView.findViewById(R.id.chkMin);
        upperCaseCheck = rootView.findViewById(R.id.chkUpper);
        lowerCaseCheck = rootView.findViewById(R.id.chkLower);
        digitCheck = rootView.findViewById(R.id.chkNumber);
        specialCharCheck = rootView.findViewById(R.id.chkSpecial);
        passwordMatchCheck = rootView.findViewById(R.id.chkPassMatch);
        digitOnlyCheck = rootView.findViewById(R.id.chkNumberOnly);


        resetButton = rootView.findViewById(R.id.btnReset);

        // Order of checks: the name or "quest" for levels other than "3",
        // ApiHelper.isNotCommonNumber for level "3", then the rule checks, then that some account
        // is selected, and only then submitReset. strengthLevel comes from the last
        // validatePassword call, made on every edit and after picker OK, Cancel or Select All.
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if ( !strengthLevel.equals("3") && containsUserName(confirmPassword.getText().toString()) ) {
                    showMessageDialog("Attention", "\"Quest\" or your name are not allowed.", true, rootView);

                } else if (strengthLevel.equals("3") && !ApiHelper.isNotCommonNumber(confirmPassword.getText().toString()) ) {
                    showMessageDialog("Attention", "Common numbers are not allowed.", true, rootView);

                } else {

                    // Checks the confirm text; passing implies it equals the new-password text,
                    // which is what gets sent.
                    if (validatePassword(confirmPassword.getText().toString())) {
                        //ok to go.  Any picks?
                        if (getSelectedGroups().size() == 0) {
                            showMessageDialog("Attention", "You did not choose any accounts to reset.", true, rootView);
                        } else {
                            submitReset(rootView);
                        }
                    } else {
                        showMessageDialog("Attention", "Please check the password constraint list and fix unchecked items.", true, rootView);
                    }
                }
            }
        });



        ImageView settingsButton = rootView.findViewById(R.id.settings);
        settingsButton.setImageDrawable(new BitmapDrawable(getResources(), VectorIcons.getNotesIcon()));
        // Finishes the host activity after launching Settings, so that activity is no longer on
        // the back stack.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Settings.class);
                Globals.getInstance().setCurrentTab("navigation_reset");
                startActivity(intent);
                getActivity().finish();
            }
        });

        return rootView;
    }

    /**
     * Cancels pending Volley requests so their callbacks do not start activities or touch views
     * after the view is gone. It also cancels the timer so onFinish cannot reach the navigation
     * view after teardown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Release references and cancel pending requests
        appConfig = null;
        configStore = null;
        passwordExpireLabel = null;
        newPassword = null;
        confirmPassword = null;
        minLengthCheck = null;
        upperCaseCheck = null;
        lowerCaseCheck = null;
        digitCheck = null;
        specialCharCheck = null;
        passwordMatchCheck = null;
        resetButton = null;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = null;

        if (statusRequest!=null) {
            statusRequest.cancel();
            statusRequest= null;
        }
        if (tokenRequest!=null) {
            tokenRequest.cancel();
            tokenRequest= null;
        }
        if (resetRequest!=null) {
            resetRequest.cancel();
            resetRequest= null;
        }
        if (expiryRequest!=null) {
            expiryRequest.cancel();
            expiryRequest= null;
        }
        if (optionsRequest!=null) {
            optionsRequest.cancel();
            optionsRequest= null;
        }
        if (statusTabTimer!=null) {
            statusTabTimer.cancel();
            statusTabTimer= null;
        }
    }

    /**
     * Runs on every return to the screen. Clearing both fields fires the watchers and refreshes
     * the checkboxes. It then restarts the status, token and options chain, and a successful
     * options load resets earlier picks.
     */
    @Override
    public void onResume() {
        super.onResume();
        newPassword.setText("");
        confirmPassword.setText("");
        checkSessionStatus(rootView);

    }

}
