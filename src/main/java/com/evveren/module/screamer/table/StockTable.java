package com.evveren.module.screamer.table;

import com.evveren.connection.Connection;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioListener;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.evveren.manager.PortfolioStockManager;
import com.evveren.manager.StockTip;
import com.evveren.module.Module;
import com.evveren.module.one.OneModule;
import com.evveren.module.screamer.ScreamerScheme;
import com.evveren.module.screamer.window.AlertWindow;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenu;
import com.fendafen.component.XMenuCheckBox;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XMenuPopup;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XPage;
import com.fendafen.component.XScrollBar;
import com.fendafen.component.XScrollListener;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XDate;
import com.fendafen.object.XMath;
import com.fendafen.object.XNumber;
import com.fendafen.object.XSound;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;
import com.fendafen.object.XTimer;
import com.fendafen.object.XTimerListener;

public class StockTable extends XPage implements PortfolioListener, XTimerListener, XActionListener, XMotionListener, XScrollListener {

	private static final int RESIZE_OFFSET = 5;
	private static final int BLINK_INTERVAL = 500;
	private static final int LEVEL_SIZE_MAX = 100;

	private static final Object[] COLUMNS_PRESET_LABELS = {"Simple", "Extended", "Full"};
	private static final StockField[][] COLUMNS_PRESET_ARRAYS = {StockField.FIELDS_TABLE_SIMPLE, StockField.FIELDS_TABLE_EXTENDED, StockField.FIELDS_TABLE_FULL};
	private static final XArray<StockField> COLUMNS_FULL_SORTED = new XArray<>(StockField.FIELDS_TABLE_FULL);

	static { COLUMNS_FULL_SORTED.sort(); }

	public XFont headerFont = XFont.bold(11);
	public XFont stockFont = XFont.plain(11);

	public int cellHeight = headerFont.getHeight() + 12;

	public XArray<StockRow> stocks = new XArray<>();
	public StockTotal total = new StockTotal();

	public XArray<StockColumn> columns = new XArray<>();

	private Portfolio portfolio = null;

	public StockTip stockTip = null;
	private StockColumn sortBy = null;
	private boolean sortBack = false;
	private boolean sortGroup = false;

	private boolean orderChanged = false;
	private boolean isPressed = false;
	private boolean isView = false;
	private boolean isBlink = false;

	private XMenuPopup columnMenu = new XMenuPopup();
	private XMenu customColumnMenu = new XMenu("Custom");

	private AlertWindow alertWindow = null;

	private int activeColumn = -1;
	private int clickColumn = -1;
	private int resizeColumn = -1;
	private int moveColumn = -1;
	private int activeRow = -1;
	private int moveRow = -1;
	private int moveCount = 0;
	private int overRow = -1;
	private int menuRow = -1;
	private StockRow textRow = null;

	private int startX = 0;
	private int startY = 0;
	private int dragX = 0;
	private int dragY = 0;

	private XScrollBar barH = new XScrollBar(true, "scroll", this);
	private XScrollBar barV = new XScrollBar(false, "scroll", this);

	private ScreamerScheme scheme = null;
	private Module module = null;

	public StockTable (ScreamerScheme Scheme, Module Module, XTimer Timer) {
		scheme = Scheme;
		module = Module;

		stockTip = new StockTip(scheme, StockField.FIELDS_TIP_FULL,
								scheme.background, scheme.headerTextColor, scheme.text1Color, scheme.upChangeColor, scheme.downChangeColor);

		alertWindow = new AlertWindow(module, this);

		setFooter(barH);
		setRight(barV);

		addMotionListener(this);
		addScrollListener(this);

		Timer.addListener("blink", this, BLINK_INTERVAL);

		columnMenu.add(new XMenuItem("Remove", "columnRemove", this));
		columnMenu.addSeparator();
		for (int i = 0; i < COLUMNS_PRESET_LABELS.length; i ++)
			columnMenu.add(new XMenuItem(COLUMNS_PRESET_LABELS[i], "columns:"+i, this));
		columnMenu.add(customColumnMenu);
		columnMenu.add(new XMenuItem("Manage", "columnManage", this));

		buildColumns(StockField.FIELDS_TABLE_SIMPLE);

		PortfolioStore.getInstance().addListener(this);
	}

	public void parseColumns (XString Text) {
		sortBy = null;
		columns.clear();
		for (int i = 0; i < COLUMNS_FULL_SORTED.size(); i ++)
			customColumnMenu.get(i).setChecked(false);
		XStringParser parser = new XStringParser(Text);
		sortBack = parser.nextBoolean();
		int sort = parser.nextInteger('|');
		while (!parser.isEmpty()) {
			StockColumn column = new StockColumn(parser.nextInteger(':'), false, null, null, parser.nextInteger('|'));
			for (int i = 0; i < COLUMNS_FULL_SORTED.size(); i ++)
				if (column.id == COLUMNS_FULL_SORTED.get(i).id) {
					column.isImportant = COLUMNS_FULL_SORTED.get(i).isImportant;
					column.name = COLUMNS_FULL_SORTED.get(i).name;
					column.description = COLUMNS_FULL_SORTED.get(i).description;
					customColumnMenu.get(i).setChecked(true);
					break;
				}
			if (column.name != null) {
				if (column.id == sort) sortBy = column;
				columns.add(column);
			}
		}
		headerFont = XFont.bold(scheme.moduleFontSize);
		stockFont = XFont.get(scheme.moduleFontSize, scheme.moduleFontBold ? 1 : 0);
		cellHeight = headerFont.getHeight() + 12;
	}

	public void parseStocks (XString Text) {
		setPortfolio(Text != null && !Text.starts("ID:") ? PortfolioStore.getInstance().addShare(new XJsonObject(Text)) :
				PortfolioStore.getInstance().getByID(XStringParser.afterInteger(Text, ':')), false);
	}

	public XString buildStocks (boolean Full) {
		return portfolio == null ? new XString("ID:-1") : Full ? portfolio.build().string() :
				new XString("ID:%d", portfolio.id);
	}

	public XString buildColumns () {
		XString text = new XString().append(sortBack ? 'T' : 'F', sortBy != null ? sortBy.id : -1);
		for (int i = 0; i < columns.size(); i ++)
			text = text.append('|', columns.get(i).build());
		return text;
	}

	private void buildColumns (StockField[] Fields) {
		columns.clear();
		customColumnMenu.clear();
		for (int i = 0; i < Fields.length; i ++)
			columns.add(new StockColumn(Fields[i], this, true));
		for (int i = 0; i < COLUMNS_FULL_SORTED.size(); i ++) {
			StockField field = COLUMNS_FULL_SORTED.get(i);
			XMenuCheckBox item = new XMenuCheckBox(field.name, false, "column:"+i, this);
			if (field.id != StockField.FIELD_SYMBOL.id) {
				for (int j = 0; j < Fields.length; j ++)
					if (Fields[j].id == field.id) {
						item.setChecked(true);
						break;
					}
			} else {
				item.setChecked(true);
				item.setEnabled(false);
			}
			item.setFont(field.getFont(item));
			customColumnMenu.add(item);
		}
		redraw();
	}

