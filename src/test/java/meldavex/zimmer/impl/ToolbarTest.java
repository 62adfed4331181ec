/*
 * Drives the gripper toolbar end to end through a HostSession. Before each test the installation
 * names gripper 2 Right and selects gripper 1 again. Each test then opens the toolbar and works
 * its Swing components, which it finds in the toolbar frame's content pane by the leading text of
 * their label or button and clicks on the event thread. Results from the toolbar's background
 * polls are awaited with HostSession.when before they are asserted.
 */
package meldavex.zimmer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** The toolbar of software version 5. */
public class ToolbarTest {
	private HostSession session;

	@Before
	public void start() throws Exception {
		session = new HostSession();
		session.configure(null, "MV5000 IO-Link", "MV6000 IO-Link");
		// Gripper 2 is named Right and gripper 1 is clicked again before closing, which is why the
		// toolbar lists Gripper 1 and Right.
		session.run("open installation", "click gripper2_button_id", "type setup_gripper_name_id Right",
				"click gripper1_button_id", "close");
	}

	@After
	public void quit() throws Exception {
		session.close();
	}

	/**
	 * Returns the first component of the type whose text starts with the prefix, so a shorter
	 * prefix can match a longer text. Anything that is not a JLabel is cast to AbstractButton, so
	 * the type must be one of those two, and no match fails the test with an AssertionError naming
	 * the text.
	 */
	private Component find(Class<?> type, String text) {
		for (Component component : HostSession.find(session.host.toolbarFrame().getContentPane(), type)) {
			String shown = component instanceof JLabel ? ((JLabel) component).getText() : ((AbstractButton) component).getText();
			if (shown.startsWith(text)) {
				return component;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** The text of the label that starts with the prefix, or null. */
	private String label(String prefix) {
		// Unlike find, a missing label gives null rather than failing, and labelWhen's text.equals
		// check accepts that while it waits.
		for (Component label : HostSession.find(session.host.toolbarFrame().getContentPane(), JLabel.class)) {
			if (((JLabel) label).getText().startsWith(prefix)) {
				return ((JLabel) label).getText();
			}
		}
		return null;
	}

	/** Waits until the label that starts with the prefix reads the text. */
	private String labelWhen(String prefix, String text) throws InterruptedException {
		// Reads the label again after the wait and callers assert on that reading, so a mismatch
		// shows the text the label really holds.
		HostSession.when(() -> text.equals(label(prefix)));
		return label(prefix);
	}

	private void click(String text) throws Exception {
		AbstractButton button = (AbstractButton) find(AbstractButton.class, text);
		// invokeAndWait returns only after doClick and its listeners have run on the event thread,
		// so the next step sees their effect.
		EventQueue.invokeAndWait(button::doClick);
	}

	/** The eight PDU fields, device mode first. */
	private List<Component> fields() {
		return HostSession.find(session.host.toolbarFrame().getContentPane(), JTextField.class);
	}

	@Test
	public void toolbarMovesTheChosenGripperAndSendsItsProcessData() throws Exception {
		String opened = session.run("open toolbar");
		assertTrue(opened.contains("toolbar: icon 16x16, height 585"));
		assertEquals("Gripper 1", ((AbstractButton) find(AbstractButton.class, "Gripper 1")).getText());
		assertEquals("Right", ((AbstractButton) find(AbstractButton.class, "Right")).getText());

		click("Right");
		// Shift apart from teach, teach at the base position.
		((JTextField) fields().get(5)).setText("250");
		((JTextField) fields().get(6)).setText("100");
		((JTextField) fields().get(7)).setText("2700");
		click("Send PDU");
		assertEquals("Diagnostics: (0000) ", labelWhen("Diagnostics", "Diagnostics: (0000) "));
		click("Move to Work");
		// The positions come back as the field values that were sent: work 2700 from field 7, then
		// base 100 from field 6.
		assertEquals("Actual Position: 2700", labelWhen("Actual Position", "Actual Position: 2700"));
		click("Move to Base");
		assertEquals("Actual Position: 100", labelWhen("Actual Position", "Actual Position: 100"));

		// Gripper 2's manual view in the installation then shows the 2700 sent from the toolbar as
		// its work position, and its teach-position square turns green.
		session.run("open installation", "click gripper2_button_id", "click manual_button_id");
		assertTrue(session.show("workPosition_id").contains("text=\"2700\""));
		assertTrue(session.showWhen("square_teachposition", "image=green").contains("image=green"));

		// When the installation node is called directly with nine PDU values, 1700 and 150 are the
		// values its data model then holds under TeachPosition and ShiftPosition.
		urcapInstallationNodeContribution node = (urcapInstallationNodeContribution) session.host.installation();
		node.pduMethodOutSide(1, 50, 9, 9, 9, 100, 1700, 150, 2700);
		assertEquals(1700, (int) node.getModel().get("TeachPosition", 0));
		assertEquals(150, (int) node.getModel().get("ShiftPosition", 0));
	}

	@Test
	public void fieldsFollowTheGrippersPduType() throws Exception {
		session.run("open toolbar");
		// One row per gripper: Right enables fields 0, 1, 2 and 6 only, and Gripper 3 enables all
		// eight.
		boolean[][] enabled = {
				{true, true, true, false, false, false, true, false},
				{true, true, true, true, true, true, true, true}};
		String[] grippers = {"Right", "Gripper 3"};
		for (int gripper = 0; gripper < grippers.length; gripper++) {
			click(grippers[gripper]);
			for (int field = 0; field < 8; field++) {
				assertEquals(grippers[gripper] + " field " + field, enabled[gripper][field], fields().get(field).isEnabled());
			}
		}
		click("Gripper 1");
		// Later polls keep the warning.
		Thread.sleep(1500);
		// With Gripper 1 chosen, Send PDU stays disabled and the label starting with html shows
		// the not-set warning.
		assertFalse(find(AbstractButton.class, "Send PDU").isEnabled());
		assertTrue(label("<html>").contains("Gripper is not set."));
		assertTrue(find(JLabel.class, "<html>").isShowing());
	}

	/** Clicks the field and answers the keypad with the value. */
	private void typeOnKeypad(int field, String value) {
		JTextField textField = (JTextField) fields().get(field);
		// invokeLater, not invokeAndWait, leaves the test thread free to answer the keypad that
		// the click opens.
		EventQueue.invokeLater(() -> textField.dispatchEvent(
				new MouseEvent(textField, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
		HostSession.answerDialog(value);
	}

	@Test
	public void keypadValuesAreRangeCheckedAndMarkTheirLabel() throws Exception {
		session.run("open toolbar");
		click("Gripper 3");
		JLabel gripForce = (JLabel) find(JLabel.class, "Grip Force");
		typeOnKeypad(2, "70");
		// The keypad's onOk sets the text, then marks the label.
		assertTrue(HostSession.when(() -> gripForce.getIcon() != null && gripForce.getIcon().getIconWidth() > 0));
		assertEquals("70", ((JTextField) fields().get(2)).getText());

		// 101 is refused with a range message, which answerDialog(null) returns, and the field
		// then reads 9. Sending the PDU afterwards clears the Grip Force mark.
		typeOnKeypad(2, "101");
		assertEquals("Value exceeds valid range.", HostSession.answerDialog(null));
		assertTrue(HostSession.when(() -> ((JTextField) fields().get(2)).getText().equals("9")));
		click("Send PDU");
		assertTrue(((JLabel) find(JLabel.class, "Grip Force")).getIcon().getIconWidth() <= 0);
	}

	@Test
	public void statusLineTellsAFailedAnswerAndNoAnswer() throws Exception {
		session.run("open toolbar");
		click("Gripper 4");
		assertEquals("Diagnostics: (FFFF) Gripper 4 is not configured", labelWhen("Diagnostics", "Diagnostics: (FFFF) Gripper 4 is not configured"));
		assertEquals("Actual Position: NA", labelWhen("Actual Position", "Actual Position: NA"));

		// The socket is bound but accept is never called, so connections to 12446 complete without
		// any reply and each read blocks until its timeout.
		session.host.daemon(HostSession.GRIPPER_DAEMON).stop();
		try (ServerSocket silent = new ServerSocket(12446, 50, InetAddress.getByName("127.0.0.1"))) {
			// Each poll waits out the robot state's and then the status's read timeout.
			assertEquals("Diagnostics: No response from gripper...", labelWhen("Diagnostics", "Diagnostics: No response from gripper..."));
		}
	}

	@Test
	public void reopeningDuringAPollLeavesOnePoll() throws Exception {
		session.run("open toolbar");
		session.host.daemon(HostSession.GRIPPER_DAEMON).stop();
		try (ServerSocket silent = new ServerSocket(12446, 50, InetAddress.getByName("127.0.0.1"))) {
			// The poll waits for the silent daemon while the toolbar is closed and opened again.
			Thread.sleep(1000);
			session.run("close", "open toolbar");
		}
		session.host.daemon(HostSession.GRIPPER_DAEMON).start();
		// Counts live threads whose class name begins with MyToolbarContribution's name, such as
		// its nested thread classes. Exactly one means the closed view's poll did not go on beside
		// the reopened one's.
		assertTrue(HostSession.when(() -> Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getClass().getName().startsWith(MyToolbarContribution.class.getName())).count() == 1));
	}

	@Test
	public void runningRobotHidesTheToolbarBody() throws Exception {
		session.run("open toolbar");
		click("Right");
		session.runRobot();
		// The poll under way when the daemon was swapped waits out its read timeout first.
		String running = "<html>Robot is running.<br>Please stop robot to access this page.</html>";
		// Once the robot runs, the html label shows the running message and the Move to Work
		// button is no longer showing.
		assertEquals(running, labelWhen("<html>", running));
		assertTrue(HostSession.when(() -> !find(AbstractButton.class, "Move to Work").isShowing()));
	}
}
