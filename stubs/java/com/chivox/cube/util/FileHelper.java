// Stand-in for Chivox's FileHelper: where the engine keeps its files.
package com.chivox.cube.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /** Copies the named asset into the files folder the first time; a missing asset leaves no file. */
    public static File extractProvisionOnce(Context context, String name) {
        File file = new File(getFilesDir(context), name);
        if (!file.exists()) {
            try {
                InputStream in = context.getAssets().open(name);
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                file.delete();
            }
        }
        return file;
    }
}
