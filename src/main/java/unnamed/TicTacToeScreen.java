/*
 * Runs one player's turn of noughts and crosses: it draws the 3×3 board, two trays of counters and
 * a piece that glides between them, and it moves a piece onto the board or back into a tray. Input
 * methods such as moveCursor, setTraySelected, pickUpPiece and selectCell change the shared
 * cursor, tray and floating-piece state and mark screen areas invalid. onEnter then advances the
 * glide each tick and, when a piece lands, checks the eight lines and either ends the game or sets
 * moveDone. onUpdate redraws only the areas the graphics form reports as dirty, so every state
 * change must be paired with an invalidate call.
 */
package unnamed;

import com.drarolix.boardgames.MathUtil;
import com.drarolix.boardgames.GameCore;

/**
A class to handle the board when a game of Tic-Tac-Toe is in progress.
*/

public final class TicTacToeScreen extends PhaseState 
{
	GameCore engine = (GameCore) Game.app;
	BoardScreen graphics = (BoardScreen) (FormScreen)getForm(1002);
	/**
	 * First index is the column and second the row, as selectCell and the landing code use them;
	 * -1 marks an empty cell, the low bits hold the player and CF_Win marks a winning cell.
	 */
	byte[][] cells = new byte[3][3];
	/**
	 * Set when a piece lands without ending the game; isFinished reports it.
	 */
	boolean moveDone = false;
	
	byte activePlayer = 0;
	
	/**
	 * Stays -1 on a draw or while play continues, otherwise the index of the player who completed
	 * a line.
	 */
	byte winPlayer = -1;
	
	/** Indicates whether a highlight is displayed over the cell that the user is currently over with the pointer. */
	boolean boardHighlight = true;
	
	/** Used to keep track of when the cursor on the board will be blinked on the screen. */
	int blinkTimer = -1;
	
	/** Indicates where the pointer on the board is currently highlighting. */
	int highlightCol = 1, highlightRow = 1;
	
	/** The 'positions' of the cells in the on-screen trays of counters. */
	CounterTray[] counterTrays = new CounterTray[2];
	
	/** Used to indicate when the game is over and the winning pieces should be highlighted. */
	int gameOverFlash = 0;
	
	/**
	 * Piece in flight; positions in x and y are unscaled, while startX, startY, endX and endY are
	 * kept in engine-scaled units for the interpolation.
	 */
	FloatingPiece floating;
	/** Mask of the player bits stored in a cell. */
	private int CF_Board = 15;
	/** Flag set on the cells of a winning line. */
	private int CF_Win = 128;
	
	private Image crossImage, noughtImage, cursorImage;
	/**
	 * Cached size of the cross image, read once on the first redraw while still -1.
	 */
	private int imageWidth = -1, imageHeight = -1;

	/**
	Initialises the member data when constructing the state.
	@param engine A reference to the master engine.
	*/
	public TicTacToeScreen(Game engine)
	{
		super(engine);
		setTypeName("boardttt");
		setTypeId(2003);
		
		// In each tray, top is the x of the first piece, right its y, bottom the signed step
		// between stacked pieces, and left the piece count, as the pieceCount save key shows.
		this.counterTrays[0] = new CounterTray();
		this.counterTrays[0].active = false;
		this.counterTrays[0].left = 0;
		this.counterTrays[0].top = 0;
		this.counterTrays[0].right = 0;
		this.counterTrays[0].bottom = 0;
		
		this.counterTrays[1] = new CounterTray();
		this.counterTrays[1].active = false;
		this.counterTrays[1].left = 0;
		this.counterTrays[1].top = 0;
		this.counterTrays[1].right = 0;
		this.counterTrays[1].bottom = 0;
		
		this.floating = new FloatingPiece();
		this.floating.active = false;
		this.floating.placePiece = 0;
		this.floating.x = 0;
		this.floating.y = 0;
		this.floating.startTime = 0;
		this.floating.startX = 0;
		this.floating.startY = 0;
		this.floating.endX = 0;
		this.floating.endY = 0;
	}

