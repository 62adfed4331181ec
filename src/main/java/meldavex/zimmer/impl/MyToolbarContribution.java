/*
 * Builds and drives a Swing toolbar panel for choosing one of four grippers. In that panel the
 * operator watches the chosen gripper's diagnostics and actual position, moves it to base or work,
 * and edits and sends eight integer parameters kept in the installation node's data model. buildUI
 * lays out a fixed grid in which the body and a warning panel share one cell. openView loads the
 * eight fields from the model, refreshes gripper names and PDU types from the installation node,
 * and starts a thread that polls every 500 ms and swaps the warning in for the body while the
 * robot runs or its state can't be read. In the controls built by buildUI, toolbarSelectedGripper
 * is set by the radio buttons and chooses the gripper that status polling, moves and sends
 * address, and that gripper's PDU type decides which fields are enabled. Keypad edits are
 * range-checked per field and flagged with an icon on their label until a successful send stores
 * them and clears the icons.
 */
package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;

/**
 * This class is a toolbar component.
 */
class MyToolbarContribution implements SwingToolbarContribution {

	private static final String SUBMENU = "SubMenu";

	/**
	 * Model keys for the eight parameters. openView reads them and setPduDataToModel writes them.
	 * openView and the out-of-range path in setMouseListener fall back to the matching *_DEFAULT
	 * value when the model holds nothing under a key.
	 */
	private static final String DEVICEMODE = "DeviceMode";
	private static final String POSITIONTOLERANCE = "PositionTolerance";
	private static final String GRIPFORCE = "GripForce";
	private static final String DRIVEVELOCITY = "DriveVelocity";
	private static final String BASEPOSITION = "BasePosition";
	private static final String SHIFTPOSITION = "ShiftPosition";
	private static final String TEACHPOSITION = "TeachPosition";
	private static final String WORKPOSITION = "WorkPosition";

	/**
	 * Values shown while the model holds nothing for a key, e.g. a fresh installation shows grip
	 * force 4 and work position 3000.
	 */
	private static final int DEVICEMODE_DEFAULT = 50;
	private static final int POSITIONTOLERANCE_DEFAULT = 100;
	private static final int GRIPFORCE_DEFAULT = 4;
	private static final int DRIVEVELOCITY_DEFAULT = 9;
	private static final int BASEPOSITION_DEFAULT = 100;
	private static final int SHIFTPOSITION_DEFAULT = 200;
	private static final int TEACHPOSITION_DEFAULT = 300;
	private static final int WORKPOSITION_DEFAULT = 3000;

	/**
	 * Inclusive bounds that setMouseListener passes to inputIsValid. Device mode and position
	 * tolerance allow 0..255, grip force and velocity allow 0..100, and the four positions allow
	 * 0..65535.
	 */
	private static final int DEVICEMODE_RANGE_MAX = 255;
	private static final int DEVICEMODE_RANGE_MIN = 0;
	private static final int POSITIONTOLERANCE_RANGE_MAX = 255;
	private static final int POSITIONTOLERANCE_RANGE_MIN = 0;
	private static final int GRIPFORCE_RANGE_MAX = 100;
	private static final int GRIPFORCE_RANGE_MIN = 0;
	private static final int DRIVEVELOCITY_RANGE_MAX = 100;
	private static final int DRIVEVELOCITY_RANGE_MIN = 0;
	private static final int BASEPOSITION_RANGE_MAX = 65535;
	private static final int BASEPOSITION_RANGE_MIN = 0;
	private static final int SHIFTPOSITION_RANGE_MAX = 65535;
	private static final int SHIFTPOSITION_RANGE_MIN = 0;
	private static final int TEACHPOSITION_RANGE_MAX = 65535;
	private static final int TEACHPOSITION_RANGE_MIN = 0;
	private static final int WORKPOSITION_RANGE_MAX = 65535;
	private static final int WORKPOSITION_RANGE_MIN = 0;

	/**
	 * Classpath resource that buildUI reads into warnIcon. If it can't be read, the error is
	 * logged and warnIcon stays null, so setMouseListener's setIcon(warnIcon) then shows no icon.
	 */
	private String WARNINGIMG = "/images/SaveWarning.png";
	private ImageIcon warnIcon;

	private static final int BYTEMAX = 255;
	private static final int WORDMAX = 65535;

	private static final int VERTICAL_SPACE = 10;
	private static final int HEADER_FONT_SIZE = 24;
	@SuppressWarnings("unused")
	private static final String TEXT = "Text";

	private URCapAPI api;
	/**
	 * Looked up once in the constructor. Every model read and write, log line, status query,
	 * robot-state check and gripper command in this class goes through it.
	 */
	private urcapInstallationNodeContribution installationNode;
	/**
	 * Read only by createInfo, for the preferred size of its two move buttons.
	 */
	private final Style style;
	private boolean htmlCreated = false;
	/**
	 * updateSelectedGripper replaces this array wholesale with the installation node's array, so
	 * its length follows that array rather than the initial 4.
	 */
	public Gripper[] grippers = new Gripper[4];
	/**
	 * Parallel lists rebuilt by updateSelectedGripper, where index i holds the name and PDU type
	 * of grippers[i]. openView reads names 0..3 for the radio buttons, and updateViewAsSelectedIdx
	 * reads the type at toolbarSelectedGripper.
	 */
	private ArrayList<String> grippernames = new ArrayList<String>();
	private ArrayList<String> gripperPduTypesList = new ArrayList<String>();
	private boolean focus = true;

	/**
	 * Used only in createInfo, to reach the system localization settings.
	 */
	private final ToolbarContext context;

	// Here are some declarations for components we keep track of for later
	// access.
	private JLabel demoToolStatus;

	/**
	 * Source of the positive-integer keypads opened by both setMouseListener and
	 * getKeyboardForInput.
	 */
	private final KeyboardInputFactory keyboardInputFactory;
	/**
	 * The field last clicked through numberFieldKeyboard. getKeyboardForInput reads it when the
	 * keypad is built, and the callback from getCallbackForInput reads it again when OK is
	 * pressed, so the value goes to whichever field was stored last.
	 */
	private JTextField fieldToEdit;

	/**
	 * Guards against starting a second polling thread in openView. The current thread clears it on
	 * exit, and closeView clears it so the loop stops.
	 */
	private volatile boolean threadRunner;
	/**
	 * Tells the polling loop to show the body again on the next pass that finds the robot stopped
	 * without error. It is set whenever the warning is shown and cleared once the body is back, so
	 * a stopped robot doesn't make the loop reset visibility on every pass.
	 */
	public boolean updatePanel = true;

	private boolean updatePanelItems = false;

	/**
	 * Labels that createBody places beside the eight fields. setMouseListener marks them with
	 * warnIcon after a changed edit, and resetWarningIcons clears them after a send.
	 */
	private JLabel deviceModeLabel = new JLabel("Device Mode");
	private JLabel positionToleranceLabel = new JLabel("Position Tolerance");
	private JLabel gripForceLabel = new JLabel("Grip Force[%]");
	private JLabel velocityLabel = new JLabel("Drive Velocity");
	private JLabel basePositionLabel = new JLabel("Base Position");
	private JLabel shiftPositionLabel = new JLabel("Shift Position");
	private JLabel teachPositionLabel = new JLabel("Teach Position");
	private JLabel workPositionLabel = new JLabel("Work Position");

	/**
	 * Filled from the model in openView, edited through keypads, and parsed with Integer.parseInt
	 * both when a keypad opens and when Send PDU is pressed. Their text therefore has to stay a
	 * plain integer.
	 */
	private final JTextField gripForceTextField = new JTextField();
	private final JTextField positionToleranceTextField = new JTextField();
	private final JTextField deviceModeTextField = new JTextField();
	private final JTextField velocityTextField = new JTextField();
	private final JTextField basePositionTextField = new JTextField();
	private final JTextField shiftPositionTextField = new JTextField();
	private final JTextField teachPositionTextField = new JTextField();
	private final JTextField workPositionTextField = new JTextField();