	public void setPortfolio (Portfolio Portfolio, boolean Clear) {
		for (int i = 0; i < stocks.size(); i ++) {
			StockRow stock = stocks.get(i);
			if (stock.alert.isStock()) Connection.getInstance().removeQuoteListener(stock.alert.symbol, stock);
			stock.quoteUpdate(null);
		}
		stocks.clear();
		if (Clear) return;
		portfolio = Portfolio != null ? Portfolio : !PortfolioStore.getInstance().isEmpty() ? PortfolioStore.getInstance().get(0) :
				new Portfolio("Empty", null);
		for (int i = 0; i < portfolio.size(); i ++) {
			StockRow stock = new StockRow(i, module, portfolio, portfolio.get(i), this);
			stocks.add(stock);
			if (stock.alert.isStock()) Connection.getInstance().addQuoteListener(stock.alert.symbol, stock);
		}
		redraw();
	}
	public Portfolio getPortfolio () { return portfolio; }

	public void setViewMode (boolean View) {
		isView = View;
		updateScroll();
	}

	public Quote getActiveStock () {
		StockRow stock = activeRow >= 0 && activeRow < stocks.size() ? stocks.get(activeRow) : null;
		return (stock != null ? stock.menu.quote : null);
	}
	public void addStock (XString Name) { if (portfolio.add(new PortfolioStock(Name, 0, null)) != null)
		Connection.getInstance().addCQGTicker(Name.getNative()); }
	public void addGroup (XString Name) { scheme.showGroups = true; portfolio.add(new PortfolioStock(Name, 2, null)); }
	public void updateGroups () { scheme.showGroups = true; if (sortBy != null) reorderPortfolio(); }
	public void updateMenu () {
		for (int i = 0; i < COLUMNS_FULL_SORTED.size(); i ++) {
			StockField field = COLUMNS_FULL_SORTED.get(i);
			boolean enabled = false;
			for (int j = 0; j < columns.size() && !enabled; j ++)
				enabled = columns.get(j).id == field.id;
			customColumnMenu.get(i).setChecked(enabled);
		}
	}

	public void exportToCSV (Object File) {
		XString text = getExportLine("Metadata (do not edit)");
		for (int i = 0; i < columns.size(); i ++)
			text = text.append(',', getExportLine(columns.get(i).name));
		text = text.append('\n');
		for (int i = 0; i < stocks.size(); i ++) {
			StockRow row = stocks.get(i);
			text = text.append(getExportLine(row.alert != null ? XLoader.encode(row.alert.build()) : ""));
			for (int j = 0; j < columns.size(); j ++)
				text = text.append(',', getExportLine(display(columns.get(j), row)));
			text = text.append('\n');
		}
		XLoader.saveToFile(File, text);
	}

	private XString getExportLine (Object Text) {
		XString text = XString.get(Text);
		String s = text.getNative();
		return s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0 ? text :
				new XString("\"%s\"", s.replace("\"", "\"\""));
	}

	public void exportToJSON (Object File) {
		XJsonArray array = new XJsonArray();
		for (int i = 0; i < stocks.size(); i ++) {
			StockRow stock = stocks.get(i);
			XJsonObject item = stock.alert != null ? stock.alert.build() : new XJsonObject();
			for (int j = 0; j < columns.size(); j ++) {
				StockColumn column = columns.get(j);
				item.set(column.name, display(column, stock));
			}
			array.add(item);
		}
		XJsonObject list = new XJsonObject();
		list.set("stocks", array);
		XLoader.saveToFile(File, list);
	}

	public void update (StockRow Stock, boolean Order) {
		if (Stock == null) { sortStocks(); return; }
		boolean alert = false;
		alert |= updateAlert(0, Stock);
		alert |= updateAlert(1, Stock);
		alert |= updateAlert(2, Stock);
		alert |= updateAlert(3, Stock);
		alert |= updateAlert(4, Stock);
		alert |= updateAlert(5, Stock);
		alert |= updateAlert(6, Stock);
		if (alert) Stock.alertTime = XDate.timestamp();
		Stock.hasAlert = alert ||
				Stock.alertTime > XDate.timestamp()-5000L ||
				hasAlert(0, Stock) && checkAlert(0, Stock) ||
				hasAlert(1, Stock) && checkAlert(1, Stock) ||
				hasAlert(2, Stock) && checkAlert(2, Stock) ||
				hasAlert(3, Stock) && checkAlert(3, Stock) ||
				hasAlert(4, Stock) && checkAlert(4, Stock) ||
				hasAlert(5, Stock) && checkAlert(5, Stock) ||
				hasAlert(6, Stock) && checkAlert(6, Stock);
		if (alert && scheme.playAlertSound) XSound.play("sounds/alert.wav", true);
		if (alert && scheme.showAlertPopup) {
			alertWindow.addAlerts(Stock);
			if (!alertWindow.getVisible()) alertWindow.setVisible(true);
		}
		if (Stock.quote != null && Stock.alert != null) Stock.alert.update(Stock.quote);
		total.update(stocks);
		if (Order) if (sortBy != null) sortStocks(); else redraw();
		if (stockTip.quote == Stock.quote) stockTip.redraw();
	}

	private int tableWidth () {
		int width = 0;
		for (int i = 0; i < columns.size(); i ++) width += columns.get(i).width > 32 ? columns.get(i).width : 32;
		return width;
	}

	private int tableHeight () {
		return cellHeight * (rowCount()+1);
	}

	private int fullWidth () {
		return tableWidth() * partCount() + 10;
	}

	private int fullHeight () {
		return scheme.fitStocks ? getHeight() : tableHeight() + cellHeight + 10;
	}

	private int partCount () {
		return !scheme.fitStocks ? 1 : (int)XMath.roundUp((double)rowCount()/partRowCount(), 0);
	}

	private int partRowCount () {
		int result = (scheme.fitStocks ? getHeight()/cellHeight - 3 : rowCount());
		return result > 0 ? result : 1;
	}

	private int rowCount () {
		int count = 0; boolean group = false;
		for (int i = 0; i < stocks.size(); i ++) {
			StockRow stock = stocks.get(i);
			if (stock.alert.type == 2) {
				if (scheme.showGroups) {
					group = stock.alert.isHidden;
					count ++;
				}
			} else if (!group) count ++;
		}
		return count;
	}

	private void updateScroll () {
		int w = getWidth(); int h = getHeight();
		int tw = fullWidth(); int th = fullHeight();
		barV.setStep(1.0/(rowCount() + (tw > w ? 3 : 2)));
		if (tw > w) th += cellHeight;
		if (th > h) tw += barV.getWidth();
		barH.setExtent((double)w/tw);
		barV.setExtent(scheme.fitStocks ? 1.0 : (double)h/th);
		startX = (int)(- tw*barH.getScroll());
		startY = (int)(- th*barV.getScroll());
		barH.setVisible(!isView && w < tw);
		barV.setVisible(!isView && h < th && !scheme.fitStocks);
		layout();
	}

	private XString display (StockColumn Column, StockRow Stock) {
		return Stock == null || Stock.alert.type == 4 ? XString.STRING_EMPTY :
				StockField.display(Column, Stock.alert.symbol, Stock.quote, Stock.alert, Stock.alert.decimals >= 0 ? Stock.alert.decimals : scheme.getDecimals(Stock.quote));
	}

