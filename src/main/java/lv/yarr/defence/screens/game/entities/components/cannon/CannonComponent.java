/*
 * Holds a cannon entity's firing state. initBase records base cooldown, damage, range and
 * cartridge capacity; initUpgrades stores four upgrade references; both return this. The live
 * state is a cartridge (capacity plus loaded ammo) and a cooldown, each changed by a setter or by
 * a change method that adds a signed delta. Nothing here clamps ammo or cooldown or combines base
 * values with upgrades; callers read both and write results back.
 */
package lv.yarr.defence.screens.game.entities.components.cannon;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class CannonComponent implements Component, Pool.Poolable {

  public static final ComponentMapper<CannonComponent> mapper = ComponentMapper.getFor(CannonComponent.class);

  public static CannonComponent get(Entity entity) {
    //noinspection unchecked
    return mapper.get(entity);
  }

  /**
   * Not bounded: changeAmmoInCartridge(-1) at 0 gives -1, and the setters can exceed
   * cartridgeCapacity.
   */
  private int ammoInCartridge;
  private int cartridgeCapacity;

  private Upgrade speedUpgrade;
  private Upgrade damageUpgrade;
  private Upgrade rangeUpgrade;
  private Upgrade cartridgeUpgrade;

  private int baseCartridgeCapacity;
  private float baseCartridgeCooldown;
  private float baseDamage;
  private float baseRange;

  private float cooldown;

  public CannonComponent initUpgrades(Upgrade speedUpgrade, Upgrade damageUpgrade, Upgrade rangeUpgrade, Upgrade cartridgeUpgrade) {
    this.speedUpgrade = speedUpgrade;
    this.damageUpgrade = damageUpgrade;
    this.rangeUpgrade = rangeUpgrade;
    this.cartridgeUpgrade = cartridgeUpgrade;
    return this;
  }

  public CannonComponent initBase(float baseCartridgeCooldown, float baseDamage, float baseRange, int baseCartridgeCapacity) {
    this.baseCartridgeCooldown = baseCartridgeCooldown;
    this.baseDamage = baseDamage;
    this.baseRange = baseRange;
    this.baseCartridgeCapacity = baseCartridgeCapacity;
    return this;
  }

  public void changeAmmoInCartridge(int changeValue) {
    this.ammoInCartridge += changeValue;
  }

  public void setAmmoInCartridge(int ammoInCartridge) {
    this.ammoInCartridge = ammoInCartridge;
  }

  /**
   * The one-argument form refills: setCartridgeCapacity(6) sets capacity 6 and ammo 6.
   */
  public void setCartridgeCapacity(int cartridgeCapacity) {
    setCartridgeCapacity(cartridgeCapacity, cartridgeCapacity);
  }

  /**
   * Keeps a partly used cartridge: (8, 3) sets capacity 8 with 3 rounds loaded.
   */
  public void setCartridgeCapacity(int cartridgeCapacity, int loadedAmmo) {
    this.cartridgeCapacity = cartridgeCapacity;
    setAmmoInCartridge(loadedAmmo);
  }

  public void setCooldown(float cooldown) {
    this.cooldown = cooldown;
  }

  /**
   * With cooldown 0.5, changeCooldown(-0.2f) leaves 0.3, and further calls can push it below zero.
   */
  public void changeCooldown(float changeValue) {
    this.setCooldown(cooldown + changeValue);
  }

  public int getAmmoInCartridge() {
    return ammoInCartridge;
  }

  public float getCooldown() {
    return cooldown;
  }

  public int getCartridgeCapacity() {
    return cartridgeCapacity;
  }

  public float getBaseCartridgeCooldown() {
    return baseCartridgeCooldown;
  }

  public float getBaseDamage() {
    return baseDamage;
  }

  public float getBaseRange() {
    return baseRange;
  }

  public int getBaseCartridgeCapacity() {
    return baseCartridgeCapacity;
  }

  public Upgrade getSpeedUpgrade() {
    return speedUpgrade;
  }

  public Upgrade getDamageUpgrade() {
    return damageUpgrade;
  }

  public Upgrade getRangeUpgrade() {
    return rangeUpgrade;
  }

  public Upgrade getCartridgeUpgrade() {
    return cartridgeUpgrade;
  }

  /**
   * cartridgeCapacity and the base values survive this and stay until the next initBase or
   * setCartridgeCapacity.
   */
  @Override
  public void reset() {
    speedUpgrade = null;
    damageUpgrade = null;
    rangeUpgrade = null;
    cartridgeUpgrade = null;
    ammoInCartridge = 0;
    cooldown = 0;
  }
}
