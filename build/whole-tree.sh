#!/usr/bin/env bash
# Compiles the whole Java tree with no excludes (src/main/java, stubs/java, the R classes) and lists the errors
# file by file: <dir>/whole-tree-errors.txt (javac's output) and <dir>/whole-tree-summary.txt (errors per file), and
# prints the count per folder. Not part of CI. Usage: bash build/whole-tree.sh [folder-pattern ...] prints only the
# folders that match. BUILD=target-x uses a build folder of its own (builds side by side in one tree).
set -uo pipefail
cd "$(dirname "$0")/.."
B=${BUILD:-target}
mvn -B -q -DbuildDir="$B" -DskipTests process-test-resources >/dev/null 2>&1 \
  || mvn -B -q -DbuildDir="$B" -Dmaven.main.skip generate-sources
[ -s "$B/classpath.txt" ] || mvn -B -q -DbuildDir="$B" dependency:build-classpath -Dmdep.outputFile="$B/classpath.txt" >/dev/null
out="$B/whole-tree-classes"
rm -rf "$out"; mkdir -p "$out"
find src/main/java stubs/java "$B/generated-sources/r" -name '*.java' 2>/dev/null | grep -v '\.2\.java$' > "$B/whole-tree-files.txt"
javac -encoding UTF-8 -nowarn -Xmaxerrs 1000000 -proc:none -d "$out" -sourcepath "$B/no-sourcepath" \
  -cp "$B/aar-classes:$(cat "$B/classpath.txt")" @"$B/whole-tree-files.txt" > "$B/whole-tree-errors.txt" 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error:' "$B/whole-tree-errors.txt" | sed -E 's/:[0-9]+: error:.*//' \
  | sort | uniq -c | sort -k2 > "$B/whole-tree-summary.txt"
echo "errors: $(awk '{s+=$1} END {print s+0}' "$B/whole-tree-summary.txt") in $(wc -l < "$B/whole-tree-summary.txt") files (javac stops early on some kinds of error: the count grows as those are mended)"
awk '{n=split($2,p,"/"); d=p[1]; for(i=2;i<n && i<=7;i++) d=d"/"p[i]; c[d]+=$1} END {for (d in c) print c[d], d}' \
  "$B/whole-tree-summary.txt" | sort -k2 | { if [ $# -gt 0 ]; then grep -E "$(IFS='|'; echo "$*")"; else cat; fi; }