	protected void draw (XGraphics Graphics) {
		super.draw(Graphics);
		if (columns.isEmpty()) return;
		updateScroll();
		if (headerFont.getSize() != scheme.moduleFontSize || stockFont.isBold() != scheme.moduleFontBold) {
			double adjust = (double)scheme.moduleFontSize/headerFont.getSize();
			for (int i = 0; i < columns.size(); i ++) {
				StockColumn column = columns.get(i);
				column.width *= adjust;
			}
			headerFont = XFont.bold(scheme.moduleFontSize);
			stockFont = XFont.get(scheme.moduleFontSize, scheme.moduleFontBold ? 1 : 0);
			cellHeight = headerFont.getHeight() + 12;
		}
		if (!scheme.fitStocks) {
			drawPart(Graphics, 0, stocks.size(), 0, startX);
		} else {
			// the rows are split into side-by-side parts that fit the page height
			int part = partRowCount();
			if (part >= 0) {
				int x = startX;
				int c = 0;
				int r = 0;
				boolean group = false;
				for (int i = 0; i < stocks.size(); i ++) {
					StockRow stock = stocks.get(i);
					if (stock.alert.type == 2 && scheme.showGroups) group = stock.alert.isHidden;
					if (i >= stocks.size()-1 || ((stock.alert.type != 2 || scheme.showGroups) && (stock.alert.type == 2 || !group) && ++r >= part)) {
						x = drawPart(Graphics, c, i-c + 1, x, x);
						c = i+1; r = 0;
					}
				}
			}
		}
		if (scheme.showTotal) {
			XString total1 = new XString("Real-Time Portfolio Value: $ %s (", XNumber.format(total.totalValue, ',', 2, 2));
			XString total2 = new XString("%s %s%%", XNumber.format(total.gainLoss, ',', 2, 2), XNumber.format(total.gainLossRatio*100.0, ',', 2, 2));
			XString total3 = new XString(", Today: ");
			XString total4 = new XString("%s %s%%", XNumber.format(total.gainLossToday, ',', 2, 2), XNumber.format(total.gainLossTodayRatio*100.0, ',', 2, 2));
			XString total5 = new XString(")");
			int width1 = Graphics.getFont().getWidth(total1, Graphics);
			int width2 = Graphics.getFont().getWidth(total2, Graphics);
			int width3 = Graphics.getFont().getWidth(total3, Graphics);
			int width4 = Graphics.getFont().getWidth(total4, Graphics);
			int width5 = Graphics.getFont().getWidth(total5, Graphics);
			int x1 = getWidth() - (barV.getVisible() ? barV.getWidth() : 0);
			int y1 = cellHeight; int y2 = getHeight() - y1 - (barH.getVisible() ? barH.getHeight() : 0);
			int x = x1 - width1 - width2 - width3 - width4 - width5 - 4;
			Graphics.setColor(scheme.totalColor);
			Graphics.fillRect(0, y2, x1, y1);
			Graphics.setColor(scheme.gridLineColor);
			Graphics.drawLine(0, y2, x1, y2);
			y2 += (y1 + headerFont.getSize())/2;
			Graphics.setColor(scheme.totalTextColor);
			Graphics.drawText(total1, x, y2);
			x += width1;
			Graphics.setColor(getValueColor(total.gainLoss, null, false));
			Graphics.drawText(total2, x, y2);
			x += width2;
			Graphics.setColor(scheme.totalTextColor);
			Graphics.drawText(total3, x, y2);
			x += width3;
			Graphics.setColor(getValueColor(total.gainLossToday, null, false));
			Graphics.drawText(total4, x, y2);
			x += width4;
			Graphics.setColor(scheme.totalTextColor);
			Graphics.drawText(total5, x, y2);
		}
	}

	private int drawPart (XGraphics Graphics, int R, int C, int X, int xPos) {

		int cellW = columns.get(0).width > 32 ? columns.get(0).width : 32;
		int cellH = cellHeight;

		int cellX = xPos + cellW;
		int cellY = cellH;

		for (int i = 1; i < columns.size(); i ++) {
			StockColumn column = columns.get(i);
			cellW = column.width > 32 ? column.width : 32;
			cellY = startY + cellH;

			boolean group = false;
			for (int j = R; j < R+C; j ++) {
				StockRow stock = stocks.get(j);
				if (stock.alert.type == 2) {
					if (!scheme.showGroups) continue;
					group = stock.alert.isHidden;
				} else if (group) continue;

				drawCell(Graphics, cellX, cellY, cellW, cellH, column, stock, j);
				cellY += cellH;
			}
			drawHeader(Graphics, cellX, 0, cellW, cellH, column, i);
			cellX += cellW;
		}

		// the first column is drawn last, at X, so it stays on top of the others
		StockColumn column = columns.get(0);
		cellW = column.width > 32 ? column.width : 32;
		cellY = startY + cellH;

		boolean group = false;
		for (int j = R; j < R+C; j ++) {
			StockRow stock = stocks.get(j);
			if (stock.alert.type == 2) {
				if (!scheme.showGroups) continue;
				group = stock.alert.isHidden;
			} else if (group) continue;

			drawCell(Graphics, X, cellY, cellW, cellH, column, stock, j);
			cellY += cellH;
		}
		drawHeader(Graphics, X, 0, cellW, cellH, column, 0);

		Graphics.setColor(scheme.background);
		Graphics.fillRect(cellX + 1, 0, 1024, cellH*(stocks.size()+1));

		return cellX;
	}

	private XColor getValueColor (double Value, XColor Color, boolean Fill) {
		XColor c = Value > 0.0 ? (Fill ? scheme.upFillColor : scheme.upChangeColor) :
				Value < 0.0 ? (Fill ? scheme.downFillColor : scheme.downChangeColor) : scheme.noChangeColor;
		if (Color == null) return c;
		double d = c.difference(Color);
		return d < 0.5 ? c.move(Color.border(), 0.4) : d > 1.0 ? c.move(Color, 0.4) : c;
	}

	private XColor getValueColor (boolean Positive) {
		return Positive ? scheme.upChangeColor : scheme.downChangeColor;
	}

	public boolean hasAlert (int Type, StockRow Stock) {
		if (!Stock.alert.isStock()) return false;
		switch (Type) {
			case 0: return Stock.alert.gain != -3.2E07;
			case 1: return Stock.alert.loss != -3.2E07;
			case 2: return Stock.alert.gainRatio != -3.2E07;
			case 3: return Stock.alert.lossRatio != -3.2E07;
			case 4: return Stock.alert.high != -3.2E07;
			case 5: return Stock.alert.low != -3.2E07;
			case 6: return Stock.alert.volume != -32000000L;
		}
		return false;
	}

	public boolean checkAlert (int Type, StockRow Stock) {
		if (!Stock.alert.isStock() || Stock.quote == null) return false;
		switch (Type) {
			case 0: return Stock.alert.gain <= Stock.alert.gainLoss;
			case 1: return Stock.alert.loss >= Stock.alert.gainLoss;
			case 2: return Stock.alert.gainRatio <= Stock.alert.gainLossRatio;
			case 3: return Stock.alert.lossRatio >= Stock.alert.gainLossRatio;
			case 4: return Stock.alert.high <= Stock.quote.lastPrice;
			case 5: return Stock.alert.low >= Stock.quote.lastPrice;
			case 6: return Stock.alert.volume <= Stock.quote.volume;
		}
		return false;
	}

