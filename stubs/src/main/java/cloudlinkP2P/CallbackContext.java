package cloudlinkP2P;

/** Stand-in (see CloudlinkP2P): the caller's own data handed back with each state change. */
public class CallbackContext {
}
