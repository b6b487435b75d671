/*
 * Stacks sections vertically with a BoxLayout, keeping a fixed preferred width. The bar records
 * the one expanded section, and a resize listener keeps that section's height equal to the bar's
 * height. The sections themselves change currentSection as they expand and collapse.
 */
package com.evveren.module.chat.accordion;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Vertical accordion of SidebarSections, with at most one section expanded at a time.
 */
public class SideBar extends JPanel {
	public enum SideBarMode { TOP_LEVEL, INNER_LEVEL }

	/**
	 * Both flags are read by the sections: showArrow when a header is built, animate when a click
	 * triggers expand or collapse.
	 */
	boolean showArrow = true;
	boolean animate = true;

	private SideBarMode mode = null;
	private int preferredWidth = 0;
	private SidebarSection currentSection = null;

	public SideBar(SideBarMode mode, boolean showArrow, int preferredWidth, boolean animate) {
		this.mode = mode;
		this.showArrow = showArrow;
		this.preferredWidth = preferredWidth;
		this.animate = animate;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// The expanded section is as tall as the sidebar, so it follows every resize.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (currentSection != null) currentSection.setHeight(getHeight());
			}
		});
	}

	@Override
	public Dimension getPreferredSize() {
		// The width always comes from the constructor; only the height comes from the layout.
		return new Dimension(preferredWidth, super.getPreferredSize().height);
	}

	public void addSection(SidebarSection section) {
		add(section);
	}

	public SideBarMode getMode() {
		return mode;
	}

	public SidebarSection getCurrentSection() {
		return currentSection;
	}

	public void setCurrentSection(SidebarSection section) {
		// Only records the section; resizing and collapsing are done by the sections.
		currentSection = section;
	}
}
