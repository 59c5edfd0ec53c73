// Stand-in for the Elbelor SDK's statistics client: it logs each event instead of sending it to the server.
package com.elbelor.sdk.server;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class StatController {
    private static final StatController INSTANCE = new StatController();

    public static StatController getInstance() {
        return INSTANCE;
    }

    public void sendRequestAsyncByKey(String key, HashMap<String, String> params, Context context, boolean flag) {
        Log.i("StatController", key + " " + params);
    }
}
