/*
 * Holds a freezing cannon's firing state: a cartridge of capacity and loaded ammo, a cooldown, and
 * three upgrade references for speed, range and freeze power. initBase records base cooldown,
 * damage, cartridge capacity and a freeze rate; initUpgrades stores the upgrades; both return this
 * for chaining. Ammo and cooldown change through setters or through change methods that add a
 * signed delta. None of them clamps the result, so callers own the limits.
 */
package lv.yarr.defence.screens.game.entities.components.cannon;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class FreezeCannonComponent implements Component, Pool.Poolable {

  public static final ComponentMapper<FreezeCannonComponent> mapper = ComponentMapper.getFor(FreezeCannonComponent.class);

  public static FreezeCannonComponent get(Entity entity) {
    //noinspection unchecked
    return mapper.get(entity);
  }

  private int ammoInCartridge;
  private int cartridgeCapacity;

  private Upgrade speedUpgrade;
  private Upgrade rangeUpgrade;
  private Upgrade freezePowerUpgrade;

  private int baseCartridgeCapacity;
  private float baseCartridgeCooldown;
  private float baseDamage;
  /**
   * Set only by initBase and read only through getFreezeRate.
   */
  private float freezeRate;

  private float cooldown;

  public FreezeCannonComponent initUpgrades(Upgrade speedUpgrade, Upgrade rangeUpgrade, Upgrade freezePowerUpgrade) {
    this.speedUpgrade = speedUpgrade;
    this.rangeUpgrade = rangeUpgrade;
    this.freezePowerUpgrade = freezePowerUpgrade;
    return this;
  }

  public FreezeCannonComponent initBase(float baseCartridgeCooldown, float baseDamage, int baseCartridgeCapacity, float freezeRate) {
    this.baseCartridgeCooldown = baseCartridgeCooldown;
    this.baseDamage = baseDamage;
    this.baseCartridgeCapacity = baseCartridgeCapacity;
    this.freezeRate = freezeRate;
    return this;
  }

  /**
   * Adds a signed delta without bounds: with 2 rounds loaded, changeAmmoInCartridge(-3) leaves -1.
   */
  public void changeAmmoInCartridge(int changeValue) {
    this.ammoInCartridge += changeValue;
  }

  public void setAmmoInCartridge(int ammoInCartridge) {
    this.ammoInCartridge = ammoInCartridge;
  }

  /**
   * Refills to the new size: setCartridgeCapacity(5) sets both capacity and ammo to 5.
   */
  public void setCartridgeCapacity(int cartridgeCapacity) {
    setCartridgeCapacity(cartridgeCapacity, cartridgeCapacity);
  }

  /**
   * Writes the ammo field directly rather than through setAmmoInCartridge, so logic added to that
   * setter does not run here. (8, 3) gives capacity 8 with 3 rounds loaded.
   */
  public void setCartridgeCapacity(int cartridgeCapacity, int loadedAmmo) {
    this.cartridgeCapacity = cartridgeCapacity;
    this.ammoInCartridge = loadedAmmo;
  }

  public void setCooldown(float cooldown) {
    this.cooldown = cooldown;
  }

  /**
   * From 1.0, changeCooldown(-0.4f) leaves 0.6, and nothing stops it going below zero.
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

  public float getFreezeRate() {
    return freezeRate;
  }

  public int getBaseCartridgeCapacity() {
    return baseCartridgeCapacity;
  }

  public Upgrade getSpeedUpgrade() {
    return speedUpgrade;
  }

  public Upgrade getRangeUpgrade() {
    return rangeUpgrade;
  }

  public Upgrade getFreezePowerUpgrade() {
    return freezePowerUpgrade;
  }

  /**
   * Clears the speed, range and freeze power upgrades, ammo and cooldown. Base values, freeze rate and cartridge
   * capacity keep their numbers.
   */
  @Override
  public void reset() {
    speedUpgrade = null;
    rangeUpgrade = null;
    freezePowerUpgrade = null;
    ammoInCartridge = 0;
    cooldown = 0;
  }
}
