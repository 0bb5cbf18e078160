#!/bin/bash
# Starts the game in MicroEmulator's window (needs `mvn -B package` first: target/game.jar, game.jad, game-stubs.jar, lib/).
#   bash run.sh            the game
#   bash run.sh btserver   the Bluetooth device server (bluecove-emu) that two game instances share
cd "$(dirname "$0")/target" || exit 1
case "${1:-game}" in
  game)
    exec java -Dfile.encoding=ISO-8859-1 -Dbluecove.stack=emulator \
      -cp game-stubs.jar:lib/microemulator.jar:lib/bluecove.jar:lib/bluecove-emu.jar:game.jar \
      org.microemu.app.Main --resizableDevice 240 320 --propertiesjad game.jad midlet ;;
  btserver)
    exec java -cp lib/bluecove.jar:lib/bluecove-emu.jar com.intel.bluetooth.emu.EmuServer ;;
  *) echo "usage: bash run.sh [game|btserver]"; exit 1 ;;
esac
