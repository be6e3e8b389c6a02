package app.vpn.client;

/**
 * Storage keys shared by the token store and the network rules.
 */
public class KeyUtils {

    /**
     * The key under which the access token of a carrier is stored.
     */
    public static String toKey(String carrierId) {
        // Tokens stay apart only if carrier ids differ; a null id gives the suffix "null".
        return "com.anchorfree.hydrasdk.KEY_ACCESS_TOKEN." + carrierId;
    }
}
