/*
 * Shows the end-of-game screen. loadForm writes a player's name from playerSettings[4] and a
 * string chosen by that player's count into text item 20. Button 1070 hides form 1190 and calls
 * handleUserTurn. Button 1071 and Escape both hide form 1190 and dispatch a new TitleScreen under
 * id 1000.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class WinScreen2 extends FormScreen {

    public WinScreen2() {
        setTypeName("frmnmmWin");
    }

    public final ResultCode loadForm(int formID, Object routine) {
        super.loadForm(formID, routine);

        GameApp game = (GameApp) this.getForm(1);

        FormManager forms = (FormManager) getForm(14);
        GameProgress status = (GameProgress) forms.findForm(1190);
        GameForm board = (GameForm) forms.findForm(1010);

        int i;
        if (routine != null) {
            // routine must be an Integer player index; with a null routine the text is left
            // unfilled.
            i = ((Integer) routine).intValue();

            // The string id is 2275 plus the player's count, the same rule StatusScreen uses.
            String name = game.resources.getString(board.getPlayerCountAt(i) + 2275);

            // The name comes from playerSettings[4] of form 1190, not from the board form.
            setItemText(20, "#a", status.playerSettings[4].playerNames[i]);
            setItemText(20, "#b", name);
        }

        return ResultCode.OK;
    }


    protected final ResultCode handleEvent(Command2 data) {
        ResultCode status = ResultCode.IGNORED;

        switch (data.id) {
        case 1070:
            // Form 1190 is hidden before the game continues with handleUserTurn.
            game.renderer.forms.hideForm(1190);
            GameCore gameScreen = (GameCore) game;
            gameScreen.handleUserTurn();

            status = ResultCode.HANDLED;
            break;

        case 1071:
            game.renderer.forms.hideForm(1190);
            game.renderer.forms.dispatchEvent(1000, new TitleScreen(), null);

            status = ResultCode.HANDLED;
            break;
        }

        return (status);
    }

    public final ResultCode handleState(ControlEvent event) {
        ResultCode status = ResultCode.IGNORED;

        // A RELEASE event pauses drawing; every event is reported as IGNORED.
        if (event.type == ControlType.RELEASE) {
            display.pauseDrawing();
        }

        return (status);
    }

    protected final ResultCode onLeave() {
        GameCore game = (GameCore) this.game;

        game.drawBottomLeftIcon();

        return ResultCode.OK;
    }

    protected final ResultCode handleKey(CharEvent event) {
        if (event.ch == '\033') {
            FormManager forms = (FormManager) getForm(14);

            // Escape does the same as button 1071: it hides form 1190 and opens the title screen.
            forms.hideForm(1190);
            forms.dispatchEvent(1000, new TitleScreen(), null);

            return(ResultCode.HANDLED);
        }

        return (ResultCode.IGNORED);
    }
}
