/*
 * Groups a square, a kind byte and a score; the constructor sets nothing.
 */
package unnamed;

final class MoveCandidate
{
	int moveSquare;
	byte moveKind;
	int moveScore;

	MoveCandidate(LudoBoard _b)
	{
	}
}
