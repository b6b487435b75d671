package com.fendafen.component;

import com.fendafen.object.XObject;
import com.fendafen.object.XString;

import java.awt.event.KeyEvent;

/**
 * A key press.
 *
 * <p>A key press</p>
 */
public class XKey extends XObject
{
   /**
   * Enter key code.
   */
   public static final int KEY_CODE_ENTER       = '\n';

   /**
   * Shift key code.
   */
   public static final int KEY_CODE_SHIFT       = '\u0010';

   /**
   * Control key code.
   */
   public static final int KEY_CODE_CONTROL     = '\u0011';

   /**
   * Alt key code.
   */
   public static final int KEY_CODE_ALT         = '\u0012';

   /**
   * Escape key code.
   */
   public static final int KEY_CODE_ESCAPE      = '\u001B';

   /**
   * End key code.
   */
   public static final int KEY_CODE_END         = '\u0023';

   /**
   * Home key code.
   */
   public static final int KEY_CODE_HOME        = '\u0024';

   /**
   * F1 key code.
   */
   public static final int KEY_CODE_F1          = '\u0070';

   /**
   * F2 key code.
   */
   public static final int KEY_CODE_F2          = '\u0071';

   /**
   * F3 key code.
   */
   public static final int KEY_CODE_F3          = '\u0072';

   /**
   * F4 key code.
   */
   public static final int KEY_CODE_F4          = '\u0073';

   /**
   * F5 key code.
   */
   public static final int KEY_CODE_F5          = '\u0074';

   /**
   * F6 key code.
   */
   public static final int KEY_CODE_F6          = '\u0075';

   /**
   * F7 key code.
   */
   public static final int KEY_CODE_F7          = '\u0076';

   /**
   * F8 key code.
   */
   public static final int KEY_CODE_F8          = '\u0077';

   /**
   * F9 key code.
   */
   public static final int KEY_CODE_F9          = '\u0078';

   /**
   * F10 key code.
   */
   public static final int KEY_CODE_F10         = '\u0079';

   /**
   * F11 key code.
   */
   public static final int KEY_CODE_F11         = '\u007A';

   /**
   * F12 key code.
   */
   public static final int KEY_CODE_F12         = '\u007B';

   /**
   * Delete key code.
   */
   public static final int KEY_CODE_DELETE      = '\u007F';

   /**
   * Insert key code.
   */
   public static final int KEY_CODE_INSERT      = '\u009B';

   /**
   * No key press.
   */
   private static final XString KEY_NONE        = new XString("none");

   /**
    * Get a native key press or null if there was none applied.
    *
    * @param e native AWT key event
    * @param key default key press or null
    *
    * @return native key press or default if there is none
    */
   public static XKey applyNative(KeyEvent e, XKey key)
   {
		// IF the event is not pressed OR the key press is identical THEN return the given key press
      if(e.getID() != KeyEvent.KEY_PRESSED || (key != null && key.code == e.getKeyCode())) return key;

      // IF this is an invalid key press THEN return the previous key press
      int code = e.getKeyCode();
      // Only KEY_PRESSED events count, and a repeat of the stored code returns the same key
      // unchanged. Codes of 0 or below, such as VK_UNDEFINED, are ignored.
      if(code <= 0) return key;

      // Check if this is a modifier key
      boolean isModifier = (code == KEY_CODE_ALT || code == KEY_CODE_CONTROL || code == KEY_CODE_SHIFT);

      // IF this is not a valid native key press THEN create a blank one
      if(key == null)
      {
         // Create a key press
         key = new XKey(e);

			// IF this is a modifier THEN clear the press code
			if(isModifier) key.code = 0;
      }

      // IF this is not a modifier key THEN save the key code
      if(!isModifier) key.code = e.getKeyCode();

      // Save the key modifiers
      key.isAlt      = e.isAltDown();
      // Modifier flags are refreshed on every accepted press, while a modifier key never replaces
      // an existing code. Ctrl then S gives code 'S' with isControl set. A modifier pressed first
      // gives code 0, which string reports as none.
      key.isControl  = e.isControlDown();
      key.isShift    = e.isShiftDown();

      // Return the native key press
      return key;
   }

   /**
    * Get a key press string or none.
    *
    * @param key     key press
    * @param command true if this must be a command
    *
    * @return   key press string or none if there was none applied
    */
   public static XString string(XKey key, boolean command)
   {
      // Get the string
      return (key != null && (!command || key.isCommand()) ? key.string() : KEY_NONE);
   }

