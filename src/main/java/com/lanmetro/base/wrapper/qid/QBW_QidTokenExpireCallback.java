package com.lanmetro.base.wrapper.qid;

/** Told when refreshing the cloud devices found the account's sign-in expired. */
public interface QBW_QidTokenExpireCallback {

    /** The account must sign in again. */
    void onQidSignIn(String qid);

    /** The account was removed. */
    void onRemoveQid();
}
