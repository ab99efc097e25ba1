/*
 * Holds an id, name and length; the constructor takes a Token but assigns none of them.
 */
package unnamed;

public final class Metadata
{
	public int		id;
	public String	name;
	public int		length;

	public Metadata(Token poolToken)
	{
	}
}
