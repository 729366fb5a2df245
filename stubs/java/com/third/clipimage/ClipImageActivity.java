package com.third.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the clipimage library's ClipImageActivity: clips the picture at the "path" extra to
 * its centred square (the avatar frame), writes it as a JPEG in the app's cache folder and answers
 * RESULT_OK with that file's path under "crop_image"; a picture it can't read or write gives
 * RESULT_CANCELED.
 */
public class ClipImageActivity extends Activity {

    public static final String EXTRA_PATH = "path";
    public static final String RESULT_PATH = "crop_image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        String clipped = path == null || !new File(path).isFile() ? null : clip(path);
        if (clipped == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(RESULT_PATH, clipped);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private String clip(String path) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        File out = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}
