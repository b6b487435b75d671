/*
 * Stacks one SectorOverview per level from the given sector up to the root, each marking the
 * path's child where there is one: for "1011" it loads the children of "1011", "10" and the root
 * in that order, keeps only overviews whose root's size(true) exceeds one, then has the module lay
 * out.
 */
package com.evveren.module.radar.sector;

import com.evveren.module.radar.RadarModule;
import com.evveren.module.radar.RadarScheme;
import com.fendafen.component.XPanel;
import com.fendafen.object.XString;

public class SectorPath extends XPanel {
	private RadarModule module = null;
	private RadarScheme scheme = null;
	private SectorData data = null;

	public SectorPath(RadarModule module, RadarScheme scheme, SectorData data) {
		super(false);
		this.module = module;
		this.scheme = scheme;
		this.data = data;
	}

	public void setPath(XString path) {
		clear();

		path = path.append("00");
		while(!path.isEmpty()) {
			XString node = path;
			path = path.cut(0, path.size() - 2);
			SectorOverview child = new SectorOverview(module, scheme, data);
			child.loadData(path, node);

			if(child.getRoot().size(true) > 1)
				add(child);
		}
		module.layout();
	}
}
