/*
 * Configures up to four grippers and relays gripper commands to a local daemon as JSON, opening a
 * fresh TCP connection per request through socketDaemonInterface. The constructor loads images,
 * starts the daemon, polls it for up to 30 s for the system configuration and fills the grippers
 * array from the stored robot configuration. openView has to run before status polling starts,
 * since it builds the button and ISDU label arrays that polling uses. Handlers copy widgets into
 * grippers[active_gripper_index] and, while changedSettings is set, resend all four grippers; PDU
 * values live in the DataModel. generateScript emits URScript that reaches the same daemon.
 */
package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import com.ur.urcap.api.ui.component.SelectEvent;

import java.awt.EventQueue;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The Installation Node holds various screens with settings and status information.
 * These are the three screens:
 * - Setup:    The setup screen stores the input of the user
 * - Manual:   The manual screen for the selected gripper
 * - ISDU:     A page showing ISDU parameters and the status squares of the gripper
 */
public class urcapInstallationNodeContribution implements InstallationNodeContribution {


	/**
	 * While this stays false, writeLog returns at once and nothing touches the disk. The log path,
	 * the rotation in checkLogfile and the per-call open and close only run when it is true.
	 */
	private static final boolean WRITE_LOGFILE_IS_ENABLED_FLAG = false; //enabling this flag causes the nodecontribution to write logs!
	/**
	 * getVersion returns its own literal with the same text, so changing this field alone does not
	 * change what getVersion reports.
	 */
	final String version = "ZimmerGripper";
	

	/**
	 * Matches a run of one or more decimal digits. The pattern is compiled once, when the class
	 * loads.
	 */
	private static final String id_regex = "\\d+";
	private static final Pattern id_pattern = Pattern.compile(id_regex);
	
	
	/**
	 * Reopened in append mode by each writeLog call and closed again after the line is written, so
	 * no file handle stays open between log calls.
	 */
	private BufferedWriter log;
	/**
	 * Created by startGUIUpdateThread as a daemon timer, so it does not keep the JVM alive, and
	 * cancelled in closeView. Each openView replaces it with a new timer.
	 */
	private Timer uiTimer;
	
    /**
     * The daemon's TCP port on 127.0.0.1. socketDaemonInterface uses it from Java, and
     * addFunctionDefinesScript writes the same number into the URScript socket_open call, so both
     * sides reach one listener.
     */
    final int daemonSocketPort = 12446;
	/**
	 * Directory prefix for both log files. getLogFilePath and checkLogfile concatenate it directly
	 * with a name from logfilename, so it has to end with a slash.
	 */
	public String logpath = "/.meldavex/";
	/**
	 * Two alternating log files. logindex selects the one currently written, and checkLogfile
	 * swaps to the other when the current file grows past its size limit.
	 */
	public String[] logfilename = { "meldavex_0", "meldavex_1" };
	public int logindex = 0;
    /**
     * Set by generateHTMLArrays. openView does its first-time setup (building arrays, resetting
     * LEDs, filling default names and addresses) only while this is false.
     */
    public boolean html_created = false;
    /**
     * Loop condition of Task.doInBackground, which keeps incrementing its field for as long as
     * this is true.
     */
    private boolean pressed = false;


	/**
	 * Resource path of the icon that the *Modified_id labels show after a PDU field is edited and
	 * before the values are sent.
	 */
	private String WARNINGIMG = "/images/SaveWarning.png";


	/**
	 * Caption that setBusyBtnCaption puts on a manual-control button while its command is in
	 * flight. The leading space is part of the shown text.
	 */
	private String BUSY_TEXT = " sending data ...";
	/**
	 * Wraps the daemon process. The constructor starts it, and updateStatusMessages reads its
	 * state to choose the on or off image of api_id.
	 */
	private final Z_DaemonService z_DaemonService;
    private static final String ENABLED_KEY = "enabled";
	/**
	 * Positions of the setup, manual and ISDU entries in menu_buttons. These values are also what
	 * gets stored under the "SubMenu" model key, and openGripperView uses that key to reopen the
	 * last view.
	 */
	private static int SUBMENU_SETUP_INDEX = 0;
	private static int SUBMENU_MANUAL_INDEX = 1;
	private static int SUBMENU_ISDU_INDEX = 2;
	
	/**
	 * Arguments for disableAllManualControlButtons. Each one names the pressed button, which is
	 * the only control that switch leaves enabled.
	 */
	private static final int BTN_RESET_GRIPPER_IDX = 8;
	private static final int BTN_RESET_DIRECTION_IDX = 7;
	private static final int BTN_HOMING_IDX = 6;
	private static final int BTN_PDU_IDX = 5;
	private static final int BTN_MOTOR_OFF_IDX = 4;
	private static final int BTN_MOTOR_ON_IDX = 3;
	private static final int BTN_TO_WORK_IDX = 2;
	private static final int BTN_TO_BASE_IDX = 1;
	
	
	/**
	 * Holds the whole daemon answer to getRobotConfig, then only its "RobotConfig" member.
	 * saveSettingsInDaemon builds a local of the same name instead of using this field.
	 */
	private JSONObject robotConfig;

    /**
     * Always four slots. The index is also the gripper button position, the GripperId in daemon
     * commands and, plus one, the suffix of the URScript Modbus signal names. Index 0 therefore
     * uses signals ending in 1.
     */
    public Gripper[] grippers = new Gripper[4];


	/**
	 * DataModel key read and written by getIfGripperSelectedDataModel and
	 * setIfGripperIsSelectedDataModel.
	 */
	public static final String IfSelected = "ifselected";
	public static final String NoGripperSelected = "";
	/**
	 * Upper bound for single-byte PDU fields (device mode, tolerance, force, velocity), checked
	 * through inputIsValid. Position fields use 65535 instead.
	 */
	private static final int BYTEMAX = 255;
	public static final String AddNewGripper ="Add new gripper";
	public static final String GripperName = "gripperName";
	/**
	 * Matches the literal key "activegripperindex" that openView and gripperButtonMethods read and
	 * write, so the active gripper survives a reopen of the view.
	 */
	public static final String ACTIVE_GRIPPER_INDEX = "activegripperindex"; 
	


	/**
	 * Index into grippers of the gripper shown on the three screens. Almost every handler reads
	 * and writes through it. It starts at 0 and is restored from the model in openView.
	 */
	public int active_gripper_index;

	/**
	 * Last index passed to setMenuPointer. updateUIfunc refreshes the status squares only while
	 * this equals SUBMENU_MANUAL_INDEX.
	 */
	public int menuPointer;
    public static final Integer Timer_1 = 0;
	
	public static final Integer Timer_2 = 0;
	
	public static final Integer Timer_3 = 0;
    
	/**
	 * Poll limits in milliseconds for writeToAndReadFromSocket: 10 s for normal commands, 3 s for
	 * configuration, 20 s for reading ISDUs, 2 s for a PDU send and 0.4 s for jog steps.
	 * openSocket separately sets a 20 s socket read timeout.
	 */
	private static final int TIMEOUT_STD = 10000;
	private static final int TIMEOUT_CONFIG = 3000;
	private static final int TIMEOUT_ISDU = 20000;
	private static final int TIMEOUT_PDU = 2000;
	private static final int TIMEOUT_JOG = 400;
	
	
	// Keywords to read configurations form gripper
	private static final String SUBMENU = "SubMenu";
	/**
	 * These names serve at once as DataModel keys, as PDU JSON field names and, through
	 * addFunctionDefinesScript, as the field names the URScript PDU function emits. The three uses
	 * have to stay the same.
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
	 * The class compares against literal copies of these texts, such as "Select gripper..." and
	 * "Digital Gripper". Changing a constant here does not change those comparisons.
	 */
	private static final String DEACTIVATEGRIPPERTEXT = "Select gripper...";
	private static final String DIGITALGRIPPER = "Digital Gripper";
	private static final String DEFAULTCONNECTIONDEVICE = "Turck TBEN-S2-4IOL (MODBUS/TCP)";
	/**
	 * Values for the waitForResponse argument. With false, writeToAndReadFromSocket only writes
	 * and returns null.
	 */
	private static final Boolean DONT_WAIT_FOR_RESPONSE = false;
	private static final Boolean WAIT_FOR_RESPONSE = true;
	
	public Boolean new_Invert_1 = true;
	public Boolean new_Invert_2 = true;
	public Boolean new_Invert_3 = true;
	public Boolean new_Invert_4 = true;
	public Boolean new_Invert_5 = true;
	
	// UI related
	public int logpointer;
	public String newlog;
	
	/**
	 * Parallel lists filled together from the daemon's GripperTypes, one entry per type, so index
	 * i in each refers to the same gripper type. Code indexes them with
	 * gripperTypeSelectionList.getSelectedIndex(), which relies on the dropdown holding exactly
	 * gripperTypesList in the same order.
	 */
	public List<String> gripperTypesList = new ArrayList<String>();
	public List<String> gripperPduTypesList = new ArrayList<String>();
	public List<String> gripperPictureList = new ArrayList<String>();
	/**
	 * Communication device names from the system configuration. openView feeds them to
	 * setup_contype_id and uses the first entry as the default for grippers that have none.
	 */
	public List<String> connectionTypeList = new ArrayList<String>();
	public List<String> gripperSeriesTypesList = new ArrayList<String>();
	public static final List<String> ioport_list = new ArrayList<String>() {
        {
            add("Port 1");
            add("Port 2");
            add("Port 3");
            add("Port 4");
        }
	};
	/**
	 * A gripper stores the selected index, not the text, so LOW is stored as 0 and HIGH as 1.
	 */
	public static final List<String> invertdigital_list = new ArrayList<String>() {
        {
            add("LOW");
            add("HIGH");
        }
	};
	/**
	 * Index 0 means not connected, so stored index n stands for digital_in{n-1}. Selecting
	 * digital_in{2} stores 3.
	 */
	public static final List<String> digitalin_list = new ArrayList<String>() {
        {
            add("Not connected");
            add("digital_in{0}");
            add("digital_in{1}");
            add("digital_in{2}");
            add("digital_in{3}");
            add("digital_in{4}");
            add("digital_in{5}");
            add("digital_in{6}");
            add("digital_in{7}");
        }
	};
	/**
	 * Same layout as the input list: stored index 3 stands for digital_out{2}, and 0 means not
	 * connected.
	 */
	public static final List<String> digitalout_list = new ArrayList<String>() {
        {
            add("Not connected");
            add("digital_out{0}");
            add("digital_out{1}");
            add("digital_out{2}");
            add("digital_out{3}");
            add("digital_out{4}");
            add("digital_out{5}");
            add("digital_out{6}");
            add("digital_out{7}");
        }
	};


	
	/**
	 * Per-gripper copies of the PDU fields, written at active_gripper_index by the change
	 * handlers. createPdu and the daemon commands read the DataModel instead, which holds one set
	 * of values shared by all grippers.
	 */
	public Integer[] deviceMode = { 0, 0, 0, 0};
	public Integer[] positionTolerance = { 0, 0, 0, 0};
	public Integer[] gripForce = { 0, 0, 0, 0};
	public Integer[] velocity = { 0, 0, 0, 0};
	public Integer[] basePosition = { 0, 0, 0, 0};
	public Integer[] shiftPosition = { 0, 0, 0, 0};
	public Integer[] teachPosition = { 0, 0, 0, 0};
	public Integer[] workPosition = { 0, 0, 0, 0};


	public Boolean cloudActivate;
	public String cloudServer;
	public Boolean logEndPositions;
	public Boolean logErrorStates;
	public Integer cloudSendPeriod;
    /**
     * Back-off counters for updateUIfunc, one per gripper. 0 means poll on this tick. Any other
     * value counts skipped ticks up to maxStatusSkips.
     */
    private Integer[] gripperTimeoutStatus = { 0, 0, 0, 0};
    private Integer maxStatusSkips = 4;
    /**
     * Set by updateTextOnMoveButtons. When true, the to-base and to-work buttons send jog commands
     * on press and a zeroing command on release, instead of one move on release.
     */
    public Boolean jogMode = false;
	/**
	 * Parallel lists from the daemon's ErrorCodes. getErrorMessage maps a code to the message at
	 * the same index.
	 */
	public ArrayList<String> errorCodes = new ArrayList<String>();
	public ArrayList<String> errorMessages = new ArrayList<String>();


	/// Menu Items
	public InputButton[] menu_buttons;
	/**
	 * Built in generateHTMLArrays in gripper order. Its length of 4 drives the loops of
	 * updateUIfunc and setGripperPointer, so both need openView to have run.
	 */
	public InputButton[] gripper_buttons;

	
	public DataModel model;
	private URCapAPI api;
	/**
	 * Rows of the ISDU table, 22 entries each, filled in step by printIsdus. Row i of the three
	 * arrays forms one line of the table.
	 */
	private LabelComponent[] isdu_Addr;
	private LabelComponent[] isdu_Name;
	private LabelComponent[] isdu_Value;
	private Boolean cloudEnabled = false;
	/**
	 * Volatile because timer-spawned threads and the robot-state thread write these values while
	 * UI handlers read them.
	 */
	public volatile Boolean robotRunning = false;
    public volatile Boolean robotRunningError = false;
	private Boolean CLOUD_ENABLED = false;
	/**
	 * Gate of saveSettingsInDaemon. Handlers set it when a setup value really changes, and a
	 * successful send or openView clears it.
	 */
	private Boolean changedSettings = false;
	/**
	 * Optional labels outside this screen, set through setToolbarToUpdate. Code checks both for
	 * null before updating them.
	 */
	public JLabel toolbarPosition = null;
	public JLabel toolbarStatus = null;
	/**
	 * Pointer variants are used for the active gripper's button and plain LED images for the
	 * others, chosen by setLED from the gripper's LED status.
	 */
	private Image greenPointer;
	private Image yellowPointer;
	private Image redPointer;
	private Image greyPointer;

	private Image onImage;
	private Image yellowImage;
	private Image offImage; 
	private Image greyImage;
	private Image noneImage;
	private Image greySquare;
	private Image greenSquare;
	private Image redSquare;
	private Image warnImage;
	private Image sandclockImage;
	/**
	 * Caption saved by setBusyBtnCaption and put back by setOriginalBtnCaption, so only one button
	 * can be busy at a time.
	 */
	private Image originalImage;
	private String originalText;
    /**
     * Ensures the busy and original captions pair up. A second press while it is true neither
     * saves nor overwrites the stored caption.
     */
    public Boolean manualCommandInProgressFlag = false;
	
    private Thread robotRunningCheckThread;
    

    /**
     * Static, so all instances share it. Each ISDU refresh replaces it with its new worker thread.
     */
    private static Thread isduReadingThread;

    /**
     * Static and replaced on every 200 ms tick, so interruptThreads only reaches the thread of the
     * most recent tick.
     */
    private static Thread writeToAndReadFromSocketThread;

    
	

  /**
   * Setup order: images, software-version bookkeeping, daemon start, field assignment, model
   * defaults, then the system-configuration poll and the robot configuration. changedSettings is
   * still false during the version bookkeeping, so those saveSettingsInDaemon calls send nothing.
   */
  public urcapInstallationNodeContribution(Z_DaemonService z_DaemonService, DataModel model, URCapAPI api) {
	try{

		// All image loads share one try block, so the first missing resource skips every load
		// after it and leaves those images null.
		this.greenPointer = ImageIO.read(getClass().getResource("/images/GreenPointer.png"));
		this.yellowPointer = ImageIO.read(getClass().getResource("/images/YellowPointer.png"));
		this.redPointer = ImageIO.read(getClass().getResource("/images/RedPointer.png"));
		this.greyPointer = ImageIO.read(getClass().getResource("/images/GreyPointer.png"));

		this.onImage = ImageIO.read(getClass().getResource("/images/on.png"));
		this.yellowImage = ImageIO.read(getClass().getResource("/images/yellow.png"));
		this.offImage = ImageIO.read(getClass().getResource("/images/off.png"));
		this.greyImage = ImageIO.read(getClass().getResource("/images/grey.png"));
		this.noneImage = null; // no image: setImage(noneImage) clears a pointer or a mark
		this.greySquare = ImageIO.read(getClass().getResource("/images/square_grey.png"));
		this.greenSquare = ImageIO.read(getClass().getResource("/images/square_green.png"));
		this.redSquare = ImageIO.read(getClass().getResource("/images/square_red.png"));
		this.warnImage = ImageIO.read(getClass().getResource(WARNINGIMG));
		// Major version 5 gets the larger hourglass image, and every other version gets the small
		// one.
		if(URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMajorVersion()==5){
			this.sandclockImage = ImageIO.read(getClass().getResource("/images/sandclock.png"));
		}
		else {
			this.sandclockImage = ImageIO.read(getClass().getResource("/images/sandclock_small.png"));
		}

	}catch(Exception e){
		writeLog("failed to set up image cause of: " + e.toString());
	}

	try{
		URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMajorVersion();
		URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMinorVersion();
		model.get("major", 0);
		model.get("minor", 0);

		
		// "beenUsed" marks that this installation was opened before. On the first opening, and
		// after any change of the controller's major or minor version, the stored version numbers
		// are refreshed.
		if(model.get("beenUsed",false)){
			if(URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMinorVersion()!=model.get("minor",0)||URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMajorVersion()!=model.get("major",0)){
				saveSettingsInDaemon();
				model.set("minor",URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMinorVersion());
				model.set("major",URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMajorVersion());
				}
			
		}else{
			saveSettingsInDaemon();
			model.set("beenUsed",true);
			model.set("minor",URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMinorVersion());
			model.set("major",URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMajorVersion());
		}
	}
	catch(Exception e){
		writeLog("Error in creation: " + e.toString());
	}
	// The daemon is started before the configuration poll below, because that poll relies on the
	// daemon answering on daemonSocketPort.
	z_DaemonService.getDaemonContribution().start();
	this.z_DaemonService = z_DaemonService;

	this.model = model;
	this.api = api;
	// Seeds PDU defaults into a fresh model. This has to happen before anything reads those keys.
	setModelOnFirst();
	
	// General read system configuration from daemon
	// Create JSONObject.
	JSONObject jsonToGo = new JSONObject();
	jsonToGo.put("Command","getSystemConfig");
	JSONObject systemConfig = new JSONObject();


	// Start of the 30 s window in which the daemon must answer getSystemConfig.
	long startTime = System.currentTimeMillis();
	Boolean daemonSuccess = false;

	// Poll the daemon until it answers or 30 seconds have passed
	while(true){

		try {	
			if(System.currentTimeMillis()-startTime > 30000){
				writeLog("Initiation time for daemon exceeded");
				daemonSuccess = false;
				break;
			}
			systemConfig = socketDaemonInterface(jsonToGo.toJSONString(),TIMEOUT_CONFIG, WAIT_FOR_RESPONSE);
			String responseSuccess = (String)systemConfig.get("ResponseSuccess");

			// A refused connection yields socketDaemonInterface's failure object, whose "-1" is
			// this same string literal, so the loop sleeps 500 ms and tries again. Parsed daemon
			// answers are new String objects and end the loop here, leaving the equals check below
			// to test their value. A timed-out read returns null, which throws on get, gets logged
			// and retries without the pause.
			if(responseSuccess != "-1"){
				daemonSuccess = true;
				break;
			} else{
				Thread.sleep(500);
			}
		}
		catch(Exception e){
			writeLog("Exception while waiting for daemon socket: " + e.toString());
		}
	}

	if (daemonSuccess) {
		try{
			// Only "1" counts as success. Any other value shows a diagnostics message and leaves
			// all type and error lists empty.
			if(!((String)systemConfig.get("ResponseSuccess")).equals("1")){
				setDiagnostics("No connection to daemon. Trying again.");
			}else{
				systemConfig = (JSONObject) systemConfig.get("SystemConfig");

				// Each communication device name becomes one entry of the connection dropdown, in
				// the order the daemon sends them.
				JSONArray communicationTypes = (JSONArray)systemConfig.get("CommunicationTypes");
				for(int i = 0; i<communicationTypes.size();i++){
					JSONObject communicationType = (JSONObject)communicationTypes.get(i);
					String communicationDeviceName = (String)communicationType.get("CommunicationDeviceName");
					connectionTypeList.add(communicationDeviceName);
				}
				
				// The four gripper-type lists are appended in the same step, which keeps their
				// indexes aligned. A missing member adds null at that index instead of shifting
				// the others.
				JSONArray gripperTypes = (JSONArray)systemConfig.get("GripperTypes");
				for(int i = 0; i<gripperTypes.size();i++){  				
					JSONObject gripper = (JSONObject)gripperTypes.get(i);
					String gripperType = (String)gripper.get("GripperType");
					gripperTypesList.add(gripperType);
					String gripperPduType = (String)gripper.get("GripperPduType");
					gripperPduTypesList.add(gripperPduType);
					String gripperSeriesType = (String)gripper.get("GripperSeries");
					gripperSeriesTypesList.add(gripperSeriesType);
					String picturePath = (String)gripper.get("PicturePath");
					gripperPictureList.add(picturePath);
				}
				// A configuration without an ErrorCodes array throws here. The lists filled above
				// stay, and the exception is logged.
				JSONArray errorCodesJson = (JSONArray)systemConfig.get("ErrorCodes");

				for(int i = 0; i<errorCodesJson.size();i++){  				
					JSONObject errorCode = (JSONObject)errorCodesJson.get(i);
					errorCodes.add((String)errorCode.get("Code"));
					errorMessages.add((String)errorCode.get("ErrorMessage"));

				}
			}
		} catch(Exception e){
			writeLog("Exception while reading from system configuration JSON: " + e.toString());
		}
	
		// General read robot configuration propertys from daemon 
		readRobotConfig();
	}

}

