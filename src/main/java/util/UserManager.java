/*
 * Stores the login token, user id, last location, discover filters and a refresh flag in the
 * private "user" SharedPreferences. Every accessor reopens the preferences through AppContext, so
 * nothing is cached here, and writes use apply, which writes in the background.
 */
package util;

import android.content.SharedPreferences;

import com.example.wls.demo.AppContext;

/**
 * 登录状态、定位和发现页筛选条件，存在 SharedPreferences 中。
 */
public class UserManager {
    /**
     * Eagerly created single instance.
     */
    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        // Mode 0 is MODE_PRIVATE.
        return AppContext.getInstance().getSharedPreferences("user", 0);
    }

    private String get(String key) {
        // A missing key reads as an empty string.
        return sp().getString(key, "");
    }

    private void set(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void login(String token, String userId) {
        // Token and user id are written in one edit so they change together.
        sp().edit().putString("token", token).putString("user_id", userId).apply();
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("user_id");
    }

    public boolean isLogin() {
        // Any non-empty token counts as logged in; the token is never checked with the server
        // here.
        return !getToken().isEmpty();
    }

    /**
     * 发布入口只看登录：应用里没有购买会员的地方。
     */
    public boolean isVip() {
        return isLogin();
    }

    public double getLatitude() {
        // Doubles are kept as their raw long bits because SharedPreferences has no double type; an
        // unset value gives bits 0, which is 0.0.
        return Double.longBitsToDouble(sp().getLong("lat", 0));
    }

    public void setLatitude(double latitude) {
        sp().edit().putLong("lat", Double.doubleToLongBits(latitude)).apply();
    }

    public double getLongitude() {
        return Double.longBitsToDouble(sp().getLong("lng", 0));
    }

    public void setLongitude(double longitude) {
        sp().edit().putLong("lng", Double.doubleToLongBits(longitude)).apply();
    }

    public String getDistance() {
        return get("distance");
    }

    public void setDistance(String distance) {
        set("distance", distance);
    }

    public String getTime() {
        return get("time");
    }

    public void setTime(String time) {
        set("time", time);
    }

    public String getAgeRange() {
        return get("age_range");
    }

    public void setAgeRange(String ageRange) {
        set("age_range", ageRange);
    }

    public String getSex() {
        return get("sex");
    }

    public void setSex(String sex) {
        set("sex", sex);
    }

    public boolean needsRefresh() {
        // False until setNeedsRefresh(true) is called.
        return sp().getBoolean("needs_refresh", false);
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        sp().edit().putBoolean("needs_refresh", needsRefresh).apply();
    }
}
