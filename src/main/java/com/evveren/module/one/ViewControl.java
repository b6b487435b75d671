package com.evveren.module.one;

import com.evveren.connection.Properties;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ViewControl extends XArray<View> {
  
  static final int VIEW_LIMIT = 20;
  static final int MODULE_LIMIT = 40;
  
  public View active;
  
  private OneModule module;
  
  public ViewControl(OneModule value) {
    module = value;
  }
  
  /* clear all views */
  @Override
  public void clear() {
    for (int i = 0; i < size(); i++) {
      get(i).clear();
    }
    super.clear();
  }
  
  /* check if contains view by id */
  public boolean containsId(int key) {
    for (int i = 0; i < size(); i++) {
      if (get(i).id == key) {
        return true;
      }
    }
    return false;
  }
  
  /* generate new view id */
  public int generateId() {
    // Returns the lowest id from 0 to VIEW_LIMIT - 1 that no view uses, or -1 when all are taken.
    // For ids {0,1,3}, it returns 2.
    for (int i = 0; i < VIEW_LIMIT; i++) {
      boolean isFound = false;
      for (int j = 0; j < size() && !isFound; j++) {
        if (get(j).id == i) {
          isFound = true;
        }
      }
      if (!isFound) {
        return i;
      }
    }
    return -1;
  }
  
  /* add new view to view list with view limit */
  @Override
  public View add(View value) {
    // At the limit the view is not added and null is returned.
    return size() < VIEW_LIMIT ? super.add(value) : null;
  }
  
  /* insert new view object to view layers with view limit */
  @Override
  public View insert(View value, int index) {
    return size() < VIEW_LIMIT ? super.insert(value, index) : null;
  }
  
  /* remove view from view layer by index */
  @Override
  public View remove(int index) {
    // The last remaining view can never be removed.
    if (size() < 2) {
      return null;
    }
    View value = super.remove(index);
    if (value == null) {
      return null;
    }
    // The first remaining view is shown while active still points at the removed one, so its
    // modules are paused before it is cleared.
    if (value == active) {
      get(0).show();
    }
    value.clear();
    return value;
  }
  
  /* erase view from view layer */
  @Override
  public View erase(View value) {
    if (size() < 2 || super.erase(value) == null) {
      return null;
    }
    if (value == active) {
      get(0).show();
    }
    value.clear();
    return value;
  }
  
  /* move view for specified shift */
  public View move(View value, int shift) {
    int start = index(value);
    // A move is refused if it would leave the list. Index 2 with shift -1 moves the view to index
    // 1.
    if (start < 0 || start + shift < 0 || start + shift >= size()) {
      return null;
    }
    super.remove(start);
    super.insert(value, start + shift);
    module.toolbar.updateViewMenu();
    return value;
  }
  
  /* build settings tree accordingly properties */
  public void build() {
    active = null;
    for (int i = 0; i < size(); i++) {
      View value = get(i);
      // A default view always wins, and the last default found is kept. Otherwise the last active
      // view wins, or the first view if none is active.
      if (active == null || (value.isDefault || (active.isDefault == false && value.isActive))) {
        active = value;
      }
    }
    /* find unit by name first from views
     * if not found add new unit to views manually
     *  build unit using build settings
     * if unit is found, make it active */
    XString unitProperty = Properties.get("UNIT", null);
    /* build unit properties from main properties */
    if (unitProperty != null && !unitProperty.isEmpty()) {
      // The unit name is the part before ':'. A missing unit is inserted at the front only while
      // under the limit.
      XString nameString = XStringParser.parse(unitProperty, ':', null);
      View unit = null;
      for (int i = 0; i < size() && unit == null; i++) {
        if ((get(i).name.isEqual(nameString))) {
          unit = get(i);
        }
      }
      if (unit == null) {
        if (size() < ViewControl.VIEW_LIMIT) {
          unit = new View(module, View.buildUnit(nameString, unitProperty));
          insert(unit, 0);
        }
      }
      if (unit != null) {
        active = unit;
      }
    }
    /* create new default view */
    if (active == null) {
      active = add(new View(module, null));
    }
    /* selects view object to display on the desktop */
    active.show();
  }
  
  /* add shared view from json settings and show it */
  public void parseShare(XJsonObject value) {
    View view = new View(module, value);
    view.isDefault = false;
    view.isActive = false;
    if (add(view) != null) {
      view.show();
    }
  }

  /* set view as default one and clear default status for other views */
  public void setDefault(View value) {
    // Leaves exactly one default when value is in the list, and none otherwise.
    for (int i = 0; i < size(); i++) {
      get(i).isDefault = (get(i) == value ? true : false);
    }
  }
  
}
