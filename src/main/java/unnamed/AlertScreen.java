package unnamed;

import com.drarolix.boardgames.GameCore;

/**
* Alert dialog screen.
*/
public class AlertScreen extends FormScreen
{
    private int okCountdown = -1;
    private int cancelCountdown = -1;

    /**
     * Set the textual name of the form.
     */
    public AlertScreen()
    {
        setName("frmAlert");
    }

    /**
     * Logic handling state change events for this screen.
     * 
     * @param command handling logic event
     * @return ResultCode.HANDLED
     */
    protected ResultCode handleState(final ControlEvent command)
    {
        if (command.type == ControlType.RELEASE)
        {
            canvas.repaint();
        }
        return ResultCode.HANDLED;
    }

    /** {@inheritDoc} */
    protected ResultCode onLeave()
    {
    	((GameCore) app).redrawBackground();
        return ResultCode.OK;
    }
    
    /** {@inheritDoc} */
    public ResultCode loadForm(final int screenId, final Object param)
    {
        super.loadForm(screenId, param);
        setName("frmAlert");
       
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
        case 1074:
        case 1076:
            switch (getScreenId())
            {
                case 9000:
                    if ((game = (TurnManager) Game.screens().find(1010)) != null)
                    {
                        ((ReversiScreen) game).refreshLayout();
                    }
                    break;
                default:
                    break;
            }
        {
            	close();
            res = ResultCode.HANDLED;
        	}
            break;
        case 1070:
            switch (getScreenId())
            {
                case 10002:                    
                    Object userData = getUserData();

                    if ((userData != null) && (userData == Boolean.TRUE))
                    {
                    	((GameCore) app).showDemoLink();
                    }
                    else
                    {
                    	app.renderer.screens.open(10001,
                                new AboutScreen(), null);
                    }			
                	
                	
                    res = ResultCode.HANDLED;
                    break;
                case 10060:
                    gameState = (GameProgress) app.renderer.screens.find(1190);
                    gameState.refreshLayout();
                    for (int i = 0; i < 7; i++)
                    {
                        gameState.toScreenY(i);

                    }
                    gameState.initPlayerNames();
                    ArchiveFactory.flush();
                    app.renderer.screens.dismiss(1000);
                    res = ResultCode.HANDLED;                    
                    break;
                case 1220:
                    ((GameCore) app).beginFrameTiming();
                    okCountdown = 1;
                    res = ResultCode.HANDLED;
                    break;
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
                case 1230:
                    gameState = (GameProgress) app.renderer.screens.find(1190);
                    game = (TurnManager) app.renderer.screens.find(1010);
                    if (gameState != null && game != null)
                    {
                        gameState.toScreenY(game.getPlayerCount());
                    }
                    gameState.stats[gameState.getCurrentGameType()].played++;
                	Game.screens().open(1260,
                            new SlotSetupScreen(), null);
        			SlotSetupScreen slots = ((SlotSetupScreen) Game.screens().find(1260));
        			slots.dirty = true;
                    break;
                default:
                    break;
            }
            close();
            res = ResultCode.HANDLED;
            break;
        default:
            break;
        }
        if (res == ResultCode.HANDLED)
        {
            app.sound.startSlot(4000);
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
    	if (okCountdown > 0)
        {
            --okCountdown;
        }
        else if (okCountdown == 0)
        {
        	owner = ((GameCore) findById(1));
        	gameState = ((GameProgress) owner.renderer.screens.find(1190));
            game = ((TurnManager) owner.renderer.screens.find(1010));
            if (gameState != null)
            {
                gameState.loadGame(game.getPlayerCount());
                owner.renderer.screens.close(1190, false);
                owner.renderer.screens.open(1000,
                        new TitleScreen(), null);
                ((GameProgress) Game.screens().find(1190)).checkTrophies();
                gameState.saveProfile();
                ArchiveFactory.flush();
            }

            ((GameCore) app).endFrameTiming();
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

            ResultCode err = ResultCode.ERROR;
            core = ((GameCore) findById(1));
            gameState = ((GameProgress) core.renderer.screens.find(1190));
            game = ((TurnManager) core.renderer.screens.find(1010));

            if (gameState != null && game != null)
            {
                err = gameState.saveGame(game.getPlayerCount(),
                        true);
            }
            if (!err.isError())
            {
                hform.close();
            }
            else
            {
                core.renderer.screens.close(1190, false);
                core.renderer.screens.open(1000,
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
    protected ResultCode loadState(final Preferences result)
    {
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
        return super.loadState(result);
    }
}
