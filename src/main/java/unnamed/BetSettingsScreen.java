/*
 * Backgammon match-settings dialog that copies the shared GameSettings into its controls when
 * loaded and writes them back when confirmed. The stake list (item 2013) maps indices 0 to 8 onto
 * 1, 3, 5, 10, 15, 25, 50, 75 and 100 points, in the same order in loadForm, both confirm paths
 * and refreshLayout. Items 2011 and 2012 hold the doubling cube and Crawford toggles. On confirm,
 * a change made while a match is in progress goes out as event 1310 instead of being applied;
 * otherwise refreshLayout stores the values and closes the dialog.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class BetSettingsScreen extends ActionSpot
{
    /**
     * Runs when the dialog is left and redraws the bottom-left icon through the GameCore held in
     * this.game; it always reports OK.
     */
    protected final ResultCode onLeave()
    {
        ((GameCore)(this.game)).drawBottomLeftIcon();
        return (ResultCode.OK);
    }
    
    public final ResultCode loadForm(int formId, Object data)
    {
        ResultCode statusCode;
        // If the base form fails to load, its error is returned before any settings are read, so
        // no controls are filled.
        if((statusCode = super.loadForm(formId, data)).isError())
            return (statusCode);
        
        FormManager forms = (FormManager)this.getForm(14);
        // Settings are reached through form 14's manager as form 1190; any cast failure here
        // surfaces as an exception, not as a ResultCode.
        GameSettings settings = ((GameProgress)forms.findForm(1190)).settings;
        
        // The label always shows the stored point count, even when it is not in the list; for
        // example, 25 selects index 5 and shows "25".
        String stakeString = new StringBuffer().append("").append(settings.backgammon.pointsToWin).toString();
        switch(settings.backgammon.pointsToWin)
        {
            case 1:
                setItemInt(2013, 0);
                break;
            case 3:
                setItemInt(2013, 1);
                break;
            case 5:
                setItemInt(2013, 2);
                break;
            case 10:
                setItemInt(2013, 3);
                break;
            case 15:
                setItemInt(2013, 4);
                break;
            case 25:
                setItemInt(2013, 5);
                break;
            case 50:
                setItemInt(2013, 6);
                break;
            case 75:
                setItemInt(2013, 7);
                break;
            case 100:
                setItemInt(2013, 8);
                break;
            // An unlisted value such as 7 selects index 0 (the 1-point entry) but still shows "7",
            // because the string was built before the switch.
            default:
                setItemInt(2013, 0);
                stakeString = new StringBuffer().append("").append(settings.backgammon.pointsToWin).toString();
                break;
        }
        setItemString(2013, stakeString);
        // Boolean settings are stored in the controls as 1 for true and 0 for false; the confirm
        // paths compare with == 1 on the way back.
        setItemInt(1241, settings.hintsAvailable ? 1 : 0);
        setItemInt(1243, settings.oneTouchControls ? 1 : 0);
        setItemInt(1242, settings.validMoveHighlight ? 1 : 0);
        setItemInt(2011, settings.backgammon.doublingCube ? 1 : 0);
        setItemInt(2012, settings.backgammon.crawfordRule ? 1 : 0);
        
        return (ResultCode.OK);
    }
    
    /**
     * Control state changes are never consumed here and always fall through as IGNORED.
     */
    protected final ResultCode handleState(ControlEvent state)
    {
        ResultCode result = ResultCode.IGNORED;
        
        return (result);
    }
    
    protected final ResultCode handleKey(CharEvent key)
    {
        // Character 27 is the ASCII escape key, which closes the dialog without saving anything.
        if(key.ch == 27)
        {
            this.close();
            return (ResultCode.HANDLED);
        }
        
        return (ResultCode.IGNORED);
    }
    
    /**
     * Command 1 confirms, command 2 cancels, and command 2013 comes from the stake list; every
     * other code returns IGNORED.
     */
    public final ResultCode handleCommand(Notification command)
    {
        ResultCode result = ResultCode.IGNORED;
        
        FormManager forms = (FormManager)this.getForm(14);
        GameApp game = ((GameCore)getForm(1));
        // Settings come from form 14's manager, while the in-match check below uses the forms of
        // game.renderer.
        GameSettings settings = ((GameProgress)forms.findForm(1190)).settings;
        GameProgress tinyProgress = (GameProgress)game.renderer.forms.findForm(1190);
        TurnManager tinyRenderer = (TurnManager)game.renderer.forms.findForm(1010);
        
        CommandEvent commandEvent;
        String value;
        boolean valueChanged;
        
        valueChanged = false;
            
        switch (command.code)
        {
            case 1:
                // Each toggle counts as changed when the stored flag differs from its control
                // being 1.
                valueChanged = (settings.backgammon.doublingCube != (getItemValue(2011) == 1));
                valueChanged |= (settings.backgammon.crawfordRule != (getItemValue(2012) == 1));
                // The stake is compared only when neither toggle changed, because one change
                // already makes valueChanged true.
                if(valueChanged == false)
                    switch(this.getItemValue(2013))
                    {
                        case 0:
                            valueChanged |= (settings.backgammon.pointsToWin != 1);
                            break;
                        case 1:
                            valueChanged |= (settings.backgammon.pointsToWin != 3);
                            break;
                        case 2:
                            valueChanged |= (settings.backgammon.pointsToWin != 5);
                            break;
                        case 3:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)10);
                            break;
                        case 4:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)15);
                            break;
                        case 5:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)25);
                            break;
                        case 6:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)50);
                            break;
                        case 7:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)75);
                            break;
                        case 8:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)100);
                            break;
                    }
                
                // A change goes through event 1310 only when form 1010 exists or toScreenX accepts
                // the current game type; the RollHandler and this screen's id go with the event,
                // and the settings stay as they are.
                if(valueChanged == true && (tinyRenderer != null || tinyProgress.toScreenX(tinyProgress.getCurrentGameType())))
                {
                    game.renderer.forms.dispatchEvent(1310, new RollHandler(), new Integer(this.getScreenId()));
                }
                else
                    this.refreshLayout();
                
                result = ResultCode.HANDLED;
                break;
            case 2:
                this.close();
                result = ResultCode.HANDLED;
                break;
            case 2013:
                // Codes of 2013 are assumed to be CommandEvents, so the cast fails for any other
                // notification type with that code.
                commandEvent = (CommandEvent)command;
                // Only the label text is updated here; the stored settings change later, on
                // confirm.
                switch(commandEvent.column)
                {
                    case 0:
                        value = "1";
                        break;
                    case 1:
                        value = "3";
                        break;
                    case 2:
                        value = "5";
                        break;
                    case 3:
                        value = "10";
                        break;
                    case 4:
                        value = "15";
                        break;
                    case 5:
                        value = "25";
                        break;
                    case 6:
                        value = "50";
                        break;
                    case 7:
                        value = "75";
                        break;
                    case 8:
                        value = "100";
                        break;
                    // A column outside 0 to 8 shows "1", which matches index 0.
                    default:
                        value = "1";
                        break;
                }
                this.setItemString(2013, value);
                break;
        }
        
        return (result);
    }
    
    /**
     * Copies all three controls into the shared settings and then closes the dialog, so it must
     * run only after the controls hold the values to keep.
     */
    public final void refreshLayout()
    {
        FormManager forms = (FormManager)this.getForm(14);
        GameApp game = ((GameCore)getForm(1));
        GameSettings settings = ((GameProgress)forms.findForm(1190)).settings;
        game.renderer.forms.findForm(1190);
    
        settings.backgammon.doublingCube = (getItemValue(2011) == 1);
        settings.backgammon.crawfordRule = (getItemValue(2012) == 1);
        // With an index outside 0 to 8 the stored point count is left as it was, while the two
        // toggles are still written.
        switch(this.getItemValue(2013))
        {
            case 0:
                settings.backgammon.pointsToWin = 1;
                break;
            case 1:
                settings.backgammon.pointsToWin = 3;
                break;
            case 2:
                settings.backgammon.pointsToWin = 5;
                break;
            case 3:
                // All listed stakes are at most 100, so the byte casts keep their values
                // unchanged.
                settings.backgammon.pointsToWin = (byte)10;
                break;
            case 4:
                settings.backgammon.pointsToWin = (byte)15;
                break;
            case 5:
                settings.backgammon.pointsToWin = (byte)25;
                break;
            case 6:
                settings.backgammon.pointsToWin = (byte)50;
                break;
            case 7:
                settings.backgammon.pointsToWin = (byte)75;
                break;
            case 8:
                settings.backgammon.pointsToWin = (byte)100;
                break;
        }

        this.close();
    }
    
    /**
     * Ending the screen just closes it, with no write-back.
     */
    public final void onEnd()
    {
        this.close();
    }
    
    /**
     * Handles the same confirm logic for event ids: 1073 cancels and 1074 confirms, like commands
     * 2 and 1.
     */
    protected final ResultCode handleEvent(Command2 event)
    {
        ResultCode result = ResultCode.IGNORED;
        
        this.getForm(14);
        GameApp game = ((GameCore)getForm(1));
        GameProgress tinyProgress = (GameProgress)game.renderer.forms.findForm(1190);
        // Unlike handleCommand, the settings here come from the renderer's form 1190, the same
        // object used for the in-match test.
        GameSettings settings = tinyProgress.settings;
        TurnManager tinyRenderer = (TurnManager)game.renderer.forms.findForm(1010);
        
        boolean valueChanged;
        
        valueChanged = false;
            
        switch (event.id)
        {
            case 1073:
                this.close();
                result = ResultCode.HANDLED;
                break;
            case 1074:
                valueChanged = (settings.backgammon.doublingCube != (getItemValue(2011) == 1));
                valueChanged |= (settings.backgammon.crawfordRule != (getItemValue(2012) == 1));
                if(valueChanged == false)
                    switch(this.getItemValue(2013))
                    {
                        case 0:
                            valueChanged |= (settings.backgammon.pointsToWin != 1);
                            break;
                        case 1:
                            valueChanged |= (settings.backgammon.pointsToWin != 3);
                            break;
                        case 2:
                            valueChanged |= (settings.backgammon.pointsToWin != 5);
                            break;
                        case 3:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)10);
                            break;
                        case 4:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)15);
                            break;
                        case 5:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)25);
                            break;
                        case 6:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)50);
                            break;
                        case 7:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)75);
                            break;
                        case 8:
                            valueChanged |= (settings.backgammon.pointsToWin != (byte)100);
                            break;
                    }
                
                // The same routing rule as for command 1 applies: a change during a match is sent
                // as event 1310, and anything else goes to refreshLayout.
                if(valueChanged == true && (tinyRenderer != null || tinyProgress.toScreenX(tinyProgress.getCurrentGameType())))
                {
                    game.renderer.forms.dispatchEvent(1310, new RollHandler(), new Integer(this.getScreenId()));
                }
                else
                    this.refreshLayout();
                
                result = ResultCode.HANDLED;
                break;
        }
        
        return (result);
    }
}
