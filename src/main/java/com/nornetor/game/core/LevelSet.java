/*
 * Abstract scene builder that names, loads, caches and reorders level resources in a ResourceBank
 * by level set and level number. A flat level index is split into set and number through
 * LevelSetContainer's GridIndexer and formatted into a level name. That name is fetched first
 * under the "dpsf"-resolved path and then under a Level/ prefix. Loading goes through the bank's
 * loader for resource type 16 when that loader is an ElementFactory, which the constructor wires
 * to the event table. The LevelSet2 array from createLevels is built lazily on the first transform
 * and rebuilt by refreshLevels.
 */
package com.nornetor.game.core;

import com.nornetor.array.ObjectArray;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.l.parse.ElementFactory;
import com.nornetor.c.l.parse.SerializableElement;
import com.nornetor.c.lookup.CellRegistry;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.core.util.DisposeUtil;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.engine.GameEngine;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceLoader;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.scene.node.SceneBuilder;
import com.nornetor.tag.TagNamer;

public abstract class LevelSet extends SceneBuilder
{
   // ---------------- PRIVATE DATA --------------------------------------------
   
   private LevelSet2[]   levels;
   
   private GameLevel     currentData;
   /**
    * Added to both the set number and the level number, so names are 1-based.
    */
   private int           indexOffset    = 1;
   
   private final TagNamer        tagNamer;
   private final PurchaseManager factory;
   private final PropertyMap     headerOnlyOptions;
   
   // ---------------- PUBLIC INTERFACE ----------------------------------------
   
   public LevelSet(GameEngine sceneWindow, LayoutView view)
   {
      super(sceneWindow, sceneWindow.getStereoDisplay().getRenderContext(), view);
      tagNamer             = sceneWindow.getLocalizedStrings();
      factory              = sceneWindow.getEffectsManager();
      // Reusable options passed to the bank when only a level's header is wanted.
      headerOnlyOptions    = new PropertyMap(1);
      headerOnlyOptions.putBoolean("LOAD_HEADER_ONLY", true);
      
      ElementFactory elementFactory = getLevelLoader();
               
      // Without an ElementFactory loader, no factory is wired and loadLevel later returns null.
      if (elementFactory != null)
         elementFactory.setFactory(getEventTable());
   }
   
   // ---------------- METHODS -------------------------------------------------
   
   protected final PurchaseManager getFactory()
   {
      return(factory);
   }
   
   public void setCurrentData(ActorEntity data)
   {
      // The cast means only GameLevel instances may be passed; any other ActorEntity throws
      // ClassCastException.
      this.currentData = (GameLevel)data;
   }
   
   public final GameLevel getCurrentData()
   {
      return(currentData);
   }
   
   @Override
   public void applyPairs(ResourceBank bank, PairSet pairs)
   {
      super.applyPairs(bank, pairs);
   }
   
   @Override
   public void transform(ResourceBank bank)
   {
      super.transform(bank);
      // Levels are built once, on the first transform after construction; refreshLevels rebuilds
      // them explicitly.
      if (levels == null)
         refreshLevels();
   }
   
   public final CellRegistry getRecords()
   {
      return(getPool());
   }
   
   protected final ResourceLoader getGroupObject()
   {
      return(getCreator().getLoader(16, true));
   }
   
   protected final ElementFactory getLevelLoader()
   {
      ResourceLoader root;
      ElementFactory outVal;
      
      outVal = null;
      root   = getGroupObject();
      if (root instanceof ElementFactory)
         outVal = (ElementFactory)root;
      
      return(outVal);
   }
   
   public final String getLevelName(int index, boolean resolve)
   {
      GridIndexer table = LevelSetContainer.getLevelTable();
                          
      // The row of the flat index is the level set and the column is the level number.
      int     levelSet        = table.rowOf(index);
      int     levelNumber     = table.columnOf(index);
      
      return(formatLevelName(levelSet, levelNumber, resolve));
   }
   
   private String formatLevelName(int levelSet, int levelNumber, boolean resolve)
   {
      String outName;
      int    levelSetX1;
      int    levelNumberX1;
      int    digit1;
      int    digit10;
      
      // Example: set 0, number 8 gives Level_1_09; number 9 becomes 10, giving digits '1' and '0'.
      // The two-digit form holds only while number+1 stays below 100.
      levelSetX1    = indexOffset + levelSet;
      levelNumberX1 = indexOffset + levelNumber;
      digit1        = levelNumberX1 % 10;
      digit10       = levelNumberX1 / 10;
      outName       = "Level_" + levelSetX1 + "_" + (char)('0' + digit10) + (char)('0' + digit1);
      // Resolved names go through PathUtil under "dpsf"; unresolved names get a Level/ prefix.
      if (resolve)
         outName = PathUtil.resolve("dpsf", outName, null);
      else
         outName = "Level/" + outName;
      
      return(outName);
   }
   
