package com.fendafen.component;

/**
 * Search menu component. Hide delegate for XSearchBox menu.
 */
class XSearchMenu extends XMenuPopup {

	private XSearchBox						search		= null;

	/**
	 * This is the placement of the last show. activate reopens the menu at the same spot.
	 */
	private XComponent						parent		= null;
	private int								x			= 0;
	private int								y			= 0;
	private int								gravity_x	= 0;
	private int								gravity_y	= 0;

	/**
	 * Constructor.
	 * 
	 * @param search search box
	 */
	public								XSearchMenu( XSearchBox search ) {
		this.search = search;
	}

	/** Activate. */
	public void								activate() {
		super.setVisible( false );
		// Calling super directly skips the focus-keeping override, so the reopened menu can take
		// focus for keyboard navigation.
		super.setVisible( true, parent, x, y, gravity_x, gravity_y );
	}

	/** {@inheritDoc} */
	@Override
	public void								setVisible( boolean item, XComponent parent, int x, int y, int gravity_x, int gravity_y ) {
		if ( item ) {
			this.parent = parent;
			this.x = x;
			this.y = y;
			this.gravity_x = gravity_x;
			// The placement is recorded only on show, so hiding keeps the last position for
			// activate.
			this.gravity_y = gravity_y;
		}
		if ( item && search.getFocused() ) {
			// keep search box focus (pass false to disable focus and enable after activation)
			getNative().setFocusable( false );
			super.setVisible( item, parent, x, y, gravity_x, gravity_y );
			getNative().setFocusable( true );
			return;
		}
		super.setVisible( item, parent, x, y, gravity_x, gravity_y );
	}
}
