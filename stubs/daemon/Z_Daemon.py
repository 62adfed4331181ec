#!/usr/bin/env python3
"""Stand-in for the gripper daemon on 127.0.0.1:12446 that drives the grippers through the IO-Link master.

It simulates four grippers from the robot configuration it is given. One request per connection, one at a
time in the order they come: it reads until one whole JSON object has come (or the peer closed), answers
and closes. Double-quoted JSON (key
"Command") gets a JSON answer; single-quoted JSON from URScript (key "command") gets four big-endian int32:
feedback word (bit 31 set on failure), status word (bit i = STATUS_FLAGS[i]), diagnosis, actual position.
The robot configuration is kept in the file named by Z_DAEMON_CONFIG (default: robot_config.json beside
this file, which git ignores). Started with ROBOT_RUNNING=TRUE, it reports a running robot.
"""
import json
import os
import signal
import socketserver
import struct
import threading

ADDRESS = ("127.0.0.1", 12446)
CONFIG_FILE = os.environ.get("Z_DAEMON_CONFIG") or os.path.join(os.path.dirname(os.path.abspath(__file__)), "robot_config.json")
ROBOT_RUNNING = os.environ.get("ROBOT_RUNNING") == "TRUE"

NO_TYPE = "Select gripper..."
DIGITAL = "Digital Gripper"
GRIPPER_TYPES = [
    {"GripperType": NO_TYPE, "GripperPduType": "None", "GripperSeries": "None", "PicturePath": ""},
    {"GripperType": DIGITAL, "GripperPduType": DIGITAL, "GripperSeries": "Digital", "PicturePath": "gripper_digital.png"},
    {"GripperType": "MV2000 IO-Link", "GripperPduType": "Out8_In6", "GripperSeries": "2000IL", "PicturePath": "gripper_2000.png"},
    {"GripperType": "MV5000 IO-Link", "GripperPduType": "Out8_In6", "GripperSeries": "5000IL", "PicturePath": "gripper_5000.png"},
    {"GripperType": "MV GEx5000 IO-Link", "GripperPduType": "Out8_In6", "GripperSeries": "GEx5000IL", "PicturePath": "gripper_gex5000.png"},
    {"GripperType": "MV6000 IO-Link", "GripperPduType": "Out16_In6", "GripperSeries": "6000IL", "PicturePath": "gripper_6000.png"},
]
COMMUNICATION_TYPES = ["Turck TBEN-S2-4IOL (MODBUS/TCP)", "Generic IO-Link master (MODBUS/TCP)"]
ERROR_CODES = [("0100", "Gripper is not homed"), ("0301", "Movement without valid process data"),
               ("0302", "Position out of range"), ("0400", "Motor overload")]
STATUS_FLAGS = ["HomingPositionOk", "MotorOn", "InMotion", "CompleteMovement", "JogMinusActive", "JogPlusActive",
                "GripperControlSystemActive", "ControllerError", "AtBasePosition", "AtTeachPosition", "AtWorkPosition",
                "UndefinedPosition", "DataTransferOk", "ControlWord0x100", "ControlWord0x200", "Error"]
PDU_KEYS = ["DeviceMode", "PositionTolerance", "GripForce", "DriveVelocity", "BasePosition", "ShiftPosition",
            "TeachPosition", "WorkPosition"]
JOG_STEP = 10

class Gripper:
    def __init__(self):
        self.pdu = None
        self.position = 0
        self.diagnostics = "0000"
        self.flags = dict.fromkeys(STATUS_FLAGS, False)
        self.flags["GripperControlSystemActive"] = True
        self.flags["UndefinedPosition"] = True

    def set_pdu(self, settings):
        self.pdu = {key: int(settings.get(key, 0)) for key in PDU_KEYS}
        self.flags.update(DataTransferOk=True, Error=False)
        self.diagnostics = "0000"
        self.update_positions()
        return True

    def move_to(self, position, control_word=0, jog=None):
        if self.pdu is None:
            self.flags["Error"] = True
            self.diagnostics = "0301"
            return False
        self.position = max(0, position)
        self.flags.update(ControlWord0x100=control_word == 0x100, ControlWord0x200=control_word == 0x200,
                          JogMinusActive=jog == "-", JogPlusActive=jog == "+", InMotion=jog is not None,
                          CompleteMovement=jog is None)
        self.update_positions()
        return True

    def mark(self, *flags, value=True):
        for flag in flags:
            self.flags[flag] = value
        return True

    def clear(self, *flags):
        return self.mark(*flags, value=False)

    def reset(self):
        self.flags["Error"] = False
        self.diagnostics = "0000"
        return True

    def update_positions(self):
        pdu = self.pdu or dict.fromkeys(PDU_KEYS, -1)
        self.flags["AtBasePosition"] = self.position == pdu["BasePosition"]
        self.flags["AtWorkPosition"] = self.position == pdu["WorkPosition"]
        self.flags["AtTeachPosition"] = self.pdu is not None and \
            abs(self.position - pdu["TeachPosition"]) <= pdu["PositionTolerance"]
        self.flags["UndefinedPosition"] = not (self.flags["AtBasePosition"] or self.flags["AtWorkPosition"]
                                               or self.flags["AtTeachPosition"])

    def status(self):
        status = {flag: "TRUE" if value else "FALSE" for flag, value in self.flags.items()}
        status.update(Diagnostics=self.diagnostics, ActualPosition=str(self.position))
        return status


grippers = [Gripper() for _ in range(4)]


def base(g, request):
    return g.move_to(g.pdu["BasePosition"] if g.pdu else 0, 0x100)


def work(g, request):
    return g.move_to(g.pdu["WorkPosition"] if g.pdu else 0, 0x200)


