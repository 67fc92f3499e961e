/*
 * Stand-in for the tree node API of an outside tag library that no registry serves: only the
 * members that IssueListAction and issueTree.jsp call.
 */
package com.jenkov.prizetags.tree.itf;

import java.util.List;

public interface ITreeNode {

    String getId();

    String getName();

    void setName(String name);

    String getType();

    ITreeNode getParent();

    List getChildren();

    void addChild(ITreeNode child);

    void removeChild(ITreeNode child);
}
