#!/usr/bin/env python3
"""Stand-in for the provisioning server, which commands the boxes: it serves them from a folder.

  GET /api/cfg/list/       {"filter": [...]}, the list in FOLDER/filters.json
  GET /api/cfg/?cfg=NAME   {"command": {...}}, the device config in FOLDER/configs/NAME.json
  GET /any/other/path      the file FOLDER/any/other/path (firmware packages, APKs)

Usage: provision_server.py PORT FOLDER. It listens on this machine only.
"""
import functools
import json
import os
import sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


class Handler(SimpleHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        if url.path == "/api/cfg/list/":
            self.send_json({"filter": self.read_json("filters.json")})
        elif url.path == "/api/cfg/":
            name = os.path.basename(query.get("cfg", [""])[0])
            path = os.path.join("configs", name + ".json")
            if name and os.path.isfile(os.path.join(self.directory, path)):
                self.send_json({"command": self.read_json(path)})
            else:
                self.send_error(404, "No device config " + name)
        else:
            super().do_GET()

    def read_json(self, path):
        with open(os.path.join(self.directory, path), encoding="utf-8") as f:
            return json.load(f)

    def send_json(self, value):
        body = json.dumps(value).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port, folder = int(sys.argv[1]), os.path.abspath(sys.argv[2])
    server = ThreadingHTTPServer(("127.0.0.1", port), functools.partial(Handler, directory=folder))
    print("provisioning server stand-in on port %d, serving %s" % (port, folder), flush=True)
    server.serve_forever()
