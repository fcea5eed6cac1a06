/*
 * Stand-in for the game's world server, the socket the client opens to the address of the server
 * list (net.NetworkWorker / net.GameConnection): role list, creation, choice and deletion, entering
 * the world and every request of the world's panels. Listens on 127.0.0.1 only. The world's state
 * and answers are in World; this class accepts the connections.
 * Start: with the HTTP stand-in (java standin.HttpStandIn PORT [ACCOUNTS_FILE [WORLD_PORT]]), whose
 * server list names this port; in a test: HttpStandIn.start(0, HttpStandIn.ACCOUNTS_FILE).world().
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class WorldStandIn {
    private final ServerSocket server;
    final World world;
    private final List<Session> sessions = new ArrayList<Session>();

    private WorldStandIn(ServerSocket server, World world) {
        this.server = server;
        this.world = world;
    }

    /** Starts on 127.0.0.1:port (0: any free port); accounts are those of the HTTP stand-in. */
    public static WorldStandIn start(int port, Accounts accounts) throws IOException {
        final WorldStandIn standIn = new WorldStandIn(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")),
                new World(accounts));
        Thread acceptor = new Thread("world stand-in") {
            public void run() {
                standIn.accept();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return standIn;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Session session = new Session(socket, world);
                synchronized (sessions) {
                    sessions.add(session);
                }
                Thread t = new Thread(session, "world session " + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        world.stop();
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (sessions) {
            for (Session s : sessions) {
                s.close();
            }
        }
    }
}
