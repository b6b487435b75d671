/*
 * One row in a chat member list: the member id, a colour-coded status, a text box with the
 * member's name, and Chat, Profile and remove buttons whose actions go to the given listener. The
 * member field keeps the ChatMember the row was built from.
 */
package com.evveren.manager;

import com.evveren.connection.ChatMember;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.component.XTextBox;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;

class ChatMemberLine extends XPanel {
    public ChatMember member = null;

    public ChatMemberLine(ChatMember chatMember, XActionListener listener) {
        super(true, 6, 1);
        member = chatMember;
        // The label shows the id, and the name goes into the editable box.
        XLabel name = new XLabel(member.id);
        name.setSize(160, 24);
        // status codes: 0 online, 1 away, 2 offline
        XLabel status = new XLabel(member.status == 0 ? "Online" : (member.status == 1 ? "Away" : (member.status == 2 ? "Offline" : "Unknown")));
        // Any status outside 0 to 2 shows "Unknown" in the light colour.
        status.setForeground(member.status == 0 ? XColor.COLOR_GREEN : (member.status == 1 ? XColor.COLOR_ORANGE : (member.status == 2 ? XColor.COLOR_RED : XColor.COLOR_LIGHT)));
        status.setSize(60, 24);
        add(name);
        add(status);
        add(new XTextBox(member.name, 9));
        add(new XButton("Chat", "chat", listener));
        add(new XButton("Profile", "info", listener));
        add(new XButton(null, XBitmap.get("Close.gif", true), "remove", listener));
    }
}
