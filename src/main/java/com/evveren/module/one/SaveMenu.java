package com.evveren.module.one;

import com.fendafen.component.XMenu;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;

class SaveMenu extends XMenu {
  
  private static final int MESH_SIZE = 16;
  
  /**
   * Disk outline on a MESH_SIZE-unit grid, with the top-right corner cut.
   */
  private static final double MESH_XY[][] = {
    {1,1}, {12,1}, {15,4}, {15,15}, {1,15}
  };
  
  private double meshXY[][] = new double[MESH_XY.length][2];
  
  private OneScheme scheme = null;
  
  /**
   * Set from pool threads, so it is only stored and picked up by the next draw.
   */
  private volatile XColor bodyColor = null;
  
  SaveMenu(OneScheme scheme) {
    super("");
    this.scheme = scheme;
    setSize(26,22);
    setHint("Save Menu");
  }
  
  /**
   * Colours the disk body, e.g. while saving and with the result; null restores the icon colour.
   */
  void setBodyColor(XColor color) {
    bodyColor = color;
    redraw();
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);
    int h = getHeight();
    for (int i = 0; i < MESH_XY.length; i++) {
      // Rescaled on every draw so the icon follows the current height, shifted 2 px right.
      meshXY[i][0] = MESH_XY[i][0] * h / MESH_SIZE + 2;
      meshXY[i][1] = MESH_XY[i][1] * h / MESH_SIZE;
    }
    XColor color = bodyColor;
    graphics.setColor(color != null ? color : scheme.inactiveIconColor);
    graphics.fillPolygon(meshXY, 0, meshXY.length);
    graphics.setColor(scheme.toolbarColor);
    // Shutter at the top and label at the bottom, on the same grid and shift.
    graphics.fillRect(2 + 4 * h / MESH_SIZE, 2 * h / MESH_SIZE, 6 * h / MESH_SIZE, 4 * h / MESH_SIZE);
    graphics.fillRect(2 + 4 * h / MESH_SIZE, 9 * h / MESH_SIZE, 8 * h / MESH_SIZE, 5 * h / MESH_SIZE);
    graphics.setColor(scheme.inactiveBorderColor);
    graphics.drawPolygon(meshXY, 0, meshXY.length);
  }

}
