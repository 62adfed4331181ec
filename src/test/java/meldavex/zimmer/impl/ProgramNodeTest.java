/*
 * Tests program nodes in a host where four grippers are set up before each test: gripper 1 an
 * MV6000 named Left, gripper 2 an MV5000 named Right, gripper 3 a Digital Gripper and gripper 4 an
 * MV GEx5000, both keeping their default names. Tests add nodes with newNode, edit them through
 * typed select and type commands, and then read show lines, node titles or the generated script.
 */
package meldavex.zimmer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Program nodes opened, edited, titled, and their script. */
public class ProgramNodeTest {
	/**
	 * The command list of the MV6000 gripper; other types offer a subset, or a different order.
	 */
	private static final String ALL_COMMANDS = "[Select command..., Z_Work, Z_Base, Z_Write_PDU, Z_Motor_ON, Z_Motor_OFF, "
			+ "Z_Homing, Z_Reset_Direction, Z_Get_Stat, Z_Reset_Gripper, Z_check_status]";
	private HostSession session;

	@Before
	public void start() throws Exception {
		session = new HostSession();
		session.configure("MV6000 IO-Link", "MV5000 IO-Link", "Digital Gripper", "MV GEx5000 IO-Link");
		// The setup opens on gripper 1, so the first name goes to it; gripper 2 is clicked before
		// Right is typed.
		session.run("open installation", "type setup_gripper_name_id Left", "click gripper2_button_id",
				"type setup_gripper_name_id Right", "close");
	}

	@After
	public void quit() throws Exception {
		session.close();
	}

	/** Makes and opens the next program node on that gripper. */
	private void newNode(int node, String gripper) {
		// Each new program appends a node, so callers pass the next number in order, starting at
		// 1.
		session.run("new program", "open program " + node, "select gripperSelectionList_id " + gripper);
	}

	@Test
	public void newNodeShowsTheInstallationsGrippersAndItsCommands() throws Exception {
		// With no gripper chosen, the node selects the first one, Left.
		session.run("new program", "open program 1");
		assertTrue(session.show("gripperSelectionList_id").contains("items=[Left, Right, Gripper 3, Gripper 4] selected=\"Left\""));
		assertTrue(session.show("grippertype_id").contains("text=\"MV6000 IO-Link\""));
		assertTrue(session.show("commandSelectionList_id").contains("items=" + ALL_COMMANDS));
		assertTrue(session.show("checkStatusLabel_id").contains("text=\"No checks...\""));
		assertTrue(session.show("deviceMode_id").contains("text=\"50\""));
		// With no command chosen the node is undefined and keeps the default title.
		assertTrue(session.run("titles").contains("program node 1: \"ZimmerGripper\" defined=false"));

		// Resetting gripper 4's type makes a node on it show a prompt in place of a type.
		session.run("open installation", "click gripper4_button_id", "select gripperTypeSelectionList Select gripper...");
		newNode(2, "Gripper 4");
		assertTrue(session.show("grippertype_id").contains("text=\"Please select gripper type under Installation\""));
	}

	@Test
	public void commandsFollowPduTypeAndSeries() throws Exception {
		newNode(1, "Right");
		// The MV5000 lacks motor on, motor off and homing; the GEx5000 also lacks the direction
		// reset; the digital gripper has no Z_Write_PDU and lists Z_Base before Z_Work.
		assertTrue(session.show("commandSelectionList_id").contains("items=[Select command..., Z_Work, Z_Base, "
				+ "Z_Write_PDU, Z_Reset_Direction, Z_Get_Stat, Z_Reset_Gripper, Z_check_status]"));
		session.run("select gripperSelectionList_id Gripper 4");
		assertTrue(session.show("commandSelectionList_id").contains("items=[Select command..., Z_Work, Z_Base, "
				+ "Z_Write_PDU, Z_Get_Stat, Z_Reset_Gripper, Z_check_status]"));
		session.run("select gripperSelectionList_id Gripper 3");
		assertTrue(session.show("commandSelectionList_id").contains("items=[Select command..., Z_Base, Z_Work, "
				+ "Z_Get_Stat, Z_Reset_Gripper, Z_check_status]"));
		session.run("select gripperSelectionList_id Left");
		// Switching back restores the full list, so the list is rebuilt on each gripper change.
		assertTrue(session.show("commandSelectionList_id").contains("items=" + ALL_COMMANDS));
	}

