package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputCheckBox;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import com.ur.urcap.api.ui.component.SelectEvent;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.json.simple.JSONObject;

public class urcapProgramNodeContribution implements ProgramNodeContribution {
	
    private Timer uiTimer;
	/**
	 * Per-node store for every persisted setting, read and written through the string keys
	 * declared below; writes made in response to user events happen inside
	 * UndoRedoManager.recordChanges so they can be undone.
	 */
	private final DataModel model;
	private final URCapAPI api;
	/**
	 * Installation contribution looked up in the constructor. It supplies the gripper array, the
	 * default PDU numbers, the version string used as the fallback node title, robot configuration
	 * reading and the log sink that writeLog forwards to.
	 */
	private final urcapInstallationNodeContribution installationnode;
	private BufferedWriter log;
	/**
	 * JSON command flattened by generateJSONString into a double-quoted URScript string literal
	 * whose inner quotes are single quotes; changePDUmidScriptJava reads it to splice variable
	 * expressions into it.
	 */
	private String stringToGo;
    private Date date = new Date();    
    
    
    
    /**
     * Keys into the DataModel. COMMAND, GRIPPERID, BLOCKING and WORKPIECE are also used as keys in
     * jsonToGo, and the eight keys from DEVICEMODE to WORKPOSITION are also the keys of the
     * GripperSettings object that setPDUJSON builds.
     */
    private static final String COMMAND = "command";
        private static final String GRIPPERNAME = "grippername";
	private static final String GRIPPERID = "gripperid";
	private static final String GRIPPERTYPE = "grippertype";
	private static final String WORKPIECE = "WorkPiece";
	private static final String BLOCKING = "Blocking";
	private static final String ROBOTERROR = "RobotError";
	private static final String BREAK = "BreakingBad";
	private static final String UPDATESTATUS = "UpdateStatus";
	private static final String DEVICEMODE = "DeviceMode";
	private static final String TOLERANCE = "PositionTolerance";
	private static final String GRIPFORCE = "GripForce";
	private static final String VELOCITY = "DriveVelocity";
	private static final String BASEPOSITION = "BasePosition";
	private static final String SHIFTPOSITION = "ShiftPosition";
	private static final String TEACHPOSITION = "TeachPosition";
	private static final String WORKPOSITION = "WorkPosition";	
    
	/**
	 * Set by generateHTMLArrays on the first openView, so the one-time setup there (check option
	 * lists, logo image, first-creation defaults) runs at most once per instance.
	 */
	public boolean html_created = false;	
	/**
	 * Placeholder first entry of the command list. isDefined treats a stored command equal to it
	 * as not set, and neither putCommandIntoJSON nor generateScript has a branch for it.
	 */
	private static final String SELECTCOMMANDTEXT = "Select command...";
	/**
	 * Command names shown in the command dropdown and stored under COMMAND. generateScript,
	 * putCommandIntoJSON, updateCommandView and isDefined dispatch by exact string comparison with
	 * these, so changing a value changes which stored nodes match.
	 */
	private static final String GUI_COMMAND_CLOSE = "Z_Work";
	private static final String GUI_COMMAND_OPEN = "Z_Base";
	private static final String GUI_COMMAND_PDU = "Z_Write_PDU";
	private static final String GUI_COMMAND_MOTOR_ON = "Z_Motor_ON";
	private static final String GUI_COMMAND_MOTOR_OFF = "Z_Motor_OFF";
	private static final String GUI_COMMAND_HOMING = "Z_Homing";
	private static final String GUI_COMMAND_RESET_DIRECTION = "Z_Reset_Direction";
	private static final String GUI_COMMAND_GET_STAT = "Z_Get_Stat";
	private static final String GUI_COMMAND_RESET_GRIPPER = "Z_Reset_Gripper";
	private static final String GUI_COMMAND_CHECK_GRIPPER = "Z_check_status";
	private static final String DEACTIVATEGRIPPERTEXT = "Select gripper...";	
	/**
	 * Compared with the selected gripper's PDU type in updateCommandOptions and with its gripper
	 * type in updateCommandView.
	 */
	private static final String DIGITALGRIPPER = "Digital Gripper";	  	
  	/**
  	 * Model key under which the 16-entry checkStatusArray is stored as a String array.
  	 */
  	private static final String CHECKARRAY = "Check Array";	  	
  	/**
  	 * URScript variable names for the 16 status bits. Index i names bit i of the status word
  	 * unpacked by the socket-read script writers, and it matches checkStatusArray[i] and the i-th
  	 * check dropdown, so getCheckStatusBreakConditions can build conditions purely by index;
  	 * reordering breaks that mapping.
  	 */
  	static final String CHECKSTATUSSRING [] = {
  	    "Z_HomingOk", 
  	    "Z_MotorOn", 
  	    "Z_InMotion", 
  	    "Z_CompleteMovement", 
  	    "Z_JogMinus", 
  	    "Z_JogPlus", 
  	    "Z_ControlSystemActive", 
  	    "Z_ControllerError", 
  	    "Z_AtBasePosition", 
  	    "Z_AtTeachPosition", 
  	    "Z_AtWorkPosition", 
  	    "Z_UndefinedPosition", 
  	    "Z_DataTransferOk", 
  	    "Z_ControlWord0x100", 
  	    "Z_ControlWord0x200",
  	    "Z_Error"};
  	/**
  	 * Only element 0, "Ignore", is read, by isDefined; the options actually offered in the check
  	 * dropdowns are set in setSelectionFieldForCheck.
  	 */
  	private static final String CHECKSTATUSOPTIONS [] = {"Ignore", "AND", "AND NOT", "OR", "OR NOT"};
  	
  	/**
  	 * Numbers that putCommandIntoJSON puts under ReplyPeriodTimeout: 1000 for the move commands
  	 * outside the 5000IL series, 2500 for PDU, reset gripper, motor on and motor off, and 5000 for
  	 * homing and reset direction.
  	 */
  	private static final int DAEMON_REPLY_PERIOD_TIMEOUT_1S0 = 1000;
    private static final int DAEMON_REPLY_PERIOD_TIMEOUT_2S5 = 2500;
    private static final int DAEMON_REPLY_PERIOD_TIMEOUT_5S0 = 5000;  	
    /**
     * Numbers put under ReplyPeriodTick: 50 when eSeriesRobotFlag is set, otherwise 100, except
     * motor on, which always gets 100.
     */
    private static final int DAEMON_REPLY_PERIOD_TICK_100_MS = 100;
    private static final int DAEMON_REPLY_PERIOD_TICK_50_MS = 50;  	
        
	
	public String failMessage;

	public boolean robotErrorBoolean = false ;

	/**
	 * Source of the UndoRedoManager; several handlers fetch the manager from it again instead of
	 * using the cached undoRedoManager field.
	 */
	private final ProgramAPI programAPI;	
	
	/**
	 * Holds "LOW" at index 0 and "HIGH" at index 1. The double-brace form creates an anonymous
	 * ArrayList subclass whose instance initializer performs the two add calls.
	 */
	public static final List<String> invertdigital_list = new ArrayList<String>() {
        {
            add("LOW");
            add("HIGH");
        }
    };  	
	

/**
 * Assigned once in the constructor; IfSelected holds the model key read by getIfGripperSelected
 * and written by setIfGripperIsSelected.
 */
private final String IfSelected;
private final String NoGripperSelected;
private final String AddNewGripper;

/**
 * Command object filled in place by putCommandIntoJSON, setPDUJSON and initializeJSON. No method
 * here removes a key, so an entry stays until a later put overwrites it; for example, switching to
 * the get-status command replaces only the command entry and keeps the previous ReplyPeriodTick
 * and ReplyPeriodTimeout.
 */
private JSONObject jsonToGo = new JSONObject();

/**
 * Backing list of the command dropdown, cleared and refilled by updateCommandOptions according to
 * the selected gripper's PDU type.
 */
private List<String> command_options = new ArrayList<>();

private List<String> workPiece_options = new ArrayList<>();

/**
 * Parallel lists: index i of grippernames, gripperTypesList, gripperPduTypesList and
 * gripperSeriesTypesList describes grippers[i], and the stored GRIPPERID is that index. Every
 * lookup with model.get(GRIPPERID,0) therefore needs updateGripperSelectionList to have filled the
 * lists, or get throws IndexOutOfBoundsException.
 */
private List<String> grippernames = new ArrayList<>();
public List<String> gripperPduTypesList = new ArrayList<>();
public List<String> gripperTypesList = new ArrayList<>();
public List<String> disjunctionArray = new ArrayList<>();

/**
 * One option list shared by all 16 check dropdowns; its strings are the values stored in
 * checkStatusArray and must equal those compared in getCheckStatusBreakConditions.
 */
private List<String> check_options = new ArrayList<>();

public List<String> gripperSeriesTypesList = new ArrayList<>();

/**
 * Replaced by the installation's array in updateGripperSelectionList; until then the four slots
 * hold null.
 */
public Gripper[] grippers = new Gripper[4];	

/**
 * Selection per status bit, indexed like CHECKSTATUSSRING. It is overwritten from the model by
 * isDefined and loadCheckFromDataModel and from the dropdowns by updateCheckStatusCommand, so its
 * content depends on which of these ran last.
 */
private String[] checkStatusArray  = new String [16]; 

/**
 * Sentinel stored in a globalVariableArray slot to mean that the slot uses the number under its
 * own model key rather than a robot variable.
 */
private final  String STARTINGVALUE  = "startingValue"; 
/**
 * Model key under which globalVariableArray is stored whole.
 */
private static final String USEDGLOBALARRAY  = "Global Array From Model";	
/**
 * Eight PDU slots in a fixed order: device mode, position tolerance, grip force, velocity, base,
 * shift, teach and work position. Each holds STARTINGVALUE or a variable name, and generateScript,
 * setPDUJSON, loadFieldsFromDataModel, updateVariableSelect and the PDU handlers all index it in
 * this order.
 */
private String[] globalVariableArray = {STARTINGVALUE,STARTINGVALUE,STARTINGVALUE,STARTINGVALUE,STARTINGVALUE,STARTINGVALUE,STARTINGVALUE,STARTINGVALUE};
  
/**
 * Tokens put into GripperSettings in place of a variable name, one per slot of globalVariableArray
 * in the same order; changePDUmidScriptJava looks for each token in single quotes and swaps it for
 * a to_str expression.
 */
private static String[] placeHolderValueArray = {"PlaceHolderValue1","PlaceHolderValue2","PlaceHolderValue3","PlaceHolderValue4","PlaceHolderValue5","PlaceHolderValue6","PlaceHolderValue7","PlaceHolderValue8"};

private Thread robotErrorThread;

private int a;

	

/**
 * Cached in the constructor; used by the PDU text handlers, the check handlers, setPDUModel and
 * setIfGripperIsSelected.
 */
private UndoRedoManager undoRedoManager;

/**
 * Text shown in the program tree: "<command>: <gripper name>" when isDefined holds, otherwise the
 * installation version string. It is recomputed after each change that can alter isDefined.
 */
private String nodeTitle;

private String originalNodeTitle;

/**
 * Together with viewIsClosed, gates isUserPerformedAction so that selectItem and setText calls
 * made during a refresh, or while no view is shown, are not written back into the model as user
 * edits.
 */
private boolean openViewIsRunning = false;

private boolean viewIsClosed = true;

/**
 * Set in the constructor from the software major version and used to choose the tick value in
 * putCommandIntoJSON; it stays true when the constructor's try block fails before that step.
 */
private boolean eSeriesRobotFlag = true;

    /**
     * UI fields injected by id; each id must match an element in the node's view for the field to
     * be bound.
     */
    @Label(id = "logo_id")
    public LabelComponent logo_id;    
    @Label(id = "grippertype_id")
    private LabelComponent grippertype_id;  
    
    @Select(id = "gripperSelectionList_id")
    private SelectDropDownList gripperSelectionList_id;     
	@Select(id = "commandSelectionList_id")
	private SelectDropDownList commandSelectionList_id;

	@Div(id = "workPieceSelectionList_div_id")
	public DivComponent workPieceSelectionList_div_id;       
	@Div(id = "check_status_div")
	public DivComponent check_status_div;         
	@Select(id = "workPieceSelectionList_id")
	private SelectDropDownList workPieceSelectionList_id;    
	@Input(id = "blocking_id")
	private InputCheckBox blocking_id;
	@Input(id = "breakProgram_id")
	private InputCheckBox breakProgram_id;    
	@Input(id = "updateStatus_id")
	private InputCheckBox updateStatus_id;
	@Input(id = "robotError_id")
	private InputCheckBox robotError_id;    
	
    /**
     * Container for the eight PDU text fields and their variable dropdowns, made visible only for
     * the PDU command by updateCommandView.
     */
    @Div(id = "manualoperation_config_div")
    public DivComponent manualoperation_config_div;    
    
    /**
     * Each PDU text field shows either a number or, when its dropdown selects a variable, that
     * variable's name; the input handlers further down decide which with isInteger.
     */
    @Input(id = "deviceMode_id")
    private InputTextField deviceMode_id;
    @Input(id = "positionTolerance_id")
    private InputTextField positionTolerance_id;
    @Input(id = "gripForce_id")
    private InputTextField gripForce_id;
    @Input(id = "velocity_id")
    private InputTextField velocity_id;        
    @Input(id = "basePosition_id")
    private InputTextField basePosition_id;        
    @Input(id = "shiftPosition_id")
    private InputTextField shiftPosition_id;      
    @Input(id = "teachPosition_id")
    private InputTextField teachPosition_id;        
    @Input(id = "workPosition_id")
    private InputTextField workPosition_id;  
    
    /**
     * One variable picker per PDU field. Item 0 is "Using numbers" and the remaining items are
     * robot variables, all filled by updateVariableSelect.
     */
    @Select(id = "device_Mode_list_pdu_id")
    private SelectDropDownList device_Mode_list_pdu_id;     
    @Select(id = "positionTolerance_list_pdu_id")
    private SelectDropDownList positionTolerance_list_pdu_id;     
    @Select(id = "gripForce_list_pdu_id")
    private SelectDropDownList gripForce_list_pdu_id;         
    @Select(id = "velocity_list_pdu_id")
    private SelectDropDownList velocity_list_pdu_id;     
    @Select(id = "basePosition_list_pdu_id")
    private SelectDropDownList basePosition_list_pdu_id;     
    @Select(id = "shiftPosition_list_pdu_id")
    private SelectDropDownList shiftPosition_list_pdu_id;     
    @Select(id = "teachPosition_list_pdu_id")
    private SelectDropDownList teachPosition_list_pdu_id;     
    @Select(id = "workPosition_list_pdu_id")
    private SelectDropDownList workPosition_list_pdu_id;  
    
	/**
	 * One dropdown per status bit in CHECKSTATUSSRING order; each handler further down writes its
	 * selection into the same index of checkStatusArray.
	 */
	@Select(id = "check_HomingOK_id")
	private SelectDropDownList check_HomingOK_id;   
	@Select(id = "check_MotorOn_id")
	private SelectDropDownList check_MotorOn_id;   
	@Select(id = "check_InMotion_id")
	private SelectDropDownList check_InMotion_id;      
	@Select(id = "check_CompleteMovement_id")
	private SelectDropDownList check_CompleteMovement_id;         
	@Select(id = "check_jogMinus_id")
	private SelectDropDownList check_jogMinus_id;       
	@Select(id = "check_jogPlus_id")
	private SelectDropDownList check_jogPlus_id;       
	@Select(id = "check_ControllerActive_id")
	private SelectDropDownList check_ControllerActive_id;       
	@Select(id = "check_ControllerError_id")
	private SelectDropDownList check_ControllerError_id;       
	@Select(id = "check_BasePosition_id")
	private SelectDropDownList check_BasePosition_id;            
	@Select(id = "check_TeachPosition_id")
	private SelectDropDownList check_TeachPosition_id;          
	@Select(id = "check_WorkingPostion_id")
	private SelectDropDownList check_WorkingPostion_id;          
	@Select(id = "check_Undefined_id")
	private SelectDropDownList check_Undefined_id;         
	@Select(id = "check_DataTransfer_id")
	private SelectDropDownList check_DataTransfer_id;              
	@Select(id = "check_ToBase_id")
	private SelectDropDownList check_ToBase_id;               
	@Select(id = "check_ToWork_id")
	private SelectDropDownList check_ToWork_id;               
	@Select(id = "check_Error_id")
	private SelectDropDownList check_Error_id;
	
  	
	/**
	 * Shows the condition text built from the check selections, or "No checks..." when every bit
	 * is ignored.
	 */
	@Label(id = "checkStatusLabel_id")
	public LabelComponent checkStatusLabel_id;      
    
