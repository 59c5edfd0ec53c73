/*
 * Robolectric tests of AuthActivity driven by stored config. launch encodes the config and writes
 * it into the preferences the config lookup reads. It then starts the activity and drains the main
 * looper. The tests check that an inactive config closes the screen, while unreadable or active
 * config ends in the error state.
 */
package com.elbelor.multiTabApp.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.wCheatforSaintsrow_15445492.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    private AuthActivity launch(String config) {
        // XOR with the repeated key bytes, then Base64, matching Decoder, so decoding in the
        // activity yields the config text again.
        byte[] b = config.getBytes(), k = "15445492".getBytes();
        for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
        RuntimeEnvironment.getApplication().getSharedPreferences("elbelor", 0).edit()
                .putString("auth_data", Base64.encodeToString(b, 0)).commit();
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        // Runs queued main-thread work so asynchronous callbacks finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Error state means both views are hidden while the activity stays open.
     */
    private void assertError(AuthActivity a) {
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.buy_button).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void inactiveConfigCloses() {
        assertTrue(launch("{\"active\":false}").isFinishing());
    }

    @Test
    public void unreadableConfigShowsError() {
        assertError(launch("no config"));
    }

    @Test
    public void activeConfigReachesBillingAndBackKeepsScreen() {
        AuthActivity a = launch("{\"active\":true,\"inappKey\":\"full\"}");
        // Even an active config ends in the error state here; back press then must not finish the
        // activity.
        assertError(a);
        a.onBackPressed();
        assertFalse(a.isFinishing());
    }
}
