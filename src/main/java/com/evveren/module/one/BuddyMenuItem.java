/*
 * Menu entry for a chat member. Its label is the member's name, its action is the prefix and
 * member id joined by a colon, and it paints a status dot near the left of the item.
 */
package com.evveren.module.one;

import com.evveren.connection.ChatMember;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XMenuItem;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

///////////////////////////////////////////////////////////////
/**
 * Buddy Menu Item.
 */
///////////////////////////////////////////////////////////////
class BuddyMenuItem extends XMenuItem
{
	private ChatMember				member				= null;

	///////////////////////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////////////////////////
	BuddyMenuItem(ChatMember member, Object actionPrefix, XActionListener listener)
	{
		// For prefix chat and id 7 the action becomes chat:7, so one listener can tell the members
		// apart.
		super(member.name, new XString("%s:%s", actionPrefix, member.id), listener);
		this.member = member;
	}

	///////////////////////////////////////////////////////////////
	// draw
	///////////////////////////////////////////////////////////////
	protected void draw(XGraphics graphics)
	{
		super.draw(graphics);

		// status dot color
		graphics.setColor(member.status == 0 ? XColor.COLOR_GREEN :
						  member.status == 1 ? XColor.COLOR_ORANGE :
						  member.status == 2 ? XColor.COLOR_RED : XColor.COLOR_LIGHT);
		
		// A 10-pixel dot placed from the height; at height 20 it covers x 5 to 15 and y 6 to 16.
		graphics.fillOval(getHeight() / 2 - 5, getHeight() / 2 - 4, 10, 10);
	}
}
