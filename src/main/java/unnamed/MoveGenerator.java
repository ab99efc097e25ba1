package unnamed;

// A class responsible for generating legal board states that
// result from applying the passed dice roll.
// Board cells 0-23 are the points, 24 and 25 hold the borne off checkers of
// player 1 (white) and player 2 (red), 26 and 27 their checkers on the bar.
// Each cell stores the checker count at [0] and the owning player at [1].
public final class MoveGenerator extends MoveSearch
{

    // --------------------------------------------------------------------- //
    public MoveGenerator()
    {
        super();
        queueSize = 200;
    }


    // --------------------------------------------------------------------- //
    public MoveGenerator( Game game )
    {
        super( game );
        queueSize = 200;
    }


    // --------------------------------------------------------------------- //
    public final int evaluate( BoardState board, int diceRoll )
    {
        // Obtain the evaluation weights based on the difficulty level
        GameApp app = (GameApp) getForm( 1 );
        GameProgress progresser = (GameProgress) app.renderer.forms.findForm( 1190 );
        int barWeight = 0, singleBonus = 0;
        int blottedWeight = 0, backWeight = 0;
        int primeBonus = 0, holdingWeight = 0;

        switch ( progresser.settings.aiLevel )
        {
            case 1:
                barWeight = 100;
                blottedWeight = 20;
                primeBonus = 10;
                backWeight = 30;
                singleBonus = 20;
                holdingWeight = 20;
                break;

            case 2:
                barWeight = 100;
                blottedWeight = 70;
                primeBonus = 20;
                backWeight = 10;
                singleBonus = 70;
                holdingWeight = 50;
                break;

            default:
                barWeight = 50;
                blottedWeight = 0;
                primeBonus = 1;
                backWeight = 30;
                singleBonus = 0;
                holdingWeight = 10;
                break;
        }

        ByteGrid state = (ByteGrid) board;
        int score = 0;
        int player = ( ( diceRoll & 1 ) == 1 ) ? 1 : 2;

        // Start with the pip count
        score = pipCount( state, player );

        // Add the borne off checkers, the opponent's checkers on the bar and
        // the points held with more than one checker in the home quadrant
        if ( player == 1 )
        {
            score += state.cells[ 24 ][ 0 ] * barWeight;
            score += state.cells[ 27 ][ 0 ] * blottedWeight;
            for ( int i = 18; i < 24; i++ )
            {
                if ( state.cells[ i ][ 1 ] == 1 && state.cells[ i ][ 0 ] > 1 )
                {
                    score += state.cells[ i ][ 0 ] * primeBonus;
                }
            }
            score += state.cells[ 18 ][ 0 ] * primeBonus;
            score += ( state.cells[ 19 ][ 0 ] * primeBonus ) / 2;
            score += ( state.cells[ 17 ][ 0 ] * primeBonus ) / 2;
        }
        else
        {
            score += state.cells[ 25 ][ 0 ] * barWeight;
            score += state.cells[ 26 ][ 0 ] * blottedWeight;
            for ( int i = 0; i < 6; i++ )
            {
                if ( state.cells[ i ][ 1 ] == 2 && state.cells[ i ][ 0 ] > 1 )
                {
                    score += state.cells[ i ][ 0 ] * primeBonus;
                }
            }
            score += state.cells[ 5 ][ 0 ] * primeBonus;
            score += ( state.cells[ 4 ][ 0 ] * primeBonus ) / 2;
            score += ( state.cells[ 6 ][ 0 ] * primeBonus ) / 2;
        }

        // Subtract the player's checkers on the bar and the checkers still
        // held in the opponent's home quadrant
        if ( player == 1 )
        {
            score -= state.cells[ 26 ][ 0 ] * backWeight;
            for ( int i = 0; i < 6; i++ )
            {
                if ( state.cells[ i ][ 1 ] == 1 )
                {
                    score -= state.cells[ i ][ 0 ] * holdingWeight;
                }
            }
        }
        else
        {
            score -= state.cells[ 27 ][ 0 ] * backWeight;
            for ( int i = 18; i < 24; i++ )
            {
                if ( state.cells[ i ][ 1 ] == 2 )
                {
                    score -= state.cells[ i ][ 0 ] * holdingWeight;
                }
            }
        }

        // Subtract for every single checker of the player on a point
        for ( int i = 0; i < 24; i++ )
        {
            if ( state.cells[ i ][ 1 ] == player && state.cells[ i ][ 0 ] == 1 )
            {
                score -= singleBonus;
            }
        }

        // Return the accumulated score
        return score;
    }