	@Test
	public void checkSelectsAreLockedBySeries() throws Exception {
		// Gripper 3 becomes an MV2000, so three series are compared.
		session.run("open installation", "click gripper3_button_id", "select gripperTypeSelectionList MV2000 IO-Link", "close");
		String[] checks = {"check_HomingOK_id", "check_ControllerActive_id", "check_ToBase_id"};
		// One row per gripper: its name, then the expected state of each check in order.
		String[][] expected = {{"Left", "enabled", "enabled", "enabled"}, {"Right", "disabled", "enabled", "disabled"},
				{"Gripper 3", "disabled", "enabled", "enabled"}};
		newNode(1, "Left");
		// HomingOK and ToBase are set to True on Left, so a gripper that locks them must visibly
		// reset them to Ignore.
		session.run("select commandSelectionList_id Z_check_status", "select check_HomingOK_id True", "select check_ToBase_id True");
		for (String[] gripper : expected) {
			session.run("select gripperSelectionList_id " + gripper[0]);
			for (int i = 0; i < checks.length; i++) {
				String line = session.show(checks[i]);
				assertTrue(gripper[0] + " " + line, line.contains(" " + gripper[i + 1]));
				if (gripper[i + 1].equals("disabled")) {
					assertTrue(line, line.contains("selected=\"Ignore\""));
				}
			}
		}
	}

	@Test
	public void checkConditionIsBuiltFromTheSelects() throws Exception {
		newNode(1, "Left");
		session.run("select commandSelectionList_id Z_check_status");
		assertTrue(session.run("titles").contains("defined=false"));
		session.run("select check_HomingOK_id True", "select check_MotorOn_id False");
		// True and False checks are joined with and, in the order shown.
		assertTrue(session.show("checkStatusLabel_id").contains("text=\"if (Z_HomingOk == True and Z_MotorOn == False):\""));
		// OR and OR NOT checks form a parenthesized or group placed before the and group; OR NOT
		// on InMotion yields Z_InMotion == False.
		session.run("select check_MotorOn_id Ignore", "select check_Error_id OR", "select check_InMotion_id OR NOT");
		assertTrue(session.show("checkStatusLabel_id").contains(
				"text=\"if (Z_InMotion == False or Z_Error == True ) and (Z_HomingOk == True):\""));
		session.run("select check_HomingOK_id Ignore");
		assertTrue(session.show("checkStatusLabel_id").contains("text=\"if (Z_InMotion == False or Z_Error == True ):\""));
		// Any check other than Ignore makes the node defined, with the title command, colon,
		// gripper name.
		assertTrue(session.run("titles").contains("program node 1: \"Z_check_status: Left\" defined=true"));
		session.run("select check_Error_id Ignore", "select check_InMotion_id Ignore");
		// With every check on Ignore the label falls back and the node is undefined again.
		assertTrue(session.show("checkStatusLabel_id").contains("text=\"No checks...\""));
		assertTrue(session.run("titles").contains("defined=false"));
	}

	@Test
	public void pduSlotsTakeVariablesByListOrByNameAndNumbersAgain() throws Exception {
		// var declares program variables that the PDU slots can take.
		session.run("var grip_force", "var teach_pos");
		newNode(1, "Left");
		// Grip force takes a variable from its list, teach position takes one typed by name, and
		// work position stays a number.
		session.run("select commandSelectionList_id Z_Write_PDU", "select gripForce_list_pdu_id grip_force",
				"type teachPosition_id teach_pos", "type workPosition_id 2000");
		// A slot bound through its list disables its number field.
		assertTrue(session.show("gripForce_id").contains("disabled"));
		String script = session.run("script");
		// The arguments follow the slots: teach_pos third, 2000 fourth, grip_force sixth, the rest
		// at their defaults.
		assertTrue(script, script.contains("z_fcn_write_pdu_cap(0, 100, teach_pos, 2000, 200, grip_force, 9, 9, 50, 0))"));
		// Back on Using numbers, grip force returns to its stored 9, and a typed number replaces
		// teach_pos.
		session.run("select gripForce_list_pdu_id Using numbers", "type teachPosition_id 310");
		assertTrue(session.run("script").contains("z_fcn_write_pdu_cap(0, 100, 310, 2000, 200, 9, 9, 9, 50, 0))"));
		// Reopening the node shows that the choices were stored with it.
		session.run("close", "open program 1");
		assertTrue(session.show("gripForce_id").contains("text=\"9\" visible enabled"));
		assertTrue(session.show("gripForce_list_pdu_id").contains("selected=\"Using numbers\""));
	}

