/*
 * Abstract game-session element that holds the difficulty, the lives tracker and the active level,
 * plus shared references to config, screens, modifiers, labels and purchases. writeRecord stores
 * the difficulty as record 0; loadGame and saveGame move that data through ResourceUtil under a
 * difficulty-specific save path, and restoreData and snapshotData do the same with byte arrays.
 * When the screen manager has an active data sink, loadGame also claims a resource-bank slot.
 * saveGame publishes this manager into that slot, and reloadSaved merges a newer entry through
 * onSaveLoaded, using the version counter so the same entry is not merged twice. startGame runs
 * the subclass onSetup, startLevel creates a GameLevel, and endLevel disposes it.
 */
package com.nornetor.game.core;

import com.nornetor.analytics.AnalyticsSession;
import com.nornetor.billing.Product;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.element.Element;
import com.nornetor.c.io.Persistent;
import com.nornetor.c.io.RecordIo;
import com.nornetor.c.io.RecordSerializer;
import com.nornetor.c.log.Log2;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.util.Comparable2;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceUtil;
import com.nornetor.tag.TagSearch;
import com.nornetor.ui.screens.ResourceIds;
import com.nornetor.ui.screens.ScreenManager;

import java.io.DataInput;
import java.io.DataOutput;

public abstract class GameManager extends Element implements RecordSerializer, Persistent, Comparable2
{
   // ---------------- PRIVATE DATA --------------------------------------------
   
   private static final String DEFAULT_SAVE_KEY     = null;
   
   /**
    * Bumped by each onSaveLoaded; reloadSaved compares a bank entry's version with loadedVersion
    * to decide whether to merge.
    */
   private int version;  // Never written to disk
   
   private int difficulty = 0;
   /**
    * Resource-bank slot claimed by loadGame when hasSaveSlot holds; -1 means none, and then
    * saveGame and reloadSaved skip the bank entirely.
    */
   private int savedSlot  = -1;
   /**
    * Version of the last merged bank entry; -1 until the first merge, and saveGame only updates it
    * after a merge has happened.
    */
   private int   loadedVersion = -1;
   
   private final PropertyMap config;
   private final ScreenManager       settings;
   private final Modifier[]          effects;
   private final LevelLabel[]        objects;
   private final PurchaseManager     stats;
   
   private AnalyticsSession listener;
   private LifeManager         lives;
   private GameLevel           currentLevel;
   
   
   private boolean loading;
   private boolean completed;
   
   
   // ---------------- PUBLIC INTERFACE ----------------------------------------
   
   public GameManager(GameWorld      host, 
                      PropertyMap    config,
                      ScreenManager settings, 
                      Modifier[]          effects,
                      LevelLabel[]     labels,
                      PurchaseManager     stats)
   {
      super(host, 1500, -2);
      this.config   = config;
      this.settings = settings;
      this.effects  = effects;
      this.objects  = labels;
      
      // Flag 16 records that the screen manager had data sinks at construction; hasSaveSlot
      // requires it along with an active first sink.
      if (settings.getDataSinkCount() > 0) 
         addFlags(16);
      
      this.stats    = stats;
   }
   
   /**
    * Shares the configuration, arrays, listener and LifeManager with source but starts with no
    * active level and not loading, so disposing the copy won't end the source's level.
    */
   public GameManager(GameManager source)
   {
      super(source);
      this.config          = source.config;
      this.settings        = source.settings;
      this.effects         = source.effects;
      this.objects         = source.objects;
      this.stats           = source.stats;
      this.difficulty      = source.difficulty;
      this.listener        = source.listener;
      this.lives           = source.lives;
      this.currentLevel    = null;
      this.loading         = false;
      this.completed       = source.completed;
   }
   
   @Override
   protected void onDispose()
   {
      super.onDispose();
      // endLevel dereferences currentLevel, so it is only called when a level exists.
      if (currentLevel != null)
         endLevel();
   }
   
   // ---------------- STATICS -------------------------------------------------
   
   static IndexComparator factory;
   
   /**
    * The field is static, so this replaces the one comparator seen by every GameManager.
    */
   public static void    setFactory(IndexComparator factory)
   {
      GameManager.factory = factory;
   }
   
   public static IndexComparator getFactory()
   {
      return(factory);
   }
   
   // ---------------- METHODS -------------------------------------------------
   
   public final GameWorld getHost()
   {
      return((GameWorld)owner);
   }
   
   public final PropertyMap getConfig()
   {
      return(config);
   }
    
   protected final Modifier[] getEffects()
   {
      return(effects);
   }
   
   protected final ModifierListener[] getRules()
   {
      return(settings.getAchievementScreens());
   }
   
   protected final LevelListener2[] getTriggers()
   {
      return(settings.getLeaderboardScreens());
   }
   
