// Stand-in for the robot controller's secondary interface: listens on 127.0.0.1:30001 and prints each script it receives.
package polyscope;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

final class Controller implements Closeable {
    private final ServerSocket server;
    private final Thread listener;

    Controller(final PrintStream out) throws IOException {
        server = new ServerSocket(30001, 50, InetAddress.getByName("127.0.0.1"));
        listener = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept(); DataInputStream in = new DataInputStream(client.getInputStream())) {
                    out.println("controller received script:\n" + in.readUTF());
                } catch (IOException e) {
                    // closed, or a client that sent no whole script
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
