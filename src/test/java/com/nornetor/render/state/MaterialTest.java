package com.nornetor.render.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.nornetor.render.node.RenderContext;

import org.junit.Test;

/** Materials are shared between shapes when they compare equal, so every setting must count. */
public class MaterialTest {

    @Test
    public void materialsThatDifferInShininessAreNotTheSame() {
        MaterialAttributes dull = new MaterialAttributes((RenderContext) null);
        MaterialAttributes shiny = new MaterialAttributes((RenderContext) null);
        assertEquals(0, dull.hashOf(shiny));
        shiny.setShininess(32);
        assertNotEquals(0, dull.hashOf(shiny));
    }
}
