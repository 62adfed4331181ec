package meldavex.zimmer.impl;

import static org.junit.Assert.fail;

import polyscope.Host;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Starts the host stand-in on Activator from the test class path, as the host joins the bundle, and
 * drives it with the host's typed commands.
 */
final class HostSession implements AutoCloseable {
	/**
	 * Z_DAEMON_CONFIG must be set before this class loads, because new File throws
	 * NullPointerException on a null path. The tests read the daemon's stored JSON from this file.
	 */
	static final File DAEMON_CONFIG = new File(System.getenv("Z_DAEMON_CONFIG"));
	static final String GRIPPER_DAEMON = "daemon/Z_Daemon.py";

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	final Host host;
	private int read;
	private Process robotDaemon;

	/** A host on software version VERSION; a fresh daemon configuration unless keepConfig. */
	HostSession(String version, boolean keepConfig) throws Exception {
		// Deleting the file gives the daemon an empty configuration. keepConfig lets a second
		// session read what an earlier one stored.
		if (!keepConfig) {
			DAEMON_CONFIG.delete();
		}
		// This is set before the host starts. StartTest passes "3.15" to check the start without a
		// toolbar.
		System.setProperty("polyscope.version", version);
		// Autoflush is on so each printed line reaches the buffer at once.
		host = new Host(new PrintStream(printed, true, "UTF-8"));
		host.start(new Activator());
	}

	HostSession() throws Exception {
		this("5.11", false);
	}

	/** Runs the commands; returns what the host printed since the last call. */
	String run(String... commands) {
		for (String command : commands) {
			host.command(command);
		}
		return printedSinceLastRun();
	}

	synchronized String printedSinceLastRun() {
		String all = printed();
		// read is a character index into the decoded text, so the next call returns only what was
		// printed after this one.
		String since = all.substring(read);
		read = all.length();
		return since;
	}

	/** Everything the host printed so far; its length marks a place to look from. */
	synchronized String printed() {
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Waits until the host has printed the text after the mark; returns all it printed after the mark. */
	String printedWhen(int mark, String text) throws InterruptedException {
		when(() -> printed().substring(mark).contains(text));
		return printed().substring(mark);
	}

	/** Waits until the condition holds, as a poll, a thread or a daemon makes it. */
	static boolean when(BooleanSupplier condition) throws InterruptedException {
		// This polls at most 150 times, 100 ms apart, about 15 seconds. It returns the last check
		// instead of failing, so callers assert on the result.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** The show line of one element. */
	String show(String id) {
		for (String line : run("show " + id).split("\n")) {
			// The trailing space keeps an id from matching a longer id that starts with it.
			if (line.startsWith(id + " ")) {
				return line;
			}
		}
		throw new AssertionError("no element " + id);
	}

	/** Polls the element until its show line holds the text; returns the line. */
	String showWhen(String id, String text) throws InterruptedException {
		when(() -> show(id).contains(text));
		return show(id);
	}

	/** Types the gripper types into the installation's setup, gripper by gripper; null leaves one unset. */
	void configure(String... types) {
		run("open installation");
		for (int i = 0; i < types.length; i++) {
			if (types[i] != null) {
				run("click gripper" + (i + 1) + "_button_id", "select gripperTypeSelectionList " + types[i]);
			}
		}
		run("click gripper1_button_id", "close");
	}

	/** Runs the command while answering the Swing dialog it opens (typing the input, if any); returns its message. */
	String answeringDialog(String input, Runnable action) throws Exception {
		final String[] message = new String[1];
		// The answerer starts before the action, because the action may not return while the
		// dialog is open.
		Thread answerer = new Thread(() -> message[0] = answerDialog(input));
		answerer.start();
		action.run();
		// This waits at most 10 seconds. The message stays null if no dialog was answered.
		answerer.join(10000);
		return message[0];
	}

	/** Waits for a dialog of JOptionPane, types the input into it, presses OK; returns its message. */
	static String answerDialog(String input) {
		// This makes up to 100 scans, 100 ms apart, about 10 seconds. It returns null if no
		// showing JDialog appears.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					JOptionPane pane = (JOptionPane) find(window, JOptionPane.class).get(0);
					String message = String.valueOf(pane.getMessage());
					try {
						// Typing and clicking run on the event dispatch thread, as Swing requires
						// for changes to components.
						EventQueue.invokeAndWait(() -> {
							if (input != null) {
								((JTextField) find(pane, JTextField.class).get(0)).setText(input);
							}
							for (Component button : find(pane, AbstractButton.class)) {
								if ("OK".equals(((AbstractButton) button).getText())) {
									((AbstractButton) button).doClick();
								}
							}
						});
					} catch (Exception e) {
						throw new AssertionError(e);
					}
					return message;
				}
			}
			sleep(100);
		}
		return null;
	}

	/** The components of that type under the container, in order. */
	static List<Component> find(Container container, Class<?> type) {
		List<Component> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(component);
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	/** Replaces the host's gripper daemon by one that reports a running robot. */
	void runRobot() throws Exception {
		// The daemon under stubs/ must answer on the same port 12446, so the host's daemon stops
		// first.
		host.daemon(GRIPPER_DAEMON).stop();
		ProcessBuilder builder = new ProcessBuilder("stubs/" + GRIPPER_DAEMON);
		builder.environment().put("ROBOT_RUNNING", "TRUE");
		robotDaemon = builder.start();
		awaitDaemon();
	}

	/** Gives the host its own gripper daemon back. */
	void stopRobot() throws Exception {
		// waitFor lets the process end before the host's daemon starts again on the same port.
		robotDaemon.destroy();
		robotDaemon.waitFor();
		host.daemon(GRIPPER_DAEMON).start();
		awaitDaemon();
	}

	private static void awaitDaemon() {
		for (int i = 0; i < 50; i++) {
			// A successful connect counts as an answer. It tries up to 50 times, about 5 seconds.
			try (Socket socket = new Socket("127.0.0.1", 12446)) {
				return;
			} catch (Exception e) {
				sleep(100);
			}
		}
		fail("the gripper daemon does not answer");
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// This restores the interrupt flag so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void close() throws Exception {
		// This is null unless runRobot has run.
		if (robotDaemon != null) {
			robotDaemon.destroy();
		}
		host.quit();
	}
}