	/**
	 * These three are filled only by createInfo; the grid built by buildUI doesn't use them.
	 */
	private final Box infoBox = Box.createVerticalBox();
	private final JPanel mainPanel = new JPanel();
	private final JPanel subPanelRobotRunning = new JPanel();

	/**
	 * Filled only by createInfo with the work position label and field.
	 */
	public final JPanel workPositionPanel = new JPanel(new FlowLayout(
			FlowLayout.LEFT));

	/**
	 * Rewritten on every poll pass by updateStatusForToolbarSelectedGripper, e.g. to "Actual
	 * Position: NA" when no status is available.
	 */
	private JLabel actualPositionLabel = new JLabel("Actual Position:");
	/**
	 * Keeps this text until the first poll pass replaces it with a diagnostics line.
	 */
	private JLabel statusForGripperLabel = new JLabel(
			"PLEASE VISIT THE INSTALLATION!!!");

	// Swing components.
	JLabel header = new JLabel();
	/**
	 * Created in createHeader, so that checking one radio button unchecks the other three.
	 */
	private ButtonGroup buttonGroupGrippers;
	private JRadioButton gripper1Radio = new JRadioButton();
	private JRadioButton gripper2Radio = new JRadioButton();
	private JRadioButton gripper3Radio = new JRadioButton();
	private JRadioButton gripper4Radio = new JRadioButton();
	/**
	 * Assigned in createBody, and again in createInfo if that runs. addActionListeners
	 * dereferences them, so it has to run after createBody.
	 */
	private JButton baseButton;
	private JButton workButton;
	private JButton pduButton;

	/**
	 * panelBody and panelRobotRunning are added to the same grid cell. The polling loop and
	 * updateViewAsSelectedIdx switch between them by showing one and hiding the other.
	 */
	JPanel panelBody;
	JPanel panelHeader;
	JPanel panelRobotRunning;
	/**
	 * One label reused for the robot-running, error and gripper-not-set messages; each writer sets
	 * its own text before showing the panel.
	 */
	JLabel robotRunningWarning;
	/**
	 * Index 0..3 of the gripper chosen with the radio buttons. It starts at 0 and is read by the
	 * poll, the move buttons and Send PDU.
	 */
	private int toolbarSelectedGripper = 0;

	/**
	 * Starts as a Thread that is never started, so closeView can interrupt it before any openView
	 * without a null check. The loop compares itself with this field to notice that a later
	 * openView has replaced it.
	 */
	volatile Thread updateGUIThread = new Thread();

	/**
	 * Constructs a new contribution for the toolbar.
	 * 
	 * @param context
	 *            Toolbar specific context.
	 * @param style
	 *            Defines colors and such.
	 */
	MyToolbarContribution(ToolbarContext context, Style style) {
		this.context = context;
		this.style = style;
		// The API comes from the static facade, and the installation node is looked up by its
		// class. Both are kept for the life of the toolbar and used by every other method.
		this.api = URCapAPIFacade.getURCapAPI();
		this.installationNode = api
				.getInstallationNode(urcapInstallationNodeContribution.class);
		this.keyboardInputFactory = api.getUserInteraction()
				.getKeyboardInputFactory();

	}

	/**
	 * Sets the text of the actual position label.
	 * 
	 * @param text
	 */
	public void setActualPositionText(String text) {
		// Called from the polling thread through updateStatusForToolbarSelectedGripper on each
		// pass.
		this.actualPositionLabel.setText(text);
	}

	/**
	 * Sets the text of the gripper status label.
	 */
	public void setStatusForGripperText(String text) {
		this.statusForGripperLabel.setText(text);
	}

	/**
	 * This method creates a KeyboardNumberInput initialised with the value of
	 * the field being edited.
	 * 
	 * @return KeyboardNumberInput
	 */
	public KeyboardNumberInput getKeyboardForInput() {
		// Create a keypad input
		KeyboardNumberInput<Integer> keyboard = keyboardInputFactory
				.createPositiveIntegerKeypadInput();
		// Set the initial value as the value in the field being edited
		keyboard.setInitialValue(Integer.parseInt(fieldToEdit.getText()));
		// Requires fieldToEdit to be set and to hold an integer, because its text seeds the keypad
		// through Integer.parseInt. numberFieldKeyboard stores the field just before calling here.
		return keyboard;
	}

	/**
	 * This method returns a KeyboardInputCallback
	 * 
	 * @return KeyboardInputCallback<Integer>
	 */
	public KeyboardInputCallback<Integer> getCallbackForInput() {
		// The callback looks up fieldToEdit when OK is pressed, not when the callback is created.
		// It logs the field's old text, then writes the chosen value, with no range check and no
		// warning icon.
		return new KeyboardInputCallback<Integer>() {

			@Override
			public void onOk(Integer value) {
				installationNode.writeLog(fieldToEdit.getText());
				fieldToEdit.setText(Integer.toString(value));
			}
		};
	}

	/**
	 * This method triggers the fetching of the textfields PDU data
	 */
	public void openView() {
		// Reloads every field from the model on each open, so edits that were never sent are
		// replaced by the stored values. Keys not yet stored show their defaults, e.g. grip force
		// 4.
		gripForceTextField.setText(Integer.toString(installationNode.getModel().get(
				GRIPFORCE, GRIPFORCE_DEFAULT)));
		positionToleranceTextField.setText(Integer.toString(installationNode.getModel()
				.get(POSITIONTOLERANCE, POSITIONTOLERANCE_DEFAULT)));
		deviceModeTextField.setText(Integer.toString(installationNode.getModel().get(
				DEVICEMODE, DEVICEMODE_DEFAULT)));
		velocityTextField.setText(Integer.toString(installationNode.getModel().get(
				DRIVEVELOCITY, DRIVEVELOCITY_DEFAULT)));
		basePositionTextField.setText(Integer.toString(installationNode.getModel()
				.get(BASEPOSITION, BASEPOSITION_DEFAULT)));
		shiftPositionTextField.setText(Integer.toString(installationNode.getModel()
				.get(SHIFTPOSITION, SHIFTPOSITION_DEFAULT)));
		teachPositionTextField.setText(Integer.toString(installationNode.getModel()
				.get(TEACHPOSITION, TEACHPOSITION_DEFAULT)));
		workPositionTextField.setText(Integer.toString(installationNode.getModel()
				.get(WORKPOSITION, WORKPOSITION_DEFAULT)));
		htmlCreated = true;
		// Set names of toolbar gripper
		updateSelectedGripper();
		// Runs after updateSelectedGripper so it sees the freshly loaded PDU types; when the index
		// is in range it also needs pduButton and the warning panel built by buildUI. The radio
		// labels set next read names 0 to 3, so a list with fewer than four names makes get throw
		// before the polling thread is started.
		updateViewAsSelectedIdx();

		// Adds the Gripper names to the radio buttons
		gripper1Radio.setText(grippernames.get(0));
		gripper2Radio.setText(grippernames.get(1));
		gripper3Radio.setText(grippernames.get(2));
		gripper4Radio.setText(grippernames.get(3));

		try {
			// threadRunner goes back to false only in closeView or when the thread exits.
			// Reopening while a poll thread is still running starts no second thread, and the
			// running one keeps polling.
			if (threadRunner == false) {
				threadRunner = true;
				updateGUIThread = new Thread() {
					@Override
					public void run() {
						try {
							// Polls every 500 ms. Each pass refreshes the robot state and the
							// status of the selected gripper, then swaps between the warning panel
							// and the body.
							// A thread that a later openView has replaced stops too.
							while (!isInterrupted() && threadRunner && updateGUIThread == this) {
								try {
									// Called before robotRunning and robotRunningError are read
									// below, so the panel choice uses the state from this pass;
									// the status labels are refreshed in every case.
									installationNode.updateRobotRunning();
									updateStatusForToolbarSelectedGripper();

									// Three cases: running without error shows the running
									// message, stopped without error shows the body, and any error
									// flag shows the 404 message.
									if (installationNode.robotRunning == true
											&& installationNode.robotRunningError == false) {
										robotRunningWarning
												.setText("<html>Robot is running.<br>Please stop robot to access this page.</html>");
										panelRobotRunning.setVisible(true);
										panelBody.setVisible(false);
										updatePanel = true;

									} else if (installationNode.robotRunning == false
											&& installationNode.robotRunningError == false) {
										// Only the first stopped pass after a warning changes
										// visibility; later passes leave the panels alone. A
										// gripper-not-set warning that updateViewAsSelectedIdx
										// raised with updatePanel false therefore stays visible.
										if (updatePanel == true) {
											panelRobotRunning.setVisible(false);
											panelBody.setVisible(true);
											updatePanel = false;
										}

									} else {
										robotRunningWarning
												.setText("<html>Sorry, something went wrong. (404)<br>Please close the window and try again.</html>");
										panelRobotRunning.setVisible(true);
										panelBody.setVisible(false);
										updatePanel = true;

									}
								} catch (Exception e) {
									// Any exception from the robot check or the status update
									// shows the 444 message and sets updatePanel, so the body
									// comes back once a later pass sees the robot stopped without
									// error.
									installationNode
											.writeLog("Failed to update robot");
									robotRunningWarning
											.setText("<html>Sorry, something went wrong. (444)<br>Please close the window and try again.</html>");
									panelRobotRunning.setVisible(true);
									panelBody.setVisible(false);
									updatePanel = true;

								}
								try {
									// Setting the interrupt flag again here makes isInterrupted
									// return true, so the while condition ends the loop after
									// closeView interrupts the sleep.
									Thread.sleep(500);
								} catch (InterruptedException e) {
									interrupt();
								}
							}
							// Lets a later openView start a fresh thread, unless one has started already.
							if (updateGUIThread == this) {
								threadRunner = false;
							}
						} catch (Exception e) {
							// the update thread ends silently
						}
					}
				};
				updateGUIThread.start();
			}

		} catch (Exception e) {
			// Failures while creating or starting the thread are only logged; threadRunner may
			// already be true at that point.
			installationNode.writeLog("Shit");
		}

	}