	/**
	 * Returns the model given to the constructor.
	 */
	public DataModel getModel() {
		return model;
	}


    /**
     * Starts a thread that loops with no exit condition, storing each robotRunningCheck result in
     * robotRunning. Each pass waits in socket I/O for up to about 4 s of polling.
     */
    public void startRobotThread(){
        try {
			robotRunningCheckThread = new Thread() {
                public void run() {
		            while(true){
			            robotRunning = robotRunningCheck();
                    }
                }
            };
            robotRunningCheckThread.start();	
        }
        catch(Exception e) {
            writeLog("Failed to start robot running thread: " + e.toString());
        }
    }
    
    /**
     * Every 200 ms the timer posts a task to the AWT event queue. That task starts a new thread
     * which polls gripper status, locks or unlocks the setup fields according to robotRunning, and
     * then refreshes robotRunning.
     */
    public void startGUIUpdateThread(){

		uiTimer = new java.util.Timer(true); 
		uiTimer.schedule(new TimerTask() { 
		@Override public void run() {
			EventQueue.invokeLater(new Runnable() {
			
				@Override public void run() {
					try {
						writeToAndReadFromSocketThread = new Thread() {
							public void run() {
								try {
									updateUIfunc();
									// While a program runs, name, type, connection device and IP
									// address cannot be edited, and the digital I/O block is
									// hidden. All of them come back on the first tick after the
									// robot stops.
									if (robotRunning) {
										setup_gripper_name_id.setEnabled(false);
										gripperTypeSelectionList.setEnabled(false); 
										setup_contype_id.setEnabled(false); 
										setup_ipaddress_id.setEnabled(false); 
										change_to_digital_id.setVisible(false); 
									} else {
										setup_gripper_name_id.setEnabled(true);
										gripperTypeSelectionList.setEnabled(true); 
										setup_contype_id.setEnabled(true); 
										setup_ipaddress_id.setEnabled(true); 
										change_to_digital_id.setVisible(true); 
									}
									// robotRunning is refreshed after the widgets are set, so the
									// widget state lags one tick behind the robot.
									updateRobotRunning();
								} catch (Exception e) { }
							}
						};
					} catch (Exception e) {
						Thread.currentThread().interrupt();
					}
					writeToAndReadFromSocketThread.start();
				}
			});
		}
		}, 0, 200);
	} // end update Thread
    // settings for robot connection
    private String TCP_IP =  "127.0.0.1";
    private int TCP_port =  30001;

	@Div(id="submenu_div_id")
	public DivComponent submenu_div_id;
	
	@Div(id="robotRunning_div_id")
	public DivComponent robotRunning_div_id;

    @Label(id="warningMessage_id")
    private LabelComponent warningMessage_id;
	
	@Label(id="logo")
	private LabelComponent logo;	
	
	@Label(id="obs_activate")
	private LabelComponent obs_activate;	
	
	@Select(id="gripperTypeSelectionList")
	private SelectDropDownList gripperTypeSelectionList;

	@Select(id="setup_contype_id")
	private SelectDropDownList setup_contype_id;
	
	
	@Label(id="api_text_id")
	private LabelComponent api_text_id;
	
	@Label(id="api_id")
	private LabelComponent api_id;
	
	@Label(id="img_gripper")
	private LabelComponent img_gripper;

        
	@Label(id="diagnosticsText_id")
    private LabelComponent diagnosticsText_id;

    @Label(id="diagnostics_id")
	private LabelComponent diagnostics_id;
	
	@Label(id="actualTextPosition_id")
    private LabelComponent actualTextPosition_id;
    
    @Label(id="actualposition_id")
	private LabelComponent actualposition_id;
	
	@Div(id="setup_div_id")
	public DivComponent setup_div_id;
	
	@Div(id="manual_div_id")
	public DivComponent manual_div_id;
	
	@Div(id="savebar")
    public DivComponent savebar;
    
	@Div(id="isdu_div_id")
	public DivComponent isdu_div_id;
	
	/**
	 * Block of digital I/O settings. The GUI update thread hides it while robotRunning is true.
	 */
	@Div(id="change_to_digital_id")
	private DivComponent change_to_digital_id;
	
	@Input(id ="gripper1_button_id")
	private InputButton gripper1_button_id;

	@Input(id ="gripper2_button_id")
	private InputButton gripper2_button_id;
	
	@Input(id ="gripper3_button_id")
	private InputButton gripper3_button_id;
	
	@Input(id ="gripper4_button_id")
	private InputButton gripper4_button_id;
	
	@Input(id ="setup_button_id")
	private InputButton setup_button_id;

    @Input(id ="manual_button_id")
	private InputButton manual_button_id;

    @Input(id ="isdu_button_id")
	private InputButton isdu_button_id;

	@Label(id="emptyButton01_id")
	private LabelComponent emptyButton01_id;

	@Label(id="emptyButton02_id")
	private LabelComponent emptyButton02_id;
    
    @Input(id ="homing_id")
	private InputButton homing_id;
	
	@Input(id ="teach_wp_button_id")
	private InputButton teach_wp_button_id;
	
	@Input(id ="readWp_button_id")
	private InputButton readWp_button_id;
	
	@Input(id ="storeWp_button_id")
    private InputButton storeWp_button_id;
    
    @Input(id ="wpSaveSettings_button_id")
	private InputButton wpSaveSettings_button_id;
	
	@Input(id ="setup_gripper_name_id")
	private InputTextField setup_gripper_name_id;

	@Input(id ="setup_ipaddress_id")
	private InputTextField setup_ipaddress_id;

	@Input(id="deviceMode_id")
	public InputTextField deviceMode_id;

	@Input(id="positionTolerance_id")
	private InputTextField positionTolerance_id;

	@Input(id="gripForce_id")
	private InputTextField gripForce_id;

	@Input(id="velocity_id")
	private InputTextField velocity_id;

	@Input(id="basePosition_id")
	private InputTextField basePosition_id;

	@Input(id="shiftPosition_id")
	private InputTextField shiftPosition_id;

	@Input(id="teachPosition_id")
	private InputTextField teachPosition_id;

	@Input(id="workPosition_id")
	private InputTextField workPosition_id;

	/**
	 * The *Modified_id labels show warnImage after a PDU field or manual command changes values,
	 * and get noneImage again after a PDU is sent or another gripper opens.
	 */
	@Label(id="deviceModeModified_id")
	private LabelComponent deviceModeModified_id;

	@Label(id="positionToleranceModified_id")
	private LabelComponent positionToleranceModified_id;

    // positions section
    @Label(id = "gripForceModified_id")
    private LabelComponent gripForceModified_id;
    @Label(id = "velocityModified_id")
    private LabelComponent velocityModified_id;
    @Label(id = "basePositionModified_id")
    private LabelComponent basePositionModified_id;
    @Label(id = "shiftPositionModified_id")
    private LabelComponent shiftPositionModified_id;
    @Label(id = "teachPositionModified_id")
    private LabelComponent teachPositionModified_id;
    @Label(id = "workPositionModified_id")
    private LabelComponent workPositionModified_id;

    // help section
    @Label(id = "square_homingokLabel")
    private LabelComponent square_homingokLabel;
    @Label(id = "square_motoronLabel")
    private LabelComponent square_motoronLabel;
    @Label(id = "square_inmotionLabel")
    private LabelComponent square_inmotionLabel;
    @Label(id = "square_motionLabel")
    private LabelComponent square_motionLabel;
    @Label(id = "square_jogminusLabel")
    private LabelComponent square_jogminusLabel;
    @Label(id = "square_jogplusLabel")
    private LabelComponent square_jogplusLabel;

    @Input(id = "timer_1_id")
    private InputTextField timer_1_id;
    @Input(id = "timer_2_id")
    private InputTextField timer_2_id;
    @Input(id = "timer_3_id")
    private InputTextField timer_3_id;

    /**
     * Status squares of the manual page, drawn by updateSquareImages from GripperStatus flags and
     * reset to grey when there is no status.
     */
    @Label(id = "square_baseposition")
    private LabelComponent square_baseposition;
    @Label(id = "square_homingok")
    private LabelComponent square_homingok;
    @Label(id = "square_teachposition")
    private LabelComponent square_teachposition;
    @Label(id = "square_motoron")
    private LabelComponent square_motoron;
    @Label(id = "square_workposition")
    private LabelComponent square_workposition;
    @Label(id = "square_inmotion")
    private LabelComponent square_inmotion;
    @Label(id = "square_motion")
    private LabelComponent square_motion;
    @Label(id = "square_undefined")
    private LabelComponent square_undefined;
    @Label(id = "square_jogminus")
    private LabelComponent square_jogminus;
    @Label(id = "square_datatransfer")
    private LabelComponent square_datatransfer;
    @Label(id = "square_jogplus")
    private LabelComponent square_jogplus;
    @Label(id = "square_controlword1")
    private LabelComponent square_controlword1;
    @Label(id = "square_plc")
    private LabelComponent square_plc;
    @Label(id = "square_controlword2")
    private LabelComponent square_controlword2;

    @Label(id = "square_positionerror")
    private LabelComponent square_positionerror;

    @Label(id = "square_error")
    private LabelComponent square_error;

    @Input(id = "toBase_button_id")
    private InputButton toBase_button_id;

    @Input(id = "toWork_button_id")
    private InputButton toWork_button_id;

    @Input(id = "motorOn_id")
    private InputButton motorOn_id;
    @Input(id = "motorOff_id")
    private InputButton motorOff_id;

    @Input(id = "resetDirection_id")
    private InputButton resetDirection_id;

    @Input(id = "resetGripper_id")
    private InputButton resetGripper_id;

    // Device power
    @Input(id = "pdu_id")
    private InputButton pdu_id;
    // Control
    @Input(id = "save_button_id")
    private InputButton save_button_id;

    // ISDU download buttons
    @Div(id = "isdu_list_div")
    private DivComponent isdu_list_div;
    @Input(id = "refresh_isdu_id")
    private InputButton refresh_isdu_id;

    @Label(id = "isduMessage")
    public LabelComponent isduMessage;

    /**
     * Numbered so that generateHTMLArrays can list them in order. Suffix n lands at array index
     * n-1.
     */
    @Label(id = "isdu_adr_1")
    public LabelComponent isdu_adr_1;
    @Label(id = "isdu_adr_2")
    public LabelComponent isdu_adr_2;
    @Label(id = "isdu_adr_3")
    public LabelComponent isdu_adr_3;
    @Label(id = "isdu_adr_4")
    public LabelComponent isdu_adr_4;
    @Label(id = "isdu_adr_5")
    public LabelComponent isdu_adr_5;
    @Label(id = "isdu_adr_6")
    public LabelComponent isdu_adr_6;
    @Label(id = "isdu_adr_7")
    public LabelComponent isdu_adr_7;
    @Label(id = "isdu_adr_8")
    public LabelComponent isdu_adr_8;
    @Label(id = "isdu_adr_9")
    public LabelComponent isdu_adr_9;
    @Label(id = "isdu_adr_10")
    public LabelComponent isdu_adr_10;
    @Label(id = "isdu_adr_11")
    public LabelComponent isdu_adr_11;
    @Label(id = "isdu_adr_12")
    public LabelComponent isdu_adr_12;
    @Label(id = "isdu_adr_13")
    public LabelComponent isdu_adr_13;
    @Label(id = "isdu_adr_14")
    public LabelComponent isdu_adr_14;
    @Label(id = "isdu_adr_15")
    public LabelComponent isdu_adr_15;
    @Label(id = "isdu_adr_16")
    public LabelComponent isdu_adr_16;
    @Label(id = "isdu_adr_17")
    public LabelComponent isdu_adr_17;
    @Label(id = "isdu_adr_18")
    public LabelComponent isdu_adr_18;
    @Label(id = "isdu_adr_19")
    public LabelComponent isdu_adr_19;
    @Label(id = "isdu_adr_20")
    public LabelComponent isdu_adr_20;
    @Label(id = "isdu_adr_21")
    public LabelComponent isdu_adr_21;
    @Label(id = "isdu_adr_22")
    public LabelComponent isdu_adr_22;
    
    @Label(id = "isdu_name_1")
    public LabelComponent isdu_name_1;
    @Label(id = "isdu_name_2")
    public LabelComponent isdu_name_2;
    @Label(id = "isdu_name_3")
    public LabelComponent isdu_name_3;
    @Label(id = "isdu_name_4")
    public LabelComponent isdu_name_4;
    @Label(id = "isdu_name_5")
    public LabelComponent isdu_name_5;
    @Label(id = "isdu_name_6")
    public LabelComponent isdu_name_6;
    @Label(id = "isdu_name_7")
    public LabelComponent isdu_name_7;
    @Label(id = "isdu_name_8")
    public LabelComponent isdu_name_8;
    @Label(id = "isdu_name_9")
    public LabelComponent isdu_name_9;
    @Label(id = "isdu_name_10")
    public LabelComponent isdu_name_10;
    @Label(id = "isdu_name_11")
    public LabelComponent isdu_name_11;
    @Label(id = "isdu_name_12")
    public LabelComponent isdu_name_12;
    @Label(id = "isdu_name_13")
    public LabelComponent isdu_name_13;
    @Label(id = "isdu_name_14")
    public LabelComponent isdu_name_14;
    @Label(id = "isdu_name_15")
    public LabelComponent isdu_name_15;
    @Label(id = "isdu_name_16")
    public LabelComponent isdu_name_16;
    @Label(id = "isdu_name_17")
    public LabelComponent isdu_name_17;
    @Label(id = "isdu_name_18")
    public LabelComponent isdu_name_18;
    @Label(id = "isdu_name_19")
    public LabelComponent isdu_name_19;
    @Label(id = "isdu_name_20")
    public LabelComponent isdu_name_20;
    @Label(id = "isdu_name_21")
    public LabelComponent isdu_name_21;
    @Label(id = "isdu_name_22")
    public LabelComponent isdu_name_22;

    @Label(id = "isdu_value_1")
    public LabelComponent isdu_value_1;
    @Label(id = "isdu_value_2")
    public LabelComponent isdu_value_2;
    @Label(id = "isdu_value_3")
    public LabelComponent isdu_value_3;
    @Label(id = "isdu_value_4")
    public LabelComponent isdu_value_4;
    @Label(id = "isdu_value_5")
    public LabelComponent isdu_value_5;
    @Label(id = "isdu_value_6")
    public LabelComponent isdu_value_6;
    @Label(id = "isdu_value_7")
    public LabelComponent isdu_value_7;
    @Label(id = "isdu_value_8")
    public LabelComponent isdu_value_8;
    @Label(id = "isdu_value_9")
    public LabelComponent isdu_value_9;
    @Label(id = "isdu_value_10")
    public LabelComponent isdu_value_10;
    @Label(id = "isdu_value_11")
    public LabelComponent isdu_value_11;
    @Label(id = "isdu_value_12")
    public LabelComponent isdu_value_12;
    @Label(id = "isdu_value_13")
    public LabelComponent isdu_value_13;
    @Label(id = "isdu_value_14")
    public LabelComponent isdu_value_14;
    @Label(id = "isdu_value_15")
    public LabelComponent isdu_value_15;
    @Label(id = "isdu_value_16")
    public LabelComponent isdu_value_16;
    @Label(id = "isdu_value_17")
    public LabelComponent isdu_value_17;
    @Label(id = "isdu_value_18")
    public LabelComponent isdu_value_18;
    @Label(id = "isdu_value_19")
    public LabelComponent isdu_value_19;
    @Label(id = "isdu_value_20")
    public LabelComponent isdu_value_20;
    @Label(id = "isdu_value_21")
    public LabelComponent isdu_value_21;
    @Label(id = "isdu_value_22")
    public LabelComponent isdu_value_22;

    // Setup
    // Basic setup
    @Label(id = "connection_header_text_id")
    public LabelComponent connection_header_text_id;
    @Label(id = "fillerForMissingConnection_id")
    public LabelComponent fillerForMissingConnection_id;
    @Div(id = "setup_contype_div")
    public DivComponent setup_contype_div;
    @Div(id = "setup_ipaddress_div")
    public DivComponent setup_ipaddress_div;

    @Div(id = "change_to_digital_input_1")
    public DivComponent change_to_digital_input_1;
    @Div(id = "change_to_digital_input_2")
    public DivComponent change_to_digital_input_2;

    @Div(id = "change_to_digital_output_1")
    public DivComponent change_to_digital_output_1;
    @Div(id = "change_to_digital_output_2")
    public DivComponent change_to_digital_output_2;
    @Div(id = "change_to_digital_output_3")
    public DivComponent change_to_digital_output_3;

    // Invert digital setup select
    @Select(id = "setup_InvertDigital_id_A")
    private SelectDropDownList setup_InvertDigital_id_A;
    @Select(id = "setup_InvertDigital_id_B")
    private SelectDropDownList setup_InvertDigital_id_B;
    @Select(id = "setup_InvertDigital_id_Base")
    private SelectDropDownList setup_InvertDigital_id_Base;
    @Select(id = "setup_InvertDigital_id_Teach")
    private SelectDropDownList setup_InvertDigital_id_Teach;
    @Select(id = "setup_InvertDigital_id_Work")
    private SelectDropDownList setup_InvertDigital_id_Work;

    // DigitalOutput setup select
    @Select(id = "setup_digitalout_id_A")
    private SelectDropDownList setup_digitalout_id_A;
    @Select(id = "setup_digitalout_id_B")
    private SelectDropDownList setup_digitalout_id_B;

    // DigitalInput setup select
    @Select(id = "setup_digitalin_id_Base")
    private SelectDropDownList setup_digitalin_id_Base;
    @Select(id = "setup_digitalin_id_Work")
    private SelectDropDownList setup_digitalin_id_Work;
    @Select(id = "setup_digitalin_id_Teach")
    private SelectDropDownList setup_digitalin_id_Teach;

    /**
     * Sends a one-off program that deletes Modbus signals under the unsuffixed names and the plain
     * register names. The per-gripper suffixed names are deleted by addModbusDeleteSignalsScript
     * at the start of each generated program. openView calls this on every opening.
     */
    public void make_Z_CleanUpSignals() {
        // make cleanup
        String data = "modbus_delete_signal(\"Z_Mb_WorkPos\")\n"
                + "modbus_delete_signal(\"Z_Mb_TeachPos\")\n"
                + "modbus_delete_signal(\"Z_Mb_ShiftPos\")\n"
                + "modbus_delete_signal(\"Z_Mb_BasePos\")\n"
                + "modbus_delete_signal(\"Z_Mb_GForceV\")\n"
                + "modbus_delete_signal(\"Z_Mb_PosTol\")\n"
                + "modbus_delete_signal(\"Z_Mb_DevMode\")\n"
                + "modbus_delete_signal(\"Z_ControlWord\")\n"
                + "modbus_delete_signal(\"Z_StatusWord\")\n"
                + "modbus_delete_signal(\"Z_ControlWordG1\")\n"
                + "modbus_delete_signal(\"Z_StatusWordG1\")\n"
                + "modbus_delete_signal(\"Z_ControlWordG2\")\n"
                + "modbus_delete_signal(\"Z_StatusWordG2\")\n"
                + "modbus_delete_signal(\"Z_ControlWordG3\")\n"
                + "modbus_delete_signal(\"Z_StatusWordG3\")\n"
                + "modbus_delete_signal(\"Z_ControlWordG4\")\n"
                + "modbus_delete_signal(\"Z_StatusWordG4\")\n"
                + "modbus_delete_signal(\"ControlWord\")\n"
                + "modbus_delete_signal(\"MbOutReg1\")\n"
                + "modbus_delete_signal(\"MbOutReg2\")\n"
                + "modbus_delete_signal(\"MbOutReg3\")\n"
                    + "modbus_delete_signal(\"MbOutReg4\")\n"
                    + "modbus_delete_signal(\"MbOutReg5\")\n"
                    + "modbus_delete_signal(\"MbOutReg6\")\n"
                    + "modbus_delete_signal(\"MbOutReg7\")\n"
                    + "modbus_delete_signal(\"StatusWord\")\n";

        // Runs immediately on the controller and waits for no result.
        sendToSecondary(data);
    }

