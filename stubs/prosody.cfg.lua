-- XMPP server for the stubs: Debian's prosody, on which the site server stand-in pushes rows to the tablet.
-- stubs/start runs it with STUBS_RUN set to its temp dir (data, pid and log live there).
run_as_root = true
pidfile = ENV_STUBS_RUN.."/prosody.pid"
data_path = ENV_STUBS_RUN.."/prosody"
log = { info = ENV_STUBS_RUN.."/prosody.log" }
certificates = ENV_STUBS_RUN
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
modules_disabled = { "s2s" }

VirtualHost "localhost"
