package com.dalveno.questsam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class informs users that app is not current version.
 */
public class AppUpgrade extends AppCompatActivity {
    private Button upgradeButton;       // change app
    protected Context context;          // this activity
    private Intent marketIntent;        // opens the store page of the app.

    /**
     * Sets up the view.
     * @param savedInstanceState - saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_upgrade);
        context = this;
        upgradeButton = findViewById(R.id.btnUpgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marketIntent = new Intent(Intent.ACTION_VIEW);
                // The market: scheme asks the store app to show the listing for this package id.
                marketIntent.setData(Uri.parse("market://details?id=com.dalveno.questsam"));
                startActivity(marketIntent);
                finish();
            }
        });
    }

    /**
     * Checks the version on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkAppVersion();
    }

    /**
     * Checks the app version.
     */
    private void checkAppVersion() {
        String procUrl = ApiHelper.buildUrl("/status/appinfo");
        Request<String> status = new StringRequest(Request.Method.GET, procUrl,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A body with no "{" is treated as a failure without trying to parse it.
                if (!response.contains("{")) {
                    startActivity(new Intent(getApplicationContext(), Error.class));
                    finish();
                } else {
                    try {
                        JSONObject root = new JSONObject(response);
                        if (root.getString("Android Version").equals("1.0.8.19")) {
                            startActivity(new Intent(getApplicationContext(), Gate.class));
                            finish();
                        }
                    } catch (JSONException ex) {
                        startActivity(new Intent(getApplicationContext(), Error.class));
                        finish();
                    }
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                startActivity(new Intent(getApplicationContext(), Error.class));
                finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("", "");
                return params;
            }
        };
        // Turning off the cache makes each resume ask the server again, so a version change is
        // seen on the next return to this screen.
        status.setShouldCache(false);
        Volley.newRequestQueue(this).add(status);
    }
}
