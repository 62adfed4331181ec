/*
 * Holds one gripper's settings as public fields with matching getters and setters: connection mode
 * and address, IO module, channel numbers for outputs and inputs, their invert flags, three timers
 * and an LED status. The five channel getters and getInvertDigitalOutputA turn a null field into
 * 0, while every other getter returns the field as stored, null included. writeLog appends
 * timestamped lines to a fixed log file and does not depend on the stored settings.
 */
package meldavex.zimmer.impl;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class Gripper {

    public String communication_device;             //Connection mode
    public String connection_type;                  //Connection type
    public String ip_address;                       //IP address for Ethernet connection
    public String io_port;                          //Ethernet port for communication
    public String gripper_name;                     //Name of the gripper
    public String gripper_type;                     //Type of the gripper
    public String gripper_PduType;                  //Specify IO Module
    public String led_status;                       //set status of LED
    public String gripper_SeriesType;               //Series of the gripper

    /**
     * Channel numbers are Integer objects, so null can mean unset; the channel getters below map
     * that to 0.
     */
    public Integer digitalOutputA;                  //Number of digital output A
    public Integer digitalOutputB;                  //Number of digital output B
    public Integer digitalInputBase;                //Base signal gripper
    public Integer digitalInputWork;                //Workpiece signal gripper
    public Integer digitalInputTeach;               //Teach signal gripper
    public Integer timer_1;                         //Timer 1
    public Integer timer_2;                         //Timer 2
    public Integer timer_3;                         //Timer 3

    public Integer invertDigitalOutputA;            //Invert Output A (1/0)
    public Integer invertDigitalOutputB;            //Invert Output B (1/0)
    public Integer invertDigitalInputBase;          //Invert Base (1/0)
    public Integer invertDigitalInputWork;          //Invert Workpiece (1/0)
    public Integer invertDigitalInputTeach;         //Invert Teach (1/0)


    /**
     * Reassigned on each writeLog call and closed within it, so no file stays open between calls.
     */
    private BufferedWriter log;

    /**
     * Parameter order differs from field order. gripper_Series comes before gripper_PduType and is
     * stored in gripper_SeriesType, the timers follow the five invert flags, and led_status is
     * last, so arguments passed in field-declaration order would land in the wrong fields. Values
     * are stored as given, with no range or null checks.
     */
    public Gripper(String communication_device, String connection_type, String ip_address, String io_port, String gripper_name,
                   String gripper_type, String gripper_Series, String gripper_PduType, Integer digitalOutputA,
                   Integer digitalOutputB, Integer digitalInputBase, Integer digitalInputWork, Integer digitalInputTeach,
                   Integer invertDigitalOutputA, Integer invertDigitalOutputB, Integer invertDigitalInputBase,
                   Integer invertDigitalInputWork, Integer invertDigitalInputTeach,Integer timer_1, Integer timer_2, Integer timer_3, String led_status) {    //Constructor of class Gripper

        this.communication_device = communication_device;
        this.connection_type = connection_type;
        this.ip_address = ip_address;
        this.io_port = io_port;
        this.gripper_name = gripper_name;
        this.gripper_type = gripper_type;
        this.gripper_SeriesType = gripper_Series;
        this.gripper_PduType = gripper_PduType;
        this.digitalOutputA = digitalOutputA;
        this.digitalOutputB = digitalOutputB;
        this.digitalInputBase = digitalInputBase;
        this.digitalInputWork = digitalInputWork;
        this.digitalInputTeach = digitalInputTeach;
        this.invertDigitalOutputA = invertDigitalOutputA;
        this.invertDigitalOutputB = invertDigitalOutputB;
        this.invertDigitalInputBase = invertDigitalInputBase;
        this.invertDigitalInputWork = invertDigitalInputWork;
        this.invertDigitalInputTeach = invertDigitalInputTeach;
        this.timer_1 = timer_1;
        this.timer_2 = timer_2;
        this.timer_3 = timer_3;
        this.led_status = led_status;
    }

    public void setCommunicationDevice(String communication_device){
        this.communication_device=communication_device;
    }

    public String getCommunicationDevice(){
        return this.communication_device;
    }

    public void setConnectionType(String connection_type){
        this.connection_type = connection_type;
    }
    public String getConnectionType(){
        return this.connection_type;
    }

    public void setIpAddress(String ip_address){
        this.ip_address=ip_address;
    }

    public String getIpAddress(){
        return this.ip_address;
    }

    public void setIoPort(String io_port){
        this.io_port=io_port;
    }

    public String getIoPort(){
        return this.io_port;
    }

    public void setGripperName(String gripper_name){
        this.gripper_name=gripper_name;
    }

    public String getGripperName(){
        return this.gripper_name;
    }

    public void setGripperType(String gripper_type){
        this.gripper_type=gripper_type;
    }

    public String getGripperType(){
        return this.gripper_type;
    }

    public void setGripperPduType(String gripper_PduType){
        this.gripper_PduType=gripper_PduType;
    }

    public String getGripperPduType(){
        return this.gripper_PduType;
    }

    public void setGripperSeriesType(String gripper_SeriesType){
        this.gripper_SeriesType=gripper_SeriesType;
    }

    public String getGripperSeriesType(){
        return this.gripper_SeriesType;
    }

    public void setLEDStatus(String led_status){
        this.led_status=led_status;
    }

    public String getLEDStatus(){
        return this.led_status;
    }

    public void setDigitalOutputA(Integer digitalOutputA){
        this.digitalOutputA=digitalOutputA;
    }

    /**
     * Returns 0 instead of null, for example for a Gripper built with digitalOutputA null. Code
     * that reads the public field directly still sees null, and 0 here looks the same as an unset
     * value.
     */
    public Integer getDigitalOutputA(){
        if(digitalOutputA == null){
            return 0;
        } else {
            return this.digitalOutputA;
        }
    }

    public void setDigitalOutputB(Integer digitalOutputB){
        this.digitalOutputB = digitalOutputB;
    }

    public Integer getDigitalOutputB(){
        if(digitalOutputB == null){
            return 0;
        } else {
            return this.digitalOutputB;
        }
    }

    public void setDigitalInputBase(Integer digitalInputBase){
        this.digitalInputBase = digitalInputBase;
    }

    public Integer getDigitalInputBase(){
        if(digitalInputBase == null){
            return 0;
        } else {
            return this.digitalInputBase;
        }
    }

    public void setDigitalInputWork(Integer digitalInputWork){
        this.digitalInputWork = digitalInputWork;
    }

    public Integer getDigitalInputWork(){
        if(digitalInputWork == null){
            return 0;
        } else {
            return this.digitalInputWork;
        }
    }

    public void setDigitalInputTeach(Integer digitalInputTeach){
        this.digitalInputTeach = digitalInputTeach;
    }

    public Integer getDigitalInputTeach(){
        if(digitalInputTeach == null){
            return 0;
        } else {
            return this.digitalInputTeach;
        }
    }

    public void setInvertDigitalOutputA(Integer invertDigitalOutputA){
        this.invertDigitalOutputA=invertDigitalOutputA;
    }

    /**
     * Null becomes 0 only for this invert flag. The other four invert getters return null
     * unchanged, so unboxing their result to int throws NullPointerException when the flag is
     * unset.
     */
    public Integer getInvertDigitalOutputA(){
        if(invertDigitalOutputA == null){
            return 0;
        }else {
            return this.invertDigitalOutputA;
        }
    }

    public void setInvertDigitalOutputB(Integer invertDigitalOutputB){
        this.invertDigitalOutputB = invertDigitalOutputB;
    }

    public Integer getInvertDigitalOutputB(){
        return this.invertDigitalOutputB;
    }

    public void setInvertDigitalInputBase(Integer invertDigitalInputBase){
        this.invertDigitalInputBase = invertDigitalInputBase;
    }

    public Integer getInvertDigitalInputBase(){
        return this.invertDigitalInputBase;
    }

    public void setInvertDigitalInputWork(Integer invertDigitalInputWork){
        this.invertDigitalInputWork = invertDigitalInputWork;
    }

    public Integer getInvertDigitalInputWork(){
        return this.invertDigitalInputWork;
    }

    public void setInvertDigitalInputTeach(Integer invertDigitalInputTeach){
        this.invertDigitalInputTeach = invertDigitalInputTeach;
    }

    public Integer getInvertDigitalInputTeach(){
        return this.invertDigitalInputTeach;
    }

    public void setTimer_1(Integer timer_1){
        this.timer_1 = timer_1;
    }

    /**
     * The timers have no null default: each timer getter returns null when the value was never
     * given.
     */
    public Integer getTimer_1(){
        return this.timer_1;
    }

    public void setTimer_2(Integer timer_2){
        this.timer_2 = timer_2;
    }

    public Integer getTimer_2(){
        return this.timer_2;
    }

    public void setTimer_3(Integer timer_3){
        this.timer_3 = timer_3;
    }

    public Integer getTimer_3(){
        return this.timer_3;
    }

    /**
     * Opens the file in append mode on every call, so each line follows the earlier ones and the
     * file is created if absent, then closes it. Any exception, such as a missing /.meldavex
     * directory, is caught and dropped, so the caller gets no sign that the line was not written.
     */
    public void writeLog(String logtext){
        try{
            String logfilepath = "/.meldavex/tmpGripper.log";

            // write to log file
            log = new BufferedWriter(new FileWriter(logfilepath, true));
            // Each entry is Date.toString(), one space and the text. A newline inside logtext
            // spreads one entry over several lines.
            log.append(new Date().toString() +  " " + logtext);
            log.append("\n");
            log.close();
        } catch (Exception e){ }
    }
}
