#!/usr/bin/env python3
"""Stand-in for the core API server and the submission server that the gateway calls over HTTP.

Neither outside server can be had here, so this small server answers the calls that the gateway
makes, computing each answer from what it is sent. It is no XBRL processor: the "facts" of an
instance are the elements that carry a contextRef (concept, context, value), found by a plain scan.
Python 3 standard library only. Start: python3 stubs/core_api.py [port]   (default port 8090)
"""
import csv
import email.parser
import email.policy
import html
import io
import json
import re
import sys
import urllib.parse
import urllib.request
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PAGE_SIZE = 10
FACT_PATTERN = re.compile(r'<([\w.-]+:[\w.-]+)\b([^>]*?\bcontextRef="([^"]*)"[^>]*)>(.*?)</\1>', re.S)
NAME_PATTERN = re.compile(r'\bname="([^"]*)"')
ID_PATTERN = re.compile(r'\bid="([^"]*)"')


def scan_facts(text):
    """Facts keyed by fact id; an inline fact's concept is its name attribute."""
    facts = {}
    for tag, attributes, context, inner in FACT_PATTERN.findall(text):
        name = NAME_PATTERN.search(attributes) if tag.startswith("ix:") else None
        fact_id = ID_PATTERN.search(attributes)
        key = fact_id.group(1) if fact_id else "f%d" % (len(facts) + 1)
        value = html.unescape(re.sub(r"<[^>]*>", "", inner)).strip()
        facts[key] = {"concept": name.group(1) if name else tag, "context": context, "value": value}
    return facts


def zip_bytes(entries):
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as zf:
        for name, data in entries.items():
            zf.writestr(name, data)
    return out.getvalue()


def facts_html(title, facts):
    rows = "".join("<tr><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>" % tuple(
        html.escape(str(v)) for v in (k, f.get("concept"), f.get("context"), f.get("value")))
        for k, f in facts.items())
    return ("<html><head><title>%s</title></head><body><h1>%s</h1><table>"
            "<tr><th>id</th><th>concept</th><th>context</th><th>value</th></tr>%s</table></body></html>"
            % (html.escape(title), html.escape(title), rows))


def instance_xml(facts):
    prefixes = sorted({f["concept"].split(":")[0] for f in facts.values() if ":" in f["concept"]})
    namespaces = "".join(' xmlns:%s="http://example.com/%s"' % (p, p) for p in prefixes if p != "xbrli")
    body = "".join('  <%s id="%s" contextRef="%s">%s</%s>\n' % (
        f["concept"], html.escape(k), html.escape(f["context"]), html.escape(str(f["value"])), f["concept"])
        for k, f in facts.items())
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<xbrli:xbrl xmlns:xbrli="http://www.xbrl.org/2003/instance"%s>\n'
            '%s</xbrli:xbrl>\n' % (namespaces, body))


def read_uri(uri):
    with urllib.request.urlopen(uri) as f:
        return f.read()


def oim_facts(fields):
    return json.loads(read_uri(fields["jsonFileURI"]))["facts"]


def instance_facts(archive, source):
    return scan_facts(archive.read(source).decode("utf-8", "replace"))


def validate(fields):
    archive = zipfile.ZipFile(io.BytesIO(fields["input"]))
    names = archive.namelist()
    facts, errors = {}, 0
    for source in filter(None, fields.get("relativeSource", "").split(",")):
        if source in names:
            facts.update(instance_facts(archive, source))
        else:
            errors += 1
    warnings = 0 if "excludeZeroKbFiles" in fields else sum(
        1 for i in archive.infolist() if i.file_size == 0 and not i.is_dir())
    oim = {"documentInfo": {"requestId": fields.get("requestId"), "arguments": fields.get("arguments"),
                            "sources": fields.get("relativeSource")}, "facts": facts}
    entries = {"OIM.json": json.dumps(oim, indent=1)}
    if fields.get("generatePrettyHtmls") == "true":
        entries["report.html"] = facts_html("Facts of " + str(fields.get("relativeSource")), facts)
    return 200, {"errorCount": str(errors), "warningCount": str(warnings)}, zip_bytes(entries)


def page(fields):
    facts = list(oim_facts(fields).items())
    number = int(fields["pageNumber"])
    chosen = dict(facts[(number - 1) * PAGE_SIZE:number * PAGE_SIZE])
    return 200, {}, json.dumps({"pageNumber": number, "totalFacts": len(facts), "facts": chosen})


