/*
 * Drives the installation node through HostSession: each test starts a fresh host on version 5.11
 * with the daemon configuration file deleted, issues typed commands, and reads element state from
 * show lines. Values set later by status polling, the daemon or a timer are checked through
 * showWhen or printedWhen, which retry for up to 15 seconds (150 tries, 100 ms apart).
 * assertStored reads back the daemon's JSON configuration file instead of the screen. The setup
 * test restarts the host with keepConfig, so stored settings must come back from that file.
 */
package meldavex.zimmer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The installation node opened, set up, used by hand, closed, and its script. */
public class InstallationTest {
	/**
	 * Replaced mid-test by the restart in the setup test; the After method closes whichever
	 * session is current at the end.
	 */
	private HostSession session;

	@Before
	public void start() throws Exception {
		// The no-argument session deletes the daemon configuration first, so no test sees settings
		// stored by an earlier one.
		session = new HostSession();
	}

	@After
	public void quit() throws Exception {
		session.close();
	}

	/** Waits until the daemon has stored that value for gripper N (setRobotConfig awaits no answer). */
	private static void assertStored(int gripper, String key, Object expected) throws Exception {
		// Starting at null makes the loop's first check fail, so at least one read always happens.
		Object value = null;
		// Up to 50 reads 100 ms apart, about 5 seconds in all; the loop ends as soon as the value
		// read equals the expected one.
		for (int i = 0; i < 50 && !expected.equals(value); i++) {
			HostSession.sleep(100);
			try (Reader config = new FileReader(HostSession.DAEMON_CONFIG)) {
				// The file holds a JSON array with one object per gripper, so gripper 2 is index
				// 1; json-simple parses whole numbers as Long, which is why callers pass 4L rather
				// than 4.
				value = ((JSONObject) ((JSONArray) new JSONParser().parse(config)).get(gripper - 1)).get(key);
			} catch (Exception e) {
				// A missing or half-written file does not end the wait: the exception becomes the
				// value, and if it persists the final assertion reports it.
				value = e;
			}
		}
		assertEquals(expected, value);
	}

	@Test
	public void openingShowsSetupLedsDaemonLampAndSendsTheCleanUpScript() throws Exception {
		// Gripper 3 stays unset so its LED can be checked as grey.
		session.configure("MV6000 IO-Link", "Digital Gripper");
		// The output length before opening is the mark, so the clean-up script is looked for only
		// in what opening prints.
		int opened = session.printed().length();
		session.run("open installation");
		// These are set as the node opens, so a plain show suffices; the LEDs and readouts below
		// come from status polling and need showWhen.
		assertTrue(session.show("setup_div_id").contains("visible"));
		assertTrue(session.show("manual_div_id").contains("hidden"));
		assertTrue(session.show("setup_gripper_name_id").contains("text=\"Gripper 1\""));
		assertTrue(session.show("gripperTypeSelectionList").contains("selected=\"MV6000 IO-Link\""));
		assertTrue(session.showWhen("gripper1_button_id", "image=green").contains("image=green"));
		assertTrue(session.showWhen("gripper2_button_id", "image=green").contains("image=green"));
		assertTrue(session.showWhen("gripper3_button_id", "image=grey").contains("image=grey"));
		assertTrue(session.showWhen("api_id", "image=green").contains("image=green"));
		assertTrue(session.showWhen("diagnostics_id", "(0000)").contains("text=\"(0000) \" visible"));
		assertTrue(session.showWhen("actualposition_id", "text=\"0\" visible").contains("text=\"0\" visible"));
		// The expected text is the exact block the controller prints, so line breaks, spacing and
		// the signal name must all match.
		String cleanUp = "controller received script:\ndef myCustomCode():\n modbus_delete_signal(\"Z_Mb_WorkPos\")";
		assertTrue(session.printedWhen(opened, cleanUp).contains(cleanUp));
	}

	@Test
	public void ledIsYellowForOtherDiagnosticsAndRedWithoutAnswer() throws Exception {
		// Only gripper 2 is configured; moving it to work before any process data was sent yields
		// diagnostic 0301 and a yellow LED.
		session.configure(null, "MV6000 IO-Link");
		session.run("open installation", "click gripper2_button_id", "click manual_button_id", "click toWork_button_id");
		assertTrue(session.showWhen("gripper2_button_id", "image=yellow").contains("image=yellow"));
		assertTrue(session.showWhen("diagnostics_id", "0301").contains("(0301) Movement without valid process data"));
		assertTrue(session.showWhen("square_error", "image=red").contains("image=red"));

		// Stopping the host's gripper daemon leaves the polling unanswered, which turns both the
		// gripper LED and the API lamp red.
		session.host.daemon(HostSession.GRIPPER_DAEMON).stop();
		assertTrue(session.showWhen("gripper2_button_id", "image=red").contains("image=red"));
		assertTrue(session.showWhen("api_id", "image=red").contains("image=red"));
	}

