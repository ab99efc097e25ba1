package unnamed;

/**
 * One point of the backgammon board: a stack of checker ids, newest first, drawn from an origin
 * that depends on the point number.
 */
final class BackgammonPoint extends Game
{
    private BackgammonBoard sprites = (BackgammonBoard) getForm(2003);
    private int originX = 4;
	private int originY;
	private boolean topPoint = true;
	private int orientation;
	private MoveList checkers = new MoveList();
	private boolean highlighted;
	private boolean marked;

	// Spacing between checkers
	private static final int sprSpacing	 = 17;
	// Spacings between rows of checkers in a stack
	private static final int rowSpacing	= sprSpacing;
		
	// Vertical Height for a single row of checkers
	private static final int stackHeight = 81;
	
	// Width of a sprite
	private static final int sprWidth	 = 16;
	// First arrow image of a top point
	private static final int downArrowUp = 3613;

	public BackgammonPoint()
	{
		setTypeName("bgpoint");
		setTypeId(2005);
	}

	public BackgammonPoint(final Game parent)
	{
	    super(parent);
		setTypeName("bgpoint");
		setTypeId(2005);
	}

	final void init(final int point)
	{
		// Points 0 to 11 are on the top row and stack downward from y 40. Points 12 to 23 are on
		// the bottom row and stack upward from y 220. Orientation alternates with the point's
		// parity.
		topPoint = (point < 12);
		orientation = point % 2;
		if (topPoint)
		{
			originY = 40;
		}
		else
		{
			originY = 220;
		}
		final int slot = point % 12;
		if (topPoint)
		{
			// Right starting point of a top point
			originX = 199;
			// Shift over if in slot 7 - 12
			if (slot > 5)
			{
				originX -= 19;
			}
			// Example: top point 7 is slot 7, so x = 199 - 19 - 7*16 = 68.
			originX -= (slot * 16);
		}
		else
		{
			// Bottom points add to the current originX, which starts at 4. Example: point 19 is
			// slot 7, so x = 4 + 19 + 112 = 135.
			if (slot > 5)
			{
				originX += 19;
			}
			originX += (slot * 16);
		}
	}

	final void put(final Checker checker)
	{
		add(checker, true);
	}

	final void add(final Checker checker, final boolean animate)
	{
		// When one opponent's checker lands on a spot occupied by another, send it to the bar
		if (checkers.size() == 1)
		{
			// Only a lone opposing checker is sent to the bar. With two or more opposing checkers
			// nothing is removed, so callers must check canAccept first.
			if (checker.white != sprites.getChecker(((Integer) checkers.firstElement()).intValue()).white)
			{
				sprites.setBarChecker(((Integer) checkers.firstElement()).intValue(), animate);
				checkers.dropFirst();
			}
		}
		// Now add the newly arriving checker to the stack
		checkers.insertElementAt(new Integer(checker.getId()), 0);
		// Example: the third checker on a top point lands at originY + 34.
		int position = originY;
		// Animate to a position in a column based on # of checkers on the point
		if (topPoint)
			position += (rowSpacing * (checkers.size() - 1));
		else
			position -= (rowSpacing * (checkers.size() - 1));
		checker.moveTo(originX, position, animate);

		// stack the checkers if this is the 6th one added
		if (checkers.size() > 5)
			stackCheckers(animate);
	}

	// Place the rows of checkers on a point if the max number is exceeded
	private void stackCheckers(final boolean animate)
	{
		if (checkers.size() > 0)
		{
			int position = originY;
			// Total height available for a stack
			final int hsprHeight = stackHeight; 
			int spacing;
			// Spacing is 81 divided by the count, capped at 17. Six checkers give 13 and ten give
			// 8.
			if ((spacing = (hsprHeight / checkers.size())) > sprSpacing)
			   spacing = sprSpacing;
			// Layout starts from the oldest checker (last element) at originY, so the newest one
			// ends farthest along the column.
			for (int i = checkers.size() - 1; i >= 0; --i)
			{
				sprites.getChecker(((Integer) checkers.elementAt(i)).intValue()).moveTo(originX, position, animate);
				if (topPoint)
					position += spacing;
				else
					position -= spacing;
			}
		}
	}

	// Determines whether the top checker of this point has the provided ID
	final boolean isTop(final int on)
	{
		if ((checkers.size() > 0) && (((Integer) checkers.firstElement()).intValue() == on))
			return true;
		return false;
	}

