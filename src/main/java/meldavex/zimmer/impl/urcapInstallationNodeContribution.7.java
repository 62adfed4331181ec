package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import org.json.simple.JSONObject;

public class urcapInstallationNodeContribution implements InstallationNodeContribution {

	private static final Boolean WAIT_FOR_RESPONSE = true;
	public int active_gripper_index;
	public Gripper[] grippers = new Gripper[4];
	

	public DataModel model;

	private Image noneImage;
	private Image warnImage;
	
	public List<String> gripperPduTypesList = new ArrayList<String>();
	public Boolean jogMode = false;

	// UI components
	@Select(id = "gripperTypeSelectionList")
	private SelectDropDownList gripperTypeSelectionList;

	@Input(id = "homing_id")
	private InputButton homing_id;
	@Input(id = "deviceMode_id")
	public InputTextField deviceMode_id;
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
	@Label(id="deviceModeModified_id")
	private LabelComponent deviceModeModified_id;
	@Label(id="positionToleranceModified_id")
	private LabelComponent positionToleranceModified_id;
	@Label(id="gripForceModified_id")
	private LabelComponent gripForceModified_id;
	@Label(id="velocityModified_id")
	private LabelComponent velocityModified_id;
	@Label(id="basePositionModified_id")
	private LabelComponent basePositionModified_id;
	@Label(id="shiftPositionModified_id")
	private LabelComponent shiftPositionModified_id;
	@Label(id="teachPositionModified_id")
	private LabelComponent teachPositionModified_id;
	@Label(id="workPositionModified_id")
	private LabelComponent workPositionModified_id;
	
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
	
	@Input(id = "pdu_id")
	private InputButton pdu_id;
	@Label(id = "isduMessage")
	public LabelComponent isduMessage;
	
		
// =======================================Program node settings======================================	
	public void pduMethodOutSide(int gripperIndex, int deviceMode, int positionTolerance, int gripforce, int velocity, int basePosition, int teachPosition, int shiftPosition, int workPosition) {
		if(!grippers[gripperIndex].getGripperType().equals("Select gripper...")) {
			model.set("DeviceMode", deviceMode);
			model.set("PositionTolerance", positionTolerance);
			model.set("GripForce", gripforce);
			model.set("DriveVelocity", velocity);
			model.set("BasePosition", basePosition);
			model.set("ShiftPosition", teachPosition);
			model.set("TeachPosition", shiftPosition);
			model.set("WorkPosition", workPosition);
				
			JSONObject pdu = createPduOutSide(deviceMode, positionTolerance, gripforce, velocity, basePosition, teachPosition, shiftPosition, workPosition);
			JSONObject commandToGo = new JSONObject();
			commandToGo.put("Command", "pdu");
			commandToGo.put("GripperId", gripperIndex);
			commandToGo.put("GripperSettings", pdu);
				
			socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);
			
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

	public void pduMethod(int gripperIndex) {
		if(!grippers[gripperIndex].getGripperType().equals("Select gripper...")) {
			model.set("DeviceMode", deviceMode_id.getText());
			model.set("PositionTolerance", positionTolerance_id.getText());
			model.set("GripForce", gripForce_id.getText());
			model.set("DriveVelocity", velocity_id.getText());
			model.set("BasePosition", basePosition_id.getText());
			model.set("ShiftPosition", shiftPosition_id.getText());
			model.set("TeachPosition", teachPosition_id.getText());
			model.set("WorkPosition", workPosition_id.getText());
				
			JSONObject pdu = createPdu();
			JSONObject commandToGo = new JSONObject();
			commandToGo.put("Command", "pdu");
			commandToGo.put("GripperId", active_gripper_index);
			commandToGo.put("GripperSettings", pdu);
				
			socketDaemonInterface(commandToGo.toJSONString(), 2000, WAIT_FOR_RESPONSE);
			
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
	
	@Input(id = "pdu_id")
	public void onPduButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(5);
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
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				Boolean wait_for_responce = WAIT_FOR_RESPONSE;			
				int timeout = 10000;

				JSONObject commandToGo = new JSONObject();
				if(jogMode || gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Digital Gripper")) {
					commandToGo.put("Command", "jog-");
					wait_for_responce = WAIT_FOR_RESPONSE;			
					timeout = 400;
				}else {	
					String series = grippers[active_gripper_index].getGripperSeriesType();		

					if(series.equals("5000IL")) {
						wait_for_responce = WAIT_FOR_RESPONSE;
						commandToGo.put("Command", "intFbk_moveToBaseWithOutHandshake");
						commandToGo.put("ReplyPeriodTick", 100);
						commandToGo.put("ReplyPeriodTimeout", 300);
					}else {
						wait_for_responce = WAIT_FOR_RESPONSE;
						commandToGo.put("Command", "moveToBase");
					}
				}		
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				
				socketDaemonInterface(commandToGo.toJSONString(), timeout, wait_for_responce);
			}
		}catch(Exception e) {
			writeLog("Error when pressing toBase button " + e.toString());
		}
	}

