package cloudlinkP2P;

/**
 * Stand-in for the maker's native cloud-link P2P/relay library (a tunnel through the maker's relay servers,
 * which can't be had here). Sessions are real objects with a state and a callback; connecting always ends in
 * "remote device not reachable" (-4), because no relay service exists, and a tunnel on an unconnected session
 * is refused (-3), as the library reports these as exceptions whose text ends with the code.
 */
public class CloudlinkP2P {
    public static final long STATE_NEW = 1;
    public static final long STATE_SIGNALING = 2;
    public static final long STATE_FAILED = 6;

    public static P2PSession cloudlink_p2p_create_session() {
        return new P2PSession();
    }

    public static void cloudlink_p2p_set_state_change_callback(P2PSession session, StateChangeCallback callback,
                                                               CallbackContext context) {
        session.callback = callback;
        session.context = context;
    }

    public static void cloudlink_p2p_connect(P2PSession session, String deviceId, String token) throws Exception {
        if (session.closed) {
            throw new Exception("cloudlink_p2p_connect: session closed -3");
        }
        session.setState(STATE_SIGNALING);
        session.setState(STATE_FAILED);
        throw new Exception("cloudlink_p2p_connect: no relay service for device " + deviceId + " -4");
    }

    public static long cloudlink_p2p_start_tunnel(P2PSession session, int mode, int port) throws Exception {
        throw new Exception("cloudlink_p2p_start_tunnel: session is not connected -3");
    }

    public static long cloudlink_p2p_get_connection_mode(P2PSession session) {
        return 0;
    }

    public static long cloudlink_p2p_get_state(P2PSession session) {
        return session.state;
    }

    public static void cloudlink_p2p_close(P2PSession session) {
        session.closed = true;
    }
}
