/*
 * Follows the Now card sign-in through its chain of started services, with NowCardServers
 * answering locally. The run helper plays each IntentService by hand, so the test steps through
 * the chain: get an auth code, post it to the OAuth URL, and, after a refusal, revoke the held
 * token and ask again. It checks the nowCardUpdated preference after the first accepted post.
 */
package com.garrivia.mexicanrecipes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;

import com.garrivia.mexicanrecipes.NowCard.GetAuthCodeService;
import com.garrivia.mexicanrecipes.NowCard.HttpPostService;
import com.garrivia.mexicanrecipes.helpers.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.NowCardServers;

@RunWith(RobolectricTestRunner.class)
public class NowCardTest {

    /**
     * The method extra of the first post is expected to equal this URL.
     */
    private static final String OAUTH = "http://oauth-server.example/oauth/index1.php";

    /** Runs the started service as Android would, lets its broadcast be handled, and returns the next started service. */
    @SuppressWarnings("unchecked")
    private static Intent run(Intent intent) throws Exception {
        // The class comes from the intent's component, so any started service can be run without
        // the test naming its type.
        Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        shadowOf(getMainLooper()).idle();
        // Null when the service started nothing, which the test treats as the end of the chain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static String authCode(Intent post) {
        return ((Map<String, String>) post.getSerializableExtra("params")).get("authCode");
    }

    @Test
    public void signsInAtStartAndGetsAFreshCodeWhenRefused() throws Exception {
        // The servers bind ports 80 and 443 only once per JVM; later calls return at once, so
        // other tests reuse them.
        NowCardServers.start();
        // A fixed ANDROID_ID, so the user extra can be compared exactly.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Launching MainActivity while nowCardUpdated is unset is what starts the first service.
        MealPlannerTest.start();
        Intent getCode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String user = getCode.getStringExtra("user");
        assertEquals("9774d56d682e549c", user);

        Intent post = run(getCode);
        assertEquals(OAUTH, post.getStringExtra("method"));
        // A code the server has not seen before is accepted; the chain ends and nowCardUpdated
        // becomes true.
        assertNull(run(post));
        assertTrue(AppState.prefs.getBoolean("nowCardUpdated", false));

        // The server refuses a code it has taken before: a new code is asked for, but a token is held, so it is revoked first.
        Intent again = run(post);
        assertEquals(GetAuthCodeService.class.getName(), again.getComponent().getClassName());
        assertEquals(user, again.getStringExtra("user"));
        Intent revoke = run(again);
        assertTrue(revoke.getStringExtra("method").startsWith("https://accounts.google.com/o/oauth2/revoke?token="));
        // With the token revoked, getting a code succeeds this time and leads on to a new post.
        Intent fresh = run(revoke);
        assertEquals(GetAuthCodeService.class.getName(), fresh.getComponent().getClassName());
        Intent newPost = run(fresh);
        assertEquals(HttpPostService.class.getName(), newPost.getComponent().getClassName());
        // The new code differs from the first, so the server takes it and the chain ends.
        assertNotEquals(authCode(post), authCode(newPost));
        assertNull(run(newPost));
    }
}