    /**
     * Each call opens a new connection, wraps the text into a program named myCustomCode, writes
     * it as UTF-8 and closes. Nothing is read back, and an IOException is only printed.
     */
    private void sendToSecondary(String command) {

        try {

            Socket sc = new Socket(TCP_IP, TCP_port);
      
            // The Socket constructor either connects or throws, so this check only prints the
            // message.
            if (sc.isConnected()) {
                System.out.println("Connected to UR Secondary Client");
            }
            
            DataOutputStream out = new DataOutputStream(sc.getOutputStream());
            // Only the first line of command gets a leading space. URScript blocks close with end
            // rather than by indentation, so multi-line commands run the same.
            String thisCommand = "def myCustomCode():\n "
                    + command + "\n" +
                     " end" + "\n";

            out.write(thisCommand.getBytes("UTF-8"));
            System.out.println("Send this: " + thisCommand);
            out.flush();

            out.close();
            sc.close();
            System.out.println("Disconnected from UR Secondary Client");
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * The first opening builds the UI arrays, gives every slot a grey or red LED and fills blank
     * names, addresses, types and devices. Every opening then starts the status timer, fills the
     * dropdowns, shows setup, reopens the active gripper and sends the signal cleanup.
     */
    public void openView() {
        if (!html_created){
            // Has to run first: updateGripperButtons and the timer use gripper_buttons, which
            // generateHTMLArrays creates.
            generateHTMLArrays();
            for (int i = 0; i < 4; i++) {
                // At this point a slot with an empty type is neither "Select gripper..." nor
                // "Digital Gripper". With a null status it falls through to responseSuccess "-1"
                // and shows the "off" image, while "Select gripper..." slots turn grey.
                updateGripperButtons(null, i);
            }
            robotRunning = false;

            for (int i = 0; i < 4; i++) {
                if (grippers[i].getGripperName().equals("")) {
                    grippers[i].setGripperName("Gripper " + (i + 1));
                }
                if (grippers[i].getIpAddress().equals("")) {
                    grippers[i].setIpAddress("10.0.0.5");
                }
                if (grippers[i].getGripperType().equals("")) {
                    grippers[i].setGripperType("Select gripper...");
                }
                if (grippers[i].getCommunicationDevice().equals("")) {
                    grippers[i].setCommunicationDevice(connectionTypeList.get(0));
                }
            }
        }
        // Runs on every opening. closeView cancels the timer, so one timer exists per open view.
        startGUIUpdateThread();

        try {

            setup_contype_id.setItems(connectionTypeList);
           
            gripperTypeSelectionList.setItems(gripperTypesList);
          
            setup_InvertDigital_id_A.setItems(invertdigital_list);
            setup_InvertDigital_id_B.setItems(invertdigital_list);
            setup_InvertDigital_id_Base.setItems(invertdigital_list);
            setup_InvertDigital_id_Teach.setItems(invertdigital_list);
            setup_InvertDigital_id_Work.setItems(invertdigital_list);


            setup_digitalout_id_A.setItems(digitalout_list);
            setup_digitalout_id_B.setItems(digitalout_list);

            setup_digitalin_id_Base.setItems(digitalin_list);
            setup_digitalin_id_Work.setItems(digitalin_list);
            setup_digitalin_id_Teach.setItems(digitalin_list);

            loadLogo();

        } catch (Exception e) {
            writeLog("Exception, setting up html elements: " + e.toString());
        }

        // Show the setup view.
        showSetupDiv();

        // Find and open the active gripper
        try {
            // getIntDataModel returns 0 when the key was never stored, so a first opening shows
            // gripper 1.
            active_gripper_index = getIntDataModel("activegripperindex");
            Gripper active_gripper = grippers[active_gripper_index];
            // A failure here, for example a null slot when the robot configuration was never read,
            // is logged and leaves the widgets at their HTML defaults.
            openGripperView(active_gripper);
            
        } catch (Exception e) {
            writeLog("No active gripper. Setting default layout..");
        }

        // Clearing the flag here keeps the widget selection events fired by openGripperView from
        // counting as user edits.
        changedSettings = false;
        make_Z_CleanUpSignals();

    }

 

    /**
     * Same work as one pass of startRobotThread's loop. The GUI update thread calls this after
     * each status tick.
     */
    public void updateRobotRunning() {
        robotRunning = robotRunningCheck();
        
    }

    /**
     * Asks the daemon with a 4 s poll limit and returns true only for the exact answer "TRUE". A
     * connection failure, a timeout (null answer) or a missing field throws inside the try, sets
     * robotRunningError and returns false.
     */
    public Boolean robotRunningCheck() {
        try {

            JSONObject commandToGo = new JSONObject();
            commandToGo.put("Command", "robotState");
            JSONObject response = new JSONObject();
            response = socketDaemonInterface(commandToGo.toJSONString(), 4000,
                    WAIT_FOR_RESPONSE);

            String r = "FALSE";
            r = (String) response.get("RobotRunning");

            if (r.equals("TRUE")) {
                robotRunningError = false;
                return true;
            } else {

                robotRunningError = false;
                return false;
            }

        } catch (Exception e) {
            robotRunningError = true;

            return false;
        }
        
    }	 
        
    /**
     * For each gripper whose counter is 0, fetches status unless its type is "Select gripper..."
     * or "Digital Gripper", then updates its LED. For the active gripper it also updates text,
     * squares and the back-off counter.
     */
    public void updateUIfunc() {
        try {
            
            //iterate thorugh the statusses of each gripper, and distribute UI info accordingly
            for(int i = 0; i < gripper_buttons.length; i++){
                
                // Back-off trace: a null status sets the counter to 1. The next ticks raise it to
                // 2, 3 and 4, the tick after that resets it to 0, and the gripper is polled again
                // on the sixth tick, 1 s later at 200 ms per tick. Only the active gripper's
                // counter is ever raised.
                if(gripperTimeoutStatus[i] == 0){
                    
                    JSONObject status = null;
                    // These two types are not asked for status, so status stays null and
                    // updateGripperButtons picks the LED from the type alone.
                    if(  grippers[i].getGripperType().equals("Select gripper...") ||  grippers[i].getGripperType().equals("Digital Gripper") ){

                    }else{
                        //Get status
                        status = getGripperStatus( i );
                    }
                                 
                    updateGripperButtons( status, i ); 
                    
                    //If this gripper is the active one, update status.
                    if(active_gripper_index == i){
                        
                        // For these types the diagnostics and position labels are hidden.
                        // updateStatusMessages still runs, which keeps api_id showing the daemon
                        // state.
                        if( grippers[i].getGripperType().equals("Digital Gripper") || grippers[i].getGripperType().equals("Select gripper...") ){
                            updateStatusMessages( status );
                            diagnosticsText_id.setVisible(false);    
                            diagnostics_id.setVisible(false);  
                            actualTextPosition_id.setVisible(false);
                            actualposition_id.setVisible(false);                            
                        } else {
                            diagnosticsText_id.setVisible(true);    
                            diagnostics_id.setVisible(true);  
                            actualTextPosition_id.setVisible(true);
                            actualposition_id.setVisible(true);
                            
                            updateStatusMessages( status );
                            // A refused connection yields a non-null "-1" object and keeps the
                            // counter at 0. Only a missing answer, such as a read timeout, starts
                            // the back-off.
                            if(status != null){
                                // Squares change only on the manual page and only on a successful
                                // answer. On other pages, or after a failed answer, the squares
                                // keep their last images.
                                if(((String) status.get("ResponseSuccess")).equals("1") &&  menuPointer == SUBMENU_MANUAL_INDEX )  //If the response was successful and we're in manual mode. Else, leave the images to the way they are.
                                {
                                    if(status == null){
                                        updateSquareImages( null );
                                    }else{
                                        //When not connected to the gripper, the status will be null.
                                        updateSquareImages( ( JSONObject ) status.get("GripperStatus" ) ); //Update the 4 square images in the manual tab.     
                                    }
                                }
                                   
                                gripperTimeoutStatus[i] = 0; //Reset the status back to 0, since we have communicated with a gripper
                            }else{
                                gripperTimeoutStatus[i] = 1;    
                            }

                        }
                    }
                }else{ //Skip this gripper check this round
                    if( gripperTimeoutStatus[i] >= maxStatusSkips ) {
                        gripperTimeoutStatus[i] = 0; //Reset back to 0, it will be checked in the next round.
                    }else{
                        gripperTimeoutStatus[i]++; 
                    }
                    
                }
            }

        } catch (Exception e) {
            writeLog("Exception in updateUIfunc(): " + e.toString());
        }
    }
        
    /**
     * Interrupts only the latest tick thread and the robot-state thread, if they exist. Neither of
     * their loops checks the interrupt flag.
     */
    public void interruptThreads() {
        try {
            if(writeToAndReadFromSocketThread != null){ writeToAndReadFromSocketThread.interrupt(); }
            if(robotRunningCheckThread != null){ robotRunningCheckThread.interrupt(); }
        } catch (Exception e) {
           
            Thread.currentThread().interrupt();   
            writeLog ("The thread was interrupted " + e.toString());	
        }
    }
        
    /**
     * Order matters: the timer stops first so no new tick thread starts, then the active gripper's
     * widgets are copied into its slot before the save. The save sends only if changedSettings is
     * set.
     */
    public void closeView() {
            
        this.uiTimer.cancel();  
        interruptThreads();
        updateGrippersArray();
        saveSettingsInDaemon();
        setDiagnostics("");
        
    }    
    
    /**
     * Returns the live array, not a copy, so callers see and share later edits.
     */
    public Gripper[] getGrippers(){
        return grippers;
    }   
    
    /**
     * Deletes all 44 suffixed signals (eleven per gripper) before any are added, so a program can
     * be run again without duplicate-name errors from the previous run.
     */
    private void addModbusDeleteSignalsScript( ScriptWriter writer ) //Adds the delete lines for the signals of all grippers to the script.
    {
        
        // ---------------------------------- GRIPPER 1 -------------------------------------------
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_WorkPos1\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_TeachPos1\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_ShiftPos1\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_BasePos1\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_GForceVelo1\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_PosTol1\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_DevMode1\")");
        
        writer.appendLine("  modbus_delete_signal(\"Z_ControlWord1\")");
        writer.appendLine("  modbus_delete_signal(\"Z_StatusWord1\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Diagnosis1\")");
        writer.appendLine("  modbus_delete_signal(\"Z_ActualPosition1\")");
        
        // ---------------------------------- GRIPPER 2 -------------------------------------------
                
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_WorkPos2\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_TeachPos2\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_ShiftPos2\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_BasePos2\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_GForceVelo2\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_PosTol2\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_DevMode2\")");
        
        writer.appendLine("  modbus_delete_signal(\"Z_ControlWord2\")");
        writer.appendLine("  modbus_delete_signal(\"Z_StatusWord2\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Diagnosis2\")");
        writer.appendLine("  modbus_delete_signal(\"Z_ActualPosition2\")");
        
        // ---------------------------------- GRIPPER 3 -------------------------------------------
                
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_WorkPos3\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_TeachPos3\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_ShiftPos3\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_BasePos3\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_GForceVelo3\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_PosTol3\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_DevMode3\")");
        
        writer.appendLine("  modbus_delete_signal(\"Z_ControlWord3\")");
        writer.appendLine("  modbus_delete_signal(\"Z_StatusWord3\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Diagnosis3\")");
        writer.appendLine("  modbus_delete_signal(\"Z_ActualPosition3\")");
        
