package unnamed;

// The software component that represents the logical
// slot in which checkers are stacks
public final class CheckerColumn extends Game
{

    // ---------------------------------------------------------------------- //
    private BackgammonBoard checkerSprites;
    /**
     * columnX is the same for every checker in the column. baseY is the Y of the first checker and
     * is set only by init.
     */
    private int columnX, baseY;
    private boolean whiteSide;
    private MoveList checkers;

    // ---------------------------------------------------------------------- //
    public CheckerColumn( Game parent )
    {
        super( parent );
        columnX = 103;
        baseY = 0;
        whiteSide = true;
        // The column stores checker ids, not sprites, and looks each sprite up through this board
        // when it moves or draws it.
        checkerSprites = (BackgammonBoard) getForm( 2003 );
        checkers = new MoveList();
        setTypeId( 2005 );
    }


    // ---------------------------------------------------------------------- //
    final void init( boolean isWhite )
    {
        // White columns stack downward from Y 40 and red ones upward from Y 220. layoutCheckers
        // repeats these two numbers, so they must change together.
        whiteSide = isWhite;
        if ( whiteSide )
        {
            // Determine the absolute Y-coordinate of the origin of the column
            baseY = 40;

            // Load the sprite of the column's bar
            setTypeName( "bgbarWhite" );
        }
        else
        {
            // Determine the absolute Y-coordinate of the origin of the column
            baseY = 220;

            // Load the sprite of the column's bar
            setTypeName( "bgbarRed" );
        }
    }


    // ---------------------------------------------------------------------- //
    final boolean isTop( int id )
    {
        // The last element of the list is the top of the stack. An empty column is never the top
        // for any id.
        if ( checkers.size() > 0
             && ( (Integer) checkers.lastElement() ).intValue() == id )
        {
            return true;
        }
        return false;
    }


    // ---------------------------------------------------------------------- //
    final boolean isEmpty()
    {
        if ( checkers.size() == 0 )
        {
            return true;
        }
        return false;
    }


    // ---------------------------------------------------------------------- //
    final byte getCount()
    {
        // The cast keeps the low byte, so a count above 127 would wrap to a negative value.
        return (byte) checkers.size();
    }


    // --------------------------------------------------------------------- //
    final void setHovered( boolean highlight )
    {
        // Use a simple rectangle to draw a highlight on the column
        if ( whiteSide )
        {
            // The highlight rectangle is 18 pixels wide, starting one pixel left of the checkers,
            // and runs 87 pixels down from baseY.
            view.markDirty( columnX - 1, baseY, 18, 87 );
        }
        else
        {
            // On a red column the rectangle ends 17 pixels below baseY and extends upward. With
            // baseY 220 it spans Y 150 to 237.
            view.markDirty( columnX - 1, baseY - 87 + 17, 18, 87 );
        }
    }


    // --------------------------------------------------------------------- //
    final void put( Checker inChecker )
    {
        add( inChecker, true );
    }


    // --------------------------------------------------------------------- //
    final void add( Checker inChecker, boolean animate )
    {
        // Add the checker to the stack
        checkers.addElement( new Integer( inChecker.getId() ) );

        // Determine the overriding Y coordinate of this checker
        // based on which whiteSide of the board it is placed on
        int ordinalY = baseY;
        // Each checker already in the column shifts the new one by 4 pixels (shift by 2). The
        // third checker on a white column lands at 40 + 8 = 48.
        if ( whiteSide )
        {
            // Offset the position of the coordinate to allow the next checker to
            // be place directly on several pixels lower on the column
            ordinalY += ( checkers.size() - 1 ) << 2;
        }
        else
        {
            ordinalY -= ( checkers.size() - 1 ) << 2;
        }

        // Force the checker to move to this column area
        inChecker.moveTo( columnX, ordinalY, animate );
    }


