/*
 * Predicate over a single enemy node; NONE returns true for every node it is given.
 */
package lv.yarr.defence.screens.game.controllers;

import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;

@FunctionalInterface
public interface EnemyFilter {

    boolean apply(EnemyController.Node enemyNode);

    EnemyFilter NONE = new EnemyFilter() {
        @Override
        public boolean apply(EnemyController.Node node) {
            return true;
        }
    };
}
