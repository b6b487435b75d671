/*
 * Holds one node in a tree of named, weighted entries, each with child nodes and a list of
 * key/value fundamentals. Setters store the given lists and getters return the same lists, so
 * changes made through either side show in the node. getNodeByID finds a node by the hash code it
 * was given as an id.
 */
package com.evveren.module.portfolioAnalytics.chart;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

//=============================================================================
/**
 * Custom class to hold tree nodes.
 */
public class Node {
    private String                        name         = null;
    private double                        weight       = 0;
    /**
     * Starts empty because getNodeByID iterates the children and calls size() on their lists; a
     * null list makes that search throw.
     */
    private List<Node>                    nodes        = new ArrayList<Node>();
    private List<Pair<String,String>>     fundamentals = new ArrayList<Pair<String,String>>();

    //-------------------------------------------------------------------------

    public Node() {}
    
    //-------------------------------------------------------------------------

    public void setName(String name) {
        this.name = name;
    }
    
    public void setWeight(double weight) {
        this.weight = weight;
    }
    
    public void setNodes (List<Node> nodes) {
        this.nodes = nodes;
    }
    
    public void setFundamentals (List<Pair<String,String>> fundamentals) {
        this.fundamentals = fundamentals;
    }
    
    //-------------------------------------------------------------------------

    public List<Pair<String,String>> getFundamentals() {
        return fundamentals;
    }
    
    public List<Node> getNodes() {
        return nodes;
    }
    
    public String getName() {
        return name;
    }
    
    public double getWeight () {
        return weight;
    }
    
    //-------------------------------------------------------------------------

    public Node getNodeByID(int node) {
        if (this.hashCode() == node) {
            return this;
        }
        for (Node n: this.getNodes()) {
            if (n.hashCode() == node) {
                return n;
            } else if (n.getNodes().size() > 0) {
                for (Node nn: n.getNodes()) {
                    if (nn.hashCode() == node) {
                        return nn;
                    } else if (nn.getNodes().size() > 0) {
                        for (Node nnn: nn.getNodes()) {
                            if (nnn.hashCode() == node) {
                                return nnn;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}


//=============================================================================
