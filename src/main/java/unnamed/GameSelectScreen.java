/*
 * Game type picker. Loading it finds the progress form and fits its scroll panel to the canvas
 * height. Each of seven notification codes stores a game type in that progress form and hands
 * control to GameCore.handleUserTurn. Commands close the screen or change visibility, and onLeave
 * repaints the background layers.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

/**
* Game type selection screen.
*/

public final class GameSelectScreen extends FormScreen
{
    /**
     * Progress form 1190, looked up in loadForm; handleCommand writes the chosen type into it, so
     * loadForm must run first.
     */
    private GameProgress state;

    public final ResultCode loadForm(final int lobbyId, final Object param)
    {
        super.loadForm(lobbyId, param);
        state = ((GameProgress) app.renderer.forms.findForm(1190));
        
        ScrollPanel panel;
        
	    panel = (ScrollPanel) findControl(40);
		// The panel starts scrolling with a colour packed as RGB565.
		panel.startScroll(true, BoardView.packRgb565(255, 0, 120));

		int scrollAmount;
		// Canvases taller than 320 pixels scroll the form up by the excess: a 400-pixel canvas
		// scrolls by -80.
		if ((scrollAmount = (view.getCanvasHeight() - 320)) > 0) {
			scrollBy(0, -scrollAmount);
		}

		// The panel is resized by the same signed amount. It grows by 80 on that canvas and
		// shrinks by 20 on a 300-pixel one, where no scroll happens.
		if (scrollAmount != 0) {
			panel.resizeBy(0, scrollAmount);
		}

        return ResultCode.OK;
    }

    /**
     * Clears the screen first so the icons and splash drawn next are not wiped.
     */
    protected final ResultCode onLeave()
    {
        ((GameCore) app).clearScreen();
        ((GameCore) app).drawBottomLeftIcon();
        ((GameCore) app).drawSplash();
        ((GameCore) app).drawBottomRightIcon();
        return ResultCode.HANDLED;
    }

    public final ResultCode handleEvent(final Command2 command)
    {
        ResultCode res = ResultCode.IGNORED;

        switch (command.id)
        {
        case 1073:
            close();
            app.menu.play(4000);
            res = ResultCode.HANDLED;
            break;
        case 1072:
        	content.handleVisibility(13, true);
        	res = ResultCode.HANDLED;
            break;
        default:
            break;
        }

        return res;
    }

    public final ResultCode handleCommand(final Notification command)
    {
        ResultCode res = ResultCode.IGNORED;
        switch (command.code)
        {
                
        // The codes are not in type order: 1017 gives type 0, 1012 type 1, 1011 type 2, 1014 type
        // 3, 1013 type 4, 1016 type 5 and 1015 type 6.
        case 1011:
        	state.setCurrentGameType(2);
        	((GameCore) app).handleUserTurn();
            res = ResultCode.HANDLED;
            break;
        case 1012:
        	state.setCurrentGameType(1);
        	((GameCore) app).handleUserTurn();
            res = ResultCode.HANDLED;
            break;
        case 1014:
        	state.setCurrentGameType(3);
        	((GameCore) app).handleUserTurn();
            res = ResultCode.HANDLED;
            break;
        case 1013:
        	state.setCurrentGameType(4);
        	((GameCore) app).handleUserTurn();
            res = ResultCode.HANDLED;
            break;
        case 1016:
        	state.setCurrentGameType(5);
        	((GameCore) app).handleUserTurn();
            res = ResultCode.HANDLED;
            break;
        case 1015:
        	state.setCurrentGameType(6);
        	((GameCore) app).handleUserTurn();
            res = ResultCode.HANDLED;
            break;
        case 1017:
        	state.setCurrentGameType(0);
            ((GameCore) app).handleUserTurn();
            res = ResultCode.HANDLED;
            break;
                    
        default:
            break;
        }
        return res;
    }
}
