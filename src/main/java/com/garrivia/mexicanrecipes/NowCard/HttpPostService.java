/*
 * Sends a form POST to the URL carried in the incoming intent's "method" extra, using the
 * key/value pairs from its "params" map, then broadcasts the outcome inside this app. The
 * broadcast copies every incoming extra so the receiver can tell which request it answers. It adds
 * the status and trimmed body only when the request succeeds.
 */
package com.garrivia.mexicanrecipes.NowCard;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.garrivia.mexicanrecipes.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class HttpPostService extends IntentService {

    public HttpPostService() {
        super("HttpPostService");
    }

    @Override
    protected void onHandleIntent(Intent mIntent) {
        try {
            // The "method" extra holds the full target URL. Without it nothing is sent and no
            // broadcast goes out.
            String targetUrl = mIntent.getStringExtra("method");
            if (targetUrl != null) {
                SyncHttpClient client = new SyncHttpClient();
                client.addHeader(getApplicationContext().getString(R.string.dummy), getApplicationContext().getString(R.string.dummy));
                // The timeout is in milliseconds, so requests give up after 30 seconds.
                client.setTimeout(30000);
                // Uses the same action string as the auth-code service, so one receiver sees the
                // results from both.
                final Intent resultIntent = new Intent("com.google.api.services.samples.now.nowsampleclient.BROADCAST");
                Bundle extras = mIntent.getExtras();
                HashMap<String, String> pVars = new HashMap<String, String>();
                if (extras != null) {
                    // Echoing the request extras back, including "method" and "user", is what lets
                    // the receiver route the reply.
                    resultIntent.putExtras(extras);
                    // A missing "params" entry leaves pVars empty, which gives a POST with no form
                    // fields, as for token revocation.
                    HashMap<String, String> intentVars = (HashMap<String, String>) extras
                            .getSerializable("params");
                    if (intentVars != null) {
                        pVars.putAll(intentVars);
                    }
                }
                try {
                    RequestParams requestParams = new RequestParams();
                    for (Map.Entry<String, String> entry : pVars.entrySet()) {
                        requestParams.add(entry.getKey(), entry.getValue());
                    }
                    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            try {
                                // Records 200 whatever statusCode the library passed. The empty
                                // onFailure leaves both extras unset, and the receiver then reads
                                // the status as 0.
                                resultIntent.putExtra("statusCode", 200);
                                String responseText = new String(responseBody)
                                        .trim();
                                resultIntent.putExtra("responseText", responseText);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] responseBody,
                                              Throwable error) {

                        }
                    };
                    // SyncHttpClient runs the request and its handler on this worker thread, so
                    // the extras above are already set when the finally block broadcasts.
                    client.post(getApplicationContext(), targetUrl, requestParams, handler);
                } catch (Exception e) {
                } finally {

                    // Limiting the broadcast to this app's package keeps other apps from receiving
                    // the response.
                    resultIntent.setPackage(getPackageName());
                    sendBroadcast(resultIntent);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
