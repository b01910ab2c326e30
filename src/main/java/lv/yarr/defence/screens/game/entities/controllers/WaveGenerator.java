/*
 * Builds each level's enemy spawn timeline and plays it back on a timer. createWave turns a level
 * number into pooled SpawnEntry objects. They come from a parsed level file when one covers the
 * level, otherwise from the hard-coded boss or regular tables, and each enemy's hp is scaled by a
 * factor built from level and map difficulty. A shared WaveData collects entries and a running
 * start-time cursor while parts are added, and the finished entries are appended to spawnQueue.
 * After a StartWaveGenerationEvent the Timer fires once per queued entry: SpawnListener dispatches
 * a SpawnEnemiesEvent and schedules the next head, so createWave has to run before the start
 * event. AccelerateSpawnEvent and forceSpawn shorten the timer's wait, and update drives both the
 * acceleration logic and the timer each frame.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.CommonUtils;
import com.soldatix.common.MathUtilsExt;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import java.util.Objects;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.data.NewWaveCreepData;
import lv.yarr.defence.screens.game.entities.data.NewWaveGenerationData;
import lv.yarr.defence.screens.game.entities.data.NewWavePartData;
import lv.yarr.defence.screens.game.entities.data.NewWavePartDataCollection;
import lv.yarr.defence.screens.game.entities.data.NewWavePartDataCollectionSource;
import lv.yarr.defence.screens.game.entities.events.AccelerateSpawnEvent;
import lv.yarr.defence.screens.game.entities.events.SpawnEnemiesEvent;
import lv.yarr.defence.screens.game.events.StartWaveGenerationEvent;
import lv.yarr.defence.screens.game.levels.LevelParser;
import lv.yarr.defence.screens.game.levels.NewWavePartDataCollectionParser;
import lv.yarr.defence.screens.game.levels.WavePartDataCollectionParser;
import lv.yarr.defence.screens.game.levels.enemies.EnemyDescriptionsParser;
import lv.yarr.defence.screens.game.levels.enemies.SpawnEntry;

/**
 * Registers itself for two event types on construction; one instance owns the queue, the pool and
 * the acceleration state of the current wave.
 */
public class WaveGenerator implements EventHandler {
    private static final String TAG = WaveGenerator.class.getSimpleName();

    /**
     * Longest wait forceSpawn leaves on the timer, in seconds; a wait that is already shorter is
     * kept.
     */
    private static final float FORCE_SPAWN_DELAY = 0.5f;
    /**
     * Timer value set by each accelerated spawn, so the head entry fires 0.1 s later.
     */
    private static final float ACCEL_SPAWN_DELAY = 0.1f;
    /**
     * Pause between accelerated spawns; accelerateSpawn also charges it against the remaining
     * bonus, so each accelerated spawn costs the skipped wait plus one second.
     */
    private static final float ACCEL_SPAWN_COOLDOWN = 1f;

    private final GameContext ctx;
    private final GameData gameData;
    private final LevelParser levelParser;

    /**
     * Pending entries, head first; the timer always counts down to the head. Entries come from
     * spawnEntryPool and go back to it when dispatched or on reset.
     */
    private final Array<SpawnEntry> spawnQueue = new Array<>();
    private final Timer spawnTimer = new Timer();
    private final SpawnListener spawnListener = new SpawnListener();
    /**
     * Recycles SpawnEntry objects between waves: createSpawnEntry obtains them, while
     * SpawnListener and reset free them.
     */
    private final Pool<SpawnEntry> spawnEntryPool = new Pool<SpawnEntry>() {
        @Override
        protected SpawnEntry newObject() {
            return new SpawnEntry();
        }
    };
    /**
     * Timeline time of the last dispatched entry; the next timer delay is the head's time minus
     * this value.
     */
    private float lastSpawnTime;
    /**
     * Largest entry time of the current wave, i.e. how long after the wave starts its last entry
     * is due.
     */
    private float totalSpawnDuration;

    /**
     * Enemy descriptions by id, parsed once in the constructor; both wave builders and
     * findNextBossLevel look ids up here.
     */
    private final ArrayMap<String, EnemyDescription> enemyDescriptions;

    private final WaveData waveData = new WaveData();
    /**
     * Reused builder for the hard-coded tables: each table line sets fields on this one object,
     * and the list-based createWave resets it afterwards, so any field a line leaves out starts
     * from zero.
     */
    private final WavePartData wavePartData = new WavePartData(); // tmp instance for composing data
    /**
     * Parsed level-file data in the older format, consulted when the remote flag
     * useNewWaveGeneration is false.
     */
    private WavePartDataCollectionSource wavePartDataCollectionSource;
    /**
     * Parsed level-file data in the newer multi-creep format, consulted when useNewWaveGeneration
     * is true.
     */
    private NewWavePartDataCollectionSource newWavePartDataCollectionSource;

    /**
     * Seconds of bonus acceleration still to spend; AccelerateSpawnEvent adds to it and
     * accelerateSpawn draws it down.
     */
    private float accelerationTime;
    /**
     * Cooldown left before the next accelerated spawn may run; update counts it down.
     */
    private float accelerationDelay;
    /**
     * Accelerated spawns done since the last AccelerateSpawnEvent; while it is zero, update
     * accelerates even when the timer's wait exceeds the bonus.
     */
    private int acceleratedSpawns;
    /**
     * Sent with the next SpawnEnemiesEvent and cleared right after it.
     */
    private boolean nextSpawnForced;

    private WavePartDataCollection currentWaveDataCollection;

    public WaveGenerator(GameContext context) {
        ctx = context;
        gameData = ctx.getData();

        // Parsing happens once here, so every later wave reads these in-memory results.
        enemyDescriptions = EnemyDescriptionsParser.parseDescriptions(false);
        wavePartDataCollectionSource = WavePartDataCollectionParser.parseLevelData(false);
        newWavePartDataCollectionSource = NewWavePartDataCollectionParser.parseLevelData(false);
        levelParser = new LevelParser();

        // Only these two event types reach handle.
        ctx.getEvents().addHandler(this,
                StartWaveGenerationEvent.class, AccelerateSpawnEvent.class);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        // Starts playback of whatever createWave queued; with an empty queue nothing is scheduled
        // and no spawn follows.
        if (info instanceof StartWaveGenerationEvent) {
            scheduleNextSpawn();
        } else if (info instanceof AccelerateSpawnEvent) {
            onAccelerateSpawnEvent((AccelerateSpawnEvent) info);
        }
    }

    /**
     * Throws rather than returning null, so callers can use the result directly.
     */
    public EnemyDescription findEnemyDescription(String eId) {
        EnemyDescription res = enemyDescriptions.get(eId);
        if (res == null) {
            throw new IllegalStateException("Can't find description for id " + eId);
        }
        return res;
    }

    /**
     * Returns every queued entry to the pool before clearing the queue, so no pooled object stays
     * referenced; lastSpawnTime is rewound later by createWave.
     */
    public void reset() {
        spawnEntryPool.freeAll(spawnQueue);
        spawnQueue.clear();
        spawnTimer.reset();
    }