	public final ResultCode onEnter()
	{
		// A running blink timer advances by the timer's elapsed amount, and the cursor cell is
		// invalidated so its blink phase is redrawn.
		if(this.blinkTimer != -1)
		{
			
			this.blinkTimer += engine.timer.getPosX();
			
			this.invalidateCell(this.highlightCol, this.highlightRow);
		}
		TicTacToeScreen self = this;
		if(self.floating.active)
		{
			// The glide is linear over dur ticks, or one tick when the fastCPU setting is on; with
			// startX 100, endX 200, time 25 and dur 50 the scaled x is 100 + 100*25/50 = 150.
			int time = Clock.now() - self.floating.startTime;
			int dur = 50;
			GameProgress gp = (GameProgress)self.engine.renderer.forms.findForm(1190);
			if(gp != null)
				dur = gp.settings.fastCPU ? 1 : 50;
			
			self.invalidateFloating();
			if(time < dur)
			{
				self.floating.x = self.engine.unscaleX(self.floating.startX + ((self.floating.endX - self.floating.startX) * time / dur));
				self.floating.y = self.engine.unscaleY(self.floating.startY + ((self.floating.endY - self.floating.startY) * time / dur));
			}
			else
			{
				self.floating.x = self.engine.unscaleX(self.floating.endX);
				self.floating.y = self.engine.unscaleY(self.floating.endY);
			}
			// Arrival is judged on the unscaled position matching the unscaled end, so the landing
			// work runs once the interpolation reaches or passes dur.
			if(self.floating.x == self.engine.unscaleX(self.floating.endX) 
			&& self.floating.y == self.engine.unscaleY(self.floating.endY))
			{
				// Picks one of two landing sounds at random.
				int audio = (Platform.randomInt(100) > 49) ? 4005 : 4006;
				// placePiece 1 sends the piece to the highlighted cell, 2 sends it back to the
				// tray, and 0 (hovering over the tray) does nothing on arrival.
				switch(self.floating.placePiece)
				{
				case 1:
					{
						 BoardScreen gc = (BoardScreen)self.engine.renderer.forms.findForm(1010);
						
						 // The board form records the move only for players for which toScreenY
						 // returns 1.
						 if(gc.toScreenY(self.activePlayer) == 1)
							gc.recordMove();
					}
					self.floating.active = false;
					
					
					// The piece always lands at the current cursor cell, so the cursor must not
					// move between selectCell and arrival.
					self.cells[self.highlightCol][self.highlightRow] = self.activePlayer;
					self.invalidateCell(self.highlightCol, self.highlightRow);
					self.engine.menu.play(audio, 0);
					
					TicTacToeScreen scan = self;
					boolean gameOver = false;
					int players = 0, board = 0;
					int moveCount = 0;
					for(int row=0;row < 3;++row)
					{
						for(int pt=0;pt < 3;++pt)
						{
							// Cell (column c, row r) maps to bit c + 3*r: bit 0 is (0,0), bit 4
							// the centre and bit 8 is (2,2).
							int bit = (1 << (pt * 3 + row));
							if(scan.cells[row][pt] != (byte)-1)
								board |= bit;
							// Masking off CF_Win compares only the player bits; an empty cell (-1)
							// never equals player 0 or 1.
							if((scan.cells[row][pt] & ~self.CF_Win) == scan.activePlayer)
								players |= bit;
						}
					}
					scan.winPlayer = -1;
					
					// The eight masks test the three rows (7 shifted by 0, 3 or 6), the three
					// columns (0x49 shifted by 0, 1 or 2) and the two diagonals (0x54 and 0x111);
					// for example 0x54 is bits 2, 4 and 6, the cells (2,0), (1,1) and (0,2).
					if((players & 7) == 7)
					{
						gameOver = true;
						scan.winPlayer = scan.activePlayer;
					}
					else
					if((players & (7 << 3)) == (7 << 3))
					{
						gameOver = true;
						scan.winPlayer = scan.activePlayer;
					}
					else
					if((players & (7 << 6)) == (7 << 6))
					{
						gameOver = true;
						scan.winPlayer = scan.activePlayer;
					}
					else
					if((players & 0x49) == 0x49)
					{
						gameOver = true;
						scan.winPlayer = scan.activePlayer;
					}
					else
					if((players & (0x49 << 1)) == (0x49 << 1))
					{
						gameOver = true;
						scan.winPlayer = scan.activePlayer;
					}
					else
					if((players & (0x49 << 2)) == (0x49 << 2))
					{
						gameOver = true;
						scan.winPlayer = scan.activePlayer;
					}
					else
					if((players & 0x54) == 0x54)
					{
						gameOver = true;
						scan.winPlayer = scan.activePlayer;
					}
					else
					if((players & 0x111) == 0x111)
					{
						gameOver = true;
						scan.winPlayer = scan.activePlayer;
					}	
					
					// All nine bits set means a full board, which ends the game even with no
					// winning line, leaving winPlayer at -1.
					if((board & 0x1FF) == 0x1FF)
						gameOver = true;
					 
					 if(gameOver)
					 {
						 TicTacToeScreen win = self;
						 
						int x, y;
						self.graphics.endGame();
					
						TicTacToeScreen mark = win;
					
						// A non-zero gameOverFlash both starts the flashing of winning cells and
						// hides the cursor.
						mark.gameOverFlash = 1;
					
						// Flags every line of three equal cells with CF_Win so onUpdate draws them
						// flashing.
						for(x=0;x < 3;++x)
							if((mark.cells[x][0] == mark.cells[x][1]) && (mark.cells[x][0] == mark.cells[x][2]))
							{
								mark.cells[x][0] |= mark.CF_Win;
								mark.cells[x][1] |= mark.CF_Win;
								mark.cells[x][2] |= mark.CF_Win;
							}
						
						for(y=0;y < 3;++y)
							if((mark.cells[0][y] == mark.cells[1][y]) && (mark.cells[0][y] == mark.cells[2][y]))
							{
								mark.cells[0][y] |= mark.CF_Win;
								mark.cells[1][y] |= mark.CF_Win;
								mark.cells[2][y] |= mark.CF_Win;
							}
						
						if((mark.cells[0][0] == mark.cells[1][1]) && (mark.cells[0][0] == mark.cells[2][2]))
						{
							mark.cells[0][0] |= mark.CF_Win;
							mark.cells[1][1] |= mark.CF_Win;
							mark.cells[2][2] |= mark.CF_Win;
						}
						
						if((mark.cells[2][0] == mark.cells[1][1]) && (mark.cells[2][0] == mark.cells[0][2]))
						{
							mark.cells[2][0] |= mark.CF_Win;
							mark.cells[1][1] |= mark.CF_Win;
							mark.cells[0][2] |= mark.CF_Win;
						}
							
						 // Chooses the end sound: one for a draw, and for a win one of two
						 // depending on whether toScreenY of the winner is 1.
						 if(win.winPlayer == -1)
						 {
										win.engine.menu.play(4024, 0);
						 }
						 else
							if(win.graphics.toScreenY(win.winPlayer) == 1)
								win.engine.menu.play(4028, 0);
							else
								win.engine.menu.play(4030, 0);
					 }
					 else
					 	self.moveDone = true;
					// A game-ending move leaves moveDone false, so isFinished does not report that
					// turn as done.
					break;
				// The returned piece goes back into the tray: the old tray area is invalidated,
				// the count grows by one and the taller tray area is invalidated again.
				case 2:
					self.invalidateTray(self.activePlayer);
					
					
					self.floating.active = false;
					self.counterTrays[self.activePlayer].left++;
					self.invalidateTray(self.activePlayer);
					self.engine.menu.play(audio, 0);
					break;
				}
			}
			self.invalidateFloating();
		}
		
		if(this.gameOverFlash != 0)
		{
			int flashAudio = 0;
			
			
			// The flash phase advances by the clamped timer amount, at most 15 per tick, and the
			// winning cells are invalidated so the new alpha is drawn.
			this.gameOverFlash += this.engine.timer.clampPosX(0, 15);
			
			for(int row=0;row < 3;++row)
				for(int col=0;col < 3;++col)
					if((this.cells[row][col] != (byte)-1) && ((this.cells[row][col] & this.CF_Win) != 0))
					{
						this.invalidateCell(row, col);
					}
		}
		
		return ResultCode.OK;
	}

