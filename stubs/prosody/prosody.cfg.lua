-- Private XMPP server for runs and tests on this machine (Debian's prosody, on loopback).
-- stubs/servers.sh fills in __RUN__ (its working folder) and starts it; the chat settings in
-- src/main/res/values/settings.xml point at it. Every team member sees the others through the
-- shared group that servers.sh writes from stubs/server/data.json.
run_as_root = true
daemonize = false
pidfile = "__RUN__/prosody.pid"
data_path = "__RUN__/data"
certificates = "__RUN__/certs"
log = { info = "__RUN__/prosody.log" }

modules_enabled = { "roster", "saslauth", "disco", "presence", "message", "groups", "ping", "posix" }
modules_disabled = { "s2s", "tls" }
groups_file = "__RUN__/groups.txt"

c2s_ports = { 5522 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

VirtualHost "localhost"
