/*
 * Holds one desktop view of module frames for a OneModule, restored from JSON settings and written
 * back to them. The constructor only parses settings. Frames are created lazily from the stored
 * "modules" array when show() calls load(), and buildSettings rebuilds that array from the live
 * frames. show() pauses the modules of the previously active view and hides its detached windows,
 * then resumes this view's modules. Pressing and dragging on empty desktop area sketches a
 * rectangle in location/dimension; releasing opens the add menu, and the next addModule places the
 * new frame in that rectangle. updateMouse switches attached frames into view mode while auto-hide
 * is on.
 */
package com.evveren.module.one;

import com.evveren.connection.Connection;
import com.evveren.connection.Properties;
import com.evveren.connection.SettingsLoader;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.evveren.module.browser.BrowserModule;
import com.evveren.module.corpAction.CorpActionModule;
import com.evveren.module.fundamental.FundamentalModule;
import com.evveren.module.futureChain.FutureChainModule;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDesktop;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XMotionListener;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XSystem;

public class View extends XDesktop implements XMotionListener {
  
  /**
   * Compared with the idle value given to updateMouse. Above it, every eligible frame goes into
   * view mode wherever the mouse is.
   */
  private static final long IDLE_LIMIT_TIME  = 10000;
  
  private static final Object HINT_MESSAGE = "Click & Drag to Add Module";
  
  public int id = -1;
  
  public XString name = null;
  public int width = 0;
  
  boolean isDefault = false;
  public boolean isActive = false;
  
  boolean isLoaded = false;
  
  private boolean autoHide = false;
  
  private boolean showHint = true;
  
  private boolean isTiled = false;
  
  /**
   * Last hover point for the drag hint; null hides the hint.
   */
  private XPoint mouse = null;
  /**
   * Press point that the drag rectangle is measured from.
   */
  private XPoint start = null;
  /**
   * location and dimension hold the dragged rectangle; addModule uses them for placement and then
   * sets them to null.
   */
  private XPoint location = null;
  private XPoint dimension = null;
  
  private XMenuPopup addMenu = new XMenuPopup();
  
  public OneModule module = null;
  private OneScheme scheme = null;
  
  /**
   * Stored module settings. Until isLoaded is set they are the source for loadInline; after that,
   * buildSettings refills them from frames.
   */
  private XJsonArray modules = null;
  
  /**
   * Only ViewFrame children, kept in step with the desktop by the add and erase overrides.
   */
  public XArray<ViewFrame> frames = new XArray<ViewFrame>();

  /* get json object of view from settings string */
  public static XJsonObject getJsonSettings(XString value) {
    if (value == null) {
      return null;
    }
    XJsonObject json = new XJsonObject();
    XStringParser stringParser = new XStringParser(value);
    json.set("name", stringParser.next('|'));
    json.set("is_default", stringParser.nextBoolean());
    json.set("is_active", stringParser.nextBoolean());
    // The fourth flag is read only so the parser moves past it.
    stringParser.nextBoolean();
    boolean isDefaultTab = stringParser.nextBoolean();
    boolean isTemplate = stringParser.nextBoolean();
    stringParser.find('|');
    int tabId = stringParser.nextInteger('|');
    json.set("id", tabId);
    // A template tab takes precedence over a default tab; otherwise the saved per-tab settings are
    // loaded. Each newline-separated line becomes one module object.
    XStringParser settingsParser = new XStringParser(isTemplate ? SettingsLoader.decodeSettings(Properties.getValue("ONE_TAB_TEMPLATE", tabId)) :
      isDefaultTab ? SettingsLoader.decodeSettings(Properties.get(new XString("ONE_TAB_%d_DEFAULT_SETTINGS", tabId), null)) : 
      SettingsLoader.loadSettings(new XString("TabSettings%d", tabId)));
    XJsonArray modules = new XJsonArray();
    while (!settingsParser.isEmpty()) {
      modules.add(ViewFrame.getJsonSettings(settingsParser.next('\n')));
    }
    json.set("modules", modules);
    return json;
  }
  
  /* get json object of one unit */
  static XJsonObject buildUnit(XString name, XString settings) {
    XJsonObject json = new XJsonObject();
    json.set("name", name);
    // Marked tiled so loadInline tiles the frames once more than one has loaded.
    json.set("is_tiled", true);
    json.set("modules", ViewFrame.buildUnit(settings));
    return json;
  }
  
