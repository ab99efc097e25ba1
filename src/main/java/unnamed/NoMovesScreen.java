package unnamed;

public class NoMovesScreen extends FormScreen {
    public NoMovesScreen() {
        this.setFormName("frmludoNoMoves");
    }

    protected final StatusCode onLeave() {
        ((com.drarolix.boardgames.GameCore)this.core).drawBottomLeftIcon();
        return StatusCode.OK;
    }

    public final StatusCode loadForm(final int n, final Object o) {
        final StatusCode form;
        if ((form = super.loadForm(n, o)).isError()) {
            return form;
        }
        this.display.pauseDrawing();
        return StatusCode.OK;
    }

    public final StatusCode handleState(final ControlEvent controlEvent) {
        final StatusCode statusCode = StatusCode.IGNORED;
        if (controlEvent.type == ControlType.RELEASE) {
            this.display.pauseDrawing();
        }
        return statusCode;
    }

    protected final StatusCode handleKey(final Charlet charlet) {
        if (charlet.ch == '\u001b' || charlet.ch == '\r') {
            final LudoGame ludoGameForm = (LudoGame) ((FormManager) this.getForm(14)).findForm(1010);
            final GameApp gameApp = (GameApp) this.getForm(1);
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
            return StatusCode.HANDLED;
        }
        return StatusCode.IGNORED;
    }

    public final StatusCode handleCommand(final Command command) {
        final StatusCode statusCode = StatusCode.IGNORED;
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
            return StatusCode.HANDLED;
        }
        return statusCode;
    }

    protected final StatusCode handleEvent(final Command2 command2) {
        final StatusCode statusCode = StatusCode.IGNORED;
        switch (command2.id) {
            case 1076: {
                this.close();
                return StatusCode.HANDLED;
            }
            default: {
                return statusCode;
            }
        }
    }
}