	@Test
	public void setupChangesGoToTheDaemonAndComeBackAfterARestart() throws Exception {
		// Choosing Digital Gripper switches the setup to digital outputs, hides the IP address
		// field and disables the manual tab.
		session.run("open installation", "click gripper2_button_id", "select gripperTypeSelectionList Digital Gripper");
		assertStored(2, "GripperType", "Digital Gripper");
		assertTrue(session.show("change_to_digital_output_1").contains("visible"));
		assertTrue(session.show("setup_ipaddress_div").contains("hidden"));
		assertTrue(session.show("manual_button_id").contains("disabled"));
		session.run("type setup_gripper_name_id Right", "select setup_digitalout_id_A digital_out{3}",
				"select setup_InvertDigital_id_A HIGH", "type timer_2_id 250");
		assertStored(2, "GripperName", "Right");
		// The selection digital_out{3} is stored as the number 4, and HIGH as 1.
		assertStored(2, "DigitalOutputA", 4L);
		assertStored(2, "InvertDigitalOutputA", 1L);
		assertStored(2, "Timer_2", 250L);
		// A valid value followed by a non-number: the stored value ends as 0, not the earlier 40.
		session.run("type timer_3_id 40", "type timer_3_id x");
		assertStored(2, "Timer_3", 0L);

		// Gripper 1 becomes an MV2000 on the generic Modbus master; the type alone sets the stored
		// PDU type and series.
		session.run("click gripper1_button_id", "select gripperTypeSelectionList MV2000 IO-Link",
				"select setup_contype_id Generic IO-Link master (MODBUS/TCP)", "type setup_ipaddress_id 10.0.0.7");
		assertTrue(session.show("img_gripper").contains("image=white"));
		assertTrue(session.show("setup_ipaddress_div").contains("visible"));
		assertStored(1, "GripperPduType", "Out8_In6");
		assertStored(1, "GripperSeries", "2000IL");
		assertStored(1, "ModbusIpAddress", "10.0.0.7");

		// With the file deleted, the stored name can only reappear if the save button writes the
		// configuration out again.
		HostSession.DAEMON_CONFIG.delete();
		session.run("click save_button_id");
		assertStored(2, "GripperName", "Right");

		// Closing and reopening within one host must keep the name; the restart below checks the
		// same values after the host quits.
		session.run("click gripper2_button_id", "close", "open installation");
		assertTrue(session.show("setup_gripper_name_id").contains("text=\"Right\""));
		session.close();
		// keepConfig true skips the delete, so the new host loads the file written above.
		session = new HostSession("5.11", true);
		session.run("open installation", "click gripper2_button_id");
		assertTrue(session.show("setup_gripper_name_id").contains("text=\"Right\""));
		assertTrue(session.show("setup_digitalout_id_A").contains("selected=\"digital_out{3}\""));
		assertTrue(session.show("setup_InvertDigital_id_A").contains("selected=\"HIGH\""));
		assertTrue(session.show("timer_2_id").contains("text=\"250\""));
		session.run("click gripper1_button_id");
		assertTrue(session.show("setup_contype_id").contains("selected=\"Generic IO-Link master (MODBUS/TCP)\""));
		assertTrue(session.show("setup_ipaddress_id").contains("text=\"10.0.0.7\""));
	}

	@Test
	public void manualTabSendsProcessDataAndCommandsToTheGripper() throws Exception {
		session.configure("MV6000 IO-Link");
		// Typed positions are only staged: the white modified marker stays until Send data is
		// clicked.
		session.run("open installation", "click manual_button_id", "type workPosition_id 2500", "type basePosition_id 40");
		assertTrue(session.show("workPositionModified_id").contains("image=white"));
		session.run("click pdu_id");
		assertTrue(session.show("workPositionModified_id").contains("image=none"));
		assertTrue(session.show("pdu_id").contains("text=\"Send data\" visible enabled"));

		// Moves use the sent positions, so the actual position reaches 2500, and 40 after the base
		// move.
		session.run("click toWork_button_id");
		assertTrue(session.showWhen("actualposition_id", "2500").contains("text=\"2500\""));
		assertTrue(session.showWhen("square_workposition", "image=green").contains("image=green"));
		session.run("click toBase_button_id");
		// The quotes keep values such as 400 or 1400 from matching 40.
		assertTrue(session.showWhen("actualposition_id", "\"40\"").contains("text=\"40\""));
		session.run("click motorOn_id", "click homing_id");
		assertTrue(session.showWhen("square_motoron", "image=green").contains("image=green"));
		assertTrue(session.showWhen("square_homingok", "image=green").contains("image=green"));
		session.run("click motorOff_id");
		assertTrue(session.showWhen("square_motoron", "image=red").contains("image=red"));
	}

