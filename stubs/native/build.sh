#!/usr/bin/env bash
# Builds stubs/native/idc.c (stand-in for libidc, loaded by com.talrizo.core.guard.Idc) with the machine's gcc into
# ${BUILD_DIR}/native/libidc.so; surefire's argLine puts that folder on java.library.path.
# Usage: BUILD_DIR=target bash stubs/native/build.sh
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${BUILD_DIR:-$here/../../target}/native"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"
if [ ! "$out/libidc.so" -nt "$here/idc.c" ]; then
  gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" -o "$out/libidc.so" "$here/idc.c"
fi
