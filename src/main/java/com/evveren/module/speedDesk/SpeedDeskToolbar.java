/*
 * Builds the news toolbar: a clickable header that also serves as a back link, a search box, and
 * two toggle buttons, all colored from the shared SpeedDeskScheme. Input flows through onAction.
 * Key releases in the search box and setSymbol send "search", which passes the trimmed text to
 * module.speedNews as a filter and switches to search view. Clicking the header sends "homeLink",
 * which empties the box, clears the filter and restores the normal view. The toggles keep
 * isExtended and isStock and forward them to module.speedNews, so module.speedNews must exist
 * before any event fires.
 */
package com.evveren.module.speedDesk;

import com.evveren.module.one.OneModule;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XImage;
import com.fendafen.component.XLabel;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTextField;

public class SpeedDeskToolbar extends XPage implements XActionListener, XMotionListener {
	/**
	 * Starts true and becomes false while toggleExpand is selected, so true means the button is
	 * not pressed.
	 */
	private boolean isExtended =true; //Checks for whether the toggle button in a pressed state;
	/**
	 * Tracks toggleTicker directly: true while the button is selected.
	 */
	private boolean isStock=false;
	private ImageIcon icon_lock=new ImageIcon(XBitmap.get("news/icon_lock.png", true).getNative());//Icon for ticker mode;
	private ImageIcon icon_extend=new ImageIcon(XBitmap.get("news/icon_extended.png", true).getNative());//Icon for extended mode;
	
	private XImage icon_back = new XImage(XBitmap.get("icon_goback.png", true));
	/**
	 * Kept so setSearchView(false) can restore the header text after it has been replaced by
	 * "BACK".
	 */
	private XString headerLabel = new XString("BREAKING NEWS");
	private XLabel headerLink = new XLabel(headerLabel);
	
	private XFont fontB = XFont.bold(17);
	
	private javax.swing.JToggleButton toggleExpand = new javax.swing.JToggleButton("");//The 'Compact View' button
	private javax.swing.JToggleButton toggleTicker = new javax.swing.JToggleButton("");//The 'Ticker Only' button;
	private JTextField stockBox;

	public SpeedDeskModule module;
	public SpeedDeskScheme scheme;

