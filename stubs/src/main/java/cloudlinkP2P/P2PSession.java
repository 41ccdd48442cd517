package cloudlinkP2P;

/** Stand-in (see CloudlinkP2P): one P2P session, its state and the callback it reports state changes to. */
public class P2PSession {
    long state = CloudlinkP2P.STATE_NEW;
    boolean closed;
    StateChangeCallback callback;
    CallbackContext context;

    void setState(long newState) {
        state = newState;
        if (callback != null) {
            callback.stateChange(newState, context);
        }
    }
}
