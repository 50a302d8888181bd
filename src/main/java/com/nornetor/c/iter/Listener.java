/*
 * Marks a Tagged subtype that adds no members of its own.
 */
package com.nornetor.c.iter;

import com.nornetor.tag.Tagged;

public interface Listener extends Tagged
{
}