   public SerializableElement loadLevel(int id, int[] outStats, ObjectArray outList, PropertyMap options)
   {
      SerializableElement outObject;
      ElementFactory factory;
      
      factory = getLevelLoader();
      // Returns null when no ElementFactory loader exists.
      if (factory != null)
         outObject = factory.createItem(id, outStats, outList, options);
      else
         outObject = null;
      
      return(outObject);
   }
    
   public SerializableElement findLevel(int index, boolean headerOnly)
   {
      String name;
      SerializableElement outObject;
      
      // Tries the resolved path first and falls back to the Level/ name only if nothing loaded.
      name      = getLevelName(index, true);
      outObject = fetchLevel(name, headerOnly);
      if (outObject == null)
      {
         name = getLevelName(index, false);
         outObject = fetchLevel(name, headerOnly);
      }
      
      return(outObject);
   }
   
   protected SerializableElement fetchLevel(String levelName, boolean headerOnly)
   {
      SerializableElement outObject;
      
      // headerOnly selects the shared LOAD_HEADER_ONLY options; otherwise no options are passed.
      outObject = (SerializableElement)getCreator().loadWithValue(levelName, 
                                                                       16, 
                                                                       headerOnly ? 
                                                                       headerOnlyOptions:
                                                                       null);
      return(outObject);
   }
   
   public void storeLevel(String levelName, SerializableElement level)
   {
      ResourceBank bank = getCreator();
      
      bank.setEntryValue(bank.requestResourceDefault(levelName, 16, 2), 
                         level,  
                         10);
   }
   
   protected void cacheRange(int  levelSet,
                             int   startGrade,
                             int  endGrade)
   {
      GridIndexer          table = LevelSetContainer.getLevelTable();
      SerializableElement level;
      String                   levelName;
      String[]                 levelNames;
      int                      index;
      int                      currentLevelNo;
      int                      startLevelNo;
      int                      endLevelNo;
      
      // Grades may come in either order; the loop always walks from low to high.
      startLevelNo = Math.min(startGrade, endGrade);
      endLevelNo   = Math.max(startGrade, endGrade);
      levelNames   = new String[endLevelNo - startLevelNo + 1];
      
      for (currentLevelNo = startLevelNo; currentLevelNo <= endLevelNo; currentLevelNo++)
      {
         index     = table.toIndex(levelSet, currentLevelNo);         
         level     = findLevel(index, false);
         
         // A missing level is replaced by whatever the loader builds for id 0, which is null when
         // no loader exists.
         if (level == null)
            level = loadLevel(0, null, null, null);
         
         // The level is always stored under the resolved name, even when it was found under the
         // Level/ name.
         levelName = formatLevelName(levelSet, currentLevelNo, true);
         storeLevel(levelName, level);
         levelNames[currentLevelNo - startLevelNo] = levelName;
      }
      
      // Positions are relative to the low end: startGrade 5 and endGrade 3 fill names for 3..5 and
      // pass 2 and 0, keeping the caller's direction.
      getCreator().reorder(levelNames, 
                                16, 
                                startGrade - startLevelNo,
                                endGrade   - startLevelNo);
   }
   
   /** Stores the levels between the two grades and records their new order. */
   public final void recordResult(int levelSet, int startGrade, int endGrade)
   {
      cacheRange(levelSet, startGrade, endGrade);
   }
   
   public void reloadRange(int  levelSet,
                           int  startGrade,
                           int  endGrade)
   {
      cacheRange(levelSet, startGrade, endGrade);
      // Needs levels to be built already, because levels[levelSet] is indexed directly.
      levels[levelSet].setLevelGrade(startGrade, endGrade);
   }
   
   protected void refreshLevels()
   {
      // Old levels are disposed before they are replaced.
      if (levels != null)
         DisposeUtil.disposeArray(levels, true);
      
      levels = createLevels();
   }
   
   public LevelSet2[] getLevels()
   {
      // Requires levels to exist; copyAll is given a new array sized to match.
      return(ObjectCopier.copyAll(levels, new LevelSet2[levels.length]));
   }
   
   protected abstract LevelSet2[] createLevels();
}
