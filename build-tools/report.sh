#!/usr/bin/env bash
# Compiles every file under src/main/java (listed or not, with stubs/sdk and the R classes) and writes
# the errors left, grouped per part and per file:
#   target/report/summary.txt   errors per part and per file
#   target/report/<part>.txt    the errors themselves, file by file
# Kotlin first (kotlinc reads the .java beside the .kt); javac then sees the Kotlin classes of the
# normal build (target/classes), so a Java file is not blamed for a Kotlin class that does compile.
# usage: bash build-tools/report.sh      (run from the project's root; takes a few minutes)
set -uo pipefail
cd "$(dirname "$0")/.."
root=$PWD
out=$root/target/report
bdir=$root/target/report-build
rm -rf "$bdir/classes"   # no class of an earlier run stands in for one that fails now
mkdir -p "$out" "$bdir"
(cd src/main/java && find . -name '*.java' -o -name '*.kt' | sed 's|^\./||' | grep -v '/R\$[a-z]*\.java$' | sort) > "$bdir/all-sources.txt"

mvn_report() { SOURCES=$bdir/all-sources.txt mvn -B -Preport -Dbuild.dir="$bdir" "$@"; }
echo "report: kotlinc over $(wc -l < "$bdir/all-sources.txt") files..."
mvn_report generate-sources kotlin:compile@kotlin-compile > "$bdir/kotlin.log" 2>&1
# kotlinc writes no class while any .kt has errors: compile again without the .kt files that failed
# (their errors are the first pass's), so that javac sees the Kotlin classes that do compile
cp "$bdir/kotlin.log" "$bdir/kotlin-all.log"
kt_sources=$bdir/all-sources.txt
for pass in 2 3 4 5 6; do
  sed -nE 's#^\[ERROR\] (file://)?/\S*/build-src/(\S+\.kt):[0-9]+:[0-9]+ .*#\2#p' "$bdir/kotlin.log" | sort -u > "$bdir/kt-failed.txt"
  [ -s "$bdir/kt-failed.txt" ] || break
  # and the .kt files that name a class of a dropped file (they would fail next), until none is left
  python3 - "$root/src/main/java" "$kt_sources" "$bdir/kt-failed.txt" <<'PY'
import re, sys
src, sources, failed = sys.argv[1:4]
kts = [l for l in open(sources).read().split() if l.endswith(".kt")]
drop = set(open(failed).read().split())
text = {f: open(src + "/" + f, errors="replace").read() for f in kts}
decl = re.compile(r'^[ \t]*(?:(?:public|internal|private|open|abstract|sealed|data|enum|inner|annotation|final|value)\s+)*(?:class|object|interface|typealias)\s+(\w+)', re.M)
def pkg(f): m = re.search(r'^package\s+([\w.]+)', text[f], re.M); return m.group(1) if m else ""
todo = list(drop)
while todo:
    f = todo.pop()
    if f not in text: continue
    names = set(decl.findall(text[f])); p = pkg(f)
    if not names: continue
    word = re.compile(r'\b(?:' + "|".join(map(re.escape, names)) + r')\b')
    for g in kts:
        if g not in drop and (pkg(g) == p or p in text[g]) and word.search(text[g]):
            drop.add(g); todo.append(g)
open(failed, "w").write("\n".join(sorted(drop)) + "\n")
PY
  grep -vxF -f "$bdir/kt-failed.txt" "$kt_sources" > "$bdir/kt-sources-$pass.txt"; kt_sources=$bdir/kt-sources-$pass.txt
  echo "report: kotlinc again without $(wc -l < "$bdir/kt-failed.txt") failing .kt files..."
  SOURCES=$kt_sources mvn -B -Preport -Dbuild.dir="$bdir" generate-sources kotlin:compile@kotlin-compile > "$bdir/kotlin.log" 2>&1
done
[ -d target/classes ] && cp -rn target/classes/. "$bdir/classes/"
echo "report: javac..."
mvn_report generate-sources compiler:compile@java-compile > "$bdir/java.log" 2>&1

