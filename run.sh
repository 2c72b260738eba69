#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window (240x320); RMS and memory card under target/home.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
mkdir -p target/home/.microemulator/filesystem/root1
exec java -Duser.home=target/home -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
    --appclassloader system --rms file --resizableDevice 240 320 prilavel.com.BadeSaba --propertiesjad MTH.jad
