package meldavex.zimmer.impl;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;

import java.awt.EventQueue;
import java.awt.Image;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class urcapInstallationNodeContribution implements InstallationNodeContribution {


	private static final boolean WRITE_LOGFILE_IS_ENABLED_FLAG = false; //enabling this flag causes the nodecontribution to write logs!
	final String version = "ZimmerGripper";
	

	private static final String id_regex = "\\d+";
	private static final Pattern id_pattern = Pattern.compile(id_regex);
	
	
	private BufferedWriter log;
	private Timer uiTimer;
	
    final int daemonSocketPort = 12446;
	public String logpath = "/.meldavex/";
	public String[] logfilename = { "meldavex_0", "meldavex_1" };
	public int logindex = 0;
    public boolean html_created = false;
    private boolean pressed = false;


	private String WARNINGIMG = "/images/SaveWarning.png";


	private String BUSY_TEXT = " sending data ...";
	private final Z_DaemonService z_DaemonService;
    private static final String ENABLED_KEY = "enabled";
	private static int SUBMENU_SETUP_INDEX = 0;
	private static int SUBMENU_MANUAL_INDEX = 1;
	private static int SUBMENU_ISDU_INDEX = 2;
	
	private static final int BTN_RESET_GRIPPER_IDX = 8;
	private static final int BTN_RESET_DIRECTION_IDX = 7;
	private static final int BTN_HOMING_IDX = 6;
	private static final int BTN_PDU_IDX = 5;
	private static final int BTN_MOTOR_OFF_IDX = 4;
	private static final int BTN_MOTOR_ON_IDX = 3;
	private static final int BTN_TO_WORK_IDX = 2;
	private static final int BTN_TO_BASE_IDX = 1;
	
	
	private JSONObject robotConfig;

    public Gripper[] grippers = new Gripper[4];


	public static final String IfSelected = "ifselected";
	public static final String NoGripperSelected = "";
	private static final int BYTEMAX = 255;
	public static final String AddNewGripper ="Add new gripper";
	public static final String GripperName = "gripperName";
	public static final String ACTIVE_GRIPPER_INDEX = "activegripperindex"; 
	


	public int active_gripper_index;

	public int getMenuPointer;
    public static final Integer Timer_1 = 0;
	
	public static final Integer Timer_2 = 0;
	
	public static final Integer Timer_3 = 0;
    
	private static final int TIMEOUT_STD = 10000;
	private static final int TIMEOUT_CONFIG = 3000;
	private static final int TIMEOUT_ISDU = 20000;
	private static final int TIMEOUT_PDU = 2000;
	private static final int TIMEOUT_JOG = 400;
	
	
	// Keywords to read configurations form gripper
	private static final String SUBMENU = "SubMenu";
	private static final String DEVICEMODE = "DeviceMode";
	private static final String POSITIONTOLERANCE = "PositionTolerance";
	private static final String GRIPFORCE = "GripForce";
	private static final String DRIVEVELOCITY = "DriveVelocity";
	private static final String BASEPOSITION = "BasePosition";
	private static final String SHIFTPOSITION = "ShiftPosition";
	private static final String TEACHPOSITION = "TeachPosition";
	private static final String WORKPOSITION = "WorkPosition";

	private static final String DEACTIVATEGRIPPERTEXT = "Select gripper...";
	private static final String DIGITALGRIPPER = "Digital Gripper";
	private static final String DEFAULTCONNECTIONDEVICE = "Turck TBEN-S2-4IOL (MODBUS/TCP)";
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
	
	public List<String> gripperTypesList = new ArrayList<String>();
	public List<String> gripperPduTypesList = new ArrayList<String>();
	public List<String> gripperPictureList = new ArrayList<String>();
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
	public static final List<String> invertdigital_list = new ArrayList<String>() {
        {
            add("LOW");
            add("HIGH");
        }
	};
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
    private Integer[] gripperTimeoutStatus = { 0, 0, 0, 0};
    private Integer maxStatusSkips = 4;
    public Boolean jogMode = false;
	public ArrayList<String> errorCodes = new ArrayList<String>();
	public ArrayList<String> errorMessages = new ArrayList<String>();


	/// Menu Items
	public InputButton[] menu_buttons;
	public InputButton[] gripper_buttons;

	
	public DataModel model;
	private URCapAPI api;
	private LabelComponent[] isdu_Addr;
	private LabelComponent[] isdu_Name;
	private LabelComponent[] isdu_Value;
	private Boolean cloudEnabled = false;
	public Boolean robotRunning = false;
    public Boolean robotRunningError = false;
	private Boolean CLOUD_ENABLED = false;
	private Boolean changedSettings = false;
	public JLabel toolbarPosition = null;
	public JLabel toolbarStatus = null;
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
	private Image originalImage;
	private String originalText;
    public Boolean manualCommandInProgressFlag = false;
	
    private Thread robotRunningCheckThread;
    

    private static Thread isduReadingThread;

    private static Thread writeToAndReadFromSocketThread;

    
	

  public urcapInstallationNodeContribution(Z_DaemonService z_DaemonService, DataModel model, URCapAPI api) {
	try{

		this.greenPointer = ImageIO.read(getClass().getResource("/images/GreenPointer.png"));
		this.yellowPointer = ImageIO.read(getClass().getResource("/images/YellowPointer.png"));
		this.redPointer = ImageIO.read(getClass().getResource("/images/RedPointer.png"));
		this.greyPointer = ImageIO.read(getClass().getResource("/images/GreyPointer.png"));

		this.onImage = ImageIO.read(getClass().getResource("/images/on.png"));
		this.yellowImage = ImageIO.read(getClass().getResource("/images/yellow.png"));
		this.offImage = ImageIO.read(getClass().getResource("/images/off.png"));
		this.greyImage = ImageIO.read(getClass().getResource("/images/grey.png"));
		this.noneImage = ImageIO.read(getClass().getResource(""));
		this.greySquare = ImageIO.read(getClass().getResource("/images/square_grey.png"));
		this.greenSquare = ImageIO.read(getClass().getResource("/images/square_green.png"));
		this.redSquare = ImageIO.read(getClass().getResource("/images/square_red.png"));
		this.warnImage = ImageIO.read(getClass().getResource(WARNINGIMG));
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

		
		if(model.get("beenUsed",false)){
			if(URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMinorVersion()!=model.get("minor",0)&&URCapAPIFacade.getSystemAPI().getSoftwareVersion().getMajorVersion()!=model.get("major",0)){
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
	z_DaemonService.getDaemonContribution().start();
	this.z_DaemonService = z_DaemonService;

	this.model = model;
	this.api = api;
	setModelOnFirst();
	
	// General read system configuration from daemon
	// Create JSONObject.
	JSONObject jsonToGo = new JSONObject();
	jsonToGo.put("Command","getSystemConfig");
	JSONObject systemConfig = new JSONObject();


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
			if(!((String)systemConfig.get("ResponseSuccess")).equals("1")){
				setDiagnostics("No connection to daemon. Trying again.");
			}else{
				systemConfig = (JSONObject) systemConfig.get("SystemConfig");

				JSONArray communicationTypes = (JSONArray)systemConfig.get("CommunicationTypes");
				for(int i = 0; i<communicationTypes.size();i++){
					JSONObject communicationType = (JSONObject)communicationTypes.get(i);
					String communicationDeviceName = (String)communicationType.get("CommunicationDeviceName");
					connectionTypeList.add(communicationDeviceName);
				}
				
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

	public DataModel getModel() {
		return model;
	}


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

	@Label(id="deviceModeModified_id")
	private LabelComponent deviceModeModified_id;

	@Label(id="positionToleranceModified_id")
	private LabelComponent positionToleranceModified_id;

}