	//Constructor: sets up the basic node state from the data model and the installation node.
	public urcapProgramNodeContribution(URCapAPI api, DataModel model){
        		
		this.api = api;
		this.model = model;
		//get UndoRedoManager reference
       this.programAPI = api.getProgramAPIProvider().getProgramAPI();
       this.undoRedoManager = programAPI.getUndoRedoManager();
        
        // Only a stored array replaces the all-STARTINGVALUE default, so a new node starts with
        // every PDU slot on numbers.
        if (model.isSet(USEDGLOBALARRAY)) {
        	globalVariableArray  = model.get(USEDGLOBALARRAY, globalVariableArray);
        }         
		
		// The installation node is needed by every step below. This lookup and getVersion run
		// outside the try, so an exception from either aborts construction instead of being
		// logged.
		this.installationnode = this.api.getInstallationAPIProvider()
				.getInstallationAPI().getInstallationNode(urcapInstallationNodeContribution.class);
		
		IfSelected = "ifselected";
		NoGripperSelected = "";	
		AddNewGripper = "Add new gripper";	
		
		// The version string is the title until isDefined holds.
		this.originalNodeTitle = installationnode.getVersion();
		this.nodeTitle = originalNodeTitle;
		
        // Everything below is wrapped so a failure is only logged; the steps after the failing one
        // are skipped, leaving for example eSeriesRobotFlag at true and stringToGo unset.
        try {
            
            this.installationnode.readRobotConfig();
            // Major version 5 or higher sets the flag; for example major version 5 gives true and
            // major version 3 gives false.
            this.eSeriesRobotFlag = (api.getSoftwareVersion().getMajorVersion() >= 5) ? true : false;
    		// isDefined is called for the title; for the check command it also loads
    		// checkStatusArray from the model.
    		nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();

            try{
                // Fills the parallel gripper lists that setPDUJSON, through putCommandIntoJSON,
                // indexes by GRIPPERID, so it must run before the JSON is built.
                this.updateGripperSelectionList();
            } catch (Exception e){     
                writeLog("Failed to update GripperSelectionList on generatescript: "+e.toString());
                System.out.println(">WS Failed to update GripperSelectionList on generatescript: "+e.toString());
            }
            // setPDUJSON fills jsonToGo from the model and generateJSONString then turns it into
            // stringToGo; the order matters because the string is a snapshot of the object at that
            // moment.
            this.setPDUJSON();
            this.generateJSONString();
            
            // Added only when the JSON steps above did not throw.
            workPiece_options.add("Manual PDU");
        }
		catch (Exception e) {
		    writeLog("Exception in ProgramNode constructor: "+e.toString());
			}
	}	
	
	//Checks if the string is an integer value or not.
	public boolean isInteger(String s) {
	    // Accepts what Integer.parseInt accepts: "42", "-7" and "+5" pass, while "", "4.0", null
	    // and values outside the int range such as "3000000000" fail. Negative numbers pass here
	    // and are rejected later by inputIsValid.
	    try { 
	        Integer.parseInt(s); 
	    } catch(Exception e) { 
	        return false; 
	    }
	    // only got here if we didn't return false
	    return true;
	}
	
	//Stores the number a PDU field holds as an int; a field that holds a variable name leaves its key as it is.
	private void setModelInt(String key, InputTextField field) {
		// Text that is not a number leaves the stored int unchanged, so the model keeps the last
		// number while the slot uses a variable; generateScript and setPDUJSON ignore that number
		// because the slot is not STARTINGVALUE.
		if (isInteger(field.getText())) {
			model.set(key, Integer.parseInt(field.getText()));
		}
	}
	
	//Set value to DataModel
	private void setModelString(String key, String value) {
		// An empty value removes the key, so isSet then reports false and get returns the caller's
		// default.
		if ("".equals(value)) {
			model.remove(key);
		} else {
			model.set(key, value);
		}
	}
	