  /* constructor */
  public View(OneModule value, XJsonObject options) {
    module = value;
    scheme = (OneScheme)value.getScheme();
    autoHide = scheme.autoHide;
    showHint = Properties.getBoolean("SHOW_ADD_MODULE_HINT", true);
    // Needs module set first, because parseSettings asks module.control for ids.
    parseSettings(options);
    // The add menu copies the toolbar's module menu and is opened by onRelease.
    value.toolbar.buildModuleMenu(addMenu);
    addMotionListener(this);
  }
  
  @Override
  public void clear() {
    for (int i = 0; i < size(); i++) {
      // A desktop child may be the desktopFrame of a ModuleFrame; the owning frame is hidden so
      // its whole frame is hidden, not just the child.
      XComponent component = get(i);
      ModuleFrame moduleFrame = ModuleFrame.getFrame(component);
      if (moduleFrame != null) {
        moduleFrame.setVisible(false);
      } else {
        component.setVisible(false);
      }
    }
    for (int i = 0; i < frames.size(); i++) {
      frames.get(i).setVisible(false);
    }
    frames.clear();
    super.clear();
  }
  
  @Override
  public boolean contains(XComponent value) {
    // A ModuleFrame is not itself a desktop child; its desktopFrame is, so the lookup is
    // redirected, as in add and erase.
    return super.contains(value instanceof ModuleFrame ? ((ModuleFrame)value).desktopFrame : value);
  }
  
  @Override
  public XComponent add(XComponent value) {
    if (value instanceof ViewFrame) {
      frames.add((ViewFrame)value);
    }
    return super.add(value instanceof ModuleFrame ? ((ModuleFrame)value).desktopFrame : value);
  }
  
  @Override
  public XComponent erase(XComponent value) {
    if (value instanceof ViewFrame) {
      frames.erase((ViewFrame)value);
    }
    return super.erase(value instanceof ModuleFrame ? ((ModuleFrame)value).desktopFrame : value);
  }
  
  /* current view show action */
  public void show() {
    /* calculate module updated screen status */
    if (module.control.active != this) {
      // Only when switching from another view: that view's modules are paused and its detached
      // native windows hidden, then this view's modules resume and its detached windows reappear.
      if (module.control.active != null) {
        for (int i = 0; i < module.control.active.frames.size(); i++) {
          ModuleFrame frame = module.control.active.frames.get(i);
          if (frame != null && frame.module != null) {
            frame.module.pause();
          }
        }
        for (int i = 0; i < module.control.active.size(); i++) {
          ModuleFrame frame = ModuleFrame.getFrame(module.control.active.get(i));
          if (frame != null && frame.getDetached()) {
            frame.screenFrame.getNative().setVisible(false);
          }
        }
      }
      for (int i = 0; i < frames.size(); i++) {
        ModuleFrame frame = frames.get(i);
        if (frame != null && frame.module != null) {
          frame.module.resume();
        }
      }
      for (int i = 0; i < size(); i++) {
        ModuleFrame frame = ModuleFrame.getFrame(get(i));
        if (frame != null && frame.getDetached()) {
          frame.screenFrame.getNative().setVisible(true);
        }
      }
    }
    /* update desktop graphics */
    module.control.active = this;
    // active is set before updateViewMenu so the menu reflects this view, and load runs before
    // layout so freshly created frames get laid out.
    module.setCenter(this);
    module.toolbar.updateViewMenu();
    load();
    module.layout();
    module.redraw();
    layout();
    redraw();
  }
  
  void setDetached(boolean value) {
    for (int i = 0; i < frames.size(); i++) {
      frames.get(i).setDetached(value);
    }
  }
  
  /* get active view frame */
  public ViewFrame getActive() {
    // Returns the first frame whose own window has focus (the screen frame if detached, else the
    // desktop frame). Otherwise it returns the frame whose desktopFrame has the highest desktop
    // index, or null when there are no frames.
    ViewFrame min = null;
    for (int i = 0; i < frames.size(); i++) {
      ViewFrame value = frames.get(i);
      if (value.getDetached() ? value.screenFrame.getFocused() : value.desktopFrame.getFocused()) {
        return value;
      }
      if (min == null || index(min.desktopFrame) < index(value.desktopFrame)) {
        min = value;
      }
    }
    return min;
  }
  
  /* find the first frame of module type */
  public ViewFrame find(int type) {
    for (int i = 0; i < frames.size(); i++) {
      // Type 0 matches any frame, so it yields the first frame or null.
      if (type == 0 || frames.get(i).module.getScheme().type == type) {
        return frames.get(i);
      }
    }
    return null;
  }
  
