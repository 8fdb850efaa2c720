/*
 * Wraps zip4j extraction in four unZip overloads that all end in the File, folder and password
 * form. That form extracts every entry into folder and then deletes the source archive. The String
 * forms reject an empty path first. unZipAssetZipFile copies an asset to targetPath and unzips
 * that copy, which is then deleted.
 */
package com.syrarel.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipUtils {

    /**
     * Unzip the zipfile.
     */
    public static void unZip(File zipFile, String folder) throws ZipException {
        // A null password means the archive is opened without one.
        unZip(zipFile, folder, null);
    }

    /**
     * Unzip the zipfile, then delete it.
     *
     * @throws ZipException
     * @throws NullPointerException
     */
    public static void unZip(File zipFile, String folder, String password) throws ZipException, NullPointerException {
        // A null or empty folder throws before the archive is opened, so nothing is extracted or
        // deleted.
        if (TextUtils.isEmpty(folder)) {
            throw new NullPointerException("folder is null");
        }
        ZipFile unzipFile = new ZipFile(zipFile);
        // An empty password counts as no password.
        if (!TextUtils.isEmpty(password)) {
            unzipFile.setPassword(password);
        }
        unzipFile.extractAll(folder);
        // This line is reached only if extractAll did not throw, so a failed extraction leaves the
        // archive in place.
        zipFile.delete();
    }

    /**
     * Unzip the zipfile.
     */
    public static void unZip(String zipFile, String folder) throws ZipException {
        if (TextUtils.isEmpty(zipFile)) {
            throw new NullPointerException("zipFile is null");
        }
        unZip(new File(zipFile), folder);
    }

    /**
     * Unzip the zipfile.
     */
    public static void unZip(String zipFile, String folder, String password) throws ZipException {
        if (TextUtils.isEmpty(zipFile)) {
            throw new NullPointerException("zipFile is null");
        }
        unZip(new File(zipFile), folder, password);
    }


    /**
     * Unzip the zip in assets
     */
    public static void unZipAssetZipFile(Context context, String zipFile, String targetPath, String unzipFilePath) throws PackageManager.NameNotFoundException, IOException, ZipException {
        // copy zip file from assets to targetPath
        AssetUtils.copyAssetFile(context, zipFile, targetPath);
        // targetPath is used as the archive's file path, so it must name the copied file, not a
        // directory.
        unZip(targetPath, unzipFilePath);
    }

}
