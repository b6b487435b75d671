package com.fendafen.component;

import com.fendafen.graphics.XGraphics;

/**
 * Tab header component. Utility delegate for XTabHost.
 */
class XTabItem extends XLabel {

	/**
	 * These are public so the host's shared listener and selection code can reach the host and
	 * body.
	 */
	public XTabHost							host		= null;
	public XComponent						body		= null;

	/**
	 * Constructor.
	 * 
	 * @param host host component
	 * @param text reference text or null
	 * @param body body component
	 */
	public								XTabItem( XTabHost host, Object text, XComponent body ) {
		super( text );
		this.host = host;
		this.body = body;
		// element styles
		setSpacing( 16, 8 );
		// There is no background, so the header's painting shows through.
		setBackground( null );
		setForeground( host.getForeground() );
	}

	/** {@inheritDoc} */
	@Override
	public void								draw( XGraphics g ) {
		super.draw( g );
		g.setColor( host.getForeground() );
		// The selected tab is underlined with a 4px bar. The extra pixel of width covers the last
		// column.
		if ( host.getCheckedItem() == body ) g.fillRect( 0, getHeight() - 4, getWidth() + 1, 4 );
	}
}
