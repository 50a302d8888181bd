/*
 * Pool that finds, creates and caches fonts and keeps keyed text layouts up to date. A request is
 * searched by name among fonts registered with addFont, picked by weight and flag score, otherwise
 * built by the abstract createFontFace, and may be wrapped in a ProxyImageFont. setFontName,
 * setViewport and setLanguage set change bits in flag word 2 and call refresh, which passes them
 * to reloadEntries to rebuild or restart the layouts in entries and then clears them. updateLayout
 * fills the five size slots from the screen size. It also serves as a resource loader for type 12
 * and a tag sink whose single tag sets the language.
 */
package com.nornetor.c.n.text;

import com.nornetor.engine.GameEngine;
import com.nornetor.c.flags.BitOps;
import com.nornetor.core.util.DisposeUtil;
import com.nornetor.c.element.ElementBase;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.charset.CharSet;
import com.nornetor.charset.TagSink;
import com.nornetor.resource.ResourceEntry;
import com.nornetor.resource.ResourceLoader;
import com.nornetor.array.ObjectArray;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class FontManager extends ElementBase implements ResourceLoader, TagSink {
   float scaleX;
   float scaleY;
   private int screenWidth;
   private int screenHeight;
   private Hashtable properties;
   private float dpiScale = 0.65f;
   /**
    * Five size slots, filled by updateLayout from smallest to largest.
    */
   private int[] sizes = new int[5];
   private ObjectArray fonts = new ObjectArray(4);
   private Hashtable entries = new Hashtable(8);
   private String language = "en";
   private String fontName = "Arial";
   private int nextId;
   /**
    * Scratch list reused by flushPending.
    */
   private final ObjectArray pending;
   protected final GameEngine context;
   private final String[] fontFamilies;
   private final int maxImageSize;
   private float rotation;

   public FontManager(GameEngine engine, int flags, String[] families) {
      super(engine.getResourceBank());
      this.pending = new ObjectArray(8, 16);
      this.nextId = 0;
      this.context = engine;
      this.fontFamilies = families;
      this.maxImageSize = readMaxImageSize(engine);
      this.rotation = 180.0f;
      this.addFlags(flags);
      // screenWidth starts at 0, so this call always fills the size slots: with dpiScale 0.65,
      // maxSize is (int)(64 * 2 * 0.65) = 83, giving 8, 26, 45, 64, 83.
      this.updateLayout(800, 480, 1.0f, 1.0f);
   }

   @Override
   protected int getPriority() {
      return 3;
   }

   @Override
   protected void release() {
      super.release();
      // Fonts are gathered from the layouts before the table is disposed; entries is null
      // afterwards, so anything reading it must not run after release.
      ObjectArray usedFonts = collectEntryFonts(this.entries);
      if(usedFonts != null) {
         DisposeUtil.disposeList(usedFonts);
      }

      DisposeUtil.disposeTable(this.entries);
      this.entries = null;
   }

   protected final GameEngine getContext() {
      return this.context;
   }

   public void setSize(int index, int size) {
      this.sizes[index] = size;
   }

   public final int getSize(int index) {
      // A negative index selects slot 2, the middle size; an index above 4 throws
      // ArrayIndexOutOfBoundsException.
      int slot = index < 0?2:index;
      return this.sizes[slot];
   }

   public void setFontName(String name, boolean refresh) {
      this.fontName = name;
      // Bit 4 of word 2 is what makes reloadEntries rebuild alternate-font layouts; refresh runs
      // either way.
      if(refresh) {
         this.orFlags(2, 4);
      }

      this.refresh();
   }

   public final String getFontName() {
      return this.fontName;
   }

   protected String resolveFontName(String name) {
      // The argument is ignored; the current fontName is returned for any language.
      return this.fontName;
   }

   @Override
   protected Object query(int kind, int index, Object arg) {
      return null;
   }

   public BitmapFont createFont(String name, int flags, ImageData image, float size, CharSet charSet, GlyphInfo[] glyphs) {
      return new BitmapFont(this, name, flags, image, size, charSet, glyphs);
   }

   public ProxyImageFont createProxyFont(TextLayout layout) {
      return new ProxyImageFont(this, this.getContext().getDisplayDriver().getFactory(), layout);
   }

   public void refresh() {
      // Passes the accumulated change bits of word 2, then clears them all so the next refresh
      // starts from none.
      this.reloadEntries(this.getWord(2));
      this.clearFlagsAt(2, -1);
   }

   public void setViewport(int width, int height, float scaleX, float scaleY, float rotation) {
      this.rotation = rotation;
      this.updateLayout(width, height, scaleX, scaleY);
      // reloadEntries here does not test bit 1, so a viewport change alone only restarts each
      // layout.
      this.orFlags(2, 1);
      this.refresh();
   }

   private void updateLayout(int width, int height, float scaleX, float scaleY) {
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      // Scales are stored on every call, but sizes are recomputed only when the dimensions change.
      if(this.screenWidth != width || this.screenHeight != height) {
         this.screenWidth = width;
         this.screenHeight = height;
         float dpi = this.dpiScale;
         int count = this.sizes.length;
         // largest size grows with the screen relative to 800x480; the others are spread evenly down to 8
         int maxSize = (int)(64.0F * ((float)width / 800.0F + (float)height / 480.0F) * dpi);

         for(int index = 0; index < count; ++index) {
            // Integer division: with maxSize 83, index 1 gives 8 + 75 / 4 = 26 and index 2 gives 8
            // + 150 / 4 = 45.
            this.setSize(index, 8 + index * (maxSize - 8) / (count - 1));
         }

      }
   }

   protected void reloadEntries(int changes) {
      // Two passes: the first reloads alternate-font layouts that carry flag2 1 and records old
      // font to new font in replaced; the second needs that map complete before it rebuilds the
      // other alternate-font layouts on the replacement fonts.
      Enumeration keys = this.entries.keys();
      Hashtable replaced = new Hashtable(this.entries.size());

      Object key;
      TextLayout layout;
      FontFace font;
      while(keys.hasMoreElements()) {
         key = keys.nextElement();
         layout = (TextLayout)this.entries.get(key);
         if((changes & 4) != 0 && layout.usesAlternateFont() && layout.hasAnyFlag2(1)) {
            font = layout.getFont();
            // font.getText() fills the lang position of loadInstance, and the size comes from
            // resolveSize rather than the base size.
            TextLayout reloaded = this.loadInstance(font.getFlags(), layout.getSizeMode(), layout.resolveSize(), font.getText(), layout.getFlags());
            this.entries.put(key, reloaded);
            replaced.put(font, reloaded.getFont());
         }
      }

      keys = this.entries.keys();
      ObjectArray started = new ObjectArray(this.entries.size());

      while(keys.hasMoreElements()) {
         key = keys.nextElement();
         layout = (TextLayout)this.entries.get(key);
         // A layout stored under several keys is started only once.
         if(!started.contains(layout)) {
            if((changes & 4) != 0 && layout.usesAlternateFont() && !layout.hasAnyFlag2(1)) {
               font = layout.getFont();
               FontFace replacement = (FontFace)replaced.get(font);
               if(replacement == null) {
                  replacement = font;
               }

               // Rebuilt from the base size; alternate-font use is restored afterwards because
               // createInstance does not set it.
               layout = this.createInstance(replacement, layout.getSizeMode(), layout.getBaseSize(), layout.getFlags());
               layout.enableAlternateFont();
               this.entries.put(key, layout);
            }

            layout.start();
            started.add(layout);
         }
      }

   }

   protected FontFace findFont(String name, int flags, float size, String lang) {
      // preferred keeps bits 16 and 32, and only 32 when both are set; fallback keeps bits 64 to
      // 512. getFontByName's 1008 yields preferred 32 and fallback 960.
      int preferred = flags & 48;
      int fallback = flags & 960;
      if(preferred == 48) {
         preferred = 32;
      }

      if(name == null) {
         name = this.resolveFontName(lang);
      }

      // Registered fonts are tried first; only when none carries the name does the subclass create
      // one.
      FontFace found = this.findCachedFont(name, preferred, fallback, size);
      if(found == null) {
         found = this.createFontFace(name, preferred, fallback, size);
      }

      return found;
   }

   public FontFace findFontVariant(String name, int flags, int sizeMode, float size, String lang) {
      FontFace font = this.findFont(name, flags, size, lang);
      // With manager flag 1 and font flag 4096, the caller gets a ProxyImageFont over a fresh
      // layout of the found font instead of the font itself.
      if(this.hasAnyFlag(1) && font.hasAnyFlag(4096)) {
         font = this.createProxyFont(font.createInstance(sizeMode, size));
      }

      return font;
   }

   public FontFace getFont(String name, int flags, int sizeMode, float size) {
      return this.findFontVariant(name, flags, sizeMode, size, this.language);
   }

   public FontFace getFontByName(String name) {
      // Uses flags 1008, size mode 2 and the middle size slot.
      return this.getFont(name, 1008, 2, (float)this.getSize(2));
   }

   public void addFont(FontFace font) {
      if(!this.fonts.contains(font)) {
         this.fonts.add(font);
      }

   }

   protected FontFace findCachedFont(String name, int preferred, int fallback, float size) {
      int total = this.fonts.size();
      // Only the first count entries of matches are filled; no match gives null, which sends
      // findFont to createFontFace.
      FontFace[] matches = new FontFace[total];
      int count = 0;

      for(int index = 0; index < total; ++index) {
         FontFace font = (FontFace)this.fonts.get(index);
         if(name.equals(font.getName())) {
            matches[count++] = font;
         }
      }

      return this.pickBestFont(matches, count, preferred, fallback, size);
   }

   // prefers a font whose weight fits the requested size, otherwise the heaviest; ties go to the better flag match
   protected FontFace pickBestFont(FontFace[] candidates, int count, int preferred, int fallback, float size) {
      FontFace best = null;
      float bestWeight = Float.MAX_VALUE;

      for(int index = 0; index < count; ++index) {
         FontFace candidate = candidates[index];
         float weight = candidate.getWeight();
         boolean better;
         // A candidate replaces best when there is none yet, when best's weight exceeds size while
         // the candidate's does not, when the candidate is heavier, or when weights tie and its
         // scoreFont is higher.
         if(best != null && (!(bestWeight > size) || !(weight <= size))) {
            if(weight > bestWeight) {
               better = true;
            } else if(weight == bestWeight) {
               int bestScore = this.scoreFont(best, preferred, fallback);
               int score = this.scoreFont(candidate, preferred, fallback);
               better = score > bestScore;
            } else {
               better = false;
            }
         } else {
            better = true;
         }

         if(better) {
            bestWeight = weight;
            best = candidate;
         }
      }

      return best;
   }

   private int scoreFont(FontFace font, int preferred, int fallback) {
      // Scores 2 when all preferred bits are set, else 1 when all fallback bits are, else 0.
      boolean matchesPreferred = font.hasAllFlags(preferred);
      int score = 0;
      if(matchesPreferred) {
         score = 2;
      } else if(font.hasAllFlags(fallback)) {
         score = 1;
      }

      return score;
   }

   public TextLayout createInstance(FontFace font, int sizeMode, float size, int flags) {
      TextLayout layout = font.createInstance(sizeMode, size);
      layout.addFlags(flags);
      return layout;
   }

   public final TextLayout createInstanceAtSize(FontFace font, int sizeMode, float size) {
      return this.createInstance(font, sizeMode, size, 0);
   }

   public final TextLayout createDefaultInstance(FontFace font, int sizeMode) {
      return this.createInstanceAtSize(font, sizeMode, 0.0F);
   }

   public final TextLayout loadInstance(int flags, int sizeMode, float size, String lang, int layoutFlags) {
      // Marking the layout as using the alternate font is what lets reloadEntries rebuild it after
      // setFontName with refresh.
      TextLayout layout = this.createInstance(this.findFontVariant(this.getFontName(), flags, sizeMode, size, lang), sizeMode, size, layoutFlags);
      layout.enableAlternateFont();
      return layout;
   }

   public final TextLayout loadInstanceSimple(int flags, int sizeMode, float size) {
      return this.loadInstance(flags, sizeMode, size, this.language, 0);
   }

   public final TextLayout cloneInstance(TextLayout source, int sizeMode) {
      TextLayout copy = this.createDefaultInstance(source.getFont(), sizeMode);
      if(source.usesAlternateFont()) {
         copy.enableAlternateFont();
      }

      return copy;
   }

   public void putInstance(Object key, TextLayout layout) {
      // A layout not yet updated is started before storing; Hashtable rejects a null key or layout
      // with NullPointerException.
      if(layout != null && !layout.isUpdated()) {
         layout.start();
      }

      this.entries.put(key, layout);
   }

   public final TextLayout getInstance(Integer key) {
      return (TextLayout)this.entries.get(key);
   }

   @Override
   public final void onTag(String tag) {
      this.setLanguage(tag);
   }

   @Override
   public void onTags(String[] tags) {
   }

   public void setLanguage(String language) {
      this.language = language;
      // Bit 2 marks a language change; refresh then restarts the layouts.
      this.orFlags(2, 2);
      this.refresh();
   }

   public final String getLanguage() {
      return this.language;
   }

   protected void collectFonts(ObjectArray target, int mask, int mode, String name) {
      int total = this.fonts.size();

      for(int index = 0; index < total; ++index) {
         FontFace font = (FontFace)this.fonts.get(index);
         // A null name matches any font; fonts already in target are skipped, and registered fonts
         // come before fonts of stored layouts.
         if(!target.contains(font) && BitOps.testMode(font.getFlags(), mask, mode) && (name == null || name.equals(font.getName()))) {
            target.add(font);
         }
      }

      Enumeration layouts = this.entries.elements();

      while(layouts.hasMoreElements()) {
         FontFace font = ((TextLayout)layouts.nextElement()).getFont();
         if(font != null && !target.contains(font) && BitOps.testMode(font.getFlags(), mask, mode) && (name == null || name.equals(font.getName()))) {
            target.add(font);
         }
      }

   }

   public void flushPending() {
      this.clearHooks();
      this.pending.clear();
      // Collects fonts passing BitOps.testMode with mask 2048, the bit the ProxyImageFont
      // constructor adds, and mode 1, then applies their pending characters.
      this.collectFonts(this.pending, 2048, 1, (String)null);
      int count = this.pending.size();

      for(int index = 0; index < count; ++index) {
         ((FontFace)this.pending.get(index)).applyPending();
      }

   }

   private void clearHooks() {
   }

   public final int nextId() {
      // Post-increment, so ids start at 0.
      return this.nextId++;
   }

   private static ObjectArray collectEntryFonts(Hashtable table) {
      int size = table.size();
      ObjectArray result;
      // Gives null for an empty table rather than an empty list; otherwise each distinct font
      // once.
      if(size == 0) {
         result = null;
      } else {
         result = new ObjectArray(size);
         Enumeration layouts = table.elements();

         while(layouts.hasMoreElements()) {
            FontFace font = ((TextLayout)layouts.nextElement()).getFont();
            if(!result.contains(font)) {
               result.add(font);
            }
         }
      }

      return result;
   }

   protected abstract FontFace createFontFace(String name, int preferred, int fallback, float size);

   protected Object getProperty(String key) {
      return this.properties == null?null:this.properties.get(key);
   }

   protected static int readMaxImageSize(GameEngine engine) {
      int dimension = engine.getDisplay().getBuffer().getInt("maxImageDimension", 1024);
      // Any value above 1024 becomes 2048, so 1500 and 4096 both give 2048, while 1024 and below
      // are kept.
      return dimension > 1024?2048:dimension;
   }

   public final int getMaxImageSize() {
      return this.maxImageSize;
   }

   @Override
   public boolean supportsType(int type) {
      return type == 12;
   }

   public final String[] getFontNames(int type) {
      return this.supportsType(type)?this.fontFamilies:null;
   }

   @Override
   public String getExtension(int type) {
      String[] names = this.getFontNames(type);
      // Only type 12 yields names, and the first family is used; an empty families array throws
      // here.
      return names != null?names[0]:null;
   }

   @Override
   public void startLoad(ResourceEntry entry) {
      entry.notifyState(0, (Object)null);
   }

   @Override
   public void continueLoad(ResourceEntry entry, Object data) {
      entry.notifyState(2, Boolean.FALSE);
   }

   /*
    * Other names the callers use for the members above.
    */
   public final TextLayout createLayout(FontFace font, int sizeMode, float size) {
      return this.createInstanceAtSize(font, sizeMode, size);
   }

   public final void register(FontFace font) {
      this.addFont(font);
   }

   public final void register(Integer key, TextLayout layout) {
      this.putInstance(key, layout);
   }

   public final TextLayout lookup(Integer key) {
      return this.getInstance(key);
   }

   public final int newId() {
      return this.nextId();
   }

   public final void setCached(String name, boolean refresh) {
      this.setFontName(name, refresh);
   }

   public final FontFace findFont(String name) {
      return this.getFontByName(name);
   }

   /**
    * A layout of the current font, as loadInstanceSimple builds it.
    */
   public final TextLayout createFont(int flags, int sizeMode, float size) {
      return loadInstanceSimple(flags, sizeMode, size);
   }
}
