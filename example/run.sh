#!/usr/bin/env bash
# Builds the SDK, starts the gateway stand-in (stubs/), runs the example from the packaged jar
# against it and stops the stand-in. Logs go to ./nbcb-czsdk.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${PORT:-18443}"
mvn -B -q package
mvn -B -q dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/runtime
java -cp "target/runtime/*" stubs/GatewayStandIn.java "$PORT" stubs/localhost.p12 &
gateway=$!
trap 'kill $gateway' EXIT
for _ in $(seq 100); do (echo > /dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break; sleep 0.2; done
java -Djavax.net.ssl.trustStore=stubs/localhost.p12 -Djavax.net.ssl.trustStorePassword=changeit \
	-cp "target/pelvitia-sdk-2.2.250515.jar:target/runtime/*" example/Example.java "https://localhost:$PORT"
