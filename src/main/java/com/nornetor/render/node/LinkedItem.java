package com.nornetor.render.node;

/**
 * One node of a singly linked chain; VertexBuffer2 links new items after the active one.
 */
public interface LinkedItem
{

   /**
    * Sets the next item in the chain.
    */
   public void setNext(LinkedItem item);

   /**
    * Sets the active state of the item.
    */
   public void setActive(boolean active);

   /**
    * Returns the next item in the chain.
    */
   public LinkedItem getNext();

   /**
    * Returns the active state of the item.
    */
   public boolean isActive();
}
