/*
 * Shows one page of content at a time inside a button group and flips between pages with two arrow
 * nodes. Subclasses supply the page count and build each page on demand. start shows page 0, and
 * arrow clicks go through handleEdgeClick to showPage, which notifies onContentRemoved for the
 * outgoing page, detaches it, builds the new one and adds it. currentIndex ties the arrows to the
 * displayed page, and wrapAround decides whether the ends loop.
 */
package com.nornetor.c.al.social;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.WidgetFactory;

public abstract class PagedSwitcher extends ButtonGroup {
    /**
     * When true, paging past either end jumps to the opposite end; the constructor sets it to
     * true.
     */
    private boolean wrapAround;
    /**
     * Index of the page last passed to showPage; it is 0 before any page exists.
     */
    private int currentIndex;
    /**
     * Both arrows stay null unless addEdgeButton saw more than one page, and layout and
     * handleEdgeClick depend on that.
     */
    private SceneNode prevArrow;
    private SceneNode nextArrow;

    /**
     * Manage content that can be paged back and forth using two arrows
     */
    public PagedSwitcher(WidgetFactory theFactory,
            int theButtonCount, int theColumnCount, Holder theHolder) {
        super(theFactory, theButtonCount, theColumnCount, theHolder);
        currentIndex = 0;
        wrapAround = true; //default is enabled
        this.setSlotLayout(3, 16);
    }

    @Override
    protected SceneNode createOverlay() {
        WidgetFactory wf = getFactory();
        return wf.createFrameNode(1);
    }

    @Override
    protected void addEdgeButton(SceneNode theOverlay) {
        super.addEdgeButton(theOverlay);
        WidgetFactory f = this.getFactory();
        // pageCount is asked here, so a subclass must know its page count by the time the overlay
        // gets its edge buttons. With one page or none, no arrows are made.
        if (this.pageCount() > 1) {
            prevArrow = f.createItemWithModel(23,
                f.createIndexSpec(1684632172), null);
            nextArrow = f.createItemWithModel(24,
                f.createIndexSpec(1684632178), null);
            // The group registers itself as listener on both arrows, so it is notified of their
            // events.
            prevArrow.addListener(this);
            nextArrow.addListener(this);
            theOverlay.addChild(prevArrow);
            theOverlay.addChild(nextArrow);
        }
    }

    @Override
    public void start() {
        super.start();
        // Shows the first page only after the superclass has finished starting.
        showPage(0);
    }

    @Override
    protected void layout(Box3 theBounds) {
        super.layout(theBounds);
        float inset;
        if (prevArrow != null) {
            // The arrow is shifted by 0.6 of its own path's left extent. For a path whose min x is
            // -20, the inset is -12, so the arrow lands 12 units inside the left edge.
            inset = 0.6f * prevArrow.getPath().getMinX();
            prevArrow.ensurePaint().translate(theBounds.getMinX() - inset, theBounds.getY(), 0);
        }
        if (prevArrow != null) {
            // Mirrors the left arrow: for a path whose max x is 20, the inset is 12, so the arrow
            // is placed at the right edge minus 12.
            inset = 0.6f * nextArrow.getPath().getMaxX();
            nextArrow.ensurePaint().translate(theBounds.getMaxX() - inset, theBounds.getY(), 0);
        }
    }

    /**
     * Without a ChildManager the page is inserted at child slot 0, which is where currentContent
     * later looks for it. refreshSecondary runs after every addition.
     */
    protected final void addContent(SceneNode theNode) {
        SceneNode overlay = this.getContainer();
        if (overlay instanceof ChildManager) {
            ((ChildManager) overlay).addNode(theNode);
        }
        else overlay.insertChild(0, theNode);
        this.refreshSecondary();
    }

    protected final SceneNode currentContent() {
        SceneNode container = this.getContainer();
        return (container instanceof ChildManager)
            ? ((ChildManager) container).getContent()
            : container.getChildSlot(0);
    }

    /**
     * Hook called with the outgoing page before it is detached; it does nothing by default.
     */
    protected void onContentRemoved(SceneNode theNode) { }

    protected void showPage(int theIndexRequested) {
        SceneNode old = currentContent();
        // A repeat request is a no-op only when a page is already shown. With no content, the
        // requested page is built even if the index matches, as on the first call from start.
        if (old != null && currentIndex == theIndexRequested) {
            //existing page is displayed already...
            return;
        }
        if (old != null) {
            onContentRemoved(old); //notify about the outgoing page
            SceneNode container = this.getContainer();
            // A ChildManager container keeps the old node here and receives the new one through
            // addNode.
            if (!(container instanceof ChildManager)) container.removeChild(old);
        }
        SceneNode replace = this.createPage(theIndexRequested); //sub-class
        // The index is updated before addContent, so anything addContent triggers already sees the
        // new page number.
        this.currentIndex = theIndexRequested;
        addContent(replace);
    }

    /**
     * Pages back or forth when one of the arrows was clicked
     */
    @Override
    protected boolean handleEdgeClick(SceneNode theSrc) {
        // The superclass gets the click first; the arrows are checked only when it did not consume
        // it.
        boolean result = super.handleEdgeClick(theSrc);
        if (!result) {
            if (theSrc == prevArrow) {
                // An arrow click is consumed even when nothing moves, as at the first page with
                // wrapAround off. With three pages, prev at index 0 wraps to showPage(2).
                result = true;
                if (currentIndex > 0) {
                    showPage(currentIndex - 1); //move backwards
                }
                else if (wrapAround) {
                    showPage(this.pageCount() - 1);
                }
            }
            else if (theSrc == nextArrow) {
                result = true;
                // With three pages, next at index 2 fails the test 2 < 2 and wraps to page 0.
                if (currentIndex < this.pageCount() - 1) {
                    showPage(currentIndex + 1); //move forwards
                }
                else if (wrapAround) {
                    showPage(0);
                }
            }
        }
        return result;
    }

    /**
     * Must be ready before addEdgeButton runs. The arrows only ever pass createPage indices from 0
     * to pageCount() - 1.
     */
    protected abstract int pageCount();
    protected abstract SceneNode createPage(int theIndex);
}
