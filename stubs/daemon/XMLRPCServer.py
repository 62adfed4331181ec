#!/usr/bin/env python3
"""Stand-in for the sensor driver's XML-RPC daemon: answers XML-RPC (introspection only) on 127.0.0.1:41414."""
from xmlrpc.server import SimpleXMLRPCServer

SimpleXMLRPCServer.allow_reuse_address = True
server = SimpleXMLRPCServer(("127.0.0.1", 41414), logRequests=False, allow_none=True)
server.register_introspection_functions()
server.serve_forever()
