// Stand-in for Chivox's AIConfig: the speech-scoring engine settings.
package com.chivox;

public class AIConfig {
    private static final AIConfig INSTANCE = new AIConfig();
    String appKey, secretKey, userId, provisionFile, vadRes, recordFilePath, resdirectory;
    boolean debugEnable;

    public static AIConfig getInstance() {
        return INSTANCE;
    }

    public void setAppKey(String v) { appKey = v; }

    public void setSecretKey(String v) { secretKey = v; }

    public void setUserId(String v) { userId = v; }

    public void setProvisionFile(String v) { provisionFile = v; }

    public void setVadRes(String v) { vadRes = v; }

    public void setRecordFilePath(String v) { recordFilePath = v; }

    public void setResdirectory(String v) { resdirectory = v; }

    public void setDebugEnable(boolean v) { debugEnable = v; }
}
