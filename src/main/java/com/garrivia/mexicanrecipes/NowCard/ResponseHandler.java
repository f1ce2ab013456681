/*
 * Drives a token handshake by reacting to the result broadcasts of the two intent services and
 * starting the next step. A request for an auth code goes to GetAuthCodeService. If that service
 * reports an existing access token, the token is revoked through HttpPostService, and a fresh code
 * is requested once the revocation returns 200. A new code is posted to the app's server, and a
 * "valid" reply sets the "nowCardUpdated" preference. Each step relies on the "method" and "user"
 * extras that the services echo back.
 */
package com.garrivia.mexicanrecipes.NowCard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrivia.mexicanrecipes.helpers.AppState;

import java.util.HashMap;

public class ResponseHandler extends BroadcastReceiver {

    /**
     * Marks the request with the "method" value GetAuthCode, which the service echoes back so that
     * onReceive picks the matching branch.
     */
    public static void requestAuthCode(Context context, String user) {
        Intent intent = new Intent(context,GetAuthCodeService.class);
        intent.putExtra("method","GetAuthCode");
        intent.putExtra("user", user);
        context.startService(intent);
    }

    private void postTokenToServer(Context context, String authCode, String user) {

        Bundle params = new Bundle();
        HashMap<String, String> pVars = new HashMap<String, String>();
        pVars.put("user", user);
        pVars.put("authCode", authCode);
        // The map travels as a serializable under "params". HttpPostService unpacks it into the
        // form fields user and authCode.
        params.putSerializable("params",pVars);
        Intent serviceIntent = new Intent(context,HttpPostService.class);
        serviceIntent.putExtra("method", "http://oauth-server.example/oauth/index1.php");
        serviceIntent.putExtras(params);
        serviceIntent.putExtra("user", user);
        context.startService(serviceIntent);
    }

    private void revokeToken(Context context, String accessToken, String user) {

        Intent serviceIntent = new Intent(context,HttpPostService.class);
        // The token goes in the query string of the revoke URL and no form fields are sent.
        // onReceive matches this reply by URL prefix because the token part varies.
        serviceIntent.putExtra("method", "https://accounts.google.com/o/oauth2/revoke?token="+accessToken);
        serviceIntent.putExtra("user", user);
        context.startService(serviceIntent);
    }

    @Override
    public void onReceive(Context context, Intent mIntent) {
        try {
            // A missing "method" extra makes target null, and the resulting exception is caught
            // and printed at the end.
            String target = mIntent.getStringExtra("method");
            String user = mIntent.getStringExtra("user");
            if (target.equals("http://oauth-server.example/oauth/index1.php")) {
                String responseText = mIntent.getStringExtra("responseText");
                int statusCode = mIntent.getIntExtra("statusCode", 0);
                if (statusCode == 200) {
                    // "invalid" must be tested first because it contains "valid". In the other
                    // order every rejection would count as success.
                    if (responseText.contains("invalid")) {
                        // The server rejected the token: request a new auth code.
                        requestAuthCode(context, user);
                    } else if (responseText.contains("valid")) {
                        // The server accepted the token.
                        try{
                            AppState.prefs.edit().putBoolean("nowCardUpdated",true).apply();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            mIntent.getIntExtra("statusCode", 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            } else if (target.equals("GetAuthCode")) {
                String authCode = mIntent.getStringExtra("authCode");
                String accessToken = mIntent.getStringExtra("accessToken");
                // An existing token takes precedence over a new code: it is revoked first, and the
                // revoke branch below asks for a code again once it gets status 200.
                if (accessToken != null) {
                    // An access token already exists: revoke it in the background.
                    revokeToken(context, accessToken, user);
                } else if (authCode != null) {
                    // Send the auth code to the server.
                    postTokenToServer(context, authCode, user);
                }

            } else if (target.equals("http://oauth-server.example/oauth/index1.php")) {

                int statusCode = mIntent.getIntExtra("statusCode", 0);
                if (statusCode == 200) {
                    // The server received the token.
                    try{
                        AppState.prefs.edit().putBoolean("nowCardUpdated",true).apply();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            } else if (target
                    .startsWith("https://accounts.google.com/o/oauth2/revoke")) {
                // A failed revoke leaves statusCode at its default of 0, so no new code is
                // requested.
                int statusCode = mIntent.getIntExtra("statusCode", 0);
                if (statusCode == 200) {
                    requestAuthCode(context, user);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
