package com.soldatix.common.eventmanager;

/**
 * Marker for the extra data an event manager hands to its handlers with each dispatch.
 */
public interface EventParams {
}