    public void createWave(int level) {
        // Map difficulty feeds only the hp boost factor computed below.
        float difficulty = gameData.getSelectedMapData().getDifficulty();

        float hpBoostAddRate = 0;
        // Below this remotely configured level the boost stays 0 and enemies keep their base hp.
        int dLevel = RemoteConst.getInt("dynamicDifficultyStartLevel");
        if (level >= dLevel){
            int realL = level - dLevel;
            // The level part grows as 1.018^realL - 1 up to realL 90. For example, realL 10 gives
            // about 0.195 and realL 0 gives exactly 0.
            float levelPart = (float)Math.pow(1.018f, Math.min(90, realL)) - 1f;
            // Past 90 it continues on a slower 1.015 curve. The added term 1.015^(realL-40) -
            // 1.015^50 is zero at realL 90, so the value has no jump there.
            if(realL > 90){
                levelPart = (float) (levelPart + (Math.pow(1.015f, realL - 90 + 50) - Math.pow(1.015f, 50)));
            }

            // The difficulty part is 1.013^difficulty with difficulty capped at 55. Difficulty 0
            // yields a factor of 1 and difficulty 10 yields about 1.138.
            float difficultyPart = (float)Math.pow(1.013, Math.min(difficulty, 55f));
            // Above 55 it keeps rising by 1.01^(difficulty-35) - 1.01^20, which is zero at exactly
            // 55.
            if(difficulty > 55f){
                difficultyPart = (float) (difficultyPart + (Math.pow(1.01f, difficulty - 55f + 20f) - Math.pow(1.01f, 20)));
            }

            // Example: realL 10 and difficulty 10 give 0.195 × 1.138 ≈ 0.222, so an enemy with
            // hpBoostRate 1 spawns with about 22% more hp.
            hpBoostAddRate = levelPart * difficultyPart;
            Gdx.app.debug(TAG, ("Creating level for difficulty: " + difficulty));
            Gdx.app.debug(TAG, ("Difficulty influence: " + difficultyPart));
            Gdx.app.debug(TAG, ("Hp boost add rate: " + hpBoostAddRate));
        }

        // Must come before the builders: init clears the previous entries and rewinds the time
        // cursor to 0.
        waveData.init(level, difficulty, hpBoostAddRate);

        // A level file covering the level wins; otherwise multiples of 5 use the boss table and
        // every other level uses the regular table.
        if (tryMakeLevelFromFile(level)) {
            System.out.println("Processed from file");
        } else if (isAutoGenerationBossLevel(level)) {
            makeBossLevel(level);
        } else {
            makeRegularLevel(level);
        }

        // Acceleration left over from the previous wave does not carry into this one.
        resetAccelerationParams();
        // Cleared so a flag left from the previous wave is not sent with this wave's first spawn.
        nextSpawnForced = false;
        // Appends to whatever the queue already holds; reset is what empties it.
        spawnQueue.addAll(waveData.spawnEntries);
        lastSpawnTime = 0f;

        // Uses the maximum rather than the last entry's time; e.g. entries at 0, 2.5 and 4 give 4.
        totalSpawnDuration = 0;
        for (SpawnEntry entry : spawnQueue) {
            totalSpawnDuration = Math.max(totalSpawnDuration, entry.time);
        }
    }

    /**
     * True for 5, 10, 15 and so on; 0 and negative levels are excluded.
     */
    private boolean isAutoGenerationBossLevel(int level) {
        return level > 0 && (level % 5) == 0;
    }

    /**
     * Scans the active format's collections in list order, skipping those that end before level,
     * and returns the end of the first one holding any boss enemy. Without such a collection it
     * returns the nearest multiple of 5 at or above level: 7 gives 10, 10 gives 10, and any level
     * up to 0 gives 5.
     */
    public int findNextBossLevel(int level) {
        if (RemoteConst.getBoolean("useNewWaveGeneration")){
            for(NewWavePartDataCollection collection : newWavePartDataCollectionSource.wavePartDataCollections){
                if(collection.end >= level){
                    for(NewWavePartData wavePartData : collection.waveParts){
                        for(NewWaveCreepData creepData : wavePartData.creeps){
                            EnemyDescription description = enemyDescriptions.get(creepData.eId);
                            if(description.visualType.isBoss){
                                return collection.end;
                            }
                        }
                    }
                }
            }
        }else{
            for(WavePartDataCollection collection : wavePartDataCollectionSource.wavePartDataCollections){
                if(collection.end >= level){
                    for(WavePartData wavePartData : collection.wavePartData){

                        EnemyDescription description = enemyDescriptions.get(wavePartData.eId);
                        if(description.visualType.isBoss){
                            return collection.end;
                        }
                    }
                }
            }
        }
        while (!isAutoGenerationBossLevel(level)){
            level++;
        }
        return level;
    }

    /**
     * The remote flag picks which parsed format is consulted; false from either path means no
     * collection covers the level.
     */
    private boolean tryMakeLevelFromFile(int level) {
        if (RemoteConst.getBoolean("useNewWaveGeneration")){
            return tryMakeLevelNew(newWavePartDataCollectionSource, level);
        }else{
            return tryMakeLevel(wavePartDataCollectionSource, level);
        }

    }

    private boolean tryMakeLevelNew(NewWavePartDataCollectionSource source, int level) {
        NewWavePartDataCollection collection = source.findWavePartDataFor(level);
        if (collection == null){
            return false;
        }

        // Works on a copy of the part list, so removals leave the parsed collection intact.
        Array<NewWavePartData> data = new Array<>(collection.waveParts);

        // Picks a random remaining part, builds it, then removes it by identity. Each part is
        // therefore used exactly once, in an order that changes from wave to wave.
        while (data.size > 0){
            NewWavePartData part = data.random();
            createWave(waveData, part);
            data.removeValue(part, true);
        }

        return true;
    }

    private boolean tryMakeLevel(WavePartDataCollectionSource source, int level) {
        WavePartDataCollection data = source.findWavePartDataFor(level);
        if (data == null) {
            return false;
        }

        for (WavePartData partData : data.wavePartData) {
            // Parts run in file order. Each one is copied because createWave resets the object it
            // receives, which would otherwise wipe the parsed data.
            createWave(waveData, new WavePartData(partData));
        }

        return true;
    }

    /**
     * Five single enemies, each preceded by a 3 s delay, the first included, because the
     * list-based createWave always adds the delay.
     */
    private void makeSpecialLevel() {
        createWave(waveData, wavePartData.id("meat0").delay(3f).count(1));
        createWave(waveData, wavePartData.id("fast0").delay(3f).count(1));
        createWave(waveData, wavePartData.id("harvest0").delay(3f).count(1));
        createWave(waveData, wavePartData.id("cannon0").delay(3f).count(1));
        createWave(waveData, wavePartData.id("boss_m1").delay(3f).count(1));
    }

