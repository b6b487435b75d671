/*
 * Split pane for analyst earnings estimates: on the left, a list of terms taken from the data
 * processor's meta data, headed by an HTML prompt row; on the right, an HTML label in a short
 * scroll pane stacked above a chart. Selecting a term runs valueChanged and displayData, which
 * request that term's data map from the processor, rebuild the label and redraw the chart. The
 * chart plots type 2 values as its main series, with every non-empty series of types 6, 7, 5, 3, 4
 * and 2 added as extra lists. dataMap, meta and labelText hold the current state shared by these
 * methods, and reset, clear and updateScheme act on it.
 */
package com.evveren.module.earningEstimate;

import com.evveren.connection.cqg.StringUtil;
import com.evveren.module.Module;
import com.evveren.module.earningEstimate.EarningEstimateDataProcessor.EarningEstimateData;
import com.evveren.module.earningEstimate.EarningEstimateDataProcessor.EarningEstimateDataList;
import com.evveren.module.earningEstimate.EarningEstimateDataProcessor.EarningEstimateMap;
import com.evveren.module.earningEstimate.EarningEstimateDataProcessor.EarningEstimateMetaData;
import com.evveren.module.earningEstimate.EarningEstimateDataProcessor.EarningEstimateMetaDataList;
import com.evveren.module.futureChain.FuturesChainChart.Data;
import com.evveren.module.futureChain.FuturesChainChart.ExtraDataList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EarningEstimatePanel extends JSplitPane implements ListSelectionListener{
	
	/**
	 * Row under the mouse, or -1 when the pointer is outside the list; the cell renderer reads it
	 * to paint the hover style.
	 */
	private int mHoveredJListIndex = -1;
	
	public EarningEstimatePanel (EarningEstimateModule module, EarningEstimateScheme scheme, Module sector){
		super();
		this.module=module;
		this.scheme=scheme;
		dataProcessor = new EarningEstimateDataProcessor();
	    
		this.setBackground(scheme.background.getNative());
		
		//create & display search data.
		list = this.getMetaDataJList();
		list.setBackground(scheme.background.getNative());
		list.setSelectionBackground(Color.white);
		list.setForeground(scheme.headerTextColor.getNative());
		list.setSelectionForeground(Color.BLUE);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Index 0 is the prompt row; it is selected before the listener is added, so no
		// valueChanged runs during construction.
		list.setSelectedIndex(0);
		list.addListSelectionListener(this);
		
		metaSection = new JScrollPane(list);
		int maxLabelLength=this.maxLabelLength;
		label = new JLabel();
		labelText=new LabelText();
		panel = new JPanel();
		label.setFont(new Font("Arial", Font.PLAIN, 18));
		label.setForeground(Color.GREEN);
		label.setBackground(scheme.background.getNative());
		label.setHorizontalAlignment(JLabel.LEFT);
		FontMetrics fontMetrics = this.getFontMetrics(list.getFont());
		// Minimum width of the term list is the longest label length times the width of "a", for
		// example 22 characters at 7 pixels gives 154 pixels; with no meta data it stays 0.
		int width=maxLabelLength*fontMetrics.stringWidth("a");
		Dimension dimension = new Dimension(width, 700);
		metaSection.setMinimumSize(dimension);
		panel.setMaximumSize(new Dimension(3000, 50));
		panel.setBackground(scheme.background.getNative());
		panel.add(label);
		//need to draw the empty chart.
		chart = new EarningEstimateChart();
		chart.clearScreen();
		chart.setBackground(scheme.background.getNative());
		jspane=new JScrollPane(panel,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The 50-pixel maximum height caps the label area in the vertical BoxLayout, so the chart
		// below takes the remaining height.
		jspane.setMaximumSize(new Dimension(3000, 50));
		jspane.setViewportBorder(null);
		jspane.setBorder(null);
		dataSection = new Container();
		dataSection.setBackground(scheme.background.getNative());
		dataSection.add(jspane);
		dataSection.add(chart);
		dataSection.setLayout(new BoxLayout(dataSection,BoxLayout.Y_AXIS));
		//add section to panel
		add(metaSection,JSplitPane.LEFT);
		add(dataSection,JSplitPane.RIGHT);
		this.setOneTouchExpandable(true);
	}
	
	/**
	 * load default data into chart
	 */
	public void loadDefault(){
		dataProcessor.clearData();
		String l_symbol=module.getSymbol();
		dataProcessor.setTicker(l_symbol);
		String l_term=null;
		// A null term is passed, so the processor picks which term to load.
		dataMap=dataProcessor.requestData(l_term);
		// If this changes the selection, valueChanged runs displayData for the first term, which
		// replaces dataMap, so the null check below sees that result.
		list.setSelectedIndex(1);
	    if(dataMap!=null){
			list.setSelectedValue(dataMap.getTermLabel(), true);
		}
	    // Scrolls so that the row above the selection stays visible too.
	    list.ensureIndexIsVisible(list.getSelectedIndex()-1);//id-1 to make span
		drawChart();
	    
	}
	
	public void reset() {
		// Selecting the prompt row makes valueChanged return at its type check, so meta keeps the
		// last term chosen.
		list.setSelectedIndex(0);
		label.setText("");
		chart.clearScreen();
		clear();
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void valueChanged(ListSelectionEvent e) {
		JList<Object> list=(JList<Object>)e.getSource();
		Object obj = list.getSelectedValue();
			// A cleared selection forgets the current term, so updateScheme will not redisplay it.
			if(obj==null) {
				meta=null;
				return;
			}
		if(!(obj instanceof EarningEstimateMetaData)){
			return;
		}
		EarningEstimateMetaData selectedObj=(EarningEstimateMetaData)obj;
		meta=selectedObj;
		displayData(selectedObj);
	}
	
	private void displayData(EarningEstimateMetaData obj){
		String term=obj.getTerm();
		String termLabel=obj.getTermLabel();
		System.out.println("EarningEstimatePanel symbol="+dataProcessor.getTicker()+",term="+term);
		dataMap=dataProcessor.requestData(term);
		if(dataMap == null) {
			System.out.println(" EarningEstimatePanel DataMap is null.");
		}else {
			System.out.println("EarningEstimatePanel DataMap size="+dataMap.size());
		}
		labelText.setCenterAlign(true);
		labelText.setName("Analysts Estimated Mean and Other Values");
		labelText.setResult(null);
		// With no data map, the heading names the ticker and the term label is shown as the result
		// line; otherwise the result line stays empty.
		if(dataMap==null){
			labelText.setName("Analysts Estimates for Symbol "+dataProcessor.getTicker());
			labelText.setResult(termLabel);
		}
		// The old message is cleared here; drawChart sets it again if there is still nothing to
		// plot.
		labelText.setHistoryMsg(null);
		label.setText(labelText.toLabelString());
		chart.clearScreen();
		drawChart();
	}
	/**
	 * Builds the term list from the data processor's meta data,
	 * with hover highlighting.
	 */
	private JList<Object> getMetaDataJList(){
		Vector<Object> obj=getMetaDataVector();
		JList<Object> list = new JList<Object>(obj);
		
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				mHoveredJListIndex = -1;
			}
		});
		list.addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				// Refers to the field list, which is assigned once this method returns; mouse
				// events only arrive after that. The repaint happens only when the hovered row
				// changes.
				int index = EarningEstimatePanel.this.list.locationToIndex(new Point(e.getX(), e.getY()));
				if (index != mHoveredJListIndex) {
					mHoveredJListIndex = index;
					EarningEstimatePanel.this.list.repaint();
				}
			}
		});
		
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The prompt row is always drawn as unselected and unfocused, so it never takes
				// the selection style.
				if (value instanceof String) {
					String str = (String)value;
					isSelected = false;
					cellHasFocus = false;
					setText(str);
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				}

				Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				EarningEstimateMetaData ra = null;
				if (value instanceof EarningEstimateMetaData) {
					ra = (EarningEstimateMetaData)value;
					// Overrides the text set by the default renderer with the term label, indented
					// by six spaces.
					setText("      "+ra.getTermLabel()); 
				}
				Color bgColor = Color.white;
				// The hovered row gets a white background, red text and a bold font; if it is also
				// selected, the darker() call below darkens that white.
				if (mHoveredJListIndex == index) {
					setBackground(bgColor);
					setForeground(Color.red);
					setFont(list.getFont().deriveFont(Font.BOLD));
				}
				if (isSelected) {
					setBackground(getBackground().darker());                    
				}
				return comp;
			}
		});
		return list;
	}
	
	/**
	 * Returns the same rows as getMetaDataVector, built as a DefaultListModel.
	 */
	private DefaultListModel<Object> getMetaDataMdelList() {
		return getMetaDataModel();
	}
	/**
	 * get Array Lists of Meta Data
	 */
	private Vector<Object> getMetaDataVector(){
		Vector<Object> l_list=new Vector<Object>();
		EarningEstimateMetaDataList mList=dataProcessor.getMetaDataList();
		// With no meta data, the result is empty, without even the prompt row, and maxLabelLength
		// is left unchanged.
		if (mList == null||mList.isEmpty()) {
			return l_list;
		}
		StringBuilder s = new StringBuilder("<html><font size=5 color='#FF4000'>" + "&nbsp;");
    	s.append("Please Select A Term" + "  ");
    	s.append("</font></html>");
    	// Only the visible prompt text is measured, not the HTML around it.
    	int len=("Please Select A Term" + "  ").length();
		if(len>maxLabelLength){
			maxLabelLength=len;
		}
		l_list.addElement(s.toString());
		// Null entries are skipped; every other entry is added as the meta data object, so the
		// selection handler can cast it.
		for(EarningEstimateMetaData obj:mList){
			if(obj==null) continue;
			String str=obj.getTermLabel();
			len=str.length();
			if(len>maxLabelLength){
				maxLabelLength=len;
			}
			l_list.addElement(obj);
		}
		return l_list;
	}
	/**
	 * Builds the same rows as getMetaDataVector and updates maxLabelLength the same way.
	 */
	private DefaultListModel<Object> getMetaDataModel() {
		DefaultListModel<Object> listModel=new DefaultListModel<Object>();
		EarningEstimateMetaDataList mList=dataProcessor.getMetaDataList();
		if (mList == null||mList.isEmpty()) {
			return listModel;
		}
		StringBuilder s = new StringBuilder("<html><font size=5 color='#FF4000'>" + "&nbsp;");
    	s.append("Please Select A Term" + "  ");
    	s.append("</font></html>");
    	String ss=s.toString();
    	int len=("Please Select A Term" + "  ").length();
		if(len>maxLabelLength){
			maxLabelLength=len;
		}
		listModel.addElement(ss);
		for(EarningEstimateMetaData obj:mList){
			if(obj==null) continue;
			String str=obj.getTermLabel();
			len=str.length();
			if(len>maxLabelLength){
				maxLabelLength=len;
			}
			listModel.addElement(obj);
		}
		return listModel;
	}
	/**
	 * Clears the data map and the label text.
	 */
	public void clear(){
		if(dataMap!=null){
			dataMap.clear();
		}

		if(labelText!=null){
			labelText.reset();
		}
		
	}
	/**
	 * Returns the first entry of the given type, or null.
	 */
	private EarningEstimateData getEarningEstimateData(EarningEstimateDataList dataList,int type){
		// Entries are scanned in list order and null entries are skipped.
		if(dataList==null||dataList.isEmpty()) return null;
		int size = dataList.size();
		for(int i=0;i<size;i++){
			EarningEstimateData obj=dataList.get(i);
			if(obj==null) continue;
			if(obj.getType()==type){
				return obj;
			}
		}
		return null;
	}
	/**
	 * get chart data list via type.
	 */
	private EaringEstimateList getChartDataList(int type){
		// Returns null for a missing or empty map, but an empty list when no date in the map holds
		// the requested type.
		if(dataMap==null||dataMap.isEmpty()) return null;
		
		String term=dataMap.getTerm();
		// The term code from the map is turned into its display label, which getDateRange later
		// puts in the chart title.
		term=EarningEstimateMetaDataList.getTermLabel(term);
		//key of the data map is the date we want.
		EaringEstimateList chartList = new EaringEstimateList();
		chartList.setTerm(term);
		
		// Each date key gives at most one point, built from that date's list and the estimate of
		// the matching type; dates that lack the type are skipped, and points follow the map's key
		// order.
		for(Date key:dataMap.keySet()) {
			EarningEstimateDataList value = dataMap.get(key);
			EarningEstimateData data=this.getEarningEstimateData(value, type);
			if(data==null){
				continue;
			}
			Data eachData = new Data(value.getDateObj(), data.getEstimate());
			// Type 6 points are flagged to use integer Y values.
			if(type == 6) {
				eachData.setUseIntValueOfY(true);
			}
			chartList.add(eachData);
		}
		return chartList;
	}
	/**
	 * Builds "(term; start - end)" from the first and last data dates.
	 */
	private String getDateRange(EaringEstimateList dataList){
		if(dataList==null||dataList.isEmpty()) return null;
		Date date=null;
		String time1=null;
		String time2=null;
		
		// Uses only the first and last points, so the range assumes the list is ordered by date.
		Data obj=dataList.get(0);
		if(obj!=null){
			date=obj.getDate();
		}
		if(date!=null){
			time1=dateFormatter.format(date);
		}
		
		// date keeps its earlier value, so if the last entry is null the start date is repeated as
		// the end date.
		obj=dataList.get(dataList.size()-1);
		if(obj!=null){
			date=obj.getDate();
		}
		if(date!=null){
			time2=dateFormatter.format(date);
		}
		String term=dataList.getTerm();
		// Yields "(term; start - end)", dropping each part that is missing; with no term and no
		// dates it is just "()".
		StringBuilder sb=new StringBuilder("(");
		if(!StringUtil.isEmpty(term)){
			sb.append(term).append("; ");
		}
		if(time1!=null){
			sb.append(time1).append(" - ");
		}
		if(time2!=null){
			sb.append(time2);
		}
		sb.append(")");
		return sb.toString();
	}
	/**
	 * Fills the chart's extra data container with one list per data type.
	 */
	private void setExtraDataList(){
		// The container is cleared first, so repeated redraws do not pile up old series.
		chart.clearExtraDataContainer();
		
		int index=0;
		EaringEstimateList sizeList=null;
			
		// Series are added in the order 6, 7, 5, 3, 4, 2; a type with no points is left out.
		index=6;
		sizeList = this.getChartDataList(index);
		//if this one has a data.
		if(sizeList!=null&&!sizeList.isEmpty()){
			ExtraDataList esl = new ExtraDataList();
			esl.setName(EarningEstimateDataProcessor.getLabelbyType(index));
			esl.addAll(sizeList);
			chart.getExtraDataContainer().add(esl);
		}
		
		index=7;
		sizeList = this.getChartDataList(index);
		//if this one has a data.
		if(sizeList!=null&&!sizeList.isEmpty()){
			ExtraDataList esl = new ExtraDataList();
			esl.setName(EarningEstimateDataProcessor.getLabelbyType(index));
			esl.addAll(sizeList);
			chart.getExtraDataContainer().add(esl);
		}
		index=5;
		sizeList = this.getChartDataList(index);
		//if this one has a data.
		if(sizeList!=null&&!sizeList.isEmpty()){
			ExtraDataList esl = new ExtraDataList();
			esl.setName(EarningEstimateDataProcessor.getLabelbyType(index));
			esl.addAll(sizeList);
			chart.getExtraDataContainer().add(esl);
		}
		
		
		
		index=3;
		sizeList = this.getChartDataList(index);
		//if this one has a data.
		if(sizeList!=null&&!sizeList.isEmpty()){
			ExtraDataList esl = new ExtraDataList();
			esl.setName(EarningEstimateDataProcessor.getLabelbyType(index));
			esl.addAll(sizeList);
			chart.getExtraDataContainer().add(esl);
		}
		index=4;
		sizeList = this.getChartDataList(index);
		//if this one has a data.
		if(sizeList!=null&&!sizeList.isEmpty()){
			ExtraDataList esl = new ExtraDataList();
			esl.setName(EarningEstimateDataProcessor.getLabelbyType(index));
			esl.addAll(sizeList);
			chart.getExtraDataContainer().add(esl);
		}
		
		index=2;
		sizeList = this.getChartDataList(index);
		//if this one has a data.
		if(sizeList!=null&&!sizeList.isEmpty()){
			ExtraDataList esl = new ExtraDataList();
			esl.setName(EarningEstimateDataProcessor.getLabelbyType(index));
			esl.addAll(sizeList);
			chart.getExtraDataContainer().add(esl);
		}
		
	}
	/**
	 * Draws the chart for type 2 data, or shows a message when there is none.
	 */
	private void drawChart(){

		
		// Type 2 is the main series; without it the chart is left as displayData cleared it, and
		// no extra lists are set.
		int index=2;
		EaringEstimateList sizeList = this.getChartDataList(index);
		//if this one has a data.
		if(sizeList==null||sizeList.isEmpty()){
			labelText.setHistoryMsg("No data is available!");
			label.setText(labelText.toLabelString());
			return ;
		}
		this.setExtraDataList();
		String term=getDateRange(sizeList);
		// The clear-screen flag is turned off before the data list is set, so the new series is
		// drawn.
		chart.setClearScreen(false);
		chart.setyLabel("Value");
		// The title joins the module symbol with the term and date range from getDateRange.
		chart.setSymbol(module.getSymbol()+" "+term);
		chart.setDataList(sizeList);
	}



	public void updateScheme(boolean whiteBackground) {
		list.setForeground(scheme.headerTextColor.getNative());
		list.setBackground(scheme.background.getNative());
		label.setBackground(scheme.background.getNative());
		panel.setBackground(scheme.background.getNative());
		chart.setBackground(scheme.background.getNative());
		dataSection.setBackground(scheme.background.getNative());
		
		this.whiteBackground=whiteBackground;
		// On a white background the axes are black and the curve takes the header color; otherwise
		// both are white.
		if(whiteBackground){
			chart.setBasicColor(Color.BLACK);
			chart.setCurveColor(scheme.headerColor.getNative());
		}else{
			chart.setBasicColor(Color.white);
			chart.setCurveColor(Color.white);
		}
		// Redisplaying the current term requests its data again and redraws the chart with the new
		// colors.
		if(meta!=null){
			displayData(meta);
		}
	}
	private JScrollPane metaSection;
	private Container dataSection;
	private JScrollPane jspane;
	private JList<Object> list;
	private JPanel panel;
	private JLabel label;
	private LabelText labelText;
	private EarningEstimateModule module;
	private EarningEstimateScheme scheme;
	private EarningEstimateDataProcessor dataProcessor;
	/**
	 * Length in characters of the longest row, raised by the list builders and read once in the
	 * constructor.
	 */
	private int maxLabelLength;
	private EarningEstimateMap dataMap;
	private EarningEstimateChart chart;
	private DateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy");
	private boolean whiteBackground;
	/**
	 * Last term selected in the list; updateScheme uses it to redisplay.
	 */
	private EarningEstimateMetaData meta;
	
	/**
	 * Chart points for one data type, carrying the term label used in the chart title.
	 */
	private class EaringEstimateList extends ArrayList<Data>{
		private String term;

		public String getTerm() {
			return term;
		}

		public void setTerm(String term) {
			this.term = term;
		}
	}
	
	private class LabelText{
		private String name;
		private String result;
		private String historyMsg;
		private boolean centerAlign=true;
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * @param result the result to set
		 */
		public void setResult(String result) {
			this.result = result;
		}
		/**
		 * @param historyMsg the historyMsg to set
		 */
		public void setHistoryMsg(String historyMsg) {
			this.historyMsg = historyMsg;
		}
		/**
		 * True when either the heading or the result line is missing.
		 */
		public boolean hasNoData(){
	    	return name==null||result==null?true:false;
	    }
	    /**
	     * @param centerAlign the centerAlign to set
	     */
	    public void setCenterAlign(boolean centerAlign) {
	    	this.centerAlign = centerAlign;
	    }
	    
		public String toLabelString(){
			if(centerAlign) {
				return this.toLabelStringCenter();
			}
			return this.toLabelStringLeft();
		}
		private String toLabelStringCenter(){
			StringBuilder builder = new StringBuilder("<html>");
			builder.append("<center><font size=5>");
			if(name!=null){
				builder.append(name);
			}
			builder.append("</font></center>");
			builder.append("<center><font color='#FFCC00'>");
			if(result!=null){
				builder.append(result);
			}
			builder.append("</font></center>");
			if(historyMsg!=null){
				builder.append("<p><p>");
				builder.append("<center><font color=red>");
				builder.append(historyMsg);
				builder.append("</font></center>");
			}
			builder.append("</html>");
			return builder.toString();
		}
		
		/**
		 * Still centers the heading and result, with a larger heading font; only the message is
		 * left-aligned.
		 */
		private String toLabelStringLeft(){
			StringBuilder builder = new StringBuilder("<html>");
			builder.append("<center><font size=6>");
			if(name!=null){
				builder.append(name);
			}
			builder.append("</font></center>");
			builder.append("<center><font color='#FFCC00'>");
			if(result!=null){
				builder.append(result);
			}
			builder.append("</font></center>");
			if(historyMsg!=null){
				builder.append("<p><p>");
				builder.append("<font color=red>");
				builder.append(historyMsg);
				builder.append("</font>");
			}
			builder.append("</html>");
			return builder.toString();
		}
		/**
		 * reset the value.
		 * and null is to be set up.
		 */
		public void reset(){
			name=null;
			result=null;
			historyMsg=null;
		}
		
	}
}
