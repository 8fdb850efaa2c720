package com.ralberio.speech_auto_score;

public final class R {

    public static final class string {
        public static final int app_name = 2131165231;
        public static final int speech_auto_score_server_full_hint = 2131165596;
    }
}
