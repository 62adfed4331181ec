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
import com.ur.urcap.api.ui.component.SelectEvent;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class urcapInstallationNodeContribution implements InstallationNodeContribution {
    

    public Gripper[] grippers = new Gripper[4];
    public int active_gripper_index;
    private static final Boolean DONT_WAIT_FOR_RESPONSE = false; 
    private static final Boolean WAIT_FOR_RESPONSE = true;

    public List<String> gripperPduTypesList = new ArrayList<>();
    public List<String> gripperSeriesTypesList = new ArrayList<>();

    public Integer[] deviceMode = {0,0,0,0};
    public Integer[] positionTolerance = {0,0,0,0};
    public Integer[] gripForce = {0,0,0,0};
    public Integer[] velocity = {0,0,0,0};
    public Integer[] basePosition = {0,0,0,0};
    public Integer[] shiftPosition = {0,0,0,0};
    public Integer[] teachPosition = {0,0,0,0};
    public Integer[] workPosition = {0,0,0,0};
    public Boolean jogMode = false;

    public DataModel model;

    private Boolean changedSettings = false;

    private Image warnImage; 

    @Select(id="gripperTypeSelectionList")
    private SelectDropDownList gripperTypeSelectionList;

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

    @Input(id="timer_1_id")
    private InputTextField timer_1_id;

    @Input(id="timer_2_id")
    private InputTextField timer_2_id;

    @Input(id="timer_3_id")
    private InputTextField timer_3_id;

    @Input(id="toBase_button_id")
    private InputButton toBase_button_id;

    @Input(id="toWork_button_id")
    private InputButton toWork_button_id;

    @Select(id="setup_InvertDigital_id_A")
    private SelectDropDownList setup_InvertDigital_id_A;
    @Select(id="setup_InvertDigital_id_B")
    private SelectDropDownList setup_InvertDigital_id_B;
    @Select(id="setup_InvertDigital_id_Base")
    private SelectDropDownList setup_InvertDigital_id_Base;
    @Select(id="setup_InvertDigital_id_Teach")
    private SelectDropDownList setup_InvertDigital_id_Teach;
    @Select(id="setup_InvertDigital_id_Work")
    private SelectDropDownList setup_InvertDigital_id_Work;

    @Select(id="setup_digitalout_id_A")
    private SelectDropDownList setup_digitalout_id_A;

    @Select(id="setup_digitalout_id_B")
    private SelectDropDownList setup_digitalout_id_B;

    @Select(id="setup_digitalin_id_Base")
    private SelectDropDownList setup_digitalin_id_Base;

    @Select(id="setup_digitalin_id_Work")
    private SelectDropDownList setup_digitalin_id_Work;

    @Select(id="setup_digitalin_id_Teach")
    private SelectDropDownList setup_digitalin_id_Teach;

    @Select(id="setup_InvertDigital_id_Base")
    public void onInvertDigital3(SelectEvent e){
        if (e.getEvent() == SelectEvent.EventType.ON_SELECT) {
            if (grippers[active_gripper_index].getInvertDigitalInputBase() != setup_InvertDigital_id_Base.getSelectedIndex()){
                changedSettings = true;
                updateGrippersArray();
                saveSettingsInDaemon();
            }
        }
    }

    @Select(id="setup_InvertDigital_id_Teach")
    public void onInvertDigital4(SelectEvent e){
        if (e.getEvent() == SelectEvent.EventType.ON_SELECT) {
            if (grippers[active_gripper_index].getInvertDigitalInputTeach() != setup_InvertDigital_id_Teach.getSelectedIndex()){
                changedSettings = true;
                updateGrippersArray();
                saveSettingsInDaemon();
            }
        }
    }

    @Select(id="setup_InvertDigital_id_Work")
    public void onInvertDigital5(SelectEvent e){
        if (e.getEvent() == SelectEvent.EventType.ON_SELECT) {
            if (grippers[active_gripper_index].getInvertDigitalInputWork() != setup_InvertDigital_id_Work.getSelectedIndex()){
                changedSettings = true;
                updateGrippersArray();
                saveSettingsInDaemon();
            }
        }
    }

    @Input(id="timer_1_id")
    public void onTimer1(InputEvent e){
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
            changedSettings = true;
            updateGrippersArray();
            Integer new_timer_1 = Integer.parseInt(timer_1_id.getText());
            grippers[active_gripper_index].setTimer_1(new_timer_1);
            saveSettingsInDaemon();
        }
    }

    @Input(id="timer_2_id")
    public void onTimer2(InputEvent e){
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
            changedSettings = true;
            updateGrippersArray();
            Integer new_timer_2 = Integer.parseInt(timer_2_id.getText());
            grippers[active_gripper_index].setTimer_2(new_timer_2);
            saveSettingsInDaemon();
        }
    }
    @Input(id="timer_3_id")
    public void onTimer3(InputEvent e){
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
            changedSettings = true;
            updateGrippersArray();
            Integer new_timer_3 = Integer.parseInt(timer_3_id.getText());
            grippers[active_gripper_index].setTimer_3(new_timer_3);
            saveSettingsInDaemon();
        }
    }

    @Input(id="save_button_id")
    public void onSaveSettingsButton(InputEvent e){
        if (e.getEventType() == InputEvent.EventType.ON_RELEASED) {
            changedSettings = true;
            updateGrippersArray();
            saveSettingsInDaemon();
        }
    }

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

    private JSONObject robotConfig;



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
            socketDaemonInterface(robotConfig.toJSONString(), 3000, DONT_WAIT_FOR_RESPONSE);
            changedSettings = false;
            }
            catch (Exception e) {
                          JOptionPane.showMessageDialog(null, "Exception: "+e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
        }
    }


    @Input(id="deviceMode_id")
    public void dmChange(InputEvent e){
        
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
                String input = deviceMode_id.getText();
                if (!inputIsValid(input, 255)) {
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

    @Input(id="positionTolerance_id")
    public void ptChange(InputEvent e){
        
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
                String input = positionTolerance_id.getText();
                if (!inputIsValid(input, 255)) {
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
                if (!inputIsValid(input, 255)) {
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
                if (!inputIsValid(input, 255)) {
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

    @Input(id="basePosition_id")
    public void bpChange(InputEvent e){

        
        if (e.getEventType() == InputEvent.EventType.ON_CHANGE) {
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

    public void pduTest(int gripperIndex){
        if (!grippers[gripperIndex].getGripperType().equals("Select gripper...")){
            JSONObject commandToGo = new JSONObject();
            commandToGo.put("GripperId", active_gripper_index);
            socketDaemonInterface(commandToGo.toJSONString(), 10000, WAIT_FOR_RESPONSE);
        }
        
    }
    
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


}
