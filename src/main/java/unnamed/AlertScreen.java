/*
 * Drives one alert dialog that is reused for several prompts, with getScreenId() choosing what
 * each confirm, cancel or close command does. handleEvent either acts at once or, for the load and
 * save prompts, sets a countdown field and starts frame timing. Acting at once covers closing the
 * dialog, refreshing another form, or opening the exit or player-setup screen. onEnter, called on
 * each update, counts that field down and then loads or saves through the progress form found as
 * 1190, switches to the title screen when needed and ends frame timing. loadVisible closes the
 * dialog at depth 0 for every screen id except 1230.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

/**
* Alert dialog screen.
*/
public class AlertScreen extends FormScreen
{
    /**
     * Countdowns for the deferred load (ok) and save (cancel) work. -1 is idle and handleEvent
     * sets 1. onEnter turns 1 into 0 on one pass and runs the work on the next, then resets the
     * field to -1.
     */
    private int okCountdown = -1;
    private int cancelCountdown = -1;

    /**
     * Set the textual name of the form.
     */
    public AlertScreen()
    {
        setTypeName("frmAlert");
    }

    /**
     * Logic handling state change events for this screen.
     * 
     * @param command handling logic event
     * @return ResultCode.HANDLED
     */
    protected ResultCode handleState(final ControlEvent command)
    {
        // Only a RELEASE state change pauses drawing, but every state type still returns HANDLED.
        if (command.type == ControlType.RELEASE)
        {
            view.pauseDrawing();
        }
        return ResultCode.HANDLED;
    }

    /** {@inheritDoc} */
    protected ResultCode onLeave()
    {
    	((GameCore) app).drawBottomLeftIcon();
        return ResultCode.OK;
    }
    
    /** {@inheritDoc} */
    public ResultCode loadForm(final int screenId, final Object param)
    {
        super.loadForm(screenId, param);
        setTypeName("frmAlert");
       
        return ResultCode.OK;
    }

    /**
    * Command handling logic for this screen.
    * 
    * @param command {@inheritDoc}
    * @return {@inheritDoc}
    */
    protected ResultCode handleEvent(final Command2 command)
    {
        GameProgress gameState;
        TurnManager game;
        ResultCode res = ResultCode.IGNORED;
        switch (command.id)
        {
        // Both command ids share one path. Screen 9000 first refreshes the layout of form 1010
        // when that form exists.
        case 1074:
        case 1076:
            switch (getScreenId())
            {
                case 9000:
                    if ((game = (TurnManager) Game.getForms().findForm(1010)) != null)
                    {
                        ((ReversiScreen) game).refreshLayout();
                    }
                    break;
                default:
                    break;
            }
        {
            	// This bare block runs after the inner switch for every screen id, so these two
            	// commands always close the dialog.
            	close();
            res = ResultCode.HANDLED;
        	}
            break;
        case 1070:
            switch (getScreenId())
            {
                case 10002:                    
                    Object userData = getUserData();

                    // The flag is compared by reference with Boolean.TRUE, so only that instance
                    // shows the demo link. Null or any other value dispatches the exit screen as
                    // form 10001.
                    if ((userData != null) && (userData == Boolean.TRUE))
                    {
                    	((GameCore) app).showDemoLink();
                    }
                    else
                    {
                    	app.renderer.forms.dispatchEvent(10001,
                                new ExitScreen(), null);
                    }			
                	
                	
                    res = ResultCode.HANDLED;
                    break;
                // Resets the progress form: refreshes its layout, calls toScreenY for 0 through 6,
                // reloads player names, flushes storage and hides form 1000. The cast result is
                // used without a null check, so form 1190 must be loaded.
                case 10060:
                    gameState = (GameProgress) app.renderer.forms.findForm(1190);
                    gameState.refreshLayout();
                    for (int i = 0; i < 7; i++)
                    {
                        gameState.toScreenY(i);

                    }
                    gameState.initPlayerNames();
                    ArchiveFactory.flush();
                    app.renderer.forms.hideForm(1000);
                    res = ResultCode.HANDLED;                    
                    break;
                // The load prompt does no work here. It sets okCountdown so onEnter performs the
                // load two passes later, and onEnter also ends the frame timing started here.
                case 1220:
                    ((GameCore) app).beginFrameTiming();
                    okCountdown = 1;
                    res = ResultCode.HANDLED;
                    break;
                // Like the load case, this defers the save to onEnter through cancelCountdown.
                case 1230:
                    ((GameCore) app).beginFrameTiming();
                    cancelCountdown = 1;
                    res = ResultCode.HANDLED;
                    break;
                default:
                    break;
            }
            break;
        case 1071:
            switch (getScreenId())
            {
                // Form 1010's player count is passed to the progress form. Player setup is then
                // dispatched as form 1260 before the lookup, so findForm returns the new screen to
                // mark dirty.
                case 1230:
                    gameState = (GameProgress) app.renderer.forms.findForm(1190);
                    game = (TurnManager) app.renderer.forms.findForm(1010);
                    if (gameState != null && game != null)
                    {
                        gameState.toScreenY(game.getPlayerCount());
                    }
                	Game.getForms().dispatchEvent(1260,
                            new PlayerSetupScreen(), null);
        			PlayerSetupScreen slots = ((PlayerSetupScreen) Game.getForms().findForm(1260));
        			slots.dirty = true;
                    break;
                default:
                    break;
            }
            // Command 1071 closes the dialog for every screen id, after any screen-specific step.
            close();
            res = ResultCode.HANDLED;
            break;
        default:
            break;
        }
        // The feedback sound is played once here for any case that set HANDLED, so ignored
        // commands stay silent.
        if (res == ResultCode.HANDLED)
        {
            app.menu.play(4000);
        }
        return res;
    }

