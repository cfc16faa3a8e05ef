/*
 * Collects one or more report reasons from nine check boxes, joins the checked labels with "|",
 * and posts them with the thread id to the report endpoint. Sending is refused while no box is
 * checked. A successful post closes the screen, and a failed one shows the error message.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.bds.hys.app.R;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.BaseCallback;
import httputils.request.HttpRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConstants.ApiUrls;

/**
 * 举报界面
 */
public class ReportActivity extends BaseActivity {

    private CheckBox reportItem1, reportItem2, reportItem3, reportItem4, reportItem5;
    private CheckBox reportItem6, reportItem7, reportItem8, reportItem9;
    private TextView titleView;
    private TextView rightLabel;
    /**
     * Rebuilt from null on every send, and cleared again after the request finishes.
     */
    private String reasonText;
    /**
     * Replaced in init by the "thread_id" extra, which is null if the intent does not carry it.
     */
    private String threadId = "";

    @Override
    protected int getViewResid() {
        return R.layout.activity_report_layout;
    }

    @Override
    protected void init() {
        threadId = getIntent().getStringExtra("thread_id");
        titleView = (TextView) findViewById(R.id.title_view);
        rightLabel = (TextView) findViewById(R.id.bt_right_tv);
        reportItem1 = (CheckBox) findViewById(R.id.report_item1);
        reportItem2 = (CheckBox) findViewById(R.id.report_item2);
        reportItem3 = (CheckBox) findViewById(R.id.report_item3);
        reportItem4 = (CheckBox) findViewById(R.id.report_item4);
        reportItem5 = (CheckBox) findViewById(R.id.report_item5);
        reportItem6 = (CheckBox) findViewById(R.id.report_item6);
        reportItem7 = (CheckBox) findViewById(R.id.report_item7);
        reportItem8 = (CheckBox) findViewById(R.id.report_item8);
        reportItem9 = (CheckBox) findViewById(R.id.report_item9);
    }

    // 初始化数据
    @Override
    protected void DownLoadData() {
        titleView.setTextSize(18);
        titleView.setText(R.string.report_cause);
        rightLabel.setText(R.string.send);
    }

    // 点击事件
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // At least one reason must be checked before anything is posted.
                if (reportItem1.isChecked() || reportItem2.isChecked() || reportItem3.isChecked()
                        || reportItem4.isChecked() || reportItem5.isChecked() || reportItem6.isChecked()
                        || reportItem7.isChecked() || reportItem8.isChecked() || reportItem9.isChecked()) {
                    submitReport();
                } else {
                    Toast.makeText(AppContext.getInstance(), "请选择举报内容", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 提交举报
     */
    public void submitReport() {
        // Checked labels are joined with "|". If item 1 is unchecked, the value starts as null and
        // Java concatenation turns it into "null|". With items 2 and 5 checked this gives
        // "null|B|E", which is cleaned below to "B|E". With only item 1 checked, the result is
        // just its label. It starts again from null on every send.
        reasonText = null;
        if (reportItem1.isChecked()) reasonText = reportItem1.getText().toString();
        if (reportItem2.isChecked()) reasonText = reasonText + "|" + reportItem2.getText().toString();
        if (reportItem3.isChecked()) reasonText = reasonText + "|" + reportItem3.getText().toString();
        if (reportItem4.isChecked()) reasonText = reasonText + "|" + reportItem4.getText().toString();
        if (reportItem5.isChecked()) reasonText = reasonText + "|" + reportItem5.getText().toString();
        if (reportItem6.isChecked()) reasonText = reasonText + "|" + reportItem6.getText().toString();
        if (reportItem7.isChecked()) reasonText = reasonText + "|" + reportItem7.getText().toString();
        if (reportItem8.isChecked()) reasonText = reasonText + "|" + reportItem8.getText().toString();
        if (reportItem9.isChecked()) reasonText = reasonText + "|" + reportItem9.getText().toString();
        if (reasonText.contains("null|")) {
            reasonText = reasonText.replace("null|", "");
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("reason", reasonText);
        httpParams.put("thread_id", threadId);
        Log.e("params", httpParams.toString());
        // The callback receives this activity, and its handlers show a toast and finish the screen
        // on success.
        new HttpRequest(ApiUrls.REPORT).post(httpParams, new ReportSubmitCallback<>(this, String.class), false);
    }

    private class ReportSubmitCallback<T> extends BaseCallback<T> {
        public ReportSubmitCallback(Activity mActivity, Class<T> clazz) {
            super(mActivity, clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
            // Resetting here is not strictly needed, because submitReport sets the value to null
            // again before each send.
            reasonText = null;
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            Toast.makeText(AppContext.getInstance(), "举报成功", Toast.LENGTH_SHORT).show();
            reasonText = null;
            finish();
        }
    }
}
