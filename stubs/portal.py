"""Stand-in for the school portal's API server: answers from a data file of students' records,
{"<student_id>": {"grades": [{"name", "term_id"}], "terms": [{"term_id", "semester_list"}]}}."""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

STUDENTS = json.load(open(sys.argv[1], encoding="utf-8"))
LISTS = {"/record/grade_option": "grades", "/record/archives_diathesis/term_list": "terms"}


class Portal(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        student_id = parse_qs(url.query).get("student_id", [""])[0]
        if not self.headers["k12av"]:
            answer = {"code": 400, "msg": "缺少 k12av"}
        elif student_id not in STUDENTS:
            answer = {"code": 404, "msg": "学生不存在：" + student_id}
        else:
            records = STUDENTS[student_id].get(LISTS[url.path])
            answer = {"code": 200, "data": None if records is None else {"list": records}}
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(answer).encode())


server = HTTPServer(("127.0.0.1", int(sys.argv[2])), Portal)
print("listening", flush=True)
server.serve_forever()
