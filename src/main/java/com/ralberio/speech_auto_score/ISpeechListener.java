package com.ralberio.speech_auto_score;

import com.ralberio.speech_auto_score.model.SpeechDetail;

/**
 * Callbacks of one SpeechMain evaluation: start, volume, parsed result, raw response, failure, end.
 */
public interface ISpeechListener {
    void onBegin();

    void onVolumn(float volumn);

    void onResult(SpeechDetail detail);

    void onResponse(boolean success, String json);

    void onFailed(int code, String msg);

    void onEnd();
}