   /**
	* Key code.
	*/
   public int code      = 0;

   /**
	* True if the key is pressed.
	*/
   public boolean isAlt     = false;

   /**
	* True if the key is pressed.
	*/
   public boolean isControl = false;

   /**
	* True if the key is pressed.
	*/
   public boolean isShift   = false;

   /**
    * Create a key press.
    *
    * @param   e native AWT key event
    */
   private XKey(KeyEvent e)
   {
      // This is reached only from applyNative, which clears the code again when the key is a
      // modifier.
      this(e.getKeyCode(), e.isAltDown(), e.isControlDown(), e.isShiftDown());
   }

   /**
    * Create a key press.
    *
    * @param   code key code
    * @param   isAlt true if the Alt key was pressed
    * @param   isControl true if the Control key was pressed
    * @param   isShift true if the Shift key was pressed
    */
   public XKey(int code, boolean isAlt, boolean isControl, boolean isShift)
   {
      this.code      = code;
      this.isAlt     = isAlt;
      this.isControl = isControl;
      this.isShift   = isShift;
   }

   /**
    * Check if this is a command key.
    *
    * @return   true if a command key press, false otherwise
    */
   public boolean isCommand()
   {
      // A command is F1 to F12, Insert, Delete, Home or End, or a code from 32 to 96 with any
      // modifier held. A plain 'A' (65) is not a command; Ctrl with 'A' is.
      return (code == KeyEvent.VK_F1 || code == KeyEvent.VK_F2 || code == KeyEvent.VK_F3 || code == KeyEvent.VK_F4 || code == KeyEvent.VK_F5 || code == KeyEvent.VK_F6 || code == KeyEvent.VK_F7 || code == KeyEvent.VK_F8 || code == KeyEvent.VK_F9 || code == KeyEvent.VK_F10 || code == KeyEvent.VK_F11 || code == KeyEvent.VK_F12 || code == KeyEvent.VK_INSERT || code == KeyEvent.VK_DELETE || code == KeyEvent.VK_HOME || code == KeyEvent.VK_END || (code > 31 && code < 97 && (isAlt || isControl || isShift)));
   }

   /**
    * Check if this key press is equal.
    *
    * @param   obj object
    *
    * @return   true if equal
    */
   public boolean isEqual(Object obj)
   {
		// Two keys are equal only if the code and all three modifier flags match.
		if(obj == null || !(obj instanceof XKey)) return false;

		// Convert to a key
      XKey key = (XKey)obj;

		// Check if this is us
		return (this.code == key.code && this.isAlt == key.isAlt && this.isControl == key.isControl && this.isShift == key.isShift);
   }

	/**
	* Get the class description as a string.
	*
	* @return	string
	*/
	public XString string()
	{
      // IF the code is invalid THEN return none
      if(code <= 0) return KEY_NONE;

		// Create a new string
		XString str = new XString();

		// Append modifiers
      if(isAlt) str = str.append("Alt + ");
      // Modifiers are always listed in the order Alt, Ctrl, Shift. Codes 32 to 96 print as the
      // quoted character, named keys by name, and anything else as <code>, so Enter shows as <10>.
      if(isControl) str = str.append("Ctrl + ");
      if(isShift) str = str.append("Shift + ");

      // Append code
      str = str.append(code > 31 && code < 97 ? "'" + (char)code + "'" : (code == KeyEvent.VK_F1 ? "F1" : (code == KeyEvent.VK_F2 ? "F2" : (code == KeyEvent.VK_F3 ? "F3" : (code == KeyEvent.VK_F4 ? "F4" : (code == KeyEvent.VK_F5 ? "F5" : (code == KeyEvent.VK_F6 ? "F6" : (code == KeyEvent.VK_F7 ? "F7" : (code == KeyEvent.VK_F8 ? "F8" : (code == KeyEvent.VK_F9 ? "F9" : (code == KeyEvent.VK_F10 ? "F10" : (code == KeyEvent.VK_F11 ? "F11" : (code == KeyEvent.VK_F12 ? "F12" : (code == KeyEvent.VK_INSERT ? "Insert" : (code == KeyEvent.VK_DELETE ? "Delete" : (code == KeyEvent.VK_HOME ? "Home" : (code == KeyEvent.VK_END ? "End" : "<" + code + ">")))))))))))))))), ' ');

		// Return the new string
		return str;
	}
}
