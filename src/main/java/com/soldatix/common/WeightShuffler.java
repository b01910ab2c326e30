/*
 * Picks objects at random with probability proportional to their weights. Each object is stored
 * beside a running total of weights, so a uniform draw in [0, weightSum) selects the first object
 * whose total exceeds it. Removing or reweighting an object shifts every total from its index on
 * by the same delta. Objects are matched by identity, and the protected random methods can be
 * overridden to control the draws.
 */
package com.soldatix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class WeightShuffler<T> {

    private static final String TAG = WeightShuffler.class.getSimpleName();

    private Array<T> objects = new Array<T>();
    /**
     * Cumulative sums, not individual weights: adding A with 1 and then B with 3 gives [1, 4] and
     * weightSum 4.
     */
    private FloatArray weights = new FloatArray();
    private float weightSum = 0;

    public void add(T object, float weight) {
        objects.add(object);
        weightSum += weight;
        weights.add(weightSum);
    }

    public void remove(T object) {
        int index = objects.indexOf(object, true);

        if (index == -1) {
            Gdx.app.error(TAG, "You are trying to remove absent value");
            return;
        }

        float w = weights.get(index);
        float prev = index > 0 ? weights.get(index - 1) : 0;
        // Negative of the removed object's own weight: removing B from [1, 4, 6] gives −3, which
        // turns the remaining [1, 6] into [1, 3].
        float deltaWeight = prev - w;

        objects.removeIndex(index);
        weights.removeIndex(index);

        changeWeights(index, deltaWeight);
    }

    public void changeWeight(T object, float weight) {
        int index = objects.indexOf(object, true);

        if (index == -1) {
            Gdx.app.error(TAG, "You are trying to change absent value");
            return;
        }

        float w = weights.get(index);
        float prev = index > 0 ? weights.get(index - 1) : 0;
        // New weight minus the current share, applied from this index so the object's own total
        // moves too.
        float deltaWeight = weight - (w - prev);

        changeWeights(index, deltaWeight);
    }

    private void changeWeights(int startIndex, float deltaWeight) {
        weightSum += deltaWeight;

        for (int i = startIndex; i < weights.size; i++) {
            float w = weights.get(i);
            weights.set(i, w + deltaWeight);
        }
    }

    public T get() {
        if (objects.size == 0)
            return null;

        float rand = random(weightSum);

        for (int i = 0; i < weights.size; i++) {
            // A zero-weight object has the same total as the one before it, so it can never be
            // chosen.
            if (rand < weights.get(i))
                return objects.get(i);
        }

        throw new RuntimeException("Wrong logic");
    }

    protected float random(float range) {
        return MathUtils.random(range);
    }

    protected float random(float start, float end) {
        return MathUtils.random(start, end);
    }

    public void clear() {
        weightSum = 0;
        objects.clear();
        weights.clear();
    }

    public T getOtherThan(T object) {
        if (objects.size == 0)
            return null;

        if (objects.size == 1 && objects.get(0) == object)
            throw new RuntimeException("You can't use getOtherThan method with one element in collection");

        float rand = random(weightSum);

        for (int i = 0; i < weights.size; i++) {
            if (rand < weights.get(i)) {
                T t = objects.get(i);

                if (t == object) {
                    // Pick a side of the excluded element, weighted by the total weight on each side
                    float prev = 0;
                    boolean downLate = false;
                    if (i != 0) {
                        prev = weights.get(i - 1);
                        if (i != weights.size - 1) {
                            // Chooses the lower side with probability prev over the combined
                            // weight of both sides, so each remaining object keeps its relative
                            // odds; the first object always goes to the upper side and the last to
                            // the lower.
                            downLate = random(weightSum - weights.get(i) + prev) < prev;
                        } else {
                            downLate = true;
                        }
                    }
                    if (downLate) {
                        rand = random(weights.get(i - 1));
                        for (int j = 0; j < i; j++) {
                            if (rand < weights.get(j))
                                return objects.get(j);
                        }
                    } else {
                        // Draws only inside the upper objects' span, so the scan starts past the
                        // excluded object.
                        rand = random(weights.get(i), weightSum);
                        for (int j = i + 1; j < weights.size; j++) {
                            if (rand < weights.get(j))
                                return objects.get(j);
                        }
                    }
                } else {
                    return t;
                }
            }
        }

        throw new RuntimeException("Wrong logic");
    }

    public boolean isEmpty() {
        return objects.size == 0;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public Array<T> getObjects() {
        return objects;
    }
}
