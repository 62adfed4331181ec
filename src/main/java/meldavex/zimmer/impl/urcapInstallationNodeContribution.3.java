package meldavex.zimmer.impl;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.LabelComponent;
import java.util.Timer;
import org.json.simple.JSONObject;

public class urcapInstallationNodeContribution implements InstallationNodeContribution {

    private Timer uiTimer;
    
    private static int SUBMENU_MANUAL_INDEX = 1;
    
    // ############################################################### Multi Gripper ###############################################################
    
    public Gripper[] grippers = new Gripper[4];
    public int active_gripper_index;
    
    public int getMenuPointer;
    private Integer[] gripperTimeoutStatus = {0, 0, 0, 0};
    private Integer maxStatusSkips = 4;
    
    public InputButton[] gripper_buttons;
    
    
    // ############################################################### Multi Gripper ###############################################################
    
    private Thread robotRunningCheckThread;
     
    private static Thread writeToAndReadFromSocketThread; 

    @Label(id = "diagnosticsText_id")
    private LabelComponent diagnosticsText_id;	 	
    
    @Label(id = "diagnostics_id")
    private LabelComponent diagnostics_id;	 
    
    @Label(id = "actualTextPosition_id")
    private LabelComponent actualTextPosition_id;	 
    
    @Label(id = "actualposition_id")
    private LabelComponent actualposition_id;	 
        
    public void updateUIfunc() {
        try {
            
            //iterate thorugh the statusses of each gripper, and distribute UI info accordingly
            for(int i = 0; i < gripper_buttons.length; i++){
                
                if(gripperTimeoutStatus[i] == 0){
                    
                    JSONObject status = null;
                    if(  grippers[i].getGripperType().equals("Select gripper...") ||  grippers[i].getGripperType().equals("Digital Gripper") ){

                    }else{
                        //Get status
                        status = getGripperStatus( i );
                    }
                                 
                    updateGripperButtons( status, i ); 
                    
                    //If this gripper is the active one, update status.
                    if(active_gripper_index == i){
                        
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
                            if(status != null){
                                if(((String) status.get("ResponseSuccess")).equals("1") &&  getMenuPointer == SUBMENU_MANUAL_INDEX )  //If the response was successful and we're in manual mode. Else, leave the images to the way they are.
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
        
    public void interruptThreads() {
        try {
            if(writeToAndReadFromSocketThread != null){ writeToAndReadFromSocketThread.interrupt(); }
            if(robotRunningCheckThread != null){ robotRunningCheckThread.interrupt(); }
        } catch (Exception e) {
           
            Thread.currentThread().interrupt();   
            writeLog ("The thread was interrupted " + e.toString());	
        }
    }
        
    public void closeView() {
            
        this.uiTimer.cancel();  
        interruptThreads();
        updateGrippersArray();
        saveSettingsInDaemon();
        setDiagnostics("");
        
    }    
    
    public Gripper[] getGrippers(){
        return grippers;
    }   
    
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
          
        writer.appendLine("  sleep(0.1)"); // Short pause after deleting the signals.
        
    }
    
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

}