        // ---------------------------------- GRIPPER 4 -------------------------------------------
                
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_WorkPos4\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_TeachPos4\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_ShiftPos4\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_BasePos4\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_GForceVelo4\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_PosTol4\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Mb_DevMode4\")");
        
        writer.appendLine("  modbus_delete_signal(\"Z_ControlWord4\")");
        writer.appendLine("  modbus_delete_signal(\"Z_StatusWord4\")");
        writer.appendLine("  modbus_delete_signal(\"Z_Diagnosis4\")");
        writer.appendLine("  modbus_delete_signal(\"Z_ActualPosition4\")");
          
        // Gives the controller a moment after the deletions, before addModbusAddSignalsScript
        // creates signals with the same names.
        writer.appendLine("  sleep(0.1)"); // Short pause after deleting the signals.
        
    }
    
    /**
     * Register layout per gripper index k: eight output registers (signal type 3) from 2049+16k to
     * 2056+16k, and input registers (type 2) 2+16k to 4+16k for status word, diagnosis and
     * position, all at unit id 255. Index 2 gives 2081 to 2088 and 34 to 36. An index outside 0 to
     * 3 writes nothing.
     */
    private void addModbusAddSignalsScript( ScriptWriter writer, int gripper_id, String modbus_ip ) //Adds the signal lines for one gripper to the script.
    {
        
        switch( gripper_id ){
            case 0:
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2056, 3, \"Z_Mb_WorkPos1\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2055, 3, \"Z_Mb_TeachPos1\",   True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2054, 3, \"Z_Mb_ShiftPos1\",   True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2053, 3, \"Z_Mb_BasePos1\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2052, 3, \"Z_Mb_GForceVelo1\", True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2051, 3, \"Z_Mb_PosTol1\",     True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2050, 3, \"Z_Mb_DevMode1\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2049, 3, \"Z_ControlWord1\",   True)");

                // The input registers are what the controller reads back from the device: status
                // word, diagnosis code and actual position.
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2,    2, \"Z_StatusWord1\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 3,    2, \"Z_Diagnosis1\",     True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 4,    2, \"Z_ActualPosition1\",True)");
                
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_WorkPos1\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_TeachPos1\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_ShiftPos1\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_BasePos1\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_GForceVelo1\", -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_PosTol1\",     -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_DevMode1\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_ControlWord1\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_StatusWord1\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Diagnosis1\",     -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_ActualPosition1\",-1)");
                break;
            case 1:
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2072, 3, \"Z_Mb_WorkPos2\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2071, 3, \"Z_Mb_TeachPos2\",   True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2070, 3, \"Z_Mb_ShiftPos2\",   True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2069, 3, \"Z_Mb_BasePos2\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2068, 3, \"Z_Mb_GForceVelo2\", True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2067, 3, \"Z_Mb_PosTol2\",     True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2066, 3, \"Z_Mb_DevMode2\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2065, 3, \"Z_ControlWord2\",   True)");

                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 18,   2, \"Z_StatusWord2\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 19,   2, \"Z_Diagnosis2\",     True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 20,   2, \"Z_ActualPosition2\",True)");
                           
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_WorkPos2\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_TeachPos2\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_ShiftPos2\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_BasePos2\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_GForceVelo2\", -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_PosTol2\",     -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_DevMode2\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_ControlWord2\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_StatusWord2\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Diagnosis2\",     -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_ActualPosition2\",-1)");
                break;
            case 2:
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2088, 3, \"Z_Mb_WorkPos3\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2087, 3, \"Z_Mb_TeachPos3\",   True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2086, 3, \"Z_Mb_ShiftPos3\",   True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2085, 3, \"Z_Mb_BasePos3\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2084, 3, \"Z_Mb_GForceVelo3\", True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2083, 3, \"Z_Mb_PosTol3\",     True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2082, 3, \"Z_Mb_DevMode3\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2081, 3, \"Z_ControlWord3\",   True)");

                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 34,   2, \"Z_StatusWord3\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 35,   2, \"Z_Diagnosis3\",     True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 36,   2, \"Z_ActualPosition3\",True)");
                         
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_WorkPos3\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_TeachPos3\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_ShiftPos3\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_BasePos3\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_GForceVelo3\", -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_PosTol3\",     -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_DevMode3\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_ControlWord3\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_StatusWord3\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Diagnosis3\",     -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_ActualPosition3\",-1)");
                break;
            case 3:
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2104, 3, \"Z_Mb_WorkPos4\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2103, 3, \"Z_Mb_TeachPos4\",   True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2102, 3, \"Z_Mb_ShiftPos4\",   True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2101, 3, \"Z_Mb_BasePos4\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2100, 3, \"Z_Mb_GForceVelo4\", True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2099, 3, \"Z_Mb_PosTol4\",     True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2098, 3, \"Z_Mb_DevMode4\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 2097, 3, \"Z_ControlWord4\",   True)");

                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 50,   2, \"Z_StatusWord4\",    True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 51,   2, \"Z_Diagnosis4\",     True)");
                writer.appendLine("  modbus_add_signal(\"" + modbus_ip + "\", 255, 52,   2, \"Z_ActualPosition4\",True)");
                        
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_WorkPos4\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_TeachPos4\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_ShiftPos4\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_BasePos4\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_GForceVelo4\", -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_PosTol4\",     -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Mb_DevMode4\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_ControlWord4\",   -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_StatusWord4\",    -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_Diagnosis4\",     -1)");
                writer.appendLine("  modbus_set_signal_update_frequency(\"Z_ActualPosition4\",-1)");
                break;
        }

    }

	/**
	 * Signals are added for all four slots with each slot's stored address, including slots still
	 * set to "Select gripper...". The globals come next and then the helper functions, so every
	 * function is defined before any program node code calls it.
	 */
	public void generateScript(ScriptWriter writer) {		
		addModbusDeleteSignalsScript(writer);
		
		for (int gr = 0; gr < grippers.length; gr++) {
			String ipAddress = grippers[gr].getIpAddress();
			addModbusAddSignalsScript(writer,gr,ipAddress);
		}
		
		//Add I/O signals
		writer.appendLine("global Z_HomingOk = " + "False");
		writer.appendLine("global Z_MotorOn = " + "False");
		writer.appendLine("global Z_InMotion = " + "False");
		writer.appendLine("global Z_CompleteMovement = " + "False");
		writer.appendLine("global Z_JogMinus = " + "False");
		writer.appendLine("global Z_JogPlus = " + "False");
		writer.appendLine("global Z_ControlSystemActive = " + "False");
		writer.appendLine("global Z_ControllerError = " + "False");
		writer.appendLine("global Z_AtBasePosition = " + "False");
		writer.appendLine("global Z_AtTeachPosition = " + "False");
		writer.appendLine("global Z_AtWorkPosition = " + "False");
		writer.appendLine("global Z_UndefinedPosition = " + "False");
		writer.appendLine("global Z_DataTransferOk = " + "False");
		writer.appendLine("global Z_ControlWord0x100 = " + "False");
		writer.appendLine("global Z_ControlWord0x200 = " + "False");
		writer.appendLine("global Z_Error = " + "False");
		writer.appendLine("global Z_ZInternalUse = \"0\"");
		writer.appendLine("global Z_Diagnosis = " + "0");
		writer.appendLine("global Z_ActualPosition_T = \"1\"");
		writer.appendLine("global Z_ActualPosition = " + "1");
		writer.appendLine("global Z_CommandFailFlag = " + "False");
		writer.appendLine("local z_internal_timeout_counter = 0");
		
		addFunctionDefinesScript(writer);
	}

	// Defines the z_fcn_*_cap functions that the program nodes call. Each command goes to the
	// daemon as the single-quoted JSON of urcapProgramNodeContribution.putCommandIntoJSON and
	// setPDUJSON; the four integers of the answer set the Z_* globals.
	private void addFunctionDefinesScript(ScriptWriter writer) {
		// Each call opens a fresh connection to the daemon, sends the command string, reads four
		// binary integers and closes. Failure codes written to Z_ZInternalUse: 9999 when the
		// socket does not open, 9996 when nothing was read, 9995 when bit 31 of the first integer
		// is set. Success leaves "0000".
		writer.appendLine("def z_fcn_send_cap(z_command):");
		writer.appendLine("  if (socket_open(\"127.0.0.1\", " + daemonSocketPort + ", \"Z_socket\") == False):");
		writer.appendLine("    Z_ZInternalUse = \"9999\"");
		writer.appendLine("    return False");
		writer.appendLine("  end");
		writer.appendLine("  socket_send_string(z_command, \"Z_socket\")");
		// socket_read_binary_integer returns the count of integers read in element 0 and the
		// values after it. That is why 0 at index 0 means nothing arrived and the data starts at
		// index 1.
		writer.appendLine("  z_read = socket_read_binary_integer(4, \"Z_socket\")");
		writer.appendLine("  socket_close(\"Z_socket\")");
		writer.appendLine("  if (z_read[0] == 0):");
		writer.appendLine("    Z_ZInternalUse = \"9996\"");
		writer.appendLine("    return False");
		writer.appendLine("  end");
		writer.appendLine("  z_feedback_bits = integer_to_binary_list(z_read[1])");
		writer.appendLine("  if (z_feedback_bits[31] == True):");
		writer.appendLine("    Z_ZInternalUse = \"9995\"");
		writer.appendLine("    return False");
		writer.appendLine("  end");
		writer.appendLine("  z_status_bits = integer_to_binary_list(z_read[2])");
		// Emits one assignment per name in urcapProgramNodeContribution.CHECKSTATUSSRING, taking
		// bit i of the status integer for entry i. Changing the order or length of that array
		// changes which bit each global receives.
		for (int bit = 0; bit < urcapProgramNodeContribution.CHECKSTATUSSRING.length; bit++) {
			writer.appendLine("  " + urcapProgramNodeContribution.CHECKSTATUSSRING[bit] + " = z_status_bits[" + bit + "]");
		}
		writer.appendLine("  Z_Diagnosis = z_read[3]");
		writer.appendLine("  Z_ActualPosition = z_read[4]");
		writer.appendLine("  Z_ActualPosition_T = to_str(z_read[4])");
		writer.appendLine("  Z_ZInternalUse = \"0000\"");
		writer.appendLine("  return True");
		writer.appendLine("end");

		writer.appendLine("def z_fcn_command_cap(z_command, dev):");
		// Builds the daemon's single-quoted JSON. For z_command "intFbk_motorOn" and dev 2 it
		// sends {'command':'intFbk_motorOn','gripperid':2}.
		writer.appendLine("  return z_fcn_send_cap(str_cat(str_cat(str_cat(\"{'command':'\", z_command), \"','gripperid':\"), str_cat(to_str(dev), \"}\")))");
		writer.appendLine("end");
		// Each pair maps a script suffix to a daemon command, so z_fcn_work_cap(dev) sends
		// "intFbk_moveToWork". Adding a pair here defines one more z_fcn_*_cap function.
		String[][] commandFunctions = {
				{"work", "intFbk_moveToWork"}, {"base", "intFbk_moveToBase"},
				{"work_ge5000", "intFbk_moveToWorkWithOutHandshake"}, {"base_ge5000", "intFbk_moveToBaseWithOutHandshake"},
				{"motor_on", "intFbk_motorOn"}, {"motor_off", "intFbk_motorOff"}, {"reset_gripper", "intFbk_resetGripper"},
				{"homing_outside", "intFbk_homing"}, {"reset_direction", "intFbk_resetDirection"},
				{"get_status", "getGripperStatusUrScript"}};
		for (String[] function : commandFunctions) {
			writer.appendLine("def z_fcn_" + function[0] + "_cap(dev):");
			writer.appendLine("  return z_fcn_command_cap(\"" + function[1] + "\", dev)");
			writer.appendLine("end");
		}

		// The parameter names on this line are the right-hand column of pduFields. Renaming one
		// without the other emits a script that references an undefined name.
		writer.appendLine("def z_fcn_write_pdu_cap(dev, base, teach, work, shift, force, velocity, tolerance, devicemode, workpiece):");
		String[][] pduFields = {
				{DEVICEMODE, "devicemode"}, {POSITIONTOLERANCE, "tolerance"}, {GRIPFORCE, "force"}, {DRIVEVELOCITY, "velocity"},
				{BASEPOSITION, "base"}, {SHIFTPOSITION, "shift"}, {TEACHPOSITION, "teach"}, {WORKPOSITION, "work"}};
		writer.appendLine("  z_pdu = \"{\"");
		for (int field = 0; field < pduFields.length; field++) {
			// Only the first field gets no leading comma, so the loop produces
			// {'DeviceMode':50,'PositionTolerance':9, and so on. The closing braces come from the
			// final send.
			writer.appendLine("  z_pdu = str_cat(z_pdu, str_cat(\"" + (field == 0 ? "" : ",") + "'" + pduFields[field][0] + "':\", to_str(" + pduFields[field][1] + ")))");
		}
		// The full message looks like
		// {'command':'intFbk_pdu','gripperid':0,'WorkPiece':1,'GripperSettings':{...}}. The outer
		// and inner objects are both closed by the "}}" appended below.
		writer.appendLine("  z_command = str_cat(str_cat(\"{'command':'intFbk_pdu','gripperid':\", to_str(dev)), str_cat(\",'WorkPiece':\", to_str(workpiece)))");
		writer.appendLine("  return z_fcn_send_cap(str_cat(str_cat(z_command, \",'GripperSettings':\"), str_cat(z_pdu, \"}}\")))");
		writer.appendLine("end");

		// Counter helpers for program loops. After init with 3, successive ticks return False,
		// False, then True, because the test is <= 0 after decrementing.
		writer.appendLine("def z_fcn_init_timeout_counter_cap(n):");
		writer.appendLine("  z_internal_timeout_counter = n");
		writer.appendLine("end");
		writer.appendLine("def z_fcn_timeout_counter_tick_cap():");
		writer.appendLine("  z_internal_timeout_counter = z_internal_timeout_counter - 1");
		writer.appendLine("  return z_internal_timeout_counter <= 0");
		writer.appendLine("end");
	}
	
	/**
	 * Failures of any kind are swallowed, so logging can never abort the caller. checkLogfile may
	 * switch files first, and getLogFilePath is called again afterwards so the new index takes
	 * effect.
	 */
	public void writeLog(String logtext) {
		if (WRITE_LOGFILE_IS_ENABLED_FLAG) {
			try {
				checkLogfile(getLogFilePath());
				log = new BufferedWriter(new FileWriter(getLogFilePath(), true));
				log.append(new Date().toString() + " " + logtext);
				log.append("\n");
				log.close();
			} catch (Exception e) { }
		}
	}
	
	/**
	 * A file of 2,000,000 bytes or more triggers a switch: index 0 goes to 1, 1 goes to 0, the
	 * target file is emptied and its path returned. A missing file has length 0 and never
	 * triggers. An index other than 0 or 1 maps to itself.
	 */
	public String checkLogfile(String logfilepath) {
		if (!(new File(logfilepath).length() < 2000000)) {
			if (logindex == 0) {
				logpointer = 1;
			} else if (logindex == 1) {
				logpointer = 0;
			} else {
				logpointer = logindex;
			}
			
			newlog = logfilename[logpointer];
			
			try {
				PrintWriter writer = new PrintWriter(logpath + newlog);
				writer.print("");
				writer.close();
			} catch (Exception ex) {
				//Write nothing
			}
			
			logindex = logpointer;
		} else {
			return logfilepath;
		}
		
		return logpath + newlog;
	}
	
	/**
	 * Path of the currently active log file: the directory plus the name picked by logindex.
	 */
	public String getLogFilePath() {
		return logpath + logfilename[logindex];
	}
	
	public String getVersion() {
		return "ZimmerGripper";
	}
	
	/**
	 * Sets the button text to the gripper's name, then the image. The active gripper gets a
	 * pointer variant: on is green, yellow is yellow, grey is grey and off is red. Any other
	 * status string leaves the image as it was.
	 */
	public void setLED(int gripper_id) {
		try {
			gripper_buttons[gripper_id].setText(grippers[gripper_id].getGripperName());			
			String status = grippers[gripper_id].getLEDStatus();
			
			if (gripper_id == active_gripper_index) {
				if (status.equals("on")) {
					gripper_buttons[gripper_id].setImage(greenPointer);
				} else if (status.equals("yellow")) {
					gripper_buttons[gripper_id].setImage(yellowPointer);
				} else if (status.equals("grey")) {
					gripper_buttons[gripper_id].setImage(greyPointer);			
				} else if (status.equals("off")) {
					gripper_buttons[gripper_id].setImage(redPointer);
				}	
			} else {
				if (status.equals("on")) {
					gripper_buttons[gripper_id].setImage(onImage);
				} else if (status.equals("yellow")) {
					gripper_buttons[gripper_id].setImage(yellowImage);
				} else if (status.equals("grey")) {
					gripper_buttons[gripper_id].setImage(greyImage);
				} else if (status.equals("off")) {
					gripper_buttons[gripper_id].setImage(offImage);
				}
			}
		} catch(Exception e) {
			writeLog("ERROR: setLED: Exception " + e.toString());
		}
	}
	
	/**
	 * Menu buttons report a click as ON_CHANGE, and other event types are ignored.
	 */
	@Input(id="setup_button_id")
	public void onSetupSelect(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			try {
				showSetupDiv();
			} catch(Exception e) {
				writeLog("onSetupSelect: Exception " + e.toString());
			}
		}
	}
	
	@Input(id="manual_button_id")
	public void onManualSelect(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE)	{		
			try {
				showManualDiv();
			} catch(Exception e) {
				writeLog("Manula page button: Exception " + e.toString());
			}
		}
	}
	
	@Input(id="isdu_button_id")
	public void onIsduSelect(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE)	{
			try {
				showIsduDiv();
			} catch(Exception e) {
				writeLog("Isdu button: Exception " + e.toString());
			}
		}
	}
			
	/**
	 * Performs the same visibility, save-bar and menu-pointer steps as showSetupDiv.
	 */
	private void setDefaultConnection() {
		try {
			setup_div_id.setVisible(true);
			manual_div_id.setVisible(false);
			isdu_div_id.setVisible(false);
			robotRunning_div_id.setVisible(false);
			showSaveBar("setup");
			model.set("SubMenu", Integer.valueOf(SUBMENU_SETUP_INDEX));
			setMenuPointer(SUBMENU_SETUP_INDEX);
		} catch (Exception e) {
			writeLog("Exception in showSetupDiv: " + e.toString());			
		}
	}
	
	/**
	 * Hides the other three blocks, stores SUBMENU_SETUP_INDEX under "SubMenu" so a later
	 * openGripperView reopens setup, and moves the menu pointer.
	 */
	private void showSetupDiv() {
		try {
			setup_div_id.setVisible(true);
			manual_div_id.setVisible(false);
			isdu_div_id.setVisible(false);
			robotRunning_div_id.setVisible(false);
			showSaveBar("setup");
			model.set("SubMenu", Integer.valueOf(SUBMENU_SETUP_INDEX));
			setMenuPointer(SUBMENU_SETUP_INDEX);
		} catch (Exception e) {
			writeLog("Exception in showSetupDiv: " + e.toString());			
		}
	}
			
	/**
	 * While a program runs, the warning block replaces the manual page, but "SubMenu" is still set
	 * to manual, so reopening the gripper tries the manual page again.
	 */
	private void showManualDiv() {
		try {
			if (robotRunning) {
				setup_div_id.setVisible(false);
				manual_div_id.setVisible(false);
				robotRunning_div_id.setVisible(true);
				warningMessage_id.setText("Robot is running. Please stop robot to access this page.");
				isdu_div_id.setVisible(false);
				showSaveBar("robotRunning");
			} else {
				setup_div_id.setVisible(false);
				manual_div_id.setVisible(true);			
				robotRunning_div_id.setVisible(false);
				isdu_div_id.setVisible(false);
				showSaveBar("manual");
				// Loads the model values into the text fields each time the page opens, so edits
				// made elsewhere, such as by pduMethodOutSide, show up.
				updatePduValues();
			}
			
			model.set("SubMenu", Integer.valueOf(SUBMENU_MANUAL_INDEX));
			setMenuPointer(SUBMENU_MANUAL_INDEX);
			
			//Disable/enable appropriate buttons
			if (gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Out16_In6")) {			
				homing_id.setEnabled(true);	
				motorOn_id.setEnabled(true);
				motorOff_id.setEnabled(true);
				resetDirection_id.setEnabled(true);
				
			} else if (gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Out8_In6")) {
				//Gripper controller does not support homing command
				homing_id.setEnabled(false);
				
				//Gripper controller does not support motoron/motoroff data commands
				motorOn_id.setEnabled(false);
				motorOff_id.setEnabled(false);
				//Gripper controller does not support "resetdirection" command.
				if (gripperSeriesTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("GEx5000IL")) {
					resetDirection_id.setEnabled(false);
				} else {
					resetDirection_id.setEnabled(true);
				}
				
			} 
				
			// Starts from all-grey squares until the next successful status tick repaints them.
			updateSquareImages(null);
		} catch(Exception e) {
			writeLog("Exception in showManualDiv: " + e.toString());			
		}
	}	
	
	/**
	 * A digital gripper or a running program shows the warning block instead. In every branch
	 * "SubMenu" becomes ISDU and the save bar is hidden, since "isdu" is not one of showSaveBar's
	 * three visible views.
	 */
	private void showIsduDiv() {
		try {
			if (grippers[active_gripper_index].getGripperType().equals("Digital Gripper")) {
				setup_div_id.setVisible(false);
				manual_div_id.setVisible(false);
				isdu_div_id.setVisible(false);
				robotRunning_div_id.setVisible(true);
				warningMessage_id.setText("ISDUs are not available for a digital gripper.");
			} else if (robotRunning) {
				setup_div_id.setVisible(false);
				manual_div_id.setVisible(false);
				isdu_div_id.setVisible(false);
				robotRunning_div_id.setVisible(true);	
				warningMessage_id.setText("Robot is running. Please stop robot to access this page.");
			} else {
				setup_div_id.setVisible(false);
				manual_div_id.setVisible(false);
				isdu_div_id.setVisible(true);
				robotRunning_div_id.setVisible(false);				
			}
			
			showSaveBar("isdu");
			model.set("SubMenu", Integer.valueOf(SUBMENU_ISDU_INDEX));
			setMenuPointer(SUBMENU_ISDU_INDEX);
		} catch (Exception e) {
			writeLog("Exception in showIsduDiv: " + e.toString());			
		}
	}
	
	/**
	 * Only "setup", "cloud" and "stat" show the save bar, and they differ only in
	 * emptyButton02_id. Any other text, such as "manual", "isdu" or "robotRunning", hides the bar
	 * and leaves its buttons untouched.
	 */
	public void showSaveBar(String view) {
		if (view.equals("setup")) {
			savebar.setVisible(true);
			teach_wp_button_id.setVisible(false);
			readWp_button_id.setVisible(false);
			storeWp_button_id.setVisible(false);
			wpSaveSettings_button_id.setVisible(false);
			emptyButton01_id.setVisible(true);
			emptyButton02_id.setVisible(false);
		} else if (view.equals("cloud")) {
			savebar.setVisible(true);
			teach_wp_button_id.setVisible(false);
			readWp_button_id.setVisible(false);
			storeWp_button_id.setVisible(false);
			wpSaveSettings_button_id.setVisible(false);
			emptyButton01_id.setVisible(true);
			emptyButton02_id.setVisible(true);
		} else if (view.equals("stat")) {
			savebar.setVisible(true);
			teach_wp_button_id.setVisible(false);
			readWp_button_id.setVisible(false);
			storeWp_button_id.setVisible(false);
			wpSaveSettings_button_id.setVisible(false);
			emptyButton01_id.setVisible(true);
			emptyButton02_id.setVisible(true);
		} else {
			savebar.setVisible(false);
		}
	}
	
	/**
	 * The hex defaults equal setModelOnFirst's values: 0x32 is 50, 0x64 is 100, 0xC8 is 200, 0x12C
	 * is 300 and 0xBB8 is 3000.
	 */
	public void updatePduValues() {
		deviceMode_id.setText(Integer.toString(model.get("DeviceMode", 0x32)));
		positionTolerance_id.setText(Integer.toString(model.get("PositionTolerance", 9)));
		gripForce_id.setText(Integer.toString(model.get("GripForce", 9)));
		velocity_id.setText(Integer.toString(model.get("DriveVelocity", 9)));
		basePosition_id.setText(Integer.toString(model.get("BasePosition", 0x64)));
		shiftPosition_id.setText(Integer.toString(model.get("ShiftPosition", 0xC8)));
		teachPosition_id.setText(Integer.toString(model.get("TeachPosition", 0x12C)));
		workPosition_id.setText(Integer.toString(model.get("WorkPosition", 0xBB8)));		
	}
	
	/**
	 * Reads the pointer image from resources again on every call. A read failure is logged after
	 * menuPointer has already been updated.
	 */
	public void setMenuPointer(int index) {
		try {
			menuPointer = index;
			for (int i = 0; i < menu_buttons.length; i++) {
				if (index == i) {
					menu_buttons[i].setImage(ImageIO.read(this.getClass().getResource("/images/Pointer_1.png")));
				} else {
					menu_buttons[i].setImage(noneImage);
				}
			}
		} catch (Exception e) {
			writeLog("Exception when setting menu button pointer: " + e.toString());						
		}
	}
	
	public void setGripperPointer() {
		try {
			for (int i = 0; i < gripper_buttons.length; i++) {
				setLED(i);
			}
		} catch(Exception e) {
			writeLog("Exception when setting gripper button pointer: " + e.toString());			
		}
	}
	
	/**
	 * Returns the daemon's answer. Also returns a "-1" object when the connection fails, or null
	 * when the answer does not arrive within 10 s.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getGripperStatus(int id) {
		JSONObject gripperStatus = null;
		
		JSONObject commandToGo = new JSONObject();
		
		try {
			commandToGo.put("Command", "getGripperStatus");
			commandToGo.put("GripperId", Integer.valueOf(id));
		
			gripperStatus = socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);
		} catch(Exception e) {
			writeLog("Exception in getGripperStatus(): " + e.toString());
		}
		
		return gripperStatus;
	}
		
	/**
	 * Same request pattern as getGripperStatus, with the getGripperSettings command. Its result
	 * can also be a "-1" object or null.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getGripperSettings(int id) {
		JSONObject isduData = null;
		
		JSONObject commandToGo = new JSONObject();
		
		try {
			commandToGo.put("Command", "getGripperSettings");
			commandToGo.put("GripperId", Integer.valueOf(id));
		
			isduData = socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);
		} catch(Exception e) {
			writeLog("Exception in getGripperSettings(): " + e.toString());
		}
		
		return isduData;
	}
	
	/**
	 * updateStatusMessages writes "(FFFF) ..." whenever there is no successful status. Text
	 * starting that way hides the position label, while "(0000) " keeps it shown.
	 */
	public void setDiagnostics(String textToPutHere) {
		diagnostics_id.setText(textToPutHere);
		
		if (diagnostics_id.getText().startsWith("(FFFF)"))
			actualposition_id.setVisible(false);
		else
			actualposition_id.setVisible(true);
	}
	
	/******
	 * Update the LED image of the gripper's button
	 * @param gripperStatus
	 *****/
	public void updateGripperButtons(JSONObject gripperStatus, int thisGripper) {
		// LED rules: "Select gripper..." is grey and "Digital Gripper" is on, both without looking
		// at status. Otherwise a successful answer with diagnostics "0000" is on, a successful
		// answer with any other code is yellow, and everything else is off. Success with "0102"
		// therefore gives yellow.
		try {
			//Check if gripper configuration is valid
			if (grippers[thisGripper].getGripperType().equals("Select gripper...")) {
				grippers[thisGripper].setLEDStatus("grey");
				setLED(thisGripper);
				
				return;
			} else if (grippers[thisGripper].getGripperType().equals("Digital Gripper")) {
				grippers[thisGripper].setLEDStatus("on");
				setLED(thisGripper);

				return;
			}
			
			JSONObject robotStatus = null;
			String failMessage = "";			
			String diagnostics = "FFFF";
			String responseSuccess = "-1"; // 1 = success
			
			// A status without GripperStatus or Diagnostics throws inside this block and falls
			// back to "FFFF". responseSuccess keeps whatever was already read.
			try {
				//Check gripper status
				if (gripperStatus != null) {
					responseSuccess = (String)gripperStatus.get("ResponseSuccess");
					robotStatus = (JSONObject)gripperStatus.get("GripperStatus");
					diagnostics = (String)robotStatus.get("Diagnostics");
				} else {
					robotStatus = null;
					diagnostics = "FFFF";
				}
			} catch(Exception e) {
				robotStatus = null;
				diagnostics = "FFFF";
			}
			
			if (responseSuccess.equals("1")) {
				if (diagnostics.equals("0000")) {				
					grippers[thisGripper].setLEDStatus("on");
					setLED(thisGripper);
				} else {
					grippers[thisGripper].setLEDStatus("yellow");
					setLED(thisGripper);
				}
			} else {
				grippers[thisGripper].setLEDStatus("off");
				setLED(thisGripper);
			}		
		} catch(Exception e) {
			writeLog("Exception in updateGripperButtons: " + e.toString());	
		}
	}
	
	/**
	 * Trace for a refused connection: ResponseSuccess "-1" sets diagnostics to "FFFF" and
	 * robotStatus to null, so the position becomes "NA". FailMessage is not empty, so no lookup
	 * happens, and the label reads "(FFFF) ERROR: Could not connect to gripper daemon.", which
	 * also hides the position.
	 */
	private void updateStatusMessages(JSONObject gripperStatus) {
		JSONObject robotStatus = null;
		String diagnostics = "FFFF";
		String responseSuccess = "-1"; // 1 = success
		
		try {
			// This runs for every call, including null status, so the daemon lamp stays current
			// even for digital grippers.
			DaemonContribution.State off_or_on = z_DaemonService.getDaemonContribution().getState();
			
			if (off_or_on == DaemonContribution.State.RUNNING) 
				api_id.setImage(onImage);
			else
				api_id.setImage(offImage);
		} catch(Exception e)	{
			writeLog("updateStatusMessages 2 Exception: " + e.toString());
		}
		
		try {			
			//Check gripper status
			if (gripperStatus == null) {
				setDiagnostics("No response from gripper...");
				actualposition_id.setText("");
				actualposition_id.setText("NA");
				if (toolbarPosition != null && toolbarStatus != null) {
					toolbarPosition.setText("Actual Position: NA");
					toolbarStatus.setText("Diagnostics: No response from gripper...");
				}
				return;
			}
	
			responseSuccess = (String)gripperStatus.get("ResponseSuccess");
			
			if (responseSuccess.equals("1")) {				
				try {
					robotStatus = (JSONObject)gripperStatus.get("GripperStatus");
					diagnostics = (String)robotStatus.get("Diagnostics");
				} catch(Exception e) {
					writeLog("updateStatusMessages 1 Exception: " + e.toString());
					robotStatus = null;
					diagnostics = "FFFF";
				}
			} else {
				robotStatus = null;
				diagnostics = "FFFF";
			}
			
			// This test comes after the success parsing, so an unconfigured active gripper shows
			// empty text whatever the daemon answered.
			if (grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				setDiagnostics("");
				actualposition_id.setText("");
				return;
			}

			String actualPosition;
			try {
				actualPosition = (String)robotStatus.get("ActualPosition");				
				if (toolbarPosition != null && toolbarStatus != null) 
					toolbarPosition.setText("Actual Position: " + (String)robotStatus.get("ActualPosition"));
			} catch(Exception e) {
				actualPosition = "NA";
			}
			
			// The table is only consulted when the daemon gave no message of its own and the code
			// is not "0000". A missing FailMessage throws and ends the method after logging.
			String failMessage = (String)gripperStatus.get("FailMessage");

			if (failMessage.equals("") && !diagnostics.equals("0000")) {
				failMessage = getErrorMessage(diagnostics);
			}
			
			actualposition_id.setText(actualPosition);
			setDiagnostics("(" + diagnostics + ") " + failMessage);
			if (toolbarPosition != null && toolbarStatus != null) 
				toolbarStatus.setText("Diagnostics: (" + diagnostics + ") " + failMessage);	
		} catch(Exception e) {
			writeLog("updateStatusMessages 3 Exception: " + e.toString());					
		}
	}

	/**
	 * Exact-text lookup in errorCodes. An unknown code, or a list left empty by a failed
	 * configuration read, gives the generic manual hint.
	 */
	private String getErrorMessage(String errorCode) {
		int position = -1;
	    position = errorCodes.indexOf(errorCode);
	    if (position==-1)
	    	return " See grippers manual ";
	    else
	    	return errorMessages.get(position);
    }

	/**
	 * Each square turns green (or red for error flags) only for the exact string "TRUE". A missing
	 * flag throws, is logged and leaves the remaining squares as they were.
	 */
	private void updateSquareImages(JSONObject gripperStatus)
	{
		try {
			// change the image of the square based on the value of the variable
			if ((gripperStatus != null) && (grippers[active_gripper_index].getGripperType().equals("Select gripper...") == false)) {
				if (gripperStatus.get("CompleteMovement").equals("TRUE")) {
					square_motion.setImage(greenSquare);
				} else {
					square_motion.setImage(greySquare);
				}

				if (gripperStatus.get("GripperControlSystemActive").equals("TRUE")) {
					square_plc.setImage(greenSquare);
				} else {
					square_plc.setImage(redSquare);
				}

				if (gripperStatus.get("AtBasePosition").equals("TRUE")) {
					square_baseposition.setImage(greenSquare);
				} else {
					square_baseposition.setImage(greySquare);
				}
				if (gripperStatus.get("AtTeachPosition").equals("TRUE")) {
					square_teachposition.setImage(greenSquare);
				} else {
					square_teachposition.setImage(greySquare);
				}
				if (gripperStatus.get("AtWorkPosition").equals("TRUE")) {
					square_workposition.setImage(greenSquare);
				} else {
					square_workposition.setImage(greySquare);
				}
				if (gripperStatus.get("UndefinedPosition").equals("TRUE")) {
					square_undefined.setImage(greenSquare);
				} else {
					square_undefined.setImage(greySquare);
				}

				if (gripperStatus.get("DataTransferOk").equals("TRUE")) {
					square_datatransfer.setImage(greenSquare);
				} else {
					square_datatransfer.setImage(greySquare);
				}

				if (gripperStatus.get("Error").equals("TRUE")) {
					square_error.setImage(redSquare);
				} else {
					square_error.setImage(greySquare);
				}

				//The remaining squares are only shown for the Out16_In6 PDU type
				if (gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Out16_In6")) {
					if (gripperStatus.get("InMotion").equals("TRUE")) {
						square_inmotion.setImage(greenSquare);
					} else {
						square_inmotion.setImage(greySquare);
					}
					if (gripperStatus.get("HomingPositionOk").equals("TRUE")) {
						square_homingok.setImage(greenSquare);
					} else {
						square_homingok.setImage(redSquare);
					}
					if (gripperStatus.get("MotorOn").equals("TRUE")) {
						square_motoron.setImage(greenSquare);
					} else {
						square_motoron.setImage(redSquare);
					}
					if (gripperStatus.get("JogMinusActive").equals("TRUE")) {
						square_jogminus.setImage(greenSquare);
					} else {
						square_jogminus.setImage(greySquare);
					}
					if (gripperStatus.get("JogPlusActive").equals("TRUE")) {
						square_jogplus.setImage(greenSquare);
					} else {
						square_jogplus.setImage(greySquare);
					}
					if (gripperStatus.get("ControllerError").equals("TRUE")) {
						square_positionerror.setImage(redSquare);
					} else {
						square_positionerror.setImage(greySquare);
					}
					if (gripperStatus.get("ControlWord0x100").equals("TRUE")) {
						square_controlword1.setImage(greenSquare);
					} else {
						square_controlword1.setImage(greySquare);
					}
					if (gripperStatus.get("ControlWord0x200").equals("TRUE")) {
						square_controlword2.setImage(greenSquare);
					} else {
						square_controlword2.setImage(greySquare);
					}

				} else
				//Other PDU types, so just reset these squares
				{
					square_inmotion.setImage(greySquare);
					square_homingok.setImage(greySquare);
					square_motoron.setImage(greySquare);
					square_jogminus.setImage(greySquare);
					square_jogplus.setImage(greySquare);
					square_positionerror.setImage(greySquare);
					square_controlword1.setImage(greySquare);
					square_controlword2.setImage(greySquare);
				}

			} else //Reset all images as no status or no gripper is selected
			{
				square_motoron.setImage(greySquare);
				square_homingok.setImage(greySquare);
				square_inmotion.setImage(greySquare);
				square_motion.setImage(greySquare);
				square_jogminus.setImage(greySquare);
				square_jogplus.setImage(greySquare);
				square_plc.setImage(greySquare);
				square_positionerror.setImage(greySquare);
				square_baseposition.setImage(greySquare);
				square_teachposition.setImage(greySquare);
				square_workposition.setImage(greySquare);
				square_undefined.setImage(greySquare);
				square_datatransfer.setImage(greySquare);
				square_controlword1.setImage(greySquare);
				square_controlword2.setImage(greySquare);
				square_error.setImage(greySquare);
			}
		}//End of try statement
		catch (Exception e) {
			writeLog("Error when updating squares: "+e.toString());
		}

	}

	/**
	 * Load logo functionality
	 */
	public void loadLogo()
	{
		try {
			// Loads the logo from the jar's /images folder. A missing resource is logged instead
			// of thrown.
			logo.setImage(ImageIO.read(this.getClass().getResource("/images/logo.png")));
		} catch (Exception e) {
			writeLog("ERROR: loadLogo: Exception " + e.toString());
		}
	}

	/**
	 * This can show or hide the attention logo
	 */
	public void setAttentionLogo(boolean active)
	{
		// Shows the attention image for false and clears it for true.
		try {
			if (active==false) {
				obs_activate.setImage(ImageIO.read(this.getClass().getResource("/images/attention.png")));
			}
			else
			{
				obs_activate.setImage(noneImage);
			}

		} catch (Exception e) {
			writeLog("ERROR: setAttentionLogo: Exception " + e.toString());
		}
	}

	/**
	 * Set the visibility of all divs to false
	 * Call this function before changing the visibility of some div to true!
	 */
	private void removeAllDivs() {
		setup_div_id.setVisible(false);
		manual_div_id.setVisible(false);
		isdu_div_id.setVisible(false);
	}

	/**
	 * Function fill HTML Arrays. This is important so we can interact with the GUI
	 */
	public void generateHTMLArrays() {
		// The order of elements fixes every index: ISDU row n is label suffix n+1, menu_buttons
		// follow the SUBMENU_* indexes and gripper_buttons follow the grippers slots.
		try {
			isdu_Addr = new LabelComponent[]{
	        		isdu_adr_1, isdu_adr_2, isdu_adr_3, isdu_adr_4, isdu_adr_5, isdu_adr_6,
	        		isdu_adr_7, isdu_adr_8, isdu_adr_9, isdu_adr_10, isdu_adr_11, isdu_adr_12,
	        		isdu_adr_13, isdu_adr_14, isdu_adr_15, isdu_adr_16, isdu_adr_17, isdu_adr_18,
	        		isdu_adr_19, isdu_adr_20, isdu_adr_21, isdu_adr_22};

			isdu_Name = new LabelComponent[]{
	        		isdu_name_1, isdu_name_2, isdu_name_3, isdu_name_4, isdu_name_5, isdu_name_6,
	        		isdu_name_7, isdu_name_8, isdu_name_9, isdu_name_10, isdu_name_11, isdu_name_12,
	        		isdu_name_13, isdu_name_14, isdu_name_15, isdu_name_16, isdu_name_17, isdu_name_18,
	        		isdu_name_19, isdu_name_20, isdu_name_21, isdu_name_22};

			isdu_Value = new LabelComponent[]{
	        		isdu_value_1, isdu_value_2, isdu_value_3, isdu_value_4, isdu_value_5, isdu_value_6,
	        		isdu_value_7, isdu_value_8, isdu_value_9, isdu_value_10, isdu_value_11, isdu_value_12,
	        		isdu_value_13, isdu_value_14, isdu_value_15, isdu_value_16, isdu_value_17, isdu_value_18,
	        		isdu_value_19, isdu_value_20, isdu_value_21, isdu_value_22};

			menu_buttons = new InputButton[]{setup_button_id, manual_button_id, isdu_button_id};
			gripper_buttons = new InputButton[]{gripper1_button_id, gripper2_button_id, gripper3_button_id, gripper4_button_id};
			
			// Only set once every array is built. A failure leaves it false, so the next openView
			// tries again.
			html_created = true;
			
		} catch (Exception e) {
			writeLog("ERROR: generateHTMLArrays: Exception "+e.toString());
		}

	}

	/**
	 * This method is called when one of the gripper buttons is pressed.
	 * gripperNumber should be 0 for gripper1_button, 1 for gripper2_button, and so on...
	 * @param gripperNumber Index of the gripper that is selected.
	 */
	public void gripperButtonMethods(int gripperNumber)
	{
		// Copies the widgets into the outgoing gripper before active_gripper_index changes.
		// Without this, edits not yet stored would be lost or land on the new gripper.
		updateGrippersArray();  //fill the array;
		active_gripper_index = gripperNumber;
		openGripperView(grippers[active_gripper_index]);
		// Persists the choice so openView reopens the same gripper.
		setIntDataModel("activegripperindex", active_gripper_index);

		//Show the setup div
		showSetupDiv();
	}

	@Input(id="gripper1_button_id")
	public void onGripper1Button(InputEvent event) {

		if(event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			try {
				gripperButtonMethods(0);
			} catch (Exception e) {
				writeLog("Error when showing gripper 1" + e.toString());
			}
		}
	}

	@Input(id="gripper2_button_id")
	public void onGripper2Button (InputEvent event) {

		if(event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			try {
				gripperButtonMethods(1);
			} catch (Exception e) {
				writeLog("Error when showing gripper 2" + e.toString());
			}
		}
	}

	@Input(id="gripper3_button_id")
	public void onGripper3Button(InputEvent event) {

		if(event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			try {
				gripperButtonMethods(2);
			} catch (Exception e) {
				writeLog("Error when showing gripper 3" + e.toString());
			}
		}
	}

	@Input(id="gripper4_button_id")
	public void onGripper4Button(InputEvent event) {

		if(event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			try {
				gripperButtonMethods(3);
			} catch (Exception e) {
				writeLog("Error when showing gripper 4" + e.toString());
			}
		}
	}

	/**
	 * Called when the gripper type is changed via the Setup screen.
	 * @param event
	 */

	@Select(id="gripperTypeSelectionList")
	public void onGripperType(SelectEvent event) {

		// A select event for the type already stored does nothing, so re-selecting
		// programmatically in openGripperView does not resend settings.
		if(event.getEvent() == SelectEvent.EventType.ON_SELECT){
			//First check if the gripper type has really changed. Otherwise old settings may be overwritten.

			if (grippers[active_gripper_index].getGripperType().equals(gripperTypeSelectionList.getSelectedItem().toString()) == false) {
				
				changedSettings=true;

				// Copies every setup widget into the active slot, including the new type and its
				// PDU type and series from the parallel lists.
				updateGrippersArray();  //refill the array;
				
				//First assign the correct type of gripper to array
				grippers[active_gripper_index].setGripperType(gripperTypeSelectionList.getSelectedItem().toString());

				//and now called the methods that should be called as soon as the gripper type is changed
				updatePduViewInManualPage();
				updateGripperPicture();
				switchDigitalSetup_ModbusSetup();
				showMenu(true, gripperTypeSelectionList.getSelectedItem().toString());
				saveSettingsInDaemon();
			}
	}
	}

	/**
	 * Only a real change of connection device copies the widgets and saves. A repeat selection is
	 * ignored.
	 */
	@Select(id="setup_contype_id")
	public void onConnectionDevice (SelectEvent event) {

		if(event.getEvent() == SelectEvent.EventType.ON_SELECT) {
		//First check if the connection type has really changed. Otherwise old settings may be overwritten.
		if (grippers[active_gripper_index].getCommunicationDevice().equals(setup_contype_id.getSelectedItem().toString())==false) {
			changedSettings=true;
			updateGrippersArray();  //refill the array;
			grippers[active_gripper_index].setCommunicationDevice( setup_contype_id.getSelectedItem().toString() );
			saveSettingsInDaemon();
		}
	}
	}

	/**
	 * The text is stored and sent as typed, without checking its address format.
	 */
	@Input(id="setup_ipaddress_id")
	public void onIpAddress(InputEvent event) {

		if(event.getEventType() == InputEvent.EventType.ON_CHANGE) { 
			changedSettings=true;
			updateGrippersArray();  //refill the array;

			grippers[active_gripper_index].setIpAddress(setup_ipaddress_id.getText());

			saveSettingsInDaemon();
		}
	}


	/**
	 * Renames the active gripper's button at once and saves. verifyNameFormat is not applied here.
	 */
	@Input(id="setup_gripper_name_id")
	public void onGripperName (InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			changedSettings=true;
			updateGrippersArray();  //refill the array;
			String new_name = setup_gripper_name_id.getText();
			grippers[active_gripper_index].setGripperName(new_name);
			gripper_buttons[active_gripper_index].setText(new_name);
			saveSettingsInDaemon();
		}
	}


	/**
	 * Compares the stored index with the dropdown index, because a gripper stores positions in
	 * digitalout_list, not text.
	 */
	@Select(id="setup_digitalout_id_A")
	public void onDigitaloutA (SelectEvent event) {
		if(event.getEvent() == SelectEvent.EventType.ON_SELECT) { 

			//In Setup screen
			if (grippers[active_gripper_index].getDigitalOutputA() != setup_digitalout_id_A.getSelectedIndex())
			{
				changedSettings=true;
				updateGrippersArray();  //refill the array;

				grippers[active_gripper_index].setDigitalOutputA(setup_digitalout_id_A.getSelectedIndex());
				saveSettingsInDaemon();
			}
		}
	}

	@Select(id="setup_digitalout_id_B")
	public void onDigitaloutB (SelectEvent event) {
		if(event.getEvent() == SelectEvent.EventType.ON_SELECT) { 
			//In setup screen
			if (grippers[active_gripper_index].getDigitalOutputB() != setup_digitalout_id_B.getSelectedIndex())
			{
				changedSettings=true;
				updateGrippersArray();  //refill the array;
				grippers[active_gripper_index].setDigitalOutputB( setup_digitalout_id_B.getSelectedIndex() );
				saveSettingsInDaemon();
			}
		}
	}

	@Select(id="setup_digitalin_id_Base")
	public void onDigitalInputBase (SelectEvent event) {
		if(event.getEvent() == SelectEvent.EventType.ON_SELECT) { 
			//In setup screen
			if (grippers[active_gripper_index].getDigitalInputBase() != setup_digitalin_id_Base.getSelectedIndex())
			{
				changedSettings=true;
				updateGrippersArray();		//refill the array;
				grippers[active_gripper_index].setDigitalInputBase( setup_digitalin_id_Base.getSelectedIndex() );
				saveSettingsInDaemon();
			}
		}
	}

	@Select(id="setup_digitalin_id_Work")
	public void onDigitalInputWork (SelectEvent event) {
		if(event.getEvent() == SelectEvent.EventType.ON_SELECT) { 
			//In setup screen
			if (grippers[active_gripper_index].getDigitalInputWork() != setup_digitalin_id_Work.getSelectedIndex())
			{
				changedSettings=true;
				updateGrippersArray();		//refill the array;
				grippers[active_gripper_index].setDigitalInputWork( setup_digitalin_id_Work.getSelectedIndex() );
				saveSettingsInDaemon();
			}
		}
	}

	@Select(id="setup_digitalin_id_Teach")
	public void onDigitalInputTeach (SelectEvent event) {
		if(event.getEvent() == SelectEvent.EventType.ON_SELECT) { 
			//In setup screen
			if (grippers[active_gripper_index].getDigitalInputTeach() != setup_digitalin_id_Teach.getSelectedIndex())
			{
				changedSettings=true;
				updateGrippersArray();			//refill the array;
				grippers[active_gripper_index].setDigitalInputTeach( setup_digitalin_id_Teach.getSelectedIndex() );
				saveSettingsInDaemon();
			}
		}
	}

	/**
	 * updateGrippersArray reads this dropdown into the active gripper, so the new invert index is
	 * stored there before the save.
	 */
	@Select(id="setup_InvertDigital_id_A")
	public void onInvertDigitalA(SelectEvent event) {
		if (event.getEvent()== SelectEvent.EventType.ON_SELECT) {
			
			if (grippers[active_gripper_index].getInvertDigitalOutputA() != setup_InvertDigital_id_A.getSelectedIndex()) {
				changedSettings=true;
				updateGrippersArray();
				
				saveSettingsInDaemon();
			}	
		}
	}

	@Select(id="setup_InvertDigital_id_B")
	public void onInvertDigitalB(SelectEvent event) {
		if (event.getEvent()== SelectEvent.EventType.ON_SELECT) {
			
			if (grippers[active_gripper_index].getInvertDigitalOutputB() != setup_InvertDigital_id_B.getSelectedIndex()) {
				changedSettings=true;
				updateGrippersArray();
				
				saveSettingsInDaemon();
			}
		}
	}

    @Select(id="setup_InvertDigital_id_Base")
    public void onInvertDigitalBase(SelectEvent e){
        if (e.getEvent() == SelectEvent.EventType.ON_SELECT) {
            if (grippers[active_gripper_index].getInvertDigitalInputBase() != setup_InvertDigital_id_Base.getSelectedIndex()){
                changedSettings = true;
                updateGrippersArray();
                saveSettingsInDaemon();
            }
        }
    }

    @Select(id="setup_InvertDigital_id_Teach")
    public void onInvertDigitalTeach(SelectEvent e){
        if (e.getEvent() == SelectEvent.EventType.ON_SELECT) {
            if (grippers[active_gripper_index].getInvertDigitalInputTeach() != setup_InvertDigital_id_Teach.getSelectedIndex()){
                changedSettings = true;
                updateGrippersArray();
                saveSettingsInDaemon();
            }
        }
    }

    @Select(id="setup_InvertDigital_id_Work")
    public void onInvertDigitalWork(SelectEvent e){
        if (e.getEvent() == SelectEvent.EventType.ON_SELECT) {
            if (grippers[active_gripper_index].getInvertDigitalInputWork() != setup_InvertDigital_id_Work.getSelectedIndex()){
                changedSettings = true;
                updateGrippersArray();
                saveSettingsInDaemon();
            }
        }
    }

    /**
     * Text that is not a whole number stores 0 instead. The same fallback applies to the other two
     * timers.
     */
    @Input(id="timer_1_id")
    public void onTimer1(InputEvent e){
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
            changedSettings = true;
            updateGrippersArray();
            try {
                Integer new_timer_1 = Integer.parseInt(timer_1_id.getText());
                grippers[active_gripper_index].setTimer_1(new_timer_1);
            }
            catch (NumberFormatException ex){
                grippers[active_gripper_index].setTimer_1(0);
            }
            saveSettingsInDaemon();
        }
    }

    @Input(id="timer_2_id")
    public void onTimer2(InputEvent e){
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
            changedSettings = true;
            updateGrippersArray();
            try {
                Integer new_timer_2 = Integer.parseInt(timer_2_id.getText());
                grippers[active_gripper_index].setTimer_2(new_timer_2);
            }
            catch (NumberFormatException ex){
                grippers[active_gripper_index].setTimer_2(0);
            }
            saveSettingsInDaemon();
        }
    }
    @Input(id="timer_3_id")
    public void onTimer3(InputEvent e){
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
            changedSettings = true;
            updateGrippersArray();
            try {
                Integer new_timer_3 = Integer.parseInt(timer_3_id.getText());
                grippers[active_gripper_index].setTimer_3(new_timer_3);
            }
            catch (NumberFormatException ex){
                grippers[active_gripper_index].setTimer_3(0);
            }
            saveSettingsInDaemon();
        }
    }

    /**
     * Sets the flag itself, so the button always sends all four grippers, even without changes.
     */
    @Input(id="save_button_id")
    public void onSaveSettingsButton(InputEvent e){
        if (e.getEventType() == InputEvent.EventType.ON_RELEASED) {
            changedSettings = true;
            updateGrippersArray();
            saveSettingsInDaemon();
        }
    }

    /**
     * Requires a selected gripper type: with no selection the list lookups throw. Timer text that
     * does not parse becomes 0.
     */
    private void updateGrippersArray(){
        // update the gripper array
        grippers[active_gripper_index].setGripperType((gripperTypeSelectionList.getSelectedItem().toString()));
        grippers[active_gripper_index].setGripperPduType(gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()));
        grippers[active_gripper_index].setGripperSeriesType(gripperSeriesTypesList.get(gripperTypeSelectionList.getSelectedIndex()));

        grippers[active_gripper_index].setDigitalOutputA(setup_digitalout_id_A.getSelectedIndex());
        grippers[active_gripper_index].setDigitalOutputB(setup_digitalout_id_B.getSelectedIndex());
        grippers[active_gripper_index].setDigitalInputBase(setup_digitalin_id_Base.getSelectedIndex());
        grippers[active_gripper_index].setDigitalInputWork(setup_digitalin_id_Work.getSelectedIndex());
        grippers[active_gripper_index].setDigitalInputTeach(setup_digitalin_id_Teach.getSelectedIndex());
        grippers[active_gripper_index].setInvertDigitalOutputA(setup_InvertDigital_id_A.getSelectedIndex());
        grippers[active_gripper_index].setInvertDigitalOutputB(setup_InvertDigital_id_B.getSelectedIndex());
        grippers[active_gripper_index].setInvertDigitalInputBase(setup_InvertDigital_id_Base.getSelectedIndex());
        grippers[active_gripper_index].setInvertDigitalInputWork(setup_InvertDigital_id_Work.getSelectedIndex());
        grippers[active_gripper_index].setInvertDigitalInputTeach(setup_InvertDigital_id_Teach.getSelectedIndex());

        try {
            grippers[active_gripper_index].setTimer_1(Integer.parseInt(timer_1_id.getText()));
        }
        catch (Exception e){
            grippers[active_gripper_index].setTimer_1(0);
        }
        try {
            grippers[active_gripper_index].setTimer_2(Integer.parseInt(timer_2_id.getText()));
        }
        catch (Exception e){
            grippers[active_gripper_index].setTimer_2(0);
        }
        try {
            grippers[active_gripper_index].setTimer_3(Integer.parseInt(timer_3_id.getText()));
        }
        catch (Exception e){
            grippers[active_gripper_index].setTimer_3(0);
        }
    }



    /**
     * Does nothing unless changedSettings is set. Otherwise it sends one setRobotConfig command
     * with an object for each of the four grippers and waits for no reply. A refused connection
     * does not throw from socketDaemonInterface, so the flag is cleared even then.
     */
    public void saveSettingsInDaemon(){
        System.currentTimeMillis();
        
        if (changedSettings) {
            setDiagnostics("Saving settings...");
            try{
            JSONObject robotConfig = new JSONObject();
            JSONArray gripperList = new JSONArray();
            robotConfig.put("Command", "setRobotConfig");

            for(int gr=0;gr<grippers.length;gr++) {
                JSONObject gripperObject = new JSONObject();
                gripperObject.put("CommunicationDeviceName",grippers[gr].getCommunicationDevice());
                gripperObject.put("ConnectionType",grippers[gr].getConnectionType());
                gripperObject.put("ModbusIpAddress",grippers[gr].getIpAddress());
                // The port name comes from the slot, so slot 0 is always "Port 1", whatever the
                // gripper's stored IoLinkPort says.
                gripperObject.put("IoLinkPort","Port " +  (1+gr));
                gripperObject.put("GripperType",grippers[gr].getGripperType());
                gripperObject.put("GripperName",grippers[gr].getGripperName());

                gripperObject.put("GripperPduType",grippers[gr].getGripperPduType());
                gripperObject.put("GripperSeries",grippers[gr].getGripperSeriesType());
                gripperObject.put("DigitalOutputA",grippers[gr].getDigitalOutputA());
                gripperObject.put("DigitalOutputB",grippers[gr].getDigitalOutputB());
                gripperObject.put("DigitalInputBase",grippers[gr].getDigitalInputBase());
                gripperObject.put("DigitalInputWork",grippers[gr].getDigitalInputWork());
                gripperObject.put("DigitalInputTeach",grippers[gr].getDigitalInputTeach());
                gripperObject.put("InvertDigitalOutputA",grippers[gr].getInvertDigitalOutputA());
                gripperObject.put("InvertDigitalOutputB",grippers[gr].getInvertDigitalOutputB());
                gripperObject.put("InvertDigitalInputBase",grippers[gr].getInvertDigitalInputBase());
                gripperObject.put("InvertDigitalInputWork",grippers[gr].getInvertDigitalInputWork());
                gripperObject.put("InvertDigitalInputTeach",grippers[gr].getInvertDigitalInputTeach());
                gripperObject.put("Timer_1",grippers[gr].getTimer_1());
                gripperObject.put("Timer_2",grippers[gr].getTimer_2());
                gripperObject.put("Timer_3",grippers[gr].getTimer_3());

                gripperList.add(gripperObject);
            }
            try{
                robotConfig.put("GrippersInConfigFile",gripperList);
            }
            catch (Exception e){
                writeLog("something goes wrong");
            }
            socketDaemonInterface(robotConfig.toJSONString(), TIMEOUT_CONFIG, DONT_WAIT_FOR_RESPONSE);
            changedSettings = false;
            }
            catch (Exception e) {
                          // Reaching this dialog leaves changedSettings set, so the next save call
                          // tries again.
                          JOptionPane.showMessageDialog(null, "Exception: "+e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
        }
    }


    /**
     * Accepts whole numbers from 0 to 255. Rejected text is replaced by the model value, or 50 if
     * unset. Accepted values go to the model and the per-gripper cache and re-evaluate jog mode.
     */
    @Input(id="deviceMode_id")
    public void dmChange(InputEvent e){
        
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
                String input = deviceMode_id.getText();
                if (!inputIsValid(input, BYTEMAX)) {
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    deviceMode_id.setText(Integer.toString(model.get("DeviceMode", 50)));
                }
                else {
                    int input_int = Integer.parseInt(input);
                    model.set("DeviceMode",input_int);
                    deviceMode[active_gripper_index] = input_int;
                    updateTextOnMoveButtons();
                    try{
                        deviceModeModified_id.setImage(warnImage);
                    }
                    catch(Exception ex) {}
                }
        
        }
    }

    // Device mode 11 on an Out16_In6 gripper moves in jog steps instead of to fixed positions
    private void updateTextOnMoveButtons(){
        // Reads the value the handler just stored. For example, 11 with Out16_In6 turns on jog
        // mode, while 11 with Out8_In6, or 50 with Out16_In6, gives normal moves.
        int device_mode = model.get("DeviceMode", 0);
        if ((device_mode == 11 ) && ((gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex())).equals("Out16_In6"))){
            jogMode = true;
            toBase_button_id.setText("Jog Minus");
            toWork_button_id.setText("Jog Plus");
        }
        else {
            jogMode = false;
            toBase_button_id.setText("To base");
            toWork_button_id.setText("To work");
        }
    }

    /**
     * Returns true only for an integer within 0..max. With max 255: "255" passes, while "256",
     * "-1", "" and "abc" fail, the last two through the logged parse exception.
     */
    public boolean inputIsValid(String input,int max) {
        boolean valid = false;
        try{
            int input_int = Integer.parseInt(input);
            if (input_int >= 0 && input_int <= max) {
                valid = true;
            }
        }
        catch (Exception e){
            writeLog("inputIsvalidInteger: Exception during integer parsing");
        }
        return(valid);
    }

    /**
     * Same checks as the device-mode handler, with 9 as the fallback, and without touching jog
     * mode.
     */
    @Input(id="positionTolerance_id")
    public void ptChange(InputEvent e){
        
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
                String input = positionTolerance_id.getText();
                if (!inputIsValid(input, BYTEMAX)) {
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    positionTolerance_id.setText(Integer.toString(model.get("PositionTolerance", 9)));
                }
                else {
                    int input_int = Integer.parseInt(input);
                    model.set("PositionTolerance",input_int);
                    positionTolerance[active_gripper_index] = input_int;
                    try{
                        positionToleranceModified_id.setImage(warnImage);
                    }
                    catch(Exception ex){
                        writeLog("Exception setting SaveWarning icon");
                    }
                }
        
        }
    }

    @Input(id="gripForce_id")
    public void gfChange(InputEvent e){
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
                String input = gripForce_id.getText();
                if (!inputIsValid(input, BYTEMAX)) {
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    gripForce_id.setText(Integer.toString(model.get("GripForce", 9)));
                }
                else {
                    int input_int = Integer.parseInt(input);
                    model.set("GripForce",input_int);
                    gripForce[active_gripper_index] = input_int;
                    try{
                        gripForceModified_id.setImage(warnImage);
                    }
                    catch(Exception ex){
                        writeLog("Exception setting SaveWarning icon");
                    }
                }
        
        }
    }

    @Input(id="velocity_id")
    public void vChange(InputEvent e){
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
                String input = velocity_id.getText();
                if (!inputIsValid(input, BYTEMAX)) {
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    velocity_id.setText(Integer.toString(model.get("DriveVelocity", 9)));
                }
                else {
                    int input_int = Integer.parseInt(input);
                    model.set("DriveVelocity",input_int);
                    velocity[active_gripper_index] = input_int;
                    try{
                        velocityModified_id.setImage(warnImage);
                    }
                    catch(Exception ex){
                        writeLog("Exception setting SaveWarning icon");
                    }
                }
        
        }
    }

    /**
     * Positions allow 0 to 65535, a 16-bit range. On rejection the handler returns early, so
     * neither the model nor the cache changes. Otherwise the text is parsed again for both stores.
     */
    @Input(id="basePosition_id")
    public void bpChange(InputEvent e){

        
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
            String input = basePosition_id.getText();
            if (!inputIsValid(input, 65535)) {
                JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                basePosition_id.setText(Integer.toString(model.get("BasePosition", 0x64)));
                return;
            }
            try{
                basePositionModified_id.setImage(warnImage);
            }
            catch(Exception ex){
                writeLog("Exception setting SaveWarning icon");
            }
            basePosition[active_gripper_index] = Integer.parseInt(basePosition_id.getText());
            model.set("BasePosition",Integer.parseInt(basePosition_id.getText()));

    
        }
    }

    @Input(id="shiftPosition_id")
    public void spChange(InputEvent e){

        
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
            String input = shiftPosition_id.getText();
            if (!inputIsValid(input, 65535)) {
                JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                shiftPosition_id.setText(Integer.toString(model.get("ShiftPosition", 0xC8)));
                return;
            }
            try{
                shiftPositionModified_id.setImage(warnImage);
            }
            catch(Exception ex){
                writeLog("Exception setting SaveWarning icon");
            }
        
            shiftPosition[active_gripper_index] = Integer.parseInt(shiftPosition_id.getText());
            model.set("ShiftPosition",Integer.parseInt(shiftPosition_id.getText()));

    
        }
    }

    @Input(id="teachPosition_id")
    public void tpChange(InputEvent e){

        
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
            String input = teachPosition_id.getText();
            if (!inputIsValid(input, 65535)) {
                JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                teachPosition_id.setText(Integer.toString(model.get("TeachPosition", 0x12C)));
                return;
            }
            try{
                teachPositionModified_id.setImage(warnImage);
            }
            catch(Exception ex){
                writeLog("Exception setting SaveWarning icon");
            }
            teachPosition[active_gripper_index] = Integer.parseInt(teachPosition_id.getText());
            model.set("TeachPosition",Integer.parseInt(teachPosition_id.getText()));


    
        }
    }

    @Input(id="workPosition_id")
    public void wpChange(InputEvent e){

        
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
            String input = workPosition_id.getText();
            if (!inputIsValid(input, 65535)) {
                JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                workPosition_id.setText(Integer.toString(model.get("WorkPosition", 0xBB8)));
                return;
            }
            try{
                workPositionModified_id.setImage(warnImage);
            }
            catch(Exception ex){
                writeLog("Exception setting SaveWarning icon");
            }
        
            workPosition[active_gripper_index] = Integer.parseInt(workPosition_id.getText());
            model.set("WorkPosition",Integer.parseInt(workPosition_id.getText()));

    
        }
    }

    /**
     * Sends a JSON object holding only GripperId, with no Command member, and ignores the answer.
     */
    public void pduTest(int gripperIndex){
        if (!grippers[gripperIndex].getGripperType().equals("Select gripper...")){
            JSONObject commandToGo = new JSONObject();
            commandToGo.put("GripperId", gripperIndex);
            socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);
        }
        
    }
    
    /**
     * "hasBeenCreated" makes this run once per model. The later per-field readers use the same
     * numbers as their fallbacks.
     */
    public void setModelOnFirst(){
        if (!model.isSet("hasBeenCreated")) {
            model.set("DeviceMode",50);
            model.set("PositionTolerance",9);
            model.set("GripForce",9);
            model.set("DriveVelocity",9);
            model.set("BasePosition",100);
            model.set("ShiftPosition",200);
            model.set("TeachPosition",300);
            model.set("WorkPosition",3000);
            model.set("hasBeenCreated",true);

            
        }
    }
	
		
