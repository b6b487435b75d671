package com.fendafen.component;

import com.fendafen.object.XObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transferable carrying the selected list values as one array under a single XObject flavor.
 */
class XNativeListTransferable implements Transferable {
	/**** FIELDS ****/

	public static final DataFlavor[] X_OBJECT_FLAVOR = {new DataFlavor(XObject.class, "XObject")};	// Object DataFlavor
	
	private Object[] objects = null;	// Objects passed
	
	/**** CONSTRUCTOR ****/
	
	/**
     * Constructor for a transferable for a list of Objects.
     * @param objects	Objects to transfer.
     */
	public XNativeListTransferable(Object[] objects) {
		this.objects = objects;
	}
	
	/**** METHODS ****/
	
	@Override
    public DataFlavor[] getTransferDataFlavors() {
		// The shared array is returned as is; callers must not modify it.
		return X_OBJECT_FLAVOR;
    }

	@Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(X_OBJECT_FLAVOR[0]);
    }

	@Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Other flavors yield null rather than UnsupportedFlavorException, which importData treats
        // as a failed import.
        return flavor.equals(X_OBJECT_FLAVOR[0])? objects : null;
    }
}
