/*
 * Result form for a multi-game match. showMultiWonMessage writes the player name and label into
 * items 20 and 21, the product n2*n3 and n4 as counts with plural suffixes, and n5 into "#m".
 * Command 1070 hides form 1190 and hands control to the host's handleUserTurn without closing this
 * form. Escape and command 1071 return to a fresh TitleScreen.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class MultiWonScreen extends FormScreen {

    protected final ResultCode onLeave() {
        ((GameCore) this.app).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    public final ResultCode loadForm(final int n, final Object o) {
        return super.loadForm(n, o);
    }

    /**
     * Unlike GameWonScreen, the "s" suffix is added only for counts above 1, so 0 and 1 both get
     * none; n2=1 and n3=3 give "3s".
     */
    public final void showMultiWonMessage(final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        final String a;
        a = this.app.resources.getString(n + 2275);
        this.setItemText(20, "#p", s);
        this.setItemText(20, "#t", a);
        this.setItemText(21, "#p", s);
        this.setItemText(21, "#t", a);
        this.setItemText(20, "#n", new StringBuffer().append("").append(n2 * n3).toString());

        if (n2 * n3 > 1) {
            this.setItemText(20, "#s", "s");
        } else {
            this.setItemText(20, "#s", "");
        }

        this.setItemText(21, "#n", new StringBuffer().append("").append(n4).toString());

        if (n4 > 1) {
            this.setItemText(21, "#s", "s");
        } else {
            this.setItemText(21, "#s", "");
        }

        this.setItemText(21, "#m", new StringBuffer().append("").append(n5).toString());
    }

    /**
     * Pauses drawing on RELEASE but still returns IGNORED.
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
        // Escape hides form 1190, dispatches a TitleScreen, then closes.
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

            // Continue: only form 1190 is hidden before the next user turn starts; this form stays
            // open.
            case 1070: {
                this.app.renderer.forms.hideForm(1190);
                ((GameCore) this.app).handleUserTurn();
                return ResultCode.HANDLED;
            }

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

    public MultiWonScreen() {
        this.setTypeName("frmbgMWon");
    }
}