	private boolean updateAlert (int Type, StockRow Stock) {
		if (!Stock.alert.isStock() || Stock.quote == null) return false;
		PortfolioStock stock = Stock.alert;
		Quote quote = Stock.quote;
		switch (Type) {
			case 0: if (stock.gain == -3.2E07 || !(stock.gain <= stock.gainLoss)) {
				Stock.isGainAlerted = false;
				return false;
			} else if (!Stock.isGainAlerted) {
				Stock.isGainAlerted = true;
				return true;
			} else return false;

			case 1: if (stock.loss == -3.2E07 || !(stock.loss >= stock.gainLoss)) {
				Stock.isLossAlerted = false;
				return false;
			} else if (!Stock.isLossAlerted) {
				Stock.isLossAlerted = true;
				return true;
			} else return false;

			case 2: if (stock.gainRatio == -3.2E07 || !(stock.gainRatio <= stock.gainLossRatio)) {
				Stock.isGainRatioAlerted = false;
				return false;
			} else if (!Stock.isGainRatioAlerted) {
				Stock.isGainRatioAlerted = true;
				return true;
			} else return false;

			case 3: if (stock.lossRatio == -3.2E07 || !(stock.lossRatio >= stock.gainLossRatio)) {
				Stock.isLossRatioAlerted = false;
				return false;
			} else if (!Stock.isLossRatioAlerted) {
				Stock.isLossRatioAlerted = true;
				return true;
			} else return false;

			case 4: if (stock.high == -3.2E07 || !(stock.high <= quote.lastPrice)) {
				Stock.isHighAlerted = false;
				return false;
			} else if (!Stock.isHighAlerted) {
				Stock.isHighAlerted = true;
				return true;
			} else return false;

			case 5: if (stock.low == -3.2E07 || !(stock.low >= quote.lastPrice)) {
				Stock.isLowAlerted = false;
				return false;
			} else if (!Stock.isLowAlerted) {
				Stock.isLowAlerted = true;
				return true;
			} else return false;

			case 6: if (stock.volume == -32000000L || stock.volume > quote.volume) {
				Stock.isVolumeAlerted = false;
				return false;
			} else if (!Stock.isVolumeAlerted) {
				Stock.isVolumeAlerted = true;
				return true;
			} else return false;
		}
		return false;
	}

	private int drawAlert (XGraphics Graphics, XColor Color, int Type, String Text, StockRow Stock, int X, int Y, int H) {
		if (!hasAlert(Type, Stock)) return 0;
		Graphics.setColor(Color.border().move(getValueColor(!checkAlert(Type, Stock)), 0.5));
		Graphics.drawText(Text, X, Y + (H + stockFont.getSize())/2);
		return Graphics.getFont().getWidth(Text, Graphics);
	}

	private void drawBorder (XGraphics Graphics, double Change, int X, int Y, int W, int H) {
		if ((!scheme.showChangeTicks && !scheme.showTickBox) || Change == 0.0) return;
		XColor a = Graphics.getColor(); XColor c = getValueColor(Change, null, true);
		if (scheme.showTickBox) {
			Graphics.setColor(c.move(a, 0.6));
			if (scheme.show3D) Graphics.fill3DRect(X, Y, W, H, true);
			else Graphics.fillRect(X+1, Y+1, W-1, H-1);
		}
		if (scheme.showChangeTicks) {
			Graphics.setColor(c);
			Graphics.drawRect(X+1, Y+1, W-2, H-2);
			Graphics.setColor(a);
		}
	}

	private void drawHeader (XGraphics Graphics, int X, int Y, int W, int H, StockColumn Column, int Index) {
		Graphics.setFont(headerFont);
		Graphics.setColor(isPressed && (Index == resizeColumn || Index == moveColumn) ? scheme.activeHeaderColor : scheme.headerColor);
		if (scheme.show3D) Graphics.fill3DRect(X, Y, W, H, true);
		else {
			Graphics.fillRect(X, Y, W, H);
			if (scheme.showGrid || activeColumn >= 0) {
				Graphics.setColor(scheme.gridLineColor);
				Graphics.drawRect(X, Y, W, H);
			}
		}
		if (Column == sortBy) {
			int s = cellHeight/8;
			int j = cellHeight/5;
			int k = cellHeight/5;
			Graphics.setColor(scheme.headerColor.derive(0.4, true));
			if (sortBack) Graphics.fillPolygon(new double[][] {{X+s, Y+s+k}, {X+s+j, Y+s}, {X+s+j*2, Y+s+k}}, 0, 3);
			else Graphics.fillPolygon(new double[][] {{X+s, Y+s}, {X+s+j, Y+s+k}, {X+s+j*2, Y+s}}, 0, 3);
		}
		Graphics.setColor(scheme.headerTextColor);
		XString text = Column.name;
		int width = Graphics.getFont().getWidth(text, Graphics);
		if (Column.id == StockField.FIELD_SYMBOL.id) {
			int w = Column.width > 32 ? Column.width : 32;
			while (width > w && !text.isEmpty()) {
				text = text.cut(0, text.size()-1);
				width = Graphics.getFont().getWidth(text, Graphics);
			}
		}
		Graphics.drawText(text, Column.id != StockField.FIELD_SYMBOL.id && Column.id != StockField.FIELD_DESCRIPTION.id && Column.id != StockField.FIELD_TEXT_BOX.id ?
				(W > width+H ? X+W-width-H : X+1) : X+4,
				Y + (H + headerFont.getSize())/2);
		if (activeColumn == Index && activeColumn != 0) {
			int j = cellHeight*7/20;
			Graphics.setColor(scheme.headerColor.derive(-0.05, true));
			Graphics.fillRect(X+W-cellHeight+1, 1, cellHeight-1, cellHeight-1);
			Graphics.setColor(Column.isClose ? scheme.activeLineColor : scheme.headerTextColor);
			Graphics.drawLine(X+W-cellHeight+j, j, X+W-j, cellHeight-j);
			Graphics.drawLine(X+W-cellHeight+j, cellHeight-j, X+W-j, j);
		}
	}

