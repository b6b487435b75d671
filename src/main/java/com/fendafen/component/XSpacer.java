package com.fendafen.component;

import java.awt.Component;

/**
 * Spacer component.
 */
public class XSpacer extends XComponent {

	/** Symmetric constructor. */
	public								XSpacer( int size ) {
		this( size, size );
	}

	/**
	 * Constructor.
	 * 
	 * @param width width
	 * @param height height
	 */
	public								XSpacer( int width, int height ) {
		// No native parameters are needed.
		super( null );
		setSize( width, height );
	}

	/** {@inheritDoc} */
	@Override
	public void								setSize( int width, int height ) {
		super.setSize( width, height );
		// After the base size is applied, the native is sized to its preferred size, so the spacer
		// occupies its space even before a layout pass.
		getNative().setSize( getNative().getPreferredSize() );
	}

	/** {@inheritDoc} */
	@Override
	protected Component						buildNative( Object[] param ) {
		return new XNativeSpacer( this );
	}
}