	public final ResultCode onExit()
	{
		// Draws two sprites of kind 2800 at x 27 and two of kind 2801 at y 91, placed at the
		// boundaries between cells.
		graphics.drawSprite(2800, 27, 140, 0, 255);
		graphics.drawSprite(2800, 27, 191, 0, 255);
		graphics.drawSprite(2801, 76, 91, 0, 255);
		graphics.drawSprite(2801, 127, 91, 0, 255);
		return ResultCode.OK;
	}

	/**
	 * Repaints dirty areas in layers: board pieces, cursor, trays, status line, then the floating
	 * piece on top.
	 */
	public final ResultCode onUpdate()
	{
		int bb = 0;
		
		
		if(imageWidth == -1)
			imageWidth = BoardView.getEntryWidth(2802);
		if(imageHeight == -1)
			imageHeight = BoardView.getEntryHeight(2802);
		
		
		
		
		// Centres a piece inside the 46-pixel cell square; an image 30 wide gives x0 = 27 + (46 -
		// 30)/2 = 35.
		int x0 = 27 + ((51 - 5) - imageWidth) / 2, y0 = 91 + ((51 - 5) - imageHeight) / 2;
		
		if(crossImage == null)
			crossImage = BoardView.lookupEntry(2802);
		if(noughtImage == null)
			noughtImage = BoardView.lookupEntry(2803);
		if(cursorImage == null)
			cursorImage = BoardView.lookupEntry(2804);
		
		
		
		// Columns step 51 pixels across and rows 51 pixels down, leaving a 5-pixel gap between
		// cells.
		for(int row=0,x=x0;row < 3;++row,x+=51)
		{
			for(int col=0,y=y0;col < 3;++col,y+=51)
			{
				if((cells[row][col] != (byte)-1) && this.isCellArea(row, col))
				{
					
					if((cells[row][col] & CF_Win) != 0)
					{
						
						// Alpha follows a triangle wave over a 128-tick period: gameOverFlash 32
						// gives |32 - 64| = 32, doubled to 64 and shifted to 128, and a phase of 0
						// gives 256.
						int alpha = (int)(2L * MathUtil.abs((int)(gameOverFlash % 128L - 64L)));
						alpha <<= 1;
						
						// A player value of 0 draws a cross and any other value a nought.
						if((cells[row][col] & CF_Board) == 0)
							graphics.drawImage(crossImage, x, y, 0, alpha);
						else
							graphics.drawImage(noughtImage, x, y, 0, alpha);
					}
					else
					{
						if((cells[row][col] & CF_Board) == 0)
							graphics.drawImage(crossImage, x, y, 0, 0xFF);
						else
							graphics.drawImage(noughtImage, x, y, 0, 0xFF);
					}
				}
			}
		}
		if(boardHighlight && this.isCellArea(highlightCol, highlightRow))
		{
			// The cursor is hidden after game over and, while blinking, is shown in the first 25
			// ticks of every 50.
			if(((gameOverFlash == 0) && ((blinkTimer == -1) || ((blinkTimer % 50) < (50 / 2)))))
			{
				x0 = 27 + 51 * highlightCol + (51 - cursorImage.getWidth()) / 2;
				y0 = 91 + 51 * highlightRow + (51 - cursorImage.getHeight()) / 2;
				
				graphics.drawImage(cursorImage, x0, y0, 0, 0xFF);
			}
		}
		for(int sc=0;sc < 2;sc++)
		{
			int x, y, l, r, u, height;
			TicTacToeScreen self = this;
			int index = sc;
			x = (self.counterTrays[index].top);
			l = self.counterTrays[index].top;
			u = self.counterTrays[index].right;
			// Tray extent is (count - 1) times the step plus one 32-pixel piece; a negative step
			// moves the top edge up by that amount, as in invalidateTray and isInTray.
			height = (self.counterTrays[index].left - 1);
			
			r = self.counterTrays[index].bottom;
			y = height * r;
			if(y < 0)
			{
				u += y;
				height = -y;
			}
			else
				height = y;
			height += 32;
			y = u;
			if(self.graphics.isDirty(l, y, 32, height))
			{
				x = self.counterTrays[index].top;
				y = self.counterTrays[index].right;
				// Pieces are stacked from the tray start, each offset by the step; tray 0 holds
				// crosses and tray 1 noughts.
				for(l=0;l < self.counterTrays[index].left;++l)
				{
					if(index == 0)
						self.graphics.drawImage(self.crossImage, x, y, 0, 255);
					else
						self.graphics.drawImage(self.noughtImage, x, y, 0, 255);
					y += self.counterTrays[index].bottom;
				}
				// y now lies one step past the last piece, so stepping back gives the top piece
				// over which the larger marker sprite is centred.
				if(self.counterTrays[index].active)
				{
					// Centre the selection marker on the top piece of the tray
					l = y - self.counterTrays[index].bottom;
					y = ((l) - ((BoardView.getEntryHeight(2805) - BoardView.getEntryHeight(2802)) / 2));
					l = (x - ((BoardView.getEntryWidth(2805) - BoardView.getEntryWidth(2802)) / 2));
					self.graphics.drawSprite(2805, l, y, 0, 255);
				}
			}
		}
		// The status line shows string 2273, a separator and toScreenX of the active player, plus
		// a sprite picked by player and by whether toScreenY returns 2.
		if(graphics.isDirty(25, 55, BoardView.getEntryWidth(2806), BoardView.getEntryHeight(2806)))
		{
			StringBuffer text = new StringBuffer();
			text.append(Game.getStrings().getString(2273));
			text.append(" - ");
			text.append(graphics.toScreenX(activePlayer));
			graphics.drawTextLine(text.toString(), 120, 55, 1, 0, 255
			);
			graphics.drawSprite(2806 + activePlayer, 25, 55, 0, 255);
			graphics.drawSprite(634 + ((graphics.toScreenY(activePlayer) == 2) ? 0 : 1), 203, 59, 0, 255
			);
		}
		TicTacToeScreen self = this;
		if(this.floating.active)
		{
			int x = self.floating.x;
			int y = self.floating.y;
			// Drawn 2 pixels up and left, matching the area invalidateFloating marks.
			if(self.graphics.isDirty(x - 2, y - 2, BoardView.getEntryWidth(2802), BoardView.getEntryHeight(2802)))
			{
				if(self.activePlayer == 0)
					self.graphics.drawImage(self.crossImage, (x - 2), (y - 2), 0, 255);
				else
					self.graphics.drawImage(self.noughtImage, (x - 2), (y - 2), 0, 255);
			}
		}
		return ResultCode.OK;
	}
	