  /* parse json object for view attributes */
  private void parseSettings(XJsonObject value) {
    if (value == null) {
      // A new view has nothing to load, so it is marked loaded with an empty array. Its name uses
      // id+1, so id 0 gives "View 1".
      id = module.control.generateId();
      isLoaded = true;
      name = new XString("View %d", id + 1);
      modules = new XJsonArray();
    } else {
      name = value.getString("name", "View");
      isDefault = value.getBoolean("is_default", false);
      isActive = value.getBoolean("is_active", false);
      isTiled = value.getBoolean("is_tiled", false);
      id = value.getInteger("id", 0);
      modules = value.getArray("modules");
      // An id that clashes with an existing view is replaced; generateId returns -1 once every id
      // below VIEW_LIMIT is taken.
      if (module.control.containsId(id)) {
        id = module.control.generateId();
      }
    }
  }
  
  /* returns current view properties map as json */
  public XJsonObject buildSettings(boolean share) {
    /* build current module settings */
    if (isLoaded) {
      // Runs only for loaded views: frames are sorted and re-serialised, and frames returning null
      // are skipped. A view never shown keeps its stored array unchanged.
      modules.clear();
      frames.sort();
      for (int i = 0; i < frames.size(); i++) {
        XJsonObject moduleSettings = frames.get(i).buildSettings(share);
        if (moduleSettings != null) {
          modules.add(moduleSettings);
        }
      }
    }
    XJsonObject json = new XJsonObject();
    json.set("name", name);
    json.set("is_default", isDefault);
    json.set("is_active", isActive);
    json.set("id", id);
    json.set("modules", modules);
    return json;
  }
  
  /* build shared string */
  XString buildShare() {
    // Prefix "T:" followed by the settings JSON built with share set to true.
    return new XString("T:%s", buildSettings(true));
  }
  
  /* add new module with view dimensions */
  public ViewFrame addModule(int type, XJsonObject settings, boolean isRestore, Module anchor) {
    if (frames.size() >= ViewControl.MODULE_LIMIT) {
      // Clears the drag rectangle so it is no longer drawn after the refusal.
      location = null;
      dimension = null;
      redraw();
      XDialog.show(module, "Module Limit Reached", "Can't create more modules on this desktop", true);
      return null;
    }
    // These caps compare against the open count kept by each module class.
    if (type == 15 && FutureChainModule.getModuleCount() >= 5) {
      XDialog.show(module, "Future Chain Screen Limit Reached", "Can't open more Future Chain screens, please close some Future Chain screens to open a new one.", true);
      return null;
    }
    if (type == 19 && FundamentalModule.getModuleCount() >= 2) {
      XDialog.show(module, "Company Fundamentals Screen Limit Reached", "Can't open more Company Fundamentals screens.", true);
      return null;
    }
    if (type == 20 && CorpActionModule.getModuleCount() >= 2) {
      XDialog.show(module, "Corp Actions Screen Limit Reached", "Can't open more Corp Actions screens.", true);
      return null;
    }
    if (type == 0 && settings != null) {
      // Restores pass type 0, so the real type comes from the stored module_type.
      type = settings.getInteger("module_type", 0);
    }
    if (type == 15 && !Connection.getInstance().isAuthorizedCQGData()) {
      XLoader.showHTML(Properties.get("FUTURES_SETUP_URL", "https://www.money.net/update-billing"));
      return null;
    }
    if (type == 11 && !Properties.getBoolean(Properties.CHAT_MODULE_ALLOW, true)) {
      /* do not allow opening messenger module if setting is set to false */
      return null;
    }
    if (type == 16 && XSystem.getApplicationType() != 1 && Properties.getBoolean("BROWSER_SEPARATE_JVM", false)) {
      /* runs browser module in new application instance */
      XJsonObject browserSettings = isRestore && settings != null ? 
        settings.contains("module_settings") ? settings.get("module_settings") : settings :
        settings != null ? settings : Module.DEFAULTS.get(16);
      settings = new XJsonObject(browserSettings.string());
      settings.set("parent_pid", XSystem.getPid());
      if (XSystem.runProgram(BrowserModule.class.getName(), settings)) {
        return null;
      }
    }
    Module moduleObject = Module.create(type, anchor);
    if (moduleObject == null) {
      location = null;
      dimension = null;
      redraw();
      return null;
    }
    // The frame is added before placement, so the size calculations below use this view's current
    // width and height.
    ViewFrame moduleFrame = new ViewFrame(module, this, moduleObject);
    add(moduleFrame);
    if (!isRestore) {
      // Placement order for a new module: the dragged rectangle, else 32 pixels offset from the
      // anchor, else the scheme bounds as fractions of the view. For example, bounds x 0.25 on an
      // 800-wide view gives x 200.
      if (location != null) {
        moduleFrame.setXY((int)location.x, (int)location.y);
        location = null;
      } else if (anchor != null) {
        moduleFrame.setXY(anchor.getX() + 32, anchor.getY() + 32);
      } else {
        moduleFrame.setXY((int)(moduleObject.getScheme().getBounds().x * getWidth()), (int)(moduleObject.getScheme().getBounds().y * getHeight()));
      }
      if (dimension != null) {
        moduleFrame.setSize((int)dimension.x, (int)dimension.y);
        dimension = null;
      } else {
        moduleFrame.setSize((int)(moduleObject.getScheme().getBounds().w * getWidth()),
          (int)(moduleObject.getScheme().getBounds().h * getHeight()));
      }
    } else if (settings != null) {
      // On restore the frame applies its own stored geometry and returns the part meant for the
      // module.
      settings = moduleFrame.parseSettings(settings);
    }
    if (settings == null) {
      settings = Module.DEFAULTS.get(type);
    }
    if (settings != null && settings.contains("module_shade")) {
      moduleObject.getScheme().shade.parse(settings.getString("module_shade", null));
    }
    moduleFrame.setText(moduleObject.getScheme().name);
    moduleFrame.setBackground(scheme.backgroundOrigin);
    if (!isRestore) {
      // Only newly created frames take focus, so a restore keeps focus where it was.
      moduleFrame.setFocused(true);
    }
    moduleObject.build(settings, true);
    return moduleFrame;
  }
  
