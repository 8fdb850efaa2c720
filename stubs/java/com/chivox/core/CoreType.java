// Stand-in for Chivox's CoreType: what is scored.
package com.chivox.core;

public enum CoreType {
    en_word_score, en_sent_score, en_pred_score
}
