-- Reflects every subject change to the room, also one that repeats the current subject: the chat
-- client waits for the reflection of each change it sends (ChatRoom.create sets the subject of a
-- new private room twice), and prosody otherwise drops an unchanged subject without an answer.
-- Runs just before prosody's own subject handler (priority 20).
module:hook("muc-occupant-groupchat", function(event)
	local stanza = event.stanza;
	if stanza:get_child("subject") and not stanza:get_child("body") and not stanza:get_child("thread") then
		event.room._data.subject_from = nil;
	end
end, 21);
