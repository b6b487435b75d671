/*
 * Moves or copies the selected items of a list by drag and drop. createTransferable records the
 * source list and its selected indices, importData writes the dropped items into the target model
 * and re-sorts its list box, and exportDone removes the originals after a move. The source, index
 * and count fields carry state from the import to the export, so importData must run before
 * exportDone for the same drag.
 */
package com.fendafen.component;

import java.awt.datatransfer.Transferable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

class XNativeListTransfer extends TransferHandler {
	/**** FIELDS ****/
	
	private JComponent source = null;
	/**
	 * Indices selected in the source list when the drag began; set back to null once a move has
	 * removed them.
	 */
	private int[] ids = null;
	private int index = 0;
    private int count = 0;
	
	/**** CONSTRUCTOR ****/
	
	/**
     * Constructor for a transfer handler for a list.
     */
	public XNativeListTransfer() {
		// Do nothing
	}
	
	/**** METHODS ****/
	
    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {
    	// Allow any importation
    	return true;
    }
    
    @Override
    protected Transferable createTransferable(JComponent c) {
        JList<?> list = (JList<?>)c;
        source = list;
        ids = list.getSelectedIndices();
        count = 0;
        return new XNativeListTransferable(list.getSelectedValuesList().toArray());
    }
    
    @Override
    public int getSourceActions(JComponent c) {
        return MOVE | COPY;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        if (!info.isDrop()) {
            return false;
        }
        
        DefaultListModel<Object> model = ((XNativeList)info.getComponent()).model;
        
        // Check for insert flag.
        JList.DropLocation dl = (JList.DropLocation)info.getDropLocation();
        int index = dl.getIndex();
        boolean insert = dl.isInsert();
        
        Transferable t = info.getTransferable();
        Object[] data = null;

        // Any failure to read the data leaves it null, and the drop is then refused.
        try {
            data = (Object[])t.getTransferData(XNativeListTransferable.X_OBJECT_FLAVOR[0]);
        } catch (Exception e) {
            // Do nothing
        }

        if (data == null) {
        	return false;
        }
        
        // Perform the actual import
        this.index = index;
        // Count is nonzero only for a drop onto the source list itself, where the inserted rows
        // push the originals down.
        this.count = (source == info.getComponent())? data.length : 0;
        
        for (int i=0; i<data.length; i++) {
            if (insert || this.index >= model.getSize()) {
            	model.add(index++, data[i]);
            } else {
            	model.set(index++, data[i]);
            }
        }
        
        ((XListBox)((XNativeList)info.getComponent()).getXComponent()).sort(true);
                
        return true;
    }
    
    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
    	if (action != MOVE || ids == null) return;
    	
        DefaultListModel<?> model = (DefaultListModel<?>)((JList<?>)c).getModel();
        
        // Example: items 1 and 2 dropped at index 0 insert two rows, so the originals now sit at 3
        // and 4.
        if (count > 0) {
        	for (int i=0; i<ids.length; i++) {
        		if (ids[i] >= index) {
        			ids[i] += count;
        		}
        	}
        }

        // Removing from the last index backwards keeps the indices not yet removed valid.
        for (int i=ids.length-1; i>=0; i--) {
            model.remove(ids[i]);
        }
            
        ids = null;
    }
}