	/**
	 * Called when the Toolbar view gets closed.
	 */
	public void closeView() {
		try {
			// The interrupt wakes a sleeping poll at once. Clearing threadRunner also stops a loop
			// that is between checks, and lets the next openView start a new thread before the old
			// one has exited; the old loop then also stops on its updateGUIThread == this check.
			updateGUIThread.interrupt();
			threadRunner = false;
		} catch (Exception e) {
			// Thread.interrupt can throw SecurityException. In that case the calling thread is
			// interrupted instead, and threadRunner keeps its value because it is assigned after
			// the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Refreshes grippers from urcapinstallationnodecontribution.
	 * 
	 * @return gripperName
	 */
	private String updateSelectedGripper() {
		try {
			// New lists are created before they are filled. An exception part way through leaves
			// them holding only the grippers read so far, and the method returns "ERROR".
			grippers = installationNode.getGrippers();
			gripperPduTypesList = new ArrayList<String>();
			grippernames = new ArrayList<String>();

			for (int i = 0; i < grippers.length; i++) {
				grippernames.add(grippers[i].getGripperName());
				gripperPduTypesList.add(grippers[i].getGripperPduType());
			}
			// The returned name is chosen by the model's activegripperindex, not by
			// toolbarSelectedGripper; openView discards it.
			return grippernames.get(installationNode
					.getIntDataModel("activegripperindex"));
		} catch (Exception e) {
			return "ERROR";
		}

	}

	/**
	 * Method called to build the toolbar user interface.
	 * 
	 * @param parent
	 *            Panel object. Add your components to this object.
	 */
	public void buildUI(final JPanel parent) {
		// Stacks the single grid panel vertically in the parent supplied by the toolbar framework.
		parent.setLayout(new BoxLayout(parent, BoxLayout.Y_AXIS));

		try {
			// With a missing resource, getResource yields null and ImageIO.read throws
			// IllegalArgumentException. The catch logs that to standard output and to the node
			// log, and the UI is still built.
			warnIcon = new ImageIcon(ImageIO.read(this.getClass()
					.getResource(WARNINGIMG)));
		} catch (Exception e1) {
			System.out.println("Toolbar create warnIcon error: " + e1.toString());
			installationNode.writeLog("Toolbar create warnIcon error: " + e1.toString());
		}

		final int colWith = 35;
		final int colGutter = 10;

		JPanel panel = new JPanel();
		GridBagLayout gbl_panel = new GridBagLayout();

		// One column 530 wide, with rows of 95, 5, 470 and 5 for header, separator, body and a
		// bottom margin. 530 is the 12 cells of 35 plus 11 gutters of 10 used by the inner panels
		// (420 + 110), and 95 and 470 are the summed row heights of createHeader and createBody.
		gbl_panel.columnWidths = new int[] { 530};
		gbl_panel.columnWeights = new double[] { 0.0 };
		gbl_panel.rowHeights = new int[] { 95,5,470,5};
		gbl_panel.rowWeights = new double[] { Double.MIN_VALUE,
				Double.MIN_VALUE, Double.MIN_VALUE,Double.MIN_VALUE };

		panel.setLayout(gbl_panel);

		// create Header section
		GridBagConstraints gbcHeader = new GridBagConstraints();
		gbcHeader.anchor = GridBagConstraints.CENTER;
		gbcHeader.gridy = 0;
		gbcHeader.gridx = 0;
		gbcHeader.fill = GridBagConstraints.BOTH;
		gbcHeader.gridwidth = 1;
		gbcHeader.gridheight = 1;
		panelHeader = createHeader();
		panel.add(panelHeader, gbcHeader);
		
		// Create Border under HeaderMenu
		JSeparator frameBorder = new JSeparator();
		// A light grey 3-pixel line border fills the 5-pixel separator row.
		frameBorder.setBorder(BorderFactory.createLineBorder(new Color(230, 230, 230),3));

		GridBagConstraints gbcFrameBorder = new GridBagConstraints();
		gbcFrameBorder.gridx = 0;
		gbcFrameBorder.gridy = 1;
		gbcFrameBorder.gridwidth = 1;
		gbcFrameBorder.gridheight = 1;
		gbcFrameBorder.fill = GridBagConstraints.BOTH;
		panel.add(frameBorder, gbcFrameBorder);
		
		// create Body-Section
		GridBagConstraints gbcBody = new GridBagConstraints();
		gbcBody.anchor = GridBagConstraints.CENTER;
		gbcBody.gridy = 2;
		gbcBody.gridx = 0;
		gbcBody.fill = GridBagConstraints.BOTH;
		gbcBody.gridwidth = 1;
		gbcBody.gridheight = 1;

		panelBody = createBody();
		panel.add(panelBody, gbcBody);
		

		// create warning if robot is running
		panelRobotRunning = createRobotRunningWarning();
		// Uses the same constraints as the body, so it takes the same cell. It starts hidden, and
		// the poll or updateViewAsSelectedIdx swaps it with the body.
		panel.add(panelRobotRunning, gbcBody);
		panelRobotRunning.setVisible(false);

		// Add grid to parent
		parent.add(panel);

		// setSelected fires no ActionEvent, and the listeners aren't attached yet anyway, so only
		// the checked state and field enablement change here.
		setRadioBtnAsSelectedIdx(toolbarSelectedGripper);
		// Has to follow createHeader and createBody, because the listeners go on the radio buttons
		// and JButtons those methods create.
		addActionListeners();
	}

	/**
	 * Checks the radio button for the index, then refreshes field enablement. Any index outside
	 * 0..3 is reset to 0 and the first button is checked, e.g. 7 leaves toolbarSelectedGripper at
	 * 0.
	 */
	private void setRadioBtnAsSelectedIdx(int selectedGripperIdx) {
		switch (selectedGripperIdx) {
		case 0:
			this.gripper1Radio.setSelected(true);
			break;
		case 1:
			this.gripper2Radio.setSelected(true);
			break;
		case 2:
			this.gripper3Radio.setSelected(true);
			break;
		case 3:
			this.gripper4Radio.setSelected(true);
			break;
		default:
			this.toolbarSelectedGripper = 0;
			this.gripper1Radio.setSelected(true);
			break;
		}

		updateViewAsSelectedIdx();

	}

	/**
	 * Enables the inputs used by the selected gripper's PDU type. Nothing happens while the type
	 * list is empty or no longer than the index, as on the call from buildUI before openView has
	 * loaded any grippers.
	 */
	private void updateViewAsSelectedIdx() {
		
		
				if (gripperPduTypesList.size() > 0
						&& gripperPduTypesList.size() > toolbarSelectedGripper) {

					// Type strings are compared exactly, so any other value, including one that
					// differs only in case, falls to the last branch.
					if (gripperPduTypesList
							.get(toolbarSelectedGripper)
							.equals("Out16_In6")) {
						deviceModeTextField.setEnabled(true);
						positionToleranceTextField.setEnabled(true);
						gripForceTextField.setEnabled(true);
						velocityTextField.setEnabled(true);
						basePositionTextField.setEnabled(true);
						shiftPositionTextField.setEnabled(true);
						teachPositionTextField.setEnabled(true);
						workPositionTextField.setEnabled(true);
						pduButton.setEnabled(true);
						// Lets the next stopped poll pass show the body again, in case an earlier
						// gripper with an unknown type had hidden it.
						updatePanel = true;

					} else if (gripperPduTypesList.get(toolbarSelectedGripper)
							.equals("Out8_In6")) {
						// For this type only device mode, position tolerance, grip force and teach
						// position stay editable. Send PDU still parses and sends the text of the
						// disabled fields.
						deviceModeTextField.setEnabled(true);
						positionToleranceTextField.setEnabled(true);
						gripForceTextField.setEnabled(true);
						velocityTextField.setEnabled(false);
						basePositionTextField.setEnabled(false);
						shiftPositionTextField.setEnabled(false);
						teachPositionTextField.setEnabled(true);
						workPositionTextField.setEnabled(false);
						pduButton.setEnabled(true);
						updatePanel = true;
					} else {
						// Unknown type: every field and Send PDU are disabled, and the warning
						// panel replaces the body right away.
						deviceModeTextField.setEnabled(false);
						positionToleranceTextField.setEnabled(false);
						gripForceTextField.setEnabled(false);
						velocityTextField.setEnabled(false);
						basePositionTextField.setEnabled(false);
						shiftPositionTextField.setEnabled(false);
						teachPositionTextField.setEnabled(false);
						workPositionTextField.setEnabled(false);
						pduButton.setEnabled(false);
						robotRunningWarning
								.setText("<html>Gripper is not set.<br>Please visit the installation.</html>");
						panelRobotRunning.setVisible(true);
						panelBody.setVisible(false);
						// The next stopped poll keeps this warning.
						updatePanel = false;

					}
				}
		

	}

	/**
	 * Turns the installation node's JSON reply for the selected gripper into the two status
	 * labels. For example, a successful reply with Diagnostics "0000", ActualPosition "120" and an
	 * empty FailMessage gives "Diagnostics: (0000) " and "Actual Position: 120".
	 */
	private void updateStatusForToolbarSelectedGripper() {

		JSONObject status = installationNode
				.getGripperStatus(toolbarSelectedGripper);
		JSONObject gripperStatus = null;
		// Diagnostics falls back to "FFFF" whenever the reply isn't a success or its status object
		// can't be read.
		String diagnostics = "FFFF";
		try {
			if (status == null) {
				setStatusForGripperText("Diagnostics: No response from gripper...");
				setActualPositionText("Actual Position: NA");
			} else {
				// ResponseSuccess must be the string "1". A missing key yields null, whose equals
				// call throws into the outer catch, which logs it and leaves both labels
				// unchanged.
				if (((String) status.get("ResponseSuccess")).equals("1")) {

					try {
						gripperStatus = (JSONObject) status
								.get("GripperStatus");
						diagnostics = (String) gripperStatus
								.get("Diagnostics");
					} catch (Exception e) {
						installationNode
								.writeLog("Toolbar updateStatus get Diagnostics Exception: "
										+ e.toString());
						gripperStatus = null;
						diagnostics = "FFFF";
					}
				} else {
					gripperStatus = null;
					diagnostics = "FFFF";
				}
				String actualPosition;
				try {
					// When the reply wasn't a success, gripperStatus is null, so this get throws
					// NullPointerException and the position shows as "NA".
					actualPosition = (String) gripperStatus
							.get("ActualPosition");
				} catch (Exception e) {

					installationNode
							.writeLog("Toolbar updateStatus get ActualPosition Exception: "
									+ e.toString());

					actualPosition = "NA";

				}
				String failMessage;
				try {
					// A non-string value makes the cast throw ClassCastException, which is caught
					// and turns into "NA".
					failMessage = (String) status.get("FailMessage");
				} catch (Exception e) {
					installationNode
							.writeLog("Toolbar updateStatus get FailMessage Exception: "
									+ e.toString());
					failMessage = "NA";
				}
				// Adds a pointer to the manual only when no message came back and the code isn't
				// "0000". For example, "FFFF" with an empty message shows "Diagnostics: (FFFF) See
				// grippers manual.".
				if (failMessage.equals("") && !diagnostics.equals("0000")) {
					failMessage = "See grippers manual.";
				}
				setStatusForGripperText("Diagnostics: ("
						+ diagnostics + ") " + failMessage);
				setActualPositionText("Actual Position: " + actualPosition);
			}
		} catch (Exception e) {
			installationNode
					.writeLog("Toolbar updateStatus Exception: " + e.toString());

		}

	}

	/**
	 * Lays out the four gripper radio buttons in two columns of two and puts them in one
	 * ButtonGroup.
	 */
	private JPanel createHeader() {
		final int colWith = 35;
		final int colGutter = 10;
		final int sidePadding = 0;

		JPanel panel = new JPanel();
		GridBagLayout gbl_panel = new GridBagLayout();

		// 23 columns alternating 35-pixel cells and 10-pixel gutters, 530 in all. The rows 5 + 40
		// + 5 + 40 + 5 add up to the 95-pixel header row of buildUI.
		gbl_panel.columnWidths = new int[] { colWith, colGutter, colWith,
				colGutter, colWith, colGutter, colWith, colGutter, colWith,
				colGutter, colWith, colGutter, colWith, colGutter, colWith,
				colGutter, colWith, colGutter, colWith, colGutter, colWith,
				colGutter, colWith };
		gbl_panel.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0 };
		gbl_panel.rowHeights = new int[] { 5,
				40, 5, 40,5 };
		gbl_panel.rowWeights = new double[] { Double.MIN_VALUE,
				Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
				Double.MIN_VALUE };
		panel.setLayout(gbl_panel);
		
		// create radiobutton for gripper 1 in header section
		GridBagConstraints gbcRadio1 = new GridBagConstraints();
		gbcRadio1.anchor = GridBagConstraints.CENTER;
		gbcRadio1.gridy = 1;
		gbcRadio1.gridx = 0;
		// Spanning 11 columns from column 0 covers six cells and five gutters, 6*35 + 5*10 = 260,
		// which is the button's preferred width.
		gbcRadio1.gridwidth = 11;
		gripper1Radio.setPreferredSize(new Dimension(260, 40));
		gripper1Radio.setMaximumSize(new Dimension (260,40));
		panel.add(gripper1Radio, gbcRadio1);
		

		// create radiobutton for gripper 2 in header section
		GridBagConstraints gbcRadio2 = new GridBagConstraints();
		gbcRadio2.anchor = GridBagConstraints.CENTER;
		gbcRadio2.gridy = 3;
		gbcRadio2.gridx = 0;
		gbcRadio2.gridwidth = 11;
		gripper2Radio.setPreferredSize(new Dimension(260, 40));
		gripper2Radio.setMaximumSize(new Dimension (260,40));
		panel.add(gripper2Radio, gbcRadio2);

		// create radiobutton for gripper 3 in header section
		GridBagConstraints gbcRadio3 = new GridBagConstraints();
		gbcRadio3.anchor = GridBagConstraints.CENTER;
		gbcRadio3.gridy = 1;
		// Column 11 is a gutter, so the right-hand pair spans columns 12 to 22, which is again 260
		// wide.
		gbcRadio3.gridx = 12;
		gbcRadio3.gridwidth = 11;
		gripper3Radio.setPreferredSize(new Dimension(260, 40));
		gripper3Radio.setMaximumSize(new Dimension (260,40));
		panel.add(gripper3Radio, gbcRadio3);

		// create radiobutton for gripper 4 in header section
		GridBagConstraints gbcRadio4 = new GridBagConstraints();
		gbcRadio4.anchor = GridBagConstraints.CENTER;
		gbcRadio4.gridy = 3;
		gbcRadio4.gridx = 12;
		gbcRadio4.gridwidth = 11;
		gripper4Radio.setPreferredSize(new Dimension(260, 40));
		gripper4Radio.setMaximumSize(new Dimension (260,40));
		panel.add(gripper4Radio, gbcRadio4);
		
		buttonGroupGrippers = new ButtonGroup();
		buttonGroupGrippers.add(gripper1Radio);
		buttonGroupGrippers.add(gripper2Radio);
		buttonGroupGrippers.add(gripper3Radio);
		buttonGroupGrippers.add(gripper4Radio);
		
		return panel;

	}

	/**
	 * Lays out, from top to bottom, the status and position labels, the two move buttons, eight
	 * label and field rows, and Send PDU.
	 */
	private JPanel createBody() {
		final int colWith = 35;
		final int colGutter = 10;
		final int sidePadding = 0;

		JPanel panel = new JPanel();
		GridBagLayout gbl_panel = new GridBagLayout();

		gbl_panel.columnWidths = new int[] { colWith, colGutter, colWith,
				colGutter, colWith, colGutter, colWith, colGutter, colWith,
				colGutter, colWith, colGutter, colWith, colGutter, colWith,
				colGutter, colWith, colGutter, colWith, colGutter, colWith,
				colGutter, colWith };
		gbl_panel.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0 };
		// The rows add up to 470, the body row of buildUI: 5 + 40 + 5 + 55 + 15 = 120, eight
		// 30-pixel rows with seven 5-pixel gaps add 275, and 15 + 55 + 5 bring it to 470.
		gbl_panel.rowHeights = new int[] { 5, 40,
				5, 55, 15, 30, 5, 30, 5, 30, 5, 30, 5, 30, 5,
				30, 5, 30, 5, 30, 15, 55, 5 };
		gbl_panel.rowWeights = new double[] { Double.MIN_VALUE,
				Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
				Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
				Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
				Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
				Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
				Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
				Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE,
				Double.MIN_VALUE };
		panel.setLayout(gbl_panel);

		// create Statuslabel for Gripper in Body section
		GridBagConstraints gbcStatusForGripperLabel = new GridBagConstraints();
		gbcStatusForGripperLabel.anchor = GridBagConstraints.LINE_START;
		gbcStatusForGripperLabel.gridy = 1;
		gbcStatusForGripperLabel.gridx = 0;
		// Columns 0 to 14 hold eight cells and seven gutters, 280 + 70 = 350, which matches the
		// label's preferred width.
		gbcStatusForGripperLabel.gridwidth = 15;
		statusForGripperLabel.setPreferredSize(new Dimension(350, 40));
		statusForGripperLabel.setMaximumSize(new Dimension (350,40));
		panel.add(statusForGripperLabel, gbcStatusForGripperLabel);
		
		// create Position Label
		GridBagConstraints gbcActualPositionLabel = new GridBagConstraints();
		gbcActualPositionLabel.anchor = GridBagConstraints.LINE_START;
		gbcActualPositionLabel.gridy = 1;
		gbcActualPositionLabel.gridx = 16;
		// Column 15 is a gutter; columns 16 to 22 give 4*35 + 3*10 = 170, which matches the
		// preferred width.
		gbcActualPositionLabel.gridwidth = 7;
		actualPositionLabel.setPreferredSize(new Dimension(170, 40));
		actualPositionLabel.setMaximumSize(new Dimension (170,40));
		panel.add(actualPositionLabel, gbcActualPositionLabel);

		// create base-Button
		baseButton = new JButton("Move to Base");
		GridBagConstraints gbcBaseButton = new GridBagConstraints();
		gbcBaseButton.anchor = GridBagConstraints.CENTER;
		gbcBaseButton.gridy = 3;
		gbcBaseButton.gridx = 0;
		gbcBaseButton.fill = GridBagConstraints.BOTH;
		// Each move button fills its 55-pixel row across 260 pixels, the same split as the radio
		// buttons.
		gbcBaseButton.gridwidth = 11;
		panel.add(baseButton, gbcBaseButton);

		// create work-button
		workButton = new JButton("Move to Work");
		GridBagConstraints gbcWorkButton = new GridBagConstraints();
		gbcWorkButton.anchor = GridBagConstraints.CENTER;
		gbcWorkButton.gridy = 3;
		gbcWorkButton.gridx = 12;
		gbcWorkButton.fill = GridBagConstraints.BOTH;
		gbcWorkButton.gridwidth = 11;
		panel.add(workButton, gbcWorkButton);

		// create PDU-Labels
		GridBagConstraints gbcPduLabel = new GridBagConstraints();
		// Columns 2 to 10 give 5*35 + 4*10 = 215. LINE_END puts the label text against the gutter
		// in column 11, next to its field.
		gbcPduLabel.anchor = GridBagConstraints.LINE_END;
		gbcPduLabel.gridx = 2;
		gbcPduLabel.gridwidth = 9;

		// Labels and fields share the odd rows 5 to 19, which are 30 pixels high; the even rows
		// between them are the 5-pixel gaps.
		gbcPduLabel.gridy = 5;
		panel.add(deviceModeLabel, gbcPduLabel);
		gbcPduLabel.gridy = 7;
		panel.add(positionToleranceLabel, gbcPduLabel);
		gbcPduLabel.gridy = 9;
		panel.add(gripForceLabel, gbcPduLabel);
		gbcPduLabel.gridy = 11;
		panel.add(velocityLabel, gbcPduLabel);
		gbcPduLabel.gridy = 13;
		panel.add(basePositionLabel, gbcPduLabel);
		gbcPduLabel.gridy = 15;
		panel.add(shiftPositionLabel, gbcPduLabel);
		gbcPduLabel.gridy = 17;
		panel.add(teachPositionLabel, gbcPduLabel);
		gbcPduLabel.gridy = 19;
		panel.add(workPositionLabel, gbcPduLabel);

		// create PDU-Textfields
		GridBagConstraints gbcPduTextField = new GridBagConstraints();
		gbcPduTextField.anchor = GridBagConstraints.CENTER;
		// Columns 12 to 20 also give 215, the fields' preferred width, and their height of 28 fits
		// the 30-pixel rows.
		gbcPduTextField.gridx = 12;
		gbcPduTextField.gridwidth = 9;

		gbcPduTextField.gridy = 5;
		deviceModeTextField.setPreferredSize(new Dimension(215, 28));
		panel.add(deviceModeTextField, gbcPduTextField);
		gbcPduTextField.gridy = 7;
		positionToleranceTextField.setPreferredSize(new Dimension(215, 28));
		panel.add(positionToleranceTextField, gbcPduTextField);
		gbcPduTextField.gridy = 9;
		gripForceTextField.setPreferredSize(new Dimension(215, 28));
		panel.add(gripForceTextField, gbcPduTextField);		
		gbcPduTextField.gridy = 11;
		velocityTextField.setPreferredSize(new Dimension(215, 28));
		panel.add(velocityTextField, gbcPduTextField);		
		gbcPduTextField.gridy = 13;
		basePositionTextField.setPreferredSize(new Dimension(215, 28));
		panel.add(basePositionTextField, gbcPduTextField);	
		gbcPduTextField.gridy = 15;
		shiftPositionTextField.setPreferredSize(new Dimension(215, 28));
		panel.add(shiftPositionTextField, gbcPduTextField);
		gbcPduTextField.gridy = 17;
		teachPositionTextField.setPreferredSize(new Dimension(215, 28));
		panel.add(teachPositionTextField, gbcPduTextField);
		gbcPduTextField.gridy = 19;
		workPositionTextField.setPreferredSize(new Dimension(215, 28));
		panel.add(workPositionTextField, gbcPduTextField);
		
		// create PDU-Button
		pduButton = new JButton("Send PDU");
		GridBagConstraints gbcPduButton = new GridBagConstraints();
		gbcPduButton.anchor = GridBagConstraints.CENTER;
		gbcPduButton.gridy = 21;
		gbcPduButton.gridx = 0;
		gbcPduButton.fill = GridBagConstraints.BOTH;
		// Spans all 23 columns, so the button is 530 wide in the 55-pixel row 21.
		gbcPduButton.gridwidth = 23;
		panel.add(pduButton, gbcPduButton);
		

		return panel;

	}