	public SpeedDeskToolbar(SpeedDeskModule module, SpeedDeskScheme s) {
		this.module = module;
		this.scheme = s;

		// Paints extra decorations over the normal text rendering: an outline in a lighter shade
		// of the background, a magnifier in the left padding, and a "Search" placeholder while the
		// box is empty. Sizes follow the height: a 25-pixel field gives h = 20, so the circle is
		// 11 pixels wide at (5,5), the handle runs from 15 to 17, and the placeholder baseline is
		// (20+12)/2+1 = 17.
		stockBox = new JTextField("") {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);

				int w = this.getWidth() - 5;
				int h = this.getHeight() - 5;

				g.setColor(scheme.backgroundColor.derive(0.2, true).getNative());
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

				g.setColor(scheme.headerColor.derive(-0.3, true).getNative());
				g.drawOval(5, 5, h - 9, h - 9);
				g.drawLine(h - 5, h - 5, h - 3, h - 3);
				g.drawLine(h - 5, h - 6, h - 3, h - 4);

				if (this.getText().isEmpty()) {
					g.setColor(scheme.headerColor.derive(-0.3, true).getNative());
					g.drawString("Search", h + 2, (h + 12) / 2 + 1);
				}
			}
		};

		stockBox.setBackground(scheme.backgroundColor.getNative());
		stockBox.setForeground(scheme.headerColor.getNative());
		stockBox.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0)); //left room for the search icon;
		stockBox.setToolTipText("Search");
		stockBox.setCaretColor(scheme.headerColor.getNative());
		stockBox.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}

			// Every key release, including arrows and modifier keys, reruns the search, so the
			// filter follows the text live. An empty box still switches to search view.
			public void keyReleased(KeyEvent e) {
				onAction(new XString("search"), null, null);
			}
		});

		this.getNativeContainer().add(stockBox);
		
		// Clicks on this panel reach onAction as "homeLink", and hover reaches onMove and onExit,
		// which highlight and then restore the header color.
		XPanel linkPanel = new XPanel(true, 2, 2);
		linkPanel.setAction("homeLink");
		linkPanel.addMotionListener(this);
		linkPanel.addActionListener(this);
		
		headerLink.setFont(fontB);
		headerLink.setForeground(scheme.headerColor);

		icon_back.setVisible(false);
		
		linkPanel.add(icon_back);
		linkPanel.add(new XSpacer(5, 0));
		linkPanel.add(headerLink);
		

		XPanel panelLeft = new XPanel(true, 0, 0);
		
		panelLeft.add(linkPanel);
		panelLeft.add(new XSpacer(15, 0));
		
		XPanel panelRight = new XPanel(true, 0, 0);
		panelRight.add(new XSpacer(2, 0));
		panelRight.getNativeContainer().add(toggleTicker);
		panelRight.add(new XSpacer(2, 0));
		panelRight.getNativeContainer().add(toggleExpand);
		
		XPanel panelSpace = new XPanel(false, 0, 0);
		panelSpace.add(panelRight);
		
		// Each call adds another pair of listeners to each toggle, so a second call would make
		// every toggle notify speedNews twice.
		buildToggle();
		
		this.setHeader(new XSpacer(0,5));
		this.setLeft(panelLeft);
		this.setFooter(new XSpacer(0,5));
		this.setRight(panelSpace);
	}
	
	public void buildToggle(){
		toggleExpand.addItemListener(new java.awt.event.ItemListener() {

	        @Override
	        public void itemStateChanged(java.awt.event.ItemEvent e) {
	            // Selecting the "Compact View" button turns extended view off. On deselect the
	            // background is reset to a lighter tint of titleColor.
	            if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
	                isExtended=false;
	            } else if (e.getStateChange() == java.awt.event.ItemEvent.DESELECTED) {
	            	isExtended=true;
	            	toggleExpand.setBackground(scheme.titleColor.derive(0.2, true).getNative());
	            }
	            
	            // Runs on both transitions, so speedNews always receives the current state.
	            module.speedNews.setExtendedView(isExtended);
	        }
	    });
		
		toggleExpand.addMouseListener(new MouseAdapter() {

	        @Override
	        public void mousePressed(MouseEvent e) {
	        	
	        }

	        @Override
	        public void mouseEntered(MouseEvent e) {
	        	// Hover and exit switch between titleColor moved toward black by 0.08 and by 0.3.
	        	// The 0.3 shade is the resting color, which is also set at the end of this method
	        	// and in updateScheme.
	        	toggleExpand.setBackground(scheme.titleColor.move(XColor.COLOR_BLACK, 0.08).getNative());
	        }

	        @Override
	        public void mouseExited(MouseEvent e) {
	        	toggleExpand.setBackground(scheme.titleColor.move(XColor.COLOR_BLACK, 0.3).getNative());
	        }
	    });
		
		toggleExpand.setPreferredSize(new java.awt.Dimension(25, 25));
		toggleExpand.setBorderPainted(false);
		toggleExpand.setIcon(icon_extend);
		toggleExpand.setToolTipText("Compact View");
		toggleExpand.updateUI();
		toggleExpand.doLayout();
		toggleExpand.revalidate();
		toggleExpand.setBackground(scheme.titleColor.move(XColor.COLOR_BLACK, 0.3).getNative());
		
		toggleTicker.addItemListener(new java.awt.event.ItemListener() {

	        @Override
	        public void itemStateChanged(java.awt.event.ItemEvent e) {
	            // Unlike toggleExpand, selection here sets the flag to true, and the value is sent
	            // to speedNews.setStock on every change.
	            if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
	                isStock=true;
	            } else if (e.getStateChange() == java.awt.event.ItemEvent.DESELECTED) {
	            	isStock=false;
	            	toggleTicker.setBackground(scheme.titleColor.derive(0.2, true).getNative());
	            }
	            
	            module.speedNews.setStock(isStock);
	        }
	    });
		
		toggleTicker.addMouseListener(new MouseAdapter() {

	        @Override
	        public void mousePressed(MouseEvent e) {
	        	
	        }

	        @Override
	        public void mouseEntered(MouseEvent e) {
	        	toggleTicker.setBackground(scheme.titleColor.move(XColor.COLOR_BLACK, 0.08).getNative());
	        }

	        @Override
	        public void mouseExited(MouseEvent e) {
	        	toggleTicker.setBackground(scheme.titleColor.move(XColor.COLOR_BLACK, 0.3).getNative());
	        }
	    });
		
		toggleTicker.setPreferredSize(new java.awt.Dimension(25, 25));
		toggleTicker.setBorderPainted(false);
		toggleTicker.setIcon(icon_lock);
		toggleTicker.setToolTipText("Ticker Only");
		toggleTicker.updateUI();
		toggleTicker.doLayout();
		toggleTicker.revalidate();
		toggleTicker.setBackground(scheme.titleColor.move(XColor.COLOR_BLACK, 0.3).getNative());
	}
	
	/**
	 * Reapplies only the colors stored on components. The search box's custom painting reads the
	 * scheme on every repaint, so it picks up new colors on its own.
	 */
	public void updateScheme() {
		stockBox.setBackground(scheme.backgroundColor.getNative());
		stockBox.setForeground(scheme.headerColor.getNative());
		headerLink.setForeground(scheme.headerColor);
		toggleExpand.setBackground(scheme.titleColor.move(XColor.COLOR_BLACK, 0.3).getNative());
		toggleTicker.setBackground(scheme.titleColor.move(XColor.COLOR_BLACK, 0.3).getNative());
	}

	public void setCompact(boolean compact) {
		if (compact) {
			this.setVisible(false);
		} else {
			this.setVisible(true);
		}
	}
	
    /**
     * Changes only the header text, the back icon and the speedNews view mode. The filter is left
     * as it is.
     */
    public void setSearchView(boolean b) {
    	if(b) {
    		headerLink.setText("BACK");
    		icon_back.setVisible(true);
    	} else {
    		headerLink.setText(headerLabel);
    		icon_back.setVisible(false);
    	}
	    
	    module.speedNews.setSearchView(b);
	}
	
    /**
     * Empties the text but does not touch the speedNews filter. Callers that need the filter
     * cleared must set it themselves.
     */
    public void cleanSearch() {
	    stockBox.setText("");
	}
	
	/**
	 * Refreshes the module colors, fills the box and then takes the same path as typing, so
	 * speedNews filters by the symbol and search view opens. symbol must not be null.
	 */
	public void setSymbol(XString symbol) {
		module.updateScheme();
		stockBox.setText(symbol.toString());
		
		onAction(new XString("search"), null, null);
	}

	@Override
	public void onAction(XString action, XComponent src, XEvent e) {
		// "search"/"clear" and "homeLink"/"link:" form two separate chains. The strings differ, so
		// at most one branch runs per action.
		if (action.isEqual("search")) {
			String sBox=stockBox.getText().trim();
			// Text that is only whitespace trims to empty, so the filter is set to null rather
			// than to spaces.
			module.speedNews.setFilter(!sBox.isEmpty() ? new XString(sBox) : null);
			this.setSearchView(true);
		} else if (action.isEqual("clear")) {
			// Clears the box and the filter but leaves the search view state unchanged.
			stockBox.setText("");
			module.speedNews.setFilter(null);
		

		}
		
		if(action.isEqual("homeLink")){
			// Because cleanSearch has just emptied the box, the filter computed below is always
			// null. The home link therefore removes filtering and restores the normal header.
			cleanSearch();
			String sBox=stockBox.getText().trim();
			module.speedNews.setFilter(!sBox.isEmpty() ? new XString(sBox) : null);
			this.setSearchView(false);
		}
		else if (action.starts("link:")) {
			// For actions of the form "link:...", the text that XStringParser.after returns from
			// after the colon is opened in the app browser with the scheme's newsBrowser setting.
			OneModule.get().showBrowser(XStringParser.after(action, ':'), scheme.newsBrowser);
		}
	}

	@Override
	public void onPress(XString action, XComponent component, XEvent e) {
		// nothing
	}

	@Override
	public void onRelease(XString action, XComponent component, XEvent e) {
		// nothing
	}

	@Override
	public void onEnter(XString action, XComponent component, XEvent e) {
		// nothing
		
	}

	@Override
	public void onExit(XString action, XComponent component, XEvent e) {
		// Undoes the highlight that onMove applies when the pointer leaves the header panel.
		if(action.isEqual("homeLink")){
			this.headerLink.setForeground(scheme.headerColor);
		}
		
	}

	@Override
	public void onMove(XString action, XComponent component, XEvent e) {
		// The highlight is reapplied on every move event rather than once on enter.
		if(action.isEqual("homeLink")){
			this.headerLink.setForeground(scheme.headerColor.derive(0.9));
		}
		
	}

	@Override
	public void onDrag(XString action, XComponent component, XEvent e) {
		// nothing
	}
}
