/*
 * Filter screen for the discover page. Each spinner starts on the value saved in UserManager, and
 * confirming writes the chosen values back and reloads the discover list's first page if that
 * fragment is alive.
 */
package com.example.wls.demo;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import base.BaseActivity;

import com.bds.hys.app.R;

import fragment.RefreshPageFragment;

import java.util.Arrays;

import util.UserManager;

/**
 * 发现页筛选：距离、时间、年龄段和性别，确定后保存到 UserManager 并重新加载发现页。
 */
public class SaiXuanActivity extends BaseActivity {
    /** 性别下拉框各项保存的值：不限、男（0）、女（1）。 */
    private static final String[] SEX = {"不限", "0", "1"};
    private Spinner distance, time, age, sex;

    @Override
    protected int getViewResid() {
        return R.layout.activity_saixuan;
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.title_view)).setText(R.string.saixuan);
        ((TextView) findViewById(R.id.bt_right_tv)).setText(R.string.saixuan_ok);
        UserManager user = UserManager.getInstance();
        distance = select(R.id.saixuan_distance, R.array.saixuan_distance, user.getDistance());
        time = select(R.id.saixuan_time, R.array.saixuan_time, user.getTime());
        age = select(R.id.saixuan_age, R.array.saixuan_age, user.getAgeRange());
        sex = (Spinner) findViewById(R.id.saixuan_sex);
        // Sex is stored as a code, so the saved value is looked up in SEX instead of a resource
        // array. An unknown value gives -1, which is clamped to the first option.
        sex.setSelection(Math.max(0, Arrays.asList(SEX).indexOf(user.getSex())));
    }

    private Spinner select(int id, int array, String value) {
        Spinner spinner = (Spinner) findViewById(id);
        // A saved value not found in the array gives indexOf -1, and Math.max turns that into
        // position 0.
        spinner.setSelection(Math.max(0, Arrays.asList(getResources().getStringArray(array)).indexOf(value)));
        return spinner;
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                UserManager user = UserManager.getInstance();
                user.setDistance(distance.getSelectedItem().toString());
                user.setTime(time.getSelectedItem().toString());
                user.setAgeRange(age.getSelectedItem().toString());
                // Maps the spinner position back through SEX, so position 1 saves "0" and position
                // 2 saves "1". The spinner's entries must follow the same order.
                user.setSex(SEX[sex.getSelectedItemPosition()]);
                if (RefreshPageFragment.instance != null) {
                    RefreshPageFragment.instance.reloadFirstPage();
                }
                finish();
                break;
        }
    }
}
