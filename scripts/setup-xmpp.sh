#!/usr/bin/env bash
# Installs Prosody from Debian's packages if missing and starts it on 127.0.0.1:5222 as the XMPP
# server of the domain gmail.com, with the accounts the GTalk tests use. GoogleTalkConnection
# connects to talk.google.com: the tests resolve that name to 127.0.0.1 through
# 002_minovel/src/test/resources/hosts (-Djdk.net.hosts.file), nothing else is changed.
set -euo pipefail
if ! command -v prosody >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q prosody
fi
dir=/var/lib/livechat-xmpp
mkdir -p "$dir/certs"
chown prosody:prosody "$dir"
cat > "$dir/prosody.cfg.lua" <<CFG
pidfile = "$dir/prosody.pid"
data_path = "$dir"
log = { info = "$dir/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "presence", "message", "iq", "posix", "ping" }
modules_disabled = { "s2s", "tls", "offline" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
VirtualHost "gmail.com"
CFG
prosodyctl --config "$dir/prosody.cfg.lua" status >/dev/null 2>&1 || prosodyctl --config "$dir/prosody.cfg.lua" start
for account in livechat agentx stranger; do
  prosodyctl --config "$dir/prosody.cfg.lua" register "$account" gmail.com secret
done
