package app.api;

import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import bookserver.BookServer;
import bookserver.Store;

/** Starts the server stand-in on a free port and points the app at it, as the start does. */
public abstract class ApiServerBase {

    protected static BookServer server;
    /** Every test class's server takes the first one's port: ForumApi keeps the host it saw when it was loaded. */
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("pelverix.salt", "test-salt");
        server = new BookServer(port).start();
        port = server.getPort();
        System.setProperty("pelverix.server", "http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static Store.User stored(String userId) {
        return server.getStore().user(userId);
    }

    /** Logs the seeded reader in and makes them the app's current user. */
    static User loginReader() throws Exception {
        User user = new ReaderWebApi().login("reader", "read123", "youloft", null, "test");
        UserManager.setUser(user);
        return user;
    }
}
