/*
 * Builds the enemy catalogue keyed by id. The JSON array comes from the remote config string
 * "enemies" unless localOnly is set or that string is null or empty, and in those cases it comes
 * from data/waves/enemies.json. parseDescriptionsInternal then copies each raw record into an
 * EnemyDescription, checking the id and visual type and defaulting the tactic, so both sources
 * pass the same checks.
 */
package lv.yarr.defence.screens.game.levels.enemies;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.EnemyVisualType;
import lv.yarr.defence.screens.game.entities.components.EnemyTacticType;

public class EnemyDescriptionsParser {
    public static ArrayMap<String, EnemyDescription> parseDescriptions() {
        return parseDescriptions(false);
    }

    public static ArrayMap<String, EnemyDescription> parseDescriptions(boolean localOnly) {
        Array<EnemyDescriptionJson> parsed;
        String enemiesJson = localOnly ? null : RemoteConst.getString("enemies");

        if (!localOnly && enemiesJson != null && !enemiesJson.isEmpty()) {
            parsed = new Json().fromJson(Array.class, EnemyDescriptionJson.class, enemiesJson);
            Gdx.app.log("EnemyData", "Loaded from remote");
        } else {
            FileHandle localDefaultFile = Gdx.files.internal("data/waves/enemies.json");
            parsed = new Json().fromJson(Array.class, EnemyDescriptionJson.class, localDefaultFile);
            Gdx.app.log("EnemyData", "Loaded from file");
        }
        
        return parseDescriptionsInternal(parsed);
    }

    private static ArrayMap<String, EnemyDescription> parseDescriptionsInternal(Array<EnemyDescriptionJson> json) {
        ArrayMap<String, EnemyDescription> result = new ArrayMap<>();
        // Records go in in array order, and a repeated id replaces the earlier description under
        // that key.
        for (EnemyDescriptionJson entity : json) {
            EnemyDescription description = new EnemyDescription();
            description.id = entity.id;
            if (description.id == null) {
                // A bad record aborts the whole parse with an exception, so no partial catalogue
                // is returned.
                throw new IllegalStateException("Enemy found without id");
            }
            description.visualType = EnemyVisualType.fromKey(entity.visual);
            // A null visual type is rejected, and the message includes both the enemy id and the
            // raw key.
            if (description.visualType == null) {
                throw new IllegalStateException("Enemy with id " + description.id + " has invalid or absent visualType: " + entity.visual);
            }
            // Only a missing tacticType defaults to COMMON. A present key goes through fromKey
            // with no null check here.
            description.tacticType = entity.tacticType == null ? EnemyTacticType.COMMON : EnemyTacticType.fromKey(entity.tacticType);
            // Numbers are copied as read, so a record without hp, cd, damage or speed leaves them
            // at 0.
            description.speed = entity.speed;
            description.damage = entity.damage;
            description.cd = entity.cd;
            description.hp = entity.hp;
            description.hpBoostRate = entity.hpBoostRate;
            description.speedBoostRate = entity.speedBoostRate;
            description.damageBoostRate = entity.damageBoostRate;
            description.vulnerability = entity.vulnerability;
            result.put(entity.id, description);
        }
        return result;
    }
}
