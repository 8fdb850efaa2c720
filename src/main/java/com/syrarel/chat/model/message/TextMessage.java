/*
 * Text message built from an existing TIMMessage, a plain string, or a draft. The summary joins
 * every text element and skips all others, so a message with no text elements summarises to an
 * empty string.
 */
package com.syrarel.chat.model.message;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMTextElem;

public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(String s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        message.addElement(elem);
    }

    /** The text of a draft, its text elements joined. */
    public TextMessage(TIMMessageDraft draft) {
        message = new TIMMessage();
        for (TIMElem elem : draft.getElems()) {
            // Non-text draft elements are dropped, so only the draft's text is restored.
            if (elem instanceof TIMTextElem) message.addElement(elem);
        }
    }

    @Override
    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i) instanceof TIMTextElem) {
                // Texts are joined with no separator, so "Hi" and "there" give "Hithere".
                sb.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        return sb.toString();
    }
}
