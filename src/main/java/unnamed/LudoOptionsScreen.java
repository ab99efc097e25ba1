/*
 * Edits the Ludo rule settings in GameProgress directly as controls change, keeping a copy of the
 * values from when the screen came up. Cancelling, by Escape, command code 2 or event 1073, writes
 * that copy back. On accept, if any of the six settings differs from the copy and either a Ludo
 * game form exists or the progress form's toScreenX accepts the current game type, a RollHandler
 * is dispatched as form 1310 with this screen's id; otherwise the screen just closes.
 */
package unnamed;

public final class LudoOptionsScreen extends ActionSpot
{
    /**
     * Copies of the six settings taken in handleState; onEnd restores from them and the accept
     * paths compare against them.
     */
    private int savedLevel;
    private int savedPlayers;
    private boolean savedOptionA;
    private boolean savedOptionB;
    private boolean savedOptionC;
    private boolean savedOptionD;
    
    protected final ResultCode onLeave() {
        ((com.drarolix.boardgames.GameCore)app).drawBottomLeftIcon();
        return ResultCode.OK;
    }
    
    protected final ResultCode handleKey(final CharEvent charlet) {
        if (charlet.ch == '\u001b') {
            this.onEnd();
            this.close();
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }
    
    protected final ResultCode handleState(final ControlEvent controlEvent) {
        final GameProgress gameProgressForm = (GameProgress)((FormManager)this.getForm(14)).findForm(1190);
        // The copy is retaken on both NONE and RELEASE events, so changes are measured against the
        // values at the latest of these.
        if (controlEvent.type == ControlType.NONE || controlEvent.type == ControlType.RELEASE) {
            this.savedLevel = gameProgressForm.settings.ludo.enterOn;
            this.savedPlayers = gameProgressForm.settings.ludo.breakoutOn;
            this.savedOptionA = gameProgressForm.settings.ludo.firstPieceStart;
            this.savedOptionB = gameProgressForm.settings.ludo.blocking;
            this.savedOptionC = gameProgressForm.settings.ludo.bonusAfterGoal;
            this.savedOptionD = gameProgressForm.settings.ludo.fastFinish;
            // The list index is one less than enterOn, so enterOn 6 selects index 5 while the text
            // shows 6.
            this.setItemInt(5021, gameProgressForm.settings.ludo.enterOn - 1);
            this.setItemString(5021, new StringBuffer().append("").append(gameProgressForm.settings.ludo.enterOn).toString());
            this.setItemInt(5022, gameProgressForm.settings.ludo.breakoutOn);
            // A breakoutOn of 0 shows resource string 2521 instead of a number.
            this.setItemString(5022, (gameProgressForm.settings.ludo.breakoutOn == 0) ? this.resources.getString(2521) : new StringBuffer().append("").append(gameProgressForm.settings.ludo.breakoutOn).toString());
            this.setItemInt(5023, gameProgressForm.settings.ludo.firstPieceStart ? 1 : 0);
            this.setItemInt(5024, gameProgressForm.settings.ludo.blocking ? 1 : 0);
            this.setItemInt(5025, gameProgressForm.settings.ludo.bonusAfterGoal ? 1 : 0);
            // This toggle is inverted: index 0 means fastFinish is on, matching the 5026 handler
            // below.
            this.setItemInt(5026, gameProgressForm.settings.ludo.fastFinish ? 0 : 1);
        }
        return ResultCode.HANDLED;
    }
    
    public final ResultCode handleCommand(final Notification command) {
        ResultCode statusCode = ResultCode.IGNORED;
        final FormManager formManager = (FormManager)this.getForm(14);
        final LudoGame ludoGameForm = (LudoGame)formManager.findForm(1010);
        final GameProgress gameProgressForm = (GameProgress)formManager.findForm(1190);
        if (command.subcode == 1) {
            // Code 1 accepts the edited values; code 2 restores the copy first, after which the
            // comparison finds no change and the screen closes.
            switch (command.code) {
                case 1: {
                    break;
                }
                case 2: {
                    this.onEnd();
                    break;
                }
                default: {
                    return statusCode;
                }
            }
            // True if any of the six settings differs from the copy.
            final boolean b2 = gameProgressForm.settings.ludo.enterOn != this.savedLevel || gameProgressForm.settings.ludo.breakoutOn != this.savedPlayers || gameProgressForm.settings.ludo.firstPieceStart != this.savedOptionA || gameProgressForm.settings.ludo.blocking != this.savedOptionB || gameProgressForm.settings.ludo.bonusAfterGoal != this.savedOptionC || gameProgressForm.settings.ludo.fastFinish != this.savedOptionD;
            // When this fails the screen only closes, and any edited values stay in the settings.
            if (b2 && (ludoGameForm != null || gameProgressForm.toScreenX(gameProgressForm.getCurrentGameType()))) {
                formManager.dispatchEvent(1310, new RollHandler(), new Integer(this.getScreenId()));
            }
            else {
                this.close();
            }
            return ResultCode.HANDLED;
        }
        else if (command.subcode == 13) {
            final CommandEvent commandEvent = (CommandEvent)command;
            switch (command.code) {
                case 5021: {
                    // The selection column is zero-based: column 0 stores enterOn 1.
                    gameProgressForm.settings.ludo.enterOn = commandEvent.column + 1;
                    this.setItemString(5021, new StringBuffer().append("").append(gameProgressForm.settings.ludo.enterOn).toString());
                    break;
                }
                case 5022: {
                    // breakoutOn takes the column as it is, so column 0 stores 0.
                    gameProgressForm.settings.ludo.breakoutOn = commandEvent.column;
                    this.setItemString(5022, (gameProgressForm.settings.ludo.breakoutOn == 0) ? this.resources.getString(2521) : new StringBuffer().append("").append(gameProgressForm.settings.ludo.breakoutOn).toString());
                    break;
                }
            }
        }
        else if (command.subcode == 4) {
            final ValueEvent valueEvent = (ValueEvent)command;
            switch (command.code) {
                case 5023: {
                    gameProgressForm.settings.ludo.firstPieceStart = valueEvent.index == 1;
                    break;
                }
                case 5024: {
                    gameProgressForm.settings.ludo.blocking = valueEvent.index == 1;
                    break;
                }
                case 5025: {
                    gameProgressForm.settings.ludo.bonusAfterGoal = valueEvent.index == 1;
                    break;
                }
                case 5026: {
                    // Inverted like the display: index 0 turns fastFinish on.
                    gameProgressForm.settings.ludo.fastFinish = valueEvent.index == 0;
                    break;
                }
            }
        }
        return statusCode;
    }
    
    public final void refreshLayout() {
        this.close();
    }
    
    /**
     * Writes all six copied values back into the settings and closes.
     */
    public final void onEnd() {
        final FormManager formManager;
        (formManager = (FormManager)this.getForm(14)).findForm(1010);
        final GameProgress gameProgressForm = (GameProgress)formManager.findForm(1190);
        gameProgressForm.settings.ludo.enterOn = this.savedLevel;
        gameProgressForm.settings.ludo.breakoutOn = this.savedPlayers;
        gameProgressForm.settings.ludo.firstPieceStart = this.savedOptionA;
        gameProgressForm.settings.ludo.blocking = this.savedOptionB;
        gameProgressForm.settings.ludo.bonusAfterGoal = this.savedOptionC;
        gameProgressForm.settings.ludo.fastFinish = this.savedOptionD;
        this.close();
    }
    
    protected final ResultCode handleEvent(final Command2 command2) {
        final ResultCode statusCode = ResultCode.IGNORED;
        this.getForm(14);
        final GameProgress gameProgressForm = (GameProgress)((com.drarolix.boardgames.GameCore)this.getForm(1)).renderer.forms.findForm(1190);
        final LudoGame ludoGameForm = (LudoGame)Game.getForms().findForm(1010);
        switch (command2.id) {
            // 1073 restores the copy and falls through into 1074, where the unchanged settings
            // lead to a plain close.
            case 1073: {
                this.onEnd();
            }
            case 1074: {
                final boolean b = gameProgressForm.settings.ludo.enterOn != this.savedLevel || gameProgressForm.settings.ludo.breakoutOn != this.savedPlayers || gameProgressForm.settings.ludo.firstPieceStart != this.savedOptionA || gameProgressForm.settings.ludo.blocking != this.savedOptionB || gameProgressForm.settings.ludo.bonusAfterGoal != this.savedOptionC || gameProgressForm.settings.ludo.fastFinish != this.savedOptionD;
                if (b && (ludoGameForm != null || gameProgressForm.toScreenX(gameProgressForm.getCurrentGameType()))) {
                    Game.getForms().dispatchEvent(1310, new RollHandler(), new Integer(this.getScreenId()));
                }
                else {
                    this.close();
                }
                return ResultCode.HANDLED;
            }
            default: {
                return statusCode;
            }
        }
    }
}
