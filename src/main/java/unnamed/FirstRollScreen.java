/*
 * Shows which player rolls first for one colour, then hands that colour back to the game as a
 * state. loadForm takes the colour as a Long and fills in that player's name; onEnter either waits
 * on the growing closeTime or, with the fastCPU setting, moves on at once; refreshLayout closes
 * the screen and sets the game state to 14 plus the colour. closeTime and currentPlayerColour are
 * saved and restored through loadVisible.
 */
package unnamed;

public class FirstRollScreen extends FormScreen {
    /**
     * Running total that only grows in onEnter; the screen moves on once it reaches 150.
     */
    private int closeTime;
    private long currentPlayerColour;

    public FirstRollScreen() {
        this.setTypeName("frmludoFirstRoll");
    }

    protected final ResultCode onLeave() {
        ((com.drarolix.boardgames.GameCore)app).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    public final ResultCode loadForm(final int n, final Object o) {
        super.loadForm(n, o);
        final GameApp gameApp = (GameApp) this.getForm(1);
        final GameProgress gameProgress = (GameProgress) ((FormManager) this.getForm(14)).findForm(1190);
        // With a null argument the colour, name text and closeTime are kept as they are rather
        // than reset.
        if (o != null) {
            this.currentPlayerColour = (Long) o;
            this.setItemText(20, "#c", gameProgress.playerSettings[3].playerNames[(int)this.currentPlayerColour]);
            this.closeTime = 0;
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

    public final ResultCode handleCommand(final Notification command) {
        ResultCode statusCode = ResultCode.IGNORED;
        if (command.subcode == 1) {
            this.refreshLayout();
            statusCode = ResultCode.HANDLED;
        }
        return statusCode;
    }

    /**
     * Escape and Enter close without calling refreshLayout, so no game state is set here, unlike
     * command subcode 1.
     */
    protected final ResultCode handleKey(final CharEvent charlet) {
        if (charlet.ch == '\u001b') {
            this.close();
            return ResultCode.HANDLED;
        }
        if (charlet.ch == '\r') {
            this.close();
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    protected final ResultCode onEnter() {
        final GameApp gameApp = (GameApp) this.getForm(1);
        final FormManager formManager = (FormManager) this.getForm(14);
        final LudoGame ludoGame = (LudoGame) formManager.findForm(1010);
        final GameProgress gameProgress = (GameProgress) formManager.findForm(1190);
        // The countdown is held while the game's current player has getOffset() equal to 1.
        if (!ludoGame.refreshLayout()) {
            if (!gameProgress.settings.fastCPU) {
                // closeTime only grows here; the screen moves on at the first call that brings it
                // to 150 or more.
                this.closeTime += gameApp.timer.clampPosX(0, 10);
                if (this.closeTime >= 150) {
                    this.refreshLayout();
                }
            }
            else {
                this.refreshLayout();
            }
        }
        return ResultCode.OK;
    }

    private void refreshLayout() {
        final LudoGame ludoGameForm = (LudoGame)((FormManager)this.getForm(14)).findForm(1010);
        // Colours 0 to 3 map to states 14 to 17; for example colour 2 gives state 16.
        final int n = (int)(14L + this.currentPlayerColour);
        this.close();
        ludoGameForm.setState(n);
    }

    protected final ResultCode loadVisible(final Preferences preferences) {
        this.closeTime = preferences.getInt("m_closeTime", this.closeTime, 0);
        this.currentPlayerColour = preferences.getLong("m_currentPlayerColour", this.currentPlayerColour, 0L);
        return super.loadVisible(preferences);
    }
}
