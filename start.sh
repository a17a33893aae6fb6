#!/usr/bin/env bash
# Builds the mod and starts it on the stand-in host; type commands (see README), or pipe a script in.
# Usage: ./start.sh [--gameDir DIR]   (default game directory: run/)
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests process-classes >&2
exec java -Dorg.slf4j.simpleLogger.logFile=System.out -Dorg.slf4j.simpleLogger.showDateTime=false \
    -cp "target/classes:$(cat target/classpath.txt)" standin.boot.Main "$@"
