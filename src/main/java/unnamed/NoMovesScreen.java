/*
 * Tells the player that no move is possible, then lets the game go on. Escape, Enter or command
 * subcode 1 close it and pick the game state from the current die value: on a 6 the app dialog is
 * begun and ended, the end prompt plays and state 2 is set, while any other value sets state 7.
 */
package unnamed;

public class NoMovesScreen extends FormScreen {
    public NoMovesScreen() {
        this.setTypeName("frmludoNoMoves");
    }

    protected final ResultCode onLeave() {
        ((com.drarolix.boardgames.GameCore)app).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    public final ResultCode loadForm(final int n, final Object o) {
        final ResultCode form;
        if ((form = super.loadForm(n, o)).isError()) {
            return form;
        }
        this.display.pauseDrawing();
        return ResultCode.OK;
    }

    public final ResultCode handleState(final ControlEvent controlEvent) {
        final ResultCode statusCode = ResultCode.IGNORED;
        if (controlEvent.type == ControlType.RELEASE) {
            this.display.pauseDrawing();
        }
        return statusCode;
    }

    protected final ResultCode handleKey(final CharEvent charlet) {
        if (charlet.ch == '\u001b' || charlet.ch == '\r') {
            final LudoGame ludoGameForm = (LudoGame) ((FormManager) this.getForm(14)).findForm(1010);
            final GameApp gameApp = (GameApp) this.getForm(1);
            this.close();
            // Same branch as handleCommand, so keys and commands lead to the same state for the
            // same roll.
            if (ludoGameForm.getCurrentRollValue() == 6) {
                gameApp.dialog.begin();
                gameApp.dialog.end();
                ludoGameForm.showEndPrompt();
                ludoGameForm.setState(2);
            }
            else {
                ludoGameForm.setState(7);
            }
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    public final ResultCode handleCommand(final Notification command) {
        final ResultCode statusCode = ResultCode.IGNORED;
        final LudoGame ludoGameForm = (LudoGame) ((FormManager) this.getForm(14)).findForm(1010);
        final GameApp gameApp = (GameApp) this.getForm(1);
        if (command.subcode == 1) {
            this.close();
            if (ludoGameForm.getCurrentRollValue() == 6) {
                gameApp.dialog.begin();
                gameApp.dialog.end();
                ludoGameForm.showEndPrompt();
                ludoGameForm.setState(2);
            }
            else {
                ludoGameForm.setState(7);
            }
            return ResultCode.HANDLED;
        }
        return statusCode;
    }

    protected final ResultCode handleEvent(final Command2 command2) {
        final ResultCode statusCode = ResultCode.IGNORED;
        switch (command2.id) {
            // This path only closes the screen and sets no game state, unlike the key and command
            // paths.
            case 1076: {
                this.close();
                return ResultCode.HANDLED;
            }
            default: {
                return statusCode;
            }
        }
    }
}
