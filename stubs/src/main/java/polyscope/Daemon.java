// Stand-in for the teach-pendant host's daemon runner: runs the file that the daemon's file:daemon/... URL names, under stubs/.
package polyscope;

import com.ur.urcap.api.contribution.DaemonContribution;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

final class Daemon implements DaemonContribution {
    private final File stubs;
    private final PrintStream out;
    private URL resource;
    private Process process;
    private boolean stopped;

    Daemon(File stubs, PrintStream out) {
        this.stubs = stubs;
        this.out = out;
    }

    /**
     * Only keeps the URL, and start() later runs the file at its path under stubs, whereas the
     * URCap API installs the daemon's resources from the bundle.
     */
    @Override
    public void installResource(URL url) {
        resource = url;
    }

    @Override
    public synchronized void start() {
        if (process != null && process.isAlive()) {
            return;
        }
        try {
            process = new ProcessBuilder(new File(stubs, name()).getPath())
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            stopped = false;
        } catch (IOException e) {
            out.println("daemon " + name() + " did not start: " + e.getMessage());
        }
    }

    @Override
    public synchronized void stop() {
        if (process != null && process.isAlive()) {
            stopped = true;
            process.destroy();
            try {
                process.waitFor(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public synchronized State getState() {
        if (process == null) {
            return State.STOPPED;
        }
        return process.isAlive() ? State.RUNNING : stopped ? State.STOPPED : State.ERROR;
    }

    String name() {
        return resource == null ? "(no resource)" : resource.getPath();
    }
}