    // --------------------------------------------------------------------- //
    private void layoutCheckers()
    {
        // Reposition every checker of the column
        if ( checkers.size() > 0 )
        {
            // This uses the same 4-pixel spacing as add, but restarts from the base Y and moves
            // without animation. The stored order is kept, so the first id stays at the base.
            int ordinalY = 0;

            // Determine the overriding Y coordinate of this checker
            // based on which whiteSide of the board it is placed on
            if ( whiteSide )
            {
                ordinalY = 40;
            }
            else
            {
                ordinalY = 220;
            }

            // Move each checker to its proper evenly spaced location within the column
            for ( int i = 0, length = checkers.size(); i < length; i++ )
            {
                // Locate the next checker sprite
                Checker checker = checkerSprites.getChecker(
                                      ( (Integer) checkers.elementAt( i ) ).intValue() );
                checker.moveTo( columnX, ordinalY, false );

                // Determine the overriding Y coordinate of this checker
                // based on which whiteSide of the board it is placed on
                if ( whiteSide )
                {
                    // Offset the position of the coordinate to allow the next checker to
                    // be place directly on several pixels lower on the column
                    ordinalY += 4;
                }
                else
                {
                    ordinalY -= 4;
                }
            }
        }
    }


    // --------------------------------------------------------------------- //
    final void removeTop()
    {
        // Drop all of the checkers
        if ( checkers.size() > 0 )
        {
            // Only the id leaves the stack. The sprite keeps its position until it is moved
            // elsewhere.
            checkers.removeLast();
        }
        else
        {
            checkers.removeAllElements();
        }
    }


    // --------------------------------------------------------------------- //
    // Calls drawSprite on every checker of this column
    public final void render()
    {
        if ( checkers.size() > 0 )
        {
            for ( int i = 0; i < checkers.size(); i++ )
            {
                Checker base = checkerSprites.getChecker(
                                   ( (Integer) checkers.elementAt( i ) ).intValue() );
                base.drawSprite();
            }
        }
    }


    // --------------------------------------------------------------------- //
    public final int getTopId()
    {
    	// An empty column yields 0.
    	Integer result = null;
    	int tokenId = 0;
        try
        {
        	// If lastElement throws, as on an empty list, result stays null and the returned id
        	// stays 0.
        	result = (Integer) checkers.lastElement();
        }
        catch (Exception e)
        {}
        if ( result != null )
        {
        	tokenId = ((Integer) checkers.lastElement()).intValue();
        }
        return tokenId;
    }


    // --------------------------------------------------------------------- //
    // Reads or writes the state of the column; after reading, the checkers
    // are moved to their places in the column
    protected final ResultCode loadState( Preferences prefs )
    {
        // Restore the side of the column to draw on
        whiteSide = prefs.getBoolean( "m_whiteBar", whiteSide, true );


        // Read in the checkers of this slot
        int tokenCount = prefs.getInt( "numberOfCheckers", checkers.size(), 0 );
        // At depth 0 the list is rebuilt from the stored ids and laid out. At any other depth the
        // current ids are handed to prefs under the same keys, and the list is not changed.
        int recordId = 0;
        if ( prefs.getDepth() == 0 )
        {
        	// Clear the elements of the existing column structure
        	checkers.removeAllElements();

            // Read the id of every checker of the column
            for ( int i = 0; i < tokenCount; i++ )
            {
                // The keys run "chk0", "chk1" and so on, from the bottom of the stack to the top,
                // so reading them back restores the stacking order.
                recordId = prefs.getInt( "chk" + i, recordId, 0 );
   			    checkers.addElement( new Integer( recordId ) );
            }

            // Move the checkers to their places in the column
            layoutCheckers();
        }
        else
        {
            for ( int i = 0; i < tokenCount; i++ )
            {
                recordId = ( (Integer) checkers.elementAt( i ) ).intValue();
                recordId = prefs.getInt( "chk" + i, recordId, 0 );
            }
        }
        return ResultCode.OK;
    }

}
