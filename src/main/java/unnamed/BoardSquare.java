/*
 * Models one chess board square: its unscaled position, the piece byte on it, the two sprite ids
 * looked up for that piece, and highlight and flash flags. Screen coordinates are derived on
 * demand through the GameCore scale functions. Every visible state change marks the square's area
 * dirty in the engine, and draw and drawHighlights paint only when containsPoint reports that area
 * dirty, so the two must cover the same rectangles. The fields can be copied to and from a byte
 * buffer in a fixed 17-byte record, and partly restored from Preferences.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class BoardSquare extends Game
{
	private GameCore core = (GameCore) Game.app;
	private TurnManager engine = (ChessGame) getForm(1002);

	private int blobId;
	private int reflectionBlobId;
	private int x;
	private int y;
	private byte piece;
	private byte side;
	private boolean showHighlight;
	private boolean showSelectHighlight;
	private boolean showHintHighlight;
	private boolean flashing;
	/**
	 * Opacity from 0 to 255 used by the hint highlight and a flashing piece; fadingDown is true
	 * while it is climbing back toward 255.
	 */
	private int alpha;
	private boolean fadingDown;
	private int lastTime;
	private int width;
	private int height;
	
	public BoardSquare()
	{
		setTypeName("boardchsssqr");
	}

	public BoardSquare(Game parent)
	{
		super(parent);
		setTypeName("boardchsssqr");
		engine = (ChessGame)getForm(1002);
		reset();
	}

	final int getScreenX()
	{
		return core.scaleX(x);
	}

	final int getScreenY()
	{
		return core.scaleY(y);
	}

	final byte getPiece()
	{
		return piece;
	}

	/**
	 * Invalidates both before and after the change: the first call uses the old piece and size,
	 * the second the new ones, so the old and new sprite areas both repaint.
	 */
	final void setPiece(byte p)
	{
		invalidate();
		piece = p;
		Square grid = new Square();
		ChessGame.setPieceFrame(p, grid);
		blobId = grid.imageId;
		reflectionBlobId = grid.mask;
		width = BoardView.getEntryWidth(blobId) + 4;
		height = BoardView.getEntryHeight(blobId) + 22;
		invalidate();
	}

	final ResultCode setup(byte pID, byte playerID, int xpos, int ypos)
	{
		ResultCode rc = ResultCode.OK;
		reset();
		x = core.unscaleX(xpos);
		y = core.unscaleY(ypos);
		piece = pID;
		side = playerID;
		Square pf = new Square();
		ChessGame.setPieceFrame(pID, pf);
		blobId = pf.imageId;
		reflectionBlobId = pf.mask;
		width = BoardView.getEntryWidth(blobId) + 4;
		height = BoardView.getEntryHeight(blobId) + 22;
		return rc;
	}

	final ResultCode setPosition(int xpos, int ypos)
	{
		getForm(1002);
		ResultCode rc = ResultCode.OK;
		x = core.unscaleX(xpos);
		y = core.unscaleY(ypos);
		return rc;
	}

	/**
	 * Keeps x, y, side, width and height. Because piece is zeroed before invalidate, only the
	 * 24x24 square area is marked, not the old piece rectangle.
	 */
	final ResultCode reset()
	{
		ResultCode rc = ResultCode.OK;
		blobId = 0;
		reflectionBlobId = 0;
		piece = 0;
		showHighlight = false;
		showSelectHighlight = false;
		showHintHighlight = false;
		flashing = false;
		alpha = 255;
		fadingDown = false;
		lastTime = 0;
		invalidate();
		return rc;
	}

	/**
	 * While a hint or flash is active, alpha moves by 40 at most once per gap of more than 10
	 * clock units, bouncing between 55 and 255: 255, 215, 175, 135, 95, 55, then 95 and up again.
	 */
	public final void updateFlash()
	{
		if((showHintHighlight) || (flashing))
		{
			int currentTime = Clock.now();
			if(currentTime > lastTime)
			{
				int delta = currentTime - lastTime;
				// Mark the state as changed
				invalidate();
				if(delta > 10)
				{
					lastTime = currentTime;
					if(!fadingDown)
					{
						alpha -= 40;
						if(alpha <= 55)
						{
							fadingDown = true;
						}
					}
					else
					{
						alpha += 40;
						// The exact match works because 55 + 5 * 40 = 255.
						if(alpha == 255)
						{
							fadingDown = false;
						}
					}
					// Mark the state as changed
					invalidate();
				}
			}
		}
	}

	public final ResultCode draw()
	{
		ResultCode rc = ResultCode.OK;
		if(containsPoint())
		{
			int drawX = core.scaleX(x);
			int drawY = core.scaleY(y);

			if(side == 1)
				engine.drawSprite(800, drawX, drawY, 0, 255);
			else
				engine.drawSprite(801, drawX, drawY, 0, 255);
		}
		return rc;
	}

	public final void drawHighlights()
	{
		ChessGame engine = (ChessGame)this.engine;
		if(containsPoint())
		{
			int drawX = core.scaleX(x);
			int drawY = core.scaleY(y);
			
			// Draw the highlight when the game option allows it
			if((showHighlight)  && (engine.gameState.validMoveHighlight))
			{
				byte obj = piece;
				engine.drawSprite(804, drawX, drawY, 0, 255);
			}
			
			// Draw the select highlight
			if(showSelectHighlight)
			{
				engine.drawSprite(805, drawX, drawY, 0, 255);
			}
			
			// Draw the fading hint highlight
			if(showHintHighlight)
			{
				engine.drawSprite(804, drawX, drawY, 0, alpha);
			}

			// The piece and the sprite under it sit 12 pixels above the square, matching the
			// raised rectangle in invalidate and containsPoint. While flashing, the under-sprite
			// uses a quarter of alpha, for example 255 / 4 = 63.
			if(piece != 0)
			{
				if(flashing)
				{
					engine.drawSprite(1212, drawX, drawY - 12, 0, alpha/4);
					engine.drawSprite(blobId, drawX, drawY - 12, 0, alpha);
				}
				else
				{
					engine.drawSprite(1212, drawX, drawY - 12, 0, 64);
					engine.drawSprite(blobId, drawX, drawY - 12, 0, 255);
				}
			}
		}
	}

	/**
	 * Uses the current piece, so the raised piece rectangle is marked only while a piece is set.
	 */
	private void invalidate()
	{
		engine.invalidate(getScreenX(), getScreenY(), 24, 24);
		if(piece != 0)
		{
			engine.invalidate(getScreenX(), (getScreenY()-12), width, height);
		}
	}

	public final boolean containsPoint()
	{
		if((piece != 0) && engine.isDirty(getScreenX(), (getScreenY()-12), width, height))
		{
			return true;
		}
		return engine.isDirty(getScreenX(), getScreenY(), 24, 24);
	}

	public final void setSelectHighlight(boolean visible)
	{
		showSelectHighlight = visible;
		invalidate();
	}

	public final boolean isSelectHighlight()
	{
		return showSelectHighlight;
	}

	public final void setShowHighlight(boolean visible)
	{
		showHighlight = visible;
		invalidate();
	}

	public final boolean isShowHighlight()
	{
		return showHighlight;
	}

	public final void setHintHighlight(boolean visible)
	{
		showHintHighlight = visible;
		invalidate();
	}

	public final void flash(boolean visible)
	{
		flashing = true;
		invalidate();
	}

	public final boolean isHintHighlight()
	{
		return showHintHighlight;
	}

	public final int getBlobId()
	{
		return blobId;
	}

	/**
	 * Writes 17 bytes from iPos and returns the position just after them: two shorts for the
	 * sprite ids, two ints for the unscaled position, then the piece byte and four flag bytes.
	 * readFrom consumes the same layout.
	 */
	public final int writeTo(byte[] bData, int iPos)
	{
		Cell.writeShort(bData, iPos, (short)blobId);
		iPos += 2;
		Cell.writeShort(bData, iPos, (short)reflectionBlobId);
		iPos += 2;
		Cell.writeInt(bData, iPos, (int)x);
		iPos += 4;
		Cell.writeInt(bData, iPos, (int)y);
		iPos += 4;
		bData[iPos] = piece;
		iPos += 1;
		bData[iPos] = (byte) (showHighlight ? 1 : 0);
		iPos += 1;
		bData[iPos] = (byte) (showSelectHighlight ? 1 : 0);
		iPos += 1;
		bData[iPos] = (byte) (showHintHighlight ? 1 : 0);
		iPos += 1;
		bData[iPos] = (byte) (showHintHighlight ? 1 : 0);
		iPos += 1;
		return iPos;
	}

	/**
	 * Returns the position after the 17-byte record. A flag is true only for a stored byte of
	 * exactly 1. width and height keep their previous values.
	 */
	public final int readFrom(byte[] bData, int iPos)
	{
		blobId = Cell.readShort(bData, iPos);
		iPos += 2;
		reflectionBlobId = Cell.readShort(bData, iPos);
		iPos += 2;
		x = Cell.readInt(bData, iPos);
		iPos += 4;
		y = Cell.readInt(bData, iPos);
		iPos += 4;
		piece = (byte) bData[iPos];
		iPos += 1;
		showHighlight = (bData[iPos] == 1);
		iPos += 1;
		showSelectHighlight = (bData[iPos] == 1);
		iPos += 1;
		showHintHighlight = (bData[iPos] == 1);
		iPos += 1;
		showHintHighlight = (bData[iPos] == 1);
		iPos += 1;
		return iPos;
	}
	
	/**
	 * Each getter gets the key, the current value and a default of 0 or false. Position, side and
	 * flash state are left unchanged.
	 */
	protected final ResultCode loadState(Preferences awPrefs)
	{
		ResultCode nRet = ResultCode.OK;
		blobId = awPrefs.getInt("m_blobID", blobId, 0);
		reflectionBlobId = awPrefs.getInt("m_reflectionBlobID", reflectionBlobId, 0);
		piece = awPrefs.getByte("m_piece", piece, (byte)0);
		showHighlight = awPrefs.getBoolean("m_showHighlight", showHighlight, false);
		showSelectHighlight = awPrefs.getBoolean("m_showSelectHighlight", showSelectHighlight, false);
		showHintHighlight = awPrefs.getBoolean("m_showHintHighlight", showHintHighlight, false);
		return nRet;
	}
}
