package com.soldatix.common.eventmanager;

/**
 * Marker for event objects; the event's class is the key handlers register for.
 */
public interface EventInfo {
}