	public final boolean isFinished()
	{
		return moveDone;
	}
	
	/**
	 * Turning the board highlight on deselects the active tray, so cursor and tray selection are
	 * not shown together.
	 */
	final void setBoardHighlight(boolean wantHighlight)
	{
		this.boardHighlight = wantHighlight;
		this.invalidateCell(this.highlightCol, this.highlightRow);
		this.invalidateTray(this.activePlayer);
		if(wantHighlight)
		{
			if(this.counterTrays[this.activePlayer].active)
				this.counterTrays[this.activePlayer].active = false;
		}
	}
	
	/**
	 * Moving the cursor with this call stops any blinking.
	 */
	final void setHighlight(int col, int row)
	{
		this.invalidateCell(this.highlightCol, this.highlightRow);
		
		this.blinkTimer = -1;
		
		this.highlightCol = col;
		this.highlightRow = row;
		this.invalidateCell(this.highlightCol, this.highlightRow);
	}
	
	/**
	 * Moves the cursor by the given step; the oneTouchControls setting (true when form 1190 is
	 * absent) selects the skipping mode.
	 */
	final void moveCursor(int toRight, int toDown)
	{
		boolean wrap = true;
		int tempX = 0, tempY = 0;
		GameProgress gp = (GameProgress)engine.renderer.forms.findForm(1190);
		if(gp != null)
		{
			wrap = gp.settings.oneTouchControls;
		}
		
		this.invalidateCell(this.highlightCol, this.highlightRow);
		this.blinkTimer = -1;
		// Each axis wraps on its own: column 2 moved right becomes column 0 in the same row.
		if(!wrap)
		{
			tempX = (this.highlightCol + toRight);
			tempY = (this.highlightRow + toDown);
			if(tempX < 0)
				tempX = 3 - 1;
			else
			if(tempX >= 3)
				tempX = 0;
			if(tempY < 0)
				tempY = 3 - 1;
			else
			if(tempY >= 3)
				tempY = 0;
			this.highlightCol = tempX;
			this.highlightRow = tempY;
		}
		else
		{
			// Steps through cells in reading order, wrapping to the next row; from (2,0) moving
			// right gives (0,1). A move with both steps non-zero does nothing in this mode.
			if((toRight != 0) && (toDown == 0))
			{
				// Move across, wrapping onto the next row and skipping occupied cells
				tempX = (this.highlightCol + toRight);
				tempY = (this.highlightRow);
				if(tempX < 0)
				{
					tempX = 3 - 1;
					tempY--;
					if(tempY < 0)
						tempY = 3 - 1;
				}
				else
				if(tempX >= 3)
				{
					tempX = 0;
					tempY++;
					if(tempY >= 3)
						tempY = 0;
				}
				// Skips occupied cells; with a step of one the walk visits all nine cells and
				// stops at the start cell at the latest, so a full board leaves the cursor in
				// place.
				while(
						(
						(this.cells[tempX][tempY] != (byte)-1)
						&&
						(
							(tempX != this.highlightCol) || (tempY != this.highlightRow)
						)
					))
				{
					tempX += toRight;
					if(tempX < 0)
					{
						tempX = 3 - 1;
						tempY--;
						if(tempY < 0)
							tempY = 3 - 1;
					}
					else
					if(tempX >= 3)
					{
						tempX = 0;
						tempY++;
						if(tempY >= 3)
							tempY = 0;
					}
				}
				this.highlightCol = tempX;
				this.highlightRow = tempY;
			}
			
			// Same walk in column order, wrapping from the bottom to the top of the next column.
			if((toRight == 0) && (toDown != 0))
			{
				// Move down, wrapping onto the next column and skipping occupied cells
				tempX = (this.highlightCol);
				tempY = (this.highlightRow + toDown);
				if(tempY < 0)
				{
					tempY = 3 - 1;
					tempX--;
					if(tempX < 0)
						tempX = 3 - 1;
				}
				else
				if(tempY >= 3)
				{
					tempY = 0;
					tempX++;
					if(tempX >= 3)
						tempX = 0;
				}
				while(
						(
						(this.cells[tempX][tempY] != (byte)-1)
						&&
						(
							(tempX != this.highlightCol) || (tempY != this.highlightRow)
						)
					))
				{
					tempY += toDown;
					if(tempY < 0)
					{
						tempY = 3 - 1;
						tempX--;
						if(tempX < 0)
							tempX = 3 - 1;
					}
					else
					if(tempY >= 3)
					{
						tempY = 0;
						tempX++;
						if(tempX >= 3)
							tempX = 0;
					}
				}
				this.highlightCol = tempX;
				this.highlightRow = tempY;
			}

		}
		this.invalidateCell(this.highlightCol, this.highlightRow);
	}
	
