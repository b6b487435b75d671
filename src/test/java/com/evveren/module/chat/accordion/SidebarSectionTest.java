/*
 * Clicking a section's title in the accordion sidebar switches the expanded section: clicking a
 * collapsed section makes it current and visible and hides the other one. Clicking the current
 * section again leaves no section current.
 */
package com.evveren.module.chat.accordion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class SidebarSectionTest {

	@Test
	void headerClickSwitchesOrClosesTheExpandedSection() {
		SideBar bar = new SideBar(SideBar.SideBarMode.TOP_LEVEL, true, 200, false);
		SidebarSection rooms = new SidebarSection(bar, "ROOMS", new JPanel(), null);
		SidebarSection buddies = new SidebarSection(bar, "MY BUDDIES", new JPanel(), null);
		bar.addSection(rooms);
		bar.addSection(buddies);
		// rooms starts expanded, so the first click checks switching and not only opening.
		rooms.expand();

		click(buddies);
		assertSame(buddies, bar.getCurrentSection());
		assertTrue(buddies.contentPane.isVisible());
		assertFalse(rooms.contentPane.isVisible());

		click(buddies);
		assertNull(bar.getCurrentSection());
		assertFalse(buddies.contentPane.isVisible());
	}

	private static void click(SidebarSection section) {
		// A synthetic single MOUSE_CLICKED at (5, 5), dispatched straight to the title panel, so
		// no window needs to be shown.
		section.titlePanel.dispatchEvent(new MouseEvent(section.titlePanel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
	}
}
