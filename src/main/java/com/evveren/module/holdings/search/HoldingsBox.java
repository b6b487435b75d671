/*
 * Search field that queries an institution search service as the user types and reports the chosen
 * institution's number as its text. onKey stores the trimmed text in request and hands loadData to
 * a pool thread. loadData fetches JSON and, under the object's lock, rebuilds the menu with a
 * label and one item per result. It drops its results if request has changed since. onAction
 * records the picked item in active and fires the action, after which getText returns that item's
 * id; setText clears both menu and selection.
 */
package com.evveren.module.holdings.search;

import com.evveren.connection.Properties;
import com.evveren.utils.Helper;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XKeyListener;
import com.fendafen.component.XMenuLabel;
import com.fendafen.component.XSearchBox;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XString;

public class HoldingsBox extends XSearchBox implements XKeyListener, XActionListener {
  /**
   * Volatile because the key handler writes it while pool tasks read it; loadData compares it by
   * reference to spot stale results.
   */
  private volatile XString    request = null;
  /**
   * The item last picked from the menu, cleared whenever the typed text changes.
   */
  private HoldingsBoxMenuItem active = null;
  
  /** Constructor */
  public HoldingsBox(Object id, Object text, XActionListener action) {
    super(id, 10, true, text, action);
    getMenu().setAutofit(true, 36);
    
    setHint("Search Institution");
    addKeyListener(this);
  }
  
  /** Check empty */
  public boolean isEmpty() {
    // Checks the raw typed text, not the overridden getText below.
    return super.getText() == null || super.getText().isEmpty();
  }
  
  /** Get text */
  public XString getText() {
    if(active != null) {
      return active.id;
    }
    
    synchronized(this) {
      // Index 0 is the "Institutions" label, so index 1 is the first match; typing without picking
      // still yields that match's number. The "No Results" menu holds one entry, so it falls back
      // to the typed text.
      HoldingsBoxMenuItem item = getMenu().size() > 1 ? (HoldingsBoxMenuItem)getMenu().get(1) : null;
      
      return item != null ? item.id : super.getText().trim();
    }
  }
  
  /** Set text */
  public void setText(Object value) {
    super.setText(value);
    
    // Locked because loadData rebuilds the same menu from a pool thread.
    synchronized(this) {
      if(getMenu() != null) {
        getMenu().setVisible(false);
        getMenu().clear();
      }
    }
    
    active = null;
    redraw();
  }
  
  /** Key listener */
  public void onKey(XString id, XComponent comp, XEvent e) {
    // Ignore the enter key
    if(e.key.code == 10) {
      return;
    }
    
    XString text = super.getText().trim();
    
    // Keys that leave the trimmed text unchanged, such as arrows, start no new search.
    if(text.isEqual(request)) {
      return;
    }
    
    request = text;
    active = null;
    
    if(request.isEmpty()) {
      synchronized(this) {
        getMenu().setVisible(false);
        getMenu().clear();
      }
      
      redraw();
    }
    else {
      // The lambda gets the text as it was when the task was submitted.
      XString query = request;
      Helper.submitToPool(() -> loadData(query)); 
    }
  }
  
  /** Load data */
  private void loadData(XString text) {
    // The query asks for at most 10 results from the first page, from a configurable base URL.
    XString      url = Properties.getURL(
        Properties.get("HOLDINGS_API_URL", "https://data.finhost.example/institutions/v1.0/")
        .append("search", "?user=##USER##&auth=##AUTH##&q=##SYMBOL##&limit=10&page=0"), text, null, null);
  
    XJsonObject  json = new XJsonObject(XLoader.loadFromURL(url, null, false));
    XJsonArray result = null;
    
    result = json.getArray("results");
    
    synchronized(this) {
      // A newer search has started since this one, so its results are out of date.
      if(text != request) {
        return;
      }
      
      getMenu().setVisible(false);
      getMenu().clear();
      
      active = null;
      
      if(result == null || result.isEmpty()) {
        // A null id makes this item disabled, so it cannot be chosen.
        getMenu().add(new HoldingsBoxMenuItem(this, null, "No Results"));
      }
      else {
        getMenu().add(new XMenuLabel("Institutions"));
        
        for(int i=0;i<result.size();i++) {
          XJsonObject inst = result.get(i);
          
          getMenu().add(new HoldingsBoxMenuItem(this, inst.getString("inst_nbr", null), inst.getString("inst_name", null)));
        }
      }
      
      // The menu is shown only when the box still has focus.
      getMenu().setVisible(getFocused(), this, getHeight() / 2, getHeight());
    }
  }

  /** Event handler */
  public void onAction(XString id, XComponent comp, XEvent e) {
    // Assumes action events arrive only from menu items created in loadData.
    active = (HoldingsBoxMenuItem)comp;
    fireAction(e);
  }
}
