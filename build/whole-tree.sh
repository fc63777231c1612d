#!/usr/bin/env bash
# Compiles the whole Java tree with no excludes (src/main/java, stubs/java, the R classes) and lists the errors
# file by file: target/whole-tree-errors.txt (javac's output) and target/whole-tree-summary.txt (errors per file and
# per folder). Not part of CI. Usage: bash build/whole-tree.sh [folder-prefix ...] to print only those folders.
set -uo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests compile >/dev/null 2>&1 || mvn -B -q -DskipTests generate-sources
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
out=target/whole-tree-classes
rm -rf "$out"; mkdir -p "$out"
find src/main/java stubs/java target/generated-sources/r -name '*.java' 2>/dev/null | grep -v '\.2\.java$' > target/whole-tree-files.txt
javac -encoding UTF-8 -nowarn -Xmaxerrs 1000000 -proc:none -d "$out" \
  -cp "target/classes:$(cat target/classpath.txt)" @target/whole-tree-files.txt > target/whole-tree-errors.txt 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error:' target/whole-tree-errors.txt | sed -E 's/:[0-9]+: error:.*//' \
  | sort | uniq -c | sort -k2 > target/whole-tree-summary.txt
echo "errors: $(awk '{s+=$1} END {print s+0}' target/whole-tree-summary.txt) in $(wc -l < target/whole-tree-summary.txt) files"
awk '{n=split($2,p,"/"); d=p[1]; for(i=2;i<n && i<=7;i++) d=d"/"p[i]; c[d]+=$1} END {for (d in c) print c[d], d}' \
  target/whole-tree-summary.txt | sort -k2 | { if [ $# -gt 0 ]; then grep -E "$(IFS='|'; echo "$*")"; else cat; fi; }
