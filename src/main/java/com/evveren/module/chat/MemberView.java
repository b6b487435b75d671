package com.evveren.module.chat;

import com.evveren.connection.ChatMember;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * Draws a list of chat members with their status
 */
class MemberView extends XSpacer implements XMotionListener {
	
	//------------------------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------------------------------------------------	
	
	public int sort=MemberList.SORT_BY_NAME;
	
	// members
	private boolean isOver=false;
	/**
	 * Every row is lineH pixels high, and rows are found by y / lineH.
	 */
	private int
		lastW=0,
		lastH=0,
		lineH=20;
	
	// member items and their related menus
	private final XArray<MemberListItem> members=new XArray<MemberListItem>();
	
	// active item
	private MemberListItem active=null;
	
	// others
	private ChatScheme scheme=null;
	private ChatModule module=null;
	/**
	 * The default hint. In a buddy list, onMove swaps in a reminder text while an invited member
	 * is hovered and restores this one otherwise.
	 */
	private XString hint=null;
	private boolean isBuddyList=false;
	
	//------------------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Creates a new instance of MemberView
	 */
	public MemberView(
		ChatModule module,
		Object hintText,
		boolean isBuddyList
	) {
		// Starts with zero size. draw sets the real size after measuring the rows.
		super(0,0);
		this.scheme=module.scheme;
		this.module=module;
		this.hint=XString.get(hintText);
		this.isBuddyList=isBuddyList;
		// configure hint
		setHint(hint);
		// add motion listener
		addMotionListener(this);
	}
	
	//------------------------------------------------------------------------------------------------------------------------------
	// UPDATES
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * update menus
	 */
	public void updateMenus() {
		// The menus are rebuilt on a copy taken under the list's lock: building them takes Swing's
		// tree lock, which a repaint holds while it waits for the list's lock in draw.
		XArray<MemberListItem> items=new XArray<MemberListItem>();
		synchronized(members) {
			items.getNative().addAll(members.getNative());
		}
		for (int i=0;i<items.size();i++) items.get(i).updateMenu();
	}
	
	/**
	 * update list of related members
	 * @param memberList a hash containing the new member list
	 */
	public void setMembers(XHash<XString,ChatMember> memberList) {
		// Items are rebuilt from scratch so every menu reflects the current buddy state. The list
		// is then resorted with the current mode. The items are built outside the list's lock, as
		// in updateMenus.
		XArray<MemberListItem> items=new XArray<MemberListItem>();
		XIterator iterator=memberList.iteratorValue();
		while (!iterator.isEmpty()) {
			items.add(new MemberListItem((ChatMember)iterator.next(),module,this));
		}
		synchronized(members) {
			// remove members
			members.clear();
			// add members
			members.getNative().addAll(items.getNative());
		}
		// sort members
		sortMembers(sort);
	}
	
	//------------------------------------------------------------------------------------------------------------------------------
	// SORT
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Sort members using the specified sorting alghoritm
	 * @param sort the sorting alghoritm
	 */
	public void sortMembers(int sort) {
		// The mode is stored before sorting because MemberListItem.compare reads it from this
		// view.
		this.sort=sort;
		synchronized(members) {
			members.sort();
		}
		redraw();
	}
		
