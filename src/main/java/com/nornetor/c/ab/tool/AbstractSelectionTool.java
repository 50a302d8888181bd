/*
 * Runs an editing tool over a document: the constructor builds a fixed set of tagged command
 * buttons, and switching the inherited state to 2 binds the tool to the document, shows those
 * buttons in the selection group and starts loads on flagged items, while state 0 unwinds the item
 * stack, saves the document and detaches. Button state changes reach visitAll, which either pops
 * the active item or dispatches on the button tag in handleCommand (copy, paste, reorder, rotate,
 * drag box, stage cycling). Actions recorded through visit are kept as one pending action and run
 * by recycle on a later pointer event. A stack of active items, the shared scratch list of
 * collectTyped and the stored copy of the selection are the state these paths share, and
 * subclasses supply the abstract hooks.
 */
package com.nornetor.c.ab.tool;

import com.nornetor.c.lookup.CellArrayFactory;
import com.nornetor.c.lookup.CellVisitor;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.pool.Recycler;
import com.nornetor.game.core.GameLevel;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.math.vector.Vector3;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.graphics.sprite.StrokeSprite;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.tag.TagSearch;
import com.nornetor.c.stack.ObjectStack;
import com.nornetor.c.named.NamedValue;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.input.event.PointerTrack;
import com.nornetor.input.event.SizeListener;
import com.nornetor.c.al.scene.Drawable;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.al.scene.Observer;
import com.nornetor.c.al.scene.TouchHandler;
import com.nornetor.core.ui.widget.ButtonPanel;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.SlotList;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.social.ButtonGroup;
import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;

/**
 * Base for tools that select and edit the items of a document.
 */
