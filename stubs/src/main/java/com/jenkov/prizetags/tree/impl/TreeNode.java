/*
 * Stand-in for the tree node of an outside tag library that no registry serves: an id, a shown
 * name, a type, its parent and its children in insertion order.
 */
package com.jenkov.prizetags.tree.impl;

import com.jenkov.prizetags.tree.itf.ITreeNode;

import java.util.ArrayList;
import java.util.List;

public class TreeNode implements ITreeNode {

    private String id;

    private String name;

    private String type;

    private ITreeNode parent;

    private List children = new ArrayList();

    public TreeNode(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public ITreeNode getParent() {
        return parent;
    }

    public List getChildren() {
        return children;
    }

    public void addChild(ITreeNode child) {
        ((TreeNode) child).parent = this;
        children.add(child);
    }

    public void removeChild(ITreeNode child) {
        if (children.remove(child)) {
            ((TreeNode) child).parent = null;
        }
    }
}
