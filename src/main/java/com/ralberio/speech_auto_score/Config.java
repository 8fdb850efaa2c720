/*
 * Static settings read by SpeechMain. The credentials go into the engine configuration in init,
 * and serverUrl goes into the engine creation parameters.
 */
package com.ralberio.speech_auto_score;

/**
 * <h1>语音评测平台的配置</h1>
 */

public class Config {

    public static String appKey;
    public static String secertKey;
    public static String userId;
    public static String serverUrl;
    static {
        appKey = "";
        secertKey = "";
        userId = "";
        serverUrl = "ws://cloud.chivox.com:8080";
    }
}
