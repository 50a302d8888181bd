/*
 * Screen that shows a title and body text, optionally with a captioned item below. Its input is
 * either three string ids resolved through getString or two literal strings. The static helpers
 * package those inputs as screen arguments, and createItemNode picks one of two layouts depending
 * on whether a caption was supplied.
 */
package com.nornetor.game.screen;

import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;

public class TitledTextScreen extends AppScreen {
    private final String title;
    private final String text, caption;
    
    public TitledTextScreen(ScreenFactory factory, int id, int flags, ScreenArgs args) {
        super(factory, id, flags, args);
        Object value = args.value;
        // An int array needs at least three ids and a string array at least two entries; any other
        // value type fails the cast below.
        if (value instanceof int[]) {
            int[] res = (int[]) value;
            title = getString(res[0]);
            text = getString(res[1]);
            caption = getString(res[2]);
        } else {
            String[] text = (String[]) value;
            title = text[0];
            this.text = text[1];
            // "#ERR#" stands for no caption here. createItemNode compares against this exact
            // string to pick the layout.
            caption = "#ERR#";
        }
        
        setName("ScnTitledText");
    }
    
    static ScreenArgs ofInts(int i1, int i2, int i3) {
        return ScreenArgs.ofObject(new int[] { i1, i2, i3 });
    }
    
    /** Same as ofInts: title, text and caption string ids. */
    static ScreenArgs linkArgs(int i1, int i2, int i3) {
        return ofInts(i1, i2, i3);
    }

    /**
     * Title and text ids, with a fixed third id used as the caption.
     */
    static ScreenArgs ofIntPair(int i1, int i2) {
    	return ofInts(i1, i2, 589505315);
    }
    
    /**
     * No caption id is given, so the constructor marks the caption as absent.
     */
    static ScreenArgs ofStrings(String title, String text) {
        return ScreenArgs.ofObject(new String[] { title, text });
    }

    @Override
    protected SceneNode createItemNode() {
        WidgetFactory widgetFactory = getWidgetFactory();
        ChildManager content = (ChildManager) 
                widgetFactory.attachChild(505, 0, 511, 1);
        ValueWidget handler = (ValueWidget) content.getValueWidget();
        // Layout 3 is for the title and 4 for the body; the body layout is also passed to
        // setValueFromStyle at the end.
        TextLayout titleLayout = widgetFactory.getTextLayout(3);
        TextLayout bodyLayout = widgetFactory.getTextLayout(4);
        TextSprite title = widgetFactory.createTextSprite();
        title.setFormatterFontAndSpacing(new TextFormat(this.title), titleLayout, 36);
        
        handler.attachValue(title);
        // With a caption, a newline sprite is added, then an item keyed by the createPlayer text
        // and labelled with the caption.
        if (!caption.equals("#ERR#")) {
            TextSprite text = widgetFactory.createTextSprite();
            text.setFormatterFontAndSpacing(ValueFormat.NEWLINE, bodyLayout, 36);
            handler.attachValue(text);
            
            StyleState style = new StyleState(widgetFactory.createNamedKey(createPlayer()));
            style.label = caption;
            handler.attachValue(widgetFactory.createItem(0, style));
        } else {
            // Without a caption, the body text sits alone, padded by newlines before and after.
            TextSprite text = widgetFactory.createTextSprite();
            text.setFormatterFontAndSpacing(new TextFormat("\n" + createPlayer() + "\n\n"), bodyLayout, 36);
            handler.attachValue(text);
        }
        
        handler.setValueFromStyle(4, bodyLayout);
        playSoundEffect(content, 1650549611).getColliderField().setFlags(4);
        
        return content;
    }
    
    /**
     * Body text for both layouts; subclasses can override this to change it.
     */
    protected String createPlayer() {
        return text;
    }
}