   protected LevelLabel findObject(String name)
   {
      // Searches the LevelLabel array given to the constructor; the result is cast, so TagSearch
      // must yield a LevelLabel or null.
      return((LevelLabel)TagSearch.findNamed(objects, name, 0));
   }
   
   public void refreshSaved()
   {
      reloadSaved();
   }
   
   @Override
   protected void onDepthChanged(int timeDelta)
   {
      super.onDepthChanged(timeDelta);
      // Lives are polled on each depth change; LifeManager ignores the delta and measures
      // wall-clock time instead.
      if (lives != null)
         lives.onUpdate(timeDelta);
   }
   
   public final LifeManager getLives()
   {
      return(lives);
   }
   
   public final LifeManager getLifeManager()
   {
      return(getLives());
   }
   
   public final ScreenManager getScreenManager()
   {
      return(settings);
   }
   
   public void setListener(AnalyticsSession listener)
   {
      this.listener = listener;
   }
   
   public final void startLoad(AnalyticsSession listener)
   {
      setListener(listener);
   }
   
   public final int getDifficulty()
   {
      return(difficulty);
   }
   
   public int getMaxDifficulty()
   {
      return(0);
   }
   
   public final boolean loadGame(String saveName)
   {
      ResourceBank bank;
      boolean      outVal;
      
      bank   = owner.getCreator();
      // Reads saved_game_<name>_<difficulty> first; if that fails for save "0", it falls back to
      // the plain saved_game path that savePath builds for a null name and difficulty -1.
      outVal = ResourceUtil.readRecord(this, bank, savePath(saveName, difficulty), 11, 
                                       0, DEFAULT_SAVE_KEY);
      
      if (!outVal && saveName.equals("0"))
         outVal = ResourceUtil.readRecord(this, bank, savePath(null, -1), 11, 0, DEFAULT_SAVE_KEY);
         
      // The bank slot is requested whether or not a file was read, so later saveGame and
      // reloadSaved calls can share state through it.
      if (hasSaveSlot())
         savedSlot = bank.requestResourceDefault(ResourceIds.toCloudKey(saveName), 17, 129);
      
      return(outVal);
   }
   
   public final boolean saveGame(String saveName)
   {
      ResourceBank bank   = owner.getCreator();
      // Passes this manager to ResourceUtil.loadRecord under the same difficulty-specific path
      // that loadGame tries first; the result decides whether the unsaved flag is cleared.
      boolean      outVal = ResourceUtil.loadRecord(this, bank, savePath(saveName, difficulty), 11, 
                                                    0, DEFAULT_SAVE_KEY);
      
      if (savedSlot != -1)
      {
         GameManager savedData = (GameManager)bank.getEntryValue(savedSlot);
         // An empty slot is filled with copy(); once the slot holds something, this instance
         // itself is stored there.
         if (savedData == null)
            bank.setEntryValue(savedSlot, copy(), 2);
         else
         {
            bank.setEntryValue(savedSlot, this, 2);
            
            // After the first merge, setting loadedVersion to our own version keeps reloadSaved
            // from merging back the state just published.
            if (loadedVersion >= 0)
               loadedVersion = getVersion();
         }
      }
      
      if (outVal)
         setCompleted(false);
      
      return(outVal);
   }
   
   final boolean restoreData(byte[] data)
   {
      return(ResourceUtil.readRecordBytes(this, 0, DEFAULT_SAVE_KEY, data));
   }
   
   final byte[] snapshotData()
   {
      return(ResourceUtil.writeRecordBytes(this, 0, DEFAULT_SAVE_KEY));
   }
   
   /**
    * Example: ("3", 1) gives saved_game_3_1 and (null, -1) gives saved_game; the name is then
    * resolved with PathUtil under "dpsf".
    */
   private static String savePath(String saveName, int difficulty)
   {
      String outVal;
      
      if (saveName != null)
         outVal = "saved_game_" + saveName;
      else
         outVal = "saved_game";
      
      if (difficulty != -1)
         outVal += "_" + difficulty; 
      
      return(PathUtil.resolve("dpsf", outVal, null));
   }
   
   protected void reloadSaved()
   {
      GameManager savedData;
      int            newVersion;
      
      // Example: loadedVersion -1 and an entry at version 0 differ, so the first poll merges; once
      // loadedVersion is 0, that entry is ignored until its version changes.
      if (savedSlot != -1)
      {
         try
         {
            savedData = (GameManager)owner.getCreator().getEntryValue(savedSlot);
            if (savedData != null)
            {
               newVersion = savedData.getVersion();
               if (loadedVersion != newVersion)
               {
                  onSaveLoaded(savedData);
                  loadedVersion = newVersion;
                  setCompleted(true);
               }
            }
         }
         catch (Exception e)
         {
            // Keep the current state
         }
      }
   }
   
