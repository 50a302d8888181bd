package com.nornetor.game.screen;

import com.nornetor.engine.AppScreen;
import com.nornetor.game.engine.BaseScreenFactory;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.property.PropertyMap;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.ValueView;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;

/** About screen with the application title, version and credits.
 */
public class AboutScreen extends AppScreen {
  public AboutScreen(BaseScreenFactory app, int sceneId, int flags, ScreenArgs data) {
    super(app, sceneId, flags, data);
    setName("ScnAboutGeneral");
    // the title element (510, 1) is drawn from its own image
    mixAudioBuffer(0, new PairSet(new int[] { 510, 1 }));
  }
  @Override
  protected SceneNode createItemNode() {
    WidgetFactory factory = getWidgetFactory();
    // The content of the root must be a ValueWidget.
    ChildManager root = (ChildManager) factory.attachChild(505, 0, 511, 1);
    ValueWidget contents = (ValueWidget) root.getContent();
    fillAboutContent(contents, getEngine().getLocalizedStrings(), getEngine().getProperties(), getBaseScreen().getProperties(), factory.getTextLayout(0), factory.getTextLayout(2));
    playSoundEffect(root, 1650549611).getColliderField().setFlags(4);
    return root;
  }
  /** Format the data in an "about" screen.
   * 
   * @param widgets list to add entries to
   * @param names source of the localised texts
   * @param build_info property bag with the APP_VERSION property
   * @param screen_info properties that tell whether external links are enabled
   * @param text layout for the title
   * @param body layout for the other texts
   */
  static void fillAboutContent(ValueWidget widgets, TagNamer names, PropertyMap build_info, PropertyMap screen_info, TextLayout text, TextLayout body) {
    // widgets must be owned by a WidgetFactory.
    WidgetFactory factory = (WidgetFactory) widgets.getOwnerPool();
    String build_name = names.tagName(1634759785);
    String build_version = build_info.getString("APP_VERSION");
    String format_version = StringUtil.formatSingle(names.tagName(1986359923), build_version);
    String text_company = names.tagName(1668903472);
    String text_site = names.tagName(1668246896);
    // The site text is argument 0 and the company is argument 1 of the credit format.
    String format_version_credit = StringUtil.format(names.tagName(1668315508), new Object[] {text_site, text_company});
    // add an application title
    SceneNode w = (SceneNode) factory.findNode(510, 1, null);
    if (w != null) {
      // A title node that is not a ValueView is attached without the title text.
      if (w instanceof ValueView)
        ((ValueView)w).bind(new TextFormat(build_name), text);
      widgets.attachValue(w);
    }
    // add a version line
    TextSprite format = factory.getTextPool();
    // The leading newline puts the version on a separate line below the title.
    format.setFormatterFontAndSpacing(new TextFormat("\n" + format_version), body, 36);
    widgets.attachValue(format);
    // add a credit line
    format = factory.getTextPool();
    format.setFormatterFontAndSpacing(new TextFormat(format_version_credit), body, 36);
    widgets.attachValue(format);
    // add an external link if the text exists
    String text_external_link = names.tagName(1752002663);
    // Comparing with "#ERR#" is the test for whether the link text exists.
    if (!text_external_link.equals("#ERR#")) {
      StyleState style = new StyleState(new TextFormat(text_external_link), body);
      style.label = text_external_link;
      SelectableNode link = factory.createItem(11, style);
      // enable external links if allowed
      final boolean enable_external_links = screen_info.hasFlags("EXTERNAL_LINKS_ENABLED", 8);
      // A disabled link is still shown, and only its collider is turned off.
      if (!enable_external_links)
        link.getColliderField().setEnabled(false);
      widgets.attachValue(link);
    }
    // add a gap
    format = factory.getTextPool();
    // The space line leaves a gap after the last entry.
    format.setFormatterFontAndSpacing(ValueFormat.SPACE, body, 36);
    widgets.attachValue(format);
  }
}
