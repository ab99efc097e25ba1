/*
 * Form of type frmchkgo with two ways out: event 1070 hides form 1190 and starts the user's turn,
 * while event 1071 or ESC hides form 1190, dispatches event 1000 with a new TitleScreen and
 * closes. A control RELEASE pauses the display's drawing.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class ConfirmGoScreen extends FormScreen {
    public ConfirmGoScreen() {
        setTypeName("frmchkgo");
    }

    protected final ResultCode onLeave() {
        ((GameCore)this.game).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    protected final ResultCode handleKey(CharEvent keyEvent) {
        if (keyEvent.ch == '\u001b') { // ESC key
            FormManager manager = (FormManager)this.getForm(14);
            manager.hideForm(1190);
            manager.dispatchEvent(1000, new TitleScreen(), null);
            this.close();
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    protected final ResultCode handleEvent(Command2 event) {
        ResultCode result = ResultCode.IGNORED;

        switch (event.id) {
            case 1071: // Exit / Back to main menu
                this.game.renderer.forms.hideForm(1190);
                this.game.renderer.forms.dispatchEvent(1000, new TitleScreen(), null);
                this.close();
                result = ResultCode.HANDLED;
                break;

            // Unlike the other exits, this path does not close the form.
            case 1070: // OK/Yes - confirm go
                this.game.renderer.forms.hideForm(1190);
                ((GameCore)this.game).handleUserTurn();
                result = ResultCode.HANDLED;
                break;
        }

        return result;
    }

    public final ResultCode handleState(ControlEvent controlEvent) {
        ResultCode result = ResultCode.IGNORED;

        // The event is still reported as IGNORED after pausing.
        if (controlEvent.type == ControlType.RELEASE) {
            this.display.pauseDrawing();
        }

        return result;
    }
}
