// Stand-in for Chivox's CoreLaunchParam: one scoring request, given as fields or as ready JSON text.
package com.chivox.cube.param;

import com.chivox.core.CoreType;
import com.chivox.cube.pattern.Rank;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreLaunchParam {
    public static class Request {
        Rank rank;

        public void setRank(Rank rank) {
            this.rank = rank;
        }
    }

    private final Request request = new Request();
    private boolean online, vadLoad, soundIntensityEnable;
    private CoreType coreType;
    private String refText, cfgText;
    private int vadRefDuration;

    public CoreLaunchParam(boolean online, CoreType coreType, String refText, boolean vadLoad) {
        this.online = online;
        this.coreType = coreType;
        this.refText = refText;
        this.vadLoad = vadLoad;
    }

    public CoreLaunchParam(String cfgText) {
        this.cfgText = cfgText;
    }

    public Request getRequest() {
        return request;
    }

    public void setVadRefDuration(int seconds) {
        vadRefDuration = seconds;
    }

    public void setSoundIntensityEnable(boolean enable) {
        soundIntensityEnable = enable;
    }

    public String getCoreLaunchParams() throws JSONException {
        if (cfgText != null) {
            return cfgText;
        }
        return new JSONObject().put("coreProvideType", online ? "cloud" : "native").put("vadEnable", vadLoad)
                .put("vadRefDuration", vadRefDuration).put("soundIntensityEnable", soundIntensityEnable ? 1 : 0)
                .put("request", new JSONObject().put("coreType", coreType).put("refText", refText)
                        .put("rank", request.rank)).toString();
    }
}