	/**
	 * A single row 470 high, matching the body, so the warning fills the same cell it shares with
	 * the body.
	 */
	private JPanel createRobotRunningWarning() {
		final int colWith = 35;
		final int colGutter = 10;
		final int sidePadding = 0;

		JPanel panel = new JPanel();
		GridBagLayout gbl_panel = new GridBagLayout();

		gbl_panel.columnWidths = new int[] { colWith, colGutter, colWith,
				colGutter, colWith, colGutter, colWith, colGutter, colWith,
				colGutter, colWith, colGutter, colWith, colGutter, colWith,
				colGutter, colWith, colGutter, colWith, colGutter, colWith,
				colGutter, colWith };
		gbl_panel.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0 };
		gbl_panel.rowHeights = new int[] { 470 };
		gbl_panel.rowWeights = new double[] { Double.MIN_VALUE };
		panel.setLayout(gbl_panel);

		// create Warninglabel
		GridBagConstraints gbcWarningLabel = new GridBagConstraints();
		gbcWarningLabel.anchor = GridBagConstraints.CENTER;
		gbcWarningLabel.gridy = 0;
		gbcWarningLabel.gridx = 0;
		gbcWarningLabel.gridwidth = 23;
		gbcWarningLabel.gridheight = 1;
		gbcWarningLabel.fill = GridBagConstraints.BOTH;
		
