/*
 * Stand-in for the tree API of an outside tag library that no registry serves: only the members
 * that IssueListAction and issueTree.jsp call. Written here from those callers.
 */
package com.jenkov.prizetags.tree.itf;

public interface ITree {

    ITreeNode getRoot();

    void setRoot(ITreeNode root);

    /** The node with this id anywhere below the root, or null. */
    ITreeNode findNode(String id);

    void expand(String id);

    void setSingleSelectionMode(boolean singleSelectionMode);
}