	@Test
	public void valuesOutOfRangeAreRefusedAndTheStoredValueComesBack() throws Exception {
		session.configure("MV6000 IO-Link");
		// 255 is accepted, and the later refusal falls back to it.
		session.run("open installation", "click manual_button_id", "type gripForce_id 255");
		// The refusal opens a modal JOptionPane; answeringDialog presses OK on it from another
		// thread while the command runs, then returns its message.
		String message = session.answeringDialog(null, () -> session.run("type gripForce_id 256"));
		assertEquals("Value exceeds valid range", message);
		assertTrue(session.show("gripForce_id").contains("text=\"255\""));
		message = session.answeringDialog(null, () -> session.run("type deviceMode_id x"));
		assertEquals("Value exceeds valid range", message);
		// A non-number is refused the same way, and the field shows the stored 50 because no valid
		// device mode was typed.
		assertTrue(session.show("deviceMode_id").contains("text=\"50\""));
		message = session.answeringDialog(null, () -> session.run("type basePosition_id x"));
		assertEquals("Value exceeds valid range", message);
		assertTrue(session.show("basePosition_id").contains("text=\"100\""));
	}

	@Test
	public void deviceMode11JogsOnlyOnOut16In6() throws Exception {
		session.configure("MV6000 IO-Link", "MV2000 IO-Link");
		// Device mode 11 on gripper 1 relabels the move buttons as jog buttons.
		session.run("open installation", "click manual_button_id", "click pdu_id", "type deviceMode_id 11");
		assertTrue(session.show("toBase_button_id").contains("text=\"Jog Minus\""));
		assertTrue(session.show("toWork_button_id").contains("text=\"Jog Plus\""));
		session.run("click toWork_button_id", "click toWork_button_id");
		// After two Jog Plus clicks the actual position reads 20; the quotes keep 200 from
		// matching.
		assertTrue(session.showWhen("actualposition_id", "\"20\"").contains("text=\"20\""));

		session.run("click gripper2_button_id", "click manual_button_id", "type deviceMode_id 11");
		// Gripper 2, an MV2000, keeps To work under the same device mode.
		assertTrue(session.show("toWork_button_id").contains("text=\"To work\""));
	}

	@Test
	public void manualButtonsFollowPduTypeAndSeries() throws Exception {
		session.configure("MV6000 IO-Link", "MV5000 IO-Link", "MV GEx5000 IO-Link");
		String[] buttons = {"homing_id", "motorOn_id", "motorOff_id", "resetDirection_id", "velocity_id"};
		// Rows are grippers 1 to 3 in configure order and columns follow buttons: the MV5000
		// allows only the direction reset, and the GEx5000 none of them.
		String[][] expected = {
				{"enabled", "enabled", "enabled", "enabled", "enabled"},
				{"disabled", "disabled", "disabled", "enabled", "disabled"},
				{"disabled", "disabled", "disabled", "disabled", "disabled"}};
		session.run("open installation");
		for (int gripper = 0; gripper < 3; gripper++) {
			session.run("click gripper" + (gripper + 1) + "_button_id", "click manual_button_id");
			for (int i = 0; i < buttons.length; i++) {
				// The leading space matches the state as a separate word of the show line; the
				// message names the button and gripper on failure.
				assertTrue(buttons[i] + " of gripper " + (gripper + 1),
						session.show(buttons[i]).contains(" " + expected[gripper][i]));
			}
		}
	}

	@Test
	public void runningRobotShowsTheWarningInsteadOfTheManualTab() throws Exception {
		session.configure("MV6000 IO-Link");
		session.run("open installation");
		// runRobot swaps in a stub daemon that reports a running robot and returns once the stub
		// accepts connections.
		session.runRobot();
		// The setup fields are disabled only once polling sees the running robot, hence showWhen.
		assertTrue(session.showWhen("setup_gripper_name_id", "disabled").contains("disabled"));
		session.run("click manual_button_id");
		assertTrue(session.show("robotRunning_div_id").contains("visible"));
		assertTrue(session.show("manual_div_id").contains("hidden"));
		assertTrue(session.show("warningMessage_id").contains("Robot is running. Please stop robot to access this page."));
		// stopRobot restores the host's own daemon, after which the fields are enabled again.
		session.stopRobot();
		assertTrue(session.showWhen("setup_gripper_name_id", "enabled").contains("enabled"));
	}