    /**
     * Hard-coded tables in level bands, where branch order matters: level 4 matches its own case
     * before level < 5. Each line names an enemy, an optional delay before the part, the duration
     * its enemies are spread over, and a count. count(min, max, fromLevel, toLevel) interpolates
     * the count across those levels, so count(3, 5, 5f, 9f) at level 7 gives 4.
     */
    private void makeRegularLevel(int level) {
        if (level == 1) {
            // count(1, 1, 0f, 1f) gives one enemy at any level. With no duration set, the enemy's
            // offset within the part is 0.
            createWave(waveData, wavePartData.id("meat0").count(1, 1, 0f, 1f));

            createWave(waveData, wavePartData.id("meat0").delay(3f).count(1));
            createWave(waveData, wavePartData.id("meat0").delay(3f).count(1));
            createWave(waveData, wavePartData.id("meat0").delay(3f).count(1));
            createWave(waveData, wavePartData.id("meat0").delay(3f).count(1));
            createWave(waveData, wavePartData.id("meat0").delay(3f).count(1));
        }else if(level == 4){
            createWave(waveData, wavePartData.id("meat1").duration(6f).count(1));

            createWave(waveData, wavePartData.id("meat0").duration(3f).count(3));
            createWave(waveData, wavePartData.id("meat0").duration(3f).delay(2f).count(4));
            createWave(waveData, wavePartData.id("meat0").duration(3f).delay(2f).count(3));
            createWave(waveData, wavePartData.id("meat1").duration(5f).delay(3f).count(1));
            createWave(waveData, wavePartData.id("meat0").duration(3f).delay(1f).count(3));
            createWave(waveData, wavePartData.id("meat0").duration(3f).delay(2f).count(4));
            createWave(waveData, wavePartData.id("meat0").duration(3f).delay(3f).count(4));
            createWave(waveData, wavePartData.id("meat1").duration(6f).delay(2f).count(1));
        }else if(level < 5){
            createWave(waveData, wavePartData.id("meat0").duration(4f).count(1, 2, 2f, 3f));
            // From level 3 up, a tougher enemy is added here and again below.
            if(level > 2){
                createWave(waveData, wavePartData.id("meat1").delay(2f).duration(6f).count(1));
            }

            createWave(waveData, wavePartData.id("meat0").duration(8f).count(1, 2, 2f, 3f));
            createWave(waveData, wavePartData.id("meat0").duration(6f).count(2, 3, 2f, 3f));

            createWave(waveData, wavePartData.id("meat0").duration(8f).count(2));
            if(level > 2){
                createWave(waveData, wavePartData.id("meat1").delay(2f).duration(4f).count(1));
            }
            createWave(waveData, wavePartData.id("meat0").duration(8f).count(2));
        }else if(level < 10){
            createWave(waveData, wavePartData.id("meat1").duration(5.5f).count(1, 2, 7f, 9f));
            createWave(waveData, wavePartData.id("meat0").duration(6f).count(3, 5, 5f, 9f));

            createWave(waveData, wavePartData.id("meat1").delay(1.5f).duration(5f).count(1, 2, 6f, 10f));
            createWave(waveData, wavePartData.id("meat0").duration(4f).count(3, 5, 6f, 9f));

            if(level > 6){
                createWave(waveData, wavePartData.id("fast0").delay(1f).duration(3f).count(2, 3, 7f, 11f));
            }
            createWave(waveData, wavePartData.id("meat1").delay(1.5f).duration(5f).count(1, 2, 7f, 10f));
            createWave(waveData, wavePartData.id("meat0").duration(4f).delay(2f).count(3, 5, 6f, 9f));
            createWave(waveData, wavePartData.id("meat1").delay(2f).duration(6f).count(1, 2, 7f, 10f));
        }else if(level < 20){
            createWave(waveData, wavePartData.id("meat0_v1").duration(3f).count(3, 6, 10f, 20f));
            createWave(waveData, wavePartData.id("meat1").duration(7f).count(2, 4, 12f, 20f));
            createWave(waveData, wavePartData.id("meat0_v1").delay(2f).duration(5f).count(5, 8, 10f, 18f));

            if(level > 13){
                createWave(waveData, wavePartData.id("meat2").duration(6f).count(1, 2, 18f, 19f));
            }
            createWave(waveData, wavePartData.id("meat0_v1").duration(10f).count(4, 8, 10f, 20f));
            createWave(waveData, wavePartData.id("fast0").delay(2f).duration(6f).count(3, 6, 10f, 20f));

            if(level > 17){
                createWave(waveData, wavePartData.id("harvest0").duration(3f).count(1));
            }
            createWave(waveData, wavePartData.id("meat1").duration(3f).count(1, 4, 15f, 20f));
            createWave(waveData, wavePartData.id("meat2").duration(8f).count(1, 2, 15f, 22f));
        }else if(level < 30){
            createWave(waveData, wavePartData.id("meat0_v1").duration(2.5f).count(3, 5, 20f, 30f));
            createWave(waveData, wavePartData.id("meat1").duration(7f).count(1, 3, 23f, 31f));
            createWave(waveData, wavePartData.id("meat0_v1").delay(1f).duration(4f).count(3, 6, 20f, 30f));
            createWave(waveData, wavePartData.id("meat1").duration(4f).count(1, 2, 23f, 31f));
            createWave(waveData, wavePartData.id("meat2").delay(2f).duration(5f).count(1, 2, 20f, 32f));

            if(level > 25){
                createWave(waveData, wavePartData.id("meat3").delay(2f).duration(6f).count(1));
            }
            createWave(waveData, wavePartData.id("meat0_v1").duration(4f).delay(2f).count(3, 5, 20f, 30f));
            createWave(waveData, wavePartData.id("fast1").duration(5f).count(1, 3, 23f, 31f));

            // Level 25 goes to makeBossLevel, so within this band the else branches serve levels
            // 26 to 29.
            if(level < 25){
                createWave(waveData, wavePartData.id("meat1").duration(3f).delay(2f).count(1, 3, 20f, 30f));
            }else{
                createWave(waveData, wavePartData.id("harvest0").duration(3f).count(1));
                createWave(waveData, wavePartData.id("cannon0").delay(1f).duration(4f).count(1, 2, 26f, 30f));
            }

            if(level < 25){
                createWave(waveData, wavePartData.id("meat3").duration(8f).count(1, 2, 20f, 26f));
            }else{
                createWave(waveData, wavePartData.id("boss_m0").duration(2f).count(1));
            }

        }else if(level < 40){
            // Levels 30 and 35 are boss levels, so these branches split 31–34 from 36–39.
            if(level < 35){
                createWave(waveData, wavePartData.id("boss_m0").duration(5f).count(1));
            }else{
                createWave(waveData, wavePartData.id("meat1").duration(7f).count(2, 3, 36f, 41f));
                createWave(waveData, wavePartData.id("meat2").delay(2f).duration(6f).count(1, 2, 36f, 41f));
            }

            createWave(waveData, wavePartData.id("meat0_v2").duration(2.5f).count(3, 5, 30f, 40f));
            createWave(waveData, wavePartData.id("cannon0").duration(6f).count(1, 3, 30f, 40f));
            createWave(waveData, wavePartData.id("meat0_v2").delay(1f).duration(4f).count(3, 6, 30f, 40f));
            createWave(waveData, wavePartData.id("meat3").duration(4f).count(1, 2, 30f, 40f));
            createWave(waveData, wavePartData.id("fast2").delay(2f).duration(6f).count(2, 4, 20f, 30f));

            if(level > 35){
                createWave(waveData, wavePartData.id("meat4").delay(2f).duration(6f).count(1));
            }
            createWave(waveData, wavePartData.id("meat1").duration(5f).delay(2f).count(2, 4, 30f, 37f));
            createWave(waveData, wavePartData.id("harvest0").duration(5f).count(2, 3, 30f, 41f));

            if(level < 35){
                createWave(waveData, wavePartData.id("meat3").duration(7f).count(1, 2, 30f, 36f));
            }else{
                createWave(waveData, wavePartData.id("boss_m1").duration(2f).count(1));
            }
        }else if(level < 50){
            if(level < 45){
                createWave(waveData, wavePartData.id("meat2").duration(6f).count(2, 3, 40f, 46f));

                createWave(waveData, wavePartData.id("cannon0").duration(6f).count(2, 3, 40f, 45f));
            }else{
                createWave(waveData, wavePartData.id("boss_m1").duration(6f).count(1));
                createWave(waveData, wavePartData.id("meat0_v2").duration(2f).count(2, 3, 45f, 50f));

                createWave(waveData, wavePartData.id("cannon0").duration(6f).count(2, 3, 45f, 49f));
            }
            createWave(waveData, wavePartData.id("meat0_v2").duration(2.5f).count(3, 5, 40f, 50f));
            createWave(waveData, wavePartData.id("meat3").duration(6f).count(1, 2, 40f, 50f));

            createWave(waveData, wavePartData.id("meat1").delay(1f).duration(4f).count(2, 3, 40f, 50f));
            createWave(waveData, wavePartData.id("fast2").duration(8f).count(4, 8, 20f, 25f));

            if(level > 45){
                createWave(waveData, wavePartData.id("meat4").delay(4f).duration(6f).count(1));
            }
            createWave(waveData, wavePartData.id("meat1").duration(4f).delay(2f).count(2, 4, 40f, 50f));
            createWave(waveData, wavePartData.id("harvest0").duration(4f).count(1, 2, 40f, 50f));

            if(level < 45){
                createWave(waveData, wavePartData.id("boss_m1").duration(2f).count(1));
                createWave(waveData, wavePartData.id("meat1").duration(8f).count(3, 6, 40f, 50f));
            }else{
                createWave(waveData, wavePartData.id("meat0_v2").duration(3f).count(2, 4, 46f, 50f));
                createWave(waveData, wavePartData.id("cannon0").duration(5f).count(1, 2, 45f, 49f));
                createWave(waveData, wavePartData.id("meat4").duration(7f).count(1, 2, 46f, 51f));
            }
        }else if(level < 60){
            if(level < 55){
                createWave(waveData, wavePartData.id("boss_m1").duration(6f).count(1));

                createWave(waveData, wavePartData.id("meat1_v0").duration(5f).count(2, 4, 50f, 56f));
            }else{
                createWave(waveData, wavePartData.id("boss_m0").duration(6f).count(1));
                createWave(waveData, wavePartData.id("boss_m1").duration(6f).count(1));
            }

            createWave(waveData, wavePartData.id("meat2").duration(5f).count(3, 5, 50f, 60f));
            createWave(waveData, wavePartData.id("meat4").duration(6f).count(1, 3, 50f, 60f));
            createWave(waveData, wavePartData.id("meat4").delay(2f).duration(8f).count(2, 3, 50f, 60f));
            createWave(waveData, wavePartData.id("meat0_v3").duration(5f).count(5, 9, 50f, 60f));
            createWave(waveData, wavePartData.id("meat1_v0").duration(6f).count(3, 5, 50f, 60f));
            createWave(waveData, wavePartData.id("fast4").delay(2f).duration(6f).count(2, 4, 25f, 35f));
            createWave(waveData, wavePartData.id("meat0_v3").duration(5f).count(4, 8, 50f, 60f));
            createWave(waveData, wavePartData.id("meat1_v0").duration(6f).count(3, 6, 50f, 60f));
            createWave(waveData, wavePartData.id("meat3").delay(2f).duration(4f).count(2, 3, 50f, 60f));
            createWave(waveData, wavePartData.id("meat4").delay(2f).duration(4f).count(1, 2, 50f, 60f));
        }else{
            createWave(waveData, wavePartData.id("meat3").duration(4f).count(3, 10, 60f, 120f));
            createWave(waveData, wavePartData.id("cannon0").duration(5f).count(3, 6, 60f, 120f));

            if(level < 80){
                createWave(waveData, wavePartData.id("boss_m1").duration(6f).count(1, 2, 65f, 80f));
            }else if(level < 110){
                createWave(waveData, wavePartData.id("boss_m2").duration(8f).count(1, 2, 85f, 110f));
            }else{
                createWave(waveData, wavePartData.id("boss_b0").duration(8f).count(1, 3, 35f, 160f));
            }

            createWave(waveData, wavePartData.id("meat1_v0").delay(1f).duration(5f).count(4, 12, 60f, 120f));

            createWave(waveData, wavePartData.id("meat4").delay(2f).duration(7f).count(2, 8, 60f, 120f));
            createWave(waveData, wavePartData.id("meat0_v4").duration(5f).count(6, 12, 60f, 120f));
            createWave(waveData, wavePartData.id("meat3").duration(6f).count(3, 10, 60f, 120f));
            createWave(waveData, wavePartData.id("fast4").delay(2f).duration(8f).count(3, 30, 35f, 120f));

            createWave(waveData, wavePartData.id("meat0_v4").duration(4f).count(4, 10, 60f, 120f));

            if(level > 90){
                if(level < 120){
                    createWave(waveData, wavePartData.id("boss_m1").duration(6f).count(1, 2, 100f, 120f));
                }else if(level < 150){
                    createWave(waveData, wavePartData.id("boss_m2").duration(6f).count(1, 2, 125f, 150f));
                }else{
                    createWave(waveData, wavePartData.id("boss_b0").duration(8f).count(1, 3, 150f, 200f));
                }
            }

            createWave(waveData, wavePartData.id("meat1_v0").duration(4f).count(3, 6, 60f, 120f));

            createWave(waveData, wavePartData.id("meat4").delay(2f).duration(6f).count(2, 6, 60f, 120f));
            createWave(waveData, wavePartData.id("meat0_v4").duration(4f).count(5, 10, 60f, 120f));
            createWave(waveData, wavePartData.id("harvest0").duration(5f).count(3, 8, 60f, 120f));


            createWave(waveData, wavePartData.id("meat3").delay(1f).duration(6f).count(3, 9, 60f, 120f));
            // Minimum count 0, so at low levels this part can round to no enemies; createWave then
            // skips it without adding any time.
            createWave(waveData, wavePartData.id("meat4").duration(10f).count(0, 12, 70f, 160f));
        }
    }

