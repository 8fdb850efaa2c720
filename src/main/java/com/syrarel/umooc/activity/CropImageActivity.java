/*
 * Shows no screen of its own: onCreate launches a content picker at once, onActivityResult passes
 * the picked uri to crop, and the activity finishes whichever way the pick ends. Only a successful
 * crop sets RESULT_OK with the path; a cancel or a failure leaves the default cancelled result.
 */
package com.syrarel.umooc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Picks an image from the gallery, crops its centre square to an avatar and returns the file path as extra "url". */
public class CropImageActivity extends BaseActivity {
    private static final int PICK_IMAGE = 1;
    private static final int AVATAR_SIZE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data or uri, so both are checked before cropping.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = crop(data);
            if (path != null) {
                setResult(RESULT_OK, new Intent().putExtra("url", path));
            }
        }
        finish();
    }

    private String crop(Intent data) {
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // decodeStream returns null for data it cannot decode, which ends the crop with no
            // result.
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            if (source == null) return null;
            int side = Math.min(source.getWidth(), source.getHeight());
            // Example: for 800x600 the side is 600, the x offset is (800-600)/2=100 and the y
            // offset is 0.
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
            // The millisecond timestamp gives each crop its own file in the app's cache directory.
            File file = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
