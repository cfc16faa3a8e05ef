/*
 * Grid screen for picking local photos. init scans DCIM and Pictures recursively for jpg, jpeg and
 * png files, sorts them newest first and binds them to a grid whose taps toggle paths in the
 * selected list, up to maxNum. The confirm button passes the selected paths either back to the
 * caller or straight on to PushPicturesActivity, depending on the noResult extra. The adapter
 * reads the same two lists, so any change to them must be followed by notifyDataSetChanged.
 */
package imagelib;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bds.hys.app.R;
import com.example.wls.demo.PushPicturesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import base.BaseActivity;
import util.ToastUtils;

/**
 * 选择本地图片（DCIM、Pictures），最多intent_max_num张
 */
public class SelectPictureActivity extends BaseActivity {

    /**
     * Selection limit from the intent_max_num extra; 9 when the extra is absent.
     */
    private int maxNum;
    /**
     * Scanned image files; after sorting, an index here equals the grid position.
     */
    private final List<File> pictures = new ArrayList<>();
    /**
     * Absolute paths in tap order; this list is what gets delivered.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private PictureAdapter adapter;

    @Override
    protected int getViewResid() {
        return R.layout.activity_select_picture;
    }

    @Override
    protected void init() {
        maxNum = getIntent().getIntExtra("intent_max_num", 9);
        ((TextView) findViewById(R.id.title_view)).setText("选择图片");
        ((TextView) findViewById(R.id.bt_right_tv)).setText("确定");
        // Both trees are scanned on the calling thread; a missing directory adds nothing.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        scan(new File(root + "/DCIM"));
        scan(new File(root + "/Pictures"));
        // 按修改时间倒序，最新的在前
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        GridView grid = (GridView) findViewById(R.id.picture_grid);
        adapter = new PictureAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a selected picture always deselects it, even at the limit; with maxNum 9
                // and 9 chosen, a tenth tap only shows the toast and returns without redrawing.
                String path = pictures.get(position).getAbsolutePath();
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxNum) {
                    ToastUtils.show(SelectPictureActivity.this, "最多选择" + maxNum + "张");
                    return;
                } else {
                    selected.add(path);
                }
                // Redraws the cells so the check icons follow the selected list.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends matching files under dir to pictures, descending into every subdirectory.
     */
    private void scan(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a path that is not a readable directory.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Lower-casing makes the extension test case-insensitive, so IMG_1.JPG matches.
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                scan(f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                pictures.add(f);
            }
        }
    }

    /**
     * Handles the back and confirm buttons by view id; confirming with nothing selected only shows
     * a toast.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                if (selected.isEmpty()) {
                    ToastUtils.show(this, "请选择图片");
                } else {
                    deliverResult(selected);
                }
                break;
        }
    }

    /**
     * 唯一交付结果的地方；noResult 时直接打开发布图片界面
     */
    private void deliverResult(ArrayList<String> paths) {
        // Both branches use the same extra key for the paths; classify_id is only forwarded in the
        // noResult case.
        if (getIntent().getBooleanExtra("noResult", false)) {
            startActivity(new Intent(this, PushPicturesActivity.class).putExtra("intent_selected_picture", paths)
                    .putExtra("classify_id", getIntent().getStringExtra("classify_id")));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("intent_selected_picture", paths));
        }
        finish();
    }

    /**
     * Backed directly by the activity's pictures and selected lists.
     */
    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells and inflates only when none is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_select_picture, parent, false);
            }
            String path = pictures.get(position).getAbsolutePath();
            // The check icon is chosen from selected.contains, so it only changes after a redraw.
            ImageLoader.displayLocalImage(SelectPictureActivity.this, path, (ImageView) convertView.findViewById(R.id.select_img));
            ((ImageView) convertView.findViewById(R.id.select_check)).setImageResource(
                    selected.contains(path) ? R.drawable.pic_choose_check : R.drawable.pic_choose);
            return convertView;
        }
    }
}
