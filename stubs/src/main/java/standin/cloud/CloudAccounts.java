package standin.cloud;

import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the cloud-account service (the maker's account sign-in, profile, device-list and
 * support-portal services), which is not rebuilt. A run or a test registers accounts here; the
 * sign-in page and the two client stand-ins (com.zendavel.tutkcontroller.VlinkController1_1 and
 * com.lanmetro.customerportallibrary.tutkcontroller.VlinkController1_1) read them. No network.
 */
public class CloudAccounts {

    public static class Account {
        public String qid = "";
        public String password = "";
        public String accessToken = "";
        public String refreshToken = "";
        public String email = "";
        public String phone = "";
        public String displayName = "";
        public String lastName = "";
        public String userId = "";
        public String site = "";
        public String contactId = "";
        /** The account's devices: its own, shared to it, its organization's. */
        public final List<CloudDeviceInfo> myDevices = new ArrayList<>();
        public final List<CloudDeviceInfo> sharedDevices = new ArrayList<>();
        public final List<CloudDeviceInfo> organizationDevices = new ArrayList<>();
        public boolean signedIn = false;
    }

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    /** What the support portal received: one entry per submitted request. */
    public static final List<String> SUBMITTED_REQUESTS = new ArrayList<>();

    public static synchronized Account addAccount(String qid, String password, String displayName) {
        Account account = new Account();
        account.qid = qid;
        account.password = password;
        account.email = qid;
        account.displayName = displayName;
        account.userId = "uid-" + Integer.toHexString(qid.hashCode());
        account.accessToken = "at-" + Long.toHexString(System.nanoTime());
        account.refreshToken = "rt-" + Long.toHexString(System.nanoTime());
        account.contactId = "contact-" + Integer.toHexString(qid.hashCode());
        ACCOUNTS.put(qid, account);
        return account;
    }

    public static synchronized void clear() {
        ACCOUNTS.clear();
        SUBMITTED_REQUESTS.clear();
    }

    /** The sign-in page: account name and password give the account (tokens in it), else null. */
    public static synchronized Account signIn(String qid, String password) {
        Account account = ACCOUNTS.get(qid);
        if (account == null || !account.password.equals(password)) {
            return null;
        }
        account.signedIn = true;
        return account;
    }

    public static synchronized Account byToken(String accessToken) {
        for (Account account : ACCOUNTS.values()) {
            if (account.accessToken.equals(accessToken)) {
                return account;
            }
        }
        return null;
    }

    /** By qid, user id or email. */
    public static synchronized Account byQid(String qid) {
        for (Account account : ACCOUNTS.values()) {
            if (account.qid.equals(qid) || account.userId.equals(qid) || account.email.equals(qid)) {
                return account;
            }
        }
        return null;
    }

    public static synchronized void signOut(String qid) {
        Account account = byQid(qid);
        if (account != null) {
            account.signedIn = false;
        }
    }
}
