/*
 * Keeps a fixed-capacity list of user names in a UserData and restores it from Preferences through
 * the PersistentState hooks. loadState reads back only numUsers, currentUser and the single name
 * at the current slot. addUser appends a name and makes it current; if an equal name is already
 * present, it moves that name to the end instead of storing it twice. findUser and isValidIndex
 * limit every lookup to the first numUsers slots. getEncodedUserName gives a 'U'-prefixed form of
 * a name with spaces, quotes, ampersands and angle brackets replaced.
 */
package com.drarolix.boardgames;

import unnamed.Game;
import unnamed.PersistentState;
import unnamed.Preferences;
import unnamed.ResultCode;

public final class UserList extends PersistentState
{

    public UserData m_data;

    UserList( Game caller )
    {
        super( caller );
        m_data = new UserData();
    }

    protected final ResultCode resetState()
    {
        m_data.currentUser = -1;
        return ResultCode.OK;
    }

    protected final ResultCode loadState( Preferences index )
    {
        // At depth 0, currentUser is reset to -1 before the keys are read.
        if( index.getDepth() == 0 )
        {
            resetState();
        }
        m_data.numUsers = index.getShort( "numUsers", m_data.numUsers, ( short )0 );
        m_data.currentUser = index.getShort( "currentUser", m_data.currentUser, ( short )-1 );
        // With no current user the name is read into slot 0, so the index into names is never -1.
        short slot = ( m_data.currentUser == -1 ) ? ( short )0 : m_data.currentUser;
        m_data.names[slot] = index.getString( "userName", m_data.names[slot], "" );
        return ResultCode.OK;
    }

    public final short addUser( String user )
    {
        //size check
        if( user.length() >= MathUtil.fieldCount )
        {
            return -1;
        }
        // A full list still accepts a name it already holds, because that name is moved rather
        // than added.
        if( m_data.numUsers >= MathUtil.stateVersion && findUser( user ) == -1 )
        {
            return -1;
        }
        //duplicates check
        if( findUser( user ) != -1 )
        {
            short i = findUser( user );
            if( isValidIndex( i ) && m_data.numUsers <= MathUtil.stateVersion )
            {
                for( short k = ( short )( i + 1 ); k < m_data.numUsers; ++k )
                {
                    m_data.names[k - 1] = m_data.names[k];
                }
                // A current user stored after the removed slot moves down with its name, so
                // currentUser still points at the same person.
                if( m_data.currentUser > i )
                {
                    m_data.currentUser = ( short )( m_data.currentUser - 1 );
                }
                m_data.numUsers = ( short )( m_data.numUsers - 1 );
            }
        }
        // The name is appended at slot numUsers, and that index becomes both the return value and
        // the current user.
        m_data.names[m_data.numUsers] = user;
        short retIndex = m_data.numUsers++;
        m_data.currentUser = retIndex;
        return retIndex;
    }

    /**
     * True only for 0 <= index < numUsers.
     */
    private boolean isValidIndex( short index )
    {
        if( index < m_data.numUsers && index >= 0 )
        {
            return true;
        }
        return false;
    }

    /**
     * Stores the index as given; readers such as getUserName check it against the count.
     */
    public final void setCurrentUser( short index )
    {
        m_data.currentUser = index;
    }

    public final boolean getUserName( short index, StringBuffer output )
    {
        if( !isValidIndex( index ) )
        {
            return false;
        }
        // The output is cleared first, so it ends up holding only the name; on false it is left
        // untouched.
        output.delete( 0, output.length() );
        output.append( m_data.names[index] );
        return true;
    }

    public final boolean getEncodedUserName( short index, StringBuffer output )
    {
        StringBuffer unencoded = new StringBuffer();
        if( getUserName( index, unencoded ) )
        {
            encodeName( unencoded.toString(), output );
            return true;
        }
        return false;
    }

    /**
     * The output always starts with 'U'. Characters above U+007F are dropped, and space, &, double
     * quote, single quote, < and > become '_', so "Ann Lee" becomes "UAnn_Lee".
     */
    private static void encodeName( String input, StringBuffer output )
    {
        int length = input.length();
        output.delete( 0, output.length() );
        output.append( 'U' );
        for( int i = 0; i < length; ++i )
        {
            char ch;
            if( ( ch = input.charAt( i ) ) <= '\u007f' )
            {
                if( ch == ' ' || ch == '&' || ch == '\"' || ch == '\'' || ch == '<' || ch == '>' )
                {
                    output.append( '_' );
                }
                else
                {
                    output.append( ch );
                }
            }
        }
    }

    public final boolean clearUsers()
    {
        // Blanks every slot up to capacity, not only the first numUsers.
        for( short i = 0; i < MathUtil.stateVersion; ++i )
        {
            m_data.names[i] = "";
        }
        m_data.currentUser = -1;
        m_data.numUsers = 0;
        return true;
    }

    /**
     * Linear search using exact, case-sensitive equality; returns the first match or -1.
     */
    public final short findUser( String name )
    {
        for( short i = 0; i < m_data.numUsers; ++i )
        {
            if( m_data.names[i].equals( name ) )
            {
                return i;
            }
        }
        return -1;
    }

}