	/**
	 * Selecting the tray turns off the board highlight and its blink, mirroring setBoardHighlight.
	 */
	final void setTraySelected(boolean wantSelected)
	{
		this.counterTrays[this.activePlayer].active = wantSelected;
		this.invalidateCell(this.highlightCol, this.highlightRow);
		this.invalidateTray(this.activePlayer);
		if(wantSelected)
		{
			if(this.boardHighlight)
			{
				this.boardHighlight = false;
				this.blinkTimer = -1;
			}
		}
	}
	
	/**
	 * With wantFloating, takes the top piece from the active tray, or redirects a piece already in
	 * flight, so it hovers over the tray top; otherwise sends a flying piece back into the tray.
	 * Returns ERROR only when a piece is wanted and the tray is empty.
	 */
	final ResultCode pickUpPiece(boolean wantFloating)
	{
		ResultCode status = ResultCode.ERROR;
		int x, y;
		if((this.counterTrays[this.activePlayer].left > 0) || !wantFloating)
		{
			// Centre of the top piece: 16 is half the 32-pixel piece size.
			x = (this.counterTrays[this.activePlayer].top + 16);
			y = (this.counterTrays[this.activePlayer].right + (this.counterTrays[this.activePlayer].left - 1) * this.counterTrays[this.activePlayer].bottom);
			y += 16;
			this.counterTrays[this.activePlayer].active = false;
			this.invalidateTray(this.activePlayer);
			this.invalidateFloating();
			this.floating.startTime = Clock.now();
			this.floating.endX = (this.engine.scaleX(x - BoardView.getEntryWidth(2802) / 2));
			this.floating.endY = (this.engine.scaleY(y - BoardView.getEntryHeight(2802) / 2));
			// placePiece 0 means arrival leaves the piece floating; the count drops only when a
			// new piece leaves the tray.
			if(wantFloating)
			{
				this.floating.placePiece = 0;
				if(this.floating.active == false)
				{
					--this.counterTrays[this.activePlayer].left;
					
					this.floating.active = true;
					
					this.floating.x = (x - BoardView.getEntryWidth(2802) / 2);
					this.floating.y = (y - BoardView.getEntryHeight(2802) / 2);
					this.floating.startX = (this.engine.scaleX(this.floating.x));
					this.floating.startY = (this.engine.scaleY(this.floating.y));
				}
				else
				{
					this.floating.startX = this.engine.scaleX(this.floating.x);
					this.floating.startY = this.engine.scaleY(this.floating.y);
				}
			}
			else
			{
				// The return target is one step past the top piece, the slot the piece fills once
				// the count grows on arrival.
				this.floating.endY += this.engine.scaleY(this.counterTrays[this.activePlayer].bottom);
				if(this.floating.active)
				{
					this.engine.menu.play(4027, 0);
					this.floating.placePiece = 2;
					this.floating.startX = this.engine.scaleX(this.floating.x);
					this.floating.startY = this.engine.scaleY(this.floating.y);
				}
			}
			this.invalidateTray(this.activePlayer);
			this.invalidateFloating();
			
			// Keeps the count from going below zero.
			if(this.counterTrays[this.activePlayer].left <= 0)
				this.counterTrays[this.activePlayer].left = 0;
			status = ResultCode.OK;
		}
		return(status);
	}
	
