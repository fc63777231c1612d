#!/bin/sh
# Starts the local server stand-in on 127.0.0.1 (port: $LOCAL_SERVER_PORT or the first argument, default 18080).
# Run from the project root. Build folder: ${BUILD:-target}/local-server.
set -e
out="${BUILD:-target}/local-server"
mkdir -p "$out"
javac -nowarn -d "$out" stubs/server/stubserver/*.java
exec java -cp "$out" stubserver.LocalServer "$@"