	// Determines whether the provided co-ordinates are inside the point
	final boolean contains(final int x, final int y)
	{
		if (topPoint)
		{
			if ((x > originX) && (y > originY) && (x < (originX + sprWidth)) && (y < (originY + (stackHeight))))
				return true;
		}
		else
		{
			// Bottom checkers grow upward, so the box runs from originY - 81 to originY + 17.
			if ((x > originX) && (y > (originY - (stackHeight))) && (x < (originX + sprWidth)) && (y < (originY + sprSpacing)))
				return true;
		}
		return false;
	}

	// Determines whether the point can accept the provided checker
	final boolean canAccept(final Checker checker)
	{
		// If point empty, return
		if (checkers.size() == 0)
			return true;
		//  If same color of checker, return
		if (checker.white == sprites.getChecker(((Integer) checkers.firstElement()).intValue()).white)
			return true;
		// Check for a blot
		if (checkers.size() == 1)
			if (checker.white != sprites.getChecker(((Integer) checkers.firstElement()).intValue()).white)
				return true;
		return false;
	}
	
	// Removes the most recently added checker from this point
	final void removeTop()
	{
		if (!checkers.isEmpty())
		{
			checkers.dropFirst();
			// With five or more checkers left the column is laid out again so the spacing fits the
			// new count.
			if (checkers.size() > 4)
				stackCheckers(false);
		}
		else
			checkers.removeAllElements();
	}

	// Marks the area of a point for redrawing
	final void drawOutline()
	{
		if (topPoint)
		{
			view.markDirty(originX - 1, originY, 18, 87);
		}
		else
		{
			// The bottom area starts 70 pixels above originY so it covers the upward-growing
			// column.
			view.markDirty(originX - 1, originY - 87 + 17, 18, 87);
		}
	}

	public final boolean hitTestArea()
	{
		if (topPoint)
		{
			return view.isDirty(originX - 1, originY, 18, 87);
		}
		else
		{
			return view.isDirty(originX - 1, originY - 87 + 17, 18, 87);
		}
	}


	public final void render()
	{
		if (hitTestArea())
	    {
			if (topPoint)
				view.drawEntryAt(downArrowUp + orientation, originX, originY, 0, 255);
			else
				view.drawEntryAt(3616 - orientation, originX, originY - stackHeight + sprSpacing, 0, 255);
	    }
	}

	// Draws the checkers and markers of this point
	public final void renderCheckers()
	{
		if (checkers.size() > 0){
			for (int i = 0; i < checkers.size(); ++i){
					sprites.getChecker(((Integer) checkers.elementAt(i)).intValue()).drawSprite();
			}
		}

		if (hitTestArea())
		{
			if (marked){
				view.drawEntryAt(3602, originX, originY, 0, 255);
			}
			if (highlighted){
				if (topPoint){
					view.drawEntryAt(3603, originX - 1, originY, 0, 180);
				} else {
					view.drawEntryAt(3604, originX - 1, originY - 87 + 17, 0, 255);			
				}
			}
		}
	}

	final void setHighlighted(final boolean on)
	{
		highlighted = on;
		drawOutline();
	}

	final void setHovered(final boolean on)
	{
		marked = on;
		drawOutline();
	}

	// Returns the number of checkers present in this point
	public final byte getCount()
	{
		return (byte) checkers.size();
	}

	// Returns the top checker's ID
	public final int getTopId()
	{
	    // When firstElement finds no element, the catch leaves top null and the result stays -1.
	    Integer top = null;
	    int topId = -1;
	    
	    try {
	        top = (Integer) checkers.firstElement();
	    }
	    catch (Exception e)
	    {}
		
		if (top != null)
		{
			topId = ((Integer) checkers.firstElement()).intValue();
		}
		return topId;
	}

	// Returns the X origin of this point
	public final int getX()
	{
		return originX;
	}

	// Returns the Y origin of this point
	public final int getY()
	{
		return originY;
	}

	protected final ResultCode loadState(Preferences result)
	{
		topPoint = result.getBoolean("m_topPoint", topPoint, true);
		int checkerCount = result.getInt("numberOfCheckers", checkers.size(), 0);
		// At depth 0 the list is rebuilt from the saved ids and laid out again. At other depths
		// the list is unchanged and each id is only passed as the getInt default.
		if (result.getDepth() == 0)
		{
			checkers.removeAllElements();
			int temp = 0;
			for (int i = 0; i < checkerCount; ++i)
			{
				temp = result.getInt("chk" + i, temp, 0);
				checkers.addElement(new Integer(temp));
			}
			stackCheckers(false);
		}
		else
		{
			int temp = 0;
			for (int i = 0; i < checkerCount; ++i)
			{
				temp = ((Integer) checkers.elementAt(i)).intValue();
				result.getInt("chk" + i, temp, 0);
			}
		}
		return ResultCode.OK;
	}
}
