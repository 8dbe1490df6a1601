#!/usr/bin/env bash
# The program's start: starts the imageboard stand-in (stubs/server) unless it already runs, then
# launches main under Robolectric (start/java/.../Start.java) with the host setting from stubs/,
# and prints the name of the PNG of the window it shows. State is kept in target/start/.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/start
server=
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
  java stubs/server/ChanServer.java --data target/start/server > target/start/server.log 2>&1 &
  server=$!
  trap 'kill $server' EXIT
  until grep -q listening target/start/server.log; do sleep 0.2; done
fi
mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false 2>&1 \
  | grep -E "^Screen of|Exception|FAIL|ERROR" | head -40
