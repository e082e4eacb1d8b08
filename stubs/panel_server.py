#!/usr/bin/env python3
"""Stand-in for the panel's account server (stubs/): links a phone by its account code and serves
the account's bundle of flows, settings and status, from the accounts in panel-data.json.

    python3 stubs/panel_server.py --port 8765     (port 0 takes a free port)

POST /api/link {"code"} -> 200 {"token", "account_name"} | 404 unknown code
GET /api/bundle, Authorization: Bearer <token> -> 200 bundle | 401 unknown token | 402 stopped
"""
import argparse, json, os, secrets, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "panel-data.json"), encoding="utf-8") as f:
    ACCOUNTS = {a["code"]: a for a in json.load(f)["accounts"]}
TOKENS = {}  # token -> account code


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body=None):
        data = json.dumps(body if body is not None else {}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path != "/api/link":
            return self.answer(404)
        try:
            code = str(json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))["code"])
        except (ValueError, KeyError, TypeError):
            return self.answer(400, {"error": "code"})
        account = ACCOUNTS.get(code)
        if account is None:
            return self.answer(404, {"error": "unknown code"})
        token = secrets.token_hex(16)
        TOKENS[token] = account["code"]
        self.answer(200, {"token": token, "account_name": account["account_name"]})

    def do_GET(self):
        if self.path != "/api/bundle":
            return self.answer(404)
        auth = self.headers.get("Authorization", "")
        code = TOKENS.get(auth[7:]) if auth.startswith("Bearer ") else None
        if code is None:
            return self.answer(401, {"error": "unknown token"})
        account = ACCOUNTS[code]
        if account.get("stopped"):
            return self.answer(402, {"error": "account stopped"})
        bundle = {k: account[k] for k in ("account_name", "flows", "settings", "status")}
        bundle["synced_at"] = int(time.time() * 1000)
        self.answer(200, bundle)


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    server = ThreadingHTTPServer(("127.0.0.1", parser.parse_args().port), Handler)
    print(f"panel stub on http://127.0.0.1:{server.server_port}", flush=True)
    server.serve_forever()
