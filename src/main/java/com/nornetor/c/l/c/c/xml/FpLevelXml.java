/*
 * Holds one level as an "fp_level" XML element: header attributes (world subtype, metre scale,
 * score grades, types, shape stores and their image names) plus a list of entities. It can be
 * built from values in memory or parsed from a pull parser that sits on the fp_level start tag;
 * both constructors finish in applyDefaults. applyDefaults fills the shape qualifier attributes
 * that are missing, drops entities whose shapes don't resolve, rebuilds the types from the
 * entities, works out the shape stores when they are absent, and makes sure default qualifiers
 * appear in the image list. serialize writes the header and then each entity. resolveReference
 * retries failed shape lookups with qualified or override ids.
 */
package com.nornetor.c.l.c.c.xml;

import com.nornetor.xml.XmlElement;
import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.c.l.parse.SerializableElement;
import com.nornetor.c.lookup.Dictionary;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.log.Log2;
import com.nornetor.c.text.StringUtil;
import com.nornetor.property.PropertyMap;
import com.nornetor.scene.entity.SceneEntities;
import com.nornetor.scene.entity.SceneEntity;
import com.nornetor.scene.shape.Shape;
import com.nornetor.scene.shape.ShapeNames;
import com.nornetor.scene.shape.ShapeRegistry;
import com.nornetor.tag.TagSearch;
import com.nornetor.xml.util.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/*
 *  A level stored as an "fp_level" node.
 * 
    <p> Attributes:
 	
        @attr String version a fp_level version specifier
        
        @attr String types the types, delimited by a comma.   
   
        @attr String shapeStores the ids of the shape stores
        
        @attr String shapeStoreImageFileNames the image file names of the shape stores
 */
public class FpLevelXml extends SerializableElement {
        
    
    /**
     * The names handed to readAttributes when the fp_level start tag is read.
     */
    public static final String[] attributeNames = {
        "version",
        "gameWorldSubType",
        "oneMetre",
        "scoreGrades",
        "types",
        "shapeStores",
        "shapeStoreImageFileNames",
        "groundSurfaceShapeQualifierDefault"
        
    };
            
    
    // attributes
    
    // the world subtype
    private String gameWorldSubType;
    
    /**
     * Both constructors overwrite this value; while parsing, the value passed in becomes the
     * fallback when the oneMetre attribute is absent.
     */
    private float oneMetre= 1.0f;
    
    private String[] scoreGrades;
    
    /**
     * Whenever entities exist, applyDefaults replaces this with types rebuilt from the entities,
     * so a parsed "types" attribute is kept only when no entities were loaded.
     */
    private PairSet types;
    
    private ObjectArray shapeStores;
    
    /**
     * Besides the store image names, applyDefaults may append default qualifier names, so this
     * list can be longer than shapeStores.
     */
    private ObjectArray shapeStoreImageFileNames;
    
    /**
     * Top-level items: either group entities wrapping the physics and decor lists, or bare sentity
     * entries when no physics group exists.
     */
    private ObjectArray entities;
    
    private final ShapeManager shapeManager;
    
    /**
     * Bit 1 lets resolveReference replace shape ids with registry overrides.
     */
    private final int flags;

    
    /**
     * Only the parsing constructor sets this; a level built in memory keeps false.
     */
    private boolean headerOnly;


    // A C C E S S
    