	@Test
	public void isduRefreshListsTheGrippersValuesOrSaysNotSupported() throws Exception {
		session.configure("MV6000 IO-Link", "Digital Gripper");
		// Grip force 77 is sent before the refresh, so the ISDU table reads it back.
		session.run("open installation", "click manual_button_id", "type gripForce_id 77", "click pdu_id",
				"click isdu_button_id", "click refresh_isdu_id");
		// Row 3 lists GripForce at address 66 with the sent value.
		assertTrue(session.showWhen("isdu_name_3", "GripForce").contains("text=\"GripForce\""));
		assertTrue(session.showWhen("isdu_adr_3", "text=\"66\"").contains("text=\"66\""));
		assertTrue(session.showWhen("isdu_value_3", "text=\"77\"").contains("text=\"77\""));

		// Gripper 3 has no type set, and its refresh answers with a message instead of rows.
		session.run("click gripper3_button_id", "click isdu_button_id", "click refresh_isdu_id");
		assertTrue(session.showWhen("isduMessage", "ISDUs not supported.").contains("ISDUs not supported."));

		// For the digital gripper the ISDU area stays hidden behind a warning, with no refresh
		// needed.
		session.run("click gripper2_button_id", "click isdu_button_id");
		assertTrue(session.show("warningMessage_id").contains("ISDUs are not available for a digital gripper."));
		assertTrue(session.show("isdu_div_id").contains("hidden"));
	}

	@Test
	public void closingStopsTheStatusPollingAndKeepsTheSettings() throws Exception {
		session.configure("MV6000 IO-Link");
		session.run("open installation", "type timer_1_id 120");
		// Waiting for the first diagnostics ensures polling has begun before its threads are
		// collected.
		assertTrue(session.showWhen("diagnostics_id", "(0000)").contains("(0000)"));
		List<Thread> polling = new ArrayList<>();
		// java.util.Timer names its threads Timer-0, Timer-1 and so on; each such thread alive now
		// is expected to end on close.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				polling.add(thread);
			}
		}
		assertFalse(polling.isEmpty());
		session.run("close");
		for (Thread thread : polling) {
			// Each collected thread gets two seconds to end after closing.
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
		// The timer edit made before closing is still stored.
		assertStored(1, "Timer_1", 120L);
	}

	@Test
	public void scriptAddsSignalsGlobalsAndEveryFunctionTheProgramNodesCall() throws Exception {
		session.configure("MV6000 IO-Link", "MV5000 IO-Link");
		session.run("open installation", "click gripper2_button_id", "type setup_ipaddress_id 10.0.0.6", "close");
		String[] commands = {"Z_Work", "Z_Base", "Z_Write_PDU", "Z_Motor_ON", "Z_Motor_OFF", "Z_Homing",
				"Z_Reset_Direction", "Z_Get_Stat", "Z_Reset_Gripper", "Z_check_status"};
		// Nodes 1 to 10 run each command on Gripper 1; nodes 11 and 12 use Gripper 2 and wrap to
		// the start of the list: node 11 gives index 11 - 1 - 10 = 0, Z_Work, and node 12 gives
		// Z_Base.
		for (int node = 1; node <= commands.length + 2; node++) {
			String gripper = node > commands.length ? "Gripper 2" : "Gripper 1";
			String command = commands[node > commands.length ? node - 1 - commands.length : node - 1];
			session.run("new program", "open program " + node, "select gripperSelectionList_id " + gripper,
					"select commandSelectionList_id " + command, "select check_HomingOK_id True");
		}
		String script = session.run("script");
		// Everything before the first program node's script is the installation script.
		String installation = script.substring(0, script.indexOf("program node 1 script:"));
		assertTrue(installation.startsWith("installation script:\n  modbus_delete_signal(\"Z_Mb_WorkPos1\")"));
		assertTrue(installation.contains("modbus_add_signal(\"10.0.0.5\", 255, 2056, 3, \"Z_Mb_WorkPos1\",    True)"));
		assertTrue(installation.contains("modbus_add_signal(\"10.0.0.6\", 255, 2072, 3, \"Z_Mb_WorkPos2\",    True)"));
		assertTrue(installation.contains("global Z_HomingOk = False\n"));
		assertTrue(installation.contains("global Z_ZInternalUse = \"0\"\n"));
		// Only the program nodes' part is scanned, and each function they call must be defined in
		// the installation script.
		Matcher call = Pattern.compile("(z_fcn_\\w+_cap)\\(").matcher(script.substring(installation.length()));
		int calls = 0;
		while (call.find()) {
			calls++;
			assertTrue(call.group(1), installation.contains("def " + call.group(1) + "("));
		}
		// The count covers every call in all twelve nodes, so adding or dropping a call changes
		// it.
		assertEquals(14, calls);
	}
}
