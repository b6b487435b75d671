package com.evveren.module.one;

import com.evveren.manager.HotKey;
import com.fendafen.component.XDialog;
import com.fendafen.component.XKey;
import com.fendafen.object.XScreen;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Mouse and key handler. Tracks pointer idle time and dispatches hot keys.
 *
 */
class MouseHandler implements Runnable, KeyEventDispatcher {
	
	// constants
	public static final long interval = 100;
	
	private OneModule module = null;
	private OneScheme scheme = null;
	
	private volatile boolean exitFlag = false;
	private long idleTime = 0; 
	private XKey key = null;
	
	MouseHandler(OneModule module, OneScheme scheme) {
		this.module = module;
		this.scheme = scheme;
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
	}
	
	/**
	 * Stops mouse listening.
	 */
	public void stop() {
		exitFlag = true;
	}
	
	/**
	 * Runnable interface.
	 */
	@Override
	public void run() {
		int x = 0;
		int y = 0;
		
		while(!exitFlag) {
			try {
				Point point = MouseInfo.getPointerInfo().getLocation();
				
				if (point.x != x || point.y != y) {
					x = point.x;
					y = point.y;
					idleTime = 0;
				} else {
					// Idle time grows 100 per unchanged poll, so 30 unchanged polls give 3000.
					idleTime += interval;
				}
	
				// relative coordinates
				module.updateMouse((int)(x / XScreen.SCREEN_SCALE), (int)(y / XScreen.SCREEN_SCALE), idleTime);
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			} catch (Exception e) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}
	
	/**
	 * KeyEventDispatcher interface
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// any key activity resets idle time
		idleTime = 0;
        
		// reset key
		if (event.getID() == KeyEvent.KEY_RELEASED) key = null;
        
		// check event type
		if (event.getID() == KeyEvent.KEY_PRESSED && !XDialog.KEY_CAPTURED) {
			
			// do not capture keys below the numpad range if an editable text component is focused
			if (event.getKeyCode() < 97) {
				Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				if (c instanceof JTextField || c instanceof JTextArea || c instanceof JPasswordField) return false;
			}
			
			// accumulate key flag
			key = XKey.applyNative(event, key);
			
			// iterate over hot keys
			for (int i = 0; i < scheme.hotKeys.size(); i++) {
				// Every matching hot key is applied, not only the first.
				HotKey hotkey = scheme.hotKeys.get(i);
				
				// check hot key
				if (hotkey.trigger == null || !hotkey.trigger.isEqual(key)) continue;
				
				// apply
				module.applyHotKey(hotkey);
			}
		}
        
        // release control
        return false;
	}
}
