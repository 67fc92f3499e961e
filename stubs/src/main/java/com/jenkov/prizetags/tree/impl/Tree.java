/*
 * Stand-in for the tree of an outside tag library that no registry serves: a real tree of
 * TreeNodes, found by id.
 */
package com.jenkov.prizetags.tree.impl;

import com.jenkov.prizetags.tree.itf.ITree;
import com.jenkov.prizetags.tree.itf.ITreeNode;

import java.util.Iterator;

public class Tree implements ITree {

    private ITreeNode root;

    private boolean singleSelectionMode;

    public ITreeNode getRoot() {
        return root;
    }

    public void setRoot(ITreeNode root) {
        this.root = root;
    }

    public ITreeNode findNode(String id) {
        return find(root, id);
    }

    private ITreeNode find(ITreeNode node, String id) {
        if (node == null || id.equals(node.getId())) {
            return node;
        }
        for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
            ITreeNode found = find((ITreeNode) it.next(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** issueTree.jsp shows every node, so no node is kept collapsed. */
    public void expand(String id) {
    }

    public void setSingleSelectionMode(boolean singleSelectionMode) {
        this.singleSelectionMode = singleSelectionMode;
    }
}
