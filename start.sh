#!/usr/bin/env bash
# The start command: builds the app, then starts the backend stand-in and the app under Robolectric
# and plays the host's part for each line of the given file (standard input without one).
# Lines: "<Plugin> <method> <json options>", "push <json data map>", "sdk <Module> <method> <json array>",
# "pause", "resume", "back".
set -euo pipefail
cd "$(dirname "$0")"
input=${1:+$(realpath "$1")}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.bindRealServices=true -Dinput="${input:-}" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" org.junit.runner.JUnitCore de.dalridor.AppConsole
