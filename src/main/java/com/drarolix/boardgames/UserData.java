/*
 * Holds the user names in MathUtil.stateVersion slots, plus the current index and the count.
 */
package com.drarolix.boardgames;

public final class UserData
{

    public String names[];
    public short currentUser;
    public short numUsers;

    public UserData()
    {
        names = new String[MathUtil.stateVersion];
    }
}
