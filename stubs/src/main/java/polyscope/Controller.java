// Stand-in for the robot controller's secondary interface: listens on 127.0.0.1:30001 and prints each script it receives.
package polyscope;

import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

final class Controller implements Closeable {
    private final ServerSocket server;
    private final Thread listener;

    Controller(final PrintStream out) throws IOException {
        // Only prints each script, where a real controller runs it.
        server = new ServerSocket(30001, 50, InetAddress.getByName("127.0.0.1"));
        listener = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                    ByteArrayOutputStream script = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        script.write(buffer, 0, n);
                    }
                    out.println("controller received script:\n" + script.toString("UTF-8"));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "controller");
        listener.setDaemon(true);
        listener.start();
    }

    /** Returns once the port is free: the socket is closed for good when the accepting thread has woken. */
    @Override
    public void close() throws IOException {
        server.close();
        try {
            listener.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
