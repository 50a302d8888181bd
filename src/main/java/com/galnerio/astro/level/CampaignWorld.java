/*
 * Builds the campaign scene and answers static questions about its worlds. create takes the
 * engine's level sets, flags and grades them in buildLevels, builds the achievement list on the
 * first call only, and passes both, with the leaderboard table, to the BaseScene constructor. The
 * static helpers read the tables and sizes held here to give grid sizes, scores, names, par values
 * and leaderboard tags. achievements is static, so every later scene shares the array built from
 * the first call's level sets.
 */
package com.galnerio.astro.level;

import com.galnerio.fling.game.BaseScene;
import com.nornetor.array.IntArray;
import com.nornetor.audio.cue.LaunchStatsTracker;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.flags.BitOps;
import com.nornetor.game.core.GameResults;
import com.nornetor.game.core.LevelLabel;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LimitModifier;
import com.nornetor.game.core.Modifier;
import com.nornetor.property.PropertyMap;
import com.nornetor.ui.screens.ScreenManager;

/**
 * Campaign scene: the worlds with their level grids, leaderboards and achievements.
 */
public class CampaignWorld extends BaseScene {

  /**
   * Null until the first create call fills it; every later instance gets that same array.
   */
  private static Modifier[] achievements;
  /**
   * Handed to applyProgression in buildLevels and to ensureBitsSet in markDefaultAccessible.
   */
  private static int worldCount = 3;
  /**
   * Lower and upper bounds handed to applyProgression together with the world count.
   */
  private static float difficultyLow = 0.55f;
  private static float difficultyHigh = 0.9f;
  private static int cellsWide = 8;
  private static int cellsTall = 3;
  /**
   * Grid size for world 0 only, read by columnsFor and rowsFor; it starts equal to the general
   * size, so with these values every world is 8 by 3.
   */
  private static int wideCells = cellsWide;
  private static int tallCells = cellsTall;
  /**
   * Read by getWorldName; entries 0 to 5 also name the score-grade keys that the star achievements
   * watch.
   */
  private static final String[] worldNames = {
      "world1", "world2", "world3", "world4", "world5", "world6", "world7", "world8",

      "test", "Jasper", "Wren", "A&B", "Orla", "C&D"};

  /**
   * getLeaderboardId hands out only the first six tags, so the seventh entry is reached only
   * through the array passed to the superclass.
   */
  private static final LevelLabel[] leaderboards = {
      new LevelLabel("CgkI000000000000IQAg", "leaderboard_world_1"),
      new LevelLabel("CgkI00000000QAw", "leaderboard_world_2"),
      new LevelLabel("CgkI000000000000QBA", "leaderboard_world_3"),
      new LevelLabel("CgkI00000000000QBQ", "leaderboard_world_4"),
      new LevelLabel("Cgk000000000IQFQ", "leaderboard_world_5"),
      new LevelLabel("CgkI00000000000IQFg", "leaderboard_world_6"),
      new LevelLabel("Cgk000000000IQFw", "leaderboard_level_conquerers")};

  /**
   * getPar reads past the end of this six-entry array as 0, and only world 1 has a non-zero par
   * here.
   */
  private static final int[] worldPar = {0, 2, 0, 0, 0, 0};

  /**
   * Private so that scenes are made through create, which fills achievements before this
   * constructor passes it on.
   */
  private CampaignWorld(AstroLevel engine, PropertyMap pb, ScreenManager ctl, PurchaseManager purchase,
                        LevelSet2[] level) {
    super(engine, pb, ctl, achievements, leaderboards, purchase, level);
    setMode(16);
  }

  public CampaignWorld(CampaignWorld copy) {
    super(copy);
  }

  /**
   * Order matters: the level sets must be built first, because buildAchievements reads their grade
   * counts.
   */
  public static CampaignWorld create(AstroLevel engine, PropertyMap pb, ScreenManager ctl, PurchaseManager purchase) {
    LevelSet2[] ks = buildLevels(engine);
    // A later call with a different engine still keeps the achievements built from the first one.
    if( achievements == null ) {
      achievements = buildAchievements(ks);
    }
    return new CampaignWorld(engine, pb, ctl, purchase, ks);
  }

  @Override
  public Object copy() {
    return new CampaignWorld(this);
  }

  public static int getWorldCount() {
    return worldCount;
  }

  public static int getSpecialCount() {
    return 6;
  }

  /**
   * Grid area, doubled when deadly: world 2 is 8 * 3 = 24, or 48 if deadly.
   */
  static int scoreFor(int world, boolean deadly) {
    int score = columnsFor(world) * rowsFor(world);
    if( deadly ) score *= 2;
    return score;
  }

  /**
   * The non-deadly score, so 24 for an 8 by 3 grid.
   */
  public static int maxScore(int world) {
    return scoreFor(world, false);
  }

  public static int columnsFor(int world) {
    return (world == 0) ? wideCells : cellsWide;
  }

  public static int rowsFor(int world) {
    return (world == 0) ? tallCells : cellsTall;
  }