    public FpLevelXml( Dictionary d, ShapeManager v, int gameWorld, float oneMetre,
                           int functionFlags,
                           int[] gradeNames, ObjectArray entities, PropertyMap options) {
         
                
       super( d, options);                       
       
       this.shapeManager = v;
       // The world subtype is stored as its dictionary name, the same string that serialize writes
       // out.
       this.gameWorldSubType = d.valueNameOf( 1501,gameWorld);
       
       this.oneMetre = oneMetre;
       this.flags = functionFlags;
       
       if (gradeNames != null) {
           
           scoreGrades = toStringArray(gradeNames);
         
       }
      
       this.entities = entities;
      
       // Must run after the fields are set, because it reads entities, shapeManager and the image
       // names.
       applyDefaults();
       
}
    
    
    public FpLevelXml( XmlPullParser xpp, Dictionary dictionary, 
                       ShapeManager defaultShapes, boolean headerOnly, 
                       float measurement, int functionFlags) {

        super( dictionary);
       
        try {
            
            int evType = xpp.getEventType();
            
            // Precondition: the parser must be on the fp_level start tag; any other position
            // throws before a field is set.
            if ( !(evType == XmlPullParser.START_TAG && xpp.getName().equals("fp_level"))) {
                
                Log2.throwIllegalState("P2DLLevelXml","<init>",
                                       "Parsing must start from the the fp_level start tag!");
            }
            this.shapeManager = defaultShapes;
            this.headerOnly = headerOnly;    
            
            this.oneMetre = measurement;
            this.flags = functionFlags;
            
            
            // The headerOnly flag chooses the mode given to parseElement, and parseChild checks it
            // again before it reads entities.
            parseElement( xpp, this, "fp_level", !this.headerOnly ? 0 : 2, null);
           
            
            // After a header-only parse, entities is still null, so only the qualifier attributes
            // are filled in.
            applyDefaults();
        }
        catch (Throwable e) {
            
            // rethrow lets parser and IO exceptions pass through unchanged without a throws
            // clause.
            throw rethrow( e);
        }
    }
    
    
    @Override
    protected Object parseContent( XmlPullParser xpp, String code, Object parent) {
        
        return parseChild( xpp, code, parent);
                               
    }
    
    
    // P A R S E    L E V E L   X M L
    
    protected Object parseChild( XmlPullParser xpp, String code, Object parent) {
        
        try {
            
            String name;
            
            Object result = null;
            
            Dictionary d = getContext();
            
            if ( ( name=code).equals("fp_level")) {
                
                // get the world sub-type and the other header attributes
                           
                gameWorldSubType = XmlUtil.getAttribute(xpp, "gameWorldSubType");
                
                // Falls back to the measurement passed to the constructor.
                oneMetre = XmlUtil.getFloatAttributeOrDefault(xpp, "oneMetre", oneMetre);
                 
                
                name = XmlUtil.getAttribute( xpp, "scoreGrades");
                if (name != null) {
                    
                    scoreGrades = StringUtil.split( name, ',', true);
                    
                }

                name = XmlUtil.getAttribute( xpp, "types");
                
                if (name != null) {
                    
                    types = GridUtils.parseTypes( name, ',', d);                
                    
                }
                
                name = XmlUtil.getAttribute( xpp, "shapeStores");
                
                String imageFileNames = XmlUtil.getAttribute( xpp, "shapeStoreImageFileNames");
                
                if (name != null) {
                    
                    shapeStores = StringUtil.splitList( name, ',', true);
                }
                
                if (imageFileNames != null) {
                    
                   shapeStoreImageFileNames = StringUtil.splitList( imageFileNames, ',', true);
                }
           
                
                readAttributes( xpp, attributeNames);
                
                
                // Header-only loads stop after the attributes, leaving entities null.
                if (!headerOnly) {
                    
                    // Moves past the fp_level start tag so that the child elements can be read.
                    xpp.next();

                    entities = new ObjectArray( 8);
                    
                    // The two decor groups are tried only when a physics group exists; otherwise
                    // the children are read as a flat list of sentity elements.
                    if (loadEntityList( xpp, "physics_entities", "Physics")) {
                    
                        loadEntityList( xpp, "decor_back_entities", "DecorBack");
                        loadEntityList( xpp, "decor_front_entities", "DecorFront");
                        
                    }
                    else {
                        
                        Object[] entityList  =  parseElementArray( xpp, this, "sentity");
                        if (entityList != null) {
                            
                            int s = entityList.length;
                            
                            for (int c = 0; c < s; ++c) {
                                
                                SceneEntity e = (SceneEntity) entityList[c];
                                entities.add( e);
                                
                            }
                            
                        }
                        
                    }                
                
                }
               
           }

            else if  (name.equals("physics_entities") || 
                      name.equals("decor_back_entities") || 
                      name.equals("decor_front_entities") ){  
               
                // Steps past the group's start tag, wraps its sentity children in one new entity
                // named after the group, and returns that entity; a group that yields no array
                // gives null.
                xpp.next();
                
                            
                Object[] el  =  parseElementArray( xpp, this, "sentity");
                if (el != null) {
                    
                    // Copied into a typed array because addChildren takes SceneEntity[].
                    SceneEntity[] children = (SceneEntity[]) ArrayUtil.copyInto( 
                            el, new SceneEntity[ el.length] );
                    
                    result = new SceneEntity( d, -1, -1, entityGroupName( name), null, null);
                                    
                    ( (SceneEntity) result).addChildren( children);
                }
                         
            }
            
            
            else if ( name.equals("sentity")) { 
                
                result = new SceneEntity( xpp, d);
                
            }
            
                  
            // Element names not handled above produce null.
            return result;     
        }
        catch (Throwable e) {
            
            throw rethrow( e);
        }
        
    }
    
    
    // S A V E    L E V E L   X M L
    