	private void drawCell (XGraphics Graphics, int X, int Y, int W, int H, StockColumn Column, StockRow Stock, int Index) {

		if (Column.id == StockField.FIELD_SYMBOL.id) Stock.bounds.set(X, Y, W, H);
		XColor a = Stock.alert.type == 2 ? scheme.groupColor : Index == activeRow ? scheme.activeLineColor : Stock.hasAlert && scheme.highlightAlert && isBlink ? scheme.alertColor :
				Stock.hasAlert && scheme.highlightAlert ? scheme.alertColor.derive(-0.15, true) : Column.id != StockField.FIELD_SYMBOL.id ?
				(Index % 2 == 0 ? scheme.line1Color : scheme.line2Color) : Stock.alert.isStock() && Stock.quote != null && !Stock.quote.isValid ? scheme.invalidColor :
				(Index % 2 == 0 ? scheme.symbol1Color : scheme.symbol2Color);
		if (Index == overRow && Index != activeRow) a = a.move(scheme.activeLineColor, 0.2);
		Graphics.setColor(a);
		if (Stock.alert.type == 2) {
			Graphics.fillRect(X, Y, W, H);
			if (Column.id == StockField.FIELD_SYMBOL.id) {
				Graphics.setColor(a.derive(0.3, true));
				Graphics.fillOval(X+H/4, Y+H/4, H/2+1, H/2+1);
				Graphics.setColor(a);
				Graphics.drawLine(X+H/4+2, Y+H/2, X+H*3/4-2, Y+H/2);
				if (Stock.alert.isHidden) Graphics.drawLine(X+H/2, Y+H/4+2, X+H/2, Y+H*3/4-2);
			}
		} else if (scheme.show3D) Graphics.fill3DRect(X, Y, W, H, true);
		else {
			Graphics.fillRect(X, Y, W, H);
			if (scheme.showGrid) {
				Graphics.setColor(scheme.gridLineColor);
				Graphics.drawRect(X, Y, W, H);
			}
			Graphics.setColor(a);
		}

		if (scheme.showGroups) {
			boolean l = Column.id == StockField.FIELD_SYMBOL.id;
			boolean r = !columns.isEmpty() && columns.get(columns.size()-1) == Column;
			boolean t = Index == 0 || Stock.alert.type == 2;
			boolean b = Index == stocks.size()-1 || Stock.alert.type == 2 && Stock.alert.isHidden;
			if (l || r || t || b) {
				Graphics.setColor(scheme.groupColor.derive(0.4, true));
				if (l) Graphics.drawLine(X, Y, X, Y + H-1);
				if (r) Graphics.drawLine(X+W, Y, X+W, Y + H-1);
				if (t) Graphics.drawLine(X, Y, X+W, Y);
				if (b) Graphics.drawLine(X, Y + H-1, X+W, Y + H-1);
				Graphics.setColor(a);
			}
		}

		if (Stock.alert.type != 4 && (Stock.quote != null || Column.id == StockField.FIELD_SYMBOL.id)) {

			Quote quote = Stock.quote;
			Graphics.setFont(Column.id == StockField.FIELD_SYMBOL.id ? headerFont : stockFont);

			if (Column.id == StockField.FIELD_LAST_PRICE.id) drawBorder(Graphics, quote.changeDirection, X, Y, W, H);
			else if (Column.id == StockField.FIELD_LAST_CHANGE.id) drawBorder(Graphics, quote.changeDirection, X, Y, W, H);
			else if (Column.id == StockField.FIELD_LAST_RATIO.id) drawBorder(Graphics, quote.changeDirection, X, Y, W, H);

			else if (Column.id == StockField.FIELD_POST_PRICE.id) drawBorder(Graphics, quote.postDirection, X, Y, W, H);
			else if (Column.id == StockField.FIELD_POST_CHANGE.id) drawBorder(Graphics, quote.postDirection, X, Y, W, H);
			else if (Column.id == StockField.FIELD_POST_RATIO.id) drawBorder(Graphics, quote.postDirection, X, Y, W, H);

			else if (Column.id == StockField.FIELD_RECENT_PRICE.id) drawBorder(Graphics, quote.recentDirection, X, Y, W, H);
			else if (Column.id == StockField.FIELD_RECENT_CHANGE.id) drawBorder(Graphics, quote.recentDirection, X, Y, W, H);
			else if (Column.id == StockField.FIELD_RECENT_RATIO.id) drawBorder(Graphics, quote.recentDirection, X, Y, W, H);

			else if (Column.id == StockField.FIELD_BID_PRICE.id) drawBorder(Graphics, quote.bidPriceDirection, X, Y, W, H);
			else if (Column.id == StockField.FIELD_BID_SIZE.id) drawBorder(Graphics, quote.bidSizeDirection, X, Y, W, H);
			else if (Column.id == StockField.FIELD_ASK_PRICE.id) drawBorder(Graphics, quote.askPriceDirection, X, Y, W, H);
			else if (Column.id == StockField.FIELD_ASK_SIZE.id) drawBorder(Graphics, quote.askSizeDirection, X, Y, W, H);

			else if (Column.id == StockField.FIELD_HIGH.id) { if (quote.high != 0.0 && quote.high <= quote.lastPrice) drawBorder(Graphics, 1.0, X, Y, W, H); }
			else if (Column.id == StockField.FIELD_LOW.id) { if (quote.low != 0.0 && quote.low >= quote.lastPrice) drawBorder(Graphics, -1.0, X, Y, W, H); }

			else if (Column.id == StockField.FIELD_YEAR_HIGH.id) { if (quote.yearHigh != 0.0 && quote.yearHigh <= quote.lastPrice) drawBorder(Graphics, 1.0, X, Y, W, H); }
			else if (Column.id == StockField.FIELD_YEAR_LOW.id) { if (quote.yearLow != 0.0 && quote.yearLow >= quote.lastPrice) drawBorder(Graphics, -1.0, X, Y, W, H); }

			else if (Column.id == StockField.FIELD_BID.id) {
				int b = quote.bidSize < LEVEL_SIZE_MAX ? W*quote.bidSize/LEVEL_SIZE_MAX : W;
				Graphics.setColor(a.move(scheme.upChangeColor, 0.4));
				Graphics.fillRect(X+W-b, Y, b, H);
				Graphics.setColor(a);
			} else if (Column.id == StockField.FIELD_ASK.id) {
				int b = quote.askSize < LEVEL_SIZE_MAX ? W*quote.askSize/LEVEL_SIZE_MAX : W;
				Graphics.setColor(a.move(scheme.downChangeColor, 0.4));
				Graphics.fillRect(X+W-b, Y, b, H);
				Graphics.setColor(a);
			}


			else if (Column.id == StockField.FIELD_TREND.id) {
				int l = (W-4)/10;
				for (int i = 0; i < quote.changeTrend.size(); i ++) {
					Graphics.setColor(getValueColor(quote.changeTrend.get(i) == '+' ? 1.0 : quote.changeTrend.get(i) == '-' ? -1.0 : 0.0, null, true));
					Graphics.fillRect(X+2 + l*i, Y+2, l-1, H-3);
				}
				return;
			} else if (Column.id == StockField.FIELD_CHANGE_GAUGE.id) {
				int w = quote.changeRatio > 0.0 ? (int)((W-4)*quote.changeRatio*10.0) : (int)((4-W)*quote.changeRatio*10.0);
				if (w > W-4) w = W-4;
				Graphics.setColor(getValueColor(quote.changeRatio, null, true));
				Graphics.drawRect(X+2, Y+2, W-4, H-4);
				Graphics.fillRect(quote.changeRatio > 0.0 ? X+2 : X+W-2-w, Y+2, w, H-4);
				return;
			} else if (Column.id == StockField.FIELD_ALERTS.id) {
				X += 4;
				int x = X + drawAlert(Graphics, a, 0, "MG ", Stock, X, Y, H);
				x += drawAlert(Graphics, a, 1, "ML ", Stock, x, Y, H);
				x += drawAlert(Graphics, a, 2, "MPG ", Stock, x, Y, H);
				x += drawAlert(Graphics, a, 3, "MPL ", Stock, x, Y, H);
				x += drawAlert(Graphics, a, 4, "HP ", Stock, x, Y, H);
				x += drawAlert(Graphics, a, 5, "LP ", Stock, x, Y, H);
				x += drawAlert(Graphics, a, 6, "MV ", Stock, x, Y, H);
				return;

			} else if (Column.id == StockField.FIELD_TICK_ARROW.id) {
				int x = W < H/2 ? X : X + (W-H/2)/2;
				int w = W < H/2 ? W : H/2;
				if (quote.priceDirection == 0) return;
				double[][] p = new double[][] {
						{x + w/2, Y+4},
						{x + w, Y+H/2},
						{x + w*3/4, Y+H/2},
						{x + w*3/4, Y+H-4},
						{x + w/4 + 1, Y+H-4},
						{x + w/4 + 1, Y+H/2},
						{x, Y+H/2}
				};
				if (quote.priceDirection < 0)
					for (int i = 0; i < p.length; i ++)
						p[i][1] = Y+H - (p[i][1]-Y);
				Graphics.setColor(getValueColor(quote.priceDirection, null, true));
				Graphics.fillPolygon(p, 0, p.length);
				return;

			} else if (Column.id == StockField.FIELD_NEWS.id) {
				if (Stock.alert.type == 3 || !Stock.quote.isValid) return;
				Graphics.setColor(a.derive(0.1, true));
				Graphics.fillRoundRect(X+2, Y+2, W-4, H-4, H-4, H-4);
				Graphics.setFont(Graphics.getFont().derive(0, 1));
				Graphics.setColor(a.border());
				Graphics.drawTextAligned("N", X+1, Y-1, W, H, 2, 2);
				return;
			}

			a = Graphics.getColor();
			if (a == scheme.line1Color || a == scheme.line2Color || Column.id == StockField.FIELD_SYMBOL.id) a = null;
			Graphics.setColor(Stock.alert.type == 2 ? scheme.groupTextColor : (Column.id == StockField.FIELD_LAST_CHANGE.id ||
					Column.id == StockField.FIELD_LAST_RATIO.id || ((Column.id == StockField.FIELD_BID_PRICE.id || Column.id == StockField.FIELD_ASK_PRICE.id) && quote.change != 0.0)) ?
					getValueColor(quote.change, a, false) : Column.id == StockField.FIELD_POST_CHANGE.id ||
					Column.id == StockField.FIELD_POST_RATIO.id ? getValueColor(quote.postChange, a, false) :
					Column.id == StockField.FIELD_RECENT_CHANGE.id ||
							Column.id == StockField.FIELD_RECENT_RATIO.id ? getValueColor(quote.recentChange, a, false) :
							Column.id == StockField.FIELD_IMBALANCE.id || Column.id == StockField.FIELD_IMBALANCE_TIME.id ? getValueColor(quote.imbalance, a, false) :
									Column.id == StockField.FIELD_GAIN_LOSS.id ? getValueColor(Stock.alert.gainLoss, a, false) :
											Column.id == StockField.FIELD_GAIN_LOSS_TODAY.id ? getValueColor(Stock.alert.gainLossToday, a, false) :
													Column.id == StockField.FIELD_GAIN_LOSS_SHARE.id ? getValueColor(Stock.alert.gainLossShare, a, false) :
															Column.id == StockField.FIELD_GAIN_LOSS_RATIO.id ? getValueColor(Stock.alert.gainLossRatio, a, false) :
																	scheme.showDayChange && quote != null && quote.change != 0.0 ? getValueColor(quote.change, a, false) :
																			Index % 2 == 0 ? scheme.text1Color : scheme.text2Color);

			XString text = display(Column, Stock);
			int width = Graphics.getFont().getWidth(text, Graphics);
			if (Column.id == StockField.FIELD_SYMBOL.id) {
				if (Stock.alert.type != 2 || Y < H*3/4) {
					int w = Column.width > 32 ? Column.width : 32;
					while (width > w && !text.isEmpty()) {
						text = text.cut(0, text.size()-1);
						width = Graphics.getFont().getWidth(text, Graphics) + (Stock.alert.type == 2 ? H+4 : 2);
					}
				}
			} else if (Column.id == StockField.FIELD_TEXT_BOX.id) {
				if (Index == activeRow) Graphics.drawLine(X+4, Y + (H + stockFont.getHeight())/2 + 2,
						X+4 + (text.isEmpty() ? W-8 : width-4), Y + (H + stockFont.getHeight())/2 + 2);
			} else if (Column.id != StockField.FIELD_DESCRIPTION.id && W > width+4) {
				X += W-width-4;
			}
			Graphics.drawText(text, Stock.alert.type == 2 ? X+H+4 : X+2, Y + (H + stockFont.getHeight())/2);
		}
	}