	@Test
	public void numbersOutOfTheirRangeAreRefusedAndTheStoredValueComesBack() throws Exception {
		newNode(1, "Left");
		session.run("select commandSelectionList_id Z_Write_PDU");
		// Each row: the field, a refused value, and the value shown afterwards.
		String[][] refused = {{"deviceMode_id", "256", "50"}, {"velocity_id", "101", "9"}, {"basePosition_id", "64001", "100"}};
		for (String[] field : refused) {
			String message = session.answeringDialog(null, () -> session.run("type " + field[0] + " " + field[1]));
			assertEquals("Value exceeds valid range", message);
			assertTrue(session.show(field[0]).contains("text=\"" + field[2] + "\""));
		}
		// The bounds themselves are accepted: 100 and 64000 reach the script, one below the
		// refused 101 and 64001.
		session.run("type velocity_id 100", "type basePosition_id 64000");
		assertTrue(session.run("script").contains("z_fcn_write_pdu_cap(0, 64000, 300, 3000, 200, 9, 100, 9, 50, 0))"));
	}

	@Test
	public void editsAreStoredAndGiveTheTitle() throws Exception {
		newNode(1, "Right");
		// A second node lets the first one's title be checked next to a fresh default.
		session.run("select commandSelectionList_id Z_Work", "new program");
		assertTrue(session.run("titles").contains("program node 1: \"Z_Work: Right\" defined=true\n"
				+ "program node 2: \"ZimmerGripper\" defined=false"));
		session.run("open program 1");
		assertTrue(session.show("gripperSelectionList_id").contains("selected=\"Right\""));
		assertTrue(session.show("commandSelectionList_id").contains("selected=\"Z_Work\""));
		// Going back to the placeholder command undefines the node and restores the default title.
		session.run("select commandSelectionList_id Select command...");
		assertTrue(session.run("titles").contains("program node 1: \"ZimmerGripper\" defined=false"));
	}

	@Test
	public void scriptCallsTheFunctionOfEachCommandThenSyncs() throws Exception {
		newNode(1, "Right");
		session.run("select commandSelectionList_id Z_Work");
		newNode(2, "Left");
		session.run("select commandSelectionList_id Z_Base");
		newNode(3, "Left");
		session.run("select commandSelectionList_id Z_Motor_ON");
		newNode(4, "Right");
		session.run("select commandSelectionList_id Z_check_status", "select check_BasePosition_id True");
		String script = session.run("script");
		// Each command becomes a call whose failure sets Z_CommandFailFlag, followed by sync();
		// the argument is 1 for Right and 0 for Left, and Right, an MV5000, gets the ge5000 work
		// function.
		assertTrue(script.contains("program node 1 script:\n  Z_CommandFailFlag = not(z_fcn_work_ge5000_cap(1))\nsync()\n"));
		assertTrue(script.contains("program node 2 script:\n  Z_CommandFailFlag = not(z_fcn_base_cap(0))\nsync()\n"));
		assertTrue(script.contains("program node 3 script:\n  Z_CommandFailFlag = not(z_fcn_motor_on_cap(0))\nsync()\n"));
		// A status check arms a timeout counter, then loops reading the status until the chosen
		// condition holds.
		assertTrue(script.contains("program node 4 script:\n  z_fcn_init_timeout_counter_cap(4000)\n  while (1):\n"
				+ "    Z_CommandFailFlag = not(z_fcn_get_status_cap(1))\n    if (Z_CommandFailFlag == False):\n"
				+ "      if (Z_AtBasePosition == True):\n        break\n"));
		// The script ends with the last node's loop closed and a final sync().
		assertTrue(script.endsWith("  end\nsync()\n"));
	}
}
