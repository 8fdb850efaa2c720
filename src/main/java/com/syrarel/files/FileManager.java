package com.syrarel.files;

/** The file kinds a picker tab shows, and the callbacks of a file query. */
public class FileManager {

    public enum FileFilter {
        WORD, ZIP, MEDIA, PICTURE
    }

    public interface OnFileSetUpdated {
        void queryFinished();

        void queryMatched();
    }
}