    /**
     * Per-update logic for this screen; runs the pending load or save once
     * its countdown has elapsed.
     * 
     * @return {@inheritDoc}
     */
    protected ResultCode onEnter()
    {
    	GameApp owner;
    	GameProgress gameState;
    	TurnManager game;
    	// Example: okCountdown set to 1 by command 1070 becomes 0 on this pass. The load runs on
    	// the next pass, after which the field is -1 and both branches are skipped.
    	if (okCountdown > 0)
        {
            --okCountdown;
        }
        else if (okCountdown == 0)
        {
        	owner = ((GameCore) getForm(1));
        	gameState = ((GameProgress) owner.renderer.forms.findForm(1190));
            game = ((TurnManager) owner.renderer.forms.findForm(1010));
            // With the progress form present, the game is loaded for the player count and every
            // form but 1190 is hidden. The title screen is then dispatched as 1000, trophies are
            // checked, and the profile is saved and flushed.
            if (gameState != null)
            {
                gameState.loadGame(game.getPlayerCount());
                owner.renderer.forms.hideFormExcept(1190, false);
                owner.renderer.forms.dispatchEvent(1000,
                        new TitleScreen(), null);
                ((GameProgress) Game.getForms().findForm(1190)).checkTrophies();
                gameState.saveProfile();
                ArchiveFactory.flush();
            }

            ((GameCore) app).endFrameTiming();
            // Frame timing ends and the countdown returns to idle whether or not the load ran.
            okCountdown = -1;
        }
        if (cancelCountdown > 0)
        {
            --cancelCountdown;
        }
        else if (cancelCountdown == 0)
        {
	    	FormScreen hform = this;
	    	GameCore core;

            // err starts as ERROR, so a missing progress or game form is handled like a failed
            // save.
            ResultCode err = ResultCode.ERROR;
            core = ((GameCore) getForm(1));
            gameState = ((GameProgress) core.renderer.forms.findForm(1190));
            game = ((TurnManager) core.renderer.forms.findForm(1010));

            if (gameState != null && game != null)
            {
                err = gameState.saveGame(game.getPlayerCount(),
                        true);
            }
            // A successful save only closes this dialog. A failure hides every form but 1190 and
            // returns to the title screen.
            if (!err.isError())
            {
                hform.close();
            }
            else
            {
                core.renderer.forms.hideFormExcept(1190, false);
                core.renderer.forms.dispatchEvent(1000,
                        new TitleScreen(), null);
            }

            core.endFrameTiming();
            err = ResultCode.HANDLED;
            ((GameCore) app).endFrameTiming();
            cancelCountdown = -1;
        }
        return ResultCode.HANDLED;
    }

    /** {@inheritDoc} */
    protected ResultCode loadVisible(final Preferences result)
    {
        // At depth 0 every screen id except 1230 closes itself before the base class loads the
        // rest.
        if (result.getDepth() == 0)
        {
            switch (getScreenId())
            {
                case 1230:
                    break;
                default:
                	close();
                    break;
            }
        }
        return super.loadVisible(result);
    }
}
