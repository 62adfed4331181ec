package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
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
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class urcapInstallationNodeContribution implements InstallationNodeContribution {
    private static final Boolean WAIT_FOR_RESPONSE                              = true;

    public Gripper[] grippers = new Gripper[4];
    public int active_gripper_index;
    public List<String> gripperPduTypesList = new ArrayList<String>();
    public List<String> gripperPictureList = new ArrayList<String>();
    public List<String> gripperSeriesTypesList = new ArrayList<String>();

    public DataModel model;

    private URCapAPI api;

    private String BUSY_TEXT      = " sending data ...";

    // UI elements for ISDU tab
    private LabelComponent[] isdu_Addr;
    private LabelComponent[] isdu_Name;
    private LabelComponent[] isdu_Value;

    // Images for dynamic features
    private Image noneImage;
    private Image sandclockImage;
    private Image originalImage;

    // other variables
    private String originalText;
    public Boolean manualCommandInProgressFlag = false;

    // ISDU communication
    private static Thread isduReadingThread;


    // UI elements on Active Tab Page
    @Select(id = "gripperTypeSelectionList") private SelectDropDownList gripperTypeSelectionList;
    @Label(id = "img_gripper") private LabelComponent img_gripper;
    // UI elements on BUS Menu
    @Input(id = "setup_button_id") private InputButton setup_button_id;
    @Input(id = "manual_button_id") private InputButton manual_button_id;
    @Input(id = "isdu_button_id") private InputButton isdu_button_id;


    // UI elements on manual gripper page
    @Input(id = "homing_id") private InputButton homing_id;

    @Input(id = "velocity_id") private InputTextField velocity_id;
    @Input(id = "basePosition_id") private InputTextField basePosition_id;
    @Input(id = "shiftPosition_id") private InputTextField shiftPosition_id;
    @Input(id = "workPosition_id") private InputTextField workPosition_id;
    @Label(id = "velocityModified_id") private LabelComponent velocityModified_id;
    @Label(id = "basePositionModified_id") private LabelComponent basePositionModified_id;
    @Label(id = "shiftPositionModified_id") private LabelComponent shiftPositionModified_id;
    @Label(id = "workPositionModified_id") private LabelComponent workPositionModified_id;

    @Label(id = "square_homingokLabel") private LabelComponent square_homingokLabel;
    @Label(id = "square_motoronLabel") private LabelComponent square_motoronLabel;
    @Label(id = "square_inmotionLabel") private LabelComponent square_inmotionLabel;
    @Label(id = "square_motionLabel") private LabelComponent square_motionLabel;
    @Label(id = "square_jogminusLabel") private LabelComponent square_jogminusLabel;
    @Label(id = "square_jogplusLabel") private LabelComponent square_jogplusLabel;

    @Input(id = "toBase_button_id") private InputButton toBase_button_id;
    @Input(id = "toWork_button_id") private InputButton toWork_button_id;
    @Input(id = "motorOn_id") private InputButton motorOn_id;
    @Input(id = "motorOff_id") private InputButton motorOff_id;
    @Input(id = "resetDirection_id") private InputButton resetDirection_id;
    @Input(id = "resetGripper_id") private InputButton resetGripper_id;
    @Input(id = "pdu_id") private InputButton pdu_id;


    // UI elements on ISDU MENU and page
    @Div(id = "isdu_list_div") private DivComponent isdu_list_div;     // Div component for dynamic modification of ISDU reading

    @Input(id = "refresh_isdu_id") private InputButton refresh_isdu_id;
    @Label(id = "isduMessage") public LabelComponent isduMessage;


    @Input(id = "resetGripper_id") public void onResetGripperButton(InputEvent event) {
        if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
            disableAllManualControlButtons(8);
            setBusyBtnCaption(resetGripper_id);
        }

        if (event.getEventType() == InputEvent.EventType.ON_RELEASED) {
            resetGripperMethod();
            setOriginalBtnCaption(resetGripper_id);
            enableAllManualControlButtons();
        }
    }


    private void setBusyBtnCaption(InputButton pressed_btn) {
        if (!manualCommandInProgressFlag) {
            manualCommandInProgressFlag = true;
            originalImage = pressed_btn.getImage();
            originalText = pressed_btn.getText();
            pressed_btn.setText(BUSY_TEXT);
            pressed_btn.setImage(sandclockImage);
        }
    }

    private void setOriginalBtnCaption(InputButton pressed_btn) {
        if (manualCommandInProgressFlag) {
            pressed_btn.setImage(originalImage);
            pressed_btn.setText(originalText);
            manualCommandInProgressFlag = false;
        }
    }

    private void disableAllManualControlButtons(int pressed_btn_idx) {
        //disable the buttons except the pressed one!
        switch (pressed_btn_idx) {
            case 1: // toBase
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case 2: // toWork
                toBase_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case 3: // motorOn
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case 4: // motorOff
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case 5: // Send PDU
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case 6: // homing
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetDirection_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case 7: // Reset Direction
                toBase_button_id.setEnabled(false);
                toWork_button_id.setEnabled(false);
                pdu_id.setEnabled(false);
                homing_id.setEnabled(false);
                motorOn_id.setEnabled(false);
                motorOff_id.setEnabled(false);
                resetGripper_id.setEnabled(false);
                break;

            case 8: // Reset Gripper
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
                    isduMessage.setText("Press 'Send data' in manual");
                    messageUpdater();
                    refresh_isdu_id.setEnabled(true);
                    refresh_isdu_id.setText("Refresh");


                    try {
                        isduMessage.setText("");
                        pduMethod(active_gripper_index);
                    }catch (Exception e){
                        writeLog("Error when sending the PDU " + e.toString());
                    }

                }
            };
            isduReadingThread.start();
        }
    }


    private JSONObject readIsdus() {
        JSONObject response = null;
        try {
            if (!grippers[active_gripper_index].getGripperType().equals("Select gripper...")) {
                // init the request
                JSONObject commandToGo = new JSONObject();
                commandToGo.put("Command", "getIsdus");
                commandToGo.put("GripperId", active_gripper_index);

                // execute the command, this call blocks, check JSON to see the results
                response = socketDaemonInterface(commandToGo.toJSONString(), 20000, WAIT_FOR_RESPONSE);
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

    public JSONObject createPduOutSide(int deviceMode, int positionTolerance, int gripforce, int velocity, int basePosition, int teachPosition, int shiftPosition, int workPosition) {
        JSONObject pdu = new JSONObject();
        pdu.put("DeviceMode", deviceMode);
        pdu.put("PositionTolerance", positionTolerance);
        pdu.put("GripForce", gripforce);
        pdu.put("DriveVelocity", velocity);
        pdu.put("BasePosition", basePosition);
        pdu.put("ShiftPosition", teachPosition);
        pdu.put("TeachPosition", shiftPosition);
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

}
