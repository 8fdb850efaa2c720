package com.syrarel.files;

/** Orders for FileCategoryHelper.query; date puts the newest file first. */
public class FileSortHelper {

    public enum SortMethod {
        date
    }
}