    /**
     * Levels 5 to 25 have fixed scripts, with a scripted boss from level 10 on. Every other
     * multiple of 5 uses the scaled table below, whose boss tier rises at 50, 80 and 110.
     */
    private void makeBossLevel(int level) {
        if(level == 5){
            createWave(waveData, wavePartData.id("meat1").duration(3f).count(1));

            createWave(waveData, wavePartData.id("fast0").delay(1f).duration(4f).count(2));

            createWave(waveData, wavePartData.id("meat0").duration(3f).delay(2f).count(3));
            createWave(waveData, wavePartData.id("meat0").duration(3f).delay(2f).count(4));

            createWave(waveData, wavePartData.id("meat1").delay(2f).duration(3f).count(1));

            createWave(waveData, wavePartData.id("fast0").duration(4f).count(2));

            createWave(waveData, wavePartData.id("meat1").duration(2f).delay(3f).count(1));
            createWave(waveData, wavePartData.id("meat1").duration(2f).delay(4f).count(1));

            createWave(waveData, wavePartData.id("meat0").duration(3f).count(4));
            createWave(waveData, wavePartData.id("fast0").duration(3f).delay(3f).count(2));

            createWave(waveData, wavePartData.id("meat1").duration(3f).delay(3f).count(1));
            createWave(waveData, wavePartData.id("meat1").duration(1f).delay(5f).count(1));
        }else if(level == 10){
            createWave(waveData, wavePartData.id("meat0").duration(3f).count(4));
            createWave(waveData, wavePartData.id("meat1").delay(1f).duration(6f).count(2));
            createWave(waveData, wavePartData.id("meat0").duration(5f).count(6));

            createWave(waveData, wavePartData.id("boss_weak0").delay(1f).duration(5f).count(1));

            createWave(waveData, wavePartData.id("meat0").delay(1f).duration(4f).count(6));
            createWave(waveData, wavePartData.id("meat1").delay(1f).duration(5f).count(2));
            createWave(waveData, wavePartData.id("meat0").duration(4f).delay(2f).count(6));
            createWave(waveData, wavePartData.id("fast0").delay(2f).duration(5f).count(2));
        }else if(level == 15){
            createWave(waveData, wavePartData.id("boss_weak1").duration(6f).count(1));

            createWave(waveData, wavePartData.id("harvest0").duration(3f).count(1));
            createWave(waveData, wavePartData.id("meat0_v1").delay(1.5f).duration(3f).count(6));
            createWave(waveData, wavePartData.id("fast1").duration(5f).count(2));
            createWave(waveData, wavePartData.id("meat0_v1").delay(2f).duration(5f).count(6));
            createWave(waveData, wavePartData.id("meat2").delay(3f).duration(7f).count(2));
            createWave(waveData, wavePartData.id("meat0_v1").duration(10f).count(5));
            createWave(waveData, wavePartData.id("meat1").delay(1f).duration(3f).count(3));
            createWave(waveData, wavePartData.id("harvest0").delay(2f).duration(5f).count(1));
            createWave(waveData, wavePartData.id("meat2").delay(2f).duration(8f).count(2));
        }else if(level == 20){
            createWave(waveData, wavePartData.id("meat0_v1").duration(3f).count(5));
            createWave(waveData, wavePartData.id("cannon0").delay(1f).duration(2f).count(1));
            createWave(waveData, wavePartData.id("meat0_v1").duration(3f).count(5));
            createWave(waveData, wavePartData.id("cannon0").delay(1f).duration(2f).count(1));
            createWave(waveData, wavePartData.id("boss_weak2").duration(7f).count(1));
            createWave(waveData, wavePartData.id("meat0_v1").duration(3f).count(3));
            createWave(waveData, wavePartData.id("meat1").delay(2f).duration(7f).count(3));
            createWave(waveData, wavePartData.id("fast1").delay(2f).duration(5f).count(3));
            createWave(waveData, wavePartData.id("meat0_v1").duration(3f).count(3));
            createWave(waveData, wavePartData.id("cannon0").delay(1f).duration(2f).count(1));
            createWave(waveData, wavePartData.id("meat0_v1").delay(2f).duration(5f).count(8));
            createWave(waveData, wavePartData.id("meat1").delay(2f).duration(5f).count(2));
            createWave(waveData, wavePartData.id("meat2").delay(1.5f).duration(6f).count(2));
            createWave(waveData, wavePartData.id("harvest0").duration(3f).count(1));
            createWave(waveData, wavePartData.id("meat0_v1").delay(2f).duration(3f).count(5));
            createWave(waveData, wavePartData.id("meat2").delay(1f).duration(8f).count(2));
        }else if(level == 25){
            createWave(waveData, wavePartData.id("boss_m0").duration(8f).count(1));

            createWave(waveData, wavePartData.id("meat1").duration(7f).count(2));

            createWave(waveData, wavePartData.id("meat0_v1").delay(1f).duration(3f).count(4));
            createWave(waveData, wavePartData.id("cannon0").delay(1f).duration(2f).count(1));

            createWave(waveData, wavePartData.id("meat1").duration(4f).count(2));
            createWave(waveData, wavePartData.id("cannon0").delay(1f).duration(2f).count(1));
            createWave(waveData, wavePartData.id("fast2").delay(2f).duration(5f).count(4));
            createWave(waveData, wavePartData.id("meat3").delay(2f).duration(6f).count(1));
            createWave(waveData, wavePartData.id("meat0_v1").duration(3f).delay(3f).count(4));

            createWave(waveData, wavePartData.id("cannon0").duration(4f).count(1));

            createWave(waveData, wavePartData.id("meat1").duration(6f).delay(1f).count(2));
            createWave(waveData, wavePartData.id("meat3").delay(2f).duration(2f).count(1));
        }else {
            // Generic boss wave: counts ramp over levels 30 to 150, a few to 120. Levels above 40
            // swap in stronger variants in three places.
            createWave(waveData, wavePartData.id("meat3").duration(4f).count(1, 6, 30f, 150f));
            createWave(waveData, wavePartData.id("meat1").duration(6f).count(2, 12, 30f, 150f));

            createWave(waveData, wavePartData.id("cannon0").duration(3f).count(1, 4, 30f, 150f));

            createWave(waveData, wavePartData.id("meat0_v3").duration(2f).count(2, 7, 30f, 120f));

            createWave(waveData, wavePartData.id("cannon0").duration(3f).count(1, 5, 30f, 150f));

            createWave(waveData, wavePartData.id("meat0_v3").delay(1f).duration(3f).count(2, 7, 30f, 150f));

            if(level > 40){
                createWave(waveData, wavePartData.id("meat4").delay(2f).duration(4f).count(1, 5, 40f, 150f));
            }else{
                createWave(waveData, wavePartData.id("meat3").delay(2f).duration(4f).count(1, 2, 30f, 40f));
            }

            createWave(waveData, wavePartData.id("fast3").delay(5f).duration(4f).count(1, 5, 30f, 150f));
            createWave(waveData, wavePartData.id("harvest0").duration(4f).count(2, 7, 30f, 150f));
            createWave(waveData, wavePartData.id("meat0_v3").duration(3f).count(2, 8, 30f, 150f));

            if(level < 50){
                createWave(waveData, wavePartData.id("boss_m1").delay(3f).duration(5f).count(1));
            }else if(level < 80){
                createWave(waveData, wavePartData.id("boss_m2").delay(3f).duration(7f).count(1));
            }else if(level < 110){
                createWave(waveData, wavePartData.id("boss_b0").delay(3f).duration(9f).count(1));
            }else{
                createWave(waveData, wavePartData.id("boss_b1").delay(3f).duration(11f).count(1));
            }

            createWave(waveData, wavePartData.id("meat0_v3").delay(1f).duration(3f).count(2, 8, 30f, 150f));

            createWave(waveData, wavePartData.id("meat2").duration(6f).count(1, 12, 30f, 150f));

            createWave(waveData, wavePartData.id("cannon0").duration(3f).count(2, 6, 30f, 150f));

            createWave(waveData, wavePartData.id("meat0_v3").duration(3f).count(2, 7, 30f, 150f));

            if(level > 40){
                createWave(waveData, wavePartData.id("fast4").delay(4f).duration(4f).count(1, 5, 40f, 150f));
            }else{
                createWave(waveData, wavePartData.id("fast3").delay(4f).duration(4f).count(1, 2, 30f, 40f));
            }

            createWave(waveData, wavePartData.id("meat1").delay(2f).duration(5f).count(2, 12, 30f, 150f));


            if(level > 40){
                createWave(waveData, wavePartData.id("meat4").delay(4f).duration(4f).count(1, 5, 40f, 150f));
            }else{
                createWave(waveData, wavePartData.id("meat3").delay(4f).duration(4f).count(1, 2, 30f, 40f));
            }
        }
    }

