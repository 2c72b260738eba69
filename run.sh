#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window (240x320); RMS and memory card under target/home.
# emu.Launcher (stubs/emu) first starts BlueCove's emulated Bluetooth stack with the other phone "Other Phone",
# which keeps what it receives in target/home/.microemulator/bt-inbox/.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
mkdir -p target/home/.microemulator/filesystem/root1
exec java -Duser.home=target/home -cp "target/classes:$(cat target/classpath.txt)" emu.Launcher \
    --appclassloader system --rms file --resizableDevice 240 320 prilavel.com.BadeSaba --propertiesjad MTH.jad
