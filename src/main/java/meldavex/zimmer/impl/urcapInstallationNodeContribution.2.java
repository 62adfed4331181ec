package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import org.json.simple.JSONObject;

public class urcapInstallationNodeContribution implements InstallationNodeContribution {
    public boolean html_created = false;

    public Gripper[] grippers = new Gripper[4];

    public int active_gripper_index;
    private static final Boolean WAIT_FOR_RESPONSE = true;

    public List<String> gripperTypesList = new ArrayList<String>();
    public List<String> connectionTypeList = new ArrayList<String>();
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

    public Boolean robotRunning = false;
    public Boolean robotRunningError = false;
    private Boolean changedSettings = false;

    // Shared
    private String TCP_IP = "127.0.0.1";
    private int TCP_port = 30001;

    // Setup section
    @Select(id = "gripperTypeSelectionList")
    private SelectDropDownList gripperTypeSelectionList;

    @Select(id = "setup_contype_id")
    private SelectDropDownList setup_contype_id;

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

        sendToSecondary(data);
    }

    private void sendToSecondary(String command) {

        try {

            Socket sc = new Socket(TCP_IP, TCP_port);
      
            if (sc.isConnected()) {
                System.out.println("Connected to UR Secondary Client");
            }
            
            DataOutputStream out = new DataOutputStream(sc.getOutputStream());
            String thisCommand = "def myCustomCode():\n "
                    + command + "\n" +
                     " end" + "\n";

            out.writeUTF(thisCommand);
            System.out.println("Send this: " + thisCommand);
            out.flush();

            out.close();
            sc.close();
            System.out.println("Disconnected from UR Secondary Client");
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    public void openView() {
        if (!html_created){
            generateHTMLArrays();
            for (int i = 0; i < 4; i++) {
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
            active_gripper_index = getIntDataModel("activegripperindex");
            Gripper active_gripper = grippers[active_gripper_index];
            openGripperView(active_gripper);
            
        } catch (Exception e) {
            writeLog("No active gripper. Setting default layout..");
        }

        changedSettings = false;
        make_Z_CleanUpSignals();

    }

 

    public void updateRobotRunning() {
        robotRunning = robotRunningCheck();
        
    }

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

    
}
