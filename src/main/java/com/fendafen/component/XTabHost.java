package com.fendafen.component;

import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

/**
 * Tab block component.
 * <p>
 * Extension of XPage object.
 */
public class XTabHost extends XPage {

	/** XTabHost bar size. */
	public static final int					TAB_HOST_BAR_SIZE			= 32;

	/**
	 * The header holds one XTabItem per tab. Header index i is tab index i, and bodies are shown
	 * only through setCenter.
	 */
	private XPanel							header						= null;
	/**
	 * This is the selected tab item, or null when no tab is selected.
	 */
	private XTabItem						active						= null;

	private boolean							autohide					= false;

	/** Tab listener. */
	private static final XMotionListener	tabListener					= new XMotionListener() {

																			/** {@inheritDoc} */
																			@Override
																			public void onRelease( XString action, XComponent component, XEvent event ) {
																				// One shared listener serves every host, so it
																				// reaches the host through the item.
																				XTabItem	item	= (XTabItem) component;
																				event.x = component.getX();
																				event.y = component.getY();
																				// The event carries the tab's position and the tab
																				// item as its parameter.
																				event.parameter = component;
																				// Select before firing so listeners see the new
																				// checked item.
																				item.host.setCheckedItem( item.body );
																				item.host.fireAction( event );
																			}

																			/** {@inheritDoc} */
																			@Override
																			public void onPress( XString action, XComponent component, XEvent event ) {}

																			/** {@inheritDoc} */
																			@Override
																			public void onMove( XString action, XComponent component, XEvent event ) {}

																			/** {@inheritDoc} */
																			@Override
																			public void onEnter( XString action, XComponent component, XEvent event ) {}

																			/** {@inheritDoc} */
																			@Override
																			public void onExit( XString action, XComponent component, XEvent event ) {}

																			/** {@inheritDoc} */
																			@Override
																			public void onDrag( XString action, XComponent component, XEvent event ) {}
																		};

	/**
	 * Constructor.
	 */
	public								XTabHost() {
		super();
		// widgets
		header = new XPanel( true, 0, 0, 2, 2 ) {

			/** {@inheritDoc} */
			@Override
			protected void			draw( XGraphics g ) {
				super.draw( g );
				g.setColor( XTabHost.this.getForeground() );
				g.drawLine( 0, getHeight() - 1, getWidth(), getHeight() - 1 );
			}
		};
		header.setSize( -2, TAB_HOST_BAR_SIZE );
		// element styles
		setForeground( XColor.COLOR_LIGHT );
		// The header is only set here after it is fully configured.
		super.setHeader( header );
	}

	/** {@inheritDoc} */
	@Override
	public void								setStyle( int style, XColor color ) {
		super.setStyle( style, color );
		// element styles
		setForeground( getStyle( style, color ) == 1 ? XColor.COLOR_LIGHT : XColor.COLOR_DARK );
		// update elements
		for ( int i = 0; i < size(); i++ )
			get( i ).setStyle( style, getBackground() != null ? getBackground() : color );
	}

	/**
	 * @return bar container
	 */
	public XContainer						getHeader() {
		return header;
	}

	/**
	 * Get header component.
	 * 
	 * @param index component index
	 * @return component or null
	 */
	public XComponent						getHeader( int index ) {
		return header.get( index );
	}

	/**
	 * @return true if header is hidden while tab count is one or less
	 */
	public boolean							getAutohide() {
		return autohide;
	}

	/**
	 * @param autohide true to hide header while tab count is one or less
	 */
	public void								setAutohide( boolean autohide ) {
		this.autohide = autohide;
		// For example, with autohide on, a single tab hides the header and a second tab shows it.
		header.setVisible( !this.autohide || header.size() > 1 );
	}

	/** {@inheritDoc} */
	@Override
	public void								setForeground( XColor color ) {
		super.setForeground( color );
		// update elements
		if ( header != null ) {
			// Inactive tabs get the colour moved 0.2 toward its border. The loop also covers the
			// active tab, which is then reset to the full colour below, so the order matters.
			XColor tab_color = color != null ? color.move( color.border(), 0.2 ) : color;
			for ( int i = 0; i < header.size(); i++ )
				header.get( i ).setForeground( tab_color );
		}
		if ( active != null ) active.setForeground( color );
	}

	/** {@inheritDoc} */
	@Override
	public void								setFont( XFont font ) {
		super.setFont( font );
		// update elements
		if ( header != null )
			for ( int i = 0; i < header.size(); i++ )
				header.get( i ).setFont( font );
	}

