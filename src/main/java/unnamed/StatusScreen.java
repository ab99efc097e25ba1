/*
 * Shows a single toggle whose meaning depends on the form id. Id 6020 edits noPlacementForm
 * through item 6021. Any other id edits noFlyingForm through item 6026 and also fills text item 20
 * with a player's name and a string. loadForm fills the controls from the settings of form 1190.
 * Button 1074 stores the toggle, closes the screen and sets game state 3 on form 1010. Button 1073
 * only closes the screen. Escape closes it and sets state 3 without storing the toggle.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class StatusScreen extends FormScreen {

    public StatusScreen() {
        setTypeName("frmnmmStCh");
    }

    public final ResultCode loadForm(int formID, Object routine) {
        super.loadForm(formID, routine);

        setTypeName("frmnmmStCh");

        FormManager forms = (FormManager) getForm(14);
        GameProgress game = (GameProgress) forms.findForm(1190);
        GameForm board = (GameForm) forms.findForm(1010);

        int id;
        // routine must be an Integer player index; with a null routine no control is filled.
        if (routine != null) {
            id = ((Integer) routine).intValue();
            if (formID == 6020) {
                // Unlike DifficultyScreen, these toggles show their flags directly, so 1 means
                // true.
                setItemInt(6021, game.settings.morris.noPlacementForm ? 1 : 0);
            } else {
                setItemInt(6026, game.settings.morris.noFlyingForm ? 1 : 0);

                // The string id is the player's count plus 2275; for example, a count of 2 selects
                // string 2277.
                String name = resources.getString(board.getPlayerCountAt(id)
                    + 2275);
                setItemText(20, "#p", board.getPlayerNameAt(id));
                setItemText(20, "#t", name);
            }
        }

        return ResultCode.OK;
    }

    public final ResultCode handleState(ControlEvent controlEvent) {
        ResultCode statusCode = ResultCode.IGNORED;

        // A RELEASE event pauses drawing; every event is reported as IGNORED.
        if (controlEvent.type == ControlType.RELEASE) {
            display.pauseDrawing();
        }

        return (statusCode);
    }

    public final ResultCode handleCommand(Notification notification) {
        ResultCode statusCode = ResultCode.IGNORED;
        FormManager forms = (FormManager) getForm(14);
        forms.findForm(1190);
        forms.findForm(1010);

        return (statusCode);
    }

    protected final ResultCode handleEvent(Command2 command2) {
        ResultCode statusCode = ResultCode.IGNORED;
        FormManager forms = (FormManager) getForm(14);
        GameCore game = (GameCore) getForm(1);
        forms.findForm(1190);
        GameProgress gameScreen = (GameProgress) game.renderer.forms.findForm(1190);
        GameForm board = (GameForm) game.renderer.forms.findForm(1010);

        switch (command2.id) {
        case 1073:
            close();
            statusCode = ResultCode.HANDLED;
            break;

        case 1074:
            // The screen id picks the flag, using the same 6020 test as loadForm.
            if (getScreenId() == 6020) {
                gameScreen.settings.morris.noPlacementForm = getItemValue(6021) == 1;
            } else {
                gameScreen.settings.morris.noFlyingForm = getItemValue(6026) == 1;
            }

            close();
            // Game state 3 is set on form 1010 after the screen closes, on both the confirm path
            // and the Escape path.
            board.setGameState(3);
            statusCode = ResultCode.HANDLED;
            break;
        }

        return (statusCode);
    }

    protected final ResultCode onLeave() {
        GameCore game = (GameCore) this.game;

        game.drawBottomLeftIcon();

        return ResultCode.OK;
    }

    protected final ResultCode handleKey(CharEvent charEvent) {

        if (charEvent.ch == '\033') {
            FormManager forms = (FormManager) getForm(14);
            forms.findForm(1190);
            GameForm board = (GameForm) forms.findForm(1010);

            close();
            board.setGameState(3);

            return(ResultCode.HANDLED);
        }

        return(ResultCode.IGNORED);
    }
}
