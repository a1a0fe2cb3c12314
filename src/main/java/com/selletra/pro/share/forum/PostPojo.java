package com.selletra.pro.share.forum;

/**
 * A forum topic the user takes part in: its path on the app's server (relative, appended to the
 * general URL), its description, the time of its last message and the message counts.
 */
public class PostPojo {

    private String topicUrl;
    private String description;
    private long lastMessageTs;
    private int messagesCount;
    private int newMessagesCount;

    public PostPojo(String topicUrl, String description, long lastMessageTs) {
        this.topicUrl = topicUrl;
        this.description = description;
        this.lastMessageTs = lastMessageTs;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public String getDescription() {
        return description;
    }

    public long getLastMessageTs() {
        return lastMessageTs;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public int getNewMessagesCount() {
        return newMessagesCount;
    }
}
