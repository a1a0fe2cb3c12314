package com.selletra.pro.share.account;

import android.content.Context;
import android.text.TextUtils;

/**
 * How an account signed in: the type (0 - none, 1 - e-mail, 2 - Google, 3 - Facebook, as in
 * SupportSendHTTPMess.networkId), the e-mail and nickname the server answered with, and for
 * e-mail only the hashed password used to sign in again silently.
 */
public class SignInCredentials {

    private int type;
    private String email;
    private String nickname;
    private String password;

    public SignInCredentials(int type) {
        this.type = type;
    }

    public SignInCredentials setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public SignInCredentials setEmail(String email) {
        this.email = email;
        return this;
    }

    public SignInCredentials setPassword(String password) {
        this.password = password;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The text that names the account: the e-mail, or the nickname when there is no e-mail.
     */
    public String getText() {
        if (!TextUtils.isEmpty(email)) {
            return email;
        }
        return nickname != null ? nickname : "";
    }

    public String getTypeName(Context context) {
        switch (type) {
            case 1:
                return "E-mail";
            case 2:
                return "Google";
            case 3:
                return "Facebook";
            default:
                return "";
        }
    }

    /**
     * The password is left out, so the result can go to logs.
     */
    @Override
    public String toString() {
        return "SignInCredentials{" +
                "type=" + type +
                ", email='" + email + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
