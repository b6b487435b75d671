/*
 * Turns a node's children into the lists the pie reads, one entry per child at the same index: its
 * name, its weight times 100 as a percentage (0.25 becomes 25.0) and a random colour passed
 * through derive(0.5).
 */
package com.evveren.module.portfolioAnalytics.chart;

import com.fendafen.collection.XArray;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XObject;

public class AllocationPieData extends XObject
{
    public int w = 0;
    public int h = 0;
    public XArray<String> name = new XArray();
    public XArray<Double> percentage = new XArray();
    
    /**
     * Replaced by the constructor's node, whose children the pie's hit test reads by index.
     */
    public Node node = new Node();
    public XArray<XColor> color = new XArray();
    
    public AllocationPieData(Node node) 
    {
        this.node = node;
        
        for (int i = 0; i < node.getNodes().size(); i++) 
        {
            Node node2 = (Node) node.getNodes().get(i);
            name.add(node2.getName());
            percentage.add(node2.getWeight()*100);
            color.add(XColor.random(false).derive(0.5));
        }
    }
}