def filter_facts(fields):
    wanted = json.loads(fields["filterJson"])
    chosen = {k: f for k, f in oim_facts(fields).items() if all(f.get(n) == v for n, v in wanted.items())}
    return (200, {}, json.dumps({"facts": chosen})) if chosen else (444, {}, "")


def linked_facts(fields):
    facts = oim_facts(fields)
    return 200, {}, json.dumps({"facts": {k: facts[k] for k in json.loads(fields["linkedFactsJson"]) if k in facts}})


def transform(fields):
    facts = oim_facts(fields)
    for key, edited in json.loads(fields["dirtyFactsjson"]).items():
        facts[key] = dict(facts.get(key, {}), **edited)
    return 200, {}, zip_bytes({"TRANSFORMED_XBRL.xbrl": instance_xml(facts)})


def report_htmls(fields):
    facts = json.loads(zipfile.ZipFile(io.BytesIO(fields["outputZip"])).read("OIM.json"))["facts"]
    return 200, {}, zip_bytes({"report.html": facts_html("Report", facts)})


def csv_to_json(fields):
    archive = zipfile.ZipFile(io.BytesIO(fields["csvZip"]))
    facts = {}
    for name in (n for n in archive.namelist() if n.lower().endswith(".csv")):
        for row in csv.DictReader(io.StringIO(archive.read(name).decode("utf-8-sig"))):
            facts["f%d" % (len(facts) + 1)] = row
    return 200, {}, zip_bytes({"OIM.json": json.dumps({"facts": facts}, indent=1)})


def delta(fields):
    archive = zipfile.ZipFile(io.BytesIO(fields["input"]))
    sources = fields["relativeSource"].split(",")
    if len(sources) != 2:
        return 400, {}, "relativeSource must name two instances"
    old, new = ({(f["concept"], f["context"]): f["value"] for f in instance_facts(archive, s).values()}
                for s in sources)
    listed = lambda keys, values: [{"concept": c, "context": x, "value": values[(c, x)]} for c, x in sorted(keys)]
    result = {"added": listed(new.keys() - old.keys(), new), "removed": listed(old.keys() - new.keys(), old),
              "changed": [{"concept": c, "context": x, "from": old[(c, x)], "to": new[(c, x)]}
                          for c, x in sorted(old.keys() & new.keys()) if old[(c, x)] != new[(c, x)]]}
    return 200, {}, zip_bytes({"delta.json": json.dumps(result, indent=1)})


def submit(fields):
    names = zipfile.ZipFile(io.BytesIO(fields["file"])).namelist()
    return 200, {}, "Submission received for request %s: %s" % (fields.get("requestId"), ", ".join(names))


ROUTES = {"/ws1000/ws1001": validate, "/ws4000/ws4002": page, "/ws4000/ws4003": filter_facts,
          "/ws4000/ws4004": linked_facts, "/ws4000/ws4005": transform, "/wsrv1000/wsrv1001": report_htmls,
          "/ws3000/ws3002": csv_to_json, "/ws1000/OIMDELTA": delta, "/submit": submit}


def multipart_fields(content_type, body):
    """Text parts as str, file parts as bytes."""
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
    fields = {}
    for part in message.iter_parts():
        data = part.get_payload(decode=True)
        name = part.get_param("name", header="content-disposition")
        fields[name] = data if part.get_filename() else data.decode("utf-8")
    return fields


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(urllib.parse.urlparse(self.path).path)
        if route is None:
            return self.answer(404, {}, "no such endpoint")
        try:
            body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
            status, headers, payload = route(multipart_fields(self.headers.get("Content-Type", ""), body))
        except Exception as e:
            status, headers, payload = 500, {}, "%s: %s" % (type(e).__name__, e)
        self.answer(status, headers, payload)

    def answer(self, status, headers, payload):
        data = payload.encode("utf-8") if isinstance(payload, str) else payload
        self.send_response(status)
        kind = "application/zip" if isinstance(payload, bytes) else (
            "application/json" if payload.startswith("{") else "text/plain; charset=utf-8")
        self.send_header("Content-Type", kind)
        for name, value in headers.items():
            self.send_header(name, value)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    print("core API stand-in on port %d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
