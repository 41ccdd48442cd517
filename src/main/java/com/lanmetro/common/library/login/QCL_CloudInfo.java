/*
 * Holds one cloud account's token, id and picture, all fixed by the constructor; the final fields
 * cannot change afterwards, and null is stored as given.
 */
package com.lanmetro.common.library.login;

/** A signed-in cloud account: its token, id and picture. */
public class QCL_CloudInfo {

    private final String accessToken;
    private final String qid;
    private final String avatar;

    public QCL_CloudInfo(String accessToken, String qid, String avatar) {
        this.accessToken = accessToken;
        this.qid = qid;
        this.avatar = avatar;
    }

    public String getAccessToken() { return accessToken; }
    public String getQid() { return qid; }
    public String getAvatar() { return avatar; }
}
