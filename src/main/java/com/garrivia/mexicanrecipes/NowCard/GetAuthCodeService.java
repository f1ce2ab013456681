package com.garrivia.mexicanrecipes.NowCard;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.now.NowAuthService;

import java.io.IOException;

public class GetAuthCodeService extends IntentService {

    public GetAuthCodeService() {
        super("GetAuthCodeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent resultIntent = new Intent("com.google.api.services.samples.now.nowsampleclient.BROADCAST");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            resultIntent.putExtras(extras);
        }
        try {
            String authCode = NowAuthService.getAuthCode(
                    this,
                    "YOUR_CLIENT_ID.apps.googleusercontent.com");
            resultIntent.putExtra("authCode", authCode);
        } catch (IOException e) {
            // Just log the issue and return.
            Log.i("GetAuthCodeService", Log.getStackTraceString(e));
        } catch (NowAuthService.TooManyRequestsException e) {
            // Just log the issue and return.
            Log.i("GetAuthCodeService", Log.getStackTraceString(e));
        } catch (NowAuthService.DisabledException e) {
            // Just log the issue and return.
            Log.i("GetAuthCodeService", Log.getStackTraceString(e));
        } catch (NowAuthService.UnauthorizedException e) {
            // Just log the issue and return.
            Log.i("GetAuthCodeService", Log.getStackTraceString(e));
        } catch (NowAuthService.HaveTokenAlreadyException e) {
            // Pass the existing access token back so it can be revoked.
            resultIntent.putExtra("accessToken", e.getAccessToken());
        } finally {
            resultIntent.setPackage(getPackageName());
            sendBroadcast(resultIntent);
        }
    }
}
