/*
 * Plays the game's sound effects and looping background music from an AssetManager that must
 * already hold the theme, since the constructor calls postLoad. Each play method fetches its Sound
 * and funnels into playSfx. playSfx drops playback when sound is disabled and lets the same sound
 * play at most once per 0.04 s, using per-sound timestamps. Mute state is not kept here: the
 * toggles write through to the app's Settings, and the music toggle also starts or stops the
 * theme.
 */
package lv.yarr.defence;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.defence.screens.game.GameContext;

public class Sounds {

    public static final String CLICK = "sounds/click.mp3";
    public static final String BUILDING_SNAP_IN_PLACE = "sounds/building_snap_in_place.mp3";
    public static final String COIN_REACH_COUNTER = "sounds/coin_reach_counter.mp3";
    public static final String COMPLETE_POPUP = "sounds/complete_popup.mp3";
    public static final String TAKE_BUILDING = "sounds/take_building.mp3";
    public static final String PRESS_REMOVE_BUILDING = "sounds/press_remove_building.mp3";
    public static final String COINS_COLLECT_PRESS = "sounds/coins_collect_press.mp3";
    public static final String COUNTER_ON_LEVEL_COMPLETE = "sounds/counter_on_level_complete.mp3";
    public static final String TECHNOLOGY_UNLOCKED_POPUP = "sounds/technology_unlocked_popup.mp3";

    public static final String SHOT_CANNON = "sounds/shot_cannon.mp3";
    public static final String SHOT_CANNON_FREEZE = "sounds/shot_cannon_freeze.mp3";
    public static final String EXPLOSION_ENEMY = "sounds/expl_enemy.mp3";

    public static final String MUSIC_IDLE_THEME = "sounds/idle_theme.mp3";

    private GameContext ctx;
    private AssetManager assets;

    /**
     * Keyed by the group sound and holds the last play time in ms. An entry starts at 0, so the
     * first play always passes the throttle.
     */
    private ObjectMap<Sound, Long> sfxLastPlayTimes = new ObjectMap<>();
    /**
     * Minimum gap in seconds between plays of one group. For example, two cannon shots 30 ms apart
     * give 0.03 s, so the second is dropped.
     */
    private float MINIMUM_SFX_PLAY_SEC_DELAY = 0.04f;

    public Sounds(GameContext ctx, AssetManager assets) {
        this.ctx = ctx;
        this.assets = assets;
        postLoad();
    }

    /**
     * Volume is set even when music is off, so a later unmute plays at full volume; looping is set
     * only when playback starts here.
     */
    public void postLoad() {
        Music bgTheme = assets.get(MUSIC_IDLE_THEME, Music.class);
        bgTheme.setVolume(1f);
        if(App.inst().getSettings().isMusicEnabled()) {
            bgTheme.play();
            bgTheme.setLooping(true);
        }
    }

    public void playTakeBuilding(){
        playSfx(assets.get(TAKE_BUILDING, Sound.class), 1f, 1f, 0f);
    }

    public void playBuildingSnapInPlace(){
        playSfx(assets.get(BUILDING_SNAP_IN_PLACE, Sound.class), 1f, 1f, 0f);
    }

    public void playClick() {
        playSfx(assets.get(CLICK, Sound.class), 1f, 1f, 0f);
    }

    public void playCoinReachCounter() {
        playSfx(assets.get(COIN_REACH_COUNTER, Sound.class), 1f, 1f, 0f);
    }

    public void playCoinsCollectPress(){
        playSfx(assets.get(COINS_COLLECT_PRESS, Sound.class), 1f, 1f, 0f);
    }

    public void playCompletePupup(){
        playSfx(assets.get(COMPLETE_POPUP, Sound.class), 1f, 1f, 0f);
    }

    public void playCounterOnLevelComplete(){
        playSfx(assets.get(COUNTER_ON_LEVEL_COMPLETE, Sound.class), 1f, 1f, 0f);
    }

    public void playExplEnemy() {
        // Pitch varies roughly between 0.95 and 1.1, so rapid repeats of this effect do not sound
        // identical.
        playSfx(assets.get(EXPLOSION_ENEMY, Sound.class), 1f, 1f + MathUtils.random(-0.05f, 0.1f), 0f);
    }

    public void playPressRemoveBuilding(){
        playSfx(assets.get(PRESS_REMOVE_BUILDING, Sound.class), 1f, 1f, 0f);
    }

    public void playShotCannon() {
        playSfx(assets.get(SHOT_CANNON, Sound.class), 1f, 1f + MathUtils.random(-0.05f, 0.1f), 0f);
    }

    public void playShotCannonFreeze() {
        playSfx(assets.get(SHOT_CANNON_FREEZE, Sound.class), 1f, 1f + MathUtils.random(-0.05f, 0.1f), 0f);
    }

    public void playTechnologyUnlockedPopup(){
        playSfx(assets.get(TECHNOLOGY_UNLOCKED_POPUP, Sound.class), 1f, 1f, 0f);
    }

    private void playSfx(Sound sound, float volume, float pitch, float pan) {
        // Uses the sound itself as its throttle group.
        playSfx(sound, volume, pitch, pan, sound);
    }

    /**
     * groupSound lets different sounds share one throttle timer. Only an actual play stamps the
     * time, so dropped calls do not extend the wait.
     */
    private void playSfx(Sound sound, float volume, float pitch, float pan, Sound groupSound) {
        if (!App.inst().getSettings().isSoundEnabled()) return;

        Long lastPlayTime = sfxLastPlayTimes.get(groupSound);
        if (lastPlayTime == null) {
            lastPlayTime = 0L;
            sfxLastPlayTimes.put(groupSound, lastPlayTime);
        }
        // Converts elapsed ms to seconds; for example, 25 ms becomes 0.025, which is below the
        // 0.04 limit.
        float timeSinceLastPlay = TimeUtils.timeSinceMillis(lastPlayTime) / 1000f;

        if (timeSinceLastPlay > MINIMUM_SFX_PLAY_SEC_DELAY) {
            sound.play(volume, pitch, pan);
            sfxLastPlayTimes.put(groupSound, TimeUtils.millis());
        }
    }

    public void setMusicMuted(boolean isMuted) {
        Music music = assets.get(MUSIC_IDLE_THEME, Music.class);
        if(music == null){
            return;
        }

        // Persists the new music flag through Settings, then stops or starts the theme only when
        // its playing state differs.
        App.inst().getSettings().setMusicEnabled(!isMuted);

        if(isMuted){
            if(music.isPlaying()){
                music.stop();
            }
        }else{
            if(!music.isPlaying()){
                music.play();
                music.setLooping(true);
            }
        }
    }

    public void setSoundMuted(boolean isMuted) {
        // Only the flag changes. playSfx reads it on each call, so sounds already playing are not
        // stopped.
        App.inst().getSettings().setSoundEnabled(!isMuted);
    }

    public boolean isMusicMuted() {
        return !App.inst().getSettings().isMusicEnabled();
    }

    public boolean isSoundMuted() {
        return !App.inst().getSettings().isSoundEnabled();
    }
}
