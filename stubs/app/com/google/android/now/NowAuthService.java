/* Stand-in for Google's Now sign-in service, which no registry serves: it hands out a fresh auth code, or throws
   HaveTokenAlreadyException while the app holds an access token (granted when a server took one of its codes)
   that has not been revoked. */
package com.google.android.now;

import android.content.Context;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class NowAuthService {

    private static final Set<String> tokens = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static String getAuthCode(Context context, String clientId) throws IOException, TooManyRequestsException,
            DisabledException, UnauthorizedException, HaveTokenAlreadyException {
        synchronized (tokens) {
            if (!tokens.isEmpty()) {
                throw new HaveTokenAlreadyException(tokens.iterator().next());
            }
        }
        return UUID.randomUUID().toString();
    }

    /** A server exchanged an auth code: the app now holds an access token. */
    public static String grantToken(String authCode) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    /** Returns whether the token was held. */
    public static boolean revokeToken(String token) {
        return tokens.remove(token);
    }

    public static class TooManyRequestsException extends Exception {
    }

    public static class DisabledException extends Exception {
    }

    public static class UnauthorizedException extends Exception {
    }

    public static class HaveTokenAlreadyException extends Exception {
        private final String accessToken;

        public HaveTokenAlreadyException(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
