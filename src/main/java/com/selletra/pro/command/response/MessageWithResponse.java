/*
 * Pairs an OBDResponse with a list of Android Messages that grows one message at a time.
 */
package com.selletra.pro.command.response;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageWithResponse {
    private OBDResponse response;

    private List<Message> replyMessageList;

    {
        // The instance initializer creates the list before any constructor body runs.
        // getReplyMessage therefore returns null only after setReplyMessageList was given null.
        replyMessageList = new ArrayList<>();
    }

    public MessageWithResponse() {
    }

    public OBDResponse getResponse() {
        return response;
    }

    public void setResponse(OBDResponse response) {
        this.response = response;
    }

    public List<Message> getReplyMessage() {
        return replyMessageList;
    }

    /**
     * Despite the setter name, this appends one message and does not replace the list.
     * setReplyMessageList swaps in a whole list.
     */
    public void setReplyMessage(Message replyMessage) {
        this.replyMessageList.add(replyMessage);
    }

    public void setReplyMessageList(List<Message> replyMessage) {
        this.replyMessageList = replyMessage;
    }
}
