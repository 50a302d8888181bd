/*
 * ValueVisitor for TextLayouts whose default onInstance forwards each layout to onPurchaseEvent.
 */
package com.nornetor.c.n.text;

import com.nornetor.c.aj.format.ValueVisitor;

public interface InstanceVisitor extends ValueVisitor {
   void onPurchaseEvent(TextLayout layout);

   default void onInstance(TextLayout layout) {
      onPurchaseEvent(layout);
   }
}