public abstract class AbstractSelectionTool extends SceneNode implements 
	Visitor, CellVisitor, SizeListener, Drawable, Recycler {
    
    /**
     * Shared named-value holder: the copy command stores the selection under
     * "SENTITIES_AND_PARENT_INDICES" here and the paste command reads it back from here.
     */
    private NamedValue store;
    /**
     * Document being edited; most methods dereference it without a null check, so they need it
     * set, while onStateChange does nothing when it is null.
     */
    private ActorEntity document;
    /**
     * Items of the document as last rebuilt by initDocument; findChild searches only this list, so
     * lookups reflect the last rebuild.
     */
    private ObjectArray childList                   
            = new ObjectArray( 16 );
    /**
     * The twelve command buttons that are added to or removed from the selection group as one
     * block; its first entry serves as the marker in updateSelection.
     */
    private ObjectArray selectedItems
            = new ObjectArray( 5, 5 );
    
    /**
     * Each button below is created in the constructor with its own tag, and handleCommand
     * identifies a pressed button by that tag.
     */
    private SelectableNode lockNode;
    private SelectableNode undoNode;
    private SelectableNode ungroupNode;
    private SelectableNode groupNode;
    private SelectableNode indexNode;
    private SelectableNode removeNode;
    private SelectableNode flipHNode;
    private SelectableNode flipVNode;
    private SelectableNode rotateNode;
    private SelectableNode rotateBackNode;
    private SelectableNode raiseNode;
    private SelectableNode lowerNode;
    private SelectableNode hideNode;
    /**
     * Receives this tool as size listener in setActiveState, which dereferences it without a null
     * check.
     */
    private TrackedNode handler;
            
    private SlotList selectionGroup;
    private ButtonPanel layerRoot;    
    /**
     * Hot-zone widths passed to createElement; they are already set when the constructor body
     * reads them, because field initializers run right after the super call.
     */
    private int toggleSize = 69;
    private int alignSize = 8;
    private int stackSize = 67;
    private int flipSize = 86;
    private int spaceSize = 83;
    private int moveSize = 70;
    private int nudgeSizeA = 44;
    private int nudgeSizeB = 46;
    private int reverseSize = 82;
        
    /**
     * Stack of active items: the top entry is the active one, and pushItem, popItem and switchItem
     * keep it and the active item in step.
     */
    private ObjectStack childStack 
            = new ObjectStack( 4, 4 );
    /**
     * Cleared by the copy command.
     */
    private String pendingName;
    /**
     * Next number tried by generateName; it only increases, so a number is not handed out twice by
     * one tool.
     */
    private int idCounter;
    /**
     * Float.MAX_VALUE means no anchor yet: setActiveState resets both values, and the next
     * updateDragAnchor call fixes the anchor.
     */
    private float anchorX;
    private float anchorY;
    /**
     * Reused rectangle for the drag box, refilled on every updateDragAnchor call.
     */
    private Rectangle dragRecorder
            = new Rectangle();
    /**
     * Pending action fields; mode -1 means nothing is pending, which recycle checks before running
     * onCommand.
     */
    private int pendingMode = -1;
    private int pendingIndex = -1;
    private Object pendingTarget;
    private String pendingKey;
    /**
     * One-shot receiver consumed by isVisible and cleared whenever a new item becomes active.
     */
    private NodeVisitor listener;
    /**
     * Current stage, advanced by the hide button; it starts at -1, so the first press passes 0 to
     * the wrap call.
     */
    private int stage = -1;
    private int layerIndex = 0;
    
    /**
     * Scratch list returned by collectTyped; it is cleared and refilled by every call, so results
     * must be used or copied before the next one.
     */
    private final ObjectArray tempChildren = new ObjectArray( 8, 16 );
    /**
     * Scratch for the rotation angles read in draw; only index 0 is used there.
     */
    private final float[] angleBuffer = new float[ 4 ];
    /**
     * Applied to the pointer track on event id 64 in handleEvent.
     */
    private Vector3 dragOffset = new Vector3();
    
    public AbstractSelectionTool( WidgetFactory context, 
            int wd, int ht, NamedValue store )
    {
        super( context, wd, ht );
        this.store = store;
        // Sets the node flags and the collider filters before any button is created.
        setFlags( 2, 256 );
        Entity collider = getCollider();
        collider.setDefaultFilter( 7167 );
        collider.setFilterMode( -2147483647 );
        // Creates thirteen buttons; those with Integer.MIN_VALUE get that value as their hot-zone
        // width, and undoNode is the only one not put into selectedItems, so the state toggle
        // stays outside the block shown while editing.
        undoNode = createSimpleElement( 1701079412, toggleSize );
        groupNode = createSimpleElement( 1684368499, alignSize );
        indexNode = createSimpleElement( 1668247673, stackSize );
        ungroupNode = createSimpleElement( 1885434740, flipSize );
        lockNode = createSimpleElement( 1936026738, spaceSize );
        hideNode = createSimpleElement( 1936026739, Integer.MIN_VALUE );
        // flipHNode and flipVNode pass 4 as the second shape value, where createSimpleElement
        // passes 1.
        flipHNode = createElement( 1919118451, nudgeSizeA, 4 );
        flipVNode = createElement( 1918985075, nudgeSizeB, 4 );
        rotateNode = createSimpleElement( 1919118393, reverseSize );
        rotateBackNode = createSimpleElement( 1918985017, Integer.MIN_VALUE );
        removeNode = createSimpleElement( 1718382712, moveSize );
        raiseNode = createSimpleElement( 1886741089, Integer.MIN_VALUE );
        lowerNode = createSimpleElement( 1886742127, Integer.MIN_VALUE );
        
        // buttons shown in the selection group while editing
        selectedItems.add( groupNode );
        // groupNode is added first, so it is the entry updateSelection tests to learn whether the
        // block is already in the group.
        selectedItems.add( indexNode );
        selectedItems.add( ungroupNode );
        selectedItems.add( lockNode );
        selectedItems.add( hideNode );                 
        selectedItems.add( rotateBackNode );
        selectedItems.add( flipVNode );
        selectedItems.add( flipHNode );
        selectedItems.add( rotateNode );
        selectedItems.add( removeNode );
        selectedItems.add( raiseNode );
        selectedItems.add( lowerNode );
    }
    
    protected final WidgetFactory getContext()
    {
        // Casts the root node, so the tool must sit under a WidgetFactory root.
        return ( WidgetFactory  ) getRoot();
    }
    
    protected final NamedValue getStore()
    {
        return store;
    }
    
    public final ActorEntity getDocument()
    {
        return document;
    }
    
    protected final LayoutView getFrame()
    {
        // Casts the document's owner pool, which therefore has to be a GameWorld, and needs the
        // document set.
        return ( ( GameWorld ) document.getOwnerPool() ).getLayout();
    }
    
    protected final TrackedNode getHandler()
    {
        return handler;
    }
    
    /**
     * Rebuilds the list of children of the given document.
     * @param gi the document
     */
    protected void initDocument( ActorEntity gi )
    {
        // Temporary cell array built with the same size and growth as childList, so it starts
        // large enough for the previous set of children.
        ObjectArray cells = new ObjectArray( 
        childList.size(), childList.getGrowth(), CellArrayFactory.getInstance() );
        NodeUtils.collectChildren( gi, cells );
        // childList is cleared only after the children are collected and then refilled with the
        // matches, so it never mixes items of an earlier rebuild with the new ones.
        childList.clear();
        GridUtils.collectMatchesIn( cells, true, 
                13, -2, childList );
    }
    
    protected final ObjectArray getChildList2()
    {
        return childList;
    }
    
    /**
     * Match by name.
     * @param name the name of the item being sought.
     * @return the matching SceneNode 
     */
    protected final SceneNode findChild( String name )
    {
        // Searches only childList, not the whole document.
        return ( SceneNode ) TagSearch.findNamedIn( 
                childList, name, 0 );
    }
    
    public final SlotList getSelectionGroup()
    {
        return this.selectionGroup;
    }
    
    public boolean isEditing()
    {
        // state is the inherited node state; 2 is the editing state that onStateChange binds the
        // document in, and 0 the one it unbinds in.
        return state == 2;
    }
    
    protected void setLayerIndex( int index )
    {
        this.layerIndex = index;
    }
    
    public int queryIndex( String tag )
    {
        // Returns 0 for any tag in this class.
        return 0;
    }
    
    /**
     * Makes the given item the active one.
     * @param item the item to make active
     */
    protected final void setActiveItem( SceneNode item )
    {
        // Clearing the pending action first keeps a command recorded against the previous item
        // from being run by recycle after the switch; the one-shot listener is dropped for the
        // same reason.
        clearPending();
        setListener( null );  
        if( item != null )
        {
            // The tool registers itself only if not already listening, so switching back to an
            // item does not add it twice; a ButtonGroup is started before onAdded and laid out
            // again after it.
            item.addListenerIfAbsent( this );
            if( item instanceof ButtonGroup )
            {
                ( ( ButtonGroup ) item ).start();
            }
        }
        // Called with null too, when popItem empties the stack, so subclasses must accept a null
        // item.
        onAdded( item );
        if( item instanceof ButtonGroup )
        {
            ( ( ButtonGroup ) item ).resetLayout();
        }
    }
    
    /**
     * @return the topmost stacked item or null
     */
    protected SceneNode peekItem()
    {
        // Returns null rather than peeking an empty stack.
        return childStack.size() == 0 ? null 
                : ( SceneNode ) childStack.peek();
    }
    
    /**
     * Pushes an item and makes it active.
     * @param item 
     */
    public void pushItem( SceneNode item )
    {
        // A ChildButton gets the current top as parent visitor only when that top is a
        // CellVisitor; e.g. with A (a CellVisitor) on top, pushing button B sets A as B's parent,
        // and with an empty stack or a plain top B's parent is set to null.
        if( item instanceof ChildButton )
        {
            ChildButton button = ( ChildButton ) item;
            CellVisitor parent = null;
            if( childStack.size() > 0 )
            {
                SceneNode peek = ( SceneNode ) childStack.peek();
                if( peek instanceof CellVisitor )
                {
                    parent = ( CellVisitor ) peek;
                }
            }
            button.setParentVisitor( parent );
        }
        childStack.push( item );
        setActiveItem( item );
    }
    
    /**
     * Pops the topmost item and activates the one below it.
     */
    public void popItem()
    {
        // Pops without checking for an empty stack, so callers test peekItem first, as
        // onStateChange and visitAll do.
        SceneNode top = ( SceneNode ) childStack.pop();
        // -2 means no depth was found; it is replaced only when the popped item is a ButtonGroup
        // that is also a BaseNode.
        int targetDepth = -2;
        if( top instanceof ButtonGroup )
        {
            ButtonGroup group = ( ButtonGroup ) top;
            // A group that is not idle is collapsed before it stops being active.
            if( !group.isIdle() )
                group.collapse();
            if( group instanceof BaseNode )
            {
                targetDepth = ( ( BaseNode  ) group ).getDepth();
            }
        }
        SceneNode peek = null;
        if( childStack.size() == 0 )
        {
            // Only when the stack has become empty does the popped group's depth become the layer
            // index, and only if it differs from the current one.
            if( targetDepth != -2 && targetDepth != layerIndex )
            {
                setLayerIndex( targetDepth );
            }
        }
        else
        {
            peek = ( SceneNode ) childStack.peek();
        }
        // Activates the new top, or null when the stack is empty.
        setActiveItem( peek );
    }
    
    /**
     * Replaces the topmost item unless the new one is a child button of it.
     * @param item 
     */
    protected void switchItem( SceneNode item )
    {
        // The top is popped unless it is a CellVisitor and the new item a ChildButton, in which
        // case the new item goes above it; when the new item is the former top it is not pushed
        // again, so switching to the active item (not a ChildButton under a CellVisitor) removes
        // it from the stack.
        SceneNode peek = peekItem();
        if( peek != null && !( ( peek instanceof CellVisitor )
                && item instanceof ChildButton ) )
            popItem();
        if( peek != item )
            pushItem( item ); 
    }
    
    public void setListener( NodeVisitor receiver )
    {
        this.listener = receiver; 
    }
    
    /**
     * @param tag the tag of the button
     * @param wd the width of the hot zone
     * @param dpadFlags second value passed with the width to the shape
     * @return the created button
     */
    protected SelectableNode createElement( int tag, int wd, int dpadFlags )
    {
        // Button kind 5 from the context; the tag is stored so handleCommand can dispatch on it,
        // and the tool is added as visitor so button state changes reach visitAll.
        SelectableNode item = getContext().createButton( 5, tag );
        item.getCollider().setFilter( wd, dpadFlags );
        item.setTag( tag );
        item.addVisitor( this );
        return item;
    }
    
    /**
     * Gives the tool its child slots: size slots, growing only when expandable.
     */
    protected final void createFlaggedElement( int size, boolean expandable )
    {
        // Delegates to the inherited initChildren; slot 0 is later read as the drag box sprite.
        initChildren( size, expandable );
    }
    
    protected final SelectableNode createSimpleElement( int tag, int wd )
    {
        return createElement( tag, wd, 1 );
    }
    
    @Override
    public void handleEvent( PooledObject evt )
    {
        final PointerEvent pe;
        final PointerTrack track;
        
        if( evt instanceof PointerEvent )
        {
            pe = ( PointerEvent  ) evt;
            track = pe.getTarget();
            // Only pointer events with id 64 act here: the target track is transformed by
            // dragOffset; every other event is ignored.
            switch( evt.id )
            {
                case 64:
                {
                    track.applyTransform( dragOffset );
                    break;
                }
                
                default:
                {
                    break;
                }
            }
        }
    }
    
    @Override
    public void recycle( PooledObject evt )
    {
        // Acts only in the editing state and for ids sharing a bit with mask 0x1bf0; such events
        // are cast to PointerEvent, and only id 256 with a track that is not cancelled goes
        // further.
        if( state == 2 && ( evt.id & 0x1bf0 ) != 0 )
        {
            PointerTrack pd = ( ( PointerEvent  ) evt ).getTarget();
            if( evt.id == 256
                    && !pd.isCancelled() )
            {
                TouchHandler handler = 
                    document.getTouchHandler();
                // A positive count from countMatching for the touch handler clears the selection
                // instead of running the pending command.
                if( document.countMatching( ( Entity ) handler, ( ObjectArray ) null ) > 0 )
                {
                    clearCurrentSelection();
                }
                else if( pendingMode != -1 )
                {
                    if( pendingMode != -1 )
                    {
                        // Runs the pending action against the child named by pendingKey (null when
                        // not found or no key was given) and marks the event as handled; the
                        // pending action is not cleared here, so it stays until setActiveItem or
                        // state 0 clears it.
                        onCommand( findChild( pendingKey ),
                                pendingMode, pendingIndex, pendingTarget ); 
                        evt.setHandledBy( this );
                    }
                }
            }
        }
    }
    
    @Override
    public void onSizeChanged( float wd, float ht )
    {
        // Called only while setActiveState(true) has registered this tool on the handler; each new
        // size stretches the drag box.
        updateDragAnchor( wd, ht );
    }
    
    /**
     * @param document the document
     * @param gainControl true to attach this tool, false to detach it
     */
    protected void bindDocument( ActorEntity document, boolean gainControl )
    {
        // Motion is stopped before the tool is attached or detached; the child list is rebuilt in
        // both cases, but loads on flagged items start only when attaching.
        document.stopMotion();
        if( gainControl )
        {
            document.addChild( ( Object ) this );
        }
        else
        {
            document.removeChild( ( Object ) this );
        }
        if( document instanceof GameLevel )
        {
            ( ( GameLevel ) document ).reset();
        }
        initDocument( document );
        if( gainControl )
        {
            ObjectArray list = getChildList2();
            int count = list.size();
            for( int ii = 0; ii < count; ii++ )
            {
                // Walks the child list of each top-level item; items without one are skipped.
                ObjectArray children = ( 
                        ( SceneNode ) list.get( ii ) ).getChildList();
                if( children != null )
                    processItems( children );
            }
        }
    }
    
    @Override
    protected void onStateChange( int prev, int next )
    {
        // The superclass runs first; with no document neither branch runs, so the state still
        // changes but nothing is bound.
        super.onStateChange( prev, next );
        ActorEntity editable = getDocument();
        if( editable != null )
        {
        
            switch( next )
            {
                case 0:
                {
                    // Each pop activates the item below, ending with setActiveItem(null) once the
                    // stack is empty.
                    while( peekItem() != null )
                    {
                        popItem();
                    }
                    setCursorState( 0 );
                    setSelectionEnabled( false );
                    clearPending();
                
                    // The document is saved while the tool is still attached and before it is
                    // unbound.
                    editable.save();
                
                    bindDocument( editable, false );
                    SelectableNode ok = layerRoot.getDefaultButton();
                    if( ok != null )
                    {
                        ok.setVisible( true );
                    }
                    break;
                }
                case 2:
                {
                    // Entering state 2 mirrors state 0: cursor mode 2, buttons added, tool
                    // attached, layer index reset to 0 and the default button hidden instead of
                    // shown.
                    setCursorState( 2 );
                    setSelectionEnabled( true );
                
                    bindDocument( editable, true );
                
                    setLayerIndex( 0 );
                    SelectableNode ok = layerRoot.getDefaultButton();
                    if( ok != null )
                    {
                        ok.setVisible( false );
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    /**
     * Toggles between the selection and editing states.
     * @return whether the state changed
     */
    public boolean canCommit()
    {
        // Toggles between states 2 and 0; in any other state nothing changes and false is
        // returned, otherwise the result of setState.
        boolean ok = false;
        if( state == 2 )
        {
            ok = setState( 0 );
        }
        else if( state == 0 )
        {
            ok = setState( 2 );
        }
        return ok;
    }
    
    private void setCursorState( int cursorState )
    {
        // Does nothing when there is no document or it has no touch handler.
        if( document != null )
        {
            TouchHandler canvas = document.getTouchHandler();
            if( canvas != null )
            {
                canvas.setMode( cursorState );
            }
        }
    }
    
    /**
     * Applies the flag handling to every non-null entry.
     * @param contents 
     */
    protected final void processItems( ObjectArray contents )
    {
        // countItems is taken as the number of non-null entries; the loop walks indexes until that
        // many non-null items were handled, skipping gaps, e.g. [a, null, b] with count 2 visits
        // indexes 0 to 2.
        int offset = contents.countItems();
        int done = 0;
        for( int ii = 0; done < offset; ii++ )
        {
            SceneNode item = ( SceneNode  )
                    contents.get( ii );
            if( item != null )
            {
                applyFlag( item );
                done++;
            }
        }
    }
    
    protected final void applyFlag( SceneNode item )
    {
        // Only items with bit 16 set start a load; the collider field is preferred, the collider
        // is the fallback, and only an Observer is told to load with this tool.
        if( hasFlag( item ) )
        {
            Entity togo = item.getColliderField();
            if( togo == null )
                togo = item.getCollider();
            if( togo instanceof Observer )
            {
                ( ( Observer ) togo ).startLoad( this );
            }
        }
    }
    
    protected boolean hasFlag( SceneNode item )
    {
        // Bit 16 is 65536; subclasses may override the test, which both applyFlag and processItems
        // use.
        return item.isFlagSet( 1 << 16 );
    }
    
    public final void visit( int mode, int index, Object arg, String key )
    {
        // Recorded as the single pending action, replacing any earlier one; the key later picks
        // the child passed to onCommand.
        setPendingAction( mode, index, arg, key );
    }
    
    public void setPendingAction( int mode, int index, Object arg, String key )
    {
        this.pendingMode = mode;
        this.pendingIndex = index;
        this.pendingTarget = arg;
        this.pendingKey = key;
    }
    
    protected final void clearPending()
    {
        // -1 is the mode value that recycle treats as nothing pending.
        setPendingAction( -1, -1, null, null );
    }
    
    @Override
    public void visit( Object target, int mode, int index, Object arg )
    {
        // The target is not kept and the key is null, so the pending command will get whatever
        // findChild returns for a null name.
        setPendingAction( mode, index, arg, null );
    }
    
    protected SceneNode resolveTarget( SceneNode oldTarget, SceneNode newTarget )
    {
        // Returns the new target unchanged for any input.
        return newTarget;
    }
    
    /**
     * Replaces the old target by the new one and refreshes the new one.
     * @param oldTarget
     * @param newTarget
     */
    protected void finishSwap( SceneNode oldTarget, SceneNode newTarget )
    {
        // The collider is reset before onReplace, then applyFlag may start a load on the item's
        // collider, and the parent is refreshed last.
        newTarget.setCollider( ( Entity ) null );    
        onReplace( oldTarget, newTarget );
        applyFlag( newTarget );
        newTarget.getCollider().refreshParent();
    }
    
    protected final String getPendingName()
    {
        return pendingName;
    }
    
    protected void setPendingName( String name )
    {
        this.pendingName = name;
    }
    
    /**
     * Ensures no collision with existing names in the document
     * @return a new unique name
     */
    protected final String generateName()
    {
        ActorEntity document = getDocument();
        String name;
        do
        {
            // Tries "#0", "#1" and so on; e.g. with "#0" and "#1" in the document and the counter
            // at 0, it returns "#2" and leaves the counter at 3.
            name = "#" + Integer.toString( idCounter++ );
        }
        while( NodeUtils.findNamed( document, 
                2, name ) != null );
        return name;
    }
    
    @Override
    public boolean acceptAll( Element leaf, int index, int depth )
    {
        // Accepts every leaf at any index and depth.
        return true;
    }
    
    @Override
    public void visitAll( Element leaf, int from, int to )
    {
        // When the active item moves to state 0 it is popped; any other leaf moving to state 2
        // runs its command; the active item moving to 2 is ignored.
        if( leaf == peekItem() )
        {
            if( to == 0 )
                popItem();
        }
        else if( to == 2 )
        {
            handleCommand( ( SceneNode  ) leaf );
        }
    }
    
    /**
     * Runs the action of the given button.
     * @param item the button
     * @return whether the button was handled
     */
    protected boolean handleCommand( SceneNode item )
    {
        boolean handled = false;
        NamedValue store = getStore();
        int tag = item.tagCode();
        switch( tag )
        {
            // Tag of indexNode: copies the selection.
            case 1668247673:
            {
                // stores copies of the selection with the names of their parents
                ObjectArray selection = collectRoot( 1 );
                int offset;
                if( ( offset = selection.size() ) > 0 )
                {
                    SceneNode[] selected = new SceneNode[ offset ];
                    SceneNode[] cloned = new SceneNode[ offset ];
                    selection.copyInto( selected );
                    ObjectCopier.copyAll( selected, cloned );
                    String[] oldPaths = new String[ offset ];
                    for( int ii = 0; ii < offset; ii++ )
                    {
                        // Records the tag of each original's parent, in the same order as the
                        // clones.
                        oldPaths[ ii ] = selected[ ii ].getParentNode().getTag();
                    }
                    // The clones and parent tags stored here are what the ungroupNode command
                    // applies later.
                    getStore().set( "SENTITIES_AND_PARENT_INDICES",
                            new AttributeApplier( cloned, oldPaths ) );
                    setPendingName( null );
                    handled = true;
                }
                break;
            }
            // Tag of groupNode: passes each type-1 item under the touch handler's selection root
            // to acceptsItem; nothing happens when there is no selection root.
            case 1684368499:
            {
                Entity template = 
                        getDocument().getTouchHandler().getSelectionRoot();
                if( template != null )
                {
                    ObjectArray dependents = collectTyped( template, 1 );
                    int count = dependents.size();
                    for( int ii = 0; ii < count; ii++ )
                    {
                        acceptsItem( ( SceneNode ) dependents.get( ii ) );
                    }
                    handled = true;
                }
                break;
            }
            // Tag of undoNode: toggles between the editing and non-editing states.
            case 1701079412:
            {
                handled = canCommit();
                break;
            }
            // Tag of removeNode: acts only when exactly one type-2 item is selected.
            case 1718382712:
            {
                ObjectArray selection = collectRoot( 2 );
                if( selection.size() == 1 )
                {
                    acceptsDrop( ( SceneNode  ) selection.get( 0 ) );
                    handled = true;
                }
                break;
            }
            // Tag of ungroupNode: applies the stored copy only when the store currently holds a
            // value under the copy name, clearing the selection first.
            case 1885434740:
            {
                if( store.matchesName( 
                        "SENTITIES_AND_PARENT_INDICES" ) )
                {
                    AttributeApplier blocks = ( AttributeApplier ) 
                            store.getValue();
                    document.getTouchHandler().setSelection( ( Entity ) null );
                    blocks.applyAttributes( this );
                    handled = true;
                }
                break;
            }
            // Tags of raiseNode and lowerNode: act only on a single selected type-2 item, moving
            // it first or last in its parent's list; e.g. raising c in [a, b, c] moves index 2 to
            // 0.
            case 1886741089:
            case 1886742127:
            {
                ObjectArray selection = collectRoot( 2 );
                if( selection.size() == 1 )
                {
                    item = ( SceneNode  ) selection.get( 0 );
                    SceneNode parent = item.getParentNode();
                    // A parent with flag 32768 keeps its order, but the command still counts as
                    // handled.
                    if( !parent.isFlagSet( 32768 ) )
                    {
                        ObjectArray siblings = parent.getChildList();
                        int index = siblings.indexOf( item );
                        if( tag == 1886741089 )
                        {
                            if( index != 0 )
                                siblings.move( index, 0 );
                        }
                        else
                        {
                            int max = siblings.size() - 1;
                            if( index != max )    
                                siblings.move( index, max );
                        }
                    }
                    handled = true;
                }
                break;
            }
            // Tags of rotateBackNode, flipVNode, rotateNode and flipHNode, turning by plus
            // getScaleStep, plus getRotateStep, minus getScaleStep and minus getRotateStep, e.g.
            // -0.7853982 radians for rotateNode with the default step.
            case 1918985017:
            case 1918985075:
            case 1919118393:
            case 1919118451:
            {
                ObjectArray selection = collectRoot( 2 );
                int count = selection.size();
                if( count > 0 )
                {
                    float radians;
                    switch( tag )
                    {
                        case 1918985017:
                        {
                            radians = getScaleStep();
                            break;
                        }
                        case 1918985075:
                        {
                            radians = getRotateStep();
                            break;
                        }
                        case 1919118393:
                        {
                            radians = -getScaleStep();
                            break;
                        }
                        default:
                        {
                            radians = -getRotateStep();
                            break;
                        }
                    }
                    // all items turn around the position of the first one
                    Vector3 pos = Vector3.obtain(); 
                    ( ( SceneNode  ) selection.get( 0 ) ).getPaint().copyTranslation( pos );
                    for( int ii = 0; ii < count; ii++ )
                    {
                        onRotate( ( SceneNode  ) 
                            selection.get( ii ), radians, pos );
                    }
                    Vector3.release();
                    handled = true;
                }
                break;
            }
            // Tag of lockNode: shows the drag box and starts listening to size changes.
            case 1936026738:
            {
                setActiveState( true );
                handled = true;
                break;
            }
            // Tag of hideNode: moves to the next stage, wrapped against getMaxInputs.
            case 1936026739:
            {
                int states = getMaxInputs();
                setStage( MathUtil.wrap( stage + 1, 0, states ) );
                handled = true;
                break;
            }
            default:
            {
                break;
            }
        }
        return handled;
    }
    
    /**
     * Add the selection buttons to the selection group or remove them
     * @param added true if adding, false when removing
     */
    protected void updateSelection( boolean added )
    {
        // Presence is tested by the first entry only, so the block is added only when missing and
        // removed only when present, and repeated calls do not duplicate it.
        if( selectionGroup != null  )
        {
            if( added )
            {
                if( !selectionGroup.contains( ( SceneNode  ) selectedItems.get( 0 ) ) )
                    selectionGroup.addAll( selectedItems );
            }
            else
            {
                if( selectionGroup.contains( ( SceneNode  ) selectedItems.get( 0 ) ) )
                    selectionGroup.removeAll( selectedItems );
            }
        }
    }
    
    protected void setSelectionEnabled( boolean enable )
    {
        updateSelection( enable );
    }
    
    /**
     * Shows or hides the drag box and starts or stops listening to its size.
     * @param enable 
     */
    protected void setActiveState( boolean enable )
    {
        // Child slot 0 is expected to be a StrokeSprite.
        StrokeSprite sprite = ( StrokeSprite  ) getChildSlot( 0 );
        if( !enable )
        {
            Box3 box = sprite.getBounds();
            // On disabling, a non-empty box is handed to applyBounds before listening stops.
            if( box != null && !box.isEmpty() )
            {
                applyBounds( box );
            }
            handler.setSizeListener( ( SizeListener ) null );
        }
        else
        {
            handler.setSizeListener( ( SizeListener ) this );
        }
        // In both cases the box is redrawn as the unit rectangle, its visibility follows the flag
        // and the anchor is reset so the next size change starts a new drag.
        RenderUtil.drawRect( sprite, 0.0f, 0.0f, 1.0f, 1.0f );
        sprite.setVisible( enable );
        anchorX = Float.MAX_VALUE;
        anchorY = Float.MAX_VALUE; 
    }
    
    protected boolean isHidden()
    {
        // Flag 1024 on the drag box slot.
        return getChildSlot( 0 ).isFlagSet( 1024 );
    }
    
    /**
     * Drags the box out from the first position given after activation.
     * @param wd
     * @param ht
     */
    protected void updateDragAnchor( float wd, float ht )
    {
        StrokeSprite pathRoot =( StrokeSprite  ) 
                getChildSlot( 0 );
        // The first call after a reset fixes the anchor; e.g. (10, 20) sets it and gives an empty
        // box, then (30, 5) draws the box with corners (10, 20) and (30, 5).
        if( anchorX == Float.MAX_VALUE )
        {
            anchorX = wd;
            anchorY = ht;
        }
        dragRecorder.setFromCorners( anchorX, anchorY, wd, ht );
        RenderUtil.drawPath( pathRoot, dragRecorder );
    }
    
    protected int getMaxInputs()
    {
        // Upper bound used when hideNode wraps the stage; subclasses override it for more stages.
        return 1;
    }
    
    protected final void setStage( int stage )
    {
        // The selection is cleared before the subclass learns of the new stage.
        this.stage = stage;
        clearCurrentSelection();
        onStageChanged( stage ); 
    }
    
    protected void onStageChanged( int stage )
    {
        // Only stage 0 calls onActivate; other stages do nothing here.
        switch( stage )
        {
            case 0:
            {
                onActivate();
                break;
            }
            default:
            {
                break;
            }
        }
    }
    
    /**
     * Selected items are managed by the document - call this method to reset
     * the current selection.
     */
    protected void clearCurrentSelection()
    {
        // The touch handler owns the selection; setting it to null empties it.
        document.getTouchHandler().setSelection( ( Entity ) null );
    }
    
    protected void releaseItems( ObjectArray contents )
    {
        // Same walk over non-null entries as processItems; flagged items refresh their collider
        // field only when it is set and not current, with no fallback to getCollider.
        int offset = contents.countItems();
        int done = 0;
        for( int ii = 0; done < offset; ii++ )
        {
            SceneNode item = ( SceneNode  ) contents.get( ii );
            if( item != null )
            {
                if( item.isFlagSet( 1 << 16 ) )
                {
                    final Entity togo = item.getColliderField();
                    if( togo != null && !togo.isCurrent() )
                    {
                        togo.refreshParent();
                    }
                }
                done++;
            }
        }
    }
    
    @Override
    public boolean isVisible( SceneNode sender )
    {
        // The listener is used once: it accepts the sender and is then cleared, and true is
        // returned; false when none is set.
        boolean handled = false;
        if( listener != null )
        {
            listener.accept( sender );
            setListener( null );
            handled = true;
        }
        return handled;
    }
    
    @Override
    public void update( final SceneNode sender, final Vector3 value )
    {
        // Every type-2 item under the last sibling of the sender's collider gets the same value
        // through applyPosition.
        Entity entity = (Entity) NodeUtils.lastSibling(sender.getCollider());
        ObjectArray matches = collectTyped( entity, 2 );
        int offset = matches.size();
        for( int ii = 0; ii < offset; ii++ )
        {
            SceneNode item = ( SceneNode  ) matches.get( ii );
            applyPosition( item, value );
        }
    }
            
    @Override
    public void draw( final SceneNode sender, final Vector3 delta, 
            final Vector3 pivot, final boolean visible )
    {
        // Scales every matched item other than the sender by the given amounts, expressed in the
        // item's own frame.
        Entity entity = (Entity) NodeUtils.lastSibling(sender.getCollider());
        ObjectArray matches = collectTyped( entity, 2 );
        int offset = matches.size();
        Box3 extent = Box3.obtain();
        Transform senderPath = sender.getPaint();
        // Pooled temporaries; each obtain here is paired with the release calls after the loop, so
        // an early return would leak them.
        Transform matrix = senderPath.obtainTemp( 1 );
        Vector3 mergedPivot = Vector3.obtain();
        Vector3 mergedDelta = Vector3.obtain(); 
        float[] angleBuffer = this.angleBuffer;
        for( int ii = 0; ii < offset; ii++ )
        {
            SceneNode item = ( SceneNode  ) matches.get( ii );
            if( item != sender )
            {
                // delta is carried into the item's frame as mergedPivot.
                sender.getRelativeTransform( item, matrix );
                mergedPivot.set( delta );
                matrix.addToVector( mergedPivot, 1 );
                matrix.fillDefaultRotation( angleBuffer );
                // snap the rotation to the nearest quarter turn
                float snappedPivot = ( float ) ( Math.floor( ( 
                        angleBuffer[ 0 ] + 0.7853982F ) 
                        / 1.5707964F ) * 1.5707964F );
                // The pivot is turned by the snapped angle and made positive, so axes swapped by a
                // quarter turn scale the matching bounds axis; it is negated to shrink when
                // visible is false.
                mergedDelta.set( pivot );
                mergedDelta.setRotatedZ( mergedDelta, snappedPivot );
                mergedDelta.abs();
                if( !visible )
                    mergedDelta.negate();
                extent.set( item.getBounds() );
                // Each axis is scaled by 1 plus its amount, e.g. 0.5 makes it 1.5 times as large.
                extent.scale( 1.0F + mergedDelta.x, 1.0F + mergedDelta.y,
                        1.0F + mergedDelta.z );
                // The tree is notified before the new bounds are set.
                NodeUtils.fireToTree( item, 2, 1 );
                item.setBounds( extent );
                // The offset is the negated pivot times the scale amount per axis; it is added to
                // the paint and also written as axis 1.
                mergedPivot.setComponents( -mergedPivot.x * mergedDelta.x,
                        -mergedPivot.y * mergedDelta.y,
                        -mergedPivot.z * mergedDelta.z );  
                item.getPaint().addToVector( mergedPivot, 0 );
                item.ensurePaint().setAxisFrom( 1, mergedPivot );
            }
        }
        senderPath.releaseTemp( 1 );
        Vector3.releaseMany( 2 );
        Box3.release();
    }
    
    protected void applyPosition( SceneNode sender, Vector3 value )
    {
        // Writes the value as axis 1 of the paint; subclasses can override how a position is
        // applied.
        sender.ensurePaint().setAxisFrom( 1, value );
    }
    
    protected final void setSizeListenerHelper( Entity changed, ObjectArray handles )
    {
        // Fills the given list with the document's matches for the entity.
        document.countMatching( changed, handles );
    }
    
    /**
     * Collects the items below the given entity and keeps those of the given type.
     * The returned list is reused by the next call.
     * @param handler
     * @param tag 
     */
    protected final ObjectArray collectTyped( Entity handler, int tag )
    {
        // Returns the shared scratch list, which the next call clears, so callers must finish with
        // or copy the result first.
        final ObjectArray answer = tempChildren;
        answer.clear();
        setSizeListenerHelper( handler, answer );
        NodeUtils.filterByType( answer, tag );
        return answer;
    }
    
    /**
     * Collects the items of the given type in the current selection.
     */
    protected final ObjectArray collectRoot( int tag )
    {
        // Uses the touch handler, which holds the current selection, as the entity to collect
        // under.
        return collectTyped(
                getDocument().getTouchHandler(), tag );
    }

    protected float getRotateStep()
    {
        // 0.034906585 radians is 2 degrees; flipVNode and flipHNode turn by this step.
        return 0.034906585F;
    }
    
    protected float getScaleStep()
    {
        // 0.7853982 radians is a quarter of pi, 45 degrees; rotateNode and rotateBackNode turn by
        // this step.
        return 0.7853982F; 
    }
    
    @Override
    public void onAttach()
    {
        super.onAttach();
        // The context is refreshed after the superclass has attached the node.
        getContext().refresh();
    }
    
    /**
     * Receives the pending action from recycle; item is null when no child matched the pending
     * key.
     */
    protected abstract void onCommand( SceneNode item, int command, int id, Object arg );
    
    /**
     * Called by finishSwap between clearing the new target's collider and applying the flag.
     */
    protected abstract void onReplace( SceneNode old, SceneNode existing );
    
    /**
     * Called once per selected item with the same pivot, the first item's position; handleCommand
     * ignores the return value.
     */
    protected abstract boolean onRotate( SceneNode item, float radians, Vector3 pivot );
    
    /**
     * Receives the drag box bounds when the box is closed and they are not empty.
     */
    protected abstract void applyBounds( Box3 box );
    
    /**
     * Receives each newly active item, or null when the stack has become empty.
     */
    protected abstract void onAdded( SceneNode item );
    
    /**
     * Called by the groupNode command for each type-1 item under the selection root; the result is
     * ignored.
     */
    protected abstract boolean acceptsItem( SceneNode item );
    
    /**
     * Called by the removeNode command for a single selected item; the result is ignored.
     */
    protected abstract boolean acceptsDrop( SceneNode item );
    
    /**
     * Called when the stage becomes 0.
     */
    protected abstract void onActivate();
}
