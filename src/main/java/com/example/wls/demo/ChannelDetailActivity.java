/*
 * Channel screen that publishes its live instance through a static field, so other code can call
 * refresh on it, which recreates the activity.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.os.Bundle;

/**
 * 频道详情：发布成功后若它开着就刷新（重建）
 */
public class ChannelDetailActivity extends Activity {
    public static ChannelDetailActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public void refresh() {
        recreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the field if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}
