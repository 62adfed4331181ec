package meldavex.zimmer.impl;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class urcapInstallationNodeContribution implements InstallationNodeContribution {

private boolean pressed = false;

private static int SUBMENU_SETUP_INDEX = 0;
private static int SUBMENU_MANUAL_INDEX = 1;
private static int SUBMENU_ISDU_INDEX = 2;

private JSONObject robotConfig;
public Gripper[] grippers = new Gripper[4];

public DataModel model;
public JLabel toolbarPosition = null;
public JLabel toolbarStatus = null;
private Image noneImage;

@Select(id = "gripperTypeSelectionList")
private SelectDropDownList gripperTypeSelectionList;

@Select(id = "setup_contype_id")
private SelectDropDownList setup_contype_id;

@Input(id = "setup_gripper_name_id")
private InputTextField setup_gripper_name_id;

@Input(id = "setup_ipaddress_id")
private InputTextField setup_ipaddress_id;

@Label(id = "deviceModeModified_id")
private LabelComponent deviceModeModified_id;

@Label(id = "positionToleranceModified_id")
private LabelComponent positionToleranceModified_id;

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

//Extra timers
@Input(id = "timer_1_id")
private InputTextField timer_1_id;

@Input(id = "timer_2_id")
private InputTextField timer_2_id;

@Input(id = "timer_3_id")
private InputTextField timer_3_id;

//Change of connection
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

@Select(id = "setup_digitalout_id_A")
private SelectDropDownList setup_digitalout_id_A;

@Select(id = "setup_digitalout_id_B")
private SelectDropDownList setup_digitalout_id_B;

@Select(id = "setup_digitalin_id_Base")
private SelectDropDownList setup_digitalin_id_Base;

@Select(id = "setup_digitalin_id_Work")
private SelectDropDownList setup_digitalin_id_Work;

@Select(id = "setup_digitalin_id_Teach")
private SelectDropDownList setup_digitalin_id_Teach;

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

public void handleJSON(String command, JSONObject jsonObject) {
    String json_command = (String)jsonObject.get("Command");
    JSONObject json_modemstatus = (JSONObject)jsonObject.get("Struct");
    String diagnostics = (String)json_modemstatus.get("Diagnostics");
}

public JSONObject socketDaemonInterface(String writeString, int timeoutInMs, Boolean waitForResponse)  {
    JSONObject jsonObject = new JSONObject();
    try{
        Socket daemonSocket = openSocket("127.0.0.1", 12446);
        jsonObject = writeToAndReadFromSocket(daemonSocket, writeString, timeoutInMs, waitForResponse);
        daemonSocket.close();
    }catch (Exception e){
        jsonObject.put("ResponseSuccess", "-1");
        jsonObject.put("FailMessage", "ERROR: Could not connect to gripper daemon.");
    }
    return jsonObject;
}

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
                    obj = parser.parse(bufferedReader);
                    success = true;
                    break;
                }
                Thread.sleep(100);
            }
            long socket_estimatedTime = System.currentTimeMillis() - startTime;
            if(!success) {
                json_parent = (JSONObject)null;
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

private Socket openSocket(String server, int port) throws Exception { 
    try{  
        //Server is the server you are trying to connect to and the port you are using
        InetAddress inteAddress = InetAddress.getByName(server);
        SocketAddress socketAddress = new InetSocketAddress(inteAddress, port);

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

private boolean getIfGripperSelectedDataModel() { 
    return model.get("ifselected", false); 
}

private static final Boolean WAIT_FOR_RESPONSE = true;
public void readRobotConfig() {
    try{
        JSONObject jsonToGo = new JSONObject();
        jsonToGo.put("Command", "getRobotConfig");
        robotConfig = socketDaemonInterface(jsonToGo.toJSONString(), 3000, WAIT_FOR_RESPONSE);  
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

public void setToolbarToUpdate(JLabel actualPostion, JLabel status){
    toolbarPosition = actualPostion;
    toolbarStatus = status;
}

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

private String getStringDataModel(String key){ 
    return model.get(key, "NOTHING FOUND"); 
}
 
public int getIntDataModel(String key){ 
    int i = model.get(key, 0);
    return i; 
}

private void setIntDataModel(String key, int value){ 
    model.set(key, value); 
}

private void removeDataModel(String key) { 
    model.remove(key);
}

private void setStringDataModel(String key, String value){
    if("".equals(value)) {
        model.remove(key);
    } else {
        model.set(key, value);
    }
}
}
