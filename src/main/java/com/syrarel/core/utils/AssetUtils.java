/*
 * Copies one asset into a file at destPath, creating missing parent folders and overwriting any
 * existing file.
 */
package com.syrarel.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {

    public static void copyAssetFile(Context context, String assetName, String destPath) throws IOException {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        // The asset is opened before the output file, so a missing asset throws before anything is
        // written.
        InputStream in = context.getAssets().open(assetName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
        } finally {
            // Both streams are closed in the finally block, so they are closed even when the copy
            // fails.
            in.close();
            if (out != null) out.close();
        }
    }
}
