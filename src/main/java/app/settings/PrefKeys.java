/*
 * Typed wrappers that pair a preference key with a default value. IntPref and BoolPref read
 * through Prefs and fall back to the default when nothing is stored under the key. They write
 * through Prefs immediately.
 */
package app.settings;

import app.system.Prefs;

public class PrefKeys {
	/**
	 * Holds the stored key. Because it is private, only classes nested in PrefKeys can extend it.
	 */
	private abstract static class PrefKey {
		protected final String key;

		public PrefKey(final String key) {
			this.key = key;
		}

		public String getKey() {
			return this.key;
		}
	}

	public static class StringPref extends PrefKey {
		private final String value;

		public StringPref(final String key, final String value) {
			super(key);
			this.value = value;
		}
	}

	public static class FloatPref extends PrefKey {

		private final float value;

		public FloatPref(final String key, final float value) {
			super(key);
			this.value = value;
		}
	}

	public static class IntPref extends PrefKey {

		private final int value;

		public IntPref(final String key, final int value) {
			super(key);
			this.value = value;
		}

		/**
		 * Returns the saved int, or the constructor default when the key has never been written.
		 */
		public int getValue() {
			return Prefs.getInt(this.key, this.value);
		}

		/**
		 * Writes synchronously through Prefs; the default field stays unchanged.
		 */
		public void setValue(final int value) {
			Prefs.putInt(this.key, value);
		}

	}

	public static class BoolPref extends PrefKey {

		private final boolean value;

		public BoolPref(final String key, final boolean value) {
			super(key);
			this.value = value;
		}

		/**
		 * Returns the saved boolean, or the constructor default when the key is absent.
		 */
		public boolean getValue() {
			return Prefs.getBoolean(this.key, this.value);
		}

		public void setValue(final boolean value) {
			Prefs.putBoolean(this.key, value);
		}

	}
}
