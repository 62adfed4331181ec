package meldavex.zimmer.impl;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import com.ur.urcap.api.ui.component.SelectEvent;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import org.json.simple.JSONObject;

/**
 * The Installation Node holds various screens with settings and status information.
 * These are the three screens:
 * - Setup:    The setup screen stores the input of the user
 * - Manual:   The manual screen for the selected gripper
 * - ISDU:     A page showing ISDU parameters and the status squares of the gripper
 */
public class urcapInstallationNodeContribution implements InstallationNodeContribution {

	public boolean html_created = false;

    public Gripper[] grippers = new Gripper[4]; /// This variable contains all our grippers.
    public int active_gripper_index;

    public List<String> gripperPduTypesList = new ArrayList<>(); //This is used in updateSquareImages
    public ArrayList<String> errorCodes = new ArrayList<>();
    public ArrayList<String> errorMessages = new ArrayList<>();
	public InputButton[] menu_buttons;  //Array storing all possible gui menu buttons: setup, manual and ISDu button
	public InputButton[] gripper_buttons; //Array storing up to four gripper buttons.  Each is linked to a gripper.

	@SuppressWarnings("unused")
	private LabelComponent[] isdu_Addr;
	@SuppressWarnings("unused")
	private LabelComponent[] isdu_Name;
	@SuppressWarnings("unused")
	private LabelComponent[] isdu_Value;

	private Boolean changedSettings = false;

	private Image noneImage;  //Image used to hide the attention icon.
	private Image greySquare;
	private Image greenSquare;
	private Image redSquare;


	@Label(id="logo")
	private LabelComponent logo;

	@Label(id="obs_activate")
	private LabelComponent obs_activate;

	@Select(id="gripperTypeSelectionList")
	private SelectDropDownList gripperTypeSelectionList;

	@Div(id="setup_div_id")
	public DivComponent setup_div_id;

	@Div(id="manual_div_id")
	public DivComponent manual_div_id;

	@Div(id="isdu_div_id")
	public DivComponent isdu_div_id;

	@Input(id="gripper1_button_id")
	private InputButton gripper1_button_id;

	@Input(id="gripper2_button_id")
	private InputButton gripper2_button_id;

	@Input(id="gripper3_button_id")
	private InputButton gripper3_button_id;

	@Input(id="gripper4_button_id")
	private InputButton gripper4_button_id;
	
	@Input(id="setup_button_id")
	private InputButton setup_button_id;

	@Input(id="manual_button_id")
	private InputButton manual_button_id;

	@Input(id="isdu_button_id")
	private InputButton isdu_button_id;

	//Status squares
	@Label(id="square_baseposition")
	private LabelComponent square_baseposition;

	@Label(id="square_homingok")
	private LabelComponent square_homingok;

	@Label(id="square_teachposition")
	private LabelComponent square_teachposition;

	@Label(id="square_motoron")
	private LabelComponent square_motoron;

	@Label(id="square_workposition")
	private LabelComponent square_workposition;

	@Label(id="square_inmotion")
	private LabelComponent square_inmotion;

	@Label(id="square_motion")
	private LabelComponent square_motion;

	@Label(id="square_undefined")
	private LabelComponent square_undefined;

	@Label(id="square_jogminus")
	private LabelComponent square_jogminus;

	@Label(id="square_datatransfer")
	private LabelComponent square_datatransfer;

	@Label(id="square_jogplus")
	private LabelComponent square_jogplus;

	@Label(id="square_controlword1")
	private LabelComponent square_controlword1;

	@Label(id="square_plc")
	private LabelComponent square_plc;

	@Label(id="square_controlword2")
	private LabelComponent square_controlword2;

	@Label(id="square_positionerror")
	private LabelComponent square_positionerror;

	@Label(id="square_error")
	private LabelComponent square_error;

	//Individual isdu address labels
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

	private String getErrorMessage(String errorCode) {
		int position = -1;
	    position = errorCodes.indexOf(errorCode);
	    if (position==-1)
	    	return " See grippers manual ";
	    else
	    	return errorMessages.get(position);
    }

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
		updateGrippersArray();  //fill the array;
		active_gripper_index = gripperNumber;
		openGripperView(grippers[active_gripper_index]);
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

		if(event.getEvent() == SelectEvent.EventType.ON_SELECT){
			//First check if the gripper type has really changed. Otherwise old settings may be overwritten.

			if (grippers[active_gripper_index].getGripperType().equals(gripperTypeSelectionList.getSelectedItem().toString()) == false) {
				
				changedSettings=true;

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

	@Input(id="setup_ipaddress_id")
	public void onIpAddress(InputEvent event) {

		if(event.getEventType() == InputEvent.EventType.ON_CHANGE) { 
			changedSettings=true;
			updateGrippersArray();  //refill the array;

			grippers[active_gripper_index].setIpAddress(setup_ipaddress_id.getText());

			saveSettingsInDaemon();
		}
	}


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
	public void DigitalInputTeach (SelectEvent event) {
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

	@Select(id="setup_InvertDigital_id_A")
	public void onInvertDigital1(SelectEvent event) {
		if (event.getEvent()== SelectEvent.EventType.ON_SELECT) {
			
			if (grippers[active_gripper_index].getInvertDigitalOutputA() != setup_InvertDigital_id_A.getSelectedIndex()) {
				changedSettings=true;
				updateGrippersArray();
				
				saveSettingsInDaemon();
			}	
		}
	}

	@Select(id="setup_InvertDigital_id_B")
	public void onInvertDigital2(SelectEvent event) {
		if (event.getEvent()== SelectEvent.EventType.ON_SELECT) {
			
			if (grippers[active_gripper_index].getInvertDigitalOutputB() != setup_InvertDigital_id_B.getSelectedIndex()) {
				changedSettings=true;
				updateGrippersArray();
				
				saveSettingsInDaemon();
			}
		}
	}
}