	private int getColumn (int X) {
		if (X < startX || columns.isEmpty()) return -1;
		if (X <= columns.get(0).width && !scheme.fitStocks) return 0;
		X -= startX;
		int c = partCount();
		int xPos = 0;
		for (int k = 0; k < c; k ++)
			for (int i = 0; i < columns.size(); i ++) {
				StockColumn column = columns.get(i);
				int width = column.width > 32 ? column.width : 32;
				if (X >= xPos && X <= xPos + width) {
					column.isClose = X > xPos + width - cellHeight;
					return i;
				}
				xPos += width;
			}
		return -1;
	}

	private int getRow (int X, int Y) {
		boolean group = false;
		int width = tableWidth();
		for (int i = 0; i < stocks.size(); i ++) {
			StockRow stock = stocks.get(i);
			if (stock.alert.type == 2)
				if (scheme.showGroups) group = stock.alert.isHidden;
				else continue;
			else if (group) continue;
			if (X > stock.bounds.x && X < stock.bounds.x+width && Y > stock.bounds.y && Y < stock.bounds.y+stock.bounds.h) return i;
		}
		return -1;
	}

	private void sortStocks () {

		boolean sorted = false;
		if (sortBy == null || sortGroup != scheme.showGroups) {
			sortGroup = scheme.showGroups;
			for (int i = 0; i < stocks.size() && !sorted; i ++) {
				sorted = true;
				for (int j = 0; j < stocks.size()-1; j++) {
					StockRow stockA = stocks.get(j);
					StockRow stockB = stocks.get(j+1);
					if (stockA.id > stockB.id) {
						stocks.set(stockB, j);
						stocks.set(stockA, j+1);
						sorted = false;
					}
				}
			}
			if (sortBy == null) { redraw(); return; }
		}

		sorted = false;
		for (int i = 0; i < stocks.size() && !sorted; i ++) {
			sorted = true;
			for (int j = 0; j < stocks.size()-1; j++) {
				StockRow stockA = stocks.get(j);
				if (!stockA.alert.isStock() || sortBy.id != StockField.FIELD_SYMBOL.id && stockA.quote == null) continue;
				int x = j+1;
				StockRow stockB = stocks.get(x);
				if (scheme.showGroups && stockB.alert.type == 2) continue;
				while (stockB != null && (!stockB.alert.isStock() || sortBy.id != StockField.FIELD_SYMBOL.id && stockB.quote == null)) {
					x ++;
					if (x >= stocks.size()) { stockB = null; break; }
					stockB = stocks.get(x);
					if (scheme.showGroups && stockB.alert.type == 2) { stockB = null; break; }
				}
				if (stockB != null && x < stocks.size()) {
					int result = StockField.compare(sortBy, stockA.alert.symbol, stockA.quote, stockA.alert, stockB.alert.symbol, stockB.quote, stockB.alert);
					if (sortBack ? result < 0 : result > 0) {
						stocks.set(stockB, j);
						stocks.set(stockA, x);
						sorted = false;
					}
				}
			}
		}
		redraw();
	}

	private void reorderPortfolio () {
		portfolio.isSilent = true;
		for (int i = 0; i < stocks.size(); i ++)
			portfolio.erase(stocks.get(i).alert);
		for (int i = 0; i < stocks.size(); i ++)
			portfolio.add(stocks.get(i).alert);
		portfolio.isSilent = false;
		PortfolioStore.getInstance().notifyStockOrder(portfolio, null);
	}

