package com.fendafen.component;

import com.fendafen.graphics.XColor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Scroll bar component.
 */
public class XScrollBar extends XComponent {

	/** Scroll bar size. */
	public static final int					SCROLL_BAR_SIZE				= 10;

	/** Scroll bar background color. */
	private static final XColor				SCROLL_BAR_BACKGROUND		= new XColor( 0.67, 0.70, 0.70 );

	/** Scroll bar foreground color. */
	private static final XColor				SCROLL_BAR_FOREGROUND		= new XColor( 0.46, 0.50, 0.50 );

	/**
	 * Constructor.
	 * 
	 * @param vertical true if vertical
	 */
	public								XScrollBar( boolean vertical ) {
		this( vertical, null, null );
	}

	/**
	 * Constructor.
	 * 
	 * @param vertical true if vertical
	 * @param action action object or null
	 * @param scroll scroll listener or null
	 */
	public								XScrollBar( boolean vertical, Object action, XScrollListener scroll ) {
		// The orientation travels in the param array to buildNative, which compares it against
		// Boolean.TRUE.
		super( new Object[] { vertical } );
		setBackground( SCROLL_BAR_BACKGROUND );
		setForeground( SCROLL_BAR_FOREGROUND );
		// The default step is 1% of the range. With a range of 0..100 this gives a unit increment
		// of 1.
		setStep( 0.01 );
		setAction( action );
		addScrollListener( scroll );
	}

	/**
	 * @return step size as percentage
	 */
	public double							getStep() {
		JScrollBar scroll = (JScrollBar) getNative();
		// This is the unit increment as a fraction of the range. A zero-width range divides by 0.0
		// and yields Infinity or NaN, not an exception.
		return (double) scroll.getUnitIncrement() / (double) ( scroll.getMaximum() - scroll.getMinimum() );
	}

	/**
	 * @param step step size as percentage
	 */
	public void								setStep( double step ) {
		JScrollBar scroll = (JScrollBar) getNative();
		// The step is clamped to 0..1 and truncated to whole units. A step below 1/range becomes
		// an increment of 0.
		scroll.setUnitIncrement( (int) ( (double) ( scroll.getMaximum() - scroll.getMinimum() ) * ( step > 1.0 ? 1.0 : step < 0.0 ? 0.0 : step ) ) );
	}

	/**
	 * @return extent/view size as percentage
	 */
	public double							getExtent() {
		JScrollBar scroll = (JScrollBar) getNative();
		return (double) scroll.getVisibleAmount() / (double) ( scroll.getMaximum() - scroll.getMinimum() );
	}

	/**
	 * @param extent extent/view size as percentage
	 */
	public void								setExtent( double extent ) {
		extent = extent > 1.0 ? 1.0 : extent < 0.0 ? 0.0 : extent;
		// Move the position back before growing the thumb, because the bounded range model trims
		// the extent so value+extent stays within max. For example, scroll 0.8 with extent 0.3
		// first becomes scroll 0.7.
		if ( getScroll() + extent > 1.0 ) setScroll( 1 - extent );
		JScrollBar scroll = (JScrollBar) getNative();
		scroll.setVisibleAmount( (int) ( (double) ( scroll.getMaximum() - scroll.getMinimum() ) * extent ) );
	}

	/**
	 * @return scroll position as percentage
	 */
	public double							getScroll() {
		JScrollBar scroll = (JScrollBar) getNative();
		return (double) scroll.getValue() / (double) ( scroll.getMaximum() - scroll.getMinimum() );
	}

	/**
	 * @param scroll scroll position as percentage
	 */
	public void								setScroll( double scroll ) {
		JScrollBar native_scroll = (JScrollBar) getNative();
		// The position is clamped to 0..1-extent so the thumb never passes the end. For example,
		// extent 0.25 and scroll 0.9 gives 0.75.
		native_scroll.setValue( (int) ( (double) ( native_scroll.getMaximum() - native_scroll.getMinimum() ) * ( scroll > 1.0 - getExtent() ? 1.0 - getExtent() : scroll < 0.0 ? 0.0 : scroll ) ) );
	}

	/** {@inheritDoc} */
	@Override
	public void								setVisible( boolean item ) {
		// scroll pane policy follows visibility
		Container parent = getNative().getParent();
		if ( parent != null && parent instanceof JScrollPane ) {
			JScrollPane pane = (JScrollPane) parent;
			if ( ( (JScrollBar) getNative() ).getOrientation() == JScrollBar.HORIZONTAL ) {
				// The pane's layout decides its bars' visibility from this policy, so hiding only
				// the bar would not last. Showing restores AS_NEEDED, not ALWAYS.
				int policy = item ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
				// The pane is only relaid out when the policy actually changes.
				if ( policy != pane.getHorizontalScrollBarPolicy() ) {
					pane.setHorizontalScrollBarPolicy( policy );
					// Validate and then lay out at once, so the viewport takes or gives back the
					// bar's space before the visibility change.
					pane.validate();
					pane.doLayout();
				}
			} else {
				int policy = item ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;
				if ( policy != pane.getVerticalScrollBarPolicy() ) {
					pane.setVerticalScrollBarPolicy( policy );
					pane.validate();
					pane.doLayout();
				}
			}
		}
		super.setVisible( item );
	}

	/** {@inheritDoc} */
	@Override
	protected Component						buildNative( Object[] param ) {
		// Autoboxing yields the cached Boolean.TRUE, so the identity comparison is reliable for a
		// boolean argument.
		return new XNativeScrollBar( this, param[0] == Boolean.TRUE );
	}
}