	/**
	 * Seeds a new node's eight PDU fields with the installation's defaults once and stores the
	 * resulting numbers, together with the HasbeenCreated marker, as one undoable change. Called
	 * from openView's first-time block; setModelOnFirst on the installation node runs on every
	 * call, before the marker is checked.
	 */
	public void onCreationSetValuesToManual(){
	    this.installationnode.setModelOnFirst();

      // HasbeenCreated is stored in the node's model, so reopening a node that already has it
      // keeps the node's own numbers instead of reapplying the installation defaults.
      if (!model.isSet("HasbeenCreated")){
        this.deviceMode_id.setText(Integer.toString(installationnode.getIntDataModel(DEVICEMODE)));
        this.positionTolerance_id.setText(Integer.toString(installationnode.getIntDataModel(TOLERANCE)));
        this.gripForce_id.setText(Integer.toString(installationnode.getIntDataModel(GRIPFORCE)));
        this.velocity_id.setText(Integer.toString(installationnode.getIntDataModel(VELOCITY)));
        this.basePosition_id.setText(Integer.toString(installationnode.getIntDataModel(BASEPOSITION)));
        this.shiftPosition_id.setText(Integer.toString(installationnode.getIntDataModel(SHIFTPOSITION)));
        this.teachPosition_id.setText(Integer.toString(installationnode.getIntDataModel(TEACHPOSITION)));
        this.workPosition_id.setText(Integer.toString(installationnode.getIntDataModel(WORKPOSITION)));

        if (workPosition_id.getText().equals(Integer.toString(installationnode.getIntDataModel(WORKPOSITION)))){
          UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();

          // The model writes go inside recordChanges; setModelInt reads back the texts set just
          // above, so the stored ints equal the installation defaults.
          undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
              model.set("HasbeenCreated", 1);
              setModelInt(DEVICEMODE, deviceMode_id);
              setModelInt(TOLERANCE, positionTolerance_id);
              setModelInt(GRIPFORCE, gripForce_id);
              setModelInt(VELOCITY, velocity_id);
              setModelInt(BASEPOSITION, basePosition_id);
              setModelInt(SHIFTPOSITION, shiftPosition_id);
              setModelInt(TEACHPOSITION, teachPosition_id);
              setModelInt(WORKPOSITION, workPosition_id);
            }
          });
        }
      }
    }

	/**
	 * Gives all 16 check dropdowns the same five options. The list instance is shared, so it is
	 * cleared and refilled instead of appended to, which keeps the options from doubling if this
	 * runs again.
	 */
	public void setSelectionFieldForCheck(){
	    this.check_options.clear();
	    // Any stored selection other than True, False, OR and OR NOT is treated as ignored by
	    // getCheckStatusBreakConditions.
	    check_options.add("Ignore");
        check_options.add("True");
        check_options.add("False");
        check_options.add("OR");
        check_options.add("OR NOT");

        check_HomingOK_id.setItems(check_options);
        check_MotorOn_id.setItems(check_options);
        check_InMotion_id.setItems(check_options);
        check_CompleteMovement_id.setItems(check_options);
        check_jogMinus_id.setItems(check_options);
        check_jogPlus_id.setItems(check_options);
        check_ControllerActive_id.setItems(check_options);
        check_ControllerError_id.setItems(check_options);
        check_BasePosition_id.setItems(check_options);
        check_TeachPosition_id.setItems(check_options);
        check_WorkingPostion_id.setItems(check_options);
        check_Undefined_id.setItems(check_options);
        check_DataTransfer_id.setItems(check_options);
        check_ToBase_id.setItems(check_options);
        check_ToWork_id.setItems(check_options);
        check_Error_id.setItems(check_options);        
	}
	
	  	
	//Copies the current selections of the check drop-down lists into checkStatusArray.
	private void updateCheckStatusCommand() {
		// A dropdown with no selection makes toString throw; entries before it are updated,
		// entries after it keep their old values, and the exception is only logged.
		try{
            this.checkStatusArray[0] = check_HomingOK_id.getSelectedItem().toString();
            this.checkStatusArray[1] = check_MotorOn_id.getSelectedItem().toString();
            this.checkStatusArray[2] = check_InMotion_id.getSelectedItem().toString();
            this.checkStatusArray[3] = check_CompleteMovement_id.getSelectedItem().toString();
            this.checkStatusArray[4] = check_jogMinus_id.getSelectedItem().toString();
            this.checkStatusArray[5] = check_jogPlus_id.getSelectedItem().toString();
            this.checkStatusArray[6] = check_ControllerActive_id.getSelectedItem().toString();
            this.checkStatusArray[7] = check_ControllerError_id.getSelectedItem().toString();
            this.checkStatusArray[8] = check_BasePosition_id.getSelectedItem().toString();
            this.checkStatusArray[9] = check_TeachPosition_id.getSelectedItem().toString();
            this.checkStatusArray[10] = check_WorkingPostion_id.getSelectedItem().toString();
            this.checkStatusArray[11] = check_Undefined_id.getSelectedItem().toString();
            this.checkStatusArray[12] = check_DataTransfer_id.getSelectedItem().toString();
            this.checkStatusArray[13] = check_ToBase_id.getSelectedItem().toString();
            this.checkStatusArray[14] = check_ToWork_id.getSelectedItem().toString();
            this.checkStatusArray[15] = check_Error_id.getSelectedItem().toString();
		} catch (Exception e) {		    
		    writeLog("Exception in updateCheckStatusCommand constructor: "+e.toString());
		}
	}
	
	//Fills the command list with the commands available for the selected gripper's PDU type.
	private void updateCommandOptions() {
		// GRIPPERID indexes the parallel lists filled by updateGripperSelectionList; if they are
		// empty or too short, get throws, the exception is logged, and the dropdown keeps its
		// previous items.
		try{
		    
		    // Out16_In6 offers the full command set, the same list as the default branch.
		    if (gripperPduTypesList.get(model.get(GRIPPERID,0)).equals("Out16_In6")){
        		this.command_options.clear();
        		this.command_options.add(SELECTCOMMANDTEXT);
        		this.command_options.add(GUI_COMMAND_CLOSE);
        		this.command_options.add(GUI_COMMAND_OPEN);
        		this.command_options.add(GUI_COMMAND_PDU);        		
        		this.command_options.add(GUI_COMMAND_MOTOR_ON);
        		this.command_options.add(GUI_COMMAND_MOTOR_OFF);
        		this.command_options.add(GUI_COMMAND_HOMING);
        		this.command_options.add(GUI_COMMAND_RESET_DIRECTION);
        		this.command_options.add(GUI_COMMAND_GET_STAT);
        		this.command_options.add(GUI_COMMAND_RESET_GRIPPER);
        		this.command_options.add(GUI_COMMAND_CHECK_GRIPPER);
		    }
		    else if (gripperPduTypesList.get(model.get(GRIPPERID,0)).equals("Out8_In6")){
                this.command_options.clear();
                this.command_options.add(SELECTCOMMANDTEXT);
                this.command_options.add(GUI_COMMAND_CLOSE);
                this.command_options.add(GUI_COMMAND_OPEN);
                this.command_options.add(GUI_COMMAND_PDU); 
                if (gripperSeriesTypesList.get(model.get(GRIPPERID,0)).equals("GEx5000IL")){}
                else this.command_options.add(GUI_COMMAND_RESET_DIRECTION);
                this.command_options.add(GUI_COMMAND_GET_STAT);
                this.command_options.add(GUI_COMMAND_RESET_GRIPPER);
                this.command_options.add(GUI_COMMAND_CHECK_GRIPPER);
            }
		    else if (gripperPduTypesList.get(model.get(GRIPPERID,0)).equals(DIGITALGRIPPER)){
                this.command_options.clear();
                this.command_options.add(SELECTCOMMANDTEXT);
                this.command_options.add(GUI_COMMAND_OPEN);
                this.command_options.add(GUI_COMMAND_CLOSE);
                this.command_options.add(GUI_COMMAND_GET_STAT);
                this.command_options.add(GUI_COMMAND_RESET_GRIPPER);
                this.command_options.add(GUI_COMMAND_CHECK_GRIPPER);
            }
		    //This is default options.
		    else {
		        this.command_options.clear();
                this.command_options.add(SELECTCOMMANDTEXT);
                this.command_options.add(GUI_COMMAND_CLOSE);
                this.command_options.add(GUI_COMMAND_OPEN);
                this.command_options.add(GUI_COMMAND_PDU);              
                this.command_options.add(GUI_COMMAND_MOTOR_ON);
                this.command_options.add(GUI_COMMAND_MOTOR_OFF);
                this.command_options.add(GUI_COMMAND_HOMING);
                this.command_options.add(GUI_COMMAND_RESET_DIRECTION);
                this.command_options.add(GUI_COMMAND_GET_STAT);
                this.command_options.add(GUI_COMMAND_RESET_GRIPPER);
                this.command_options.add(GUI_COMMAND_CHECK_GRIPPER);
		    }
		    
			
            // Each branch starts with clear, so commands offered for a previously selected gripper
            // do not remain.
            this.commandSelectionList_id.setItems(command_options);	
		} catch (Exception e) {
		    writeLog("Exception in updateCommandOptions(): "+e.toString());
		}

	}	

	/**
	 * Decides whether the node is complete enough to take its command and gripper as title. It has
	 * a side effect: for the check command it replaces checkStatusArray with the stored array and
	 * turns null entries into "Ignore".
	 */
	public boolean isDefined() {
	    boolean check_array_flag = false;
        boolean retFlag = false;
		// A missing command, gripper name or gripper id, or the placeholder command, means not
		// defined.
		if (!model.isSet(COMMAND) || !model.isSet(GRIPPERNAME) || !model.isSet(GRIPPERID) || model.get(COMMAND, "").equals(SELECTCOMMANDTEXT)) {
			retFlag = false;
		} else {
		    // The check command also needs at least one bit that is not ignored: all sixteen at
		    // "Ignore" gives false, while a single "True" or "OR NOT" gives true. The test uses
		    // contains, so any entry that contains the text Ignore counts as ignored.
		    if (model.get(COMMAND, "").equals(GUI_COMMAND_CHECK_GRIPPER)){
		       checkStatusArray = model.get(CHECKARRAY, checkStatusArray);
		        for(int i=0; i<checkStatusArray.length;i++){
		            if(checkStatusArray[i] == null){ checkStatusArray[i] = "Ignore";}
		            if(!checkStatusArray[i].contains(CHECKSTATUSOPTIONS[0])){
		                check_array_flag = true;
		                
		            }
                }
                retFlag = check_array_flag;
            } else{retFlag = true;}
		    
		}
		return retFlag;
	}
	
	//Returns nodeTitle. This is written on the nodeTemplate in the program Tree.
	public String getTitle() {
		return this.nodeTitle;
	}
	
    /**
     * Enables a PDU text field only when its dropdown shows "Using numbers"; otherwise the field
     * shows the variable name and stays read-only. For velocity, base, shift and work the field
     * also depends on a dropdown's enabled state, which updatePduViewInManualPage sets per PDU
     * type, so that method must run first. A dropdown without a selection makes equals throw to
     * the caller.
     */
    public void updatePDUEnabling() {
        
        if (device_Mode_list_pdu_id.getSelectedItem().equals("Using numbers")){
            deviceMode_id.setEnabled(true);
        } else {
            deviceMode_id.setEnabled(false);
        }
        if (positionTolerance_list_pdu_id.getSelectedItem().equals("Using numbers")){
            positionTolerance_id.setEnabled(true);
        } else {
            positionTolerance_id.setEnabled(false);
        }
        if (gripForce_list_pdu_id.getSelectedItem().equals("Using numbers")){
            gripForce_id.setEnabled(true);
        } else {
            gripForce_id.setEnabled(false);
        }
        if (velocity_list_pdu_id.getSelectedItem().equals("Using numbers")){
            if(velocity_list_pdu_id.isEnabled()){
                velocity_id.setEnabled(true);
            } else {
                velocity_id.setEnabled(false);
            }
        } else {
            velocity_id.setEnabled(false);
        }
        if (basePosition_list_pdu_id.getSelectedItem().equals("Using numbers")){
            if(shiftPosition_list_pdu_id.isEnabled()){
                basePosition_id.setEnabled(true);
            } else {
                basePosition_id.setEnabled(false);
            }
        } else {
            basePosition_id.setEnabled(false);
        }
        if (shiftPosition_list_pdu_id.getSelectedItem().equals("Using numbers")){
            if(shiftPosition_list_pdu_id.isEnabled()){
                shiftPosition_id.setEnabled(true);
            } else {
                shiftPosition_id.setEnabled(false);
            }
        } else {
            shiftPosition_id.setEnabled(false);
        }
        if (teachPosition_list_pdu_id.getSelectedItem().equals("Using numbers")){
            teachPosition_id.setEnabled(true);
        } else {
            teachPosition_id.setEnabled(false);
        }
        if (workPosition_list_pdu_id.getSelectedItem().equals("Using numbers")){
            if(workPosition_list_pdu_id.isEnabled()){
                workPosition_id.setEnabled(true);
            } else {
                workPosition_id.setEnabled(false);
            }
        } else {
            workPosition_id.setEnabled(false);
        }
        
        
    }

	//Always reports the html as created
	private boolean checkHtmlCreated(){
		return true;
	}	
	
    /**
     * Called when the node's view is shown; refreshes every control from the model and, for a node
     * with no gripper stored yet, stores the gripper shown in the list.
     */
    public void openView() {
        
        // Both flags make isUserPerformedAction return false until the refresh ends, so the
        // selections made below do not come back as user edits.
        this.openViewIsRunning  = true;
        this.viewIsClosed = false;
        
    	try{
    		// First-time setup runs once per instance; generateHTMLArrays sets html_created before
    		// the logo is loaded and the defaults are applied, so if a later step throws, the
    		// setup is not retried on the next open.
    		if(html_created == false){
    			generateHTMLArrays();
    			this.setSelectionFieldForCheck();
                logo_id.setImage(ImageIO.read(this.getClass().getResource("/images/logo.png")));
                this.onCreationSetValuesToManual();

            }
    	}catch(Exception e){		
			writeLog("Exception openView HtmlCreate e = " + e.toString());
    	}
        try{
            // Order matters: the gripper lists must be filled before updateCommandOptions and the
            // enabling code index them by GRIPPERID; loadFieldsFromDataModel refreshes
            // globalVariableArray before updateVariableSelect selects variables from it; and
            // updateCommandView runs last because it reads the command selection made by
            // loadFieldsFromDataModel.
            this.updateGripperSelectionList();
            this.updateCommandOptions();
            this.loadFieldsFromDataModel();
            this.updateVariableSelect(); 
            this.updateCommandView();
            
            // A node with no stored gripper takes the one currently shown in the list, index 0
            // because GRIPPERID was unset when the list was selected, and then computes its title.
            if(!model.isSet(GRIPPERID)){
                UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.set(GRIPPERID,gripperSelectionList_id.getSelectedIndex());
                        model.set(GRIPPERNAME,gripperSelectionList_id.getSelectedItem().toString()); 
                        nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                    }
                    
                });    
            } else {
                // For a node that already has a gripper, only the title is recomputed, and COMMAND
                // is stored again with its current value inside the recorded block.
                UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                        model.set(COMMAND,model.get(COMMAND, ""));
                    }
                    
                });
            }            
        } catch (Exception e) {
            writeLog("ERROR: openView: Exception "+e.toString());
        }
        // Reset after both try blocks, which catch every Exception, so the handlers are active
        // again even when the refresh failed.
        this.openViewIsRunning  = false;
    }
    
    /**
     * Disables the handlers through isUserPerformedAction until the next openView.
     */
    public void closeView() {
        this.viewIsClosed = true;
    }
    
	/**
	 * Turns each variable-backed slot's placeholder in stringToGo into a URScript string
	 * concatenation. With globalVariableArray[1] set to tol, the text 'PlaceHolderValue2' becomes
	 * " + to_str(tol) +", which closes the surrounding literal, appends the variable's value as
	 * text and reopens the literal. Slots at STARTINGVALUE keep their numbers, and stringToGo must
	 * be set or replace throws.
	 */
	private String changePDUmidScriptJava() {
		String newString = stringToGo;
		for(int i=0; i<globalVariableArray.length;i++){
			if(!globalVariableArray[i].equals(STARTINGVALUE)){
				newString = newString.replace("'"+placeHolderValueArray[i]+"'", "\" + to_str("+globalVariableArray[i]+") +\"");
			}
		}
		return newString;
	}
	
	/**
	 * Stores the current numeric fields in the model and then rebuilds jsonToGo from the model;
	 * setPDUModel runs first so setPDUJSON sees the new numbers. Failures are only logged.
	 */
	private void updateUrScript() {
		try{
		    this.setPDUModel();
			this.setPDUJSON();
		} catch (Exception e) {
			writeLog("ERROR: ProgramNode: onUpdate: Exception "+e.toString());
		}
	}	
	
    /**
     * Emits URScript that reads one line from the socket named Z_socket and sets the named script
     * variable to True only when the line is exactly "TRUE", otherwise False; the socket must
     * already be open when that script runs.
     */
    private void writeToUrScriptBoolean(String z_valueName, ScriptWriter writer){
        writer.appendLine("originalBoolean = socket_read_line(\"Z_socket\")");
        writer.appendLine("if originalBoolean == \"TRUE\":");
        writer.appendLine(z_valueName+" = True");
        writer.appendLine("else:");
        writer.appendLine(z_valueName+" = False");
        writer.appendLine("end");
    }	
	
    /**
     * Same conversion as writeToUrScriptBoolean, but for an existing script expression; z_value is
     * pasted in verbatim as script text.
     */
    private void writeToUrScriptBooleanX(String z_valueName, ScriptWriter writer, String z_value){
        writer.appendLine("originalBoolean = "+z_value+"");
        writer.appendLine("if originalBoolean == \"TRUE\":");
        writer.appendLine(z_valueName+" = True");
        writer.appendLine("else:");
        writer.appendLine(z_valueName+" = False");
        writer.appendLine("end");
    } 
    
    /**
     * Emits a plain script assignment; both arguments are inserted as script text, not quoted.
     */
    private void writeToUrScriptStringX(String z_valueName, ScriptWriter writer, String z_value){
        writer.appendLine(z_valueName+" = "+z_value+"");
    }    
    
    /**
     * Like writeToUrScriptBooleanX, with a guard for use inside a script loop: an empty value
     * makes the loop sync and continue with its next pass, so the emitted code only works inside a
     * while or for body.
     */
    private void writeToUrScriptBooleanXForLoop(String z_valueName, ScriptWriter writer, String z_value){
        writer.appendLine("if str_empty("+z_value+"):");
        writer.appendLine("sync()");
        writer.appendLine("continue");
        writer.appendLine("end");
        writer.appendLine("originalBoolean = "+z_value+"");
        writer.appendLine("if originalBoolean == \"TRUE\":");
        writer.appendLine(z_valueName+" = True");
        writer.appendLine("else:");
        writer.appendLine(z_valueName+" = False");
        writer.appendLine("end");
    } 
    
    /**
     * String version of the same loop guard; the value is assigned unchanged once it is not empty.
     */
    private void writeToUrScriptStringXForLoop(String z_valueName, ScriptWriter writer, String z_value){
        writer.appendLine("if str_empty("+z_value+"):");
        writer.appendLine("  sync()");
        writer.appendLine("  continue");
        writer.appendLine("end");
        writer.appendLine(z_valueName+" = "+z_value+"");
    }       
    
    /**
     * Emits URScript that sends one command string to a process listening on local port 12446 and
     * waits for its binary reply. breakCondition must be an if-header ending in a colon; its body
     * and end are emitted here and it is evaluated against the status variables unpacked just
     * before it. Afterwards Z_CommandFailFlag tells failure, and Z_ZInternalUse holds "0000" after
     * a matched reply or one of the four-digit codes set in the failure branches.
     */
    private void writeToUrScriptSocketRead(String z_socketName, String stringToGo, String breakCondition, ScriptWriter writer){
        writer.appendLine("    Z_open = False");
        writer.appendLine("    Z_continueFlag = True");
        writer.appendLine("    Z_retry_cnt = 0");
        writer.appendLine("    Z_retry_cnt_ = 0");
        writer.appendLine("    Z_CommandFailFlag = False");
        writer.appendLine("    while Z_continueFlag:");
        // While the open fails, the script waits 0.05 s and tries again; after 101 failed retries,
        // roughly 5 s, it sets the fail flag and leaves both loops.
        writer.appendLine("      Z_open = socket_open(\"127.0.0.1\",12446,\""+z_socketName+"\")");
        writer.appendLine("      while Z_open == False:");
        writer.appendLine("        sleep(0.05)");
        writer.appendLine("        Z_open = socket_open(\"127.0.0.1\",12446,\""+z_socketName+"\")");
        writer.appendLine("        Z_retry_cnt = Z_retry_cnt + 1");
        writer.appendLine("        if (Z_retry_cnt > 100):");
        writer.appendLine("          Z_ZInternalUse = \"9999\"");
        writer.appendLine("          Z_CommandFailFlag = True");
        writer.appendLine("          Z_continueFlag = False");
        writer.appendLine("          break");
        writer.appendLine("        end");
        writer.appendLine("      end");
        writer.appendLine("      if (Z_CommandFailFlag == False):");
        writer.appendLine("        Z_continueFlag = True");
        writer.appendLine("        Z_retry_cnt = 0");
        writer.appendLine("        Z_send_success = False");
        // Emits the assignment of the passed text to the script variable stringToGo, which the
        // send below uses; the passed text must already be a complete script string literal, such
        // as the one generateJSONString builds.
        writer.assign("        stringToGo", stringToGo);
        writer.appendLine("        Z_send_success = socket_send_string(stringToGo,\""+z_socketName+"\")");
        // While the send reports failure, the loop waits 0.05 s per count, starting from the
        // counter reset above, and gives up after 101 counts.
        writer.appendLine("        while Z_send_success == False:");
        writer.appendLine("          sleep(0.05)");
        writer.appendLine("          Z_retry_cnt = Z_retry_cnt + 1");
        writer.appendLine("          if (Z_retry_cnt > 100):");
        writer.appendLine("            Z_ZInternalUse = \"9998\"");
        writer.appendLine("            Z_CommandFailFlag = True");
        writer.appendLine("            Z_continueFlag = False");
        writer.appendLine("            break");
        writer.appendLine("          end");
        writer.appendLine("        end");
        writer.appendLine("        Z_continueFlagRead = True");
        writer.appendLine("        while Z_continueFlagRead:");
        // In URScript, element 0 of the returned list is the number of integers read, so 0 means
        // nothing arrived and ends this read pass. Elements 1 to 4 are the four integers: the
        // feedback word, whose bit 31 must be clear, the status word, the diagnosis and the
        // position.
        writer.appendLine("          Z_originalRead = socket_read_binary_integer(4, \""+z_socketName+"\")");
        writer.appendLine("          if (Z_originalRead[0] != 0):    ");
        writer.appendLine("            Z_feedbackWordBits = integer_to_binary_list(Z_originalRead[1])");
        writer.appendLine("            if (Z_feedbackWordBits[31] == False):");
        writer.appendLine("              Z_statusword_as_int = Z_originalRead[2]");
        // integer_to_binary_list lists the bits least significant first, so bit i of the status
        // word lands in the variable named CHECKSTATUSSRING[i].
        writer.appendLine("              Z_StatusWordBits = integer_to_binary_list(Z_statusword_as_int)");
        writer.appendLine("              Z_HomingOk = Z_StatusWordBits[0]");
        writer.appendLine("              Z_MotorOn = Z_StatusWordBits[1]");
        writer.appendLine("              Z_InMotion = Z_StatusWordBits[2]");
        writer.appendLine("              Z_CompleteMovement = Z_StatusWordBits[3]");
        writer.appendLine("              Z_JogMinus = Z_StatusWordBits[4]");
        writer.appendLine("              Z_JogPlus = Z_StatusWordBits[5]");
        writer.appendLine("              Z_ControlSystemActive = Z_StatusWordBits[6]");
        writer.appendLine("              Z_ControllerError = Z_StatusWordBits[7]");
        writer.appendLine("              Z_AtBasePosition = Z_StatusWordBits[8]");
        writer.appendLine("              Z_AtTeachPosition = Z_StatusWordBits[9]");
        writer.appendLine("              Z_AtWorkPosition = Z_StatusWordBits[10]");
        writer.appendLine("              Z_UndefinedPosition = Z_StatusWordBits[11]");
        writer.appendLine("              Z_DataTransferOk = Z_StatusWordBits[12]");
        writer.appendLine("              Z_ControlWord0x100 = Z_StatusWordBits[13]");
        writer.appendLine("              Z_ControlWord0x200 = Z_StatusWordBits[14]");
        writer.appendLine("              Z_Error  = Z_StatusWordBits[15]");
        writer.appendLine("              Z_ActualPosition  = Z_originalRead[4]");
        writer.appendLine("              Z_ActualPosition_T  = to_str(Z_ActualPosition)");
        writer.appendLine("              Z_Diagnosis = Z_originalRead[3]");
        // The caller's condition decides when the reply is final; until it holds, the read loop
        // reads again on the same socket without sending again.
        writer.appendLine("              "+breakCondition);
        writer.appendLine("                Z_CommandFailFlag = False");
        writer.appendLine("                Z_continueFlag = False");
        writer.appendLine("                Z_continueFlagRead = False");
        writer.appendLine("                Z_ZInternalUse = \"0000\"");
        writer.appendLine("                break");
        writer.appendLine("              end");
        writer.appendLine("            else:");
        writer.appendLine("              Z_ZInternalUse = \"9995\"");
        writer.appendLine("              Z_continueFlagRead = False");
        writer.appendLine("            end");
        writer.appendLine("          else:");
        writer.appendLine("            Z_ZInternalUse = \"9996\"");        
        writer.appendLine("            Z_continueFlagRead = False");
        writer.appendLine("          end");
        writer.appendLine("        end");
        // Each finished read pass counts; on the eleventh the command ends as failed. Between
        // passes the socket is closed and, after 0.05 s, reopened by the outer loop.
        writer.appendLine("        Z_retry_cnt_ = Z_retry_cnt_ + 1");
        writer.appendLine("        if (Z_retry_cnt_ > 10):");
        writer.appendLine("          Z_continueFlag = False");
        writer.appendLine("          Z_CommandFailFlag = True");
        writer.appendLine("          Z_ZInternalUse = \"9997\"");
        writer.appendLine("          break");
        writer.appendLine("        end");
        writer.appendLine("        socket_close(\""+z_socketName+"\")");
        writer.appendLine("        sleep(0.05)    ");
        writer.appendLine("      end");
        writer.appendLine("    end");
        writer.appendLine("    socket_close(\""+z_socketName+"\")");        
        
    }    
    
    /**
     * Emits the same script as writeToUrScriptSocketRead; the only difference is the name of the
     * send flag, send_success instead of Z_send_success.
     */
    private void writeToUrScriptSocketReadNoStatus(String z_socketName, String stringToGo, String breakCondition, ScriptWriter writer){
        writer.appendLine("    Z_open = False");
        writer.appendLine("    Z_continueFlag = True");
        writer.appendLine("    Z_retry_cnt = 0");
        writer.appendLine("    Z_retry_cnt_ = 0");
        writer.appendLine("    Z_CommandFailFlag = False");
        writer.appendLine("    while Z_continueFlag:");
        writer.appendLine("      Z_open = socket_open(\"127.0.0.1\",12446,\""+z_socketName+"\")");
        writer.appendLine("      while Z_open == False:");
        writer.appendLine("        sleep(0.05)");
        writer.appendLine("        Z_open = socket_open(\"127.0.0.1\",12446,\""+z_socketName+"\")");
        writer.appendLine("        Z_retry_cnt = Z_retry_cnt + 1");
        writer.appendLine("        if (Z_retry_cnt > 100):");
        writer.appendLine("          Z_ZInternalUse = \"9999\"");
        writer.appendLine("          Z_CommandFailFlag = True");
        writer.appendLine("          Z_continueFlag = False");
        writer.appendLine("          break");
        writer.appendLine("        end");
        writer.appendLine("      end");
        writer.appendLine("      if (Z_CommandFailFlag == False):");
        writer.appendLine("        Z_continueFlag = True");
        writer.appendLine("        Z_retry_cnt = 0");
        writer.appendLine("        send_success = False");
        writer.assign("        stringToGo", stringToGo);
        writer.appendLine("        send_success = socket_send_string(stringToGo,\""+z_socketName+"\")");
        writer.appendLine("        while send_success == False:");
        writer.appendLine("          sleep(0.05)");
        writer.appendLine("          Z_retry_cnt = Z_retry_cnt + 1");
        writer.appendLine("          if (Z_retry_cnt > 100):");
        writer.appendLine("            Z_ZInternalUse = \"9998\"");
        writer.appendLine("            Z_CommandFailFlag = True");
        writer.appendLine("            Z_continueFlag = False");
        writer.appendLine("            break");
        writer.appendLine("          end");
        writer.appendLine("        end");
        writer.appendLine("        Z_continueFlagRead = True");
        writer.appendLine("        while Z_continueFlagRead:");
        writer.appendLine("          Z_originalRead = socket_read_binary_integer(4, \""+z_socketName+"\")");
        writer.appendLine("          if (Z_originalRead[0] != 0):    ");
        writer.appendLine("            Z_feedbackWordBits = integer_to_binary_list(Z_originalRead[1])");
        writer.appendLine("            if (Z_feedbackWordBits[31] == False):");
        writer.appendLine("              Z_statusword_as_int = Z_originalRead[2]");
        writer.appendLine("              Z_StatusWordBits = integer_to_binary_list(Z_statusword_as_int)");
        writer.appendLine("              Z_HomingOk = Z_StatusWordBits[0]");
        writer.appendLine("              Z_MotorOn = Z_StatusWordBits[1]");
        writer.appendLine("              Z_InMotion = Z_StatusWordBits[2]");
        writer.appendLine("              Z_CompleteMovement = Z_StatusWordBits[3]");
        writer.appendLine("              Z_JogMinus = Z_StatusWordBits[4]");
        writer.appendLine("              Z_JogPlus = Z_StatusWordBits[5]");
        writer.appendLine("              Z_ControlSystemActive = Z_StatusWordBits[6]");
        writer.appendLine("              Z_ControllerError = Z_StatusWordBits[7]");
        writer.appendLine("              Z_AtBasePosition = Z_StatusWordBits[8]");
        writer.appendLine("              Z_AtTeachPosition = Z_StatusWordBits[9]");
        writer.appendLine("              Z_AtWorkPosition = Z_StatusWordBits[10]");
        writer.appendLine("              Z_UndefinedPosition = Z_StatusWordBits[11]");
        writer.appendLine("              Z_DataTransferOk = Z_StatusWordBits[12]");
        writer.appendLine("              Z_ControlWord0x100 = Z_StatusWordBits[13]");
        writer.appendLine("              Z_ControlWord0x200 = Z_StatusWordBits[14]");
        writer.appendLine("              Z_Error  = Z_StatusWordBits[15]");
        writer.appendLine("              Z_ActualPosition  = Z_originalRead[4]");
        writer.appendLine("              Z_ActualPosition_T  = to_str(Z_ActualPosition)");
        writer.appendLine("              Z_Diagnosis = Z_originalRead[3]");
        writer.appendLine("              "+breakCondition);
        writer.appendLine("                Z_CommandFailFlag = False");
        writer.appendLine("                Z_continueFlag = False");
        writer.appendLine("                Z_continueFlagRead = False");
        writer.appendLine("                Z_ZInternalUse = \"0000\"");
        writer.appendLine("                break");
        writer.appendLine("              end");
        writer.appendLine("            else:");
        writer.appendLine("              Z_ZInternalUse = \"9995\"");
        writer.appendLine("              Z_continueFlagRead = False");
        writer.appendLine("            end");
        writer.appendLine("          else:");
        writer.appendLine("            Z_ZInternalUse = \"9996\"");        
        writer.appendLine("            Z_continueFlagRead = False");
        writer.appendLine("          end");
        writer.appendLine("        end");
        writer.appendLine("        Z_retry_cnt_ = Z_retry_cnt_ + 1");
        writer.appendLine("        if (Z_retry_cnt_ > 10):");
        writer.appendLine("          Z_continueFlag = False");
        writer.appendLine("          Z_CommandFailFlag = True");
        writer.appendLine("          Z_ZInternalUse = \"9997\"");
        writer.appendLine("          break");
        writer.appendLine("        end");
        writer.appendLine("        socket_close(\""+z_socketName+"\")");
        writer.appendLine("        sleep(0.05)    ");
        writer.appendLine("      end");
        writer.appendLine("    end");
        writer.appendLine("    socket_close(\""+z_socketName+"\")");        
        
    }    
	
	/**
	 * Returns the text before the first occurrence of word, e.g. ("Z_Work:gripper", ":") gives
	 * "Z_Work". If word does not occur, indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException; a null input throws NullPointerException.
	 */
	public static String removeAfterWord(String input, String word) {
        return input.substring(0, input.indexOf(word));
    }
	
	//Generate urScript code.
    public void generateScript(ScriptWriter writer) {
        
        try {
            
            // The gripper id becomes the first argument of each emitted call as a decimal literal,
            // e.g. id 2 gives z_fcn_motor_on_cap(2). Each command emits one call, and the negation
            // of its result goes into Z_CommandFailFlag.
            String dev_nr = ""+model.get(GRIPPERID,0);
            String selectedCommand = model.get(COMMAND,"");
            if (selectedCommand.equals(GUI_COMMAND_CLOSE)){
                // The series lookup indexes the parallel list by GRIPPERID, so the gripper lists
                // must already be filled; only the exact string 5000IL selects the ge5000 variant.
                String series = gripperSeriesTypesList.get(model.get(GRIPPERID,0)).toString();
                
                if(series.equals("5000IL")){
                    writer.appendLine("  Z_CommandFailFlag = not(z_fcn_work_ge5000_cap("+dev_nr+"))");
                }
                else {
                    writer.appendLine("  Z_CommandFailFlag = not(z_fcn_work_cap("+dev_nr+"))");
                }    
            } 
            else if (selectedCommand.equals(GUI_COMMAND_OPEN)){
                String series = gripperSeriesTypesList.get(model.get(GRIPPERID,0)).toString();
                
                if(series.equals("5000IL")){
                    writer.appendLine("  Z_CommandFailFlag = not(z_fcn_base_ge5000_cap("+dev_nr+"))"); 
                }
                else {
                    writer.appendLine("  Z_CommandFailFlag = not(z_fcn_base_cap("+dev_nr+"))"); 
                }
                
            }
            else if (selectedCommand.equals(GUI_COMMAND_PDU)){
                String pdu_data =  "";
                String pdu_base_pos =  "";
                String pdu_teach_pos =  "";
                String pdu_work_pos =  "";
                String pdu_shift_pos =  "";
                String pdu_grip_force =  "";
                String pdu_velo =  "";
                String pdu_pos_tol =  "";
                String pdu_dev_mode =  "";
                // Each argument is built as script text: a slot at STARTINGVALUE contributes its
                // stored number, otherwise the variable name, which the script evaluates when it
                // runs.
                String pdu_work_piece_nr =  ""+(model.get(WORKPIECE,0));    

                // Only work piece 0 emits a PDU call; for any other stored WORKPIECE the node
                // emits only the trailing sync.
                if ((model.get(WORKPIECE,0)) == 0){
                    if(globalVariableArray[0].equals(STARTINGVALUE)){
                        pdu_dev_mode =  pdu_dev_mode+ (model.get(DEVICEMODE,0));
                    }
                    else {
                        pdu_dev_mode = pdu_dev_mode+ globalVariableArray[0];
                    }
                    if(globalVariableArray[1].equals(STARTINGVALUE)){
                        pdu_pos_tol =  pdu_pos_tol+ (model.get(TOLERANCE,0));
                    }
                    else {
                        pdu_pos_tol = pdu_pos_tol+ globalVariableArray[1];
                    }
                    if(globalVariableArray[2].equals(STARTINGVALUE)){
                        pdu_grip_force =  pdu_grip_force+ (model.get(GRIPFORCE,0));
                    }
                    else {
                        pdu_grip_force = pdu_grip_force+ globalVariableArray[2];
                    }
                    if(globalVariableArray[3].equals(STARTINGVALUE)){
                        pdu_velo =  pdu_velo+ (model.get(VELOCITY,0));
                    }
                    else {
                        pdu_velo = pdu_velo+ globalVariableArray[3];
                    }                    
                    if(globalVariableArray[4].equals(STARTINGVALUE)){
                        pdu_base_pos =  pdu_base_pos+ (model.get(BASEPOSITION,0));
                    }
                    else {
                        pdu_base_pos = pdu_base_pos+ globalVariableArray[4];
                    }    
                    if(globalVariableArray[5].equals(STARTINGVALUE)){
                        pdu_shift_pos =  pdu_shift_pos+ (model.get(SHIFTPOSITION,0));
                    }
                    else {
                        pdu_shift_pos = pdu_shift_pos+ globalVariableArray[5];                        
                    }                       
                    if(globalVariableArray[6].equals(STARTINGVALUE)){
                        pdu_teach_pos =  pdu_teach_pos+ (model.get(TEACHPOSITION,0));
                    }
                    else {
                        pdu_teach_pos = pdu_teach_pos+ globalVariableArray[6];
                    } 
                    if(globalVariableArray[7].equals(STARTINGVALUE)){
                        pdu_work_pos =  pdu_work_pos+ (model.get(WORKPOSITION,0));
                    }
                    else {
                        pdu_work_pos = pdu_work_pos+ globalVariableArray[7];
                    }                    
                    
                    // The argument order is id, base, teach, work, shift, grip force, velocity,
                    // tolerance, device mode, work piece, which differs from the slot order of
                    // globalVariableArray. For example id 1, base 100, teach 200, work 300, shift
                    // 50, force 80, velocity 60, tolerance on variable tol and mode 3 give
                    // z_fcn_write_pdu_cap(1, 100, 200, 300, 50, 80, 60, tol, 3, 0).
                    pdu_data =  "("+dev_nr+", "+pdu_base_pos+", "+pdu_teach_pos+", "+pdu_work_pos+", "+pdu_shift_pos+", "+pdu_grip_force+", "+pdu_velo+", "+pdu_pos_tol+", "+pdu_dev_mode+", "+pdu_work_piece_nr+")";
                    writer.appendLine("  Z_CommandFailFlag = not(z_fcn_write_pdu_cap" + pdu_data + ")");
                    
                } 
            } 
            else if (selectedCommand.equals(GUI_COMMAND_MOTOR_ON)){
                
                writer.appendLine("  Z_CommandFailFlag = not(z_fcn_motor_on_cap("+dev_nr+"))");

            } 
            else if (selectedCommand.equals(GUI_COMMAND_MOTOR_OFF)){
                writer.appendLine("  Z_CommandFailFlag = not(z_fcn_motor_off_cap("+dev_nr+"))");

            } 
            else if (selectedCommand.equals(GUI_COMMAND_RESET_GRIPPER)){
                writer.appendLine("  Z_CommandFailFlag = not(z_fcn_reset_gripper_cap("+dev_nr+"))");

            } 
            else if (selectedCommand.equals(GUI_COMMAND_HOMING)){
                writer.appendLine("  Z_CommandFailFlag = not(z_fcn_homing_outside_cap("+dev_nr+"))");

            } 
            else if (selectedCommand.equals(GUI_COMMAND_RESET_DIRECTION)){
                writer.appendLine("  Z_CommandFailFlag = not(z_fcn_reset_direction_cap("+dev_nr+"))");

            } 
            else if (selectedCommand.equals(GUI_COMMAND_GET_STAT)){
                writer.appendLine("  Z_CommandFailFlag = not(z_fcn_get_status_cap("+dev_nr+"))");
            } else if (selectedCommand.equals(GUI_COMMAND_CHECK_GRIPPER)){
                // When every bit is ignored the condition is empty and no polling loop is emitted.
                String checkStatusBreakConditions = getCheckStatusBreakConditions();
                if (!checkStatusBreakConditions.equals("")){                    
                    // The emitted loop starts a timeout counter with 4000, polls the status, and
                    // leaves when the built condition holds or the status call fails; otherwise it
                    // sleeps 0.01 s and ticks the counter, and a timeout sets the fail flag and
                    // shows a blocking error popup. The condition line ends in a colon, so break
                    // and end are emitted after it.
                    writer.appendLine("  z_fcn_init_timeout_counter_cap(4000)");
                    writer.appendLine("  while (1):");
                    writer.appendLine("    Z_CommandFailFlag = not(z_fcn_get_status_cap("+dev_nr+"))");
                    writer.appendLine("    if (Z_CommandFailFlag == False):");
                    writer.appendLine("      "+checkStatusBreakConditions);
                    writer.appendLine("        break");
                    writer.appendLine("      end");
                    writer.appendLine("    else:");
                    writer.appendLine("      break");
                    writer.appendLine("    end");
                    writer.appendLine("    sleep(0.01)");
                    writer.appendLine("    z_time_out_err = z_fcn_timeout_counter_tick_cap()");
                    writer.appendLine("    if (z_time_out_err == True):");
                    writer.appendLine("      Z_CommandFailFlag = True");
                    writer.appendLine("      popup(\"<html>Timeout for the command has occurred. <br>The gripper is not in the requested position.</html>\", title=\"Z_check_status\", error=True, blocking=True)");
                    writer.appendLine("      break");
                    writer.appendLine("    end");
                    writer.appendLine("  end");
                }
            }
            
        } catch (Exception e) {
            System.out.println("> generateScript() Exception: "+e.toString());
        }
        
        // Appended outside the try, so every call ends with sync(), even for the placeholder
        // command, a non-zero work piece or an exception above.
        writer.appendLine("sync()");
    }
    
    /**
     * Replaces checkStatusArray with the stored array when CHECKARRAY is set, the current array
     * serving as default otherwise, and fills null entries with "Ignore" so the condition builder
     * and the dropdown selection never see null.
     */
    private void loadCheckFromDataModel() {
        this.checkStatusArray = model.get(CHECKARRAY, checkStatusArray);
        for(int i=0; i<checkStatusArray.length;i++){
            if(checkStatusArray[i] == null){ checkStatusArray[i] = "Ignore";}
        }
    }    

	/**
	 * Entry point used by loadFieldsFromDataModel; all work happens in
	 * updateCheckControlsEnabling.
	 */
	private void updateCheckControls(String[] checkStatus) {
        this.updateCheckControlsEnabling(checkStatus);
	}    
	
    /**
     * Shows the check selections and enables only the bits usable with the gripper's series:
     * 2000IL and 5000IL force some bits to "Ignore" and disable them, while 6000IL and any other
     * series show and enable all 16. An empty gripper list makes the series lookup throw to the
     * caller.
     */
    private void updateCheckControlsEnabling(String[] checkStatus) {
        
        // series_i stays 0 for any unmatched series string, which selects the default case.
        int series_i = 0;
        String series = gripperSeriesTypesList.get(model.get(GRIPPERID,0)).toString();
        if(series.equals("2000IL")){ series_i = 2000;}
        if(series.equals("5000IL")){ series_i = 5000;}
        if(series.equals("6000IL")){ series_i = 6000;}
        switch (series_i){
            // 2000IL: the homing, motor, motion, complete-movement, jog and controller-error bits
            // are forced to Ignore and disabled; bit 6 and bits 8 to 15 keep their stored
            // selections and stay editable.
            case 2000:
                //ge2000
                this.check_HomingOK_id.selectItem("Ignore");
                this.check_MotorOn_id.selectItem("Ignore");
                this.check_InMotion_id.selectItem("Ignore");
                this.check_CompleteMovement_id.selectItem("Ignore");
                this.check_jogMinus_id.selectItem("Ignore");
                this.check_jogPlus_id.selectItem("Ignore");
                this.check_ControllerActive_id.selectItem(checkStatus[6]);
                this.check_ControllerError_id.selectItem("Ignore");
                this.check_BasePosition_id.selectItem(checkStatus[8]);
                this.check_TeachPosition_id.selectItem(checkStatus[9]);
                this.check_WorkingPostion_id.selectItem(checkStatus[10]);
                this.check_Undefined_id.selectItem(checkStatus[11]);
                this.check_DataTransfer_id.selectItem(checkStatus[12]);
                this.check_ToBase_id.selectItem(checkStatus[13]);
                this.check_ToWork_id.selectItem(checkStatus[14]);
                this.check_Error_id.selectItem(checkStatus[15]);                
                this.check_HomingOK_id.setEnabled(false);
                this.check_MotorOn_id.setEnabled(false);
                this.check_InMotion_id.setEnabled(false);
                this.check_CompleteMovement_id.setEnabled(false);
                this.check_jogMinus_id.setEnabled(false);
                this.check_jogPlus_id.setEnabled(false);
                this.check_ControllerActive_id.setEnabled(true);
                this.check_ControllerError_id.setEnabled(false);
                this.check_BasePosition_id.setEnabled(true);
                this.check_TeachPosition_id.setEnabled(true);
                this.check_WorkingPostion_id.setEnabled(true);
                this.check_Undefined_id.setEnabled(true);
                this.check_DataTransfer_id.setEnabled(true);
                this.check_ToBase_id.setEnabled(true);
                this.check_ToWork_id.setEnabled(true);
                this.check_Error_id.setEnabled(true);        
            break;
            // 5000IL: as for 2000IL, but bits 13 and 14 are also forced to Ignore and disabled.
            case 5000:
                //ge5000
                this.check_HomingOK_id.selectItem("Ignore");
                this.check_MotorOn_id.selectItem("Ignore");
                this.check_InMotion_id.selectItem("Ignore");
                this.check_CompleteMovement_id.selectItem("Ignore");
                this.check_jogMinus_id.selectItem("Ignore");
                this.check_jogPlus_id.selectItem("Ignore");
                this.check_ControllerActive_id.selectItem(checkStatus[6]);
                this.check_ControllerError_id.selectItem("Ignore");
                this.check_BasePosition_id.selectItem(checkStatus[8]);
                this.check_TeachPosition_id.selectItem(checkStatus[9]);
                this.check_WorkingPostion_id.selectItem(checkStatus[10]);
                this.check_Undefined_id.selectItem(checkStatus[11]);
                this.check_DataTransfer_id.selectItem(checkStatus[12]);
                this.check_ToBase_id.selectItem("Ignore");
                this.check_ToWork_id.selectItem("Ignore");
                this.check_Error_id.selectItem(checkStatus[15]);                
                this.check_HomingOK_id.setEnabled(false);
                this.check_MotorOn_id.setEnabled(false);
                this.check_InMotion_id.setEnabled(false);
                this.check_CompleteMovement_id.setEnabled(false);
                this.check_jogMinus_id.setEnabled(false);
                this.check_jogPlus_id.setEnabled(false);
                this.check_ControllerActive_id.setEnabled(true);
                this.check_ControllerError_id.setEnabled(false);
                this.check_BasePosition_id.setEnabled(true);
                this.check_TeachPosition_id.setEnabled(true);
                this.check_WorkingPostion_id.setEnabled(true);
                this.check_Undefined_id.setEnabled(true);
                this.check_DataTransfer_id.setEnabled(true);
                this.check_ToBase_id.setEnabled(false);
                this.check_ToWork_id.setEnabled(false);
                this.check_Error_id.setEnabled(true);   
            break;
            case 6000:
                //ge6000
                this.check_HomingOK_id.selectItem(checkStatus[0]);
                this.check_MotorOn_id.selectItem(checkStatus[1]);
                this.check_InMotion_id.selectItem(checkStatus[2]);
                this.check_CompleteMovement_id.selectItem(checkStatus[3]);
                this.check_jogMinus_id.selectItem(checkStatus[4]);
                this.check_jogPlus_id.selectItem(checkStatus[5]);
                this.check_ControllerActive_id.selectItem(checkStatus[6]);
                this.check_ControllerError_id.selectItem(checkStatus[7]);
                this.check_BasePosition_id.selectItem(checkStatus[8]);
                this.check_TeachPosition_id.selectItem(checkStatus[9]);
                this.check_WorkingPostion_id.selectItem(checkStatus[10]);
                this.check_Undefined_id.selectItem(checkStatus[11]);
                this.check_DataTransfer_id.selectItem(checkStatus[12]);
                this.check_ToBase_id.selectItem(checkStatus[13]);
                this.check_ToWork_id.selectItem(checkStatus[14]);
                this.check_Error_id.selectItem(checkStatus[15]);                
                this.check_HomingOK_id.setEnabled(true);
                this.check_MotorOn_id.setEnabled(true);
                this.check_InMotion_id.setEnabled(true);
                this.check_CompleteMovement_id.setEnabled(true);
                this.check_jogMinus_id.setEnabled(true);
                this.check_jogPlus_id.setEnabled(true);
                this.check_ControllerActive_id.setEnabled(true);
                this.check_ControllerError_id.setEnabled(true);
                this.check_BasePosition_id.setEnabled(true);
                this.check_TeachPosition_id.setEnabled(true);
                this.check_WorkingPostion_id.setEnabled(true);
                this.check_Undefined_id.setEnabled(true);
                this.check_DataTransfer_id.setEnabled(true);
                this.check_ToBase_id.setEnabled(true);
                this.check_ToWork_id.setEnabled(true);
                this.check_Error_id.setEnabled(true);
            break;
            default:        
                this.check_HomingOK_id.selectItem(checkStatus[0]);
                this.check_MotorOn_id.selectItem(checkStatus[1]);
                this.check_InMotion_id.selectItem(checkStatus[2]);
                this.check_CompleteMovement_id.selectItem(checkStatus[3]);
                this.check_jogMinus_id.selectItem(checkStatus[4]);
                this.check_jogPlus_id.selectItem(checkStatus[5]);
                this.check_ControllerActive_id.selectItem(checkStatus[6]);
                this.check_ControllerError_id.selectItem(checkStatus[7]);
                this.check_BasePosition_id.selectItem(checkStatus[8]);
                this.check_TeachPosition_id.selectItem(checkStatus[9]);
                this.check_WorkingPostion_id.selectItem(checkStatus[10]);
                this.check_Undefined_id.selectItem(checkStatus[11]);
                this.check_DataTransfer_id.selectItem(checkStatus[12]);
                this.check_ToBase_id.selectItem(checkStatus[13]);
                this.check_ToWork_id.selectItem(checkStatus[14]);
                this.check_Error_id.selectItem(checkStatus[15]); 
                this.check_HomingOK_id.setEnabled(true);
                this.check_MotorOn_id.setEnabled(true);
                this.check_InMotion_id.setEnabled(true);
                this.check_CompleteMovement_id.setEnabled(true);
                this.check_jogMinus_id.setEnabled(true);
                this.check_jogPlus_id.setEnabled(true);
                this.check_ControllerActive_id.setEnabled(true);
                this.check_ControllerError_id.setEnabled(true);
                this.check_BasePosition_id.setEnabled(true);
                this.check_TeachPosition_id.setEnabled(true);
                this.check_WorkingPostion_id.setEnabled(true);
                this.check_Undefined_id.setEnabled(true);
                this.check_DataTransfer_id.setEnabled(true);
                this.check_ToBase_id.setEnabled(true);
                this.check_ToWork_id.setEnabled(true);
                this.check_Error_id.setEnabled(true);              

            break;                
        }
       
        // updateCheckStatusLabel copies the dropdowns back into checkStatusArray, so the forced
        // Ignore values replace the loaded ones in memory and drop out of the built condition.
        // isDefined then reloads the array from the model when the command is the check command
        // and CHECKARRAY is set.
        this.updateCheckStatusLabel();        
		nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
    }   
    
    /**
     * Selects each check dropdown from the same index of checkStatusArray, without changing
     * enabled states.
     */
    private void openViewUpdateCheck() {
        
       this.check_HomingOK_id.selectItem(checkStatusArray[0]);
        this.check_MotorOn_id.selectItem(checkStatusArray[1]);
        this.check_InMotion_id.selectItem(checkStatusArray[2]);
        this.check_CompleteMovement_id.selectItem(checkStatusArray[3]);
        this.check_jogMinus_id.selectItem(checkStatusArray[4]);
        this.check_jogPlus_id.selectItem(checkStatusArray[5]);
        this.check_ControllerActive_id.selectItem(checkStatusArray[6]);
        this.check_ControllerError_id.selectItem(checkStatusArray[7]);
        this.check_BasePosition_id.selectItem(checkStatusArray[8]);
        this.check_TeachPosition_id.selectItem(checkStatusArray[9]);
        this.check_WorkingPostion_id.selectItem(checkStatusArray[10]);
        this.check_Undefined_id.selectItem(checkStatusArray[11]);
        this.check_DataTransfer_id.selectItem(checkStatusArray[12]);
        this.check_ToBase_id.selectItem(checkStatusArray[13]);
        this.check_ToWork_id.selectItem(checkStatusArray[14]);
        this.check_Error_id.selectItem(checkStatusArray[15]);            
        
    }    
    
	//Handles Population of InputFields when loading Contribution. Basically loads the User Interface.
	private void loadFieldsFromDataModel() {
	    try{
	       // Selects the stored command, or "" when none is stored; updateCommandView later reads
	       // this selection.
	       commandSelectionList_id.selectItem(model.get(COMMAND, ""));
	       
	       // globalVariableArray is refreshed from the model first, so an undo shows up in the
	       // fields. Each field then shows its variable name when its slot holds one, otherwise
	       // the stored number, or "0" when none is stored.
	       globalVariableArray  = model.get(USEDGLOBALARRAY, globalVariableArray);
	       
	       if(!globalVariableArray[0].equals(STARTINGVALUE)){
	           this.deviceMode_id.setText(globalVariableArray[0]);
	       }	       
	       else if (model.isSet(DEVICEMODE)){	            
	            this.deviceMode_id.setText(Integer.toString((model.get(DEVICEMODE, 0))));
	        } else {
				this.deviceMode_id.setText("0");
			}
            if(!globalVariableArray[1].equals(STARTINGVALUE)){
                this.positionTolerance_id.setText(globalVariableArray[1]);
            }            
            else {
                this.positionTolerance_id.setText(Integer.toString((model.get(TOLERANCE, 0))));
            }   
            if(!globalVariableArray[2].equals(STARTINGVALUE)){
                this.gripForce_id.setText(globalVariableArray[2]);
            }            
            else {
                this.gripForce_id.setText(Integer.toString((model.get(GRIPFORCE, 0))));
            } 
            if(!globalVariableArray[3].equals(STARTINGVALUE)){
                this.velocity_id.setText(globalVariableArray[3]);
            }            
            else {
                this.velocity_id.setText(Integer.toString((model.get(VELOCITY, 0))));
            } 
            if(!globalVariableArray[4].equals(STARTINGVALUE)){
                this.basePosition_id.setText(globalVariableArray[4]);
            }            
            else {
                this.basePosition_id.setText(Integer.toString((model.get(BASEPOSITION, 0))));
            }   
            if(!globalVariableArray[5].equals(STARTINGVALUE)){
                this.shiftPosition_id.setText(globalVariableArray[5]);
            }            
            else {
                this.shiftPosition_id.setText(Integer.toString((model.get(SHIFTPOSITION, 0))));
            }    
            if(!globalVariableArray[6].equals(STARTINGVALUE)){
                this.teachPosition_id.setText(globalVariableArray[6]);
            }            
            else {
                this.teachPosition_id.setText(Integer.toString((model.get(TEACHPOSITION, 0))));
            }     
            if(!globalVariableArray[7].equals(STARTINGVALUE)){
                this.workPosition_id.setText(globalVariableArray[7]);
            }            
            else {
                this.workPosition_id.setText(Integer.toString((model.get(WORKPOSITION, 0))));
            }  
           // The checkbox states come straight from the model and default to unchecked.
           blocking_id.setSelected(model.get(BLOCKING, false));
           updateStatus_id.setSelected(model.get(UPDATESTATUS,false));
           robotError_id.setSelected(model.get(ROBOTERROR,false));
	       
	       
	       
	    } catch (Exception e) {
	        writeLog("Exception loadFieldsFromDataModel(): "+e.toString());
	    }
	    // Runs after the try, so the check controls are refreshed even when a field above failed;
	    // an exception thrown here is not caught and reaches the caller.
	    this.loadCheckFromDataModel();
	    this.updateCheckControls(checkStatusArray);

	}
	
	//Handles Population of gripperSelectionList_id ListBox. 	
	@SuppressWarnings("unchecked")
	private void updateGripperSelectionList() {
	    try{
    		String grippernameTemp = model.get(GRIPPERNAME, "");
    		String gripperTypeTemp = model.get(GRIPPERTYPE, "");
    		// The installation's array replaces the local one on every call, so changes to the
    		// grippers made in the installation appear on the next refresh.
    		grippers = installationnode.getGrippers();
    		// Three lists are cleared and two are replaced with new instances; either way all four
    		// restart empty before the loop refills them together, keeping index i aligned with
    		// grippers[i].
    		this.gripperPduTypesList.clear();
    		this.gripperTypesList.clear();
    		this.gripperSeriesTypesList.clear();
    		grippernames = new ArrayList<String>();
    		gripperTypesList = new ArrayList<String>();
    
    		// A null entry in the array throws here after the earlier entries were added, leaving
    		// the lists shorter than grippers; the exception is only logged.
    		for (int i=0; i<grippers.length; i++) {
    			this.grippernames.add(grippers[i].getGripperName());
    			this.gripperTypesList.add(grippers[i].getGripperType());
                this.gripperPduTypesList.add(grippers[i].getGripperPduType());
                this.gripperSeriesTypesList.add(grippers[i].getGripperSeriesType());
    		}
    			
            gripperSelectionList_id.setItems(grippernames);        
            // The stored id selects the list entry by index, 0 for a new node.
            gripperSelectionList_id.selectItemAtIndex(model.get(GRIPPERID,0));
            updateGripperType();
    		
	    }catch(Exception e) {
	        writeLog("Exception on updateGripperSelectionList(): "+e.toString());
	    } 		
	}

	//Handles Population of gripperType_id Label. 
	private void updateGripperType() {
		// Same index lookup as elsewhere; for the unset type "Select gripper..." the label asks
		// the user to set the gripper up in the installation instead.
		if (gripperTypesList.get(model.get(GRIPPERID,0)).equals("Select gripper...")) {
			grippertype_id.setText("Please select gripper type under Installation");
		} else {
		grippertype_id.setText(gripperTypesList.get(model.get(GRIPPERID,0)));

		}
	}	
	
	//Handles status of UserInterface. Changes what fields are shown and what options are enabled.
	private void updateCommandView() {
		try{
         // Reads the dropdown's selection, not the model, so callers set the model and the
         // selection before calling this.
         String selected = commandSelectionList_id.getSelectedItem().toString();
         workPieceSelectionList_id.setEnabled(false);		
        // The move commands make the three checkboxes visible, enable them and clear them.
        if (selected.equals(GUI_COMMAND_CLOSE) || selected.equals(GUI_COMMAND_OPEN)){            
            updateStatus_id.setVisible(true);
            updateStatus_id.setEnabled(true);
            blocking_id.setVisible(true);
            blocking_id.setEnabled(true);
            robotError_id.setEnabled(true);
            updateStatus_id.setSelected(false);
            blocking_id.setSelected(false);
            robotError_id.setSelected(false); 
        } 
       // PDU: the manual config is shown and the enabling per PDU type is set before the per-field
       // enabling, because updatePDUEnabling reads the dropdowns' enabled state that
       // updatePduViewInManualPage has just set.
       if (selected.equals(GUI_COMMAND_PDU)){
           this.manualoperation_config_div.setVisible(true);
           this.updatePduViewInManualPage();
           this.updatePDUEnabling();
           updateStatus_id.setSelected(false);
           blocking_id.setSelected(false);
           robotError_id.setSelected(false); 
           
           updateStatus_id.setEnabled(false);
           blocking_id.setEnabled(false);
           robotError_id.setEnabled(false);       
      } else {manualoperation_config_div.setVisible(false);}

      // The check-status panel is shown only for the check command.
      if (selected.equals(GUI_COMMAND_CHECK_GRIPPER)){check_status_div.setVisible(true);}
       else{ check_status_div.setVisible(false);}
       
       // Get-status presets the update-status box as checked and locks all three boxes.
       if (selected.equals(GUI_COMMAND_GET_STAT)){
           updateStatus_id.setVisible(true);           
           updateStatus_id.setEnabled(false);
           updateStatus_id.setSelected(true);
           
           blocking_id.setVisible(true);
           blocking_id.setEnabled(false);
           blocking_id.setSelected(false);
           
           robotError_id.setVisible(true);
           robotError_id.setEnabled(false);
           robotError_id.setSelected(false);
      }       
       if (selected.equals(GUI_COMMAND_GET_STAT) || selected.equals(GUI_COMMAND_PDU)){}
          
      else {
          updateStatus_id.setEnabled(true);
          blocking_id.setEnabled(true);
          robotError_id.setEnabled(true); 
      }

		// The work-piece selection and the break-program box stay hidden for every command; the
		// checkbox labels are set here on every call.
		this.workPieceSelectionList_div_id.setVisible(false);      
        this.breakProgram_id.setVisible(false);
        this.blocking_id.setText("Block program until gripper stops");
        this.breakProgram_id.setText("");   
        this.breakProgram_id.setSelected(false); 

		this.updateStatus_id.setText("Update gripper status");       
        this.robotError_id.setText("Stops robot if error in encountered");     
        
        // A digital gripper, matched on its gripper type, clears blocking and robot-error and
        // shows the stored update-status value.
        if (gripperTypesList.get(model.get(GRIPPERID,0)).equals(DIGITALGRIPPER)){
            this.blocking_id.setSelected(false);
            this.blocking_id.setEnabled(false);
            this.robotError_id.setSelected(false);
            this.robotError_id.setEnabled(false);
            this.updateStatus_id.setEnabled(true);
            this.updateStatus_id.setSelected(model.get(UPDATESTATUS,false));
        }
   
         // This closing block disables and hides the four checkboxes for every command, after the
         // branches above have set their selection.
         blocking_id.setEnabled(false);
         robotError_id.setEnabled(false);
         updateStatus_id.setEnabled(false);
         breakProgram_id.setVisible(false);
         blocking_id.setVisible(false);
         robotError_id.setVisible(false);
         updateStatus_id.setVisible(false);
           

		
		} catch (Exception e) {		    
		    writeLog("Exception in updateCommandView(): "+e.toString());
		}
		
	}
	/**
	 * Reads the boolean under the key held in IfSelected; false when unset.
	 */
	private boolean getIfGripperSelected() {

		return model.get(IfSelected, false);

	}	
	
	
	/**
	 * Prefixes the text and passes it to the installation node's log; any exception, including one
	 * caused by a null installation node, is swallowed so logging cannot interrupt a UI callback.
	 */
	public void writeLog(String logtext) {
		try {
			this.installationnode.writeLog("ProgramNode: "+logtext);
		}catch (Exception e) {
			
		}
	}
	
	
	//Handles a new selection in the gripper list.
	@Select(id = "gripperSelectionList_id")
	public void onSelectGripperChange(SelectEvent event) {
		
        // Events raised by openView's refresh or while the view is closed are ignored. The
        // selected name is read before the recorded block and kept final so the anonymous class
        // can capture it.
        if ( event.getEvent() == SelectEvent.EventType.ON_SELECT &&  isUserPerformedAction()) {
            final  String selected = gripperSelectionList_id.getSelectedItem().toString();
            UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
            
            undoRedoManager.recordChanges(new UndoableChanges() {
                
                @SuppressWarnings("unchecked")
                @Override
                public void executeChanges() {
                    
                    // GRIPPERID is stored before the refresh calls because each of them indexes
                    // the gripper lists by the stored id; e.g. choosing the third gripper stores
                    // 2, and the command list is rebuilt from gripperPduTypesList.get(2).
                    model.set(GRIPPERNAME,selected);
                    model.set(GRIPPERID,gripperSelectionList_id.getSelectedIndex());
                    jsonToGo.put(GRIPPERID, model.get(GRIPPERID,0));
                    updateCommandOptions();
                    updateGripperType();
                    loadFieldsFromDataModel();
                    updateCommandView();
                    updateUrScript();
                    // The title is computed last, after the command options and fields reflect the
                    // new gripper.
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
  
                }    
            });             	
      } 
		
		}
			
	
	//Handles a new selection in the command list.
	@Select(id = "commandSelectionList_id")
	public void onSelectCommandChange(SelectEvent event) {
		
		// Events raised by openView's refresh or while the view is closed are ignored; the
		// selection is captured as final for the recorded block.
		if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction()) {
			final  String selected = commandSelectionList_id.getSelectedItem().toString();
			UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		    
		    undoRedoManager.recordChanges(new UndoableChanges() {
                
                @Override
                public void executeChanges() {

                    // The command is stored first: putCommandIntoJSON maps it to its JSON fields,
                    // loadFieldsFromDataModel selects it in the dropdown, and updateCommandView
                    // shows the matching controls.
                    model.set(COMMAND,selected);
                    putCommandIntoJSON(selected);
                    loadFieldsFromDataModel();
                    updateCommandView();
                    updateUrScript();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
              
                }    
            }); 
      } 
		
		}

	/**
	 * Stores the checkbox state on each change event; updateUrScript then records the numeric
	 * fields as a separate undoable change.
	 */
	@Input(id = "updateStatus_id")
	public void onSelectUpdateStatus(InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE){
		    UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		    undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(UPDATESTATUS, updateStatus_id.isSelected());
                }
                
            });
		    
			updateUrScript();
		}
	}
		
	/**
	 * Stores the blocking checkbox on each change event, then refreshes the model's numbers and
	 * jsonToGo through updateUrScript.
	 */
	@Input(id = "blocking_id")
	public void onSelectBlocking(InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {			
		    UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		   
		    undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(BLOCKING, blocking_id.isSelected());

                }
                
            });

			updateUrScript();
		
		}
	}
	/**
	 * Stores the robot-error checkbox on each change event, then refreshes the model's numbers and
	 * jsonToGo through updateUrScript.
	 */
	@Input(id = "robotError_id")
	public void onSelectRobotError(InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
            UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();

            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(ROBOTERROR, robotError_id.isSelected());

                }
                
            });
		    
			updateUrScript();

		}
	}
	



    /**
     * Fills all eight PDU dropdowns with "Using numbers" at index 0, followed by every robot
     * variable from the variable model, then selects in each dropdown the variable named in its
     * slot. The raw list mixes a String with variable objects, so matching uses toString, the same
     * text the PDU select handlers store; a slot at STARTINGVALUE, or naming a variable that is no
     * longer listed, selects nothing here.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void updateVariableSelect() {
        List list = new ArrayList<>(api.getVariableModel().getAll());
        list.add(0, "Using numbers");

        this.device_Mode_list_pdu_id.setItems(list);
        this.positionTolerance_list_pdu_id.setItems(list);
        this.gripForce_list_pdu_id.setItems(list);
        this.velocity_list_pdu_id.setItems(list);
        this.basePosition_list_pdu_id.setItems(list);
        this.shiftPosition_list_pdu_id.setItems(list);
        this.teachPosition_list_pdu_id.setItems(list);
        this.workPosition_list_pdu_id.setItems(list);
        
        for(int i = 0; i<list.size();i++ ){
            
            if (list.get(i).toString().equals(globalVariableArray[0]) && !list.get(i).toString().equals(STARTINGVALUE)){
                this.device_Mode_list_pdu_id.selectItem(globalVariableArray[0]);
            }            
            if (list.get(i).toString().equals(globalVariableArray[1]) && !list.get(i).toString().equals(STARTINGVALUE)){
                this.positionTolerance_list_pdu_id.selectItem(globalVariableArray[1]);
            }
            if (list.get(i).toString().equals(globalVariableArray[2]) && !list.get(i).toString().equals(STARTINGVALUE)){
                this.gripForce_list_pdu_id.selectItem(globalVariableArray[2]);
            }
            if (list.get(i).toString().equals(globalVariableArray[3]) && !list.get(i).toString().equals(STARTINGVALUE)){
                this.velocity_list_pdu_id.selectItem(globalVariableArray[3]);
            }
            if (list.get(i).toString().equals(globalVariableArray[4]) && !list.get(i).toString().equals(STARTINGVALUE)){
                this.basePosition_list_pdu_id.selectItem(globalVariableArray[4]);
            }
            if (list.get(i).toString().equals(globalVariableArray[5]) && !list.get(i).toString().equals(STARTINGVALUE)){
                this.shiftPosition_list_pdu_id.selectItem(globalVariableArray[5]);
            }
            if (list.get(i).toString().equals(globalVariableArray[6]) && !list.get(i).toString().equals(STARTINGVALUE)){
                this.teachPosition_list_pdu_id.selectItem(globalVariableArray[6]);
            }
            if (list.get(i).toString().equals(globalVariableArray[7]) && !list.get(i).toString().equals(STARTINGVALUE)){
                this.workPosition_list_pdu_id.selectItem(globalVariableArray[7]);
            }    
        }
    }
				
    /**
     * Index 0 switches device mode back to numbers: the text field is enabled and slot 0 ends as
     * STARTINGVALUE. Any other index stores the chosen variable's toString in slot 0 and locks the
     * text field. Either way the whole array is then stored under USEDGLOBALARRAY as one undoable
     * change.
     */
    @Select(id = "device_Mode_list_pdu_id")
	public void ondeviceModePDU(SelectEvent event) {                        
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {

            if (device_Mode_list_pdu_id.getSelectedIndex() == 0){
                this.deviceMode_id.setEnabled(true);
                globalVariableArray[0] = this.deviceMode_id.getText();
                globalVariableArray[0] = STARTINGVALUE;
                UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
                
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.set(USEDGLOBALARRAY, globalVariableArray);
                    }
                });

            } 
            else{
                
                this.deviceMode_id.setEnabled(false);
                this.globalVariableArray[0] = device_Mode_list_pdu_id.getSelectedItem().toString();
                UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
                
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.set(USEDGLOBALARRAY, globalVariableArray);
                    }
                });	                
            }  

        }
	} 

	/**
	 * Same switch for slot 1, position tolerance. Choosing numbers with an empty text field puts
	 * "0" into it, so later isInteger and setModelInt calls see a number.
	 */
	@Select(id = "positionTolerance_list_pdu_id")
    public void onPositionPDU(SelectEvent event) {                        
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {

            if (positionTolerance_list_pdu_id.getSelectedIndex() == 0){
                this.positionTolerance_id.setEnabled(true);
                this.globalVariableArray[1] = this.positionTolerance_id.getText();
                
                if((this.positionTolerance_id.getText().equals(""))){
                    positionTolerance_id.setText("0");                
                }
                this.globalVariableArray[1] = STARTINGVALUE;
            } 
            else{
                
                this.positionTolerance_id.setEnabled(false);
                this.globalVariableArray[1] = positionTolerance_list_pdu_id.getSelectedItem().toString();                  
            }           

            UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(USEDGLOBALARRAY, globalVariableArray);
         
                }
            });
        }
    } 
	
    /**
     * Same switch for slot 2, grip force, including the "0" for an empty text field.
     */
    @Select(id = "gripForce_list_pdu_id")
    public void onGripForcePDU(SelectEvent event) {                        
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {

                
            if (gripForce_list_pdu_id.getSelectedIndex() == 0){
                this.gripForce_id.setEnabled(true);
                this.globalVariableArray[2] = this.gripForce_id.getText();
                
                if((this.gripForce_id.getText().equals(""))){
                    gripForce_id.setText("0");                
                }
                this.globalVariableArray[2] = STARTINGVALUE;
            } 
            else{
                
                this.gripForce_id.setEnabled(false);
                this.globalVariableArray[2] = gripForce_list_pdu_id.getSelectedItem().toString();                  
            }           

            UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(USEDGLOBALARRAY, globalVariableArray);
         
                }
            });
        }
    } 	
	
    /**
     * Same switch for slot 3, velocity; the array is stored once after either branch.
     */
    @Select(id = "velocity_list_pdu_id")
    public void onVelocityPDU(SelectEvent event) {                        
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {

                
            if (velocity_list_pdu_id.getSelectedIndex() == 0){
                this.velocity_id.setEnabled(true);
                this.globalVariableArray[3] = this.velocity_id.getText();
                
                if((this.velocity_id.getText().equals(""))){
                    velocity_id.setText("0");                
                }
                this.globalVariableArray[3] = STARTINGVALUE;
            } 
            else{
                
                this.velocity_id.setEnabled(false);
                this.globalVariableArray[3] = velocity_list_pdu_id.getSelectedItem().toString();                  
            }           

            UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(USEDGLOBALARRAY, globalVariableArray);
         
                }
            });
        }
    }     
	
    /**
     * Same switch for slot 4, base position.
     */
    @Select(id = "basePosition_list_pdu_id")
    public void onBasePDU(SelectEvent event) {                        
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {

                
            if (basePosition_list_pdu_id.getSelectedIndex() == 0){
                this.basePosition_id.setEnabled(true);
                this.globalVariableArray[4] = this.basePosition_id.getText();
                
                if((this.basePosition_id.getText().equals(""))){
                    basePosition_id.setText("0");                
                }
                this.globalVariableArray[4] = STARTINGVALUE;
            } 
            else{
                
                this.basePosition_id.setEnabled(false);
                this.globalVariableArray[4] = basePosition_list_pdu_id.getSelectedItem().toString();                  
            }           

            UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(USEDGLOBALARRAY, globalVariableArray);
         
                }
            });
        }
    }     
	
    /**
     * Same switch for slot 5, shift position.
     */
    @Select(id = "shiftPosition_list_pdu_id")
    public void onShiftPDU(SelectEvent event) {                        
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {

                
            if (shiftPosition_list_pdu_id.getSelectedIndex() == 0){
                this.shiftPosition_id.setEnabled(true);
                this.globalVariableArray[5] = this.shiftPosition_id.getText();
                
                if((this.shiftPosition_id.getText().equals(""))){
                    shiftPosition_id.setText("0");                
                }
                this.globalVariableArray[5] = STARTINGVALUE;
            } 
            else{
                
                this.shiftPosition_id.setEnabled(false);
                this.globalVariableArray[5] = shiftPosition_list_pdu_id.getSelectedItem().toString();                  
            }           

            UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(USEDGLOBALARRAY, globalVariableArray);
         
                }
            });
        }
    }  
    
    /**
     * Same switch for slot 6, teach position.
     */
    @Select(id = "teachPosition_list_pdu_id")
    public void onteachPDU(SelectEvent event) {                        
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {

                
            if (teachPosition_list_pdu_id.getSelectedIndex() == 0){
                this.teachPosition_id.setEnabled(true);
                this.globalVariableArray[6] = this.teachPosition_id.getText();
                
                if((this.teachPosition_id.getText().equals(""))){
                    teachPosition_id.setText("0");                
                }
                this.globalVariableArray[6] = STARTINGVALUE;
            } 
            else{
                
                this.teachPosition_id.setEnabled(false);
                this.globalVariableArray[6] = teachPosition_list_pdu_id.getSelectedItem().toString();                  
            }           

            UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(USEDGLOBALARRAY, globalVariableArray);
         
                }
            });
        }
    }
    
    /**
     * Same switch for slot 7, work position.
     */
    @Select(id = "workPosition_list_pdu_id")
    public void onworkPDU(SelectEvent event) {                        
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {

                
            if (workPosition_list_pdu_id.getSelectedIndex() == 0){
                this.workPosition_id.setEnabled(true);
                this.globalVariableArray[7] = this.workPosition_id.getText();
                
                if((this.workPosition_id.getText().equals(""))){
                    workPosition_id.setText("0");                
                }
                this.globalVariableArray[7] = STARTINGVALUE;
            } 
            else{
                
                this.workPosition_id.setEnabled(false);
                this.globalVariableArray[7] = workPosition_list_pdu_id.getSelectedItem().toString();                  
            }           

            UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(USEDGLOBALARRAY, globalVariableArray);
         
                }
            });
        }
    }    
	
    /**
     * Typed text decides where device mode comes from. An integer from 0 to 255 is stored as
     * DEVICEMODE and slot 0 is reset to STARTINGVALUE in memory only; an integer out of range,
     * such as 300 or -1, shows an error and restores the stored number, 50 when unset. Any other
     * text is taken as a variable name for slot 0; empty text becomes "0" with the slot on
     * numbers, and the array is then stored.
     */
    @Input(id = "deviceMode_id")
    public void ondeviceMode_idChange(InputEvent event) {
        if(event.getEventType() == InputEvent.EventType.ON_CHANGE && this.isUserPerformedAction() ){
            UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
            // Kept final so the anonymous change blocks can read it.
            final String input = this.deviceMode_id.getText();
            
            if(isInteger(input)){
                //Is an integer
                if(inputIsValid(input,255)){
                    undoRedoManager.recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                                model.set(DEVICEMODE, Integer.parseInt(input));
                        }
                    });
                    this.globalVariableArray[0] = STARTINGVALUE;
                    
                    undoRedoManager.recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                            model.set(DEVICEMODE, Integer.parseInt(input));
                    }
                    });
                

                    
                }
                else{
                  JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    this.deviceMode_id.setText(Integer.toString(model.get(DEVICEMODE, 50)));
                }
            }
            else{
                
                this.globalVariableArray[0] = input;
                
                if((this.deviceMode_id.getText().equals(""))){
                    deviceMode_id.setText("0");
                    this.globalVariableArray[0] = STARTINGVALUE;
                }
                
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.set(USEDGLOBALARRAY, globalVariableArray);

                    }
                });
            }
        }
    }
    
    /**
     * Same rules for position tolerance and slot 1: integers from 0 to 255 are stored as
     * TOLERANCE, out-of-range integers restore the stored value, 9 when unset, and other text
     * becomes the variable name in slot 1.
     */
    @Input(id = "positionTolerance_id")
    public void onpositionTolerance_idChange(InputEvent event) {
        if(event.getEventType() == InputEvent.EventType.ON_CHANGE && this.isUserPerformedAction() ){
            final String input = this.positionTolerance_id.getText();
            
            if(isInteger(input)){
                //Is an integer
                if(inputIsValid(input,255)){
                    undoRedoManager.recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                            model.set(TOLERANCE, Integer.parseInt(positionTolerance_id.getText()));
                        }
                    });
                    globalVariableArray[1] = STARTINGVALUE;
                }
                else {
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    this.positionTolerance_id.setText(Integer.toString(model.get(TOLERANCE, 9)));
                }
            }
            else{
                this.globalVariableArray[1] = this.positionTolerance_id.getText();
                if((this.positionTolerance_id.getText().equals(""))){
                    positionTolerance_id.setText("0");
                    this.globalVariableArray[1] = STARTINGVALUE;
                }
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                        model.set(USEDGLOBALARRAY, globalVariableArray);
                    }
                });
            }
        }
    }
    
    /**
     * Same rules for grip force and slot 2: integers from 0 to 255 are stored, out-of-range
     * integers restore the stored value, 9 when unset, and other text becomes the variable name.
     */
    @Input(id = "gripForce_id")
    public void ongripForce_idModeChange(InputEvent event) {
        if(event.getEventType() == InputEvent.EventType.ON_CHANGE && this.isUserPerformedAction() ){
            final String input = this.gripForce_id.getText();
            
            if(isInteger(input)){
                //Is an integer
                if(inputIsValid(input,255)){
                    undoRedoManager.recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                            model.set(GRIPFORCE, Integer.parseInt(gripForce_id.getText()));
                        }
                    });
                    this.globalVariableArray[2] = STARTINGVALUE;
                }
                else{
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    this.gripForce_id.setText(Integer.toString(model.get(GRIPFORCE, 9)));
                }
            }
            else{
                this.globalVariableArray[2] = this.gripForce_id.getText();
                if((this.gripForce_id.getText().equals(""))){
                    gripForce_id.setText("0");
                    this.globalVariableArray[2] = STARTINGVALUE;
                }
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                            model.set(USEDGLOBALARRAY, globalVariableArray);
                    }
                });
            }
        }
    }
    
    /**
     * Same rules for velocity and slot 3, with a range of 0 to 100; e.g. "101" is rejected and the
     * field reverts to the stored value, 9 when unset.
     */
    @Input(id = "velocity_id")
    public void onvelocity_idModeChange(InputEvent event) {
        if(event.getEventType() == InputEvent.EventType.ON_CHANGE && this.isUserPerformedAction() ){
            final String input = this.velocity_id.getText();
            
            if(isInteger(input)){
                //Is an integer
                if(inputIsValid(input,100)){
                    undoRedoManager.recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                            model.set(VELOCITY, Integer.parseInt(velocity_id.getText()));
                        }
                    });
                    this.globalVariableArray[3] = STARTINGVALUE;
                }
                else{
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    this.velocity_id.setText(Integer.toString(model.get(VELOCITY, 9)));
                }
            }
            else{
                this.globalVariableArray[3] = this.velocity_id.getText();
                if((this.velocity_id.getText().equals(""))){
                    velocity_id.setText("0");
                    this.globalVariableArray[3] = STARTINGVALUE;
                }
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                            model.set(USEDGLOBALARRAY, globalVariableArray);
                    }
                });
            }    
        }
    }
    
    /**
     * Same rules for base position and slot 4, with a range of 0 to 64000 and 50 as the restore
     * value when nothing is stored.
     */
    @Input(id = "basePosition_id")
    public void onbasePosition_idChange(InputEvent event) {
        if(event.getEventType() == InputEvent.EventType.ON_CHANGE && this.isUserPerformedAction() ){
            final String input = this.basePosition_id.getText();
            
            if(isInteger(input)){
                //Is an integer
                if(inputIsValid(input,64000)){
                    undoRedoManager.recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                            model.set(BASEPOSITION, Integer.parseInt(basePosition_id.getText()));
                        }
                    });
                    this.globalVariableArray[4] = STARTINGVALUE;
                }
                else{
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    this.basePosition_id.setText(Integer.toString(model.get(BASEPOSITION, 50)));
                }
            }
            else{
                this.globalVariableArray[4] = this.basePosition_id.getText();
                if((this.basePosition_id.getText().equals(""))){
                    basePosition_id.setText("0");
                    this.globalVariableArray[4] = STARTINGVALUE;
                }
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                            model.set(USEDGLOBALARRAY, globalVariableArray);
                    }
                });
            }  
        }
    }
    
    /**
     * Same rules for shift position and slot 5, with a range of 0 to 64000 and 50 as the restore
     * value when nothing is stored.
     */
    @Input(id = "shiftPosition_id")
    public void onshiftPosition_idChange(InputEvent event) {
        if(event.getEventType() == InputEvent.EventType.ON_CHANGE && this.isUserPerformedAction() ){
            final String input = this.shiftPosition_id.getText();
            
            if(isInteger(input)){
                //Is an integer
                if(inputIsValid(input,64000)){
                    undoRedoManager.recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                            model.set(SHIFTPOSITION, Integer.parseInt(shiftPosition_id.getText()));
                        }
                    });
                    this.globalVariableArray[5] = STARTINGVALUE;
                }
                else{
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    this.shiftPosition_id.setText(Integer.toString(model.get(SHIFTPOSITION, 50)));
                }
            }
            else{
                this.globalVariableArray[5] = this.shiftPosition_id.getText();
                if((this.shiftPosition_id.getText().equals(""))){
                    shiftPosition_id.setText("0");
                    this.globalVariableArray[5] = STARTINGVALUE;
                }
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                            model.set(USEDGLOBALARRAY, globalVariableArray);
                    }
                });
            }  
        }
    }
    
    /**
     * Same rules for teach position and slot 6, with a range of 0 to 64000 and 50 as the restore
     * value when nothing is stored.
     */
    @Input(id = "teachPosition_id")
    public void onteachPosition_idChange(InputEvent event) {
        if(event.getEventType() == InputEvent.EventType.ON_CHANGE && this.isUserPerformedAction() ){
            final String input = this.teachPosition_id.getText();
            
            if(isInteger(input)){
                //Is an integer
                if(inputIsValid(input,64000)){
                    undoRedoManager.recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                            model.set(TEACHPOSITION, Integer.parseInt(teachPosition_id.getText()));
                        }
                    });
                    this.globalVariableArray[6] = STARTINGVALUE;
                }
                else{
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    this.teachPosition_id.setText(Integer.toString(model.get(TEACHPOSITION, 50)));
                }
            }
            else{
                this.globalVariableArray[6] = this.teachPosition_id.getText();
                if((this.teachPosition_id.getText().equals(""))){
                    teachPosition_id.setText("0");
                    this.globalVariableArray[6] = STARTINGVALUE;
                }
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                            model.set(USEDGLOBALARRAY, globalVariableArray);
                    }
                });
            }  
        }
    }
    
    /**
     * Same rules for work position and slot 7, with a range of 0 to 64000 and 50 as the restore
     * value when nothing is stored.
     */
    @Input(id = "workPosition_id")
    public void onworkPosition_idChange(InputEvent event) {
        if(event.getEventType() == InputEvent.EventType.ON_CHANGE && this.isUserPerformedAction() ){
            final String input = this.workPosition_id.getText();
            
            if(isInteger(input)){
                //Is an integer
                if(inputIsValid(input,64000)){
                    undoRedoManager.recordChanges(new UndoableChanges() {
                        @Override
                        public void executeChanges() {
                            model.set(WORKPOSITION, Integer.parseInt(workPosition_id.getText()));
                        }
                    });
                    this.globalVariableArray[7] = STARTINGVALUE;
                }
                else{
                    JOptionPane.showMessageDialog(null, "Value exceeds valid range", "Error", JOptionPane.ERROR_MESSAGE);
                    this.workPosition_id.setText(Integer.toString(model.get(WORKPOSITION, 50)));
                }
            }
            else{
                this.globalVariableArray[7] = this.workPosition_id.getText();
                if((this.workPosition_id.getText().equals(""))){
                    workPosition_id.setText("0");
                    this.globalVariableArray[7] = STARTINGVALUE;
                }
                undoRedoManager.recordChanges(new UndoableChanges() {
                    @Override
                    public void executeChanges() {
                            model.set(USEDGLOBALARRAY, globalVariableArray);
                    }
                });
            }  
        }
    }
    
    //Builds the URScript if-condition from the check selections, or "" when all are ignored.
    private String getCheckStatusBreakConditions(){
        
        // notOnlyIgnore records that some bit is not ignored, and usingDisjunction that some bit
        // is OR or OR NOT.
        boolean notOnlyIgnore = false;
        boolean usingDisjunction = false;
        
        String checkStatusBreakConditions ="";
        
        String cmdToScript = "";
        StringBuilder cmdToScriptBuilder = new StringBuilder();
        cmdToScriptBuilder.append(cmdToScript);
        String cmdToScriptDisjunction = "";
        List<String> checkStatusBreakConditionsList = new ArrayList<String> ();
        StringBuilder cmdToScriptBuilderDisjunction = new StringBuilder();
        cmdToScriptBuilderDisjunction.append(cmdToScriptDisjunction);
      
        // True and False bits are joined with " and ", OR and OR NOT bits with " or ". A null
        // entry triggers a reload from the model, which replaces nulls with "Ignore" before the
        // comparisons.
        for (int i = 0; i<CHECKSTATUSSRING.length; i++){
                if(checkStatusArray[i]==null){this.loadCheckFromDataModel();}
                if  (this.checkStatusArray[i].equals("True")) { 
                    if (notOnlyIgnore == false){notOnlyIgnore = true;}
                    cmdToScriptBuilder.append(CHECKSTATUSSRING[i] + " == True and ");
                  }
                  else if (this.checkStatusArray[i].equals("False")) {
                      if (notOnlyIgnore == false){notOnlyIgnore = true;}
                      cmdToScriptBuilder.append(CHECKSTATUSSRING[i] + " == False and ");
                  } 
                  else if (this.checkStatusArray[i].equals("OR")) {
                      cmdToScriptBuilderDisjunction.append(CHECKSTATUSSRING[i] + " == True or ");
                      if (notOnlyIgnore == false){notOnlyIgnore = true;}
                      usingDisjunction = true;
                  } 
                  else if (this.checkStatusArray[i].equals("OR NOT")) {
                      cmdToScriptBuilderDisjunction.append(CHECKSTATUSSRING[i] + " == False or ");
                      if (notOnlyIgnore == false){notOnlyIgnore = true;}
                      usingDisjunction = true;
                      
                  } 
                  else {}
        }
        if(notOnlyIgnore){
            String breakCondition = "";            
            cmdToScript = cmdToScriptBuilder.toString();
            // Removes the trailing " and " (5 characters) and the trailing "or " (3 characters),
            // which leaves one space before the closing parenthesis of the or-group.
            if(cmdToScript.length()>=5){cmdToScript = cmdToScript.substring (0, cmdToScript.length() - 5);}
            cmdToScriptDisjunction = cmdToScriptBuilderDisjunction.toString();

            if(cmdToScriptDisjunction.length()>=3){cmdToScriptDisjunction = cmdToScriptDisjunction.substring (0, cmdToScriptDisjunction.length() - 3);}
            
            // With bit 0 True, bit 8 False and bits 13 and 14 OR the result is: if
            // (Z_ControlWord0x100 == True or Z_ControlWord0x200 == True ) and (Z_HomingOk == True
            // and Z_AtBasePosition == False): — with only or-bits the and-group is left out, and
            // with only and-bits it stands alone.
            if(usingDisjunction){
                if(cmdToScript.length()>0){
                    breakCondition = "if ("+cmdToScriptDisjunction+") and ("+cmdToScript+"):";
                }
                else{
                    breakCondition = "if ("+cmdToScriptDisjunction+"):";
                }
            }
            else{breakCondition = "if ("+cmdToScript+"):";}
            
                        
            checkStatusBreakConditions = breakCondition;            
        }
        return checkStatusBreakConditions;
    }
    /**
     * Copies the dropdowns into checkStatusArray first, so the label shows the condition that
     * generateScript builds from the same array.
     */
    public void updateCheckStatusLabel(){
      this.updateCheckStatusCommand();
      String checkStatusBreakConditions = this.getCheckStatusBreakConditions();
      if (!checkStatusBreakConditions.equals("")){    
          this.checkStatusLabel_id.setText(checkStatusBreakConditions);
      }
      else {
          this.checkStatusLabel_id.setText("No checks...");
      }
    }
         
    /**
     * Each check handler writes its bit's index in checkStatusArray before the recorded block,
     * then inside it stores the whole array, refreshes the label and recomputes the title; this
     * one handles bit 0, homing OK.
     */
    @Select(id = "check_HomingOK_id")
    public void oncheck_HomingOK_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[0] = check_HomingOK_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }     
    
    /**
     * Bit 1, motor on; same steps as the handler above.
     */
    @Select(id = "check_MotorOn_id")
    public void oncheck_MotorOn_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[1] = check_MotorOn_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }   
    

    /**
     * Bit 2, in motion; same steps.
     */
    @Select(id = "check_InMotion_id")
    public void oncheck_InMotion_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[2] = check_InMotion_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }   
    
    /**
     * Bit 3, complete movement; same steps.
     */
    @Select(id = "check_CompleteMovement_id")
    public void check_CompleteMovement_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[3] = check_CompleteMovement_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }   
    
    /**
     * Bit 4, jog minus; same steps.
     */
    @Select(id = "check_jogMinus_id")
    public void oncheck_jogMinus_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[4] = check_jogMinus_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }     
    
    /**
     * Bit 5, jog plus; same steps.
     */
    @Select(id = "check_jogPlus_id")
    public void oncheck_jogPlus_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[5] = check_jogPlus_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }   
    
    /**
     * Bit 6, control system active; same steps.
     */
    @Select(id = "check_ControllerActive_id")
    public void check_ControllerActive_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[6] = check_ControllerActive_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }  
    
    /**
     * Bit 7, controller error; same steps.
     */
    @Select(id = "check_ControllerError_id")
    public void check_ControllerError_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[7] = check_ControllerError_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }     
    
    /**
     * Bit 8, at base position; same steps.
     */
    @Select(id = "check_BasePosition_id")
    public void oncheck_BasePosition_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[8] = check_BasePosition_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }   
    
    /**
     * Bit 9, at teach position; same steps.
     */
    @Select(id = "check_TeachPosition_id")
    public void oncheck_TeachPosition_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[9] = check_TeachPosition_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    } 
    
    /**
     * Bit 10, at work position; same steps.
     */
    @Select(id = "check_WorkingPostion_id")
    public void check_WorkingPostion_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[10] = check_WorkingPostion_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }     
    
    /**
     * Bit 11, undefined position; same steps.
     */
    @Select(id = "check_Undefined_id")
    public void oncheck_Undefined_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[11] = check_Undefined_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }   
    
    /**
     * Bit 12, data transfer OK; same steps.
     */
    @Select(id = "check_DataTransfer_id")
    public void oncheck_DataTransfer_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[12] = check_DataTransfer_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }   
    
    /**
     * Bit 13, the CHECKSTATUSSRING entry Z_ControlWord0x100; same steps.
     */
    @Select(id = "check_ToBase_id")
    public void oncheck_ToBase_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[13] = check_ToBase_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }    
    
    /**
     * Bit 14, the CHECKSTATUSSRING entry Z_ControlWord0x200; same steps.
     */
    @Select(id = "check_ToWork_id")
    public void oncheck_ToWork_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[14] = check_ToWork_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }   
    
    /**
     * Bit 15, error; same steps.
     */
    @Select(id = "check_Error_id")
    public void oncheck_Error_id(SelectEvent event) {
        
        if (event.getEvent() == SelectEvent.EventType.ON_SELECT && isUserPerformedAction() )  {
            checkStatusArray[15] = check_Error_id.getSelectedItem().toString();
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(CHECKARRAY, checkStatusArray);
                    updateCheckStatusLabel();
                    nodeTitle = isDefined() ? ""+ model.get(COMMAND, "") + ": " + model.get(GRIPPERNAME, ""): installationnode.getVersion();
                }
            });
        }
    }           
	
	/**
	 * Inclusive range 0 to max: with max 255, "0" and "255" pass while "256" and "-1" fail; text
	 * that does not parse is logged and fails.
	 */
	public boolean inputIsValid(String input, int max){
	    
	    boolean valid = false ;
	    int input_int ;
	    
	    try{
	        input_int  = Integer.parseInt(input);
	        
	        if(input_int>=0 && input_int<=max ){
                valid = true;
	            
	        } 
	    }
	    catch (Exception e){   
            writeLog("inputIsvalidInteger: Exception during integer parsing");
	    }
        return valid;
	}
	
	/**
	 * Translates the GUI command into its JSON command name plus ReplyPeriodTick and
	 * ReplyPeriodTimeout entries. The placeholder and the check command match no branch and change
	 * nothing, and get-status sets only the command, so earlier tick and timeout entries stay.
	 */
	@SuppressWarnings("unchecked")
    private void putCommandIntoJSON(String selectedCommand) {
        
        if (selectedCommand.equals(GUI_COMMAND_CLOSE)){
            
            // For 5000IL, close uses the WithOutHandshake command and a timeout of 200 whatever
            // eSeriesRobotFlag says.
            String series = gripperSeriesTypesList.get(model.get(GRIPPERID,0)).toString();
            
            if(series.equals("5000IL")){
                jsonToGo.put(COMMAND,"intFbk_moveToWorkWithOutHandshake");
                if (eSeriesRobotFlag){ jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_50_MS);}
                else{jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_100_MS);}
                jsonToGo.put("ReplyPeriodTimeout",200);
            }
            else{
                jsonToGo.put(COMMAND,"intFbk_moveToWork");
                if (eSeriesRobotFlag){ jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_50_MS);}
                else{jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_100_MS);}                
                jsonToGo.put("ReplyPeriodTimeout",DAEMON_REPLY_PERIOD_TIMEOUT_1S0);
            }     
        }

        else if(selectedCommand.equals(GUI_COMMAND_OPEN))
        {
            // For 5000IL, open uses a timeout of 200 with the 50 tick, or 350 with the 100 tick.
            String series = gripperSeriesTypesList.get(model.get(GRIPPERID,0)).toString();
            if(series.equals("5000IL")){                
                jsonToGo.put(COMMAND,"intFbk_moveToBaseWithOutHandshake");
    
                if (eSeriesRobotFlag){ jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_50_MS);
                                       jsonToGo.put("ReplyPeriodTimeout",200);
                }
                else{jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_100_MS);
                    jsonToGo.put("ReplyPeriodTimeout",350);
                }
            }
            else{
                jsonToGo.put(COMMAND,"intFbk_moveToBase");
    
                if (eSeriesRobotFlag){ jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_50_MS);}
                else{jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_100_MS);}            
            
                jsonToGo.put("ReplyPeriodTimeout",DAEMON_REPLY_PERIOD_TIMEOUT_1S0);
            }   
        
        }
        else if(selectedCommand.equals(GUI_COMMAND_PDU))
        {

        
            jsonToGo.put(COMMAND,"intFbk_pdu");
            if (eSeriesRobotFlag){ jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_50_MS);}
            else{jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_100_MS);}            
            jsonToGo.put("ReplyPeriodTimeout",DAEMON_REPLY_PERIOD_TIMEOUT_2S5);
        
        }
        else if(selectedCommand.equals(GUI_COMMAND_RESET_GRIPPER))
        {

        
            jsonToGo.put(COMMAND,"intFbk_resetGripper");
            if (eSeriesRobotFlag){ jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_50_MS);}
            else{jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_100_MS);}            
            jsonToGo.put("ReplyPeriodTimeout",DAEMON_REPLY_PERIOD_TIMEOUT_2S5);
        
        }
        else if(selectedCommand.equals(GUI_COMMAND_MOTOR_ON))
        {

        
            jsonToGo.put(COMMAND,"intFbk_motorOn");
            // Motor on always gets the 100 tick, whatever eSeriesRobotFlag says.
            jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_100_MS);    
            jsonToGo.put("ReplyPeriodTimeout",DAEMON_REPLY_PERIOD_TIMEOUT_2S5);
        
        }
        else if(selectedCommand.equals(GUI_COMMAND_MOTOR_OFF))
        {

        
            jsonToGo.put(COMMAND,"intFbk_motorOff");
            if (eSeriesRobotFlag){ jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_50_MS);}
            else{jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_100_MS);}            
            jsonToGo.put("ReplyPeriodTimeout",DAEMON_REPLY_PERIOD_TIMEOUT_2S5);
        
        }
        else if(selectedCommand.equals(GUI_COMMAND_HOMING))
        {

        
            jsonToGo.put(COMMAND,"intFbk_homing");
            if (eSeriesRobotFlag){ jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_50_MS);}
            else{jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_100_MS);}            
            jsonToGo.put("ReplyPeriodTimeout",DAEMON_REPLY_PERIOD_TIMEOUT_5S0);
        
        }
        else if(selectedCommand.equals(GUI_COMMAND_RESET_DIRECTION))
        {

        
            jsonToGo.put(COMMAND,"intFbk_resetDirection");
            if (eSeriesRobotFlag){ jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_50_MS);}
            else{jsonToGo.put("ReplyPeriodTick",DAEMON_REPLY_PERIOD_TICK_100_MS);}            
            jsonToGo.put("ReplyPeriodTimeout",DAEMON_REPLY_PERIOD_TIMEOUT_5S0);
        
        }
        else if(selectedCommand.equals(GUI_COMMAND_GET_STAT))
        {
            jsonToGo.put(COMMAND,"getGripperStatusUrScript");
        }
    }
    
    /**
     * Stores the flag under the IfSelected key as an undoable change; the anonymous block reads
     * the parameter, so it must stay effectively final.
     */
    private void setIfGripperIsSelected(boolean s) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
            
                model.set(IfSelected, s);
            }
		});
    }
	
    /**
     * Called through updateUrScript after each relevant edit; the recorded block below becomes its
     * own undo step.
     */
    private void setPDUModel(){
        
        try{
            // The number of each field is stored as an int; a field that holds a variable name is left out.
            undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    setModelInt(DEVICEMODE, deviceMode_id);
                    setModelInt(TOLERANCE, positionTolerance_id);
                    setModelInt(GRIPFORCE, gripForce_id);
                    setModelInt(VELOCITY, velocity_id);
                    setModelInt(BASEPOSITION, basePosition_id);
                    setModelInt(SHIFTPOSITION, shiftPosition_id);
                    setModelInt(TEACHPOSITION, teachPosition_id);
                    setModelInt(WORKPOSITION, workPosition_id);
                }
            });
        } catch (Exception e) {
            writeLog("Exception in setPDUModel: "+e.toString());
        }
    }
	
    /**
     * Refreshes jsonToGo from the model: the command fields, GRIPPERID and BLOCKING always, and
     * for work piece 0 a GripperSettings object whose eight entries hold the stored number, or,
     * for a slot with a variable, its placeholder token. E.g. grip force on variable v gives
     * GripForce set to PlaceHolderValue3, which changePDUmidScriptJava can turn into to_str(v).
     */
    @SuppressWarnings("unchecked")
	private void setPDUJSON() {
        
        try {
        String selectedCommand = model.get(COMMAND, "");
            
            putCommandIntoJSON(selectedCommand);
            jsonToGo.put(GRIPPERID, model.get(GRIPPERID,0));
            jsonToGo.put(BLOCKING, model.get(BLOCKING, false));

            if ((model.get(WORKPIECE,0)) == 0){
                JSONObject pdu = new JSONObject();
                if(this.globalVariableArray[0].equals(STARTINGVALUE)){
                    pdu.put(DEVICEMODE, ((model.get(DEVICEMODE,0))));
                }
                else pdu.put(DEVICEMODE, (placeHolderValueArray[0]));
                
                if(this.globalVariableArray[1].equals(STARTINGVALUE)){
                    pdu.put(TOLERANCE, (model.get(TOLERANCE,0)));
                }
                else pdu.put(TOLERANCE, (placeHolderValueArray[1]));
                
                if(this.globalVariableArray[2].equals(STARTINGVALUE)){
                    pdu.put(GRIPFORCE, (model.get(GRIPFORCE,0)));
                }
                else pdu.put(GRIPFORCE, (placeHolderValueArray[2]));
                
                if(this.globalVariableArray[3].equals(STARTINGVALUE)){
                    pdu.put(VELOCITY, (model.get(VELOCITY,0)));
                }
                else pdu.put(VELOCITY, (placeHolderValueArray[3]));
                
                if(this.globalVariableArray[4].equals(STARTINGVALUE)){
                    pdu.put(BASEPOSITION, (model.get(BASEPOSITION,0)));
                }
                else pdu.put(BASEPOSITION, (placeHolderValueArray[4]));
                
                if(this.globalVariableArray[5].equals(STARTINGVALUE)){
                    pdu.put(SHIFTPOSITION, (model.get(SHIFTPOSITION,0)));
                }
                else pdu.put(SHIFTPOSITION, (placeHolderValueArray[5]));

                if(this.globalVariableArray[6].equals(STARTINGVALUE)){
                    pdu.put(TEACHPOSITION, (model.get(TEACHPOSITION,0)));
                }
                else pdu.put(TEACHPOSITION, (placeHolderValueArray[6]));
                
                if(this.globalVariableArray[7].equals(STARTINGVALUE)){
                    pdu.put(WORKPOSITION, (model.get(WORKPOSITION,0)));
                }
                else pdu.put(WORKPOSITION, (placeHolderValueArray[7]));                

                jsonToGo.put("GripperSettings", pdu);
            } 
                    
        } catch (Exception e) {
            // Failures are printed and logged; entries put before the failure stay in jsonToGo.
            System.out.println(">WS setPDUJSON Exception: "+e.toString());
            writeLog("Exception in setPDUJSON: "+e.toString());
        }
    }
    
    /**
     * Turns jsonToGo into a URScript string literal: every double quote becomes a single quote and
     * the result is wrapped in double quotes, so {"command":"intFbk_pdu"} becomes
     * "{'command':'intFbk_pdu'}". In the regex replacement the backslash escapes the quote, giving
     * a plain single quote. json-simple's JSONObject is a HashMap, so key order is not fixed.
     */
    private void generateJSONString() {
        try {
            stringToGo = jsonToGo.toJSONString();
            stringToGo = stringToGo.replaceAll("\"", "\\'"); 
            stringToGo = "\""+stringToGo+"\"";
                        
        } catch (Exception e) {
            System.out.println(">WS generateJSONString Exception: "+e.toString());
            writeLog("Exception in generateJSONString: "+e.toString());
        }
    }    
	
    /**
     * Builds jsonToGo from the model, then puts the command, id and blocking again, which
     * setPDUJSON has already set, and adds WORKPIECE, the only place that key enters the JSON.
     */
    @SuppressWarnings("unchecked")
	private void initializeJSON() {
	    
        this.setPDUJSON();
  
        putCommandIntoJSON(model.get(COMMAND, ""));
        jsonToGo.put(GRIPPERID, model.get(GRIPPERID,0));
        jsonToGo.put(WORKPIECE, model.get(WORKPIECE,0));
        jsonToGo.put(BLOCKING, model.get(BLOCKING, false));
    }	
	
	
	/**
	 * Marks the one-time view setup as done; openView's first-open block checks html_created.
	 */
	public void generateHTMLArrays() {

	    try {
            html_created = true;
         }catch (Exception e){		
          writeLog("ERROR: generateHTMLArrays: Exception "+e.toString());
	    }	


	}
	
	/**
	 * Out16_In6 enables the velocity, base, shift and work fields together with their dropdowns,
	 * Out8_In6 disables all eight controls, and any other PDU type leaves their enabled state as
	 * it was; updatePDUEnabling then refines the text fields.
	 */
	private void updatePduViewInManualPage() {

		try{
		    
		    if (gripperPduTypesList.get(model.get(GRIPPERID,0)).equals("Out16_In6")){

                this.velocity_id.setEnabled(true);
                this.velocity_list_pdu_id.setEnabled(true);
                this.basePosition_id.setEnabled(true);
                this.basePosition_list_pdu_id.setEnabled(true);
                this.shiftPosition_id.setEnabled(true);
                this.shiftPosition_list_pdu_id.setEnabled(true);
                this.workPosition_id.setEnabled(true);
                this.workPosition_list_pdu_id.setEnabled(true);        		    
		    }
		    else if (gripperPduTypesList.get(model.get(GRIPPERID,0)).equals("Out8_In6")){

                this.velocity_id.setEnabled(false);
                this.velocity_list_pdu_id.setEnabled(false);
                this.basePosition_id.setEnabled(false);
                this.basePosition_list_pdu_id.setEnabled(false);
                this.shiftPosition_id.setEnabled(false);
                this.shiftPosition_list_pdu_id.setEnabled(false);
                this.workPosition_id.setEnabled(false);
                this.workPosition_list_pdu_id.setEnabled(false);

            }
		} catch (Exception e) {		    
		    writeLog("Exception in updatePduViewInManualPage(): "+e.toString());
		} 	

	}		
	
	/**
	 * True only while the view is open and openView is not refreshing; the select handlers and the
	 * PDU text handlers check it so programmatic updates are not stored as user edits.
	 */
	private boolean isUserPerformedAction(){
	    if(openViewIsRunning || viewIsClosed)return false;
	    return true;
	}
	

}