    /**
     * Builds one file-defined part from several creep kinds. A kind counts only once the level
     * reaches its minL, and its amount is interpolated from minC to maxC over its level range. If
     * every amount rounds to 0 the part adds nothing, not even its delay. Each enemy gets its own
     * entry, spaced by one randomly chosen spawn delay.
     */
    private void createWave(WaveData waveData, NewWavePartData part) {

        NewWaveGenerationData data = new NewWaveGenerationData();
        data.spawnDelay = CommonUtils.random(part.spawnDelays);

        boolean hasCreeps = false;

        for(NewWaveCreepData creep : part.creeps){
            if(waveData.level < creep.minL){
                continue;
            }

            // A single-level range is widened one level downward so the interpolation has distinct
            // ends; e.g. minL = maxL = 12 interpolates over 11 to 12.
            float startLevel = creep.minL;
            if(creep.minL == creep.maxL){
                startLevel = creep.minL - 1;
            }

            int amount = Math.round(MathUtilsExt.lerpCut(waveData.level, startLevel, creep.maxL, creep.minC, creep.maxC));

            if(amount > 0){
                EnemyDescription description = enemyDescriptions.get(creep.eId);

                NewWaveGenerationData.CreepInfo info = new NewWaveGenerationData.CreepInfo(description, amount);

                data.creeps.add(info);

                hasCreeps = true;
            }
        }

        if(!hasCreeps){
            return;
        }

        // The part delay is skipped for the first part of the wave, so the wave opens without a
        // leading pause.
        if(waveData.spawnEntries.size > 0){
            waveData.addTime(part.delay);
        }

        float currentTime = 0;

        int index = 0;
        // Pattern 0 cycles through the creep kinds; any other pattern value picks a random kind
        // for each enemy.
        int patternIndex = CommonUtils.random(part.patterns);
        // A copy, so kinds can be dropped as they run out without touching data.creeps; the amount
        // counters in the shared CreepInfo objects are still decremented.
        Array<NewWaveGenerationData.CreepInfo> list = new Array<>(data.creeps);

        if(patternIndex == 0){ //Pattern one by one
            // Round-robin from a random start. Removing an exhausted kind shifts the next kind
            // into the same index, so the index advances only when nothing was removed. E.g. A×2
            // and B×1, starting at A, spawn A, B, A.
            index = MathUtils.random(list.size - 1);

            while (list.size > 0){
                if(index >= list.size){
                    index = index % list.size;
                }

                NewWaveGenerationData.CreepInfo info = list.get(index);

                // The offset is relative to the part start held in nextWavePartStartTime; each
                // entry is one enemy at hp rate 1.
                SpawnEntry entry = createSpawnEntry(info.description, waveData, currentTime, 1,1);
                waveData.spawnEntries.add(entry);
                currentTime += data.spawnDelay;

                info.amount--;
                if(info.amount <= 0){
                    list.removeIndex(index);
                }else{
                    index++; //Add next creep
                }
            }
        }else { //Random pattern
            while (list.size > 0) {
                index = MathUtils.random(list.size - 1);
                NewWaveGenerationData.CreepInfo info = list.get(index);
                SpawnEntry entry = createSpawnEntry(info.description, waveData, currentTime, 1,1);

                waveData.spawnEntries.add(entry);
                currentTime += data.spawnDelay;

                info.amount--;
                if (info.amount <= 0){
                    list.removeIndex(index);
                }
            }
        }

        // Advances the cursor by count × spawnDelay; e.g. 5 enemies at 0.4 s move the next part 2
        // s later.
        waveData.addTime(currentTime);
    }

