/*
 * Describes one indicator type: its id and display name, how many lines it draws and what they are
 * called, flags on how and where it is drawn, and up to three option labels with default values.
 * The help text starts empty and is filled in by IndicatorData. Comparison by isEqual lets a
 * descriptor match another descriptor or a bare id or name.
 */
package com.evveren.module.chart.indicator;

import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class IndicatorInfo extends XObject
{
    public XString id = null;
    public XString name = null;
    public XString about = new XString();
    public int axisType = 1;
    public int lineCount = 0;
    public XString[] lineNames = null;
    public boolean isOverlay = false;
    public boolean isScalable = false;
    public boolean isStock = false;
    public boolean isFamous = false;
    public boolean isChild = false;
    public boolean isParent = false;
    public XString option1 = null;
    public XString value1 = null;
    public XString option2 = null;
    public XString value2 = null;
    public XString option3 = null;
    public XString value3 = null;
    
    public IndicatorInfo(Object id, Object name, int axisType, int lineCount, Object[] lineNames, boolean isOverlay, boolean isScalable, boolean isStock, boolean isFamous, boolean isChild, boolean isParent, Object option1, Object value1, Object option2, Object value2, Object option3, Object value3)
    {
        this.id = XString.get(id);
        this.name = XString.get(name);
        this.axisType = axisType;
        this.lineCount = lineCount;
        // A zero lineCount gives an empty array, and a negative one makes the array creation
        // throw.
        this.lineNames = new XString[lineCount];
        this.isOverlay = isOverlay;
        this.isScalable = isScalable;
        this.isStock = isStock;
        this.isFamous = isFamous;
        this.isChild = isChild;
        this.isParent = isParent;
        this.option1 = XString.get(option1);
        this.value1 = XString.get(value1);
        this.option2 = XString.get(option2);
        this.value2 = XString.get(value2);
        this.option3 = XString.get(option3);
        this.value3 = XString.get(value3);
        // Missing line names fall back to the id, with a 1-based number when there are several
        // lines. For example, lineCount 3 with one given name yields that name, then the id
        // followed by 2, then the id followed by 3.
        for(int i = 0; i < lineCount; i++) this.lineNames[i] = (lineNames != null && lineNames.length > i ? XString.get(lineNames[i]) : (lineCount > 1 ? this.id.append(Integer.valueOf(i + 1)) : this.id));
    }
    
    @Override
    public boolean isEqual(Object object)
    {
        // Another descriptor matches on id alone; any other object matches if it equals either the
        // id or the name.
        return (object instanceof IndicatorInfo ? id.isEqual(((IndicatorInfo)object).id) : (id.isEqual(object) || name.isEqual(object)));
    }
}
