/*
 * Creates plain Object arrays of any requested length; getInstance() returns one shared instance.
 */
package com.nornetor.array;

public class DefaultArrayFactory implements ArrayFactory
{
   @Override
   public final Object[] newArray(int size)
   {
      return new Object[size];
   }

   public static DefaultArrayFactory getInstance()
   {
      return instance;
   }

   private static final DefaultArrayFactory instance = new DefaultArrayFactory();
}