	public void toBaseMethodPressedToolbar(int gripper_index) {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				Boolean wait_for_responce = WAIT_FOR_RESPONSE;			
				JSONObject commandToGo = new JSONObject();
					
				String series = grippers[active_gripper_index].getGripperSeriesType();		

				if(series.equals("5000IL")) {
					wait_for_responce = WAIT_FOR_RESPONSE;
					commandToGo.put("Command", "intFbk_moveToBaseWithOutHandshake");
					commandToGo.put("ReplyPeriodTick", 100);
					commandToGo.put("ReplyPeriodTimeout", 300);
				}else {
					commandToGo.put("Command", "moveToBase");
					wait_for_responce = WAIT_FOR_RESPONSE;
				}
				commandToGo.put("GripperId", gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				
				socketDaemonInterface(commandToGo.toJSONString(), 10000, wait_for_responce);
			}			
		}catch(Exception e) {
			writeLog("Error when pressing toolbar toBase button " + e.toString());
		}
	}

	public void toWorkMethodPressedToolbar(int gripper_index) {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				Boolean wait_for_responce = WAIT_FOR_RESPONSE;			
				JSONObject commandToGo = new JSONObject();

				String series = grippers[active_gripper_index].getGripperSeriesType();		

				if(series.equals("5000IL")) {
					wait_for_responce = WAIT_FOR_RESPONSE;
					commandToGo.put("Command", "intFbk_moveToWorkWithOutHandshake");
					commandToGo.put("ReplyPeriodTick", 100);
					commandToGo.put("ReplyPeriodTimeout", 300);
				}else {
					commandToGo.put("Command", "moveToWork");
					wait_for_responce = WAIT_FOR_RESPONSE;
				}

				commandToGo.put("GripperId", gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				socketDaemonInterface(commandToGo.toJSONString(), 10000, wait_for_responce);
			}
		}catch(Exception e) {
			writeLog("Error when pressing toolbar toWork button " + e.toString());
		}
	}

	public void toBaseMethodReleased() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...") && jogMode) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "zeroCtrlWrd");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);
			}
		}catch(Exception e) {
			writeLog("Error when pressing toBase2 button " + e.toString());
		}
	}

	@Input(id = "toBase_button_id")
	public void onToBaseButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(1);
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

	public void toWorkMethodReleased() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...") && jogMode) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "zeroCtrlWrd");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);

				socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);
			}
		}catch(Exception e) {
			writeLog("Error when pressing toWork2 button " + e.toString());
		}
	}

	public void toWorkMethodPressed() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				Boolean wait_for_responce = WAIT_FOR_RESPONSE;			
				int timeout = 400;
				JSONObject commandToGo = new JSONObject();
				
				if(jogMode || gripperPduTypesList.get(gripperTypeSelectionList.getSelectedIndex()).equals("Digital Gripper")) {
					commandToGo.put("Command", "jog+");
					wait_for_responce = WAIT_FOR_RESPONSE;			
					timeout = 400;
				}else {	
					String series = grippers[active_gripper_index].getGripperSeriesType();		

					if(series.equals("5000IL")) {
						wait_for_responce = WAIT_FOR_RESPONSE;
						commandToGo.put("Command", "intFbk_moveToWorkWithOutHandshake");
						commandToGo.put("ReplyPeriodTick", 100);
						commandToGo.put("ReplyPeriodTimeout", 300);
					}else {
						wait_for_responce = WAIT_FOR_RESPONSE;
						commandToGo.put("Command", "moveToWork");
					}
				}
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				socketDaemonInterface(commandToGo.toJSONString(), timeout, wait_for_responce);
			}
		}catch(Exception e) {
			writeLog("Error when pressing toWork button " + e.toString());
		}
	}

	@Input(id = "toWork_button_id")
	public void onToWorkButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(2);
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

	public void motorOnMethod() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "motorOn");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);				
				socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);
				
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

	@Input(id = "motorOn_id")
	public void motorOnButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(3);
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
				
				socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);
				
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
			disableAllManualControlButtons(4);
			setBusyBtnCaption(motorOff_id);
		}

		if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {	
			motorOffMethod();
			setOriginalBtnCaption(motorOff_id);
			enableAllManualControlButtons();
		}
	}

	public void homingMethod() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "homing");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				
				socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);
				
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
			disableAllManualControlButtons(6);
			setBusyBtnCaption(homing_id);
		}

		if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {
			homingMethod();
			setOriginalBtnCaption(homing_id);
			enableAllManualControlButtons();
		}
	}

	public void resetDirectionMethod() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "resetDirection");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);

				socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);				
			}
		}catch(Exception e) {
			writeLog("Error when pressing to reset direction button " + e.toString());
		}
	}

	@Input(id = "resetDirection_id")
	public void onResetDirectionButton(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			disableAllManualControlButtons(7);
			setBusyBtnCaption(resetDirection_id);
		}

		if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {
			resetDirectionMethod();
			setOriginalBtnCaption(resetDirection_id);
			enableAllManualControlButtons();	
		}
	}

	public void resetGripperMethod() {
		try {
			if(!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
				JSONObject commandToGo = new JSONObject();
				commandToGo.put("Command", "resetGripper");
				commandToGo.put("GripperId", active_gripper_index);
				JSONObject pdu = createPdu();
				commandToGo.put("GripperSettings", pdu);
				
				socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);
				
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
}