  /* load modules on the calling thread if not yet loaded */
  public void load() {
    if (!isLoaded) {
      // Loading runs on the calling thread. loadInline is synchronized and re-checks isLoaded, so repeated
      // calls load only once.
      loadInline();
    }
  }
  
  /* load module instances from settings */
  private synchronized void loadInline() {
    if (isLoaded) {
      // Re-checked inside the lock so a second caller that waited does not add the modules again.
      return;
    }
    for (int i = 0; i < modules.size(); i++) {
      addModule(0, modules.get(i), true, null);
    }
    if (isTiled && frames.size() > 1) {
      tile();
    }
    // Set only after every stored module has been added.
    isLoaded = true;
  }
  
  /* update mouse and visibility for autohide option */
  void updateMouse(int mouseX, int mouseY, long idle) {
    // When the scheme turned auto-hide off since the last call, frames are returned to normal mode
    // once and the local flag is synced.
    if (scheme.autoHide == false && autoHide == true) {
      autoHide = scheme.autoHide;
      for (int i = 0; i < frames.size(); i++) {
        frames.get(i).setViewMode(false);
      }
      return;
    }
    if (!scheme.autoHide) {
      return;
    }
    autoHide = scheme.autoHide;
    for (int i = 0; i < frames.size(); i++) {
      ViewFrame view = frames.get(i);
      // Only attached, visible frames whose state is not 3 are switched.
      if (!view.getDetached() && view.getVisible() && view.getState() != 3) {
        XPoint min = new XPoint(view.desktopFrame.getScreenX(), view.desktopFrame.getScreenY());
        // View mode is on when idle exceeds the limit or the mouse lies outside the frame's
        // on-screen rectangle.
        view.setViewMode(idle > IDLE_LIMIT_TIME || mouseX < min.x || mouseY < min.y || mouseX > min.x  + view.desktopFrame.getWidth() || mouseY > min.y + view.desktopFrame.getHeight());
      }
    }
  }

  @Override
  public void onPress(XString cmd, XComponent component, XEvent event) {
    mouse = null;
    // A press starts a new rectangle at the press point with zero size and clears the hover hint.
    start = new XPoint(event.x, event.y);
    location = new XPoint(start.x, start.y);
    dimension = new XPoint(0, 0);
  }

  @Override
  public void onRelease(XString cmd, XComponent component, XEvent event) {
    onDrag(cmd, component, event);
    // Rectangles not larger than 128 by 64 are dropped. A 200x50 drag fails because its height is
    // not over 64.
    if (!isDimensionValid()) {
      dimension = null;
    }
    // The menu still opens for a non-primary button or a double click, with location left at the
    // click point for placement.
    if (dimension == null && event.isPrimary && event.count != 2) {
      return;
    }
    addMenu.setVisible(true, this, event.x, event.y);
  }

  @Override
  public void onEnter(XString cmd, XComponent component, XEvent event) {
  }

  @Override
  public void onExit(XString cmd, XComponent component, XEvent event) {
    mouse = null;
    redraw();
  }

