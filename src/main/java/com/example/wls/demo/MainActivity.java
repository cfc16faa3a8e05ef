/*
 * Main screen with a bottom tab bar that switches between the home, discover and mine fragments.
 * init starts a one-time location fix, adds the three fragments into the same container and shows
 * the first one. DownLoadData fetches the app config into AppContext. addTab fills the tabs and
 * fragments lists together, so an index in one matches the same index in the other.
 */
package com.example.wls.demo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import base.BaseActivity;

import bean.AppConfigBean;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bds.hys.app.R;
import com.lzy.okhttputils.model.HttpParams;

import fragment.MineFragment;
import fragment.RecommendFragment;
import fragment.RefreshPageFragment;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import permission.PermissionHelper;

import util.ApiConstants.ApiUrls;
import util.UserManager;

/**
 * 主界面：底部标签栏切换首页、发现和我的。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static boolean isFirstRun = true;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<View> tabs = new ArrayList<>();
    private LocationClient locationClient;

    @Override
    protected int getViewResid() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        startLocation();
        addTab(R.id.tab_home, new RecommendFragment());
        addTab(R.id.tab_discover, new RefreshPageFragment());
        addTab(R.id.tab_mine, new MineFragment());
        select(0);
    }

    @Override
    protected void DownLoadData() {
        // Until this reply arrives, AppContext keeps its default empty AppConfigBean; on failure
        // nothing is stored.
        new HttpRequest(ApiUrls.APP_CONFIG).execute(new HttpParams(), new JsonCallback<AppConfigBean>(AppConfigBean.class) {
            @Override
            public void onResponse(boolean isFromCache, AppConfigBean config, Request request, Response response) {
                AppContext.getInstance().setAppConfigBean(config);
            }
        }, false);
    }

    /**
     * 启动时定位，发现页按此经纬度筛选距离
     */
    private void startLocation() {
        // Without location permission no client is created and the stored coordinates are left
        // untouched.
        if (new PermissionHelper().checkLocationPermission(this)) {
            locationClient = new LocationClient(getApplicationContext());
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // A null location is ignored, so earlier coordinates are kept.
                    if (location != null) {
                        UserManager.getInstance().setLatitude(location.getLatitude());
                        UserManager.getInstance().setLongitude(location.getLongitude());
                    }
                }
            });
            LocationClientOption option = new LocationClientOption();
            // Asks for Baidu's bd09ll latitude/longitude coordinates.
            option.setCoorType("bd09ll");
            // A scan span of 0 requests a single fix rather than periodic updates.
            option.setScanSpan(0);
            locationClient.setLocOption(option);
            locationClient.start();
        }
    }

    @Override
    protected void onDestroy() {
        // locationClient stays null when permission was missing, hence the check.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }

    private void addTab(int tabId, Fragment fragment) {
        View tab = findViewById(tabId);
        tab.setVisibility(View.VISIBLE);
        tab.setOnClickListener(this);
        tabs.add(tab);
        fragments.add(fragment);
        // All fragments are added up front and then only hidden or shown, so each keeps its state
        // across tab switches.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commit();
    }

    /**
     * Marks the chosen tab selected and shows its fragment while hiding every other, all in one
     * transaction. For example, select(1) shows the discover fragment and hides home and mine.
     */
    private void select(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            tabs.get(i).setSelected(i == index);
            if (i == index) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only tab views are registered with this listener, so indexOf finds the clicked tab's
        // position; the mine tab, for example, gives 2.
        select(tabs.indexOf(v));
    }
}
