/*
 * Holds a sector's id and name, each converted to XString from any object by the constructor, plus
 * a stocks list that starts empty.
 */
package com.evveren.module.radar.sector;

import com.fendafen.collection.XArray;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class Sector extends XObject {
	public XString id = null;
	public XString name = null;
	public XArray<XString> stocks = new XArray<>();
	
	public Sector(Object id, Object name) {
		this.id = XString.get(id);
		this.name = XString.get(name);
	}
}