	/**
	 * Hit-tests a point against the active tray's rectangle, 32 pixels wide with the stacked
	 * extent plus 32 tall; edges count as inside.
	 */
	final boolean isInTray(int x, int y)
	{
		boolean foundInTray = false;
		int tmp_trayStartX, tmp_trayStartY, tmp_height, tmp_count;
		tmp_trayStartX = this.counterTrays[this.activePlayer].top;
		tmp_trayStartY = this.counterTrays[this.activePlayer].right;
		tmp_count = this.counterTrays[this.activePlayer].left - 1;
		tmp_height = tmp_count * this.counterTrays[this.activePlayer].bottom;
		if(tmp_height < 0)
		{
			tmp_trayStartY += tmp_height;
			tmp_height = -tmp_height;
		}
		tmp_height += 32;
		if(            (x >= tmp_trayStartX)
		     &&        (x <= (tmp_trayStartX + 32))
		     &&        (y >= tmp_trayStartY)
		     &&        (y <= (tmp_trayStartY + tmp_height)))
			foundInTray = true;
		return(foundInTray);
	}
	
	/**
	 * Sends a floating piece, picking one up first when none is in flight, to the highlighted
	 * cell; returns ERROR when the cell is taken or the tray is empty.
	 */
	final ResultCode selectCell()
	{
		ResultCode status = ResultCode.ERROR;
		if(this.cells[this.highlightCol][this.highlightRow] == (byte)-1)
		{
			if((!this.floating.active) && (this.pickUpPiece(true) != ResultCode.OK))
				return(status);
			status = ResultCode.OK;
			// Cell centre: column 1, row 2 gives x = 27 + 51 + 23 = 101 and y = 91 + 102 + 23 =
			// 216.
			this.setFloatingPosition(       27 + (this.highlightCol * 51)
			                                      + 23
			                                  ,    91 + (this.highlightRow * 51)
			                                      + 23);
			this.floating.placePiece = 1;
		}
		return(status);
	}
	
