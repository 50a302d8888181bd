/*
 * Replaces named children of an AbstractSelectionTool with copies of the held nodes, and gives
 * every copy the same generated name. nodes and names are parallel arrays read by index. When the
 * tool has a pending name, only entries whose queryIndex matches the pending one are applied, and
 * each of them replaces that pending child. The pending name is cleared at the end.
 */
package com.nornetor.c.ab.tool;
import com.nornetor.c.scene.SceneNode;

class AttributeApplier {
  public final SceneNode[] nodes;
  public final String[] names;

  public AttributeApplier(SceneNode[] selected, String[] addNames) {
    nodes = selected;
    names = addNames;
  }

  public void applyAttributes(AbstractSelectionTool m) {
    String propName = m.generateName();

    String pendingSourceName = m.getPendingName();
    SceneNode pendingSource = null;
    int pendingType = -1;

    if (pendingSourceName == null)
      pendingType = -1;
    else {
      pendingSource = m.findChild(pendingSourceName);
      pendingType = m.queryIndex(pendingSourceName);
    }

    for (int i = 0; i < nodes.length; i++) {
      String name = names[i];

      // Cancel incompatible properties
      if ((pendingSourceName != null) && (m.queryIndex(name) != pendingType))
        continue;

      SceneNode old;

      // A pending source overrides the per-entry lookup, so every accepted copy is swapped against
      // the same old node.
      if (pendingSource != null)
        old = pendingSource;
      else
        old = m.findChild(name);

      SceneNode node = m.resolveTarget(old, (SceneNode) nodes[i].copy()); // TODO
                                                                          // shouldn't
                                                                          // have
                                                                          // to
                                                                          // cast
      if (node == null)
        continue;
      node.setName(propName);
      m.finishSwap(old, node);
    }

    if (pendingSourceName != null)
      m.setPendingName(null);
  }
}
