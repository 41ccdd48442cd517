package com.lanmetro.customerportallibrary.tutkcontroller;

import android.content.Context;

import standin.cloud.CloudAccounts;

/**
 * STAND-IN for the customer-portal library's client of the maker's cloud-account profile service
 * (not rebuilt). Answers from the accounts registered in standin.cloud.CloudAccounts; no network.
 */
public class VlinkController1_1 {
    private CloudAccounts.Account mAccount;

    public VlinkController1_1(Context context) {
    }

    /** 0 ok, 2 token not valid (sign in again), other: service error. */
    public int fetchQidMeInfo(String qid, String accessToken, String refreshToken) {
        CloudAccounts.Account account = CloudAccounts.byToken(accessToken);
        if (account == null || !account.signedIn || (!qid.isEmpty() && CloudAccounts.byQid(qid) != account)) {
            return 2;
        }
        mAccount = account;
        return 0;
    }

    public String getQIDEmail() {
        return mAccount.email;
    }

    public String getQIDPhone() {
        return mAccount.phone;
    }

    public String getQIDDisplayName() {
        return mAccount.displayName;
    }

    public String getQIDLastName() {
        return mAccount.lastName;
    }

    public String getQIDSite() {
        return mAccount.site;
    }

    public String getContactId() {
        return mAccount.contactId;
    }

    /** The portal receives a feedback (1) or support (2) request for a contact. */
    public void submitRequest(String contactId, int pageType, String request) {
        synchronized (CloudAccounts.class) {
            CloudAccounts.SUBMITTED_REQUESTS.add(contactId + "|" + pageType + "|" + request);
        }
    }
}
