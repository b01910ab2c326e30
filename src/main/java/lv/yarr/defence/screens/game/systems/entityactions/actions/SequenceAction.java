/*
 * Runs its children one after another, using the list it inherits from ParallelAction. act ticks
 * only the child at index, moves on when that child reports completion, and returns true once
 * index passes the last child. The next child starts on the following tick, not on the tick its
 * predecessor finished. restart sets index back to 0.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

public class SequenceAction extends ParallelAction {

	private int index;

	public SequenceAction () {
	}

	public SequenceAction (Action action1) {
		addAction(action1);
	}

	public SequenceAction (Action action1, Action action2) {
		addAction(action1);
		addAction(action2);
	}

	public SequenceAction (Action action1, Action action2, Action action3) {
		addAction(action1);
		addAction(action2);
		addAction(action3);
	}

	public SequenceAction (Action action1, Action action2, Action action3, Action action4) {
		addAction(action1);
		addAction(action2);
		addAction(action3);
		addAction(action4);
	}

	public SequenceAction (Action action1, Action action2, Action action3, Action action4, Action action5) {
		addAction(action1);
		addAction(action2);
		addAction(action3);
		addAction(action4);
		addAction(action5);
	}

	@Override
	public void addedToSystem (Entity entity) {
		super.addedToSystem(entity);
	}

	@Override
	public void removedFromSystem() {
		super.removedFromSystem();
	}

	@Override
	public boolean act (float delta) {
		// Covers an empty sequence and any call made after completion.
		if (index >= actions.size) return true;
		
		Action currentAction = actions.get(index);
		if (currentAction.act(delta)) {
			// This sequence was removed from the system while acting.
			if (!attached) return true;

			index++;
			// E.g. with three children, completion of the child at index 2 makes index 3 and ends
			// the sequence on that same tick.
			if (index >= actions.size) return true;
		}
		
		return false;
	}

	@Override public void restart () {
        super.restart();
        index = 0;
    }
}
