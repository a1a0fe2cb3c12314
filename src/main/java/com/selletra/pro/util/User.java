/*
 * Holds a signed-in user's credentials, user id and session id; all three are set once in the
 * constructor and are exposed only through getters.
 */
package com.selletra.pro.util;

import com.selletra.pro.share.account.SignInCredentials;

public class User {

    private SignInCredentials credentials;
    private String userId;
    private String sessionId;

    public User(SignInCredentials credentials, String userId, String sessionId) {
        this.credentials = credentials;
        this.userId = userId;
        this.sessionId = sessionId;
    }

    public SignInCredentials getCredentials() {
        return credentials;
    }

    @Override
    public String toString() {
        return "User{" +
                "credentials=" + credentials +
                ", userId='" + userId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
