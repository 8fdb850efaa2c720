/*
 * Builds a cursor of matching files by walking down from the external storage root, then
 * optionally sorting and numbering the results. collect keeps a file when the lower-cased text
 * after its last dot is in the category's extension list. query then turns that list into
 * MatrixCursor rows.
 */
package com.syrarel.files;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Finds the files of one category on the device's external storage. The cursor's columns are
 * 0 id, 1 path, 2 size, 3 modified date (milliseconds); hidden folders are skipped.
 */
public class FileCategoryHelper {

    public enum FileCategory {
        Music("mp3", "wav", "amr", "aac", "m4a", "ogg"),
        Video("mp4", "avi", "mov", "flv", "rmvb", "mpg", "3gp", "mkv"),
        Picture("jpg", "jpeg", "png", "gif", "bmp"),
        Doc("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"),
        Zip("zip", "rar");

        private final List<String> extensions;

        FileCategory(String... extensions) {
            // Every entry is lower case, which matches the lower-cased extension that collect
            // looks up with contains().
            this.extensions = Arrays.asList(extensions);
        }
    }

    private static final String[] COLUMNS = {"_id", "_data", "_size", "date_modified"};

    private final Context context;

    public FileCategoryHelper(Context context) {
        this.context = context;
    }

    public Cursor query(FileCategory category, FileSortHelper.SortMethod sort) {
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), category, files);
        // Only date reorders the list. Any other value, including null, keeps the order in which
        // the directories were listed.
        if (sort == FileSortHelper.SortMethod.date) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped so that larger timestamps, meaning newer files,
                    // come first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        long id = 0;
        for (File file : files) {
            // Ids start at 1 because of the pre-increment, and the size is in bytes.
            cursor.addRow(new Object[]{++id, file.getAbsolutePath(), file.length(), file.lastModified()});
        }
        return cursor;
    }

    private void collect(File dir, FileCategory category, List<File> out) {
        // listFiles returns null for a path it cannot list, which quietly ends that branch.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            // Folders recurse, and files match by extension. A name with no dot gives index -1 + 1
            // = 0, so the whole name is compared: "Report.PDF" yields "pdf" (Doc), while a file
            // named just "zip" counts as Zip. Locale.ENGLISH keeps the lower-casing independent of
            // the device's language.
            if (child.isDirectory()) {
                collect(child, category, out);
            } else if (category.extensions.contains(name.substring(name.lastIndexOf('.') + 1)
                    .toLowerCase(Locale.ENGLISH))) {
                out.add(child);
            }
        }
    }
}
