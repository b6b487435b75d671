/*
 * A two-list column picker. The left list holds the fields that are not active, sorted; the right
 * list holds the active fields in order. update fills both from the full field set and the current
 * selection, the buttons move checked fields between the lists, and getFields reads the right list
 * back in order.
 */
package com.evveren.manager;

import com.evveren.connection.StockField;
import com.fendafen.collection.XIterator;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XListBox;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.object.XString;

	public class StockFieldManager extends XPage implements XActionListener {

		private XListBox		columnsL		= new XListBox(null, -1, true, true);
		private XListBox		columnsR		= new XListBox(null, -1, true, true);

		/**
		 * Construct object.
		 *
		 */
		public StockFieldManager() {
			super();

			XPage columnsLP = new XPage();
			columnsLP.setSize(240, -2);
			columnsLP.setHeader(new XLabel("Available:", 0x02));
			columnsLP.setCenter(new XScroll(columnsL, false, true));
			XPage columnsRP = new XPage();
			columnsRP.setSize(240, -2);
			columnsRP.setHeader(new XLabel("Active:", 0x02));
			columnsRP.setCenter(new XScroll(columnsR, false, true));

			XGrid buttons = new XGrid(1, 4, 8, 8);
			buttons.add(new XSpacer(0, 0));
			buttons.add(new XSpacer(0, 0));
			buttons.add(new XButton(">>", "columnAdd", this));
			buttons.add(new XButton("<<", "columnRemove", this));

			XPanel buttonsP = new XPanel(true, 0, 0, 2, 2);
			buttonsP.setSize(-2, -2);
			buttonsP.add(buttons);

			setLeft(columnsLP);
			setRight(columnsRP);
			setCenter(buttonsP);
		}

		/**
		 * Both lists are rebuilt from scratch, so earlier moves are discarded.
		 */
		public void update(StockField[] allFields, Object[] activeFields) {

			columnsL.clear();
			columnsR.clear();

			for (int j=0; j<allFields.length; j++) {
				StockField field = allFields[j];
				boolean b = false;
				for (int i=0; i<activeFields.length && !b; i++) {
					// Fields are matched by id, and entries that are not StockField never match.
					// The loop stops at the first match.
					b = (activeFields[i] instanceof StockField && ((StockField)activeFields[i]).id == field.id);
				}
				if (!b) {
					columnsL.add(field);
				}
			}
			// Only the left list is sorted. The right keeps the caller's order, which getFields
			// returns.
			columnsL.sort();

			for (int i=0; i<activeFields.length; i++) {
				columnsR.add(activeFields[i]);
			}
		}

		public StockField[] getFields() {
			StockField[] result = new StockField[columnsR.size()];
			for (int i=0; i<columnsR.size(); i++) {
				result[i] = (StockField)columnsR.get(i);
			}
			return result;
		}

		@Override
		public void onAction(XString action, XComponent component, XEvent event) {
			if (action.isEqual("columnAdd")) {
				// Checked fields are appended to the end of the active list. The left list stays
				// sorted because it only loses entries.
				for (XIterator it = columnsL.getCheckedItems(); !it.isEmpty(); ) {
					StockField res = (StockField)it.next();
					columnsL.erase(res);
					columnsR.add(res);
				}
			}

			else if (action.isEqual("columnRemove")) {
				for (XIterator it = columnsR.getCheckedItems(); !it.isEmpty(); ) {
					StockField res = (StockField)it.next();
					// the symbol column always stays active
					if (res.id == StockField.FIELD_SYMBOL.id) {
						continue;
					}
					columnsR.erase(res);
					columnsL.add(res);
				}
				// Fields moved back are re-sorted into the left list.
				columnsL.sort();
			}
		}

	}
