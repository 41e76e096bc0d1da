#!/usr/bin/env python3
"""Stand-in for the maker's server, which can't be had: serves the bus systems, and each system's
stops, routes, buses, arrival estimates and announcements, from data.json (read on every request),
and keeps and prints the feedback posted to it.

    python3 stubs/server/server.py [--port 8780] [--data stubs/server/data.json]
"""
import argparse
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


def make_handler(data_path):
    class Handler(BaseHTTPRequestHandler):
        def load(self):
            with open(data_path, encoding="utf-8") as f:
                return json.load(f)

        def answer(self, code, body):
            payload = json.dumps(body).encode("utf-8")
            self.send_response(code)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(payload)))
            self.end_headers()
            self.wfile.write(payload)

        def system(self, abbr):
            return next((s for s in self.load()["systems"] if s["abbr"] == abbr), None)

        def do_GET(self):
            url = urlparse(self.path)
            parts = [p for p in url.path.split("/") if p]
            if parts == ["systems"]:
                root = "http://%s/" % self.headers.get("Host")
                fields = ("id", "abbr", "name", "mainColor", "alerts")
                return self.answer(200, [dict({k: s[k] for k in fields}, url=root + s["abbr"] + "/")
                                         for s in self.load()["systems"]])
            system = self.system(parts[0]) if len(parts) == 2 else None
            if system is None:
                return self.answer(404, {"errors": ["Not found: " + url.path]})
            what = parts[1]
            if what in ("stops", "routes", "buses", "announcements"):
                return self.answer(200, system.get(what, []))
            if what == "eta":
                stop = parse_qs(url.query).get("stop", [""])[0]
                if not any(str(s["id"]) == stop for s in system["stops"]):
                    return self.answer(404, {"errors": ["Stop %s not found" % stop]})
                return self.answer(200, {"etas": {"etas": system.get("etas", {}).get(stop, [])}})
            if what == "feedback":
                return self.answer(200, self.feedback())
            self.answer(404, {"errors": ["Not found: " + url.path]})

        def feedback(self):
            try:
                with open(data_path + ".feedback", encoding="utf-8") as f:
                    return [json.loads(line) for line in f]
            except FileNotFoundError:
                return []

        def do_POST(self):
            parts = [p for p in urlparse(self.path).path.split("/") if p]
            if len(parts) != 2 or parts[1] != "feedback" or self.system(parts[0]) is None:
                return self.answer(404, {"errors": ["Not found: " + self.path]})
            length = int(self.headers.get("Content-Length", 0))
            form = parse_qs(self.rfile.read(length).decode("utf-8"))
            entry = {"system": parts[0], **{k: form.get(k, [""])[0] for k in ("name", "email", "message")}}
            for k in ("name", "email", "message"):
                if not entry[k]:
                    return self.answer(422, {"errors": ["%s is missing" % k]})
            with open(data_path + ".feedback", "a", encoding="utf-8") as f:
                f.write(json.dumps(entry) + "\n")
            print("Feedback for %(system)s from %(name)s <%(email)s>:\n%(message)s" % entry, flush=True)
            self.answer(200, {"status": "ok"})

        def log_message(self, fmt, *args):
            sys.stderr.write("stand-in: " + fmt % args + "\n")

    return Handler


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8780)
    parser.add_argument("--data", default=__file__.rsplit("/", 1)[0] + "/data.json")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("localhost", args.port), make_handler(args.data))
    print("stand-in serving on http://localhost:%d/" % server.server_port, flush=True)
    server.serve_forever()
