#!/bin/bash
# Runs tasks of an ABL project in-process on the stand-in DLC (build first: mvn -B package).
# Usage: ./start.sh <project folder> <task>...
cd "$(dirname "$0")"
exec java --add-opens java.base/java.lang=ALL-UNNAMED -DDLC="$PWD/target/dlc" \
  -cp "target/classes:$(cat target/classpath.txt)" com.galletro.gradle.launcher.Launcher "$@"
