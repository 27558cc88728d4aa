#!/usr/bin/env bash
# For developers: runs aapt and javac over the whole tree into a temporary folder, printing their
# errors, without touching target/ (so it may run beside a Maven build). Needs one `mvn -B test`
# (or `mvn -B generate-sources`) first, for target/aars and target/classpath.txt.
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=$(mktemp -d /tmp/check.XXXXXX)
trap 'rm -rf "$OUT"' EXIT
bash build/resources.sh "$OUT" || exit 1
javac -nowarn -encoding UTF-8 -d "$OUT/classes" -cp "$OUT/classes:$(cat target/classpath.txt)" \
    $(find src/main/java stubs/libs -name '*.java' ! -path 'src/main/java/androidx/cardview/R.java') 2>&1 \
    | grep -v '^Note:' | head -n 200