// =======================================Program node settings======================================	
	public void pduMethodOutSide(int gripperIndex, int deviceMode, int positionTolerance, int gripforce, int velocity, int basePosition, int teachPosition, int shiftPosition, int workPosition) {
		// Stores the given values in the model and sends them for gripperIndex with the 10 s
		// limit. Note the argument order: teachPosition comes before shiftPosition, and the values
		// pass through to createPduOutSide in that order.
		if(!grippers[gripperIndex].getGripperType().equals("Select gripper...")) {
			model.set("DeviceMode", deviceMode);
			model.set("PositionTolerance", positionTolerance);
			model.set("GripForce", gripforce);
			model.set("DriveVelocity", velocity);
			model.set("BasePosition", basePosition);
			model.set("ShiftPosition", shiftPosition);
			model.set("TeachPosition", teachPosition);
			model.set("WorkPosition", workPosition);
				
			JSONObject pdu = createPduOutSide(deviceMode, positionTolerance, gripforce, velocity, basePosition, teachPosition, shiftPosition, workPosition);
			JSONObject commandToGo = new JSONObject();
			commandToGo.put("Command", "pdu");
			commandToGo.put("GripperId", gripperIndex);
			commandToGo.put("GripperSettings", pdu);
				
			socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);
			
			try {
				deviceModeModified_id.setImage(noneImage);
				positionToleranceModified_id.setImage(noneImage);						
				gripForceModified_id.setImage(noneImage);
				velocityModified_id.setImage(noneImage);
				basePositionModified_id.setImage(noneImage);
				shiftPositionModified_id.setImage(noneImage);
				teachPositionModified_id.setImage(noneImage);
				workPositionModified_id.setImage(noneImage);
			}catch(Exception e) {
				writeLog("Exception setting SaveWarning icon");
			}
		}
		
	}

	/**
	 * Parses the eight text fields into the model and sends them. A field that does not parse
	 * throws out of this method before anything is sent. The command names active_gripper_index,
	 * and gripperIndex only gates the type check; both callers pass the active index.
	 */
	public void pduMethod(int gripperIndex) {
		if(!grippers[gripperIndex].getGripperType().equals("Select gripper...")) {
			model.set("DeviceMode", Integer.parseInt(deviceMode_id.getText()));
			model.set("PositionTolerance", Integer.parseInt(positionTolerance_id.getText()));
			model.set("GripForce", Integer.parseInt(gripForce_id.getText()));
			model.set("DriveVelocity", Integer.parseInt(velocity_id.getText()));
			model.set("BasePosition", Integer.parseInt(basePosition_id.getText()));
			model.set("ShiftPosition", Integer.parseInt(shiftPosition_id.getText()));
			model.set("TeachPosition", Integer.parseInt(teachPosition_id.getText()));
			model.set("WorkPosition", Integer.parseInt(workPosition_id.getText()));
				
			JSONObject pdu = createPdu();
			JSONObject commandToGo = new JSONObject();
			commandToGo.put("Command", "pdu");
			commandToGo.put("GripperId", active_gripper_index);
			commandToGo.put("GripperSettings", pdu);
				
			// Uses the 2 s PDU limit, unlike the 10 s of pduMethodOutSide.
			socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_PDU, WAIT_FOR_RESPONSE);
			
			try {
				deviceModeModified_id.setImage(noneImage);
				positionToleranceModified_id.setImage(noneImage);						
				gripForceModified_id.setImage(noneImage);
				velocityModified_id.setImage(noneImage);
				basePositionModified_id.setImage(noneImage);
				shiftPositionModified_id.setImage(noneImage);
				teachPositionModified_id.setImage(noneImage);
				workPositionModified_id.setImage(noneImage);
			}catch(Exception e) {
				writeLog("Exception setting SaveWarning icon");
			}
		}
		
	}
	
	/**
	 * On press, the other controls lock and the hourglass caption shows. On release, the values
	 * are sent, jog mode is re-evaluated for a new device mode, and the caption and controls are
	 * restored.
	 */
	@Input(id = "pdu_id")
	public void onPduButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(BTN_PDU_IDX);
			setBusyBtnCaption(pdu_id);
		}
		
		if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {
			try {
				isduMessage.setText("");
				pduMethod(active_gripper_index);
				updateTextOnMoveButtons();
			}catch(Exception e) {
				writeLog("Error when pressing to PDU button " + e.toString());
			}
			setOriginalBtnCaption(pdu_id);
			enableAllManualControlButtons();
		}
	}
	

	

