/*
 * Pooled Ashley component with an enemy's combat stats, state flags and type data. init copies
 * values from an EnemyDescription plus the spawn parameters, scales max hp, and marks the enemy
 * activated. Later changes come from setters for hp, freeze, activation, forced spawn and death.
 * isNotTargetable combines the dead and activated flags. The DamageResistance object is owned here
 * and reset along with the component.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.EnemyVisualType;

public class EnemyComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<EnemyComponent> mapper = ComponentMapper.getFor(EnemyComponent.class);

    private float maxHp;
    private float hp;
    private float damage;
    private float cooldown;
    private float speed;
    private float collisionRadius;

    private float freezeRate;
    private float freezeDuration;

    private boolean isBoss;
    private boolean hasAngleSpecificMovement;

    private boolean dead;
    private boolean activated;

    private String baseAnimName;

    private float vulnerability;

    private EnemyVisualType visualType;
    private EnemyAreaType areaType;
    private EnemyTacticType tacticType;

    /**
     * Final and reused; its values are filled through getDamageResistance, not through init.
     */
    private final DamageResistance damageResistance = new DamageResistance();

    private boolean forceSpawned;

    public static EnemyComponent get(Entity e) {
        return mapper.get(e);
    }

    public EnemyComponent init(EnemyDescription enemyDescription, float speed, float collisionRadius, boolean isBoss, boolean hasAngleSpecificMovement, String baseAnimName, float enemyScale, float vulnerability) {
        // Only hp is scaled: description hp 100 with enemyScale 1.5 gives maxHp and starting hp
        // 150, while damage and cooldown are copied unscaled.
        this.maxHp = enemyDescription.hp * enemyScale;
        this.speed = speed;
        this.hp = this.maxHp;
        this.damage = enemyDescription.damage;
        this.cooldown = enemyDescription.cd;
        this.collisionRadius = collisionRadius;
        this.isBoss = isBoss;
        this.hasAngleSpecificMovement = hasAngleSpecificMovement;
        this.visualType = enemyDescription.visualType;
        // The area type comes from the visual type, not straight from the description.
        this.areaType = enemyDescription.visualType.areaType;
        this.tacticType = enemyDescription.tacticType;
        this.baseAnimName = baseAnimName;
        this.vulnerability = vulnerability;
        this.activated = true;

        return this;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setForceSpawned() {
        this.forceSpawned = true;
    }

    public void setHp(float hp) {
        // No clamping and no death check; dead is a separate flag set only by setDead.
        this.hp = hp;
    }

    public float getHp() {
        return hp;
    }

    public void setDead() {
        this.dead = true;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isAlive() {
        return !dead;
    }

    public boolean isBoss() {
        return isBoss;
    }

    public float getMaxHp() {
        return maxHp;
    }

    public float getHpRate() {
        // hp 30 of maxHp 150 gives 0.2.
        return hp / maxHp;
    }

    public String getBaseAnimName() {
        return baseAnimName;
    }

    public void setFreezeRate(float freezeRate) {
        this.freezeRate = freezeRate;
    }

    public float getFreezeRate() {
        return freezeRate;
    }

    public void setFreezeDuration(float freezeDuration) {
        this.freezeDuration = freezeDuration;
    }

    public float getFreezeDuration() {
        return freezeDuration;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDamage() {
        return damage;
    }

    public boolean hasAngleSpecificMovement() {
        return hasAngleSpecificMovement;
    }

    public float getCooldown() {
        return cooldown;
    }

    public float getCollisionRadius() {
        return collisionRadius;
    }

    public EnemyVisualType getVisualType() {
        return visualType;
    }

    public EnemyAreaType getAreaType() {
        return areaType;
    }

    public EnemyTacticType getTacticType() {
        return tacticType;
    }

    public boolean isForceSpawned() {
        return forceSpawned;
    }

    public DamageResistance getDamageResistance() {
        return damageResistance;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isNotTargetable() {
        // True for a dead enemy or one whose activated flag is false.
        return dead || !activated;
    }

    public float getVulnerability() {
        return vulnerability;
    }

    @Override
    public void reset() {
        // activated, hp and stats are not cleared here; init sets them all again on reuse.
        this.dead = false;
        this.freezeRate = 0;
        this.freezeDuration = 0;
        this.areaType = null;
        this.tacticType = null;
        this.visualType = null;
        this.forceSpawned = false;
        this.damageResistance.reset();
    }
}