  @Override
  public void onMove(XString cmd, XComponent component, XEvent event) {
    // Hover is ignored when hints are off or the add menu is open, and the hint is cleared while
    // the menu shows.
    if (!showHint || (mouse == null && addMenu.getVisible())) {
      return;
    }
    mouse = !addMenu.getVisible() ? new XPoint(event.x, event.y): null;
    redraw();
  }

  @Override
  public void onDrag(XString cmd, XComponent component, XEvent event) {
    if (location == null || dimension == null) {
      return;
    }
    // Normalises to the top-left corner: start (300,200) with the pointer at (100,250) gives
    // location (100,200) and size (200,50).
    location.x = start.x < event.x ? start.x : event.x;
    location.y = start.y < event.y ? start.y : event.y;
    dimension.x = XMath.abs(event.x - start.x);
    dimension.y = XMath.abs(event.y - start.y);
    redraw();
  }
  
  private boolean isDimensionValid() {
    return dimension.x > 128 && dimension.y > 64;
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);
    // The circle emblem is drawn only for one publisher value; other publishers get only the base
    // desktop drawing.
    if (!Properties.getPublisher().isEqual("Money.Net")) {
      return;
    }
    graphics.translate(300, 200);
    XColor background = scheme.background;
    XColor shade = scheme.background.derive(-0.05, true);
    int radius = 50;
    fillCircle(graphics, shade, 300, 300, 300);
    fillCircle(graphics, background, 300, 290, radius);
    drawCirclesLine(graphics, background, background, background, 230, 170, 90, 410, radius);
    drawCirclesLine(graphics, background, background, background, 370, 170, 510, 410, radius);
    // 50 * 0.8 gives 40.
    int smallerRadius = (int)(radius * 0.8);
    graphics.translate(180, 0);
    drawCirclesLine(graphics, background, shade, shade, 370, 170, 510, 410, smallerRadius);
    graphics.translate(180, 0);
    drawCirclesLine(graphics, shade, shade, shade, 370, 170, 510, 410, smallerRadius);
    // The translations sum to (300+180+180-660, 200-200) = (0,0), so the hint and rectangle below
    // use plain view coordinates.
    graphics.translate(-660, -200);
    if (mouse != null) {
      // The hint is text plus a 64x48 box, with arrows along its top and left edges from the
      // corner.
      graphics.setFont(XFont.bold(13));
      graphics.setColor(scheme.background.derive(0.25, true));
      graphics.drawText(HINT_MESSAGE, mouse.x + 16, mouse.y + 8);
      graphics.drawRect(mouse.x + 16, mouse.y + 12, 64, 48);
      graphics.setColor(scheme.background.border());
      graphics.drawLine(mouse.x + 16, mouse.y + 12, mouse.x + 16 + 16, mouse.y + 12);
      graphics.drawLine(mouse.x + 16 + 16, mouse.y + 12, mouse.x + 16 + 16 - 2, mouse.y + 12 - 2);
      graphics.drawLine(mouse.x + 16 + 16, mouse.y + 12, mouse.x + 16 + 16 - 2, mouse.y + 12 + 2);
      graphics.drawLine(mouse.x + 16, mouse.y + 12, mouse.x + 16, mouse.y + 12 + 16);
      graphics.drawLine(mouse.x + 16, mouse.y + 12 + 16, mouse.x + 16 - 2, mouse.y + 12 + 16 - 2);
      graphics.drawLine(mouse.x + 16, mouse.y + 12 + 16, mouse.x + 16 + 2, mouse.y + 12 + 16 - 2);
    }
    if (location != null && dimension != null) {
      // The outline colour shows whether releasing now would keep the rectangle.
      graphics.setColor(isDimensionValid() ? scheme.background.border() : scheme.background.derive(-0.12, true));
      graphics.drawRect(location.x, location.y, dimension.x, dimension.y);
    }
  }
  
  private void drawCirclesLine(XGraphics graphics, XColor color1, XColor color2, XColor color3, int x1, int y1, int x2, int y2, int radius) {
    fillCircle(graphics, color1, x1, y1, radius);
    // The middle circle sits at the midpoint, e.g. (230,170) and (90,410) give (160,290).
    fillCircle(graphics, color2, (x1 + x2) / 2, (y1 + y2) / 2, radius);
    fillCircle(graphics, color3, x2, y2, radius);
  }
  
  private void fillCircle(XGraphics graphics, XColor color, int x, int y, int radius) {
    // A null colour keeps whatever colour is already set.
    if (color != null) {
      graphics.setColor(color);
    }
    graphics.fillOval(x - radius, y - radius, radius * 2, radius * 2);
  }
  
}
