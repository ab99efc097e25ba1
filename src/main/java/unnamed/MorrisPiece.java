/*
 * Models one game piece whose position is held in scaled "meta" coordinates and converted back to
 * unscaled pixels through the app whenever it is drawn, erased or queried. init fixes a home spot
 * and picks one of two sprite entries by type. place and setDestination put the piece on the board
 * and turn its destination into a board column and row. setDestination also stamps a start time
 * that animate uses to slide metaX/metaY toward destX/destY while the form's game state is 2 or
 * 14. erase invalidates the form area under the piece so the next draw repaints it.
 */
package unnamed;

public final class MorrisPiece extends Game
{
	private GameApp app = Game.app;
	private GameForm mgc=(GameForm)getForm(1002);

	private int blobID;

	int metaX;
	int metaY;

	int destX;
	int destY;

	private int homeX;
	private int homeY;

	private int startTime;

	boolean inPlay;
	boolean selected;

	private int destCol;
	private int destRow;

	int alpha;

	public MorrisPiece()
	{
		setTypeName("nmmpiece");
	}


	public MorrisPiece(Game parent)
	{
		super(parent);
		setTypeName("nmmpiece");
	}


	final ResultCode init(int type, int listIdx, int xPos)
	{
		ResultCode ret = ResultCode.OK;

		blobID = 0;
		metaX = 0;
		metaY = 0;
		destX = 0;
		destY = 0;
		homeX = 0;
		homeY = 0;
		startTime = 0;
		inPlay = false;
		selected = false;
		// A column and row of -1 mark a piece that is not on a board point, which setHome relies
		// on.
		destCol = -1;
		destRow = -1;

		// The horizontal home position is fixed at 215 before scaling, and the xPos argument
		// becomes the vertical position.
		metaX = this.app.scaleX(215);
		metaY = app.scaleY(xPos);

		destX = metaX;
		destY = metaY;

		homeX = metaX;
		homeY = metaY;

		destCol = -1;
		destRow = -1;

		if (type == 0)
		{
			blobID = 2003;
		}
		else
		{
			blobID = 2004;
		}

		inPlay = true;
		selected = false;
		alpha = 255;

		return ret;
	}


	final ResultCode reset()
	{
		ResultCode ret = ResultCode.OK;

		// Erasing before and after the coordinates change invalidates both the old and the
		// restored area.
		erase();

		metaX = homeX;
		metaY = homeY;

		destX = homeX;
		destY = homeY;

		inPlay = true;
		selected = false;

		destCol = -1;
		destRow = -1;

		erase();

		return ret;
	}


	private void updateDestination()
	{
		// The destination is unscaled first because MorrisBoard converts unscaled positions to
		// grid indices.
		destCol = MorrisBoard.xToCol(this.app.unscaleX(destX));
		destRow = MorrisBoard.yToRow(this.app.unscaleY(destY));
	}


	final void setHome(int col, int row)
	{
		homeX = app.scaleX(215);
		homeY = app.scaleY(row);
		
		// A piece standing on a board point is repositioned from its column and row under the
		// current scale. Otherwise it is sent back to the newly computed home.
		if(destCol != -1 && destRow !=  -1)
		{
			metaX = app.scaleX(MorrisBoard.colToX(destCol));
			metaY = app.scaleY(MorrisBoard.rowToY(destRow));
	
			destX = metaX;
			destY = metaY;
		}
		else
		{
			metaX = homeX;
			metaY = homeY;
	
			destX = homeX;
			destY = homeY;
		}
	}

	
	final ResultCode place(int col, int row)
	{
		ResultCode ret = ResultCode.OK;

		metaX = app.scaleX(col);
		metaY = app.scaleY(row);

		destX = metaX;
		destY = metaY;

		alpha = 255;

		updateDestination();

		inPlay = true;
		selected = false;

		return ret;
	}


	public final void animate()
	{
		int moveTime = 0;
		int elapsed = 0;
		int gameState = mgc.getGameState();

		if (gameState == 2 || gameState == 14)
		{
			// Animate move to new location
			if (metaY != destY || metaX != destX)
			{
				erase();

				moveTime = Clock.now(); 
				elapsed = moveTime - startTime;

				// Each call covers a share of the distance still remaining, so the motion slows as
				// it goes. For example, metaX 100, destX 200 and elapsed 25 give 100 + 100*25/50 =
				// 150. At 50 ms or more the piece snaps to its destination.
				if (elapsed < 50)
				{
					if (metaX > destX)
					{
						metaX -= (metaX - destX) * elapsed / 50;
					}
					else
					{
						metaX += (destX - metaX) * elapsed / 50;
					}

					if (metaY > destY)
					{
						metaY -= (metaY - destY) * elapsed / 50;
					}
					else
					{
						metaY += (destY - metaY) * elapsed / 50;
					}
				}
				else
				{
					// Move is finished, update the coordinates
					metaX = destX;
					metaY = destY;
				}

				erase();
			}
		}
		else if (gameState == 7)
		{
			// Fade the piece out
			erase();

			// Fading only runs once something has already set alpha below 255. It then drops by 20
			// per call, for example 30, 10, 0, and never goes negative.
			if (alpha < 255)
			{
				if (alpha > 20)
				{
					alpha -= 20;
				}
				else
				{
					alpha = 0;
				}
			}

		}
	}


