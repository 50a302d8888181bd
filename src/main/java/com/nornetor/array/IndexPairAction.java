package com.nornetor.array;

/**
 * Defines an interface for doing something with a pair of indices.
 */
public interface IndexPairAction
{
   /**
    * Applies an action on a pair of indices.
    */
   public void apply( int index0, int index1 );
}
