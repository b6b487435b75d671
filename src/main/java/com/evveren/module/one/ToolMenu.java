/*
 * Draws a small menu button icon sized to the button's height: a polygon and a circle, each filled
 * and then outlined in OneScheme colours.
 */
package com.evveren.module.one;

import com.fendafen.component.XMenu;
import com.fendafen.graphics.XGraphics;

class ToolMenu extends XMenu {
  
  private static final int MESH_SIZE = 16;
  
  private static final double MESH_XY[][] = {
    {10,13}, {10,15}, {6,15}, {6,13}, {4,12}, {3,13}, {1,10}, {3, 9}, {3,7}, {1, 6}, {3, 3}, {4, 4},
    {6, 3}, {6, 1},  {10,1},  {10,3},   {10,3},  {12,4}, {13,3}, {15,6}, {13,7}, {13,9}, {15,10}, {13,13}, {12,12}
  };
  
  private double meshXY[][] = new double[MESH_XY.length][2];
  
  private OneScheme scheme = null;
  
  ToolMenu(OneScheme scheme) {
    super("");
    this.scheme = scheme;
    setSize(26,22);
    setHint("Settings Menu");
  }

  @Override
  protected void draw(XGraphics graphics) {
    super.draw(graphics);
    int h = getHeight();
    for (int i = 0; i < MESH_XY.length; i++) {
      // Points sit on a 16-unit grid. With height 22, {10,13} maps to x = 10*22/16+2 = 15.75 and y
      // = 13*22/16 = 17.875; the +2 shifts the icon right.
      meshXY[i][0] = MESH_XY[i][0] * h / MESH_SIZE + 2;
      meshXY[i][1] = MESH_XY[i][1] * h / MESH_SIZE;
    }
    graphics.setColor(scheme.inactiveIconColor);
    graphics.fillPolygon(meshXY, 0, meshXY.length);
    // The circle is filled after the polygon so it covers its centre in the toolbar colour, and
    // both outlines are drawn last so they sit on top.
    graphics.setColor(scheme.toolbarColor);
    graphics.fillOval(2 + h / 3, h / 3, h / 3, h / 3);
    graphics.setColor(scheme.inactiveBorderColor);
    graphics.drawPolygon(meshXY, 0, meshXY.length);
    graphics.drawOval(2 + h / 3, h / 3, h / 3, h / 3);
  }


}