GRIPPER_COMMANDS = {
    "getGripperStatus": lambda g, r: True,
    "pdu": lambda g, r: g.set_pdu(r.get("GripperSettings") or {}),
    "moveToBase": base, "moveToWork": work,
    "jog-": lambda g, r: g.move_to(g.position - JOG_STEP, jog="-"),
    "jog+": lambda g, r: g.move_to(g.position + JOG_STEP, jog="+"),
    "zeroCtrlWrd": lambda g, r: g.clear("JogMinusActive", "JogPlusActive", "InMotion", "ControlWord0x100", "ControlWord0x200"),
    "motorOn": lambda g, r: g.mark("MotorOn"),
    "motorOff": lambda g, r: g.clear("MotorOn"),
    "homing": lambda g, r: g.mark("HomingPositionOk"),
    "resetDirection": lambda g, r: g.reset(),
    "resetGripper": lambda g, r: g.reset(),
}
# The program node's URScript forms of the same commands.
URSCRIPT_FORMS = {"getGripperStatusUrScript": "getGripperStatus", "intFbk_pdu": "pdu",
                  "intFbk_moveToBase": "moveToBase", "intFbk_moveToBaseWithOutHandshake": "moveToBase",
                  "intFbk_moveToWork": "moveToWork", "intFbk_moveToWorkWithOutHandshake": "moveToWork",
                  "intFbk_motorOn": "motorOn", "intFbk_motorOff": "motorOff", "intFbk_homing": "homing",
                  "intFbk_resetDirection": "resetDirection", "intFbk_resetGripper": "resetGripper"}


def load_config():
    try:
        with open(CONFIG_FILE) as config:
            return json.load(config)
    except (OSError, ValueError):
        return []


def fail(message):
    return {"ResponseSuccess": "-1", "FailMessage": message}


def answer(request):
    """Returns (JSON answer, succeeded, gripper or None)."""
    command = request.get("Command", request.get("command"))
    command = URSCRIPT_FORMS.get(command, command)
    if command == "getSystemConfig":
        return {"ResponseSuccess": "1", "SystemConfig": {
            "CommunicationTypes": [{"CommunicationDeviceName": name} for name in COMMUNICATION_TYPES],
            "GripperTypes": GRIPPER_TYPES,
            "ErrorCodes": [{"Code": code, "ErrorMessage": message} for code, message in ERROR_CODES]}}, True, None
    if command == "setRobotConfig":
        with open(CONFIG_FILE + ".new", "w") as config:
            json.dump(request.get("GrippersInConfigFile", []), config)
        os.replace(CONFIG_FILE + ".new", CONFIG_FILE)
        return {"ResponseSuccess": "1"}, True, None
    if command == "getRobotConfig":
        return {"ResponseSuccess": "1", "RobotConfig": {"GrippersInConfigFile": load_config()}}, True, None
    if command == "robotState":
        return {"ResponseSuccess": "1", "RobotRunning": "TRUE" if ROBOT_RUNNING else "FALSE"}, True, None
    if command not in GRIPPER_COMMANDS and command != "getIsdus":
        return fail("Unknown command"), False, None
    gripper_id = int(request.get("GripperId", request.get("gripperid", -1)))
    config = load_config()
    if not 0 <= gripper_id < min(len(config), 4) or config[gripper_id].get("GripperType") in (None, NO_TYPE):
        return fail("Gripper %d is not configured" % (gripper_id + 1)), False, None
    gripper = grippers[gripper_id]
    if command == "getIsdus":
        if config[gripper_id]["GripperType"] == DIGITAL:
            return fail("A digital gripper has no ISDUs"), False, None
        values = gripper.pdu or dict.fromkeys(PDU_KEYS, 0)
        return {"ResponseSuccess": "1", "IsduResponse": [
            {"DeviceMode": 0x40 + index, "IsduName": key, "Value": values[key]} for index, key in enumerate(PDU_KEYS)]}, True, None
    succeeded = GRIPPER_COMMANDS[command](gripper, request)
    return {"ResponseSuccess": "1", "FailMessage": "", "GripperStatus": gripper.status()}, succeeded, gripper


class Handler(socketserver.BaseRequestHandler):
    def handle(self):
        self.request.settimeout(5)
        data = b""
        request = None
        while request is None:
            try:
                chunk = self.request.recv(65536)
            except OSError:
                return
            data += chunk
            text = data.decode("utf-8", "replace")
            single_quoted = "'" in text and '"' not in text
            try:
                request = json.loads(text.replace("'", '"') if single_quoted else text)
            except ValueError:
                if not chunk:
                    return
        reply, succeeded, gripper = answer(request)
        if single_quoted:
            status_word = sum(1 << bit for bit, flag in enumerate(STATUS_FLAGS) if gripper and gripper.flags[flag])
            payload = struct.pack(">IIII", 0 if succeeded else 1 << 31, status_word,
                                  int(gripper.diagnostics, 16) if gripper else 0, gripper.position if gripper else 0)
        else:
            payload = json.dumps(reply).encode()
        try:
            self.request.sendall(payload)
        except OSError:
            pass  # a peer that awaited no answer has gone


class Server(socketserver.TCPServer):
    allow_reuse_address = True


if __name__ == "__main__":
    server = Server(ADDRESS, Handler)
    # On SIGTERM, finish the request under way and answer those already waiting, then stop.
    signal.signal(signal.SIGTERM, lambda signum, frame: threading.Thread(target=server.shutdown).start())
    server.serve_forever()
    server.socket.setblocking(False)
    while True:
        try:
            request, address = server.socket.accept()
        except OSError:
            break
        server.process_request(request, address)
    server.server_close()
