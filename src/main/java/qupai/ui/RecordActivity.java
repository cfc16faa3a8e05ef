/*
 * Records a short video with the system camera, then opens PushVideoActivity with the video path,
 * a cover image path and the incoming classify_id. onCreate checks the camera permission and
 * either records at once or waits for the permission answer; onActivityResult resolves the
 * returned URI to a file path, makes a PNG cover from the first frame, and the activity finishes
 * in every outcome.
 */
package qupai.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.example.wls.demo.PushVideoActivity;

import java.io.File;
import java.io.FileOutputStream;

import permission.PermissionHelper;

/**
 * 录制小视频：交给系统相机录制，取第一帧做封面（PNG，放在缓存目录），再打开发布界面；取消录制则关闭
 */
public class RecordActivity extends Activity {
    /**
     * Request code matched by nothing else, since this activity starts only one capture.
     */
    private static final int REQUEST_RECORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 相机权限已有才交给相机录制，否则先申请
        if (savedInstanceState == null && new PermissionHelper().checkCameraPermission(this)) {
            record();
        }
    }

    private void record() {
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read because the camera request has one permission; an empty
        // array means the request was cancelled and also finishes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            record();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, missing data or unresolvable URI gives null, and the activity just
        // finishes.
        String video = resultCode == RESULT_OK && data != null && data.getData() != null ? videoPath(data.getData()) : null;
        if (video != null) {
            startActivity(new Intent(this, PushVideoActivity.class).putExtra("videoUrl", video)
                    .putExtra("pngUrl", cover(video)).putExtra("classify_id", getIntent().getStringExtra("classify_id")));
        }
        finish();
    }

    // file:// 直接取路径，content:// 查 _data
    private String videoPath(Uri uri) {
        // For a file URI the path is used directly; any other scheme is looked up through the
        // content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor yields null; the cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // 第一帧取不到时用黑底封面
    private String cover(String video) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video);
            // Time 0 asks for the frame at the very start of the video.
            frame = retriever.getFrameAtTime(0);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (frame == null) {
            // The fallback is a 320 by 240 black bitmap.
            frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
        }
        // The millisecond timestamp gives each cover its own file name in the cache directory.
        File png = new File(getCacheDir(), "cover_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return png.getAbsolutePath();
    }
}
