package com.nornetor.array;

/**
 * Represents an object with a size that can be set and fetched.
 */
public interface Sized
{
   public void setSize(int s);

   public int getSize();
}
