/*
 * Screen that shows a single started tutorial layer and stops the audio when that layer is visited
 * with event type 0.
 */
package com.nornetor.game.screen;

import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.visit.Element;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.WidgetFactory;

public class TutorialScreen extends AppScreen {
    /**
     * Holds the 519 layer type that createItemNode also uses; the constructor passes a new PairSet
     * made from it to mixAudioBuffer.
     */
    private static final PairSet levelData = new PairSet(new int[] { 519, 1 });
    
    private DualLayer tutorialNode;
    
    public TutorialScreen(ScreenFactory factory, int id, int flags, ScreenArgs args) {
        super(factory, id, flags, args);

        mixAudioBuffer(0, new PairSet(levelData));
        setName("ScnTutorial");
    }
    
    @Override
    protected SceneNode createItemNode() {
        WidgetFactory list = getWidgetFactory();
        ChildManager content = (ChildManager) list.createChildManager(511, 1);
        DualLayer tutorial = list.createLayer(519, 0, new Holder());
        tutorial.start();
        content.addChild(tutorial);
        // Kept so visitAll can recognise this layer among the visited nodes.
        tutorialNode = tutorial;
        return content;
    }
    
    @Override
    public void visitAll(Element node, int depth, int eventTypeIndex) {
        super.visitAll(node, depth, eventTypeIndex);
        // super.visitAll runs first, and only then is the audio stopped.
        if (node == tutorialNode && eventTypeIndex == 0) {
        	stopAudio(true);
        }
    }
}
