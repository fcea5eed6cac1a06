/*
 * Stand-in for the servers the program talks to over HTTP and that can't be had here: the platform
 * SDK's service (sdk.gamesdk.example, the connectivity probe at www.vendor.example, and the user
 * and pay services that host.query names) and the game's account service (/l9/login on the game's
 * serverHost). One HTTP server on 127.0.0.1; every answer is computed from the request and the
 * accounts file. It also starts the world stand-in (WorldStandIn, the game's socket server) in the
 * same process, since the account service's server list names its port.
 * Start: java standin.HttpStandIn PORT [ACCOUNTS_FILE [WORLD_PORT]] (WORLD_PORT 0 or absent: any
 * free port, printed), then run the program with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT: the JVM sends every http:// call (the fixed addresses included) here, and
 * routing is by path. In a test: HttpStandIn.start(0, HttpStandIn.ACCOUNTS_FILE).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class HttpStandIn {
    public static final String ACCOUNTS_FILE = "stubs/accounts.txt";

    public final Accounts accounts;
    private final HttpServer server;
    private WorldStandIn world;

    private HttpStandIn(HttpServer server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
    }

    /** Starts on 127.0.0.1:port (0: any free port), the world on any free port; port() tells the bound one. */
    public static HttpStandIn start(int port, String accountsFile) throws IOException {
        return start(port, 0, accountsFile);
    }

    /** Starts on 127.0.0.1:port and the world stand-in on 127.0.0.1:worldPort (0: any free port). */
    public static HttpStandIn start(int port, int worldPort, String accountsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpStandIn standIn = new HttpStandIn(server, Accounts.load(accountsFile));
        standIn.world = WorldStandIn.start(worldPort, standIn.accounts);
        // the services, one line each; the longest matching path wins
        standIn.register("/", new SdkService(standIn));
        standIn.register("/l9/login", new GameAccountService(standIn));
        server.start();
        return standIn;
    }

    public void register(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The world stand-in's port, which the server list names. */
    public int worldPort() {
        return world.port();
    }

    public WorldStandIn world() {
        return world;
    }

    public void stop() {
        server.stop(0);
        world.stop();
    }

    /** The whole of a request body. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0;) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        HttpStandIn standIn = start(Integer.parseInt(args[0]), args.length > 2 ? Integer.parseInt(args[2]) : 0,
                args.length > 1 ? args[1] : ACCOUNTS_FILE);
        System.out.println("stand-in listening on 127.0.0.1:" + standIn.port() + ", world on 127.0.0.1:" + standIn.worldPort());
    }
}