		// Starts with the robot-running message; the poll and updateViewAsSelectedIdx replace the
		// text before they show this panel.
		robotRunningWarning = new JLabel(
				"<html>Robot is running.<br>Please stop robot to access this page.</html>");
		robotRunningWarning.setFont(new Font("dejavu", Font.BOLD, 16));

		panel.add(robotRunningWarning, gbcWarningLabel);
		return panel;

	}

	private void addActionListeners() {

		// --- Set action listeners for radio buttons
		gripper1Radio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Only the index and field enablement change here. The status labels follow on
					// the next poll pass, within about 500 ms.
					toolbarSelectedGripper = 0;
					updateViewAsSelectedIdx();

				} catch (Exception e1) {
					installationNode
							.writeLog("Toolbar, gripper1Radio clicked Exception: "
									+ e1.toString());
				}

			}
		});

		gripper2Radio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					toolbarSelectedGripper = 1;
					updateViewAsSelectedIdx();
				} catch (Exception e1) {
					installationNode
							.writeLog("Toolbar, gripper2Radio clicked Exception: "
									+ e1.toString());
				}

			}
		});

		gripper3Radio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					toolbarSelectedGripper = 2;
					updateViewAsSelectedIdx();
				} catch (Exception e1) {
					installationNode
							.writeLog("Toolbar, gripper3Radio clicked Exception: "
									+ e1.toString());
				}

			}
		});
		gripper4Radio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					toolbarSelectedGripper = 3;
					updateViewAsSelectedIdx();
				} catch (Exception e1) {
					installationNode
							.writeLog("Toolbar, gripper4Radio clicked Exception: "
									+ e1.toString());
				}

			}
		});

		// --- Set action listener for tobase button
		baseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {

					// The wait cursor is set on the root window for the duration of the move call,
					// which runs on the Swing event thread.
					Component root = SwingUtilities
							.getRoot(((JButton) e.getSource()));
					root.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));

					installationNode
							.toBaseMethodPressedToolbar(toolbarSelectedGripper);
					root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				} catch (Exception e1) {
					installationNode
							.writeLog("Toolbar, Failed to move to base because of: "
									+ e1.toString());
				}

			}

		});

		// --- Set action listener for towork button
		workButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Component root = SwingUtilities
							.getRoot(((JButton) e.getSource()));
					root.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					installationNode
							.toWorkMethodPressedToolbar(toolbarSelectedGripper);
					root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				} catch (Exception e1) {
					installationNode
							.writeLog("Toolbar, Failed to move to work because of: "
									+ e1.toString());
				}

			}
		});

		pduButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Every field is parsed, disabled ones included, before the try block, so a
				// NumberFormatException from this parsing doesn't reach the catch below.
				int deviceModePlaceholder = Integer
						.parseInt(deviceModeTextField.getText());
				int positionTolerancePlaceholder = Integer
						.parseInt(positionToleranceTextField.getText());
				int velocityPlaceholder = Integer.parseInt(velocityTextField
						.getText());
				int gripForcePlaceholder = Integer
						.parseInt(gripForceTextField.getText());
				int basePositionPlaceholder = Integer
						.parseInt(basePositionTextField.getText());
				int shiftPositionPlaceholder = Integer
						.parseInt(shiftPositionTextField.getText());
				int teachPositionPlaceholder = Integer
						.parseInt(teachPositionTextField.getText());
				int workPositionPlaceholder = Integer
						.parseInt(workPositionTextField.getText());
				try {
					Component root = SwingUtilities
							.getRoot(((JButton) e.getSource()));
					root.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The parameters are passed to this call with teach position before shift
					// position, while setPduDataToModel takes shift before teach. Keep each call's
					// order in step with its own signature.
					installationNode.pduMethodOutSide(
							toolbarSelectedGripper, deviceModePlaceholder,
							positionTolerancePlaceholder, gripForcePlaceholder,
							velocityPlaceholder, basePositionPlaceholder,
							teachPositionPlaceholder, shiftPositionPlaceholder,
							workPositionPlaceholder);
					// Runs only after pduMethodOutSide returns normally, so a failed send leaves
					// the model and the warning icons as they were.
					setPduDataToModel(deviceModePlaceholder,
							positionTolerancePlaceholder, gripForcePlaceholder,
							velocityPlaceholder, basePositionPlaceholder,
							shiftPositionPlaceholder, teachPositionPlaceholder,
							workPositionPlaceholder);
					resetWarningIcons();
					root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				} catch (Exception er) {
					installationNode
							.writeLog("Toolbar, Failed to write pdu, cause: "
									+ er.toString());
				}

			}
		});
		
		// Add mouse listeners for the text fields
		setMouseListener(deviceModeTextField,deviceModeLabel, DEVICEMODE, DEVICEMODE_DEFAULT,
				DEVICEMODE_RANGE_MIN,DEVICEMODE_RANGE_MAX);
		// Each field gets its own key, default and range; for example, grip force accepts 0..100
		// and falls back to 4.
		setMouseListener(positionToleranceTextField,positionToleranceLabel, POSITIONTOLERANCE,
				POSITIONTOLERANCE_DEFAULT, POSITIONTOLERANCE_RANGE_MIN,POSITIONTOLERANCE_RANGE_MAX);
		setMouseListener(gripForceTextField,gripForceLabel, GRIPFORCE,
				GRIPFORCE_DEFAULT, GRIPFORCE_RANGE_MIN,GRIPFORCE_RANGE_MAX);
		setMouseListener(velocityTextField,velocityLabel, DRIVEVELOCITY,
				DRIVEVELOCITY_DEFAULT, DRIVEVELOCITY_RANGE_MIN,DRIVEVELOCITY_RANGE_MAX);
		setMouseListener(basePositionTextField,basePositionLabel, BASEPOSITION,
				BASEPOSITION_DEFAULT, BASEPOSITION_RANGE_MIN,BASEPOSITION_RANGE_MAX);
		setMouseListener(shiftPositionTextField,shiftPositionLabel, SHIFTPOSITION,
				SHIFTPOSITION_DEFAULT, SHIFTPOSITION_RANGE_MIN,SHIFTPOSITION_RANGE_MAX);
		setMouseListener(teachPositionTextField,teachPositionLabel, TEACHPOSITION,
				TEACHPOSITION_DEFAULT, TEACHPOSITION_RANGE_MIN,TEACHPOSITION_RANGE_MAX);
		setMouseListener(workPositionTextField,workPositionLabel, WORKPOSITION,
				WORKPOSITION_DEFAULT, WORKPOSITION_RANGE_MIN,WORKPOSITION_RANGE_MAX);
	}// end addActionListeners

	/**
	 * Adds MouseListener to the textfield, opens the Keyboard and sets labels at
	 * the current values
	 * 
	 * @param text_field - reference to the text-field
	 * @param text_label - reference to the label
	 * @param model_field_string - fieldname as String
	 * @param model_field_default - default value
	 * @param min_value - value range min value
	 * @param max_value - value range maximum value
	 */
	public void setMouseListener(final JTextField text_field, final JLabel text_label,final String model_field_string, 
			final int model_field_default, final int min_value, final int max_value)
	{
		// Disabled fields ignore clicks. The keypad starts from the field's current text, which
		// has to parse as an integer.
		text_field.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if(text_field.isEnabled())
				{
					final KeyboardNumberInput<Integer> keyboard = keyboardInputFactory
							.createPositiveIntegerKeypadInput();
					keyboard.setInitialValue(Integer
							.parseInt(text_field.getText()));
					keyboard.show(text_field,
							new KeyboardInputCallback<Integer>() {
	
								@Override
								public void onOk(Integer value) {
									String input = text_field.getText();
									// For example, 150 for grip force fails 0..100. An error
									// dialog appears and the field goes back to the stored value,
									// or 4 if none is stored, which also drops any earlier unsent
									// value.
									if (!inputIsValid(value, max_value, min_value)) {
										JOptionPane
												.showMessageDialog(
														null,
														"Value exceeds valid range.",
														"Error", JOptionPane.ERROR_MESSAGE);
										text_field
												.setText(Integer
														.toString(installationNode.model
																.get(model_field_string,
																		model_field_default)));
									} else {
										// prev_value is the text before this edit, and comparing
										// it with the unboxed value means re-entering the same
										// number, e.g. 300 over 300, adds no icon. An icon set by
										// an earlier change stays until resetWarningIcons.
										int prev_value = Integer.parseInt(input);
										text_field.setText(Integer
												.toString(value));
										try {
											// check if value has changed, if so,
											// set the icon
											if (value != prev_value) {
												text_label.setIcon(warnIcon);
											}
										} catch (Exception e) {
											installationNode
													.writeLog("Toolbar Exception setting SaveWarning icon");
										}
									}
								}
							});
				}
			}
		});
		
	}//end setMouseListener
	
	/**
	 * Writes the value in the textFields the DataModel
	 *
	 * @param deviceMode - value for deviceMode
	 * @param positionTolerance - value for positionTolerance
	 * @param gripForce - value for gripForce
	 * @param velocity - value for velocity
	 * @param basePosition - value for basePosition
	 * @param shiftPosition - value for shiftPosition
	 * @param teachPosition - value for teachPosition
	 * @param workPosition - value for workPosition
	 */
	private void setPduDataToModel(int deviceMode, int positionTolerance, int gripForce, int velocity, int basePosition, int shiftPosition, int teachPosition, int workPosition)
	{
		// Writes under the same keys that openView reads, so the sent values reappear the next
		// time the view opens.
		installationNode.getModel().set(GRIPFORCE, gripForce);
		installationNode.getModel().set(POSITIONTOLERANCE, positionTolerance);
		installationNode.getModel().set(DEVICEMODE, deviceMode);
		installationNode.getModel().set(DRIVEVELOCITY, velocity);
		installationNode.getModel().set(BASEPOSITION, basePosition);
		installationNode.getModel().set(SHIFTPOSITION, shiftPosition);
		installationNode.getModel().set(TEACHPOSITION, teachPosition);
		installationNode.getModel().set(WORKPOSITION, workPosition);		
	}//end setPduDataToModel
	
	/**
	 * Resets the warning icons next to the labels
	 */
	private void resetWarningIcons()
	{
		// An ImageIcon with no image replaces warnIcon on all eight labels created as fields.
		ImageIcon emptyIcon = new ImageIcon();
		deviceModeLabel.setIcon(emptyIcon);
		positionToleranceLabel.setIcon(emptyIcon);
		gripForceLabel.setIcon(emptyIcon);
		velocityLabel.setIcon(emptyIcon);
		basePositionLabel.setIcon(emptyIcon);
		shiftPositionLabel.setIcon(emptyIcon);
		teachPositionLabel.setIcon(emptyIcon);
		workPositionLabel.setIcon(emptyIcon);
	}// end resetWarningIcons
	
	/**
	 * Checks if a value lies within the given range for the simple PDUs
	 * 
	 * @param input - the input to be tested
	 * @param max - upper bound (inclusive)
	 * @param min - lower bound (inclusive)
	 * 
	 * @return boolean
	 */
	private boolean inputIsValid(int input, int max, int min)

	{
		// Both bounds are inclusive: with 0..255, 255 passes and 256 fails.
		boolean valid = false;
		try {
			if (input >= min && input <= max) {
				valid = true;
			}

		} catch (Exception e) {
			installationNode
					.writeLog("Toolbar inputIsvalidInteger: Exception during integer parsing");
		}
		return valid;
	}// end inputIsValid

	/**
	 * Define our user interface.
	 * 
	 * @return the info box
	 */
	private Box createInfo() {
		// Builds a FlowLayout version of the controls in mainPanel. It gives baseButton,
		// workButton and pduButton new components with their own listeners, replacing what those
		// fields held.
		infoBox.setAlignmentX(Component.CENTER_ALIGNMENT);
		JLabel pane2 = new JLabel();
		context.getAPIProvider().getSystemAPI()
				.getSystemSettings().getLocalization().getLocale();

		pane2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		actualPositionLabel.setPreferredSize(new Dimension(350, 20));
		statusPanel.add(actualPositionLabel);
		statusForGripperLabel.setPreferredSize(new Dimension(170,20));
		statusPanel.add(statusForGripperLabel);

		mainPanel.add(statusPanel);
		
		JPanel buttons1 = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// --- Create the button
		baseButton = new JButton("Move to Base");
		baseButton.setPreferredSize(style.getInputfieldDimension());

		// --- Set an action listener that presses and releases the move
		baseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					
					Component root = SwingUtilities
							.getRoot(((JButton) e.getSource()));
					root.setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					// Sends pressed and then released back to back, with no gripper index, unlike
					// the toolbar listener that passes the selected gripper.
					installationNode.toBaseMethodPressed();
					installationNode.toBaseMethodReleased();
					root.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				} catch (Exception e1) {
					installationNode
							.writeLog("Failed to move to base because of: "
									+ e1.toString());
				}

			}
		});

		buttons1.add(baseButton);

		// --- Spacer and the work position button
		JLabel spacer = new JLabel();
		spacer.setPreferredSize(new Dimension(20, 20));

		workButton = new JButton("Move to Work");
		workButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {

					installationNode.toWorkMethodPressed();
					installationNode.toWorkMethodReleased();
				} catch (Exception e1) {
					installationNode
							.writeLog("Failed to move to work because of: "
									+ e1.toString());
				}

			}
		});
		workButton.setPreferredSize(style.getInputfieldDimension());
		buttons1.add(workButton);
		buttons1.setBackground(java.awt.Color.BLUE);

		mainPanel.add(buttons1);
		
		JLabel robotRunningWarning = new JLabel(
				"Robot is running. Please stop robot to access this page.");
		subPanelRobotRunning.add(robotRunningWarning);
		
		Dimension labelDimension = new Dimension(200, 20);

		JPanel deviceModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// This label and the other labels made here are locals that hide the fields of the same
		// names. setMouseListener and resetWarningIcons never reach them.
		JLabel deviceModeLabel = new JLabel("Device Mode");
		deviceModeLabel.setPreferredSize(labelDimension);
		deviceModePanel.add(deviceModeLabel);
		
		deviceModeTextField.setPreferredSize(new Dimension(200, 24));
		deviceModePanel.add(deviceModeTextField);
		// Attaches the keypad that uses the shared fieldToEdit, which has no range check and sets
		// no icon.
		numberFieldKeyboard(deviceModeTextField);

		mainPanel.add(deviceModePanel);

		JPanel positionTolerancePanel = new JPanel(new FlowLayout(
				FlowLayout.LEFT));
		JLabel positionToleranceLabel = new JLabel("Position Tolerance");
		positionToleranceLabel.setPreferredSize(labelDimension);
		positionTolerancePanel.add(positionToleranceLabel);
		
		positionToleranceTextField.setPreferredSize(new Dimension(200, 24));
		positionTolerancePanel.add(positionToleranceTextField);
		numberFieldKeyboard(positionToleranceTextField);

		mainPanel.add(positionTolerancePanel);

		JPanel gripForcePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel gripForceLabel = new JLabel("Grip Force[%]");
		gripForceLabel.setPreferredSize(labelDimension);
		gripForcePanel.add(gripForceLabel);
		
		gripForceTextField.setPreferredSize(new Dimension(200, 24));
		gripForcePanel.add(gripForceTextField);
		numberFieldKeyboard(gripForceTextField);

		mainPanel.add(gripForcePanel);

		JPanel velocityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel velocityLabel = new JLabel("Drive Velocity");
		velocityLabel.setPreferredSize(labelDimension);
		velocityPanel.add(velocityLabel);
		
		velocityTextField.setPreferredSize(new Dimension(200, 24));
		velocityPanel.add(velocityTextField);
		numberFieldKeyboard(velocityTextField);

		mainPanel.add(velocityPanel);

		JPanel basePositionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel basePositionLabel = new JLabel("Base Position");
		basePositionLabel.setPreferredSize(labelDimension);
		basePositionPanel.add(basePositionLabel);
		
		basePositionTextField.setPreferredSize(new Dimension(200, 24));
		basePositionPanel.add(basePositionTextField);
		numberFieldKeyboard(basePositionTextField);

		mainPanel.add(basePositionPanel);
		
		JPanel shiftPositionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel shiftPositionLabel = new JLabel("Shift Position");
		shiftPositionLabel.setPreferredSize(labelDimension);
		shiftPositionPanel.add(shiftPositionLabel);
		
		shiftPositionTextField.setPreferredSize(new Dimension(200, 24));
		shiftPositionPanel.add(shiftPositionTextField);
		
		numberFieldKeyboard(shiftPositionTextField);

		mainPanel.add(shiftPositionPanel);

		JPanel teachPositionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel teachPositionLabel = new JLabel("Teach Position");
		teachPositionLabel.setPreferredSize(labelDimension);
		teachPositionLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		teachPositionTextField.setAlignmentX(Component.RIGHT_ALIGNMENT);
		teachPositionPanel.add(teachPositionLabel);
		
		teachPositionTextField.setPreferredSize(new Dimension(200, 24));
		teachPositionPanel.add(teachPositionTextField);
		numberFieldKeyboard(teachPositionTextField);

		mainPanel.add(teachPositionPanel);

		JLabel workPositionLabel = new JLabel("Work Position");
		workPositionLabel.setPreferredSize(labelDimension);
		workPositionPanel.add(workPositionLabel);

		workPositionTextField.setPreferredSize(new Dimension(200, 24));
		workPositionPanel.add(workPositionTextField);
		numberFieldKeyboard(workPositionTextField);

		mainPanel.add(workPositionPanel);

		// --- Panel holding the send PDU button.

		JPanel pduPanel = new JPanel();
		pduButton = new JButton("Send PDU");
		pduButton.setPreferredSize(new Dimension(520, 54));
		pduButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int deviceModePlaceholder = Integer
						.parseInt(deviceModeTextField.getText());
				int positionTolerancePlaceholder = Integer
						.parseInt(positionToleranceTextField.getText());
				int velocityPlaceholder = Integer.parseInt(velocityTextField
						.getText());
				int gripForcePlaceholder = Integer
						.parseInt(gripForceTextField.getText());
				int basePositionPlaceholder = Integer
						.parseInt(basePositionTextField.getText());
				int shiftPositionPlaceholder = Integer
						.parseInt(shiftPositionTextField.getText());
				int teachPositionPlaceholder = Integer
						.parseInt(teachPositionTextField.getText());
				int workPositionPlaceholder = Integer
						.parseInt(workPositionTextField.getText());
				installationNode.writeLog("wrote pdu: ");
				try {
					// Sends to installationNode.active_gripper_index rather than the radio-button
					// choice. This listener neither stores the values in the model nor clears
					// icons.
					installationNode.pduMethodOutSide(
							installationNode.active_gripper_index,
							deviceModePlaceholder,
							positionTolerancePlaceholder, gripForcePlaceholder,
							velocityPlaceholder, basePositionPlaceholder,
							teachPositionPlaceholder, shiftPositionPlaceholder,
							workPositionPlaceholder);
				} catch (Exception er) {
					installationNode.writeLog("Failed to write pdu, cause: "
							+ er.toString());
				}

			}
		});

		pduButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
		pduPanel.add(pduButton);

		mainPanel.add(pduPanel);

		mainPanel.add(pane2);

		installationNode.updateRobotRunning();
		// mainPanel is added only if the robot is reported running at this moment; otherwise this
		// call adds nothing to infoBox.
		if (installationNode.robotRunning) {
			infoBox.add(mainPanel);
		}
		return infoBox;
	}

	/**
	 * Stores the field in fieldToEdit before building the keypad, because getKeyboardForInput
	 * takes its initial value from fieldToEdit and the callback writes to it.
	 */
	public void numberFieldKeyboard(final JTextField field) {
		field.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				if(field.isEnabled())
				{
				fieldToEdit = field;
				KeyboardNumberInput keyboardInput = getKeyboardForInput();
				keyboardInput.show(field, getCallbackForInput());
				}
			}
		});
	}

	/**
	 * Padding between components.
	 */
	private Component createVerticalSpace() {
		// A fixed filler 0 wide and VERTICAL_SPACE (10) pixels high for box layouts.
		return Box.createRigidArea(new Dimension(0, VERTICAL_SPACE));
	}

	/**
	 * Builds a simulated tool status reading.
	 */
	@SuppressWarnings("unused")
	private String get3rdPartyStatus() {
		Date now = new Date();
		// nextInt(10) gives 0..9, so the reading is 20..29. %tF and %tT format the same Date as
		// year-month-day and hour:minute:second.
		int number = new Random().nextInt(10) + 20;
		return String.format("Tool status reading: %d, read at %tF %tT.",
				number, now, now);
	}

}
