/*
 * Rolls a die for each seat whose player type is non-zero, lists each name with its roll, and
 * names the highest roller. A roll equal to the best so far is moved up or down by one, so the
 * leader is never tied, and the leader's colour is stored in the game with setHighestRollPlayer.
 * Escape, Enter, event 1076 and qualifying commands all close the screen, make that colour the
 * current player and set game state 2.
 */
package unnamed;

public class FirstRollWinScreen extends FormScreen {
    public FirstRollWinScreen() {
        this.setTypeName("frmludoFirstRollWin");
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
        final ResultCode form;
        if ((form = super.loadForm(n, o)).isError()) {
            return form;
        }
        // Rolls are indexed by colour; n2 is the best roll so far (0 before any), b its colour (9
        // while there is none), and n3 the next result row, starting at item 20.
        final int[] array = new int[4];
        int n2 = 0;
        byte b = 9;
        int n3 = 20;
        for (byte b2 = 0; b2 < 4; ++b2) {
            if (gameProgress.playerSettings[3].playerTypes[b2] != 0) {
                // Die value from 1 to 6.
                array[b2] = Platform.randomInt(6) + 1;
                // Avoid a tie with the current highest roll
                if (array[b2] == n2) {
                    // A tie at 6 can only move down, to 5.
                    if (n2 == 6) {
                        array[b2] = n2 - 1;
                    }
                    else if (n2 != 1 && Platform.randomInt(100) < 50) {
                        // A 50% draw lowers a tie by one unless the best is 1; for example best 4
                        // and roll 4 becomes 3, which stays behind the leader.
                        array[b2] = n2 - 1;
                    }
                    else {
                        // Ties at 1, and the other half of ties below 6, move up by one and so
                        // take the lead; for example 4 becomes 5.
                        array[b2] = n2 + 1;
                    }
                }
                // After the nudge a roll never equals the best, so it either takes the lead here
                // or stays below it.
                if (array[b2] > n2) {
                    n2 = array[b2];
                    b = b2;
                }
                this.setItemText(n3, "#p", gameProgress.playerSettings[3].playerNames[b2]);
                this.setItemText(n3, "#n", new StringBuffer().append("").append(array[b2]).toString());
                ++n3;
            }
        }
        // Rows 20 to 23 are kept only for seats that rolled; the rest are deleted, so three seated
        // players leave only row 23 to remove.
        while (n3 < 24) {
            this.deleteItem(n3);
            ++n3;
        }
        // Item 24 names the leader found above.
        this.setItemText(24, "#p", gameProgress.playerSettings[3].playerNames[b]);
        ludoGameForm.setHighestRollPlayer(b);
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
            final LudoGame ludoGameForm = (LudoGame) ((FormManager) this.getForm(14)).findForm(1010);
            this.close();
            ludoGameForm.selectPlayerColour(ludoGameForm.getHighestRollPlayer());
            ludoGameForm.setState(2);
            return ResultCode.HANDLED;
        }
        if (charlet.ch == '\r') {
            final LudoGame ludoGameForm2 = (LudoGame) ((FormManager) this.getForm(14)).findForm(1010);
            this.close();
            ludoGameForm2.selectPlayerColour(ludoGameForm2.getHighestRollPlayer());
            ludoGameForm2.setState(2);
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    public final ResultCode handleCommand(final Notification command) {
        final ResultCode statusCode = ResultCode.IGNORED;
        final LudoGame ludoGameForm = (LudoGame) ((FormManager) this.getForm(14)).findForm(1010);
        // Closes on command subcode 1, or on any command while countActivePlayers() is above zero;
        // other commands are ignored.
        if (command.subcode == 1 || ludoGameForm.countActivePlayers() > 0) {
            this.close();
            ludoGameForm.selectPlayerColour(ludoGameForm.getHighestRollPlayer());
            ludoGameForm.setState(2);
            return ResultCode.HANDLED;
        }
        return statusCode;
    }

    protected final ResultCode handleEvent(final Command2 command2) {
        final ResultCode statusCode = ResultCode.IGNORED;
        final LudoGame ludoGameForm = (LudoGame) ((FormManager) this.getForm(14)).findForm(1010);
        switch (command2.id) {
            case 1076: {
                this.close();
                ludoGameForm.selectPlayerColour(ludoGameForm.getHighestRollPlayer());
                ludoGameForm.setState(2);
                return ResultCode.HANDLED;
            }
            default: {
                return statusCode;
            }
        }
    }
}
