/*
 * Mutable holder for the settings name, with a default set by the constructor.
 */
package unnamed;

public final class SettingsName
{
	String name;
	
	protected SettingsName()	{
		name = "AwZZ";
	}
	
	public final void setName(String newName)	{
		name = newName;
	}
}