    @Override
    public void serialize( XmlSerializer serializer) {
        
        try {
                        
            // getName() is passed as the XmlPullSerializer namespace argument of every tag and
            // attribute.
            String  name =  getName();
             
            serializer.startTag( name, "fp_level");
            
            // 1st atts: 
            
            serializer.attribute( name, "version", "1.0");
            
            if (gameWorldSubType != null) {
                serializer.attribute( name, "gameWorldSubType", gameWorldSubType);
            }
            
            
            serializer.attribute( name, "oneMetre", String.valueOf( oneMetre));
            
            
            if (scoreGrades != null) {
                
                serializer.attribute( name, "scoreGrades",
                                              StringUtil.join( scoreGrades, ',') );
            }
            
            // Empty or missing lists are left out rather than written as empty attributes.
            if (types != null && types.size() > 0) {
                
                serializer.attribute( name, "types",                       
                                      GridUtils.formatTypes( types, ',', getContext()));
            }
             
            
            if (shapeStores != null && shapeStores.size() > 0) {
                
                serializer.attribute( name, "shapeStores",
                                      StringUtil.joinList( shapeStores, ','));
            }
            
            if (shapeStoreImageFileNames != null && shapeStoreImageFileNames.size() > 0) {
                
                serializer.attribute( name,                                       
                                      "shapeStoreImageFileNames",                                     
                                      StringUtil.joinList( shapeStoreImageFileNames, ',') );
            }
            
              
            writeAttributes( serializer);
            
            
            // 2nd children
            
            if (entities != null) {
                
                int s = entities.size();
                
                for (int c = 0; c < s; ++c) {
                    
                    ( (SceneEntity) entities.get(c)).serialize( serializer);
                }
                
            }

                                                                                     
            serializer.endTag( name, "fp_level");
        }
        catch (Throwable e) {
            
            throw rethrow( e);
        }
        
    }
    
    
    // A C C E S S
    
    public final String getGameWorldSubType() {
        
        return gameWorldSubType;
    }
    
    
    public final String[] getScoreGrades() {
        
        return scoreGrades;
    }
    
    
    public final SceneEntity getEntityByName(String name) {
        
        // Returns null before any entities exist, e.g. after a header-only load.
        return entities == null ? null : (SceneEntity) TagSearch.findNamedIn( entities, name, 0);
    }
    
    
    // P R O T E C T E D 
    
    private boolean loadEntityList(XmlPullParser xpp, String elName, 
                                String entityGroupName) {
        
        Object el;
        
        el =  parseSingleElement( xpp, this, elName);
        
        if (el != null) {
            
            // Appends the group entity that parseChild built; entities must already exist, which
            // the header branch ensures.
            entities.add( el);
 
            return true;
        }
       
        return false;
    
    }
    
