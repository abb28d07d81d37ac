/*
 * Each node owns its children directly, so one Serializable root carries the whole subtree. Extra
 * is a nested Serializable class, so a node's type travels with it. All state sits in private
 * fields that are reached only through the get/set pairs.
 */
package com.dz.module_work_order.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A node of a building's region / floor / room tree; {@code extra.type} is buildRegion,
 * buildFloor or buildSpace. {@code isExpand} tells whether its children are shown in the list.
 */
public class WorkorderBuildTree implements Serializable {
    private String id;
    private String name;
    private String parentId;
    /**
     * Null until setChildren is called, so code that walks the tree must handle a null child list
     * as well as an empty one.
     */
    private ArrayList<WorkorderBuildTree> children;
    private Extra extra;
    /**
     * Primitive, so a node whose level was never set reads 0.
     */
    private int level;
    /**
     * Boxed, unlike level, so a weight that was never set stays null.
     */
    private Integer weight;
    /**
     * Starts false, so a new node stays collapsed until setExpand(true) is called.
     */
    private boolean isExpand;

    public static class Extra implements Serializable {
        private String type;

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public ArrayList<WorkorderBuildTree> getChildren() { return children; }
    public void setChildren(ArrayList<WorkorderBuildTree> children) { this.children = children; }
    public Extra getExtra() { return extra; }
    public void setExtra(Extra extra) { this.extra = extra; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public Integer getWeight() { return weight; }
    public void setWeight(Integer weight) { this.weight = weight; }
    public boolean isExpand() { return isExpand; }
    public void setExpand(boolean expand) { isExpand = expand; }
}
