/*
 * Holds one public, mutable path that the constructor stores.
 */
package com.ralberio.okhttp;

/**
 * 下载请求的标记, 带下载文件的保存路径
 */
public class DownloadTag {
    public String outputFilePath;

    public DownloadTag(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }
}