// =======================================Move to buttons==========================================
	public void toBaseMethodPressed() {
		// Jog mode, or a PDU type named "Digital Gripper", sends "jog-" with the 0.4 s limit. The
		// 5000IL series sends the move without handshake plus reply timing values of 100 and 300.
		// Every other series sends "moveToBase". Each command carries the model's PDU values.
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				Boolean wait_for_response = WAIT_FOR_RESPONSE;			
				int timeout = TIMEOUT_STD;

				JSONObject commandToGo = new JSONObject();
				if(jogMode || gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Digital Gripper")) {
					commandToGo.put("Command", "jog-");
					wait_for_response = WAIT_FOR_RESPONSE;			
					timeout = TIMEOUT_JOG;
				}else {	
					String series = grippers[active_gripper_index].getGripperSeriesType();		

					if(series.equals("5000IL")) {
						wait_for_response = WAIT_FOR_RESPONSE;
						commandToGo.put("Command", "intFbk_moveToBaseWithOutHandshake");
						commandToGo.put("ReplyPeriodTick", 100);
						commandToGo.put("ReplyPeriodTimeout", 300);
					}else {
						wait_for_response = WAIT_FOR_RESPONSE;
						commandToGo.put("Command", "moveToBase");
					}
				}		
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				
				socketDaemonInterface(commandToGo.toJSONString(), timeout, wait_for_response);
			}
		}catch(Exception e) {
			writeLog("Error when pressing toBase button " + e.toString());
		}
	}

	/**
	 * Toolbar variant for any gripper index. It has no jog branch and always uses the 10 s limit,
	 * and the PDU values come from the shared model.
	 */
	public void toBaseMethodPressedToolbar(int gripper_index) {
		try {
			if(!grippers[gripper_index].getGripperType().equals("Select gripper...")) {
				Boolean wait_for_response = WAIT_FOR_RESPONSE;			
				JSONObject commandToGo = new JSONObject();
					
				String series = grippers[gripper_index].getGripperSeriesType();		

				if(series.equals("5000IL")) {
					wait_for_response = WAIT_FOR_RESPONSE;
					commandToGo.put("Command", "intFbk_moveToBaseWithOutHandshake");
					commandToGo.put("ReplyPeriodTick", 100);
					commandToGo.put("ReplyPeriodTimeout", 300);
				}else {
					commandToGo.put("Command", "moveToBase");
					wait_for_response = WAIT_FOR_RESPONSE;
				}
				commandToGo.put("GripperId", gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				
				socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, wait_for_response);
			}			
		}catch(Exception e) {
			writeLog("Error when pressing toolbar toBase button " + e.toString());
		}
	}

	/**
	 * Mirror of the toolbar base move, with the work-side command names.
	 */
	public void toWorkMethodPressedToolbar(int gripper_index) {
		try {
			if(!grippers[gripper_index].getGripperType().equals("Select gripper...")) {
				Boolean wait_for_response = WAIT_FOR_RESPONSE;			
				JSONObject commandToGo = new JSONObject();

				String series = grippers[gripper_index].getGripperSeriesType();		

				if(series.equals("5000IL")) {
					wait_for_response = WAIT_FOR_RESPONSE;
					commandToGo.put("Command", "intFbk_moveToWorkWithOutHandshake");
					commandToGo.put("ReplyPeriodTick", 100);
					commandToGo.put("ReplyPeriodTimeout", 300);
				}else {
					commandToGo.put("Command", "moveToWork");
					wait_for_response = WAIT_FOR_RESPONSE;
				}

				commandToGo.put("GripperId", gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, wait_for_response);
			}
		}catch(Exception e) {
			writeLog("Error when pressing toolbar toWork button " + e.toString());
		}
	}

	/**
	 * Only acts in jog mode. It sends "zeroCtrlWrd", which ends the jog started on press.
	 */
	public void toBaseMethodReleased() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...") && jogMode) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "zeroCtrlWrd");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);
			}
		}catch(Exception e) {
			writeLog("Error when pressing toBase2 button " + e.toString());
		}
	}

	/**
	 * In jog mode the press starts jogging and the release stops it. Otherwise the press only
	 * locks the other controls, and the move is sent on release.
	 */
	@Input(id = "toBase_button_id")
	public void onToBaseButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(BTN_TO_BASE_IDX);
			setBusyBtnCaption(toBase_button_id);

			if(jogMode) {
				toBaseMethodPressed();
			}
		}

		if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {	
			if(!jogMode) {
				toBaseMethodPressed();
			}else {
				toBaseMethodReleased();
			}
			setOriginalBtnCaption(toBase_button_id);
			enableAllManualControlButtons();
		}
	}

	/**
	 * Work-side counterpart of toBaseMethodReleased. It only sends "zeroCtrlWrd" in jog mode.
	 */
	public void toWorkMethodReleased() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...") && jogMode) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "zeroCtrlWrd");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);

				socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);
			}
		}catch(Exception e) {
			writeLog("Error when pressing toWork2 button " + e.toString());
		}
	}

	/**
	 * Same branch rules as toBaseMethodPressed, sending "jog+", the work move without handshake
	 * for the 5000IL series, or "moveToWork".
	 */
	public void toWorkMethodPressed() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				Boolean wait_for_response = WAIT_FOR_RESPONSE;			
				int timeout = TIMEOUT_STD;
				JSONObject commandToGo = new JSONObject();
				
				if(jogMode || gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Digital Gripper")) {
					commandToGo.put("Command", "jog+");
					wait_for_response = WAIT_FOR_RESPONSE;			
					timeout = TIMEOUT_JOG;
				}else {	
					String series = grippers[active_gripper_index].getGripperSeriesType();		

					if(series.equals("5000IL")) {
						wait_for_response = WAIT_FOR_RESPONSE;
						commandToGo.put("Command", "intFbk_moveToWorkWithOutHandshake");
						commandToGo.put("ReplyPeriodTick", 100);
						commandToGo.put("ReplyPeriodTimeout", 300);
					}else {
						wait_for_response = WAIT_FOR_RESPONSE;
						commandToGo.put("Command", "moveToWork");
					}
				}
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				socketDaemonInterface(commandToGo.toJSONString(), timeout, wait_for_response);
			}
		}catch(Exception e) {
			writeLog("Error when pressing toWork button " + e.toString());
		}
	}

	@Input(id = "toWork_button_id")
	public void onToWorkButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(BTN_TO_WORK_IDX);
			setBusyBtnCaption(toWork_button_id);

			if(jogMode) {
				toWorkMethodPressed();
			}
		}

		if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {
			if(!jogMode) {
				toWorkMethodPressed();
			}else {
				toWorkMethodReleased();
			}
			setOriginalBtnCaption(toWork_button_id);
			enableAllManualControlButtons();
		}
	}

	/**
	 * After the command, the device-mode field shows the unsaved-change icon.
	 */
	public void motorOnMethod() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "motorOn");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);				
				socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);
				
				try {
					deviceModeModified_id.setImage(warnImage);
				}catch(Exception e) {
					writeLog("Exception setting SaveWarning icon");
				}				
			}
		}catch(Exception e) {
			writeLog("Error when pressing to motor on button " + e.toString());
		}
	}

	/**
	 * The command is sent on release, and the caption and controls are restored afterwards, even
	 * if the command fails, because motorOnMethod catches its own errors.
	 */
	@Input(id = "motorOn_id")
	public void motorOnButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(BTN_MOTOR_ON_IDX);
			setBusyBtnCaption(motorOn_id);
		}

		if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {	
			motorOnMethod();
			setOriginalBtnCaption(motorOn_id);
			enableAllManualControlButtons();
		}
	}

	public void motorOffMethod() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "motorOff");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				
				socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);
				
				try {
					deviceModeModified_id.setImage(warnImage);
				}catch(Exception e) {
					writeLog("Exception setting SaveWarning icon");
				}	
			}
		}catch(Exception e) {
			writeLog("Error when pressing motor off button " + e.toString());
		}
	}

	@Input(id = "motorOff_id")
	public void motorOffButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(BTN_MOTOR_OFF_IDX);
			setBusyBtnCaption(motorOff_id);
		}

		if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {	
			motorOffMethod();
			setOriginalBtnCaption(motorOff_id);
			enableAllManualControlButtons();
		}
	}

	/**
	 * Sends "homing" with the current PDU, then shows the change icon on the device-mode field.
	 */
	public void homingMethod() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "homing");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				
				socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);
				
				try {
					deviceModeModified_id.setImage(warnImage);
				}catch(Exception e) {
					writeLog("Exception setting SaveWarning icon");
				}
				
			}
		}catch(Exception e) {
			writeLog("Error when pressing to homing button " + e.toString());
		}
	}

	@Input(id = "homing_id")
	public void onHomingButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(BTN_HOMING_IDX);
			setBusyBtnCaption(homing_id);
		}

		if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {
			homingMethod();
			setOriginalBtnCaption(homing_id);
			enableAllManualControlButtons();
		}
	}

	/**
	 * Unlike the motor and homing commands, this one leaves the change icons as they are.
	 */
	public void resetDirectionMethod() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "resetDirection");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);

				socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);				
			}
		}catch(Exception e) {
			writeLog("Error when pressing to reset direction button " + e.toString());
		}
	}

	@Input(id = "resetDirection_id")
	public void onResetDirectionButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(BTN_RESET_DIRECTION_IDX);
			setBusyBtnCaption(resetDirection_id);
		}

		if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {
			resetDirectionMethod();
			setOriginalBtnCaption(resetDirection_id);
			enableAllManualControlButtons();	
		}
	}

	/**
	 * Sends "resetGripper" with the current PDU, then shows the change icon on the device-mode
	 * field.
	 */
	public void resetGripperMethod() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "resetGripper");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				
				socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_STD, WAIT_FOR_RESPONSE);
				
				try {
					deviceModeModified_id.setImage(warnImage);
				}catch(Exception e) {
					writeLog("Exception setting SaveWarning icon");
				}
			}
		}catch(Exception e) {
			writeLog("Error when pressing to reset gripper button " + e.toString());
		}
	}


    @Input(id = "resetGripper_id") public void onResetGripperButton(InputEvent event) {
        if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
            disableAllManualControlButtons(BTN_RESET_GRIPPER_IDX);
            setBusyBtnCaption(resetGripper_id);
        }

        if (event.getEventType() == InputEvent.EventType.ON_RELEASED) {
            resetGripperMethod();
            setOriginalBtnCaption(resetGripper_id);
            enableAllManualControlButtons();
        }
    }


    /**
     * Only the first busy press saves a caption. The saved image and text are restored by
     * setOriginalBtnCaption on release.
     */
    private void setBusyBtnCaption(InputButton pressed_btn) {
        if (!manualCommandInProgressFlag) {
            manualCommandInProgressFlag = true;
            originalImage = pressed_btn.getImage();
            originalText = pressed_btn.getText();
            pressed_btn.setText(BUSY_TEXT);
            pressed_btn.setImage(sandclockImage);
        }
    }

    /**
     * Restores only while a command is marked in progress, then clears the mark for the next
     * press.
     */
    private void setOriginalBtnCaption(InputButton pressed_btn) {
        if (manualCommandInProgressFlag) {
            pressed_btn.setImage(originalImage);
            pressed_btn.setText(originalText);
            manualCommandInProgressFlag = false;
        }
    }

    /**
     * Each case disables every manual control except the pressed one, so the release event still
     * reaches it. An unknown index changes nothing.
     */
    private void disableAllManualControlButtons(int pressed_btn_idx) {
        //disable the buttons except the pressed one!
        switch (pressed_btn_idx) {
            case BTN_TO_BASE_IDX:
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case BTN_TO_WORK_IDX:
                toBase_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case BTN_MOTOR_ON_IDX:
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case BTN_MOTOR_OFF_IDX:
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case BTN_PDU_IDX:
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case BTN_HOMING_IDX:
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case BTN_RESET_DIRECTION_IDX:
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case BTN_RESET_GRIPPER_IDX:
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                break;

            default:
                break;
        }
    }

    /**
     * The four basic controls always come back. For PDU types other than Out16_In6 and Out8_In6,
     * homing, both motor buttons and reset direction keep the state the disable step left them in.
     */
    private void enableAllManualControlButtons() {

        //enable the buttons!
        toBase_button_id.setEnabled(true);
        toWork_button_id.setEnabled(true);
        pdu_id.setEnabled(true);
        resetGripper_id.setEnabled(true);

        if (gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Out16_In6")) {
            homing_id.setEnabled(true);
            motorOn_id.setEnabled(true);
            motorOff_id.setEnabled(true);
            resetDirection_id.setEnabled(true);
        } else if (gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Out8_In6")) {
            homing_id.setEnabled(false);
            motorOn_id.setEnabled(false);
            motorOff_id.setEnabled(false);

            if (gripperSeriesTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("GEx5000IL")) {
                resetDirection_id.setEnabled(false);
            } else {
                resetDirection_id.setEnabled(true);
            }
        }
    }

    /**
     * Acts only on a non-empty message. It sets the send-data prompt, then scans every ISDU value
     * for ERR1 to ERR6, and the last matching row decides. With ERR4 in row 3 and ERR1 in row 7,
     * the message ends up as the modbus sending text.
     */
    public void messageUpdater(){
        if(!isduMessage.getText().equals("")) {
            isduMessage.setText("Press 'Send data' in manual");
            if (isduMessage.getText().equals("Press 'Send data' in manual")) {

                    for (int i = 0; i < isdu_Addr.length; i++) {
                        if (isdu_Value[i].getText().equals("ERR1")) {
                            isduMessage.setText("A problem with sending data to modbus");

                        } else
                        if (isdu_Value[i].getText().equals("ERR2")) {
                            isduMessage.setText("Failed clearing bit 12 after setting DM");

                        } else
                        if (isdu_Value[i].getText().equals("ERR3")) {
                            isduMessage.setText("Failed zeroing control word");

                        } else
                        if (isdu_Value[i].getText().equals("ERR4")) {
                            isduMessage.setText("The Data was not OK");

                        } else
                        if (isdu_Value[i].getText().equals("ERR5")) {
                            isduMessage.setText("Failed clearing bit 12 initially");

                        } else
                        if (isdu_Value[i].getText().equals("ERR6")) {
                            isduMessage.setText("Something weird went wrong");
                        }

                    }
                }

        }
    }


    /**
     * The press hides the list and shows a loading text. The release starts a worker thread that
     * reads and shows the ISDUs, updates the message, re-enables the button and finally resends
     * the manual page values through pduMethod.
     */
    @Input(id = "refresh_isdu_id") public void onRefreshIsdusButton(InputEvent event) {
        if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
            isduMessage.setText("Loading ISDUs...");
            isdu_list_div.setVisible(false);
        }
        if (event.getEventType() == InputEvent.EventType.ON_RELEASED) {
            isduReadingThread = new Thread() {
                @Override
                public void run() {
                    refresh_isdu_id.setEnabled(false);
                    refresh_isdu_id.setText("Loading...");
                    isdu_list_div.setVisible(true);
                    JSONObject isdus = readIsdus();
                    printIsdus(isdus);
                    // A refused read keeps the message that printIsdus set, a read with errors the one of messageUpdater.
                    boolean isdusRead = isdus != null && "1".equals(isdus.get("ResponseSuccess"));
                    if (isdusRead) {
                        isduMessage.setText("Press 'Send data' in manual");
                        messageUpdater();
                    }
                    refresh_isdu_id.setEnabled(true);
                    refresh_isdu_id.setText("Refresh");


                    try {
                        if (isdusRead && isduMessage.getText().equals("Press 'Send data' in manual")) {
                            isduMessage.setText("");
                        }
                        // Runs after every refresh, so the current text-field values are sent to
                        // the gripper even when the read failed.
                        pduMethod(active_gripper_index);
                    }catch (Exception e){
                        writeLog("Error when sending the PDU " + e.toString());
                    }

                }
            };
            isduReadingThread.start();
        }
    }


    /**
     * An unconfigured gripper or an exception yields a synthetic "-1" answer. A timed-out read
     * returns null, which printIsdus logs as an exception.
     */
    private JSONObject readIsdus() {
        JSONObject response = null;
        try {
            if (!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
                // init the request
                JSONObject commandToGo = new JSONObject();
                commandToGo.put("Command", "getIsdus");
                commandToGo.put("GripperId", active_gripper_index);

                // execute the command, this call blocks, check JSON to see the results
                response = socketDaemonInterface(commandToGo.toJSONString(), TIMEOUT_ISDU, WAIT_FOR_RESPONSE);
            }
            else {
                writeLog("ERROR in readIsdus: Gripper not active");
                response = new JSONObject();
                response.put("ResponseSuccess", "-1");
                response.put("FailMessage", "ERROR in readIsdus: Gripper not active");
            }
        } catch (Exception e) {
            writeLog("Exception during read of ISDU: " + e.toString());
            response = new JSONObject();
            response.put("ResponseSuccess", "-1");
            response.put("FailMessage", "Exception during read of ISDU: " + e.toString());
        }

        return response;
    }


    /**
     * Clears all 22 rows before filling, so a shorter list leaves no stale rows. More than 22
     * entries throws after row 22 and keeps the previous message.
     */
    private void printIsdus(JSONObject response) {
        // display the results in the ISDU list
        try {
            if (!response.get("ResponseSuccess").equals("1")) {
                isduMessage.setText("ISDUs not supported.");
                return;
            }

            // delete old isdus
            for (int i = 0; i < isdu_Addr.length; i++) {
                isdu_Addr[i].setText("");
                isdu_Name[i].setText("");
                isdu_Value[i].setText("");
            }

            // add new isdu data
            JSONArray isdus = (JSONArray) response.get("IsduResponse");
            for (int i = 0; i < isdus.size(); i++) {
                JSONObject thisIsdu = (JSONObject) isdus.get(i);
                String dm = thisIsdu.get("DeviceMode").toString();
                String name = thisIsdu.get("IsduName").toString();
                String val = thisIsdu.get("Value").toString();

                isdu_Addr[i].setText(dm);
                isdu_Name[i].setText(name);
                isdu_Value[i].setText(val);
            }

            isduMessage.setText("");
        }catch (Exception e){
            writeLog("Exception in printIsdus(): " + e.toString());
        }

    }

    /**
     * Reads the eight model keys with 0 as fallback. setModelOnFirst normally seeds them, so the
     * fallback only shows in a model without "hasBeenCreated".
     */
    public JSONObject createPdu() {
        JSONObject pdu = new JSONObject();
        pdu.put("DeviceMode", model.get("DeviceMode", 0));
        pdu.put("PositionTolerance", model.get("PositionTolerance", 0));
        pdu.put("GripForce", model.get("GripForce", 0));
        pdu.put("DriveVelocity", model.get("DriveVelocity", 0));
        pdu.put("BasePosition", model.get("BasePosition", 0));
        pdu.put("ShiftPosition", model.get("ShiftPosition", 0));
        pdu.put("TeachPosition", model.get("TeachPosition", 0));
        pdu.put("WorkPosition", model.get("WorkPosition", 0));
        return pdu;
    }

    /**
     * Same JSON shape as createPdu, built from the arguments instead of the model.
     */
    public JSONObject createPduOutSide(int deviceMode, int positionTolerance, int gripforce, int velocity, int basePosition, int teachPosition, int shiftPosition, int workPosition) {
        JSONObject pdu = new JSONObject();
        pdu.put("DeviceMode", deviceMode);
        pdu.put("PositionTolerance", positionTolerance);
        pdu.put("GripForce", gripforce);
        pdu.put("DriveVelocity", velocity);
        pdu.put("BasePosition", basePosition);
        pdu.put("ShiftPosition", shiftPosition);
        pdu.put("TeachPosition", teachPosition);
        pdu.put("WorkPosition", workPosition);
        return pdu;
    }

    // verifying the name only contains letters, digits, underscores and spaces

    public boolean verifyNameFormat(String  name) {
        boolean verified = false;
        if(name.matches("^[a-zA-Z0-9_ ]*$")) {
            verified = true;
        }

        return verified;
    }




    /**
     * Manual and ISDU buttons are enabled only for configured non-digital types. The final
     * statement hides the ISDU button whatever show says, so the ISDU page is reached through a
     * stored "SubMenu" value.
     */
    private void showMenu(boolean show, String gripperType) {
        try {
            // turns the visibility of the menu on and off
            if (gripperType.equals("Digital Gripper") || gripperType.equals("Select gripper...")) {
                manual_button_id.setEnabled(false);
                isdu_button_id.setEnabled(false);
            } else {
                manual_button_id.setEnabled(true);
                isdu_button_id.setEnabled(true);
            }

            if (show) {
                setup_button_id.setVisible(true);
                manual_button_id.setVisible(true);
                isdu_button_id.setVisible(true);
            } else {
                setup_button_id.setVisible(false);
                manual_button_id.setVisible(false);
                isdu_button_id.setVisible(false);
            }
            isdu_button_id.setVisible(false);
        }
        catch(Exception e){
            writeLog("Exception in showMenu: " + e.toString());
        }

    }

    /**
     * Out8_In6 locks the velocity and position fields and dims the labels of squares it cannot
     * fill. Out16_In6 unlocks them all. Other types leave the fields as they were.
     */
    private void updatePduViewInManualPage(){
        // retrieves the active indexed pdu type and enables or disables the UI on the manual page
        try {
            if (gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Out16_In6")) {
                velocity_id.setEnabled(true);
                basePosition_id.setEnabled(true);
                shiftPosition_id.setEnabled(true);
                workPosition_id.setEnabled(true);
                velocityModified_id.setEnabled(true);
                basePositionModified_id.setEnabled(true);
                shiftPositionModified_id.setEnabled(true);
                workPositionModified_id.setEnabled(true);
                square_homingokLabel.setEnabled(true);
                square_motoronLabel.setEnabled(true);
                square_inmotionLabel.setEnabled(true);
                square_motionLabel.setEnabled(true);
                square_jogminusLabel.setEnabled(true);
                square_jogplusLabel.setEnabled(true);

            } else if (gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Out8_In6")) {

                velocity_id.setEnabled(false);
                basePosition_id.setEnabled(false);
                shiftPosition_id.setEnabled(false);
                workPosition_id.setEnabled(false);
                velocityModified_id.setEnabled(false);
                basePositionModified_id.setEnabled(false);
                shiftPositionModified_id.setEnabled(false);
                workPositionModified_id.setEnabled(false);
                square_homingokLabel.setEnabled(false);
                square_motoronLabel.setEnabled(false);
                square_inmotionLabel.setEnabled(false);
                square_motionLabel.setEnabled(false);
                square_jogminusLabel.setEnabled(false);
                square_jogplusLabel.setEnabled(false);
            }
        }catch (Exception e){
            writeLog("Exception in updatePduViewInManualPage(): " + e.toString());
        }
    }

    /**
     * An empty picture name clears the image. Otherwise the picture is scaled to a height of 300
     * pixels on major version 5 and 220 elsewhere, with width -1 keeping the aspect ratio.
     */
    private void updateGripperPicture(){
        // retrieves the active indexed gripper and changes the picture to the corresponding
        try {
            if (!gripperPictureList.get(gripperTypeSelectionList.getSelectedIndex()).equals("")) {
                String gripperPicture = "/images/" + gripperPictureList.get(gripperTypeSelectionList.getSelectedIndex());
                if (api.getSoftwareVersion().getMajorVersion() == 5) {
                    Image newImage = ImageIO.read(getClass().getResource(gripperPicture)).getScaledInstance(-1, 300, Image.SCALE_REPLICATE);
                    img_gripper.setImage(newImage);
                }
                else{
                    img_gripper.setImage(ImageIO.read(getClass().getResource(gripperPicture)).getScaledInstance(-1, 220, Image.SCALE_REPLICATE));
                }
            } else {
                img_gripper.setImage(noneImage);
            }
        }catch (Exception e){
            writeLog("Exception when updating gripper picture " + e.toString());
        }
    }