    private String entityGroupName( String domainName) {
        
        // Maps each group tag to its entity group name, e.g. "decor_back_entities" gives
        // "DecorBack"; any other tag gives null.
        return domainName.equals("physics_entities") ? "Physics" :
               domainName.equals("decor_back_entities") ? "DecorBack" :
               domainName.equals("decor_front_entities") ? "DecorFront" : null;
        
    }
    
            
    protected void applyDefaults() {
               
        // The first entry of each of these arrays is used as the default, so the arrays must not
        // be empty.
        String[] paletteSuffixes = GameWorldScreen.getPaletteNames();
        String[] textureSuffixes = GameWorldScreen.getTextureNames(); 
        
        String[] hillShapes = GameWorldScreen.getModelNames();
        
        // A default is set only when the attribute is missing, so parsed values are kept.
        if (getAttribute("groundShapeQualifierDefault") == null) {
            
            setAttribute("groundShapeQualifierDefault", paletteSuffixes[0]);
      
        }
        
        if (getAttribute("groundSurfaceShapeQualifierDefault") == null) {
            
            String surfDef = textureSuffixes[0];
            
            if (shapeStoreImageFileNames != null) {
                
                // The surface default is the image name that indexOfAny finds among the texture
                // names, and the first texture name when none is found.
                int i = StringUtil.indexOfAny(shapeStoreImageFileNames,textureSuffixes);
                
                if (i != -1) {
                    
                    surfDef = (String) shapeStoreImageFileNames.get( i);
                }
            }
            
            setAttribute("groundSurfaceShapeQualifierDefault",  surfDef);
              
        }

        if (getAttribute("hillShapeQualifier") == null) {
            
            setAttribute("hillShapeQualifier", hillShapes[0]);
      
        }
        
        
        // Everything below needs entities, so header-only loads skip it, including onLoaded.
        if (entities != null) {
                
            // Runs first, so the types and shape stores derived below reflect only entities whose
            // shapes were kept.
            attachShapes( entities, shapeManager);
            
            if (types != null) {
            }
            
            types = buildLaunchTypes(entities, getContext());
            
            // If either list is missing, both are rebuilt together from the shapes of the
            // entities, so they come from the same source.
            if (shapeStores == null || shapeStoreImageFileNames == null) {            
                
                ObjectArray names = collectShapeNames(entities);

                ObjectArray rStoreNames = new ObjectArray(8, 16); 
                ObjectArray rImageFileNames = new ObjectArray(8, 16); 

                shapeManager.collectStores(names, rStoreNames,
                                           rImageFileNames);
                shapeStoreImageFileNames = rImageFileNames;            
                shapeStores = rStoreNames;

            }
           
            
            // make sure the default qualifiers are present
            
           if (StringUtil.indexOfAny(shapeStoreImageFileNames, paletteSuffixes) == -1) {

               shapeStoreImageFileNames.add( getAttribute("groundShapeQualifierDefault"));
               
           }         
           
           if (StringUtil.indexOfAny(shapeStoreImageFileNames, textureSuffixes) == -1) {

               shapeStoreImageFileNames.add( getAttribute("groundSurfaceShapeQualifierDefault"));
               
           }
           
           
           final String[] attNames =  GameWorldScreen.getEffectNames();
           
           if (StringUtil.indexOfAny(shapeStoreImageFileNames, attNames) == -1) {  // add the default
               
               shapeStoreImageFileNames.add( attNames[0]);
               
           }
           
           // Called only when entities exist, after every default above is in place.
           onLoaded();
        
        }  
        
    }
    
    
    // hook for subclasses, called once the defaults are applied
    protected void onLoaded() {
    
    }
    
    
    // A D D   S H A P E    Q U A L I F I E R
    
    protected void addShapeQualifier(String ident, String shapeQualifier) {
        
        // shapeStores must be non-null here; the image name is the shape's base name plus "_" and
        // the qualifier, e.g. base "hill" with "snow" gives "hill_snow".
        if (!shapeStores.containsLast( ident)) {
        
            shapeStores.add( ident);


            String  fileName2 = shapeManager.findShape( ident).getBaseName();


            if (shapeQualifier != null)
                 fileName2 = fileName2 + "_" + shapeQualifier;

            shapeStoreImageFileNames.add( fileName2);
        
        }
        
    }
    
    
    public ObjectArray  collectShapeNames( ObjectArray entityList) {
             
        int s = entityList.size();
        SceneEntity e;
        
        // Starts with room for eight shape names per entity.
        ObjectArray shapes = new ObjectArray( s*8);
       
                 
        for (int c = 0; c < s; ++c) {
        
            e = (SceneEntity) entityList.get( c);
               
            SceneEntities.collect( e, shapes);          
        
        } 
           
        int ss = shapes.size();
        
        String shape;
        
        // resolve the shape ids
        
        for ( int sc=0; sc < ss; ++sc) {
            
            shape = (String) shapes.get( sc);
            
            // Each collected name is replaced in place by the id of its resolved shape;
            // lookupShape must find every name.
            shapes.set( shapeManager.lookupShape( shape).getShapeId(), sc); 
                        
        }
        
        return shapes;
    }

    
    public static PairSet buildLaunchTypes( ObjectArray entityList, Dictionary d) {
        
        int levels = entityList.size();
        SceneEntity entity;
        
               
        // Sized for about eight types per entity.
        PairSet typesList = new PairSet( levels*8, levels*8);
                 
        for (int level = 0; level < levels; ++level) {
        
            entity = (SceneEntity) entityList.get( level);
               
            // Adds this entity's own types before the launch types of its matching children.
            SceneEntities.forEach(  entity, typesList);            
          
            // and get all launchTypes
            
            ObjectArray launchers = new ObjectArray( 2, 4);
            
            SceneEntities.queryRange(  entity, 20015, -2, launchers);
            
            int size2 = launchers.size();
            
            
            if (size2 > 0) {
                
                SceneEntity launcher;
                String launchTypes;
                
                for (int c = 0; c < size2; ++c) {
                    
                    launcher = (SceneEntity) launchers.get( c);
                    
                    launchTypes = launcher.getAttribute( "launchTypes");
                    
                    
                    if (launchTypes != null) {
                        
                        // addAllMissing keeps one copy of a type listed by several launchers.
                        typesList.addAllMissing( GridUtils.parseTypes( launchTypes,
                                                                      ',', d) );
                    }
                    
                }
                
            }
            launchers.clear();
        }
        
        return typesList;
        
    }
    
    
    // A C C E S S 
    