python3 - "$bdir" "$out" "$root/src/main/java" <<'PY'
import re, sys, os, collections
bdir, out, src = sys.argv[1:4]
parts = [  # (part, prefixes); the first match wins
  ("start", ["cn/briletia/martin/Application.java", "cn/briletia/martin/BaseApplication.java",
             "cn/briletia/martin/SampleApplication.java", "cn/briletia/martin/AppInitializer.java",
             "cn/briletia/martin/activity/SplashActivity.java", "cn/briletia/martin/util/AppLaunchManager.java"]),
  ("screens", ["cn/briletia/martin/" + d + "/" for d in ("activity", "widget", "mvp", "adapter", "adapter2")]),
  ("data", ["cn/briletia/martin/"]),
  ("common", ["cn/briletia/" + d + "/" for d in ("common", "core", "location", "map", "share", "push", "ad",
              "kizuna", "graphic", "tinker")] + ["com/", "app/ad/", "app/event/", "app/imageloader/", "app/text/"]),
  ("violation", ["cn/briletia/violation/", "app/violation/", "app/vehicle/", "app/storage/", "app/license/",
                 "app/reminder/", "app/roll/", "addvehicle/", "violation/"]),
  ("news", ["cn/briletia/news/", "app/news/", "app/article/"]),
  ("newcar", ["cn/briletia/newcar/", "app/newcar/"]),
  ("dianping", ["cn/briletia/dianping/", "app/dianping/"]),
  ("account", ["cn/briletia/account/", "cn/briletia/finance/", "app/ui/", "app/mine/", "app/message/",
               "app/db/", "app/fault/"]),
  ("oil", ["cn/briletia/oil/", "app/oil/", "oil/"]),
]
def part_of(rel):
    for name, prefixes in parts:
        if any(rel.startswith(p) for p in prefixes):
            return name
    return "other"
errors = collections.defaultdict(list)   # rel -> [text]
def rel_of(path):
    for marker in ("/report-build/build-src/", "/stubs/sdk/", "/generated-sources/aapt/"):
        if marker in path:
            return ("" if marker == "/report-build/build-src/" else marker.strip("/").split("/")[0] + ":") + path.split(marker, 1)[1]
    return path
kt = re.compile(r'^\[ERROR\] (?:file://)?(/\S+?\.(?:kt|java)):(\d+):(\d+) (.*)$')
for line in open(os.path.join(bdir, "kotlin-all.log"), errors="replace"):
    m = kt.match(line.rstrip("\n"))
    if m:
        errors[rel_of(m.group(1))].append("%s:%s %s" % (m.group(2), m.group(3), m.group(4)))
jv = re.compile(r'^\[(?:ERROR|WARNING)\] (/\S+?\.java):\[(\d+),(\d+)\] (.*)$')
cur = None
for line in open(os.path.join(bdir, "java.log"), errors="replace"):
    line = line.rstrip("\n")
    m = jv.match(line)
    if m and line.startswith("[ERROR]"):
        cur = rel_of(m.group(1)); errors[cur].append("%s:%s %s" % (m.group(2), m.group(3), m.group(4)))
    elif cur and line.startswith("  ") and errors[cur]:
        errors[cur][-1] += " | " + line.strip()
    else:
        cur = None
byp = collections.defaultdict(dict)
for rel, errs in errors.items():
    byp[part_of(rel)][rel] = errs
total = collections.Counter(part_of(r) for r in open(os.path.join(bdir, "all-sources.txt")).read().split())
with open(os.path.join(out, "summary.txt"), "w") as s:
    s.write("part: files with errors / files, errors\n")
    for name, _ in parts + [("other", [])]:
        files = byp.get(name, {})
        s.write("%-10s: %4d / %4d files, %6d errors\n" % (name, len(files), total[name], sum(map(len, files.values()))))
    for name, files in sorted(byp.items()):
        s.write("\n## %s\n" % name)
        for rel in sorted(files):
            s.write("%5d %s\n" % (len(files[rel]), rel))
for name, _ in parts + [("other", [])]:
    with open(os.path.join(out, name + ".txt"), "w") as f:
        for rel in sorted(byp.get(name, {})):
            f.write("== %s\n" % rel)
            for e in byp[name][rel]:
                f.write("  %s\n" % e)
print(open(os.path.join(out, "summary.txt")).read().split("\n\n")[0])
PY
echo "report: target/report/summary.txt, target/report/<part>.txt"
