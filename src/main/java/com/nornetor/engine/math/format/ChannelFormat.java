/*
 * Empty abstract base with no members.
 */
package com.nornetor.engine.math.format;

public abstract class ChannelFormat {
}
