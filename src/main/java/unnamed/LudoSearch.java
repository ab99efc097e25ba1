/*
 * Supplies the move search with Ludo move generation and position scoring over the first 61
 * entries of a board array. playerColour packs the die value in bits 4 to 7 and the AI colour in
 * bits 0 to 3. generateMoves emits one modified copy of the board, taken from the inherited
 * dequeue, for each legal move of a square holding the AI colour or that colour plus 4. evaluate
 * scores such boards, with randomness and weighting set by the difficulty level.
 */
package unnamed;

final class LudoSearch extends MoveSearch
{

	//constructor
	public LudoSearch(Game g)
	{
		super(g);
		setTypeId(2006);
		queueSize = 8;
	}

	//***********************************************
	//evaluate
	//***********************************************
	public final int evaluate(BoardState currentBoardFrameBuffer, int playerColour)
	{
		//used to analyis a position and evaluate it with an int return value
		LudoGame _game =(LudoGame) getForm(1002);
		// Scores a board for the AI colour. Squares 4 and above add their own index, while squares
		// 0 to 3 cost 150 except at level 0. Level 0 returns a random score when a random draw
		// below 100 is under 90, and level 1 when it is under 60.
		GameProgress playerStats = (GameProgress) ((FormManager) getForm(14)).findForm(1190);
		int value = 0;
		// For example, playerColour 0x52 gives die 5, AI colour 2 and colourHuman 6.
		int availableDie = (playerColour >> 4) & 0xF;
		int colourAI = playerColour & 0xF;
		int colourHuman = colourAI + 0x4;
		int probabilityValue = Platform.randomInt(100);
		int difficulty = playerStats.settings.aiLevel;
		int winningBoost = 0;


		// When refreshLayout is true, the top level applies whatever the settings say.
		if (_game.refreshLayout())
			difficulty = 2;

		if (((difficulty == 0) && (probabilityValue < 90)) || ((difficulty == 1) && (probabilityValue < 60)))
			return Platform.randomInt(100);

		for (int i = 0; i < 61; i++)
		{
			//does this square hold a piece owned by the AI?
			if (currentBoardFrameBuffer.data[i] == colourAI)
			{
				if (i >= 4)
				{
					value += i;
					if (i < 55)
					{
						// With any die but 6, each of the next five squares holding another colour
						// 0 to 3 adds its index; at square 10 a rival on 13 adds 13. At level 2 a
						// rival behind subtracts i + forward, so a rival on 8 subtracts 12.
						if (availableDie != 0x6)
						{
							for (int forward = 1; forward < 0x6; forward++)
							{
								int l = i + forward;
								if ((l >= 0) && (l < 0x3d))
									if ((currentBoardFrameBuffer.data[l] >= 0) && (currentBoardFrameBuffer.data[l] <= 3) && (currentBoardFrameBuffer.data[l] != colourAI))
										value += (i + forward);
								if ((difficulty == 2) && ((l = i - forward) >= 0) && (l < 0x3d) && (currentBoardFrameBuffer.data[l] >= 0) && (currentBoardFrameBuffer.data[l] <= 3) && (currentBoardFrameBuffer.data[l] != colourAI))
									value -= (i + forward);
							}
						}
					} else //winning moves
						switch (difficulty)
						{
							// From square 55 on, level 0 subtracts a random amount bounded by i -
							// 10, level 2 adds the index a second time, and level 1 adds nothing
							// more.
							case 0:
								value -= Platform.randomInt(i - 10);
								break;
							case 2:
								value += i;
								break;
							default:
								break;
						}
				} else
					if (difficulty != 0)
						value -= 150;
			}
			else if ((currentBoardFrameBuffer.data[i] >= 0) && (currentBoardFrameBuffer.data[i] <= 3) && (difficulty == 2))
				value -= 20;
			// With blocking on, each square holding colourAI + 4 adds a random bonus bounded by
			// 20.
			if (playerStats.settings.ludo.blocking)
				if (currentBoardFrameBuffer.data[i] == colourHuman)
					value += Platform.randomInt(20);
		}
		return value;
	}

