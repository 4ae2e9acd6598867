#!/usr/bin/env python3
"""Loads the sample data of seed/data.json into the running parse-server (server/start.sh).

Publication packages are built here from readable sources: seed/pubs/<name>/content.sql loaded into
the schema src/main/sql/IssueData.sql gives IssueData.sqlite, zipped with the folder's assets/.
Offers are dated from today: one current, one past, one future.
"""
import datetime
import io
import json
import os
import sqlite3
import tempfile
import time
import urllib.request
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
URL = os.environ.get("PARSE_URL", "http://127.0.0.1:1337/parse")
HEADERS = {"X-Parse-Application-Id": "turismolecco", "X-Parse-Master-Key": "turismolecco-master"}


def call(method, path, body=None, content_type="application/json"):
    data = body if isinstance(body, bytes) or body is None else json.dumps(body).encode()
    req = urllib.request.Request(URL + path, data=data, method=method, headers=dict(HEADERS, **{"Content-Type": content_type}))
    with urllib.request.urlopen(req) as resp:
        return json.loads(resp.read())


def pointer(cls, object_id):
    return {"__type": "Pointer", "className": cls, "objectId": object_id}


def upload(name, data, content_type):
    return {"__type": "File", "name": call("POST", "/files/" + name, data, content_type)["name"]}


def upload_image(name):
    with open(os.path.join(HERE, "seed", name), "rb") as f:
        return upload(name, f.read(), "image/png")


def date(days):
    when = datetime.datetime.now(datetime.timezone.utc) + datetime.timedelta(days=days)
    return {"__type": "Date", "iso": when.strftime("%Y-%m-%dT%H:%M:%S.000Z")}


def build_package(name):
    """The zip of a publication: IssueData.sqlite and assets/."""
    src = os.path.join(HERE, "seed", "pubs", name)
    with tempfile.TemporaryDirectory() as tmp:
        db_path = os.path.join(tmp, "IssueData.sqlite")
        db = sqlite3.connect(db_path)
        with open(os.path.join(HERE, "..", "src", "main", "sql", "IssueData.sql")) as f:
            db.executescript(f.read())
        with open(os.path.join(src, "content.sql")) as f:
            db.executescript(f.read())
        db.commit()
        db.close()
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
            z.write(db_path, "IssueData.sqlite")
            for asset in sorted(os.listdir(os.path.join(src, "assets"))):
                z.write(os.path.join(src, "assets", asset), "assets/" + asset)
        return buf.getvalue()


def area_geojson(box):
    w, s, e, n = box
    return json.dumps({"type": "FeatureCollection", "features": [{"type": "Feature", "properties": {}, "geometry": {
        "type": "Polygon", "coordinates": [[[w, s], [e, s], [e, n], [w, n], [w, s]]]}}]})


def create(cls, obj):
    call("POST", "/classes/" + cls, obj)
    # distinct updatedAt values keep "newest first" orders stable
    time.sleep(0.01)


def main():
    with open(os.path.join(HERE, "seed", "data.json")) as f:
        data = json.load(f)

    for org in data["Organization"]:
        create("Organization", org)
    for author in data["Author"]:
        obj = dict(author, organization=pointer("Organization", author["organization"]))
        if "logo" in author:
            obj["logo"] = upload_image(author["logo"])
        create("Author", obj)
    for cat in data["IssueCategory"]:
        obj = dict(cat, organization=pointer("Organization", cat["organization"]))
        if "icon" in cat:
            obj["icon"] = upload_image(cat["icon"])
        if "rawContent" in cat:
            obj["rawContent"] = json.dumps(cat["rawContent"])
        create("IssueCategory", obj)

    packages = {}
    for issue in data["Issue"]:
        obj = {"objectId": issue["objectId"], "author": pointer("Author", issue["author"]), "category": pointer("IssueCategory", issue["category"])}
        if "cover" in issue:
            obj["cover"] = upload_image(issue["cover"])
        if "meta" in issue:
            obj["meta"] = issue["meta"]
        if "version" in issue:
            v = issue["version"]
            if v["package"] not in packages:
                zipped = build_package(v["package"])
                packages[v["package"]] = (upload(v["package"] + ".zip", zipped, "application/zip"), len(zipped))
            version_id = "V" + issue["objectId"][1:]
            create("IssueVersion", {"objectId": version_id, "localizableName": v["localizableName"], "localizableText": v["localizableText"],
                                    "geoJSON": area_geojson(v["area"]), "filename": packages[v["package"]][0], "filesize": packages[v["package"]][1]})
            obj["activeVersion"] = pointer("IssueVersion", version_id)
        create("Issue", obj)

    for cat in data["BaseCategory"]:
        create("BaseCategory", cat)
    for base in data["BaseObject"]:
        obj = dict(base, categories={"__op": "AddRelation", "objects": [pointer("BaseCategory", c) for c in base["categories"]]})
        create("BaseObject", obj)

    for offer in data.get("Offer", []):
        obj = dict(offer, organization=pointer("Organization", offer["organization"]), merchant=pointer("BaseObject", offer["merchant"]),
                   startDate=date(offer["startDate"]), endDate=date(offer["endDate"]))
        if "image" in offer:
            obj["image"] = upload_image(offer["image"])
        create("Offer", obj)
    if "Offer" in data:
        call("POST", "/schemas/Coupon", {"className": "Coupon", "fields": {
            "offer": {"type": "Pointer", "targetClass": "Offer"}, "userUID": {"type": "String"}, "code": {"type": "String"}}})
    print("seeded", URL)


if __name__ == "__main__":
    main()
