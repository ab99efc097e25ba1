/*
 * Opening form that decides which player moves first. loadForm gives each player a number,
 * rerolling until they differ, shows both numbers and the winner's name, and tells the game screen
 * (form 1010) which player starts. Escape, Enter, notification subcode 1 and command 1076 all
 * close the form.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class StartScreen extends FormScreen {
    protected final ResultCode onLeave() {
        ((GameCore) this.app).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    /**
     * The game screen is fetched before super.loadForm; the superclass result is ignored and OK is
     * always returned.
     */
    public final ResultCode loadForm(final int n, final Object o) {
        final GameScreen p2;
        p2 = (GameScreen) (((GameApp) this.getForm(1)).renderer.forms.findForm(1010));
        super.loadForm(n, o);
        final String playerName = p2.getPlayerName(true);
        final String playerName2 = p2.getPlayerName(false);
        final int n2 = Platform.randomInt(6) + 1;
        int n3;

        // roll again until both players have different numbers
        for (n3 = Platform.randomInt(6) + 1; n2 == n3; n3 = Platform.randomInt(6) + 1) {
        }

        final String s = new StringBuffer().append("").append(n2).toString();
        final String s2 = new StringBuffer().append("").append(n3).toString();
        this.setItemText(20, "#p", playerName);
        this.setItemText(21, "#p", playerName2);
        this.setItemText(20, "#n", s);
        this.setItemText(21, "#n", s2);

        // Item 22 names the higher roller, and selectPlayer(true) means the first player (player
        // name with true) won.
        if (n2 > n3) {
            this.setItemText(22, "#p", playerName);
        } else {
            this.setItemText(22, "#p", playerName2);
        }

        p2.selectPlayer(n2 > n3);
        return ResultCode.OK;
    }

    /**
     * Control events are never consumed here.
     */
    protected final ResultCode handleState(final ControlEvent controlEvent) {
        ResultCode rc;
        return rc = ResultCode.IGNORED;
    }

    protected final ResultCode handleKey(final CharEvent charEvent) {
        ResultCode rc;
        // Escape and Enter both just close the form.
        if (charEvent.ch == '\u001b') {
            this.close();
            rc = ResultCode.HANDLED;
        } else if (charEvent.ch == '\r') {
            this.close();
            rc = ResultCode.HANDLED;
        } else {
            rc = ResultCode.IGNORED;
        }

        return rc;
    }

    public final ResultCode handleCommand(final Notification notification) {
        ResultCode rc = ResultCode.IGNORED;
        this.getForm(14);
        // Only subcode 1 closes the form; other notifications pass on as IGNORED.
        if (notification.subcode == 1) {
            this.close();
            rc = ResultCode.HANDLED;
        }
        return rc;
    }

    protected final ResultCode handleEvent(final Command2 command2) {
        ResultCode rc = ResultCode.IGNORED;
        switch (command2.id) {
            case 1076: {
                this.close();
                rc = ResultCode.HANDLED;
                break;
            }
        }
        return rc;
    }

    public StartScreen() {
        this.setTypeName("frmbgStart");
    }
}
