// Stand-in for ACache (org.afinal.simplecache): a key/value file cache in the app's cache folder.
package org.afinal.simplecache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Unlike the real ACache, nothing is evicted by size or count and no entry expires; every file
 * stays until removed.
 */
public class ACache {
    private static ACache last;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (last == null || !last.dir.equals(dir)) {
            last = new ACache(dir);
        }
        return last;
    }

    /** The cache last opened by get(Context). */
    public static synchronized ACache getCache() {
        return last;
    }

    public void put(String key, String value) {
        try {
            write(key, value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String text = getAsString(key);
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            return new ObjectInputStream(new java.io.ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // Names each file by the key's MD5 in hex, where the real ACache uses the key's
            // hashCode, so files the real one wrote are not found here.
            return new File(dir, new BigInteger(1, md5).toString(16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String key, byte[] data) throws IOException {
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(file(key));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(f);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
