/*
 * Recursive delete for a file or a whole directory tree.
 */
package util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    // 删除文件或连同内容删除文件夹
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are removed first because a directory must be empty to delete. Each delete
        // result is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
