package standin;

import java.io.File;

/**
 * Starts the stand-ins that the app reaches over the network and routes each named host to its
 * own: the hot-update CDN (cdn.example) is a folder served as files, the platform API
 * (api.sdk.example) is {@link Platform} and the IP lookup (whois.pconline.com.cn) is {@link IpLookup}.
 */
public final class StandIns {

    private StandIns() {
    }

    /** Starts the stand-in server (once per process) with the CDN serving the given folder and the platform. */
    public static StandInServer start(File cdnRoot) throws Exception {
        cdnRoot.mkdirs();
        StandInServer server = StandInServer.start();
        server.route("cdn.example", new FolderHost(cdnRoot));
        server.route("api.sdk.example", Platform.get());
        server.route("whois.pconline.com.cn", new IpLookup());
        return server;
    }
}
