/*
 * Immutable holder for one boolean that is fixed at construction.
 */
package cn.briletia.oil.model.a;

public class BooleanFlag {
	private boolean enabled;

	public BooleanFlag(boolean isEnabled) {
		super();
		this.enabled = isEnabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