	//------------------------------------------------------------------------------------------------------------------------------
	// PAINTING 
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * calledautomatically by subcomponents each time the paint is required
	 * @param graphics current graphics device
	 */
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		// get basic variables
		int w=getWidth();
		// set position variables
		int x=lineH;
		// Names start at x=20, leaving the first lineH pixels of each row for the status dot.
		int y=0;
		int maxWidth=0;
		// draw all members
		synchronized(members) {
			for (int i=0;i<members.size();i++) {
				// draw friend
				int width=draw(graphics,members.get(i).member,getFont(),x,y,w,lineH);
				// set new width
				if (maxWidth<width) maxWidth=width;
				// adjust y position
				y+=lineH;
			}
		}
		// draw hint
		if (isOver&&hint!=null) {
			graphics.setColor(scheme.lineBorder.derive(0.4,true));
			graphics.drawTextAligned(hint,0,0,getWidth(),getHeight()-2,2,3);
		}
		// resize
		if (lastW!=maxWidth||lastH!=(members.size()+1)*lineH) {
			lastW=maxWidth;
			lastH=(members.size()+1)*lineH;
			setSize(lastW,lastH);
			// redraw module
			module.layout();
		}
	}
	
	/**
	 * Draw the specified buddy at the given coordinates
	 * @param graphics the current graphics device
	 * @param member the buddy to be drawn
	 * @param font the font to be used
	 * @param x the x coordinate where the buddy should be drawn
	 * @param y the y coordinate where the buddy should be drawn
	 * @param w the width available for drawing
	 * @param h the height available for drawing
	 * @return the maximum width of this item
	 */
	private int draw(XGraphics graphics,ChatMember member,XFont font,int x,int y,int w,int h) {
		// select status (0 online, 1 away, 2 offline, 3 invited)
		XColor color=member.status==0?scheme.memberOnlineColor:(member.status==1?scheme.memberAwayColor:(member.status==2?scheme.memberOfflineColor:scheme.memberUnknownColor));
		// fill dot unless the buddy is only invited
		if (member.status!=3) {
			// set dot color
			graphics.setColor(color);
			// draw dot
			graphics.fillOval(7,y+7,h-11,h-11);
		}
		// draw dot outline
		graphics.setColor(color.derive(-0.1,true));
		// With h=20 the dot is 9 pixels across, from x=7 to 16. Invited members (status 3) get
		// only this outline; all others also get a filled dot. A member without a name adds no
		// text and reports width x.
		graphics.drawOval(7,y+7,h-11,h-11);
		// no name found
		if (member.name==null) return x;
		// set foreground color
		graphics.setColor(active!=null&&active.member==member?scheme.memberActiveColor:scheme.memberTextColor);
		// draw string
		graphics.drawText(member.name,x,y+((h+font.getSize())/2));
		// return x value
		return x+graphics.getFont().getWidth(member.name,graphics);
	}
	
	//------------------------------------------------------------------------------------------------------------------------------
	// EVENTS
	//------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Get the member item at the given y position
	 * @param y the y position
	 * @return the member item on that line, or null
	 */
	private MemberListItem getMember(int y) {
		// get line and return member
		int i=y/lineH;
		// Row = y / lineH, truncated toward zero, so y from -19 to -1 also maps to row 0. Rows
		// past the end give null.
		synchronized(members) {
			return i>=0&&i<members.size()?members.get(i):null;
		}
	}
	
	/**
	 * Shows the hint when the pointer enters
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onEnter(XString action,XComponent source,XEvent event) {
		// The hint is drawn only while the pointer is over the view.
		isOver=true;
		redraw();
	}
	
	/**
	 * Hides the hint and deactivates the member when the pointer exits
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onExit(XString action,XComponent source,XEvent event) {
		// Leaving clears the hover and tells the module that no member is active.
		isOver=false;
		active=null;
		if (isBuddyList) setHint(hint);
		redraw();
		// deactivate member
		module.activateMember(null);
	}
	
	/**
	 * Opens the member menu, or chat/info on double click
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onRelease(XString action,XComponent source,XEvent event) {
		// Hover detection is rerun so active matches the release point even with no move event
		// before it. A double click opens a chat for buddies and info for others. A single click
		// toggles the menu just below the row: y=45 gives row 2 and an offset of 60.
		onMove(action,source,event);
		// check event errors
		if (active==null) return;
		// double click on buddy
		if (event.count>1) active.onAction(new XString(active.member.isBuddy?"chat":"info"),this,event);
		// show buddy list menu
		else active.menu.setVisible(!active.menu.getVisible(),this,0,((event.y/lineH)+1)*lineH);
	}
	
	/**
	 * Activates the member under the pointer
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onMove(XString action,XComponent source,XEvent event) {
		// get hovered member
		MemberListItem item=getMember(event.y);
		// check that active member was not changed
		if (active==item) return;
		// set active member
		active=item;
		// check for invited buddy
		if (isBuddyList) setHint(active!=null&&active.member.status==3?"Buddy has not accepted your invite. Click here to remind buddy to accept your invite":hint);
		// update screen
		redraw();
		// activate member
		module.activateMember(active!=null?active.member:null);
	}
	
	/**
	 * This method catches the press event
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onPress(XString action,XComponent source,XEvent event) {}
	
	/**
	 * This method catches drag events
	 * @param action the event reference string
	 * @param source the component that raised the event
	 * @param event the event
	 */
	public void onDrag(XString action,XComponent source,XEvent event) {}
}