	private void removeCQGSymbol (PortfolioStock Stock) {
		if (Stock == null) return;
		XString symbol = Stock.symbol;
		if (symbol == null) return;
		String str = symbol.getNative();
		Connection.getInstance().removeCQGSymbol(str);
	}

	private void handleStockClick (StockColumn Column, StockRow Stock, int activeRow) {
		if (Stock.alert.type == 2) {
			Stock.alert.isHidden = !Stock.alert.isHidden;
			PortfolioStore.getInstance().notifyStockChanged(portfolio, Stock.alert);
			redraw();
		} else if (Column.id == StockField.FIELD_SYMBOL.id) {
			if (Stock.alert.isStock() && Stock.quote != null && Stock.quote.isValid)
				OneModule.get().setSymbol(Stock.alert.symbol, true);
		} else if (Column.id == StockField.FIELD_TEXT_BOX.id) {
			this.activeRow = activeRow;
			textRow = Stock;
			XDialog.askString(this, Stock.alert.symbol, "Enter custom text", Stock.alert.text, "stockText", this);
		} else if (Column.id == StockField.FIELD_NEWS.id) {
			if (Stock.alert.isStock() && Stock.quote != null && Stock.quote.isValid)
				OneModule.get().launch(5, Stock.alert.symbol);
		}
	}

	public void portfolioChanged (Portfolio Portfolio) {
		if (portfolio != Portfolio) return;
		for (int i = 0; i < stocks.size(); i ++) update(stocks.get(i), i == stocks.size()-1);
		PortfolioStore.getInstance().updatePortfolios(false);
	}

	public void stockAdded (Portfolio Portfolio, PortfolioStock Stock) {
		if (portfolio != Portfolio) return;
		StockRow row = new StockRow(portfolio.index(Stock), module, portfolio, Stock, this);
		stocks.insert(row, row.id);
		if (row.alert.isStock()) Connection.getInstance().addQuoteListener(row.alert.symbol, row);
		if (sortBy != null) sortStocks(); else redraw();
		PortfolioStore.getInstance().updatePortfolios(false);
	}

	public void stockRemoved (Portfolio Portfolio, PortfolioStock Stock) {
		removeCQGSymbol(Stock);
		if (portfolio != Portfolio) return;
		StockRow row = null;
		for (int i = 0; i < stocks.size() && row == null; i ++)
			if (Stock == stocks.get(i).alert) row = stocks.get(i);
		if (row == null) return;
		for (int i = 0; i < stocks.size(); i ++)
			if (stocks.get(i).id > row.id) stocks.get(i).id --;
		stocks.erase(row);
		total.update(stocks);
		if (row.alert.isStock()) Connection.getInstance().removeQuoteListener(row.alert.symbol, row);
		redraw();
		PortfolioStore.getInstance().updatePortfolios(false);
	}

	public void stockChanged (Portfolio Portfolio, PortfolioStock Stock) {
		if (portfolio != Portfolio) return;
		for (int i = 0; i < stocks.size(); i ++) {
			StockRow row = stocks.get(i);
			if (row.alert == Stock) { update(row, true); break; }
		}
		PortfolioStore.getInstance().updatePortfolios(false);
	}

	public void stockOrder (Portfolio Portfolio, PortfolioStock Stock) {
		if (portfolio != Portfolio) return;
		XArray<StockRow> stock = new XArray<>();
		for (int i = 0; i < stocks.size(); i ++)
			stock.add(stocks.remove(i --));
		for (int i = 0; i < portfolio.size(); i ++) {
			PortfolioStock alert = portfolio.get(i);
			for (int j = 0; j < stock.size(); j ++) {
				StockRow row = stock.get(j);
				if (row.alert == alert) {
					row.id = i;
					stocks.add(row);
					stock.remove(j);
					break;
				}
			}
		}
		if (sortBy != null) sortStocks(); else redraw();
		PortfolioStore.getInstance().updatePortfolios(false);
	}

	public void onTimer (XString ID, long Timing, boolean Final) {
		if (ID.isEqual("blink")) { isBlink = !isBlink; redraw(); }
	}

	public void onAction (XString ID, XComponent Component, XEvent Event) {
		if (ID.isEqual("columnRemove")) {
			if (clickColumn < 0 || clickColumn >= columns.size()) return;
			StockColumn column = columns.get(clickColumn);
			for (int i = 0; i < COLUMNS_FULL_SORTED.size(); i ++)
				if (column.id == COLUMNS_FULL_SORTED.get(i).id) {
					customColumnMenu.get(i).setChecked(false);
					break;
				}
			columns.remove(clickColumn);
			activeColumn = -1;
			clickColumn = -1;
		} else if (ID.isEqual("columnManage")) {
			module.getScheme().getWindow().show(1);
		} else if (ID.isEqual("alerts")) {
			new PortfolioStockManager(module, null, false).setVisible(true, module);
		} else if (ID.isEqual("stockText")) {
			StockRow row = textRow;
			if (row != null) {
				XString text = (XString)Event.parameter;
				row.alert.text = (text != null && text.size() >= 128 ?
						text.cut(0, 128) : text);
				if (sortBy != null && sortBy.id == StockField.FIELD_TEXT_BOX.id) sortStocks(); else redraw();
			}
		} else if (ID.starts("column:")) {
			int i = XStringParser.afterInteger(ID, ':');
			if (!customColumnMenu.get(i).getChecked()) {
				for (int j = 0; j < columns.size(); j ++)
					if (columns.get(j).id == COLUMNS_FULL_SORTED.get(i).id) {
						columns.remove(j);
						break;
					}
			} else {
				columns.insert(new StockColumn(COLUMNS_FULL_SORTED.get(i), this, true), clickColumn);
			}
			redraw();
		} else if (ID.starts("columns:")) {
			int i = XStringParser.afterInteger(ID, ':');
			buildColumns(COLUMNS_PRESET_ARRAYS[i]);
		}
	}

	public void onEnter (XString ID, XComponent Component, XEvent Event) {
	}

	public void onExit (XString ID, XComponent Component, XEvent Event) {
		activeRow = -1;
		activeColumn = -1;
		redraw();
	}

	public void onPress (XString ID, XComponent Component, XEvent Event) {
		isPressed = true;
		dragX = Event.x;
		dragY = Event.y;
		overRow = -1;
		moveRow = -1;
		moveColumn = -1;
		resizeColumn = -1;
		activeColumn = -1;
		if (dragY < cellHeight) {
			if (columns.isEmpty() || scheme.fitStocks || dragX >= columns.get(0).width + RESIZE_OFFSET) {
				int c = partCount();
				int xPos = startX;
				for (int k = 0; k < c && resizeColumn < 0 && moveColumn < 0; k ++)
					for (int i = 0; i < columns.size(); i ++) {
						StockColumn column = columns.get(i);
						xPos += column.width > 32 ? column.width : 32;
						if (xPos - RESIZE_OFFSET < dragX && xPos + RESIZE_OFFSET > dragX) {
							resizeColumn = i;
							break;
						} else if (xPos - RESIZE_OFFSET > dragX) {
							moveColumn = i;
							break;
						}
					}
			} else if (dragX > columns.get(0).width - RESIZE_OFFSET) resizeColumn = 0;
			if (columns.isEmpty() || moveColumn == 0) moveColumn = -1;
			if (resizeColumn >= 0 || moveColumn >= 0) redraw();
		} else {
			moveRow = getRow(dragX, dragY);
			StockRow stock = moveRow >= 0 && moveRow < stocks.size() ? stocks.get(moveRow) : null;
			if (stock != null) {
				moveCount = 1;
				if (stock.alert.type == 2)
					for (int i = moveRow + 1; i < stocks.size() && stocks.get(i).alert.type != 2; i ++)
						moveCount ++;
			}
		}
		if (moveColumn >= 0 || moveRow >= 0) setCursor(2);
	}

