/*
 * Shows the server's account reset status as a two-level table that the user can refresh by
 * swiping. On each resume it runs a chain of Volley calls: a GET status probe, then a token
 * request signed with a SHA-256 hex header, then an authenticated POST for the reset status. Each
 * step starts only when the one before it reports Error "false". markGroups annotates the status
 * JSON and showGroups draws it as one row per group; tapping a row redraws the table from the same
 * response through showGroupDetails, and tapping that view's header goes back. Failures either
 * show an alert or open the Error activity, and an expired session opens Gate instead.
 */
package com.dalveno.questsam;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the response strings and the view mode between taps, so a refresh in detail mode or a
 * header click can redraw the table without refetching.
 */
public class ResetStatusFragment extends Fragment {

    SwipeRefreshLayout swipeRefresh;
    TableLayout tableView;
    /**
     * Credential values loaded from SecureSettings in onCreateView. The indices used here are: 0
     * is sent as app_id and fed into the signature, 3 is sent as app_grant, 4 holds the bearer
     * token and 7 the session timestamp checked by isExpired.
     */
    private String[] credentials;
    private SecureSettings credentialStore;
    private TimestampChecker session;
    /**
     * Holds whichever of the /status GET or the reset-status POST was built last, so onDestroyView
     * can cancel it.
     */
    private StringRequest statusRequest;
    /**
     * Set by checkStatus once /status answers with Error "false". requestToken and
     * requestResetStatus refuse to send while it is false.
     */
    boolean connected = false;
    boolean authorized = false;
    private StringRequest tokenRequest;
    private AlertDialog alertDialog;
    /**
     * True while one group's detail rows are shown. It decides whether a swipe refresh refetches
     * everything (false) or only redraws lastResponse (true).
     */
    private boolean inGroupView;
    /**
     * Raw response last drawn by showGroupDetails, reused by the swipe refresh in detail mode.
     */
    private String lastResponse;
    /**
     * Raw response the group list was built from, saved on a row tap so the header's back click
     * can redraw the list.
     */
    private String groupResponse;
    /**
     * TargetGroup of the tapped row, used together with lastResponse when refreshing the detail
     * view.
     */
    private String selectedGroup;
    private View rootView;

