/*
 * A libGDX ObjectMap that passes each key through the subclass's normalizeKey before every lookup,
 * insertion, containment check and removal, so keys that normalize alike address one entry. Null
 * keys skip normalization and reach ObjectMap unchanged. The copying constructor and putAll send
 * each entry through put, so copied keys are normalized too.
 */
package com.github.czyzby.lml.util.collection;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

public abstract class KeyNormalizingObjectMap<Key, Value> extends ObjectMap<Key, Value> {

	public KeyNormalizingObjectMap() {
		super();
	}

	public KeyNormalizingObjectMap(final ObjectMap<Key, Value> base) {
		// Presizes to the source map's size, or 32 when no source is given.
		super(base == null ? 32 : base.size);
		if (base != null) {
			putAll(base);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Key> Value get(T key) {
		if (key != null) {
			key = (T) normalizeKey(key);
		}
		return super.get(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Value get(Key key, Value defaultValue) {
		if (key != null) {
			key = normalizeKey(key);
		}
		return super.get(key, defaultValue);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Value put(Key key, Value value) {
		if (key != null) {
			key = normalizeKey(key);
		}
		return super.put(key, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean containsKey(Key key) {
		if (key != null) {
			key = normalizeKey(key);
		}
		return super.containsKey(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Value remove(Key key) {
		if (key != null) {
			key = normalizeKey(key);
		}
		return super.remove(key);
	}

	@Override
	public void putAll(final ObjectMap<? extends Key, ? extends Value> map) {
		// Entries go through this class's put, not ObjectMap's bulk copy, so each key is
		// normalized; if two source keys normalize to the same value, the later one in iteration
		// order wins. The map argument must be non-null.
		ensureCapacity(map.size);
		final Iterator<? extends ObjectMap.Entry<? extends Key, ? extends Value>> iterator = map.iterator();
		Entry<? extends Key, ? extends Value> entry;
		while (iterator.hasNext()) {
			entry = iterator.next();
			put(entry.key, entry.value);
		}
	}

	protected abstract <T extends Key> T normalizeKey(Key key);
}
