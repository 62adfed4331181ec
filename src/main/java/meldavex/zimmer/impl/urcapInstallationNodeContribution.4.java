package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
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
import java.awt.Image;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import org.json.simple.JSONObject;

public class urcapInstallationNodeContribution implements InstallationNodeContribution {
	public String	logpath = "/.meldavex/";
	public String[] logfilename = { "meldavex_0", "meldavex_1" };
	public int		logindex = 0;
	
	private final Z_DaemonService z_DaemonService;
	
	private static int SUBMENU_SETUP_INDEX		= 0;
	private static int SUBMENU_MANUAL_INDEX		= 1;
	private static int SUBMENU_ISDU_INDEX		= 2;
	public Gripper[] grippers = new Gripper[4];
	public int active_gripper_index;
	public int getMenuPointer;
	private static final Boolean WAIT_FOR_RESPONSE = true;
	public int logpointer;
	public String newlog;
	public List<String> gripperPduTypesList = new ArrayList<String>();
	public List<String> gripperSeriesTypesList = new ArrayList<String>();
	public InputButton[] menu_buttons;
	public InputButton[] gripper_buttons;
	public DataModel model;
	public Boolean robotRunning = false;
	public JLabel toolbarPosition = null;
	public JLabel toolbarStatus = null;
	private Image greenPointer;
	private Image redPointer;
	private Image greyPointer;
	private Image onImage;
	private Image offImage;
	private Image greyImage;
	private Image noneImage;
	@Div(id="robotRunning_div_id")
	public DivComponent robotRunning_div_id;
	
	@Label(id="warningMessage_id")
	private LabelComponent warningMessage_id;
	
	@Select(id="gripperTypeSelectionList")
	private SelectDropDownList gripperTypeSelectionList;
		
	@Label(id="api_id")
	private LabelComponent api_id;
    
	@Label(id="diagnostics_id")
	private LabelComponent diagnostics_id;
    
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
	
	@Label(id="emptyButton01_id")
	private LabelComponent emptyButton01_id;
	
	@Label(id="emptyButton02_id")
	private LabelComponent emptyButton02_id;

	@Input(id="homing_id")
	private InputButton homing_id;
	
	@Input(id="teach_wp_button_id")
	private InputButton teach_wp_button_id;

	@Input(id="readWp_button_id")
	private InputButton readWp_button_id;

	@Input(id="storeWp_button_id")
	private InputButton storeWp_button_id;

	@Input(id="wpSaveSettings_button_id")
	private InputButton wpSaveSettings_button_id;
	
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
	
	@Input(id="motorOn_id")
	private InputButton motorOn_id;
	
	@Input(id="motorOff_id")
	private InputButton motorOff_id;
	
	@Input(id="resetDirection_id")
	private InputButton resetDirection_id;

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
	
	public void writeLog(String logtext) {
	}
	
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
		
		return newlog;
	}
	
	public String getLogFilePath() {
		return logpath + logfilename[logindex];
	}
	
	public String getVersion() {
		return "ZimmerGripper";
	}
	
	public void setLED(int gripper_id) {
		try {
			gripper_buttons[gripper_id].setText(grippers[gripper_id].getGripperName());			
			String status = grippers[gripper_id].getLEDStatus();
			
			if (gripper_id == active_gripper_index) {
				if (status.equals("on")) {
					gripper_buttons[gripper_id].setImage(greenPointer);
				} else if (status.equals("yellow")) {
					//Do nothing
				} else if (status.equals("grey")) {
					gripper_buttons[gripper_id].setImage(greyPointer);			
				} else if (status.equals("off")) {
					gripper_buttons[gripper_id].setImage(redPointer);
				}	
			} else {
				if (status.equals("on")) {
					gripper_buttons[gripper_id].setImage(onImage);
				} else if (status.equals("yellow")) {
					//Do nothing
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
				
			updateSquareImages(null);
		} catch(Exception e) {
			writeLog("Exception in showManualDiv: " + e.toString());			
		}
	}	
	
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
	
	public void setMenuPointer(int index) {
		try {
			getMenuPointer = index;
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
	
	@SuppressWarnings("unchecked")
	public JSONObject getGripperStatus(int id) {
		JSONObject gripperStatus = null;
		
		JSONObject commandToGo = new JSONObject();
		
		try {
			commandToGo.put("Command", "getGripperStatus");
			commandToGo.put("GripperId", Integer.valueOf(id));
		
			gripperStatus = socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);
		} catch(Exception e) {
			writeLog("Exception in getGripperStatus(): " + e.toString());
		}
		
		return gripperStatus;
	}
		
	@SuppressWarnings("unchecked")
	public JSONObject getGripperSettings(int id) {
		JSONObject isduData = null;
		
		JSONObject commandToGo = new JSONObject();
		
		try {
			commandToGo.put("Command", "getGripperSettings");
			commandToGo.put("GripperId", Integer.valueOf(id));
		
			isduData = socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);
		} catch(Exception e) {
			writeLog("Exception in getGripperSettings(): " + e.toString());
		}
		
		return isduData;
	}
	
	public void setDiagnostics(String textToPutHere) {
		diagnostics_id.setText(textToPutHere);
		
		if ("FFFF".equals(diagnostics_id.getText()))
			actualposition_id.setVisible(false);
		else
			actualposition_id.setVisible(true);
	}
	
	/******
	 * Update the LED image of the gripper's button
	 * @param gripperStatus
	 *****/
	public void updateGripperButtons(JSONObject gripperStatus, int thisGripper) {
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
	
	private void updateStatusMessages(JSONObject gripperStatus) {
		JSONObject robotStatus = null;
		String diagnostics = "FFFF";
		String responseSuccess = "-1"; // 1 = success
		
		try {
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
    
}
