/*
 * Draws a loading screen: a logo, a progress bar with a status text and animated dots, and an
 * optional random tip. A repeating 1000 ms timer redraws the module and cycles the dots, and set
 * updates the progress and redraws right away. Once the value reaches 1, isLoading turns false and
 * the timer listener is removed. The logo and the tip list are static, so they are loaded once and
 * shared by every instance.
 */
package com.evveren.module;

import com.evveren.connection.Properties;
import com.fendafen.collection.XArray;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XObject;
import com.fendafen.object.XRandom;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

class LoadingBar extends XObject implements XTimerListener
{
	private static final XColor LOAD_COLOR = new XColor(0.02, 0.78, 0.19);
	private static final XColor TEXT_COLOR = new XColor(0.28, 0.28, 0.28);
	private static final XColor HINT_COLOR = new XColor(0.25, 0.25, 0.25);
  private static final int BAR_HEIGHT = 40;
	private static final int REPAINT_INTERVAL = 1000;
	
  private XColor background = XColor.COLOR_BLACK;
	public boolean isLoading = true;

	private double loadValue = 0.0;
	private XString loadText = null;
	private XString loadDots = null;
	private XString tip = null;

	private Module module = null;
	private XTimer timer = null;
	private static XBitmap image = null;
	private static XArray<XString> tips = null;
	
	LoadingBar(Module module)
	{
		this.module = module;
		this.loadDots = new XString();
		
		timer = new XTimer(REPAINT_INTERVAL);
		// The custom look and feel uses a black background; otherwise it is white.
		background = (Properties.getBoolean("CUSTOM_LOOK_AND_FEEL", true) ? XColor.COLOR_BLACK : XColor.COLOR_WHITE);
		
		// Tips are read only on the first construction. They are taken from TIP 1, 2, and so on
		// until the first missing index, and only when SHOW_TIPS is set. Otherwise the list stays
		// empty and no tip is shown.
		if (tips == null)
		{
			tips = new XArray<XString>();
			if (Properties.getBoolean("SHOW_TIPS", false))
			for (int i = 1; Properties.getValue("TIP", i) != null; i++)
				tips.add(Properties.getValue("TIP", i));
		}
		this.tip = ((!tips.isEmpty()) ? tips.get(XRandom.getInteger(0, tips.size()-1)) : null);

		timer.addListener(null, this, REPAINT_INTERVAL);
	}

	public void set(double value, Object text)
	{
		this.loadValue = value;
		this.loadText = XString.get(text);
		// Each new status restarts the dot animation from nothing.
		this.loadDots = new XString();

		isLoading = (loadValue < 1);
		if (!isLoading)
			timer.removeListener(null, this, REPAINT_INTERVAL);

		module.redraw();
	}
	
	@Override
	public void onTimer(XString timerName, long interval, boolean remains)
	{
		module.redraw();
		
		// Appending two characters each tick makes the length go 0, 2, 4, 6, so the text shows up
		// to three dots before clearing again.
		if (loadDots.size() < 5)
			loadDots = loadDots.append(" .");
		else
			loadDots = new XString();
		
		// This also stops the timer if loading finished between ticks.
		if (!isLoading)
			timer.removeListener(null, this, REPAINT_INTERVAL); // force timer stop
	}

	public void draw(XGraphics graphics, int width, int height)
	{
		graphics.setColor(background);
		graphics.fillRect(0, 0, width, height);
		
		if (image == null)
		{
			XString source = Properties.get((Properties.getBoolean("CUSTOM_LOOK_AND_FEEL", true) ? 
				"LOGO_LIGHT_URL" : "LOGO_DARK_URL") , null);
			image = ((source != null) ? XBitmap.get(source, false) : XBitmap.get("LogoLoad.png", true));
		}

		// The bar is at most 440 pixels wide. h is the height of the whole block: the bar, the
		// logo with an 8 px gap, and 16 px for a tip.
		int w = (width < 440 ? width : 440);
		int h = BAR_HEIGHT + (image != null ? 8 + image.getHeight() : 0) + (tip != null ? 16 : 0);
		int x = (width-w) / 2;
		// The block is centered vertically. With height 300 and h=164, y=68. When the block is
		// taller than the area, y goes negative so the bottom stays aligned.
		int y = (height > h ? (height - h) / 2 : height - h);

		if (image != null)
		{
			// A logo wider than the area is scaled down to fit that width; otherwise it keeps its
			// size and is centered.
			double ratio = ((width < image.getWidth()) ? width / (double)image.getWidth() : 1);
			graphics.drawBitmap(image, (width > image.getWidth()) ? (width - image.getWidth()) / 2 : 0, y,
				(int)(image.getWidth() * ratio), (int)(image.getHeight() * ratio));
			y += image.getHeight() * ratio + 8;
		}
		
		// draw bar
		graphics.setColor(background.derive(0.1, true));
		graphics.fillRect(x, y, w, BAR_HEIGHT);
		graphics.setColor(LOAD_COLOR);
		// The filled part is proportional to progress: 0.5 of a 440 px bar fills 220 px.
		graphics.fillRect(x, y, loadValue * w, BAR_HEIGHT);

		// draw text
		graphics.setFont(XFont.bold(16));
		graphics.setColor(TEXT_COLOR);
		graphics.drawText(loadText.append(loadDots), x + 10, y + BAR_HEIGHT - 10);
		
		// draw tip
		if (tip != null)
		{
			graphics.setFont(XFont.plain(12));
			graphics.setColor(HINT_COLOR);
			graphics.drawTextLines(tip, x + 20, x + 20, y + BAR_HEIGHT + 2, x + 20 + w, 13, false);
		}
	}
}