	public void onRelease (XString ID, XComponent Component, XEvent Event) {
		isPressed = false;
		setCursor(0);
		if (Event.isPrimary && Event.isShort && Event.y < cellHeight && resizeColumn < 0) {
			clickColumn = activeColumn = getColumn(Event.x);
			if (clickColumn < 0) return;
			if (activeColumn != 0 && columns.get(activeColumn).isClose) {
				onAction(new XString("columnRemove"), columnMenu, null);
				redraw();
				return;
			}
			if (sortBy != null && columns.get(clickColumn) == sortBy) {
				if (sortBack) {
					sortBy = null;
					sortBack = false;
				} else sortBack = true;
			} else {
				sortBy = columns.get(clickColumn);
				sortBack = false;
			}
			sortStocks();
			return;
		}
		if (resizeColumn >= 0) {
			StockColumn column = columns.get(resizeColumn);
			if (column.width < 32) column.width = 32;
			resizeColumn = -1;
			redraw();
		}
		if (moveColumn >= 0) {
			moveColumn = -1;
			redraw();
		}
		if (moveRow >= 0 || overRow >= 0) {
			overRow = -1;
			moveRow = -1;
			redraw();
		}
		if (Event.isShort && Event.isPrimary && Event.count < 2) {
			if (Event.y >= cellHeight) {
				int column = getColumn(Event.x);
				int row = getRow(Event.x, Event.y);
				if (column >= 0 && row >= 0)
					handleStockClick(columns.get(column), stocks.get(row), row);
			}
		} else if (Event.isShort) {
			if (Event.y >= cellHeight) {
				activeRow = getRow(Event.x, Event.y);
				if (activeRow >= 0) {
					menuRow = activeRow;
					stocks.get(menuRow).menu.setVisible(true, this, Event.x, Event.y);
				}
			} else {
				clickColumn = activeColumn = getColumn(Event.x);
				columnMenu.setVisible(true, this, Event.x, Event.y);
			}
		}
		if (orderChanged) { reorderPortfolio(); orderChanged = false; }
	}

	public void onMove (XString ID, XComponent Component, XEvent Event) {

		boolean resize = false;
		if (Event.y < cellHeight) {
			int x = Event.x;
			if (columns.isEmpty() || scheme.fitStocks || x >= columns.get(0).width + RESIZE_OFFSET) {
				int c = partCount();
				int xPos = startX;
				for (int k = 0; k < c && !resize; k ++)
					for (int i = 0; i < columns.size(); i ++) {
						StockColumn column = columns.get(i);
						xPos += column.width > 32 ? column.width : 32;
						if (xPos - RESIZE_OFFSET < x && xPos + RESIZE_OFFSET > x) {
							resize = true;
							break;
						} else if (xPos - RESIZE_OFFSET > x) break;
					}
			} else if (x > columns.get(0).width - RESIZE_OFFSET) resize = true;
		}
		if (resize && getCursor() != 7) setCursor(7);
		else if (!resize && getCursor() == 7) setCursor(0);

		boolean wasClose = activeColumn >= 0 && activeColumn < columns.size() ? columns.get(activeColumn).isClose : false;
		int activeR = Event.y >= cellHeight ? getRow(Event.x, Event.y) : -1;
		int activeC = Event.y < cellHeight ? getColumn(Event.x) : -1;

		if (activeColumn != activeC || activeRow != activeR ||
				(activeColumn >= 0 && columns.get(activeColumn).isClose != wasClose)) {
			activeColumn = activeC;
			activeRow = activeR;
			if (activeColumn >= 0) {
				setTooltip(null);
				setHint(columns.get(activeColumn).description);
			} else {
				StockRow row = activeRow >= 0 ? stocks.get(activeRow) : null;
				stockTip.setStock(row != null ? row.quote : null, row != null ? row.bounds : null);
				setTooltip(!scheme.showStockInfo || row == null || row.quote == null || !row.quote.isValid ||
						(menuRow >=0 && menuRow < stocks.size() && stocks.get(menuRow).menu.getVisible()) ? null : stockTip);
			}
			redraw();
		}
	}

	public void onDrag (XString ID, XComponent Component, XEvent Event) {

		if (resizeColumn >= 0 && dragX != Event.x) {
			columns.get(resizeColumn).width += Event.x - dragX;
			redraw();
		}
		if (moveColumn >= 0 && dragX != Event.x) {
			int newColumn = getColumn(Event.x);
			if (moveColumn != newColumn && newColumn > 0) {
				StockColumn columnA = columns.get(moveColumn);
				StockColumn columnB = columns.get(newColumn);
				columns.set(columnA, newColumn);
				columns.set(columnB, moveColumn);
				// undo the swap if the pointer would no longer be over the moved column
				if (getColumn(Event.x) != newColumn) {
					columns.set(columnB, newColumn);
					columns.set(columnA, moveColumn);
				} else {
					moveColumn = newColumn;
					redraw();
				}
			}
		}
		if (moveRow >= 0 && dragY != Event.y) {
			int newRow = getRow(Event.x, Event.y);
			StockRow stockA = stocks.get(moveRow);
			if (stockA.alert.type == 2) {
				StockRow stockB = stocks.get(newRow);
				if (stockB == null || stockB.alert.type == 2) {
					if (stockB == null || stockB == stockA) newRow = -1;
					else if (newRow > moveRow) {
						for (int i = newRow + 1; i < stocks.size() && stocks.get(i).alert.type != 2; i ++)
							newRow ++;
						newRow -= moveCount-1;
					}
				} else if (moveCount > 1) newRow = -1;
			}
			if (moveRow != newRow && newRow >= 0) {
				XArray<StockRow> move = new XArray<>();
				for (int i = 0; i < moveCount; i ++)
					move.add(stocks.remove(moveRow));
				for (int i = 0; i < moveCount; i ++)
					stocks.insert(move.remove(0), newRow + i);
				activeRow = newRow;
				moveRow = newRow;
				orderChanged = true;
				if (sortBy != null) { sortBy = null; sortBack = false; }
				for (int i = 0; i < stocks.size(); i ++) stocks.get(i).id = i;
				redraw();
			} else {
				int over = getRow(Event.x, Event.y);
				if (overRow != over) {
					overRow = over;
					redraw();
				}
			}
		}
		dragX = Event.x;
		dragY = Event.y;
	}

	public void onScroll (XString ID, XComponent Component, XEvent Event) {
		if (Component == this) {
			barV.setScroll(barV.getScroll() + barV.getStep() * Event.scroll);
		} else if (Component == barH) {
			startX = (int)(- fullWidth()*barH.getScroll());
			redraw();
		} else if (Component == barV) {
			startY = (int)(- fullHeight()*barV.getScroll());
			redraw();
		}
	}
}