    /**
     * Builds one single-kind part from the older file format or the hard-coded tables, and resets
     * partData afterwards on both return paths.
     */
    private void createWave(WaveData waveData, WavePartData partData) {
        // Same single-level widening as in the file-based builder.
        float startLevel = partData.minL;
        if (partData.minL == partData.maxL) {
            startLevel = partData.minL - 1;
        }

        int amount = Math.round(MathUtilsExt.lerpCut(waveData.level, startLevel, partData.maxL,
                partData.minC, partData.maxC));

        // A count of zero or less adds no entries and no time, so a skipped part's delay is not
        // spent.
        if (amount <= 0) {
            partData.reset();
            return;
        }

        // Unlike the file-based builder, this adds the delay even for the first part of a wave.
        waveData.addTime(partData.delay);
        EnemyDescription description = enemyDescriptions.get(partData.eId);

        // Bulk mode puts all enemies into one entry at the part start and lowers their hp rate as
        // duration grows. 0.5 s maps to 1 and 8 s maps to 0.33, so a long part spawned all at once
        // gets weaker enemies.
        if (ctx.getSessionData().isSpawnEnemiesBulk()) {
            SpawnEntry entry = createSpawnEntry(description, waveData,
                    0, amount, MathUtilsExt.lerpCut(partData.dur, .5f, 8f, 1f, .33f));
            waveData.spawnEntries.add(entry);

        } else {
            // Spreads enemies evenly from the part start: dur 3 with 4 enemies gives offsets 0,
            // 0.75, 1.5 and 2.25. A zero duration puts them all at offset 0.
            float intervalTime = partData.dur / amount;
            // Generate spawn list
            for (int i = 0; i < amount; i++) {
                SpawnEntry entry = createSpawnEntry(description, waveData,
                        intervalTime * i, 1,1);

                waveData.spawnEntries.add(entry);
            }
        }
        // The cursor moves by the full duration, on top of the delay added above, so the next part
        // starts after this part's last interval.
        waveData.addTime(partData.dur);
        partData.reset();
    }

