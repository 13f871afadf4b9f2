/*
 * Turns eight buttons into HTTP GET requests that switch four relays on or off at a host the user
 * types into a text field. Each click listener builds a URL from the current field text and a
 * fixed path, then passes it to doCallRequest, which sends it asynchronously through one shared
 * OkHttp client. A Snackbar anchored to the pressed button shows the result: the button's label
 * after any HTTP response, or an error message for a bad URL or a network failure.
 */
package com.zennerex.myhomeautomation;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Read at every click rather than once, so edits to the address apply on the next button
     * press.
     */
    EditText txt_ipAddress;
    Button btn_relay1On, btn_relay1Off, btn_relay2On, btn_relay2Off,
            btn_relay3On, btn_relay3Off, btn_relay4On, btn_relay4Off;
    OkHttpClient client;
    /**
     * Overwritten by each doCallRequest; the enqueued call keeps its own request, so a later click
     * does not change one already in flight.
     */
    Request request;
    Response response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txt_ipAddress = findViewById(R.id.txt_ipaddress);
        btn_relay1On = findViewById(R.id.btn_relay1on);
        btn_relay1Off = findViewById(R.id.btn_relay1off);
        btn_relay2On = findViewById(R.id.btn_relay2on);
        btn_relay2Off = findViewById(R.id.btn_relay2off);
        btn_relay3On = findViewById(R.id.btn_relay3on);
        btn_relay3Off = findViewById(R.id.btn_relay3off);
        btn_relay4On = findViewById(R.id.btn_relay4on);
        btn_relay4Off = findViewById(R.id.btn_relay4off);

        // One client serves all eight buttons, so their requests share its connection pool.
        client = new OkHttpClient();

        btn_relay1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCallRequest("http://"+txt_ipAddress.getText().toString()+"/Relay1On",v,"Relay 1 On");
            }
        });
        btn_relay1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCallRequest("http://"+txt_ipAddress.getText().toString()+"/Relay1Off",v,"Relay 1 Off");
            }
        });
        btn_relay2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCallRequest("http://"+txt_ipAddress.getText().toString()+"/Relay2On",v,"Relay 2 On");
            }
        });
        btn_relay2Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCallRequest("http://"+txt_ipAddress.getText().toString()+"/Relay2Off",v,"Relay 2 Off");
            }
        });
        btn_relay3On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCallRequest("http://"+txt_ipAddress.getText().toString()+"/Relay3On",v,"Relay 3 On");
            }
        });
        btn_relay3Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCallRequest("http://"+txt_ipAddress.getText().toString()+"/Relay3Off",v,"Relay 3 Off");
            }
        });
        btn_relay4On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCallRequest("http://"+txt_ipAddress.getText().toString()+"/Relay4On",v,"Relay 4 On");
            }
        });
        btn_relay4Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCallRequest("http://"+txt_ipAddress.getText().toString()+"/Relay4Off",v,"Relay 4 Off");
            }
        });
    }

    /**
     * v anchors the Snackbar and msg is the text shown on success; both are final so the anonymous
     * callback can capture them.
     */
    void doCallRequest(String url, final View v, final String msg) {
        // an empty or malformed address makes the URL invalid
        try {
            request = new Request.Builder()
                    .url(url)
                    .build();
        } catch (IllegalArgumentException e) {
            // Uses the same text as a network failure, and the method returns before anything is
            // enqueued.
            Snackbar.make(v, "Unable to Call URL, Please Check Connection !!", Snackbar.LENGTH_LONG)
                    .show();
            return;
        }
        // enqueue returns at once; one of the two callbacks runs later, when the call completes or
        // fails.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached on connection refusal, timeout or cancellation, when no HTTP response
                // exists.
                Snackbar.make(v, "Unable to Call URL, Please Check Connection !!", Snackbar.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status, including errors, lands here; the body is never read, and
                // closing the response releases its connection back to the client.
                response.close();
                Snackbar.make(v, msg, Snackbar.LENGTH_LONG)
                        .show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // No item is handled here; every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