	/** {@inheritDoc} */
	@Override
	public int								getCheckedIndex() {
		return active != null ? index( active.body ) : -1;
	}

	/** {@inheritDoc} */
	@Override
	public void								setCheckedIndex( int index ) {
		XComponent item = header.get( index );
		// An index with no tab leaves the selection unchanged.
		if ( item == null ) return;
		active = (XTabItem) item;
		setCenter( active.body );
		// update styles
		setForeground( getForeground() );
		setFont( getFont() );
		// update
		layout();
		redraw();
	}

	/** {@inheritDoc} */
	@Override
	public Object							getCheckedItem() {
		return active != null ? active.body : null;
	}

	/** {@inheritDoc} */
	@Override
	public void								setCheckedItem( Object item ) {
		// A body that is not in this host gives index -1.
		setCheckedIndex( index( (XComponent) item ) );
	}

	/** {@inheritDoc} */
	@Override
	public void								clear() {
		header.clear();
		setCenter( null );
		active = null;
	}

	/** {@inheritDoc} */
	@Override
	public int								size() {
		return header.size();
	}

	/** {@inheritDoc} */
	@Override
	public XComponent						get( int index ) {
		// This returns the body, not the header item.
		XTabItem item = (XTabItem) header.get( index );
		return item != null ? item.body : null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean							contains( XComponent component ) {
		return index( component ) >= 0;
	}

	/** {@inheritDoc} */
	@Override
	public int								index( XComponent component ) {
		for ( int i = 0; i < header.size(); i++ )
			if ( ( (XTabItem) header.get( i ) ).body == component ) return i;
		return -1;
	}

	/** {@inheritDoc} */
	@Override
	public XComponent						add( XComponent component ) {
		// The tab text is taken from the body.
		return add( component.getText(), component );
	}

	/**
	 * Add tab.
	 * 
	 * @param text tab text or null
	 * @param component body component
	 * @return tab header item
	 */
	public XComponent						add( Object text, XComponent component ) {
		XTabItem item = new XTabItem( this, text, component );
		item.addMotionListener( tabListener );
		header.add( item );
		header.setVisible( !autohide || header.size() > 1 );
		// new active
		if ( active == null ) setCheckedIndex( 0 );
		return item;
	}

	/** {@inheritDoc} */
	@Override
	public XComponent						insert( XComponent component, int index ) {
		return insert( component.getText(), component, index );
	}

	/**
	 * Insert tab.
	 * 
	 * @param text tab text or null
	 * @param component body component
	 * @param index tab index
	 * @return tab header item
	 */
	public XComponent						insert( Object text, XComponent component, int index ) {
		XTabItem item = new XTabItem( this, text, component );
		item.addMotionListener( tabListener );
		header.insert( item, index );
		header.setVisible( !autohide || header.size() > 1 );
		// new active
		if ( active == null ) setCheckedIndex( 0 );
		return item;
	}

	/** {@inheritDoc} */
	@Override
	public XComponent						set( XComponent component, int index ) {
		return set( component.getText(), component, index );
	}

	/**
	 * Replace tab.
	 * 
	 * @param text tab text or null
	 * @param component body component
	 * @param index tab index
	 * @return tab header item or null
	 */
	public XComponent						set( Object text, XComponent component, int index ) {
		// An index with no tab returns null without inserting. Otherwise the tab is removed and a
		// new header item is built at the same index.
		XComponent old = header.remove( index );
		if ( old == null ) return null;
		boolean checked = active == old;
		XComponent item = insert( text, component, index );
		if ( checked ) setCheckedIndex( index );
		return item;
	}

	/** {@inheritDoc} */
	@Override
	public XComponent						remove( int index ) {
		XTabItem item = (XTabItem) header.remove( index );
		header.setVisible( !autohide || header.size() > 1 );
		// new active
		if ( active == item ) {
			active = null;
			setCheckedIndex( 0 );
			if ( active == null ) setCenter( null );
		}
		return item != null ? item.body : null;
	}

	/** {@inheritDoc} */
	@Override
	public XComponent						erase( XComponent component ) {
		// An unknown component gives index -1 for the remove call.
		XTabItem item = (XTabItem) header.remove( index( component ) );
		header.setVisible( !autohide || header.size() > 1 );
		// new active
		if ( active == item ) {
			active = null;
			setCheckedIndex( 0 );
			if ( active == null ) setCenter( null );
		}
		return item != null ? item.body : null;
	}
}
