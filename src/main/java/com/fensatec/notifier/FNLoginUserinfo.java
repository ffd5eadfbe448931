package com.fensatec.notifier;

/**
 * What the game receives on login: the account id and the token its server checks.
 */
public class FNLoginUserinfo {
    public String Uid;
    public String Token;

    public FNLoginUserinfo(String uid, String token) {
        this.Uid = uid;
        this.Token = token;
    }

    @Override
    public String toString() {
        return "Uid:" + Uid + ", Token:" + Token;
    }
}
