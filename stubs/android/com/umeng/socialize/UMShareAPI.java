/*
 * Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize), which no registry serves:
 * the app only hands it activity results, which this plain version ignores.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
