/*
 * Application subclass that keeps a static handle to itself, the shared login profile and the app
 * config, and offers static helpers that read system bar sizes from the framework's own resources.
 * The instance is set in onCreate, so getInstance returns null before the application has been
 * created.
 */
package com.example.wls.demo;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import bean.AppConfigBean;
import bean.PersonBeen;

public class AppContext extends Application {
    private static AppContext instance;
    /**
     * 登录用户的资料，登录和"我的"页刷新时更新。
     */
    public PersonBeen personBeen;
    /**
     * Starts as an empty config, so readers get a non-null object before MainActivity stores the
     * server's copy.
     */
    private AppConfigBean appConfigBean = new AppConfigBean();

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public PersonBeen getPersonBeen() {
        return personBeen;
    }

    public AppConfigBean getAppConfigBean() {
        return appConfigBean;
    }

    public void setAppConfigBean(AppConfigBean appConfigBean) {
        this.appConfigBean = appConfigBean;
    }

    private static int frameworkDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the framework has no such dimen, which yields a height of
        // 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        return frameworkDimen(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return frameworkDimen(context, "status_bar_height");
    }
}
