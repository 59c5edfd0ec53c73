// Stand-in for the Elbelor SDK, the maker's own library, which fetches the app's config from its server:
// this one hands on the text stored under "auth_data" in the SharedPreferences "elbelor", or null.
package com.elbelor.sdk;

import android.content.Context;

public class ElbelorSDK {
    public interface AuthDataListener {
        void onAuthData(String data);
    }

    public static void isAuthDataEnable(Context context, AuthDataListener listener) {
        listener.onAuthData(context.getSharedPreferences("elbelor", Context.MODE_PRIVATE).getString("auth_data", null));
    }
}
