/*
 * Empty marker type for the objects a DataSink can be given.
 */
package com.nornetor.ui.screens;

public interface Listener
{
}
