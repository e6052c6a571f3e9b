#!/usr/bin/env bash
# Starts or stops the local servers that stand in for the outside ones (see README):
#   stubs/servers.sh start   the app server and meeting API (node), and prosody with an account
#                            for each user of stubs/server/data.json (user name, pr_id as password)
#   stubs/servers.sh stop
# Their logs and state are under target/servers.
set -e
cd "$(dirname "$0")/.."
run="$PWD/target/servers"

stop() {
  for pidfile in "$run/node.pid" "$run/prosody/prosody.pid"; do
    if [ -f "$pidfile" ]; then kill -TERM "$(cat "$pidfile")" 2>/dev/null || true; rm -f "$pidfile"; fi
  done
}

wait_port() {
  for _ in $(seq 1 50); do
    (echo > "/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0
    sleep 0.2
  done
  echo "nothing answers on port $1" >&2
  return 1
}

start() {
  stop
  mkdir -p "$run/prosody/data" "$run/prosody/certs"
  node stubs/server/server.js > "$run/server.log" 2>&1 &
  echo $! > "$run/node.pid"

  cfg="$run/prosody/prosody.cfg.lua"
  sed "s|__RUN__|$run/prosody|g" stubs/prosody/prosody.cfg.lua > "$cfg"
  node -e '
    const users = require("./stubs/server/data.json").users;
    console.log("[Team]");
    for (const u of users) console.log(`${u.user_name}@localhost=${u.display_name}`);
  ' > "$run/prosody/groups.txt"
  node -e 'for (const u of require("./stubs/server/data.json").users) console.log(u.user_name, u.pr_id)' |
    while read -r user password; do
      prosodyctl --config "$cfg" register "$user" localhost "$password"
    done
  prosody -D --config "$cfg" > "$run/prosody/console.log" 2>&1 &
  wait_port 8765
  wait_port 5522
}

case "$1" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