	public final ResultCode generateMoves(BoardState frameBuffer, MoveList moveList, int moveListBound, int playerColour, boolean allowHashRepeats)
	{
		//here generate the moves and add it to the movelist for the AI
		int availableDie = (playerColour >> 4) & 0xF;
		int colourAI = playerColour & 0xF;
		byte colourHuman;
		int destination = 0;

		colourHuman = (byte) (colourAI + 4);
		BoardState newBoard;

		for (int i = 0; i < 61; i++)
			if ((frameBuffer.data[i] == colourAI) || (frameBuffer.data[i] == colourHuman))
			{
				//work out where the piece on this square lands with the die
				LudoGame _game =(LudoGame) getForm(1002);
				GameProgress playerStats = (GameProgress) ((FormManager) getForm(14)).findForm(1190);
				destination = -1;
				int altStartRoll = playerStats.settings.ludo.breakoutOn;
				int startRoll = playerStats.settings.ludo.enterOn;
				boolean altStartAllowed = ((LudoBoard) _game.aiController).hasNoPiecesOnBoard((byte) colourAI);

				// A piece on squares 0 to 3 enters at square 4 when the die equals enterOn or is
				// 10, or when it equals breakoutOn while the colour has no pieces on the board.
				// Other pieces advance by the die, and a landing beyond 60 is rejected, so square
				// 60 must be hit exactly; 57 with a 4 gives 61 and no move.
				if (i < 4)
				{
					//piece still at the start
					if ((availableDie != startRoll) && (availableDie != 10))
					{
						if ((availableDie == altStartRoll) && altStartAllowed)
							destination = 4;
					} else
						destination = 4;
				} else if ((i <= 59) && ((destination = i + availableDie) > 60))
					destination = -1;

				// A move onto square 60 skips the occupancy checks below.
				if ((destination != -1) && (destination != 60))
				{
					// With blocking on, the landing square must hold a value below 4 or exactly 9,
					// and no square on the way may hold 4 or more unless it is colourAI + 4 or 9.
					// Without blocking, only landing on a square holding colourAI is rejected.
					if (playerStats.settings.ludo.blocking)
					{
						if ((destination == -1) || (frameBuffer.data[destination] < 4) || (frameBuffer.data[destination] == 9))
						{
							getForm(1002);
							//a double piece of another colour on the way blocks the move
							boolean blocked = false;
							GameProgress progress = (GameProgress) ((FormManager) getForm(14)).findForm(1190);
							if (progress.settings.ludo.blocking)
								for (int step = i + 1; step <= destination; step++)
									if ((frameBuffer.data[step] >= 4) && (frameBuffer.data[step] != colourAI + 4) && (frameBuffer.data[step] != 9))
									{
										blocked = true;
										break;
									}
							if (blocked)
								destination = -1;
						} else
							destination = -1;
					} else if ((destination != -1) && (frameBuffer.data[destination] == colourAI))
						destination = -1;
				}

				if (destination != -1)
				{
					//get a new queue position for the frame buffer element
					newBoard = dequeue();
					// The copy is changed in place. The origin drops from colourAI + 4 to
					// colourAI, or otherwise becomes 9. The landing square becomes colourAI + 4 if
					// it held anything but 9, including another colour, and colourAI if it held 9.
					newBoard.copyFrom(frameBuffer.data);
					if (newBoard.data[i] == colourHuman)
						newBoard.data[i] = (byte) colourAI;
					else
						newBoard.data[i] = 9;
					if (newBoard.data[destination] != 9)
						newBoard.data[destination] = colourHuman;
					else
						newBoard.data[destination] = (byte) colourAI;
					moveList.addElement(newBoard);
				}
			}
		return ResultCode.IGNORED;
	}
}
