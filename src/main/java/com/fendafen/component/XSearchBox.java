package com.fendafen.component;

import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Search box component.
 */
public class XSearchBox extends XTextBox {

	/**
	 * This is null unless the box was built with the recall menu. getMenu and fireAction must
	 * handle null.
	 */
	private XMenuPopup						menu		= null;

	/**
	 * Constructor.
	 * 
	 * @param text search text or null
	 * @param size desired character count
	 * @param menu true if auto recall list menu
	 * @param action action object or null
	 * @param action_listener action listener or null
	 */
	public								XSearchBox( Object text, int size, boolean menu, Object action, XActionListener action_listener ) {
		super( text, size, action, action_listener );
		// create menu
		if ( menu ) {
			// The key bindings below exist only when the menu exists. Their actions read menu
			// without checking for null.
			this.menu = new XSearchMenu( this );
			// key bindings
			JTextField native_item = (JTextField) getNative();
			InputMap input_map = native_item.getInputMap();
			ActionMap action_map = native_item.getActionMap();
			// key strokes
			input_map.put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), "Arrow.down" );
			input_map.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "Key.escape" );
			// actions
			action_map.put( "Arrow.down", new AbstractAction() {

				/** {@inheritDoc} */
				@Override
				public void						actionPerformed( ActionEvent event ) {
					boolean show_menu = false;
					// Down moves into the menu only when it is already open and has at least one
					// enabled item. Otherwise the key does nothing.
					if ( XSearchBox.this.menu.getVisible() ) {
						for ( int i = 0; i < XSearchBox.this.menu.size(); i++ )
							if ( XSearchBox.this.menu.get( i ).getEnabled() ) {
								show_menu = true;
								break;
							}
					}
					// The cast holds because menu is only ever assigned an XSearchMenu.
					if ( show_menu ) ( (XSearchMenu) XSearchBox.this.menu ).activate();
				}
			} );
			action_map.put( "Key.escape", new AbstractAction() {

				/** {@inheritDoc} */
				@Override
				public void						actionPerformed( ActionEvent event ) {
					XSearchBox.this.menu.setVisible( false );
				}
			} );
		}
		// element styles
		setHint( "Search" );
		// events
		addFocusListener( new XFocusListener() {

			/** {@inheritDoc} */
			@Override
			public void						onFocus( XString action, XComponent component, XEvent event ) {
				// Repaint when focus changes so the drawn box and icon reflect the new state.
				component.redraw();
			}
		} );
	}

	/**
	 * @return menu or null
	 */
	public XMenuPopup						getMenu() {
		return menu;
	}

	/** {@inheritDoc} */
	@Override
	public void								fireAction( XEvent event ) {
		// Close the menu before listeners run. Auto clear runs only after super, so listeners
		// still read the entered text.
		if ( menu != null ) menu.setVisible( false );
		super.fireAction( event );
		// automatic clear
		if ( getAutoClear() ) setText( "" );
	}

	/** {@inheritDoc} */
	@Override
	protected void							draw( XGraphics g ) {
		super.draw( g );
		final int w = (int) getWidth();
		final int h = (int) getHeight();
		g.setColor( getForeground().derive( -0.4, true ) );
		// The icon scales with the height. For h=24 the lens is a 14px circle at (5,4) and the
		// handle runs from 18 to 20.
		g.drawOval( 5, 4, h - 10, h - 10 );
		g.drawLine( h - 6, h - 6, h - 4, h - 4 );
		g.drawLine( h - 6, h - 7, h - 4, h - 5 );
		if ( isEmpty() ) {
			g.setColor( getForeground().derive( -0.3, true ) );
			// The hint starts just right of the icon with a vertically centred baseline. For h=24
			// and a 12pt font the baseline is 17.
			g.drawText( getHint(), h + 1, ( h + getFont().getSize() ) / 2 - 1 );
		}
	}
}