    /**
     * Overwrites every field it uses on the pooled entry, since pooled entries keep values from
     * earlier waves. The description is copied into the entry's own object before scaling, so the
     * shared base description stays unchanged.
     */
    private SpawnEntry createSpawnEntry(EnemyDescription description, WaveData waveData, float offset, int amount, float hpRate) {
        SpawnEntry entry = spawnEntryPool.obtain();
        entry.amount = amount;
        entry.hpRate = hpRate;
        entry.time = waveData.nextWavePartStartTime + offset;

        entry.description.copy(description);
        // Each stat grows by base × the wave's add rate × the enemy's own boost rate; e.g. hp 100,
        // add rate 0.222 and boost rate 1 give 122.2. WaveData.init sets the speed and damage add
        // rates to 0, so those stats stay at base.
        entry.description.hp += entry.description.hp * waveData.hpBoostAddRate * entry.description.hpBoostRate;
        entry.description.speed += entry.description.speed * waveData.speedBoostAddRate * entry.description.speedBoostRate;
        entry.description.damage += entry.description.damage * waveData.damageBoostAddRate * entry.description.damageBoostRate;

        return entry;
    }

    /**
     * Entry times are absolute within the wave, so the delay is the gap since the previously
     * dispatched entry; e.g. last at 4 and head at 6.5 gives 2.5. This needs the queue in
     * non-decreasing time order, which the builders produce while delays, durations and spawn
     * delays are non-negative. With an empty queue the timer is not restarted and playback ends.
     */
    private void scheduleNextSpawn() {
        if (spawnQueue.size > 0) {
            float nextSpawnTime = spawnQueue.first().time - lastSpawnTime;
            spawnTimer.start(nextSpawnTime, spawnListener);
        }
    }

    /**
     * Call once per frame: runs the acceleration step first, then advances the spawn timer by
     * delta.
     */
    public void update(float delta) {
        // Handle spawn acceleration
        if (accelerationTime > 0 && accelerationDelay > 0) {
            accelerationDelay -= delta;

        } else if (accelerationTime > 0) {
            // If the wait is longer than the remaining bonus, the first accelerated spawn still
            // fires at once, while later ones only trim the wait by the bonus and end
            // acceleration. A wait within the bonus is always skipped.
            if (spawnTimer.getTimeLeft() > accelerationTime) {
                if (acceleratedSpawns == 0) {
                    // Spawn one at max possible speed, just for the first time
                    accelerateSpawn();
                } else {
                    // ignore bonus
                    spawnTimer.setTimeLeft(spawnTimer.getTimeLeft() - accelerationTime);
                    // Only accelerationTime is zeroed; the other counters stay until the next
                    // event or wave.
                    accelerationTime = 0;
                }

            } else {
                accelerateSpawn();
            }
        }
        // Update spawn timer
        spawnTimer.update(delta);
    }

    /**
     * Charges the skipped wait plus the cooldown to the bonus, then makes the head fire in 0.1 s.
     * Bonus 5 with 3 s left keeps 1 s of bonus and starts a 1 s cooldown; bonus 3 with 3 s left
     * drops to -1 and clears acceleration.
     */
    private void accelerateSpawn() {
        accelerationTime -= spawnTimer.getTimeLeft() + ACCEL_SPAWN_COOLDOWN;
        spawnTimer.setTimeLeft(ACCEL_SPAWN_DELAY);
        nextSpawnForced = true;

        if (accelerationTime > 0) {
            accelerationDelay = ACCEL_SPAWN_COOLDOWN;
            acceleratedSpawns++;
        } else {
            resetAccelerationParams();
        }
    }

    /**
     * Only ever shortens the wait, down to 0.5 s; a stopped timer or a shorter wait is left as it
     * is. Unlike acceleration, it does not mark the spawn as forced.
     */
    public void forceSpawn() {
        if (spawnTimer.isRunning() && spawnTimer.getTimeLeft() > FORCE_SPAWN_DELAY) {
            spawnTimer.setTimeLeft(FORCE_SPAWN_DELAY);
        }
    }

    /** Size of the queue measured in enemies. */
    public int getSpawnQueueSize() {
        // Bulk entries count all their enemies, so the result can exceed the number of queued
        // entries.
        int size = 0;
        for (int i = 0; i < spawnQueue.size; i++) {
            size += spawnQueue.get(i).amount;
        }
        return size;
    }

    /** Remaining time till the end of the spawn sequence.<br>
     * -1 means that sequence is empty. */
    public float getRemainingSpawnTime() {
        // A stopped timer is reported as -1 even while entries remain queued, e.g. before the
        // start event.
        if (!spawnTimer.isRunning()) return -1f;

        // Adds the gaps between consecutive queued entries to the timer's wait; the gaps sum to
        // last time minus head time. E.g. 1.5 s left with entries at 6, 7 and 9 gives 1.5 + 3 =
        // 4.5.
        float time = spawnTimer.getTimeLeft();
        for (int i = 1; i < spawnQueue.size; i++) {
            time += spawnQueue.get(i).time - spawnQueue.get(i - 1).time;
        }
        return time;
    }

    /** Duration of the spawn sequence. */
    public float getTotalSpawnDuration() {
        return totalSpawnDuration;
    }

    /**
     * Peeks at the head without removing it; returns null when the queue is empty.
     */
    public SpawnEntry getNextSpawnEntry() {
        if (spawnQueue.size > 0) {
            return spawnQueue.first();
        }
        return null;
    }

    /**
     * Durations from repeated events add up. Zeroing the count and the cooldown lets the next
     * update act at once, and the forced flag is set even if no spawn ends up accelerated.
     */
    private void onAccelerateSpawnEvent(AccelerateSpawnEvent event) {
        acceleratedSpawns = 0;
        accelerationDelay = 0f;
        accelerationTime += event.getAccelDuration();
        nextSpawnForced = true;
    }

    private void resetAccelerationParams() {
        accelerationTime = 0;
        acceleratedSpawns = 0;
        accelerationDelay = 0f;
    }

