package com.nornetor.array;

/**
 * This is to allow construction of generic arrays:
 */
public interface ArrayFactory
{
   /**
    * Returns a new array of length size; the implementation picks its runtime component type.
    */
   public Object[] newArray(int size);
}
