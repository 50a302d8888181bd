package com.nornetor.engine;

import com.nornetor.core.util.AbstractSink;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.ui.list.WidgetFactory;

/**
 Game world that creates the application screens.
*/
public abstract class ScreenFactory extends GameWorld {
	/**
     * Shared buffers mixed into the screens.
     */
	private PairSet[] buffers = new PairSet[2];
	/**
	 * Application model.
	 */
	protected final BaseScreen app;
    protected final WidgetFactory appRenderer;
	protected final ResourceBank appInput;
	/**
     * Create the factory.
	 * @param app_ client model
	 */
	public ScreenFactory(BaseScreen app_) {
	    // The world's scene, mixer and ratings are read from the client's engine before any field
	    // here is set.
	    super(app_.getApp().getResourceBank(),
	        app_.getApp().getWidgetFactory().getViewport(),
	        app_.getApp().getAudioMixer(),
	        app_.getApp().getProperties()
            .getInt("CPU_RATING"),
            app_.getApp().getProperties()
            .getInt("MEMORY_RATING")
            );
	    GameEngine engine_ = app_.getApp();
		app = app_;
		appRenderer = engine_.getWidgetFactory();
		appInput = engine_.getResourceBank();
		setCreationSink(new ScreenUpdater());
	}

    /**
     * @return application model
     */
    public final BaseScreen applyRules() {
        return app;
    }
    /**
     * Allocate the buffer at the given slot from a source buffer.
     * @param slot_ buffer index
     * @param buffer_ source buffer
     */
    private final void createBuffer(int slot_, PairSet buffer_) {
		// buffer_ must be non-null. Capacity is at least 8: size 3 gives PairSet(3, 8).
		int size_ = buffer_.size();
        buffers[slot_] = new PairSet(size_, Math.max(size_, 8));
		buffers[slot_].addAll(buffer_);
    }

    /**
     * Merge the given buffer into the buffer at the given slot.
     * @param slot_ buffer index
     * @param buffer_ source buffer
     */
    protected final void mixBuffer(int slot_, PairSet buffer_) {
        // There is no null check here, unlike AppScreen.mixAudioBuffer, so a null buffer_ fails.
        if (buffers[slot_] == null) {
            createBuffer(slot_, buffer_);
        }
        else {
            buffers[slot_].merge(buffer_);
        }
    }
	/**
	 * Return the current buffer at a slot.
	 * @param slot_ buffer index
	 * @return pair set
	 */
	public final PairSet getBuffer(int slot_) {
		return buffers[slot_];
	}

	/**
	* Create a client screen.
	* @param type_ screen type
	* @param flags_ flags parameter
	* @param args_ operation parameter
	* @return scene node instance
	*/
	@Override
	protected Object createScreen(int type_, int flags_, Object args_) {
		Object screen_ = null;

		// Types 2000, 2002 and 2003 become AppScreen; every other type goes to the superclass.
		switch (type_) {
		case 2000:
		case 2002:
		case 2003: {
			screen_ = new AppScreen(this, type_, flags_, (ScreenArgs) args_);
			break;
		}
		default: {
			screen_ = super.createScreen(type_, flags_, args_);
			break;
		}
		}
		return screen_;
	}
	/**
     * Mixes the shared buffers into the screens.
     */
	class ScreenUpdater extends AbstractSink {
		public ScreenUpdater() {
		}

		/**
	     * Mix the shared buffers into a screen that asks for them.
		 * @param node_ object to process
	     * @return always 0
	     */
		@Override
		public int updateVisibility(Object node_) {
			if (node_ instanceof AppScreen) {
				AppScreen screen_ = (AppScreen) node_;
				// Screens of type 2000 never receive the shared buffers.
				if (screen_.getType() != 2000) {
					// Flag 1024 mixes slot 1 and flag 2048 mixes slot 0; AppScreen sets both by
					// default.
					if (screen_.hasFlag(3, 1024)) {
						screen_.mixAudioBuffer(1,
							ScreenFactory.this.getBuffer(1));
					}
					if (screen_.hasFlag(3, 2048)) {
						screen_.mixAudioBuffer(0,
							ScreenFactory.this.getBuffer(0));
					}
				}
			}
			return 0;
		}
	}
/**
    Obtain a screen.
	@param type_ screen type
	@param flags_ flags parameter
	@param args_ operation parameter
	@return screen instance
*/
public final AppScreen collectRules(int type_, int flags_, ScreenArgs args_) {

	// The cast throws if getOrCreate returns something other than an AppScreen for this type.
	return (AppScreen) getOrCreate(type_, flags_, args_);
}
}
