-- Debian's prosody as the chat server of the stand-ins (started by stubs/xmpp/start, which sets
-- ENV_STUBS_XMPP_DATA): domain chat.localhost, plain c2s on 127.0.0.1, roster, presence,
-- raw vCard storage, the MUC services conference./stock./muc. and the search component's port.
run_as_root = true
data_path = ENV_STUBS_XMPP_DATA
pidfile = ENV_STUBS_XMPP_DATA .. "/prosody.pid"
log = { info = ENV_STUBS_XMPP_DATA .. "/prosody.log" }
plugin_paths = { CFG_CONFIGDIR }
certificates = ENV_STUBS_XMPP_DATA

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
component_interfaces = { "127.0.0.1" }
component_ports = { 5347 }
s2s_ports = { }

authentication = "internal_hashed"
c2s_require_encryption = false
s2s_require_encryption = false

-- No "tls" (no STARTTLS offered), and no "vcard4"/"vcard_legacy": they would drop the vCard's
-- custom <isSearchable> element.
modules_enabled = { "roster"; "saslauth"; "disco"; "vcard"; "offline"; "admin_shell" }
modules_disabled = { "s2s" }

VirtualHost "chat.localhost"

-- Pre-created persistent rooms only (stubs/xmpp/start makes them).
Component "conference.chat.localhost" "muc"
	restrict_room_creation = "admin"
	muc_room_default_persistent = true
	muc_room_default_public = true
	muc_room_default_history_length = 50

-- Desk chat rooms of a ticker and private rooms: any local user creates them.
Component "stock.chat.localhost" "muc"
	restrict_room_creation = "local"

Component "muc.chat.localhost" "muc"
	restrict_room_creation = "local"
	modules_enabled = { "muc_subject_echo" }

-- User search (XEP-0055), answered by the stand-in stubs.SearchComponent (XEP-0114).
Component "search.chat.localhost"
	component_secret = "stubs-search"
