/*
 * Menu item checked exactly when the scheme's duration equals its info value; drawing uses the
 * inherited check mark.
 */
package com.evveren.module.chart;

import com.fendafen.component.XActionListener;

class DurationMenuItem extends ChartToolbarMenuItem {

	// Constructs
	public DurationMenuItem(ChartToolbarInfo info, ChartScheme scheme, Object action, XActionListener listener) {
		super(info, scheme, action, listener);
	}

	// Operations
	public boolean getChecked() {
		return (scheme.duration == info.value);
	}

}
