/*
 * Shows the final placings, filled from LudoGame's winner places. With the fastFinish setting only
 * first place is shown; otherwise each place whose colour is not 9 gets a row and the rest are
 * deleted. Leaving hides form 1190 and then either opens a TitleScreen, on Escape or event 1071,
 * or hands control to the app's handleUserTurn on event 1070.
 */
package unnamed;

public class WinScreen extends FormScreen {
    public WinScreen() {
        this.setTypeName("frmludoWin");
    }

    protected final ResultCode onLeave() {
        ((com.drarolix.boardgames.GameCore)app).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    public final ResultCode loadForm(final int n, final Object o) {
        final GameApp gameApp = (GameApp) this.getForm(1);
        final FormManager formManager = (FormManager) this.getForm(14);
        final GameProgress gameProgress = (GameProgress) formManager.findForm(1190);
        final LudoGame ludoGameForm = (LudoGame) formManager.findForm(1010);
        super.loadForm(n, o);
        // With fastFinish only row 20 is filled; rows 21 to 23 are removed even if more places are
        // recorded.
        if (gameProgress.settings.ludo.fastFinish) {
            final int winnerColour = ludoGameForm.getWinnerColour(0);
            // The label is resource 2275 plus the winner's getOffset(); for example an offset of 1
            // gives 2276.
            final String string = this.resources.getString(2275 + ludoGameForm.toScreenY(winnerColour));
            this.setItemText(20, "#p", ludoGameForm.toScreenX(winnerColour));
            this.setItemText(20, "#t", string);
            for (int i = 1; i < 4; ++i) {
                this.deleteItem(i + 20);
            }
        }
        else {
            for (int i = 0; i < 4; ++i) {
                final int winnerColour2 = ludoGameForm.getWinnerColour(i);
                // Place i uses row 20 + i, so third place (i = 2) is row 22.
                final int n4 = i + 20;
                // 9 marks a place not yet filled, the value LudoGame's constructor starts each
                // place with.
                if (winnerColour2 != 9) {
                    final String string2 = this.resources.getString(2275 + ludoGameForm.toScreenY(winnerColour2));
                    this.setItemText(n4, "#p", ludoGameForm.toScreenX(winnerColour2));
                    this.setItemText(n4, "#t", string2);
                }
                else {
                    this.deleteItem(n4);
                }
            }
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
        if (charlet.ch == '\u001b') {
            this.getForm(1);
            final FormManager formManager;
            (formManager = (FormManager) this.getForm(14)).findForm(1010);
            formManager.hideForm(1190);
            formManager.dispatchEvent(1000, new TitleScreen(), null);
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    protected final ResultCode handleEvent(final Command2 command2) {
        final ResultCode statusCode = ResultCode.IGNORED;
        switch (command2.id) {
            case 1070: {
                // Hides form 1190 without opening a title screen or closing this screen, unlike
                // 1071.
                app.renderer.forms.hideForm(1190);
                ((com.drarolix.boardgames.GameCore)app).handleUserTurn();
                return ResultCode.HANDLED;
            }
            case 1071: {
                app.renderer.forms.hideForm(1190);
                app.renderer.forms.dispatchEvent(1000, new TitleScreen(), null);
                this.close();
                return ResultCode.HANDLED;
            }
            default: {
                return statusCode;
            }
        }
    }
}