    // --------------------------------------------------------------------- //
    static int pipCount( ByteGrid state, int player )
    {
        int score = 0;
        for ( int i = 0; i < 24; i++ )
        {
            if ( state.cells[ i ][ 1 ] == player )
            {
                // Evaluate the distance needed to bear off any remaining checkers
                // on this index location
                if ( player == 1 )
                {
                    score += ( 24 - i ) * state.cells[ i ][ 0 ];
                }
                else
                {
                    score += ( i + 1 ) * state.cells[ i ][ 0 ];
                }
            }
        }

        // Add in the total pips for each checker yet to enter
        // the board
        if ( player == 1 )
        {
            score += state.cells[ 26 ][ 0 ] * 24;
        }
        else
        {
            score += state.cells[ 27 ][ 0 ] * 24;
        }
        return score;
    }


    // --------------------------------------------------------------------- //
    // Adds to the move list every board state that can result from the dice
    // encoded in the roll (bit 0 the player, bits 1-3 and 4-6 the two dice)
    public final ResultCode generateMoves( BoardState board, MoveList moves, int allowedMoves, int diceRoll, boolean secondPass )
    {
        ByteGrid state = (ByteGrid) board;
        int player = ( ( diceRoll & 1 ) == 1 ) ? 1 : 2;
        int dice1 = ( diceRoll >> 1 ) & 0x7;
        int dice2 = ( diceRoll >> 4 ) & 0x7;

        // Verify the validity of the dice roll
        if ( dice1 == 0 && dice2 == 0 )
        {
            return ResultCode.ERROR;
        }

        // Execute a simpler branch of code for the case of a single dice move
        if ( dice1 == 0 || dice2 == 0 )
        {
            int diceValue = dice1;
            if ( diceValue == 0 )
            {
                diceValue = dice2;
            }
            int toGoHome = 0;
            int barIndex = 26;
            int homeIndex = 24;
            if ( player == 2 )
            {
                barIndex = 27;
                homeIndex = 25;
            }

            // Checkers on the bar must enter first, so no other checkers are moved
            if ( state.cells[ barIndex ][ 0 ] > 0 )
            {
                if ( isLegalPoint( state, ( player == 1 ) ? diceValue - 1 : 24 - diceValue, player ) )
                {
                    ByteGrid newState = dequeueBoard();
                    newState.copyFrom( state.cells );
                    moveChecker( newState, barIndex, ( player == 1 ) ? diceValue - 1 : 24 - diceValue, (byte) player );
                    moves.addElement( newState );
                }
                return ResultCode.OK;
            }
            for ( int i = 0; i < 24; i++ )
            {
                if ( state.cells[ i ][ 1 ] == player )
                {
                    if ( isLegalPoint( state, ( player == 1 ) ? i + diceValue : i - diceValue, player ) )
                    {
                        ByteGrid newState = dequeueBoard();
                        newState.copyFrom( state.cells );
                        moveChecker( newState, i, ( player == 1 ) ? i + diceValue : i - diceValue, (byte) player );
                        moves.addElement( newState );
                    }
                    else
                    {
                        // Handle the case where a player bears off checkers
                        if ( allInHomeQuadrant( state, player )
                             && isPathClear( state, i, player, diceValue ) )
                        {
                            ByteGrid newState = dequeueBoard();
                            newState.copyFrom( state.cells );
                            moveChecker( newState, i, homeIndex, (byte) player );
                            moves.addElement( newState );
                        }
                    }
                }
            }
            return ResultCode.OK;
        }

        // Determine based on the dice roll how many moves a player has to make
        int diceMoves = ( dice1 == dice2 ? 2 : 1 );

        // Determine whether the player has checkers on the bar which is used
        // to handle entry into the game before consideration of other moves
        ByteGrid[] moveQueue = new ByteGrid[ 20 ];
        int queueCount = 0;
        boolean enterBar = false;
        ByteGrid enterState1 = null, enterState2 = null;
        int barIndex = 26;
        int homeIndex = 24;
        if ( player == 2 )
        {
            barIndex = 27;
            homeIndex = 25;
        }
        // A double that enters a single checker has its other three moves to play
        boolean enterOne = ( diceMoves == 2 && state.cells[ barIndex ][ 0 ] == 1 );
        if ( state.cells[ barIndex ][ 0 ] > 0 )
        {
            // If the player cannot enter at all, then they do not have the opportunity
            // to make any other moves in the current turn
            if ( !isLegalPoint( state, ( player == 1 ) ? dice1 - 1 : 24 - dice1, player )
                 && !isLegalPoint( state, ( player == 1 ) ? dice2 - 1 : 24 - dice2, player ) )
            {
                return ResultCode.OK;
            }

            // The player must move both remaining dice moves from the bar, if possible
            if ( state.cells[ barIndex ][ 0 ] >= ( diceMoves << 1 ) )
            {
                ByteGrid newState = dequeueBoard();
                newState.copyFrom( state.cells );
                for ( int i = 0; i < diceMoves; i++ )
                {
                    if ( isLegalPoint( state, ( player == 1 ) ? dice1 - 1 : 24 - dice1, player ) )
                    {
                        moveChecker( newState, barIndex, ( player == 1 ) ? dice1 - 1 : 24 - dice1, (byte) player );
                    }
                    if ( isLegalPoint( state, ( player == 1 ) ? dice2 - 1 : 24 - dice2, player ) )
                    {
                        moveChecker( newState, barIndex, ( player == 1 ) ? dice2 - 1 : 24 - dice2, (byte) player );
                    }
                }
                moves.addElement( newState );
                return ResultCode.OK;
            }
            else
            {
                // The player can enter at least one of 2 dice rolls
                // If the player has more than one checker remaining on the bar,
                // enter them with the first die
                if ( state.cells[ barIndex ][ 0 ] > 1 )
                {
                    for ( int k = 0; k < state.cells[ barIndex ][ 0 ]; k++ )
                    {
                        moveChecker( state, barIndex, ( player == 1 ) ? dice1 - 1 : 24 - dice1, (byte) player );
                    }
                }

                // Enter the remaining checker with each die that allows it
                if ( isLegalPoint( state, ( player == 1 ) ? dice1 - 1 : 24 - dice1, player )
                     && isLegalPoint( state, ( player == 1 ) ? dice2 - 1 : 24 - dice2, player ) )
                {
                    enterBar = true;
                    enterState1 = dequeueBoard();
                    enterState2 = dequeueBoard();
                    enterState1.copyFrom( state.cells );
                    enterState2.copyFrom( state.cells );
                    moveChecker( enterState1, barIndex,
                                 ( player == 1 ) ? dice1 - 1 : 24 - dice1, (byte) player );
                    moveChecker( enterState2, barIndex,
                                 ( player == 1 ) ? dice2 - 1 : 24 - dice2, (byte) player );
                }
                else
                {
                    enterBar = true;
                    if ( isLegalPoint( state, ( player == 1 ) ? dice1 - 1 : 24 - dice1, player ) )
                    {
                        enterState1 = dequeueBoard();
                        enterState1.copyFrom( state.cells );
                        moveChecker( enterState1, barIndex,
                                     ( player == 1 ) ? dice1 - 1 : 24 - dice1, (byte) player );
                    }
                    else
                    {
                        enterState2 = dequeueBoard();
                        enterState2.copyFrom( state.cells );
                        moveChecker( enterState2, barIndex,
                                     ( player == 1 ) ? dice2 - 1 : 24 - dice2, (byte) player );
                    }
                }
            }
        }

        // Attempt to bear the last checker off the board
        if ( state.cells[ homeIndex ][ 0 ] == 14 )
        {
            boolean totalMove = false;
            for ( int i = 0; i < 6; i++ )
            {
                int index = ( player == 1 ) ? 23 - i : i;
                if ( state.cells[ index ][ 1 ] == player
                     && state.cells[ index ][ 0 ] == 1 )
                {
                    if ( ( player == 1
                           && ( 24 - index <= dice1 || 24 - index <= dice2 ) )
                         || ( player == 2
                              && ( index < dice1 || index < dice2 ) ) )
                    {
                        totalMove = true;
                        ByteGrid newState = dequeueBoard();
                        newState.copyFrom( state.cells );
                        moveChecker( newState, index, homeIndex, (byte) player );
                        moves.addElement( newState );
                        break;
                    }
                }
            }
            if ( totalMove )
            {
                return ResultCode.OK;
            }
        }

        // First attempt to move the player's checkers by the preferred move
        // which is dice 1
        if ( ( enterBar == false || enterState2 != null ) && enterOne == false )
        {
            // Continue from the board in which the checker entered with dice 2
            if ( enterState2 != null )
            {
                copyBoard( enterState2, state );
            }

            for ( int i = 0; i < 24; i++ )
            {
                if ( state.cells[ i ][ 1 ] == player )
                {
                    // If the checker can be moved with this dice roll then continue
                    if ( isLegalPoint( state, ( player == 1 ) ? i + dice1 : i - dice1, player ) )
                    {
                        ByteGrid newState = dequeueBoard();
                        newState.copyFrom( state.cells );
                        moveChecker( newState, i, ( player == 1 ) ? i + dice1 : i - dice1, (byte) player );

                        // After an entry from the bar this move completes the turn
                        if ( enterBar == true ) // This condition takes care of multiple checkers as well
                        {
                            moves.addElement( newState );
                            allowedMoves++;
                        }
                        else
                        {
                            moveQueue[ queueCount ] = newState;
                            queueCount++;
                        }
                    }
                    else
                    {
                        // Handle the case where a player bears off checkers
                        if ( allInHomeQuadrant( state, player )
                             && isPathClear( state, i, player, dice1 ) )
                        {
                            ByteGrid newState = dequeueBoard();
                            newState.copyFrom( state.cells );
                            moveChecker( newState, i, homeIndex, (byte) player );
                            if ( enterBar == true )
                            {
                                moves.addElement( newState );
                                allowedMoves++;
                            }
                            else
                            {
                                moveQueue[ queueCount ] = newState;
                                queueCount++;
                            }
                        }
                    }
                }
            }
        }

        // For a double, build the remaining move sequences
        if ( diceMoves == 2 )
        {
            if ( enterState1 != null )
            {
                enqueue( enterState1 );
            }
            if ( enterOne == true )
            {
                // The entry from the bar is the first move of the double
                moveQueue[ queueCount ] = enterState2;
                queueCount++;
            }
            else if ( enterState2 != null )
            {
                enqueue( enterState2 );
            }

            // Borrow the two board members to store the prospective move states
            // as they are not used
            enterState1 = dequeueBoard();
            enterState2 = dequeueBoard();

            // Apply the second move to each queued state
            for ( int i = 0; i < queueCount; i++ )
            {
                ByteGrid state1 = moveQueue[ i ];
                for ( int j = 0; j < 24; j++ )
                {
                    if ( state1.cells[ j ][ 1 ] == player )
                    {
                        if ( isLegalPoint( state1, ( player == 1 ) ? j + dice1 : j - dice1, player )
                             || ( allInHomeQuadrant( state1, player ) && isPathClear( state1, j, player, dice2 ) ) )
                        {
                            // Create a copy of the parent state that represented the first move
                            copyBoard( state1, enterState1 );

                            // Perform the second move
                            if ( isLegalPoint( state1, ( player == 1 ) ? j + dice1 : j - dice1, player ) )
                            {
                                moveChecker( enterState1, j, ( player == 1 ) ? j + dice1 : j - dice1, (byte) player );
                            }
                            else
                            {
                                moveChecker( enterState1, j, homeIndex, (byte) player );
                                if ( enterState1.cells[ homeIndex ][ 0 ] == 15 )
                                {
                                    moves.addElement( new ByteGrid( 28, 2, enterState1.cells ) );
                                    allowedMoves++;
                                }
                            }

                            // Build a simple 3 move sequence
                            for ( int k = 0; k < 24; k++ )
                            {
                                // Verify whether the checker can be moved or if the player can bear off checkers
                                if ( enterState1.cells[ k ][ 1 ] == player
                                     && ( isLegalPoint( enterState1, ( player == 1 ) ? k + dice1 : k - dice1, player )
                                          || ( allInHomeQuadrant( enterState1, player ) && isPathClear( enterState1, k, player, dice2 ) ) ) )
                                {
                                    // Create a copy of the board at the end of move 2
                                    copyBoard( enterState1, enterState2 );

                                    // Perform the third move
                                    if ( isLegalPoint( enterState1, ( player == 1 ) ? k + dice1 : k - dice1, player ) )
                                    {
                                        moveChecker( enterState2, k, ( player == 1 ) ? k + dice1 : k - dice1, (byte) player );
                                    }
                                    else
                                    {
                                        moveChecker( enterState2, k, homeIndex, (byte) player );
                                        if ( enterState2.cells[ homeIndex ][ 0 ] == 15 )
                                        {
                                            moves.addElement( new ByteGrid( 28, 2, enterState2.cells ) );
                                            allowedMoves++;
                                        }
                                    }

                                    // Build the 4 move sequence
                                    for ( int l = 0; l < 24; l++ )
                                    {
                                        if ( enterState2.cells[ l ][ 1 ] == player
                                             && ( isLegalPoint( enterState2, ( player == 1 ) ? l + dice1 : l - dice1, player )
                                                  || ( allInHomeQuadrant( enterState2, player ) && isPathClear( enterState2, l, player, dice2 ) ) ) )
                                        {
                                            // Have to dynamically create this node as it needs to be stored in the result set
                                            // of possible moves
                                            ByteGrid finalState = new ByteGrid( 28, 2, enterState2.cells );

                                            // Perform the final move
                                            if ( isLegalPoint( enterState2, ( player == 1 ) ? l + dice1 : l - dice1, player ) )
                                            {
                                                moveChecker( finalState, l, ( player == 1 ) ? l + dice1 : l - dice1, (byte) player );
                                            }
                                            else
                                            {
                                                moveChecker( finalState, l, homeIndex, (byte) player );
                                            }

                                            // Add this node to the list of possible moves
                                            moves.addElement( finalState );

                                            // Limit the number of generated moves
                                            allowedMoves++;
                                            if ( allowedMoves >= 150 )
                                            {
                                                // Release all of the generated nodes prior to return
                                                for ( int m = 0; m < queueCount; m++ )
                                                {
                                                    if ( moveQueue[ m ] != null )
                                                    {
                                                        enqueue( moveQueue[ m ] );
                                                        moveQueue[ m ] = null;
                                                    }
                                                }
                                                enqueue( enterState1 );
                                                enqueue( enterState2 );
                                                return ResultCode.OK;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // If no first move was queued, start the second move from the board
            // after the entry with dice 1 or from the original board
            if ( queueCount == 0 && ( enterBar == false || enterState1 != null ) )
            {
                ByteGrid state1 = dequeueBoard();
                if ( enterBar == true )
                {
                    copyBoard( enterState1, state1 );
                }
                else
                {
                    copyBoard( state, state1 );
                }
                moveQueue[ queueCount ] = state1;
                queueCount++;
            }

            // Use dice 2 for the second move
            for ( int i = 0; i < queueCount; i++ )
            {
                ByteGrid state2 = moveQueue[ i ];
                for ( int j = 0; j < 24; j++ )
                {
                    if ( state2.cells[ j ][ 1 ] == player )
                    {
                        if ( isLegalPoint( state2, ( player == 1 ) ? j + dice2 : j - dice2, player ) )
                        {
                            ByteGrid finalState = dequeueBoard();
                            finalState.copyFrom( state2.cells );
                            moveChecker( finalState, j, ( player == 1 ) ? j + dice2 : j - dice2, (byte) player );
                            moves.addElement( finalState );
                        }
                        else
                        {
                            if ( allInHomeQuadrant( state2, player )
                                 && isPathClear( state2, j, player, dice2 ) )
                            {
                                ByteGrid finalState = dequeueBoard();
                                finalState.copyFrom( state2.cells );
                                moveChecker( finalState, j, homeIndex, (byte) player );
                                moves.addElement( finalState );
                            }
                        }
                    }
                }
            }

            // Playing the dice in the reverse order can result in other
            // moves, so recompute the possibilities
            for ( int i = 0; i < queueCount; i++ )
            {
                if ( moveQueue[ i ] != null )
                {
                    enqueue( moveQueue[ i ] );
                }
            }

            // Reset the queue count
            queueCount = 0;

            // Without an entry from the bar, queue the first moves made with dice 2
            if ( enterBar == false )
            {
                ByteGrid state2 = null;
                for ( int i = 0; i < 24; i++ )
                {
                    if ( state.cells[ i ][ 1 ] == player )
                    {
                        if ( isLegalPoint( state, ( player == 1 ) ? i + dice2 : i - dice2, player ) )
                        {
                            state2 = dequeueBoard();
                            state2.copyFrom( state.cells );
                            moveChecker( state2, i, ( player == 1 ) ? i + dice2 : i - dice2, (byte) player );
                            moveQueue[ queueCount ] = state2;
                            queueCount++;
                        }
                        else
                        {
                            if ( allInHomeQuadrant( state, player )
                                 && isPathClear( state, i, player, dice2 ) )
                            {
                                state2 = dequeueBoard();
                                state2.copyFrom( state.cells );
                                state2 = new ByteGrid( 28,
                                                       2, state.cells );
                                moveChecker( state2, i, homeIndex, (byte) player );
                                moveQueue[ queueCount ] = state2;
                                queueCount++;
                            }
                        }
                    }
                }
            }

            // Now attempt to move one of the player's checkers by dice roll 2
            // and then again by diceroll 1
            for ( int i = 0; i < queueCount; i++ )
            {
                ByteGrid state2 = moveQueue[ i ];
                for ( int j = 0; j < 24; j++ )
                {
                    if ( state2.cells[ j ][ 1 ] == player )
                    {
                        if ( isLegalPoint( state2, ( player == 1 ) ? j + dice1 : j - dice1, player ) )
                        {
                            ByteGrid finalState = dequeueBoard();
                            finalState.copyFrom( state2.cells );
                            moveChecker( finalState, j, ( player == 1 ) ? j + dice1 : j - dice1, (byte) player );
                            moves.addElement( finalState );
                        }
                        else
                        {
                            if ( allInHomeQuadrant( state2, player )
                                 && isPathClear( state2, j, player, dice1 ) )
                            {
                                ByteGrid finalState = dequeueBoard();
                                finalState.copyFrom( state2.cells );
                                moveChecker( finalState, j, homeIndex, (byte) player );
                                moves.addElement( finalState );
                            }
                        }
                    }
                }
            }
        }

        // Restore the saved moves and additional board states to the queue
        for ( int i = 0; i < queueCount; i++ )
        {
            if ( moveQueue[ i ] != null )
            {
                enqueue( moveQueue[ i ] );
            }
        }

        if ( enterState1 != null )
        {
            enqueue( enterState1 );
        }
        if ( enterState2 != null )
        {
            enqueue( enterState2 );
        }

        return ResultCode.OK;
    }


    // --------------------------------------------------------------------- //
    // Determines whether the point can be occupied by a checker of the
    // player represented by the integer indicator code
    private static boolean isLegalPoint( ByteGrid state, int pointIndex, int player )
    {
        // Verify that the point is not out of bounds
        if ( pointIndex < 0 || pointIndex >= 24 )
        {
            return false;
        }

        // Checkers can be moved if the point is empty or contains a single
        // checker of an opposing player or if it already contains checkers
        // of the player who owns this
        if ( state.cells[ pointIndex ][ 0 ] == 0 )
        {
            return true;
        }
        else if ( state.cells[ pointIndex ][ 0 ] == 1
                  && state.cells[ pointIndex ][ 1 ] != player )
        {
            return true;
        }
        else if ( state.cells[ pointIndex ][ 1 ] == player )
        {
            return true;
        }
        return false;
    }


    // --------------------------------------------------------------------- //
    private static void copyBoard( ByteGrid from, ByteGrid to )
    {
        for ( int i = 0; i < 28; i++ )
        {
            to.cells[ i ][ 0 ] = from.cells[ i ][ 0 ];
            to.cells[ i ][ 1 ] = from.cells[ i ][ 1 ];
        }
    }


    // --------------------------------------------------------------------- //
    private static void moveChecker( ByteGrid state, int fromIndex, int toIndex, byte player )
    {
        state.cells[ fromIndex ][ 0 ]--;
        if ( state.cells[ fromIndex ][ 0 ] == 0 )
        {
            state.cells[ fromIndex ][ 1 ] = 0;
        }

        // A single opposing checker on the target point is sent to its bar
        if ( state.cells[ toIndex ][ 0 ] == 0
             || state.cells[ toIndex ][ 1 ] == player )
        {
            state.cells[ toIndex ][ 0 ]++;
        }
        else if ( state.cells[ toIndex ][ 0 ] == 1
                  && state.cells[ toIndex ][ 1 ] != player )
        {
            if ( player == 1 )
            {
                state.cells[ 27 ][ 0 ]++;
            }
            else
            {
                state.cells[ 26 ][ 0 ]++;
            }
        }
        else
        {
            return;
        }
        state.cells[ toIndex ][ 1 ] = player;
    }


    // --------------------------------------------------------------------- //
    private static boolean allInHomeQuadrant( ByteGrid state, int player )
    {
        if ( player == 1 )
        {
            for ( int i = 0; i < 18; i++ )
            {
                if ( state.cells[ i ][ 1 ] == player )
                {
                    return false;
                }
            }
        }
        else
        {
            for ( int i = 6; i < 24; i++ )
            {
                if ( state.cells[ i ][ 1 ] == player )
                {
                    return false;
                }
            }
        }
        return true;
    }


    // --------------------------------------------------------------------- //
    private static boolean isPathClear( ByteGrid state, int fromPoint, int player, int dice )
    {
        if ( player == 1 )
        {
            if ( ( fromPoint + dice ) == 24 )
            {
                return true;
            }
            else if ( fromPoint == 18 || ( fromPoint + dice ) < 24 )
            {
                return false;
            }

            for ( int i = 18; i < fromPoint; i++ )
            {
                if ( state.cells[ i ][ 0 ] > 0
                     && state.cells[ i ][ 1 ] == 1 )
                {
                    return false;
                }
            }
        }
        else
        {
            if ( ( fromPoint - dice ) == -1 )
            {
                return true;
            }
            else if ( fromPoint == 5 || ( fromPoint - dice ) > -1 )
            {
                return false;
            }

            for ( int i = ( fromPoint + 1 ); i < 6; i++ )
            {
                if ( state.cells[ i ][ 0 ] > 0
                     && state.cells[ i ][ 1 ] == 2 )
                {
                    return false;
                }
            }
        }
        return true;
    }

}