	/**
	 * Sets only the glide target, centring the piece image on the given point, in scaled units.
	 */
	final void setFloatingPosition(int x, int y)
	{
		this.floating.endX = (this.engine.scaleX(x - BoardView.getEntryWidth(2802) / 2));
		this.floating.endY = (this.engine.scaleY(y - BoardView.getEntryHeight(2802) / 2));
	}
	
	/**
	 * Maps a pixel x to a column: x 80 gives (80 - 27)/51 = 1, while x below 27 or 180 and above
	 * gives -1. The 5-pixel gaps count as part of the cell on their left.
	 */
	static int columnOf(int x)
	{
		int result = -1;
		if(x >= 27)
		{
			result = (x - 27) / 51;
			if(result >= 3)
				result = -1;
		}
		return(result);
	}
	
	static int rowOf(int y)
	{
		int result = -1;
		if(y >= 91)
		{
			result = (y - 91) / 51;
			if(result >= 3)
				result = -1;
		}
		return(result);
	}
	
	
	/**
	 * Writes cells row by row, so dest[3*row + col] holds cells[col][row]; dest needs at least
	 * nine entries.
	 */
	final ResultCode copyBoard(byte[] dest)
	{
		ResultCode status = ResultCode.OK;
		int i, x, y;
		for(y=0,i=0;y < 3;++y)
			for(x=0;x < 3;++x,++i)
				dest[i] = this.cells[x][y];
		return status;
	}
	
	/**
	 * Asks the searcher for a move for the active player and puts the blinking cursor on the cell
	 * it fills; skipped while a piece is in flight.
	 */
	public final void draw()
	{
		if(this.floating.active)
			return;
		
		
		BoardState previousShortTerm = new BoardState(9),
				     newShortTerm = new BoardState(9);
		this.copyBoard(previousShortTerm.data);
		if(this.graphics.searcher.searchTimed(3, previousShortTerm, newShortTerm, (byte)activePlayer) == ResultCode.OK)
		{
			// Highlight the cell where the suggested move places a piece
			for(int i=0;i < 9;++i)
			{
				// The first cell that changes to the active player is the suggested move; index 5
				// gives column 2, row 1.
				if((previousShortTerm.data[i] != newShortTerm.data[i]) && (newShortTerm.data[i] == activePlayer))
				{
					int results_move = i % 3;
					int results_opp = i / 3;
					this.boardHighlight = true;
					this.setHighlight(results_move, results_opp);
					
					// Starting the timer at 0 turns on blinking, which the setHighlight call just
					// above had switched off.
					this.blinkTimer = 0;
					break;
				}
			}
		}
	}
	