	public final void draw()
	{
		int width = 0;
		int height = 0;

		int x = 0;
		int y = 0;

		if (inPlay)
		{
			width = BoardView.getEntryWidth(blobID);
			height = BoardView.getEntryHeight(blobID);

			x = this.app.unscaleX(metaX) - width / 2;
			y = this.app.unscaleY(metaY) - height / 2;

			mgc.drawSprite(blobID, x, y, 0, alpha);

			if (selected)
			{
				x = this.app.unscaleX(metaX) - BoardView.getEntryWidth(2005) / 2;
				y = this.app.unscaleY(metaY) - BoardView.getEntryHeight(2005) / 2;

				mgc.drawSprite(2005, x, y, 0, 255);
			}
		}
	}
	

	/**
	 * The alpha parameter hides the field, so the stored alpha is neither used nor changed here.
	 */
	final ResultCode drawWithAlpha(int alpha)
	{
		ResultCode ret = ResultCode.OK;
		int width = 0;
		int height = 0;

		int x = 0;
		int y = 0;

		if (inPlay)
		{
			width = BoardView.getEntryWidth(blobID);
			height = BoardView.getEntryHeight(blobID);

			x = this.app.unscaleX(metaX) - width / 2;
			y = this.app.unscaleY(metaY) - height / 2;

			mgc.drawSprite(blobID, x, y, 0, alpha);

			if (selected)
			{
				x = this.app.unscaleX(metaX) - BoardView.getEntryWidth(2005) / 2;
				y = this.app.unscaleY(metaY) - BoardView.getEntryHeight(2005) / 2;

				mgc.drawSprite(2005, x, y, 0, 255);
			}
		}

		return ret;
	}
	

	final void erase()
	{
		int x, y;
		int width, height;

		x = 0;
		y = 0;
		width = 0;
		height = 0;

		if (inPlay)
		{
			width = BoardView.getEntryWidth(blobID);
			height= BoardView.getEntryHeight(blobID);

			x = this.app.unscaleX(metaX) - width / 2;
			y = this.app.unscaleY(metaY) - height / 2;

			mgc.invalidate(x, y, width, height);
			
			// The selection sprite area is invalidated even when the piece is not selected.
			eraseSelection();
		}
	}
	private void eraseSelection()
	{
		int x, y;
		int width, height;

		width = BoardView.getEntryWidth(2005);
		height= BoardView.getEntryHeight(2005);

		x = this.app.unscaleX(metaX) - width / 2;
		y = this.app.unscaleY(metaY) - height / 2;

		mgc.invalidate(x, y, width, height);
	}

	/**
	 * moveTo takes unscaled screen coordinates and jumps there without animating or changing the
	 * destination.
	 */
	final void moveTo(int screenX, int screenY)
	{
		erase();

		metaX = app.scaleX(screenX);
		metaY = app.scaleY(screenY);

		erase();
	}

	final void setDestination(int col, int row)
	{
		this.destX = this.app.scaleX(col);
		this.destY = this.app.scaleY(row);

		this.startTime = Clock.now();

		updateDestination();
	}

	final void deselect()
	{
		this.selected = false;
		
		this.eraseSelection();
	}

	public final int getX()
	{
		return app.unscaleX(metaX);
	}


	public final int getY()
	{
		return app.unscaleY(metaY);
	}


	protected final ResultCode loadState(Preferences out)
	{
		// Each value is read under its "m_" key, and the last argument is used when the key is
		// absent. For example, an absent destCol gives -1, so the piece counts as off the board.
		this.blobID = out.getInt("m_blobID", blobID, 2003);
		this.metaX = out.getInt("m_metaX", metaX, 0);
		this.metaY = out.getInt("m_metaY", metaY, 0);
		this.destX = out.getInt("m_destX", destX, 0);
		this.destY = out.getInt("m_destY", destY, 0);
		this.startTime = out.getInt("m_startTime", startTime, 0);
		this.inPlay = out.getBoolean("m_inPlay", inPlay, true);
		this.selected = out.getBoolean("m_selected", selected, false);
		this.destCol = out.getInt("m_destCol", destCol, -1);
		this.destRow = out.getInt("m_destRow", destRow, -1);

		return ResultCode.OK;
	}
}