   protected boolean hasSaveSlot()
   {
      // True only with at least one data sink, flag 16 from construction, and the first sink
      // active; the count check keeps getDataSink(0) in range.
      return(
             settings.getDataSinkCount() > 0 &&
             hasAnyFlag(16) &&
             settings.getDataSink(0).isActive()
            );
   }
   
   public int getVersionCount()
   {
      return(0);
   }
   
   /**
    * currentLevel is overwritten here and not disposed; endLevel is what disposes a level.
    */
   public void startLevel(int levelNumber)
   {
      currentLevel = createLevel(levelNumber);
      loading      = false;
      // Odd numbers such as 3 (3 & 1 == 1) get flag 33554432 on the new level; even numbers such
      // as 4 do not.
      if ((levelNumber & 1) != 0)
         currentLevel.addFlags(33554432);
      
      // The analytics listener is forwarded only if setListener or startLoad ran first.
      if (listener != null)
         currentLevel.startLoad(listener);
   }
   
   protected GameLevel createLevel(int levelNumber)
   {
      return((GameLevel)owner.createWithArg(1501, this));
   }
   
   /**
    * Requires an active level; it disposes the level and clears both the reference and the loading
    * flag.
    */
   public void endLevel()
   {
      currentLevel.dispose();
      currentLevel = null;
      loading = false;
   }
   
   public final GameLevel getLevel()
   {
      return(currentLevel);
   }
   
   public final GameLevel getBuilding()
   {
      return(getLevel());
   }
   
   public final GameLevel getDescriptor()
   {
      return(getLevel());
   }
   
   /**
    * onSetup runs before loading is set; startLevel or endLevel clear the flag again.
    */
   public final void startGame()
   {
      onSetup();
      loading = true;
   }
   
   protected final boolean hasAchievement(String name)
   {
      boolean outVal;
      Product boost;
      
      outVal = false;
      
      // Returns false when no PurchaseManager was supplied or the SKU is unknown; returns true
      // only for a purchased product.
      if (stats != null)
      {
         boost = stats.getCatalog().findProductBySku(name);
         if (
             boost != null &&
             boost.isPurchased()
            )
            outVal = true;
      }
      
      return(outVal);
   }
   
   protected void setCompleted(boolean completed)
   {
      this.completed = completed;
   }
   
   /**
    * The completed flag marks state not yet saved: saveGame clears it, a merge sets it.
    */
   protected final void setDirty(boolean dirty)
   {
      setCompleted(dirty);
   }
   
   public final boolean isCompleted()
   {
      return(completed);
   }
   
   @Override
   public void writeTo(DataOutput writer)
   {
      RecordIo.writeRecords(this, writer);
   }
   
   @Override
   public void readFrom(DataInput reader)
   {
      RecordIo.readRecords(this, reader);
   }
   
   @Override
   public void writeRecord(DataOutput writer)
   {
      try
      {
         // Writes the short 0 ahead of the int, matching case 0 in readRecord.
         RecordIo.writeShortValue(writer, 0);
         writer.writeInt(difficulty);
      }
      catch (Throwable thrown)
      {
         // rethrow never returns; the throw keyword only tells the compiler that this path ends.
         throw rethrow(thrown);
      }
   }
   
   @Override
   public void readRecord(DataInput reader, int recordId)
   {
      int difficulty;
      
      try
      {
         switch (recordId)
         {
            case 0:
               difficulty = reader.readInt();
               // Only 0..getMaxDifficulty is accepted; with the base maximum of 0, any nonzero
               // stored value raises an illegal-state error instead of being applied.
               if (difficulty >= 0 && difficulty <= getMaxDifficulty())
                  this.difficulty = difficulty;
               else
                  Log2.throwIllegalState("GameManager", "readData", "Invalid difficulty: " + difficulty);
               break;
            // Record ids other than 0 change nothing here.
            default:
               break;
         }
      }
      catch (Throwable thrown)
      {
         throw rethrow(thrown);
      }
   }
   
   @Override
   public boolean compareTo(Comparable2 obj)
   {
      boolean   outVal = false;
      GameManager object;
      
      // Any GameManager argument is merged through onSaveLoaded and counts as a match; any other
      // type returns false.
      if (obj instanceof GameManager)
      {
         object  = (GameManager)obj;
         onSaveLoaded(object);
         outVal = true;
      }
      
      return(outVal);
   }
   
   public void onSaveLoaded(GameManager loaded)
   {
      // The base merge only bumps the version, which reloadSaved and saveGame compare against
      // loadedVersion.
      ++version;
   }
   
   public final int getVersion()
   {
      return(version);
   }
   
   public abstract BaseItem buildLevel(int level);
   public abstract BaseItem buildSession();
   
   protected abstract void onSetup();
   
   // Passes checked exceptions on without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      // T is inferred as RuntimeException at each call, so the cast goes unchecked and the
      // original Throwable propagates unchanged.
      throw (T)thrown;
   }
}
