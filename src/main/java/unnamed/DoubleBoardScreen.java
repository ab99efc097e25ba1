package unnamed;

import com.drarolix.boardgames.GameCore;

/**
 * Form shown over the game screen, found as form 1010, that closes after doubleCube(false),
 * forcing a side, or submitting the other player's move.
 */
public class DoubleBoardScreen extends FormScreen {
    public final ResultCode loadForm(final int n, final Object o) {
        return super.loadForm(n, o);
    }

    protected final ResultCode handleState(final ControlEvent controlEvent) {
        return ResultCode.IGNORED;
    }

    protected final ResultCode onLeave() {
        ((GameCore) app).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    /**
     * Escape is consumed but leaves the form open; every other key reports IGNORED.
     */
    protected final ResultCode handleKey(final CharEvent charEvent) {
        ResultCode rc = ResultCode.IGNORED;
        if (charEvent.ch == '\u001b') {
            rc = ResultCode.HANDLED;
        }
        return rc;
    }

    public final ResultCode handleCommand(final Notification notification) {
        ResultCode rc = ResultCode.IGNORED;
        final FormManager display;
        final GameScreen p;
        // Form 1010 is cast to GameScreen before the switch, so every code needs it, even codes
        // that only close.
        p = (GameScreen) (display = (FormManager) this.getForm(14)).findForm(1010);
        switch (notification.code) {
            // Codes 1 and 2 act only on screen 2004; on any other screen they report IGNORED.
            case 1: {
                if (this.getScreenId() == 2004) {
                    this.close();
                    rc = ResultCode.HANDLED;
                    break;
                }
                break;
            }

            case 2: {
                if (this.getScreenId() == 2004) {
                    p.getBoardView().doubleCube(false);
                    this.close();
                    rc = ResultCode.HANDLED;
                    break;
                }
                break;
            }

            case 2006: {
                p.getBoardView().doubleCube(false);
                this.close();
                rc = ResultCode.HANDLED;
                break;
            }

            // Forces the side opposite to the current player's colour.
            case 2007: {
                final Player2 player = (Player2) p.currentPlayer;
                final BackgammonBoard board = p.getBoardView();
                board.setForcedSide(!player.white);
                this.close();
                rc = ResultCode.HANDLED;
                break;
            }

            case 4: {
                this.close();
                rc = ResultCode.HANDLED;
                break;
            }

            // Closes first, then submits the other player's move, the same as command 1070 on
            // screen 2004.
            case 3: {
                this.close();
                p.getOtherPlayer().submitMove();
                rc = ResultCode.HANDLED;
                break;
            }
        }

        return rc;
    }

    /**
     * The same actions, chosen by screen id and then by command id; any id not listed for that
     * screen reports IGNORED.
     */
    protected final ResultCode handleEvent(final Command2 command2) {
        ResultCode rc = ResultCode.IGNORED;
        final GameScreen p = (GameScreen) Game.getForms().findForm(1010);
        switch (this.getScreenId()) {
            case 2004: {
                switch (command2.id) {
                    case 1070: {
                        this.close();
                        p.getOtherPlayer().submitMove();
                        rc = ResultCode.HANDLED;
                        break;
                    }

                    case 1071: {
                        this.close();
                        rc = ResultCode.HANDLED;
                        break;
                    }
                }
                break;
            }

            case 2005: {
                switch (command2.id) {
                    case 1070: {
                        p.getBoardView().doubleCube(false);
                        this.close();
                        rc = ResultCode.HANDLED;
                        break;
                    }

                    // Mirrors notification code 2007: it forces the side opposite to the current
                    // player.
                    case 1071: {
                        final Player2 player = (Player2) p.currentPlayer;
                        final BackgammonBoard board = p.getBoardView();
                        board.setForcedSide(!player.white);
                        this.close();
                        rc = ResultCode.HANDLED;
                        break;
                    }
                }
                break;
            }
        }

        return rc;
    }

    public DoubleBoardScreen() {
        this.setTypeName("frmbgDouble");
    }
}