    public final PairSet getTypes() {
        
        return types;
    }
    
    
    public final ObjectArray getShapeStoreImageFileNames() {
        
        return shapeStoreImageFileNames;
    }

    
    @Override
    protected Shape resolveReference( SceneEntity e,  ShapeRegistry m) {
        
        // The normal lookup comes first; the qualified retry below runs only when it fails.
        Shape shape =  super.resolveReference( e, m);
        
        if (shape == null) {
        
            // check to see if we have a ground/surface def.
           
            int type = e.getTypeCode();                    

            String  shapeId = e.getShapeId();
            
            String shapeId2 = null;
                      
            
           // With bit 1 set and an override present, the override id is used, and the retry
           // happens even for types without a qualifier.
           if ((flags & 1) != 0 && m.resolveOverride(shapeId) != null)           
               shapeId = shapeId2 = m.resolveOverride(shapeId);                            
            
            // Type 20009 takes the ground qualifier and type 20012 the surface qualifier; other
            // types retry only through an override.
            if (type == 20009) {
                
                String qualifier;
                qualifier = getAttribute( "groundShapeQualifierDefault");
                
                if (qualifier != null) {
                    
                    shapeId2 = resolveQualifiedName(shapeId, qualifier, m);
                    
                }
                
            }

            else if (type == 20012) {

                String qualifier;

                qualifier = getAttribute( "groundSurfaceShapeQualifierDefault");
                
                if (qualifier != null) {
                    
                    shapeId2 = resolveQualifiedName(shapeId, qualifier, m);
                    
                }
            }
            
                      
            // The new id is written into the entity before the second lookup, so it stays even if
            // that lookup also fails.
            if (shapeId2 != null) {
                
                e.setShapeId( shapeId2);
                shape = super.resolveReference( e, m);
            }
            
        }
           
        return shape;
    }
    
    
    private String resolveQualifiedName( String shapeId, String qualifier, ShapeRegistry m) {
                
        String shapeId2;
                                     
        shapeId2 = shapeId;
       
        
        // The FLIPX variant is removed before the override and qualifier are applied and added
        // back at the end, so flipped shapes keep their flip.
        boolean alreadyContainsFlip =  ShapeNames.hasVariant(shapeId2, "FLIPX");
        
        if (alreadyContainsFlip)
            shapeId2 = ShapeNames.removeVariant(shapeId2, "FLIPX");
                  
        
        // ids that already contain '_' pass through unchanged
            
        if (shapeId2.indexOf('_') == -1) { 
            
            // An id without '_', e.g. "rock" with qualifier "snow", is first replaced by any
            // override and then given the "snow" variant.
            String f;
            
            // 1) try overrides
            if ((f = m.resolveOverride( shapeId2)) != null)
                
                shapeId2 = f;
            
            // 2) add the qualifier
           
            if (qualifier != null)
            
                    shapeId2 = ShapeNames.addVariant(shapeId2, qualifier);
            
        }
        
        // re-add the flip
        if (alreadyContainsFlip)
            
                shapeId2 = ShapeNames.addVariant(shapeId2, "FLIPX");               
        
        return shapeId2;
    }
    
    
    // rethrows checked parser exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown) throws T {
        
        throw (T) thrown;
    }

    /** Parses the one element with this name, or returns null when it is absent. */
    protected final Object parseSingleElement(XmlPullParser xpp, XmlElement parent, String name) {
        return parseElement(xpp, parent, name);
    }

    /** Drops every entity whose shape the manager cannot resolve. */
    protected void attachShapes(ObjectArray entityList, ShapeManager shapes) {
        pruneChildren(entityList, shapes);
    }
}
