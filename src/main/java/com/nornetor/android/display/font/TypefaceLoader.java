/*
 * Font manager that produces Typeface-backed FontText faces and loads font files from app assets.
 * The constructor passes otf and ttf as the font extensions to the base manager.
 */
package com.nornetor.android.display.font;

import android.content.Context;
import android.graphics.Typeface;

import com.nornetor.android.resource.asset.AssetUtils;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.n.text.FontFace;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.engine.GameEngine;
import com.nornetor.resource.ResourceEntry;

/**
 * Loads and handles Typeface objects
 * */
public class TypefaceLoader extends FontManager {

	protected static final String[] fontExtensions = {"otf", "ttf"};
	
	private final Context context2;

	public TypefaceLoader(final GameEngine platformEngine, final int max, final Context context) {
		super(platformEngine, max, fontExtensions);
		this.context2 = context;
	}

	@Override
	protected FontFace createFontFace(final String name, final int renderMode, final int flags, final float weight) {
        int style = FontText.getStyleFlags(flags);
        // A Typeface already stored under the name is preferred, and only if none exists is a
        // system family created with the style bits.
        Typeface face = (Typeface)getProperty(name);
        if(face == null) {
        	face = Typeface.create(name, style);
        }
		// Render mode and flags are merged into one value for the face.
		return new FontText(face, this, renderMode | flags, weight, name);
	}

    @Override
    public void startLoad(final ResourceEntry entry) {
        String path = entry.getName();
        // Relative paths are loaded synchronously from assets. Any other path is reported as a
        // finished load (state 0) with a null result.
        final Object result = PathUtil.isRelative(path) ? Typeface.createFromAsset(context2.getAssets(), AssetUtils.toAssetPath(path)) : null;
    	entry.notifyState(0, result);
    }

}
