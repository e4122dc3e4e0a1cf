#!/usr/bin/env bash
# Starts the app here: builds if needed, starts the web-services stand-in (stubs/) on a free local
# port and launches HomeActivity under Robolectric (start/.../AppStart.java) with weatherdata.server
# pointing at it. The device's location comes from WEATHERDATA_LOCATION=lat,lng (London when unset).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
log=target/webservices.log
java -cp target/classes webservices.WebServicesServer 0 > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do grep -q listening "$log" && break; sleep 0.1; done
address=$(sed -n 's/^listening on //p' "$log")
mvn -B -q surefire:test -Dtest=AppStart -DtrimStackTrace=false \
  -Dweatherdata.server="$address" -Dweatherdata.location="${WEATHERDATA_LOCATION:-51.5074,-0.1278}"