/**
 * Three layouts: a digital gripper shows the digital I/O rows, "Select gripper..." shows only the
 * filler, and any other type shows the connection device and IP rows.
 */
private void switchDigitalSetup_ModbusSetup() {
    try{
        if(gripperTypeSelectionList.getSelectedItem().equals("Digital Gripper")){
            connection_header_text_id.setVisible(true);
            fillerForMissingConnection_id.setVisible(false);
            setup_contype_div.setVisible(false);
            setup_ipaddress_div.setVisible(false);
            change_to_digital_input_1.setVisible(true);
            change_to_digital_input_2.setVisible(true);
            change_to_digital_output_1.setVisible(true);
            change_to_digital_output_2.setVisible(true);
            change_to_digital_output_3.setVisible(true);
        }
        else if(gripperTypeSelectionList.getSelectedItem().equals("Select gripper...")){
            connection_header_text_id.setVisible(false);
            fillerForMissingConnection_id.setVisible(true);
            setup_contype_div.setVisible(false);
            setup_ipaddress_div.setVisible(false);
            change_to_digital_input_1.setVisible(false);
            change_to_digital_input_2.setVisible(false);
            change_to_digital_output_1.setVisible(false);
            change_to_digital_output_2.setVisible(false);
            change_to_digital_output_3.setVisible(false);
        }
        else{
            connection_header_text_id.setVisible(true);
            fillerForMissingConnection_id.setVisible(false);
            setup_contype_div.setVisible(true);
            setup_ipaddress_div.setVisible(true);
            change_to_digital_input_1.setVisible(false);
            change_to_digital_input_2.setVisible(false);
            change_to_digital_output_1.setVisible(false);
            change_to_digital_output_2.setVisible(false);
            change_to_digital_output_3.setVisible(false);
        }
    }
    catch(Exception e){
        writeLog("Exception when remove leftselection"+ e.toString());
    }
}

