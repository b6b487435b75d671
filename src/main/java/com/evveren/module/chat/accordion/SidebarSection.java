/*
 * Makes each section a header panel above its content, with the section's maximum height deciding
 * how much of the content shows. A header click collapses the owner's current section and expands
 * this one, unless this one was already current, so clicking the open section closes it. Expand
 * and collapse update the owner's current section, repaint the arrow and animate the height with a
 * Swing timer. setHeight caps the height, toggles the content's visibility and revalidates the
 * owner, and getPreferredSize respects that cap so the layout follows each step.
 */
package com.evveren.module.chat.accordion;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * One accordion section: a clickable header (icon, title, arrow) above its content. Collapsed it
 * is only as tall as the header.
 */
public class SidebarSection extends JPanel {
	/**
	 * Number of timer ticks per animation; at 15 ms a tick, one animation takes about 150 ms.
	 */
	private static final int STEPS = 10;

	public JComponent titlePanel = null;
	public JComponent titleComponent = null;
	public JPanel arrowPanel = null;
	public JComponent contentPane = null;

	private SideBar owner = null;
	private int headerHeight = 40;
	private boolean expanded = false;
	private Timer timer = null;

	public SidebarSection(SideBar owner, String title, JComponent content, Icon icon) {
		super(new BorderLayout());
		this.owner = owner;
		contentPane = content;
		// Headers are 40 px under a top-level bar and 30 px under an inner one.
		headerHeight = owner.getMode() == SideBar.SideBarMode.TOP_LEVEL ? 40 : 30;

		titleComponent = new JLabel(title);
		// Points east when collapsed and south when expanded, in the title colour.
		arrowPanel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				int x = getWidth() / 2, y = getHeight() / 2;
				g.setColor(titleComponent.getForeground());
				if (expanded)
					g.fillPolygon(new int[] { x - 4, x + 4, x }, new int[] { y - 2, y - 2, y + 3 }, 3);
				else
					g.fillPolygon(new int[] { x - 2, x - 2, x + 3 }, new int[] { y - 4, y + 4, y }, 3);
			}
		};
		arrowPanel.setPreferredSize(new Dimension(16, headerHeight));

		titlePanel = new JPanel(new BorderLayout(5, 0));
		titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		titlePanel.setPreferredSize(new Dimension(0, headerHeight));
		titlePanel.setMinimumSize(new Dimension(0, headerHeight));
		titlePanel.add(new JLabel(icon), BorderLayout.WEST);
		titlePanel.add(titleComponent, BorderLayout.CENTER);
		if (owner.showArrow) titlePanel.add(arrowPanel, BorderLayout.EAST);

		titlePanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				SidebarSection current = SidebarSection.this.owner.getCurrentSection();
				if (current != null) current.collapse(SidebarSection.this.owner.animate);
				// Compared before expanding, so a click on the current section leaves it
				// collapsed.
				if (current != SidebarSection.this) expand();
			}
		});

		add(titlePanel, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
		// Every section starts collapsed, at header height.
		setHeight(headerHeight);
	}

	public void expand() {
		owner.setCurrentSection(this);
		expanded = true;
		arrowPanel.repaint();
		animateTo(owner.getHeight(), owner.animate);
	}

	public void collapse(boolean animate) {
		// Clears the owner's current section only when it is this one, so collapsing another
		// section does not unset it.
		if (owner.getCurrentSection() == this) owner.setCurrentSection(null);
		expanded = false;
		arrowPanel.repaint();
		animateTo(headerHeight, animate);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// The preferred height is capped at the maximum, so the bar's BoxLayout gives the section
		// its animated height.
		size.height = Math.min(size.height, getMaximumSize().height);
		return size;
	}

	/**
	 * Sets the maximum height, never below the header. The content stays visible while the
	 * section is expanded or still taller than its header.
	 */
	void setHeight(int height) {
		setMaximumSize(new Dimension(Integer.MAX_VALUE, Math.max(height, headerHeight)));
		// The content stays visible until the final collapse step reaches header height, then it
		// is hidden.
		contentPane.setVisible(expanded || getMaximumSize().height > headerHeight);
		owner.revalidate();
	}

	private void animateTo(int target, boolean animate) {
		// Stops any running animation so that two timers cannot fight over the height.
		if (timer != null) timer.stop();
		// When the bar is not on screen, the height jumps straight to the target.
		if (!animate || !owner.isShowing()) {
			setHeight(target);
			return;
		}

		int start = getHeight();
		int[] step = { 0 };
		timer = new Timer(15, e -> {
			// Multiplication comes before integer division. Example: from 40 toward 400, step 1
			// gives 76 and step 10 gives exactly 400.
			setHeight(start + (target - start) * ++step[0] / STEPS);
			if (step[0] == STEPS) ((Timer) e.getSource()).stop();
		});
		timer.start();
	}
}
