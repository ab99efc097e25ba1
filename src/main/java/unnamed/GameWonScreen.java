/*
 * Result form shown when one player wins a game. showWonMessage fills placeholder tokens in form
 * items 20 and 21 with names, string-table labels, counts and plural suffixes, and reads the
 * points-to-win target from the settings of form 1190. Escape and command 1071 both hide form
 * 1190, dispatch a new TitleScreen and close this form. Command 1070 closes this form and resets
 * the board held by form 1010 for another game.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class GameWonScreen extends FormScreen {

    /**
     * Redraws the host's bottom-left icon whenever this form is left.
     */
    protected final ResultCode onLeave() {
        ((GameCore) this.app).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    public final ResultCode loadForm(final int n, final Object o) {
        return super.loadForm(n, o);
    }

    /**
     * Labels are looked up at id offset + 2275; item 20 shows the product n2*n3, so n2=2 and n3=3
     * give "6" with suffix "s", and only an exact 1 drops the suffix (0 still gets "s").
     */
    public final void showWonMessage(final String s, final int n, final int n2, final int n3, final int n4, final String text, final int n5, final int n6) {
        final GameCore core;
        final GameSettings settings;
        // Settings come from the form registered as 1190, reached through form 1 cast to GameCore;
        // a missing form would fail here before any text is set.
        settings = ((GameProgress) (core = (GameCore) this.getForm(1)).renderer.forms.findForm(1190)).settings;

        final String a2;
        a2 = this.app.resources.getString(n + 2275);

        this.setItemText(20, "#p", s);
        this.setItemText(20, "#t", a2);
        this.setItemText(20, "#n", new StringBuffer().append("").append(n2 * n3).toString());

        if (n2 * n3 == 1) {
            this.setItemText(20, "#s", "");
        } else {
            this.setItemText(20, "#s", "s");
        }

        this.setItemText(21, "#p", s);
        this.setItemText(21, "#t", a2);
        this.setItemText(21, "#n", new StringBuffer().append("").append(n4).toString());

        if (n4 == 1) {
            this.setItemText(21, "#s", "");
        } else {
            this.setItemText(21, "#s", "s");
        }

        final String a3;
        a3 = this.app.resources.getString(n5 + 2275);

        this.setItemText(21, "#p2", text);
        this.setItemText(21, "#t2", a3);
        this.setItemText(21, "#n2", new StringBuffer().append("").append(n6).toString());

        if (n6 == 1) {
            this.setItemText(21, "#s2", "");
        } else {
            this.setItemText(21, "#s2", "s");
        }

        // "#x" shows the backgammon points-to-win value from those settings.
        this.setItemText(21, "#x", new StringBuffer().append("").append(settings.backgammon.pointsToWin).toString());
    }

    /**
     * Pauses view drawing on a RELEASE control event but still reports IGNORED, so the event keeps
     * going to other handlers.
     */
    public final ResultCode handleState(final ControlEvent controlEvent) {
        ResultCode rc = ResultCode.IGNORED;

        if (controlEvent.type == ControlType.RELEASE) {
            view.pauseDrawing();
        }

        return rc;
    }

    protected final ResultCode handleKey(final CharEvent charEvent) {
        ResultCode rc = ResultCode.IGNORED;
        // Escape leaves to the title screen: form 1190 is hidden before the TitleScreen is
        // dispatched, and this form closes last.
        if (charEvent.ch == '\u001b') {
            final FormManager display;
            (display = (FormManager) this.getForm(14)).hideForm(1190);
            display.dispatchEvent(1000, new TitleScreen(), null);
            this.close();
            rc = ResultCode.HANDLED;
        }
        return rc;
    }

    protected final ResultCode handleEvent(final Command2 command2) {
        switch (command2.id) {

            // Play again: the form closes first, then the board is cleared, reallocated, the
            // players are reset and the layout refreshed, in that order.
            case 1070: {
                this.close();
                final GameScreen p2;
                (p2 = (GameScreen) this.app.renderer.forms.findForm(1010))
                        .getBoardView().clear();
                p2.getBoardView().allocate();
                p2.resetPlayers();
                p2.refreshLayout();
                return ResultCode.HANDLED;
            }

            // Quit to title, by the same steps as Escape but reached through the form manager in
            // app.renderer.forms.
            case 1071: {
                this.app.renderer.forms.hideForm(1190);
                this.app.renderer.forms.dispatchEvent(1000, new TitleScreen(), null);
                this.close();
                return ResultCode.HANDLED;
            }

            default: {
                return ResultCode.IGNORED;
            }
        }
    }

    /**
     * The type name selects which form definition this screen uses.
     */
    public GameWonScreen() {
        this.setTypeName("frmbgGWon");
    }
}
