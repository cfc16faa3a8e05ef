/*
 * Shrinks a local image for upload and writes it as a JPEG to a new temp file in the app cache
 * directory. It reads only the bounds first to pick a power-of-two sample size, decodes at that
 * size, then re-encodes at falling quality until the bytes fit maxKb. It returns null when the
 * image cannot be decoded or the file cannot be written.
 */
package imagelib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.wls.demo.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：长边不超过约1280px，JPEG质量逐步降低直到不超过maxKb
 */
public class ImageCompressor {

    public static File compressToFile(String path, int maxKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample until the sampled long side is at most 1280: for 4000px, 4000 and
        // 2000 are too big, so sample ends at 4 (about 1000px).
        while (longSide / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes 90, 80 … 10; at 10 the loop stops even if the bytes still exceed maxKb.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        try {
            File file = File.createTempFile("compress_", ".jpg", AppContext.getInstance().getCacheDir());
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(out.toByteArray());
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
