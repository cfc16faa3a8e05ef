/*
 * Runtime permission checks for camera, storage and location. Each public method calls check,
 * which returns true when every permission is already granted; otherwise it starts a system
 * request and returns false, and the answer arrives later in the activity's
 * onRequestPermissionsResult with the matching request code.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查：已授权返回true，否则发起申请并返回false
 */
public class PermissionHelper {

    /**
     * Request codes returned to onRequestPermissionsResult so the activity can tell the requests
     * apart.
     */
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_STORAGE = 102;
    public static final int REQUEST_LOCATION = 103;

    public boolean checkCameraPermission(Activity activity) {
        return check(activity, REQUEST_CAMERA, Manifest.permission.CAMERA);
    }

    public boolean checkStoragePermission(Activity activity) {
        return check(activity, REQUEST_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkLocationPermission(Activity activity) {
        return check(activity, REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Stops at the first ungranted permission but requests the whole group: for storage with read
     * granted and write not, both are requested under 102. An empty list returns true.
     */
    private boolean check(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
