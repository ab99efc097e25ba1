/*
 * Declares a single operation applied to a Preferences node plus arbitrary data, returning any
 * object.
 */
package unnamed;

public interface Callback
{
	Object apply(Preferences prefs, Object data);
}
