/*
 * Research lifecycle states, each with the string key written to save data; fromKey scans the
 * constants and returns null when no key matches.
 */
package lv.yarr.defence.data;

public enum ResearchState {

	LOCKED("locked"),
	IN_RESEARCH("research"),
	UNLOCKED("unlocked")
	;

	public final String key;

	ResearchState(String key) {
		this.key = key;
	}

	public static ResearchState fromKey(String key) {
		for (int i = 0; i < values().length; i++) {
			ResearchState type = values()[i];
			if (type.key.equals(key)) {
				return type;
			}
		}

		return null;
	}
}
