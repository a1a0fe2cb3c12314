#!/bin/bash
# Compiles the whole tree (src/main/java, stubs/ and the generated R) with no excludes, so that
# one can see which files still fail and why. Needs `mvn generate-sources` once before.
# Usage: scripts/compile-all.sh [errors-file]   (default target/compile-all.log)
cd "$(dirname "$0")/.."
OUT=target/compile-all; LOG=${1:-target/compile-all.log}
rm -rf $OUT && mkdir -p $OUT
find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null > target/all-sources.txt
javac --release 8 -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d $OUT \
  -cp "target/aar-classes:$(cat target/classpath.txt)" @target/all-sources.txt > "$LOG" 2>&1
echo "files with errors: $(grep -o '^[^:]*\.java' "$LOG" | sort -u | wc -l); log: $LOG"