	/**
	Makes a section of cell invalid on the current board.
	@param col   The column containing the cell.
	@param row   The row containing the cell.
	*/
	public final void invalidateCell(int col, int row)
	{
		// Invalidates the 46×46 square of the cell, leaving the gaps untouched.
		graphics.invalidate(27 + col * 51, 91 + row * 51,
		                        46, 46);
	}
	
	/**
	Determines whether a cell is currently in the viewing area.
	@param col   The column containing the cell.
	@param row   The row containing the cell.
	*/
	private boolean isCellArea(int col, int row)
	{
		// Returns whether the cell's square lies in the dirty area, which onUpdate uses to skip
		// repainting clean cells.
		return graphics.isDirty(27 + col * 51,
		                            91 + row * 51,
		                            46, 46);
	}
	
	/**
	Makes a section of a tray invalid on the current board.
	@param target Which tray is to be invalidated.
	*/
	public final void invalidateTray(int target)
	{
		// With a count of 4 and a step of -10 the extent is -30, so y moves up 30 and the height
		// is 30 + 32 = 62.
		int x, y, w, h, tmp;
		x = this.counterTrays[target].top;
		
		y = this.counterTrays[target].right;
		w = (this.counterTrays[target].left - 1);
		
		h = this.counterTrays[target].bottom;
		tmp = w * h;
		if(tmp < 0)
		{
			y += tmp;
			w = -tmp;
		}
		else w = tmp;
		w += 32;
		graphics.invalidate(x, y, 32, w);
	}
	
	/**
	Makes a section of the floating piece invalid on the current board.
	*/
	private void invalidateFloating()
	{
		if(this.floating.active)
		{
			int x, y;
			x = this.floating.x;
			y = this.floating.y;
			graphics.invalidate((x - 2), (y - 2), BoardView.getEntryWidth(2802), BoardView.getEntryHeight(2802));
		}
	}
	
	/**
	 * Restores the saved board, turn, cursor, tray selections and counts, floating flags and flash
	 * phase; the trailing argument of each call matches the field's fresh-game value, such as -1
	 * for a cell and 1 for the cursor.
	 */
	protected final ResultCode loadState(Preferences prefs)
	{
		ResultCode status = ResultCode.OK;
		StringBuffer stringBuffer = new StringBuffer();
		int x, y;
		for(y=0;y < 3;++y)
			for(x=0;x < 3;++x)
			{
				stringBuffer.setLength(0);
				stringBuffer.append("m_board");
				stringBuffer.append(y);
				stringBuffer.append(".");
				stringBuffer.append(x);
				// The key holds y before x and the value goes into cells[y][x], so the key's first
				// number is the array's first index.
				cells[y][x] = prefs.getByte(stringBuffer.toString(),
					cells[y][x], (byte)-1);
			}
		moveDone = prefs.getBoolean("m_doneMove",
			moveDone, false);
		activePlayer = prefs.getByte("m_activePlayer",
			activePlayer, (byte)0);
		winPlayer = prefs.getByte("m_winPlayer",
			winPlayer, (byte)-1);
		boardHighlight = prefs.getBoolean("m_boardHighlight",
			boardHighlight, true);
		highlightCol = prefs.getInt("m_highlightCol",
			highlightCol, 1);
		highlightRow = prefs.getInt("m_highlightRow",
			highlightRow, 1);
		counterTrays[0].active = prefs.getBoolean("m_counterTrays.0.selected",
			counterTrays[0].active, false);
		counterTrays[0].left = prefs.getInt("m_counterTrays.0.pieceCount",
			counterTrays[0].left, 0);
		counterTrays[1].active = prefs.getBoolean("m_counterTrays.1.selected",
			counterTrays[1].active, false);
		counterTrays[1].left = prefs.getInt("m_counterTrays.1.pieceCount",
			counterTrays[1].left, 0);
		floating.active = prefs.getBoolean("m_floating.active",
			floating.active, false);
		floating.placePiece = prefs.getInt("m_floating.placePiece",
			floating.placePiece, 0);
		gameOverFlash = prefs.getInt("m_boardGameOverFlash",
			gameOverFlash, 0);
		return status;
	}
	
}
