package com.syrarel.umooc.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileUtil {

    private static String ext(String path) {
        if (path == null) return "";
        int q = path.indexOf('?');
        // Cutting at '?' lets a link such as "a/b.MP4?x=1" give "mp4".
        if (q >= 0) path = path.substring(0, q);
        int dot = path.lastIndexOf('.');
        // No dot gives "", which matches none of the lists.
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean extIn(String path, String... exts) {
        String e = ext(path);
        for (String x : exts) {
            if (x.equals(e)) return true;
        }
        return false;
    }

    public static boolean isAudioFile(String path) {
        return extIn(path, "mp3", "amr", "wav", "aac", "m4a", "ogg", "wma");
    }

    public static boolean isVideoFile(String path) {
        return extIn(path, "mp4", "3gp", "avi", "mov", "mkv", "flv", "wmv", "rmvb", "m3u8");
    }

    public static boolean isImageFile(String path) {
        return extIn(path, "jpg", "jpeg", "png", "gif", "bmp", "webp");
    }

    public static boolean isWordFile(String path) {
        return extIn(path, "doc", "docx");
    }

    public static void deleteFile(String path) {
        if (path == null) return;
        File file = new File(path);
        // Children go first because File.delete fails on a non-empty directory; the results of
        // delete are not checked.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) deleteFile(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    public static boolean existFile(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 两个路径的文件名相同时视为同一个文件
     */
    public static boolean equalTwoFile(String path1, String path2) {
        if (path1 == null || path2 == null) return false;
        return new File(path1).getName().equals(new File(Uri.parse(path2).getPath() == null ? path2 : Uri.parse(path2).getPath()).getName());
    }

    /**
     * 字节数转为 B/KB/MB/GB 文字, 如 1536 得 "1.50KB"
     */
    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Below 1024 the count is shown whole, as in "512B"; above it, two decimals, so 5242880
        // gives "5.00MB".
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024.0) + "KB";
        if (size < 1024L * 1024 * 1024) return df.format(size / 1024.0 / 1024) + "MB";
        return df.format(size / 1024.0 / 1024 / 1024) + "GB";
    }

    public static String getSdcard1DownloadPath() {
        // The folder is created if missing each time the path is asked for.
        File dir = new File(Environment.getExternalStorageDirectory(), "syrarel/download");
        makeDir(dir);
        return dir.getAbsolutePath();
    }

    /**
     * 本地路径加上 file:// ; 网络地址和已带协议的地址不变
     */
    public static String localFileFullPath(String path) {
        if (path == null || path.contains("://")) return path;
        return "file://" + path;
    }

    public static void makeDir(File dir) {
        if (dir != null && !dir.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked.
            dir.mkdirs();
        }
    }

    /**
     * 用其他应用打开文件; 文件不存在时返回 null
     */
    public static Intent openFile(String path) {
        if (!existFile(path)) return null;
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows the intent to be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*");
        return intent;
    }
}
