package com.syrarel.files;

/** One file found on the device, as SelectFileActivity lists it. */
public class FileInfo {
    public long dbId;
    public String fileName;
    public String filePath;
    public long fileSize;
    public long ModifiedDate;
}
