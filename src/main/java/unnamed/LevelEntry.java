/*
 * Holds one level slot's group, status, best value and text id; group starts at -1.
 */
package unnamed;

final class LevelEntry
{
	int group ;
	int status;
	int best  ;
	int textId;

	LevelEntry(LevelSelect me)
	{
		group = -1;
	}
}
