#!/usr/bin/env bash
# Builds the app and runs its tests on this machine: installs the Debian packages it needs when
# missing, starts the local servers (stubs/servers.sh), runs the Maven tests and stops the servers.
# Arguments go on to Maven, e.g. ./test.sh -Dtest=ChatTest
set -e
cd "$(dirname "$0")"
need=()
command -v aapt > /dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v prosody > /dev/null || need+=(prosody)
command -v node > /dev/null || need+=(nodejs)
command -v mvn > /dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y "${need[@]}"
fi
stubs/servers.sh start
trap 'stubs/servers.sh stop' EXIT
mvn -B test "$@"