    /**
     * Only one dialog is kept: any dialog still showing is dismissed before the new one replaces
     * it. Non-error dialogs get no button and ignore outside touches, so they stay until code
     * dismisses them or another alert replaces them.
     */
    private void showAlert(String title, String message, boolean isError, View view) {
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        alertDialog = new AlertDialog.Builder(view.getContext()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);
        if (isError) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
        }
        alertDialog.show();
    }

    /**
     * Draws the group list as one row per entry whose groupIndex is 0, meaning the first entry of
     * each TargetGroup run as numbered by markGroups, with an icon chosen from its rolled-up
     * customStatus. A body without "{" shows an error alert. An Error other than "false", or any
     * JSON problem, also stops the spinner.
     */
    private void showGroups(final String response, final View view) {
        // Cheap shape check: a body with no brace cannot be a JSON object, so it is reported
        // without parsing.
        if (!response.contains("{")) {
            showAlert("Attention", "Bad response. Please try again later.", true, view);
        } else {
            try {
                int i;

                final JSONObject jo = new JSONObject(response);
                if (jo.getString("Error").equals("false")) {

                    final JSONArray ja = jo.getJSONArray("Data");
                    // markGroups adds groupIndex and customStatus to the parsed objects in place,
                    // and the loop below reads those keys, so it has to run first. An empty array
                    // skips both and leaves an empty table.
                    if(ja.length() > 0)
                        markGroups(ja);
                    // Drawing the list leaves detail mode, whether it was reached from a resume, a
                    // refresh or the header click.
                    inGroupView = false;
                    tableView.removeAllViews();
                    int index = 0;
                    for (i = 0; i < ja.length(); i++) {
                        final JSONObject entry = ja.getJSONObject(i);
                        entry.getBoolean("IsItParent");
                        // An entry without groupIndex counts as a parent, but markGroups writes
                        // groupIndex into every entry it visits.
                        int groupIndex = entry.has("groupIndex") ? entry.getInt("groupIndex") : 0;
                        if (groupIndex == 0) {
                            final TableRow row = new TableRow(view.getContext());
                            // One LayoutParams instance is shared by the row, the text cell and
                            // the arrow image, so each later change to params applies to all three
                            // views.
                            TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            row.setLayoutParams(params);
                            Drawable leftIcon = new BitmapDrawable(getResources(), VectorIcons.getCheckCircleIcon());
                            // Icon by rolled-up status: "S" gives a check, "E" an error, and
                            // anything else (such as "I" or "A") a history icon. For example, a
                            // group whose entries are S then E has customStatus E and gets the
                            // error icon.
                            if (entry.getString("customStatus").equals("S"))
                                leftIcon = new BitmapDrawable(getResources(), VectorIcons.getCheckCircleIcon());
                            else if (entry.getString("customStatus").equals("E"))
                                leftIcon = new BitmapDrawable(getResources(), VectorIcons.getErrorIcon());
                            else
                                leftIcon = new BitmapDrawable(getResources(), VectorIcons.getHistoryIcon());

                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.height = dpToPx(30);
                            params.weight = 1.0f;

                            final TextView tableCell = new TextView(view.getContext());

                            leftIcon.setBounds(0, 0, dpToPx(30), dpToPx(30));

                            tableCell.setCompoundDrawables(leftIcon, null, null, null);

                            tableCell.setTextSize(14);

                            tableCell.setText("   " + entry.getString("TargetGroupAlias"));

                            tableCell.setGravity(Gravity.CENTER_VERTICAL);

                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                            params.weight = 1.0f;
                            params.leftMargin = dpToPx(15);
                            tableCell.setLayoutParams(params);

                            row.addView(tableCell);

                            final ImageView arrowImage = new ImageView(view.getContext());

                            Drawable icon = new BitmapDrawable(getResources(), VectorIcons.getArrowsLeftRightIcon());
                            arrowImage.setImageDrawable(icon);
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.height = dpToPx(30);
                            params.weight = 1.0f;
                            arrowImage.setLayoutParams(params);

                            row.addView(arrowImage);

                            // The listener captures this entry and the full response. It saves the
                            // response for the back click, records the group and redraws the table
                            // with only that group's entries. A missing TargetGroup throws
                            // JSONException, and the table stays as it is.
                            row.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    groupResponse = response;
                                    try {
                                        String targetGroup = entry.getString("TargetGroup");
                                        selectedGroup = targetGroup;
                                        showGroupDetails(response, view, targetGroup);
                                    } catch (JSONException e) {

                                    }
                                }
                            });
                            // index counts only the rows actually added, so parents are placed in
                            // order with no gaps where child entries were skipped.
                            tableView.addView(row, index);
                            index = index + 1;
                        }
                    }
                    // Dismisses the processing dialog opened by requestResetStatus.
                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();

                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                    showAlert("Attention", "Something went wrong while checking reset status. Please try again later.", true, view);
                }
            } catch (JSONException e) {
                swipeRefresh.setRefreshing(false);
                showAlert("Attention", "Something went wrong while checking reset status. Please try again later.", true, view);
            }
        }
    }

    /**
     * First step of the refresh chain. An expired session timestamp opens Gate and nothing is
     * sent. Otherwise a GET to /status checks the server, and only a body with Error "false" sets
     * connected and moves on to requestToken. Any other body, a parse failure or a network error
     * opens the Error activity.
     */
    private void checkStatus(final View view) {
        if (session.isExpired(credentials[7])) {
            startActivity(new Intent(view.getContext(), Gate.class));
        } else {
            statusRequest = new StringRequest(Request.Method.GET, ApiHelper.buildUrl("/status"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!response.contains("{")) {
                        startActivity(new Intent(view.getContext(), Error.class));
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("Error").equals("false")) {
                                connected = true;
                                requestToken(view);
                            } else {
                                swipeRefresh.setRefreshing(false);
                                startActivity(new Intent(view.getContext(), Error.class));
                            }
                        } catch (JSONException e) {
                            swipeRefresh.setRefreshing(false);
                            startActivity(new Intent(view.getContext(), Error.class));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefresh.setRefreshing(false);
                    startActivity(new Intent(view.getContext(), Error.class));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("", "");
                    return params;
                }

            };
            // Caching is off, so every refresh reaches the server instead of replaying a stored
            // reply.
            statusRequest.setShouldCache(false);
            Volley.newRequestQueue(view.getContext()).add(statusRequest);
        }
    }

    /**
     * Converts density-independent pixels to pixels by the screen's density factor, rounded to the
     * nearest pixel. For example, 30 dp gives 45 px at density 1.5 and 60 px at density 2.0.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Second step: POSTs app_id and app_grant to /oauth/token with an Authorization2 hash header.
     * On Error "false" it stores Data.token in credentials[4], stamps credentials[7] with the
     * current timestamp, saves the whole array and calls requestResetStatus. A body without "{"
     * shows an alert; every other failure stops the spinner and opens the Error activity.
     */
    private void requestToken(final View view) {
        if (connected) {
            tokenRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/oauth/token"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!response.contains("{")) {
                        showAlert("Attention", "Bad response. Please try again later.", true, view);
                    } else {
                        try {
                            final JSONObject jo = new JSONObject(response);
                            if (jo.getString("Error").equals("false")) {
                                authorized = true;
                                // isExpired in checkStatus and requestResetStatus reads this value
                                // on later calls.
                                credentials[7] = session.getTimestamp();
                                JSONObject data = jo.getJSONObject("Data");
                                credentials[4] = data.getString("token");
                                // Saving before requestResetStatus means the new token is stored
                                // even if the status call that follows fails.
                                credentialStore.saveValues(credentialStore.joinValues(credentials));
                                requestResetStatus(view);
                            } else {
                                swipeRefresh.setRefreshing(false);
                                authorized = false;
                            }

                            // authorized is true only after the success branch above, so this
                            // opens Error exactly when the body's Error was not "false".
                            if (!authorized) {
                                swipeRefresh.setRefreshing(false);
                                startActivity(new Intent(view.getContext(), Error.class));
                            }

                        } catch (JSONException e) {
                            swipeRefresh.setRefreshing(false);
                            startActivity(new Intent(view.getContext(), Error.class));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefresh.setRefreshing(false);
                    startActivity(new Intent(view.getContext(), Error.class));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    // The signature is rebuilt each time Volley asks for headers, from
                    // credentials[0] and the current timestamp. Its SHA-256 digest is sent as
                    // Authorization2.
                    final String timeStamp = session.getTimestamp();
                    String message = ApiHelper.computeSignature(credentials[0], timeStamp);
                    MessageDigest md = null;
                    try {
                        md = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e) {

                    }
                    md.update(message.getBytes(StandardCharsets.UTF_8));
                    byte[] digest = md.digest();
                    // BigInteger with signum 1 reads the 32 digest bytes as a positive number, and
                    // %064x pads the hex to 64 digits so leading zero bytes are kept. A digest
                    // starting with bytes 0x00 0x0f yields a string starting "000f".
                    String hash = String.format("%064x", new BigInteger(1, digest));
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("Authorization2", hash);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("app_id", credentials[0]);
                    params.put("app_grant", credentials[3]);
                    return params;
                }
            };
            tokenRequest.setShouldCache(false);
            Volley.newRequestQueue(view.getContext()).add(tokenRequest);
        } else {
            swipeRefresh.setRefreshing(false);
            showAlert("Attention", "Unable to connect to server. Please try again.", true, view);
        }
    }

    /**
     * Redraws the table with one group: a bold header row for each parent entry of groupName,
     * followed by every entry of that group with a status icon, TargetName and UserName. The
     * string is parsed afresh on each call, so markGroups rebuilds its annotations from
     * ProcessStatus and a refresh gives the same table.
     */
    @SuppressLint("WrongConstant")
    private void showGroupDetails(final String response, final View view, String groupName) {
        try {
            lastResponse = response;
            inGroupView = true;
            int i;

            final JSONObject jo = new JSONObject(response);
            final JSONArray ja = jo.getJSONArray("Data");

            if(ja.length() > 0)
                markGroups(ja);

            int index = 0;
            tableView.removeAllViews();
            for (i = 0; i < ja.length(); i++) {
                final JSONObject entry = ja.getJSONObject(i);
                final int groupIndex = entry.has("groupIndex") ? entry.getInt("groupIndex") : 0;
                final TableRow row = new TableRow(view.getContext());
                TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(params);

                // Header rows come only from parent entries (groupIndex 0), which markGroups
                // assigns to the first entry of each run. A group split across two runs therefore
                // gets two parents and two headers.
                if (entry.getString("TargetGroup").equals(groupName) && groupIndex == 0) {

                    final TableRow headerRow = new TableRow(view.getContext());
                    TableRow.LayoutParams headerParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // A span of 2 lets the header stretch across both columns of the detail rows.
                    headerParams.span = 2;
                    headerParams.leftMargin = dpToPx(15);

                    final TextView groupTitle = new TextView(view.getContext());

                    Drawable icon = new BitmapDrawable(getResources(), VectorIcons.getSwapIcon());
                    icon.setBounds(0, 0, dpToPx(30), dpToPx(30));

                    groupTitle.setCompoundDrawables(icon, null, null, null);

                    groupTitle.setText("  " + entry.getString("TargetGroupAlias"));

                    groupTitle.setTypeface(groupTitle.getTypeface(), Typeface.BOLD);
                    groupTitle.setTextSize(14);
                    groupTitle.setGravity(Gravity.CENTER_VERTICAL);

                    groupTitle.setLayoutParams(headerParams);

                    // Clicking the header returns to the list by redrawing groupResponse, which
                    // was saved when the group row was tapped.
                    groupTitle.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            inGroupView = false;
                            showGroups(groupResponse, view);
                        }
                    });

                    headerRow.addView(groupTitle);
                    headerRow.setGravity(Gravity.LEFT);
                    tableView.addView(headerRow, index);
                    index = index + 1;
                }

                // Every entry of the group, the parent included, gets its own detail row whose
                // icon comes from its own ProcessStatus, not from the rolled-up customStatus.
                if (entry.getString("TargetGroup").equals(groupName)) {

                    Drawable leftIcon = new BitmapDrawable(getResources(), VectorIcons.getCheckCircleIcon());
                    if (entry.getString("ProcessStatus").equals("S"))
                        leftIcon = new BitmapDrawable(getResources(), VectorIcons.getCheckCircleIcon());
                    else if (entry.getString("ProcessStatus").equals("E"))
                        leftIcon = new BitmapDrawable(getResources(), VectorIcons.getErrorIcon());
                    else
                        leftIcon = new BitmapDrawable(getResources(), VectorIcons.getHistoryIcon());

                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = dpToPx(30);
                    params.weight = 1.0f;

                    final TextView tableCell = new TextView(view.getContext());
                    tableCell.setTextSize(14);
                    tableCell.setText("  " + entry.getString("TargetName"));

                    leftIcon.setBounds(0, 0, dpToPx(30), dpToPx(30));
                    tableCell.setCompoundDrawables(leftIcon, null, null, null);

                    // params is shared by both cells of this row, so this margin also applies to
                    // secondCell.
                    params.leftMargin = dpToPx(15);
                    params.weight = 1.0f;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tableCell.setLayoutParams(params);
                    tableCell.setGravity(Gravity.CENTER_VERTICAL);

                    row.addView(tableCell);
                    final TextView secondCell = new TextView(view.getContext());

                    secondCell.setTextSize(14);
                    secondCell.setText("  " + entry.getString("UserName"));
                    params.weight = 1.0f;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    secondCell.setLayoutParams(params);
                    row.addView(secondCell);
                    tableView.addView(row, index);
                    index = index + 1;
                }

                swipeRefresh.setRefreshing(false);
            }
        } catch (JSONException e) {
            swipeRefresh.setRefreshing(false);
            showAlert("Attention", "Something went wrong while checking reset status. Please try again later.", true, view);
        }
    }

    // Marks the first entry of each TargetGroup run as parent, numbers the following entries in
    // groupIndex and carries an "E" status (or else "I"/"A") up into the parent's customStatus.
    private void markGroups(JSONArray jsonArray) throws JSONException {
        String currentGroupName = "";
        String previousGroupName = "";
        int group;
        int currentGroup = 0;
        JSONObject pobj = null;

        if (jsonArray.length() > 0) {
            // Example with TargetGroup/ProcessStatus A/S, A/E, B/I. Entry 0 becomes a parent with
            // groupIndex 0 and customStatus S. Entry 1 gets groupIndex 1, and its E overrides the
            // parent's status. At entry 2 the name changes, so entry 0 gets NoChildren false and
            // entry 2 becomes a parent with groupIndex 0 and customStatus I.
            for (group = 0; group < jsonArray.length(); group++) {
                JSONObject jsonobject = jsonArray.getJSONObject(group);
                jsonobject.put("IsItParent", group == 0);
                currentGroupName = jsonobject.getString("TargetGroup");
                jsonobject.put("NoChildren", false);

                if (group == 0) {
                    currentGroupName = jsonobject.getString("TargetGroup");
                    pobj = jsonArray.getJSONObject(group);
                    jsonobject.put("groupIndex", currentGroup);

                    pobj.put("IsItParent", true);
                    // currentGroup is still 0 here, so NoChildren starts true; it is corrected
                    // when the run ends.
                    pobj.put("NoChildren", currentGroup == 0);
                    pobj.put("customStatus", jsonobject.getString("ProcessStatus"));
                } else {
                    // A new group is detected only by a name change from the previous entry, so
                    // only adjacent entries are gathered under one parent.
                    if (!previousGroupName.equals(currentGroupName)) {
                        jsonArray.getJSONObject(group - 1);
                        jsonobject.put("IsItParent", true);
                        // Closes the previous run: its parent has children exactly when
                        // currentGroup went past 0.
                        pobj.put("NoChildren", currentGroup == 0);
                        jsonobject.put("NoChildren", true);
                        jsonobject.put("groupIndex", 0);
                        currentGroup = 0;
                        pobj = jsonArray.getJSONObject(group);
                        pobj.put("customStatus", jsonobject.getString("ProcessStatus"));
                    } else {
                        currentGroup = currentGroup + 1;
                        jsonobject.put("groupIndex", currentGroup);
                    }
                }

                previousGroupName = jsonobject.getString("TargetGroup");

                if (jsonobject.getString("ProcessStatus").equals("E"))
                    pobj.put("customStatus", jsonobject.getString("ProcessStatus"));
                else if ((!pobj.getString("customStatus").equals("E")) && (jsonobject.getString("ProcessStatus").equals("I") || jsonobject.getString("ProcessStatus").equals("A")))
                    pobj.put("customStatus", jsonobject.getString("ProcessStatus"));
            }
            // The last run has no following name change to close it, so its parent's NoChildren is
            // set after the loop.
            pobj.put("NoChildren", currentGroup == 0);
        }
    }

    /**
     * Third step, reached from a successful token response. It rechecks session expiry, then POSTs
     * app_id to the reset status endpoint with the stored bearer token plus the same kind of
     * Authorization2 hash, and hands any response body to showGroups. A network error stops the
     * spinner and shows an alert.
     */
    private void requestResetStatus(final View view) {
        if (session.isExpired(credentials[7])) {
            startActivity(new Intent(view.getContext(), Gate.class));
        } else {
            if (connected) {
                // Stays up until showGroups dismisses it on success or an error alert replaces it.
                showAlert("Processing", "Please wait while we process your request.", false, view);
                statusRequest = new StringRequest(Request.Method.POST, ApiHelper.buildUrl("/profile/accounts/reset/status"), new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        showGroups(response, view);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefresh.setRefreshing(false);
                        showAlert("Attention", "Something went wrong while checking reset status. Please try again later.", true, view);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        final String timeStamp = session.getTimestamp();
                        String message = ApiHelper.computeSignature(credentials[0], timeStamp);
                        MessageDigest md = null;

                        try {
                            md = MessageDigest.getInstance("SHA-256");
                        } catch (NoSuchAlgorithmException ignored) {

                        }

                        md.update(message.getBytes(StandardCharsets.UTF_8));
                        byte[] digest = md.digest();

                        String hash = String.format("%064x", new BigInteger(1, digest));

                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        // credentials[4] was set by requestToken just before this request was
                        // queued.
                        params.put("Authorization", "Bearer " +  credentials[4]);
                        params.put("Authorization2", hash);
                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("app_id", credentials[0]);
                        return params;
                    }
                };

                statusRequest.setShouldCache(false);
                Volley.newRequestQueue(view.getContext()).add(statusRequest);
            } else {
                swipeRefresh.setRefreshing(false);
                showAlert("Attention", "Unable to connect to server. Please try again.", true, view);
            }
        }
    }

    /**
     * Only builds the view and wires the listeners; loading is left to onResume, which the
     * framework calls after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_reset_status, container, false);

        session = new TimestampChecker();
        credentialStore = new SecureSettings(rootView.getContext());
        // credentials must be set here, before onResume's checkStatus reads credentials[7].
        credentials = credentialStore.values;

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        tableView = rootView.findViewById(R.id.tableView);

        // A swipe in list mode runs the whole request chain again. In detail mode it only redraws
        // lastResponse for selectedGroup, with no network call.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!inGroupView)
                    checkStatus(rootView);
                else
                    showGroupDetails(lastResponse, rootView, selectedGroup);
            }
        });

        // Clears the shared current-tab value; the settings click below sets it to this screen's
        // tab before leaving.
        Globals.getInstance().setCurrentTab("");

        ImageView settingsButton = rootView.findViewById(R.id.settings);

        //setup image resulting from vector
        settingsButton.setImageDrawable(new BitmapDrawable(getResources(), VectorIcons.getNotesIcon()));

        // Opens Settings and finishes the host activity, so this fragment's view is torn down and
        // onDestroyView cancels pending requests.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Settings.class);
                Globals.getInstance().setCurrentTab("navigation_resetstatus");
                startActivity(intent);
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops Volley from delivering late replies to listeners that would touch this
        // destroyed view or start activities. Each field holds only the latest request of its
        // kind.
        super.onDestroyView();

        if (statusRequest != null) {
            statusRequest.cancel();
            statusRequest = null;
        }

        if (tokenRequest != null) {
            tokenRequest.cancel();
            tokenRequest = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from another activity refetches the
        // data and shows the group list again, leaving any detail view.
        checkStatus(rootView);
    }

}