  /**
   * Works on the array the engine returns and returns that same array, so the flags and
   * progression end up on the engine's own level sets.
   */
  private static LevelSet2[] buildLevels(AstroLevel engine) {
    LevelSet2[] levels = engine.getLevelSets();
    // The arguments 6 and levels.length - 6 select the sets after the first six; with fourteen
    // sets that is indexes 6 to 13.
    BitOps.addFlags(levels, 6, levels.length - 6, 1);
    applyProgression(levels, getWorldCount(), 6, difficultyLow, difficultyHigh);
    return levels;
  }

  public static String getWorldName(int i) {
    return worldNames[i];
  }

  /** The number of world names, one per level set. */
  public static int getWorldNameCount() {
    return worldNames.length;
  }

  public static int getPar(int i) {
    return (i < worldPar.length) ? worldPar[i] : 0;
  }

  @Override
  protected void markDefaultAccessible(IntArray sizes) {
    super.markDefaultAccessible(sizes);
    ensureBitsSet(sizes, getWorldCount());
  }

  /**
   * Scenes 0 to 5 map to the first six leaderboard tags; scene 6 and above give null.
   */
  public static String getLeaderboardId(int scene) {
    return (scene < 6) ? leaderboards[scene].getTag() : null;
  }

  /**
   * Needs at least six level sets, since levels[0] to levels[5] are read. The launch achievements
   * watch NUM_LAUNCHES, and the death ones use the same buildKey keys that DeathStatsTracker
   * updates.
   */
  private static Modifier[] buildAchievements(LevelSet2[] levels) {
    // Half of this with integer division sets the first world-1 star threshold, so 45 grades would
    // give 22.
    final int STAR_COUNT = levels[0].getTotalGradeCount();
    return new Modifier[]{
        new LimitModifier("CgkI00000000EAIQBg", "achievement_fling_warrior", "NUM_LAUNCHES", 100),
        new LimitModifier("CgkI00000000EAIQBw", "achievement_fling_beast", "NUM_LAUNCHES", 500),
        new LimitModifier("CgkI00000000EAIQCA", "achievement_fling_master", "NUM_LAUNCHES", 1000),
        new LimitModifier("CgkI00000000EAIQCQ", "achievement_fling_guru", "NUM_LAUNCHES", 2000),
        new LimitModifier("CgkI00000000EAIQCg", "achievement_fling_monster", "NUM_LAUNCHES", 3000),

        new LimitModifier("CgkI00000000EAIQDQ", "achievement_hold_em_back", LaunchStatsTracker.buildKey("NUM_DEAD", "ASTRO"),
            50),
        new LimitModifier("CgkI00000000EAIQDg", "achievement_ohhhh_the_humanity", LaunchStatsTracker.buildKey("NUM_DEAD", "ASTRO"),
            100),
        new LimitModifier("CgkI00000000EAIQCw", "achievement_mr_connor", LaunchStatsTracker.buildKey("NUM_DEAD", "MACHINE"),
            50),
        new LimitModifier("CgkI00000000EAIQDA", "achievement_neo", LaunchStatsTracker.buildKey("NUM_DEAD", "MACHINE"),
            100),
        new LimitModifier("CgkI00000000EAIQDw", "achievement_learn_to_block",
            LaunchStatsTracker.buildKey("NUM_DEAD", "OBJECT"), 500),
        new LimitModifier("CgkI00000000EAIQEA", "achievement_destruction_crew",
            LaunchStatsTracker.buildKey("NUM_DEAD", "OBJECT"), 1000),
        new LimitModifier("CgkI00000000EAIQEQ", "achievement_might_as_well_start_crafting",
            LaunchStatsTracker.buildKey("NUM_DEAD", "OBJECT"), 5000),
        new LimitModifier("CgkI00000000EAIQEg", "achievement_cant_get_no_satisfaction",
            LaunchStatsTracker.buildKey("NUM_DEAD", "OBJECT"), 10000),
        new LimitModifier("CgkI00000000EAIQEw", "achievement_half_way_there__world_1",
            GameResults.scoreGradesKey(getWorldName(0)), STAR_COUNT / 2),
        new LimitModifier("CgkI00000000EAIQFA", "achievement_what_a_star__world_1",
            GameResults.scoreGradesKey(getWorldName(0)), STAR_COUNT),
        new LimitModifier("CgkI00000000EAIQGA", "achievement_what_a_star__world_2",
            GameResults.scoreGradesKey(getWorldName(1)), levels[1].getTotalGradeCount()),
        new LimitModifier("CgkI00000000EAIQGQ", "achievement_what_a_star__world_3",
            GameResults.scoreGradesKey(getWorldName(2)), levels[2].getTotalGradeCount()),
        new LimitModifier("CgkI00000000EAIQGg", "achievement_what_a_star__world_4",
            GameResults.scoreGradesKey(getWorldName(3)), levels[3].getTotalGradeCount()),
        new LimitModifier("CgkI00000000EAIQGw", "achievement_what_a_star__world_5",
            GameResults.scoreGradesKey(getWorldName(4)), levels[4].getTotalGradeCount()),
        new LimitModifier("CgkI00000000EAIQHA", "achievement_what_a_star__world_6",
            GameResults.scoreGradesKey(getWorldName(5)), levels[5].getTotalGradeCount()),
    };
  }
}
