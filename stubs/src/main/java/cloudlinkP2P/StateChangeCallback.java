package cloudlinkP2P;

/** Stand-in (see CloudlinkP2P): receives a session's state changes. */
public interface StateChangeCallback {
    void stateChange(long state, CallbackContext callbackContext);
}
