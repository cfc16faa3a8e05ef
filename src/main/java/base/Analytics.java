/*
 * Writes each event name and its parameter map to the info log under the Analytics tag; the
 * context is not used.
 */
package base;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * 统计事件（替身）：统计服务接不到，事件记到日志里。
 */
public class Analytics {
    public static void onEvent(Context context, String event, HashMap<String, String> map) {
        Log.i("Analytics", event + " " + map);
    }
}
