package com.syrarel.umooc.util;

/**
 * 上传文件的访问域名: 后端的 qiniu/ 路径
 */
public class JNIUtil {

    public static String getQiNiuDomain() {
        return WebURLConstans.BACKEND_SERVICE_HOST + "qiniu/";
    }
}