    /**
     * Runs when the timer expires: dispatches the head entry, returns it to the pool and restarts
     * the timer for the new head, so one start event plays out the whole queue.
     */
    @SuppressWarnings("Convert2Lambda")
    private class SpawnListener implements Timer.Listener {
        @Override
        public void onTimeUp() {
            SpawnEntry entry = spawnQueue.removeIndex(0);
            SpawnEnemiesEvent.dispatch(ctx.getEvents(), entry.description, entry.amount, entry.hpRate, nextSpawnForced);
            // The forced flag applies to this one dispatch only.
            nextSpawnForced = false;
            lastSpawnTime = entry.time;
            // Freed after dispatch; the next obtain may hand this same object out again with new
            // values.
            spawnEntryPool.free(entry);
            scheduleNextSpawn();
        }
    }

    /**
     * Scratch state for building one wave: the level, the boost rates createSpawnEntry applies, a
     * time cursor marking where the next part starts, and the entries built so far.
     */
    private class WaveData {
        private int level;
        private float difficulty;
        /**
         * Absolute start time of the next part, advanced by delays and part lengths through
         * addTime.
         */
        private float nextWavePartStartTime;

        private float hpBoostAddRate;
        private float speedBoostAddRate;
        private float damageBoostAddRate;

        private final Array<SpawnEntry> spawnEntries = new Array<>();

        public WaveData init(int level, float difficulty, float hpBoostAddRate) {
            this.level = level;
            this.difficulty = difficulty;

            this.hpBoostAddRate = hpBoostAddRate;
            this.speedBoostAddRate = 0;
            this.damageBoostAddRate = 0;

            nextWavePartStartTime = 0;
            spawnEntries.clear();

            return this;
        }

        public void addTime(float time) {
            nextWavePartStartTime += time;
        }
    }

    /**
     * One single-kind part: enemy id, delay before the part, the duration its enemies are spread
     * over, and a count range interpolated over a level range. The setters return this so table
     * lines can chain them.
     */
    private static class WavePartData {
        /**
         * Level range that count(min, max) interpolates over.
         */
        private static final float DEFAULT_MIN_LEVEL = 10;
        private static final float DEFAULT_MAX_LEVEL = 100;

        private String eId;
        private float delay = 0;
        private float dur = 0;
        private int minC = 1;
        private int maxC = 1;
        private float minL = 0;
        private float maxL = 1;

        public WavePartData() {
            reset();
        }

        /**
         * Copy constructor; lets tryMakeLevel hand createWave an object that may be reset.
         */
        public WavePartData(WavePartData in) {
            this();
            this.eId = in.eId;
            this.delay = in.delay;
            this.dur = in.dur;
            this.minC = in.minC;
            this.maxC = in.maxC;
            this.minL = in.minL;
            this.maxL = in.maxL;
        }

        public WavePartData id(String enemyId) {
            eId = enemyId;
            return this;
        }

        public WavePartData delay(float delay) {
            this.delay = delay;
            return this;
        }

        public WavePartData duration(float dur) {
            this.dur = dur;
            return this;
        }

        /**
         * Fixed count: minC equals maxC, so the 0 to 1 level range has no effect on it.
         */
        public WavePartData count(int minMaxCount) {
            return count(minMaxCount, minMaxCount, 0, 1);
        }

        public WavePartData count(int minCount, int maxCount) {
            return count(minCount, maxCount, DEFAULT_MIN_LEVEL, DEFAULT_MAX_LEVEL);
        }

        /**
         * Corrects bad input instead of failing, logging each correction. An inverted level range
         * becomes one level wide ending at maxL, a negative minimum becomes 0, and a maximum below
         * the minimum is raised to it.
         */
        public WavePartData count(int minC, int maxC, float minL, float maxL) {
            if (maxL < minL) {
                Gdx.app.error(TAG, "Min difficulty can't be greater than maxLevel");
                minL = maxL - 1;
            }
            if (minC < 0) {
                Gdx.app.error(TAG, "Min count must be greater or equal 0");
                minC = 0;
            }
            if (maxC < minC) {
                Gdx.app.error(TAG, "Min count can't be greater than maxCount");
                maxC = minC;
            }
            this.minC = minC;
            this.maxC = maxC;
            this.minL = minL;
            this.maxL = maxL;
            return this;
        }

        /**
         * Clears id, delay, duration and the level range but keeps the counts; each hard-coded
         * line ends in a count call, which sets all four count and level fields.
         */
        public void reset() {
            eId = null;
            delay = 0;
            dur = 0;
            minL = 0;
            maxL = 0;
        }

        /**
         * Compares all seven fields; this is what decides equality when simplify and simplifyMax
         * compare collections' part lists.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WavePartData that = (WavePartData) o;
            return Float.compare(that.delay, delay) == 0 &&
                    Float.compare(that.dur, dur) == 0 &&
                    minC == that.minC &&
                    maxC == that.maxC &&
                    Float.compare(that.minL, minL) == 0 &&
                    Float.compare(that.maxL, maxL) == 0 &&
                    Objects.equals(eId, that.eId);
        }
    }

    /**
     * Parts for the inclusive level range start to end.
     */
    public static class WavePartDataCollection{
        public int start;
        public int end;
        public Array<WavePartData> wavePartData = new Array<>();
    }

    public static class WavePartDataCollectionSource{
        public Array<WavePartDataCollection> wavePartDataCollections = new Array<>();

        /**
         * Merges a collection into its predecessor when their part lists are equal, adding one to
         * end per merge; ranges 1..1, 2..2 and 3..3 with equal lists become 1..3. After a merge i
         * stays put, so the new neighbour is compared as well.
         */
        public void simplify(){
            int i = 0;
            while (i < wavePartDataCollections.size - 1){
                WavePartDataCollection current = wavePartDataCollections.get(i);
                WavePartDataCollection next = wavePartDataCollections.get(i+1);

                if (current.wavePartData.equals(next.wavePartData)){
                    current.end++;

                    wavePartDataCollections.removeValue(next, true);
                }else{
                    i++;
                }
            }
        }
        /**
         * For each collection, removes every later one with an equal part list, adjacent or not.
         * Ranges are not extended, so levels that only the removed collections covered no longer
         * match findWavePartDataFor.
         */
        public void simplifyMax(){
            int j = 0;
            while (wavePartDataCollections.size - 1 > j){
                WavePartDataCollection first = wavePartDataCollections.get(j);

                int i = j;
                while (i < wavePartDataCollections.size - 1){
                    WavePartDataCollection next = wavePartDataCollections.get(i+1);

                    if (first.wavePartData.equals(next.wavePartData)){
                        wavePartDataCollections.removeValue(next, true);
                    }else{
                        i++;
                    }
                }
                j++;
            }
        }

        /**
         * Returns the first collection whose inclusive range holds level, so an earlier
         * overlapping range wins. Null makes the caller fall back to the hard-coded tables.
         */
        public WavePartDataCollection findWavePartDataFor(int level){
            for (WavePartDataCollection wavePartDataCollection : wavePartDataCollections) {
                if (wavePartDataCollection.start <= level && level <= wavePartDataCollection.end){
                    return wavePartDataCollection;
                }
            }

            return null;
        }
    }



    public void dispose() {}
}