/**
 * selectItem matches by text, so a stored type or device missing from the current dropdown lists
 * leaves the previous selection in place. The view saved under "SubMenu" is reopened, and a value
 * outside 0 to 2 opens none.
 */
private void openGripperView(Gripper selected_gripper) { 
    try{
        setup_contype_id.selectItem(selected_gripper.getCommunicationDevice());
        setup_ipaddress_id.setText(selected_gripper.getIpAddress());
        setup_gripper_name_id.setText(selected_gripper.getGripperName());
        gripperTypeSelectionList.selectItem(selected_gripper.getGripperType());
        setup_digitalout_id_A.selectItemAtIndex(selected_gripper.getDigitalOutputA());
        setup_digitalout_id_B.selectItemAtIndex(selected_gripper.getDigitalOutputB());
        setup_digitalin_id_Base.selectItemAtIndex(selected_gripper.getDigitalInputBase());
        setup_digitalin_id_Teach.selectItemAtIndex(selected_gripper.getDigitalInputTeach());
        setup_digitalin_id_Work.selectItemAtIndex(selected_gripper.getDigitalInputWork());
        setup_InvertDigital_id_A.selectItemAtIndex(selected_gripper.getInvertDigitalOutputA());
        setup_InvertDigital_id_B.selectItemAtIndex(selected_gripper.getInvertDigitalOutputB());
        setup_InvertDigital_id_Base.selectItemAtIndex(selected_gripper.getInvertDigitalInputBase());
        setup_InvertDigital_id_Teach.selectItemAtIndex(selected_gripper.getInvertDigitalInputTeach());
        setup_InvertDigital_id_Work.selectItemAtIndex(selected_gripper.getInvertDigitalInputWork());
        //Load grippers timers:
        timer_1_id.setText(selected_gripper.getTimer_1().toString());
        timer_2_id.setText(selected_gripper.getTimer_2().toString());
        timer_3_id.setText(selected_gripper.getTimer_3().toString());
        switchDigitalSetup_ModbusSetup();
        //Open correct view:
        int subMenu = model.get("SubMenu", 0);
        if(subMenu == SUBMENU_SETUP_INDEX){
            showSetupDiv();
        }
        else if(subMenu == SUBMENU_MANUAL_INDEX){
            showManualDiv();
        }
        else if(subMenu == SUBMENU_ISDU_INDEX){ 
            showIsduDiv();
        }
        showMenu(true,selected_gripper.getGripperType());
        setMenuPointer(subMenu);

        updateGripperPicture();
        updatePduViewInManualPage();
        setGripperPointer();
        switchDigitalSetup_ModbusSetup(); //Visibility.
        
        try{
            deviceModeModified_id.setImage(noneImage);
            positionToleranceModified_id.setImage(noneImage);
            gripForceModified_id.setImage(noneImage);
            velocityModified_id.setImage(noneImage);
            basePositionModified_id.setImage(noneImage);
            shiftPositionModified_id.setImage(noneImage);
            teachPositionModified_id.setImage(noneImage);
            workPositionModified_id.setImage(noneImage); 
        }
        catch(Exception e){
            writeLog("Exception setting SaveWarning icon");
        }   
    }
    catch(Exception e ){
        writeLog("Something went wrong when showing setup div: "+e.toString());
    }
}

/**
 * Reads Command and the Diagnostics of the Struct member into locals. A JSON object without Struct
 * throws a NullPointerException to the caller.
 */
public void handleJSON(String command, JSONObject jsonObject) {
    String json_command = (String)jsonObject.get("Command");
    JSONObject json_modemstatus = (JSONObject)jsonObject.get("Struct");
    String diagnostics = (String)json_modemstatus.get("Diagnostics");
}

/**
 * Opens a new connection for every request and closes it after the reply. A failure to connect or
 * exchange becomes a "-1" object with a FailMessage, while a timeout or a no-wait call returns
 * null. Callers must handle all three results.
 */
public JSONObject socketDaemonInterface(String writeString, int timeoutInMs, Boolean waitForResponse)  {
    JSONObject jsonObject = new JSONObject();
    try (Socket daemonSocket = openSocket("127.0.0.1", daemonSocketPort)) {
        jsonObject = writeToAndReadFromSocket(daemonSocket, writeString, timeoutInMs, waitForResponse);
    }catch (Exception e){
        jsonObject.put("ResponseSuccess", "-1");
        jsonObject.put("FailMessage", "ERROR: Could not connect to gripper daemon.");
    }
    return jsonObject;
}

/**
 * Writes the string without a delimiter and flushes. Then, unless told not to wait, it checks
 * every 100 ms whether data is ready. With 400 ms that gives about four checks. Once data arrives,
 * the parser reads one JSON value, and the socket's 20 s read timeout bounds how long that can
 * block.
 */
private  JSONObject writeToAndReadFromSocket(Socket socket, String writeTo, int timeoutInMs, Boolean waitForResponse) throws Exception {
    JSONObject json_parent = null;
    Object obj = null;
    try {
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()),100000);
        bufferedWriter.write(writeTo);
        bufferedWriter.flush();
        if(!waitForResponse) {
            bufferedWriter.close();
            return null;
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()),100000);
        JSONParser parser = new JSONParser();

        try{
            Boolean success = false;
            long startTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - startTime < timeoutInMs) {
                if(bufferedReader.ready()){
                    // The parse consumes the reader up to the end of one JSON value. A non-object
                    // answer causes the cast below to throw, which is logged, and null is
                    // returned.
                    obj = parser.parse(bufferedReader);
                    success = true;
                    break;
                }
                Thread.sleep(100);
            }
            long socket_estimatedTime = System.currentTimeMillis() - startTime;
            if(!success) {
                json_parent = null;
                writeLog("Timeout for response from daemon!!!");
            } else {
                json_parent = (JSONObject)obj;
            }
        }catch(Exception e){
            writeLog("Exception in writeToAndReadFromSocket(Timeout): "+e);
        }
        bufferedWriter.close();
        bufferedReader.close();
        return json_parent;
    }catch(Exception e){
        writeLog("Exception in writeToAndReadFromSocket(Timeout): "+e);
        e.printStackTrace();
        throw e;
    } 
}

/**
 * Connects with a 2 s limit and sets a 20 s read timeout. Only connect timeouts are logged here. A
 * refused connection propagates unlogged to socketDaemonInterface.
 */
private Socket openSocket(String server, int port) throws Exception { 
    try{  
        //Server is the server you are trying to connect to and the port you are using
        InetAddress inetAddress = InetAddress.getByName(server);
        SocketAddress socketAddress = new InetSocketAddress(inetAddress, port);

        //Create your socket
        Socket socket = new Socket();

        //Connect with 2 s timeout
        int timeoutInMs = 2000;
        socket.connect(socketAddress, timeoutInMs);
        socket.setSoTimeout(20000); //20s read timeout
        return socket;

    } catch(SocketTimeoutException e){
        writeLog("ERROR: openSocket: Exception "+ e.toString());
        throw e;  
    }
}   

/**
 * Background worker that increments the number in field over and over while pressed is true. Text
 * that is not a number ends the loop with an exception inside the worker.
 */
class Task extends SwingWorker<Void, Void> {
    private InputTextField field;

    public Task(InputTextField field){
        this.field = field;
        
    }
    @Override
    public Void doInBackground(){
        while(pressed){
            int tal = Integer.parseInt(field.getText());
            tal = tal+1;
            field.setText(Integer.toString(tal));
        }
        return null;
    }

    @Override
    public void done(){
        
    }
}

/**
 * Returns false when the key was never stored.
 */
private boolean getIfGripperSelectedDataModel() { 
    return model.get("ifselected", false); 
}
/**
 * initializeGrippers runs before the answer is checked, so all four slots hold blank grippers even
 * when the daemon fails. Entries fill the slots in order, and a fifth entry or a missing numeric
 * field throws, leaving the remaining slots at their defaults.
 */
public void readRobotConfig() {
    try{
        JSONObject jsonToGo = new JSONObject();
        jsonToGo.put("Command", "getRobotConfig");
        robotConfig = socketDaemonInterface(jsonToGo.toJSONString(), TIMEOUT_CONFIG, WAIT_FOR_RESPONSE);  
        initializeGrippers();

        if(!((String)robotConfig.get("ResponseSuccess")).equals("1")) {
            writeLog("Daemon returned fail:"+robotConfig.toJSONString());
        } else {  
            robotConfig = (JSONObject) robotConfig.get("RobotConfig");
            JSONArray configuredGrippers = (JSONArray)robotConfig.get("GrippersInConfigFile");
            if(configuredGrippers != null) {
                for (int i = 0; i < configuredGrippers.size(); i++) {
                    JSONObject configuredGripper = (JSONObject)configuredGrippers.get(i);
                    String communicationDeviceName = (String)configuredGripper.get("CommunicationDeviceName");
                    String connectionType = (String)configuredGripper.get("ConnectionType");
                    String modbusIpAddress = (String)configuredGripper.get("ModbusIpAddress");
                    String ioLinkPort = (String)configuredGripper.get("IoLinkPort");
                    String gripperName = (String)configuredGripper.get("GripperName");
                    String gripperType = (String)configuredGripper.get("GripperType");
                    String gripperPduType = (String)configuredGripper.get("GripperPduType");
                    String gripperSeries = (String)configuredGripper.get("GripperSeries");
                    // The JSON parser returns whole numbers as Long, so these casts fail with a
                    // ClassCastException if the daemon sends such a value as text.
                    Integer digitalOutputA = ((Long)configuredGripper.get("DigitalOutputA")).intValue();
                    Integer digitalOutputB = ((Long)configuredGripper.get("DigitalOutputB")).intValue();
                    Integer digitalInputBase = ((Long)configuredGripper.get("DigitalInputBase")).intValue();
                    Integer digitalInputWork = ((Long)configuredGripper.get("DigitalInputWork")).intValue();
                    Integer digitalInputTeach = ((Long)configuredGripper.get("DigitalInputTeach")).intValue();
                    Integer invertDigitalOutputA = ((Long)configuredGripper.get("InvertDigitalOutputA")).intValue();
                    Integer invertDigitalOutputB = ((Long)configuredGripper.get("InvertDigitalOutputB")).intValue();
                    Integer invertDigitalInputBase = ((Long)configuredGripper.get("InvertDigitalInputBase")).intValue();
                    Integer invertDigitalInputWork = ((Long)configuredGripper.get("InvertDigitalInputWork")).intValue();
                    Integer invertDigitalInputTeach = ((Long)configuredGripper.get("InvertDigitalInputTeach")).intValue();
                    Integer timer_1 = ((Long)configuredGripper.get("Timer_1")).intValue();
                    Integer timer_2 = ((Long)configuredGripper.get("Timer_2")).intValue();
                    Integer timer_3 = ((Long)configuredGripper.get("Timer_3")).intValue();
                    //Write gripper to local array:
                    Gripper gripperFromConfig = new Gripper(
                        communicationDeviceName, connectionType, 
                        modbusIpAddress, ioLinkPort, gripperName, gripperType, gripperSeries, gripperPduType,
                        digitalOutputA, digitalOutputB, digitalInputBase, digitalInputWork, digitalInputTeach,
                        invertDigitalOutputA, invertDigitalOutputB, invertDigitalInputBase, invertDigitalInputWork, invertDigitalInputTeach, 
                        timer_1,timer_2,timer_3,"grey");
                    grippers[i] = gripperFromConfig;
                }
            } else {
                writeLog("Robot configuration was empty...");
            }
        }
    }catch(Exception e){
        writeLog("Exception while reading robotConfig: "+e.toString());
    }
}

/**
 * Lets a toolbar share this node's status text. Passing null for either label turns the toolbar
 * updates off.
 */
public void setToolbarToUpdate(JLabel actualPosition, JLabel status){
    toolbarPosition = actualPosition;
    toolbarStatus = status;
}

/**
 * Blank slots named "Gripper 1" to "Gripper 4" with a grey LED and an empty type. openView later
 * turns the empty type into "Select gripper...".
 */
void initializeGrippers(){
    for(Integer i=0; i<4; i++){
        grippers[i] = new Gripper("","","","","","","","",0,0,0,0,0,0,0,0,0,0,0,0,0,"");
        grippers[i].setCommunicationDevice("");
        grippers[i].setConnectionType("");
        grippers[i].setIpAddress("");
        grippers[i].setIoPort("");
        grippers[i].setGripperName("Gripper "+(i+1));
        grippers[i].setGripperType("");
        grippers[i].setGripperPduType("");
        grippers[i].setDigitalOutputA(0);
        grippers[i].setDigitalOutputB(0);
        grippers[i].setDigitalInputBase(0);
        grippers[i].setDigitalInputWork(0);
        grippers[i].setDigitalInputTeach(0);
        grippers[i].setInvertDigitalOutputA(0);
        grippers[i].setInvertDigitalOutputB(0);
        grippers[i].setInvertDigitalInputBase(0);
        grippers[i].setInvertDigitalInputWork(0);
        grippers[i].setInvertDigitalInputTeach(0);
        grippers[i].setTimer_1(0);
        grippers[i].setTimer_2(0);
        grippers[i].setTimer_3(0);
        grippers[i].setLEDStatus("grey");
    }
}

private void setIfGripperIsSelectedDataModel(boolean s){
    model.set("ifselected", s);
} 

/**
 * Missing keys give the literal "NOTHING FOUND" rather than null.
 */
private String getStringDataModel(String key){ 
    return model.get(key, "NOTHING FOUND"); 
}
 
/**
 * Missing keys give 0, which openView reads as gripper index 0.
 */
public int getIntDataModel(String key){ 
    return model.get(key, 0);
}

private void setIntDataModel(String key, int value){ 
    model.set(key, value); 
}

private void removeDataModel(String key) { 
    model.remove(key);
}

/**
 * An empty value removes the key instead of storing "", so later reads fall back to their default.
 */
private void setStringDataModel(String key, String value){
    if("".equals(value)) {
        model.remove(key);
    } else {
        model.set(key, value);
    }
}
}
