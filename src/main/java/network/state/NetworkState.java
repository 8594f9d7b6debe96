package network.state;

/**
 * The network type (a ConnectivityManager.TYPE_* value) last recorded by the book city before
 * its cards load.
 */
public class NetworkState {

    private static int networkType = -1;

    public static void setNetworkType(int type) {
        networkType = type;
    }
}
