/*
 * Edits the morris settings held by the form found under id 1190: the movesFirst level through
 * list item 6011 and three toggles, items 6012 to 6014. handleState copies the settings into the
 * controls and saves the level in difficulty. A pick in the list writes movesFirst at once. Button
 * 1074 either stores the toggles through refreshLayout or, when the flying toggle changed under
 * the checked conditions, dispatches event 1310. Button 1073 and Escape call onEnd, which writes
 * the saved level back, so list picks made while the screen was open are undone.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

/**
 * Very simple Difficulty Screen
 */
public final class DifficultyScreen extends ActionSpot {

    /**
     * Level saved when the controls are loaded. It stays 2 until handleState sees a NONE or
     * RELEASE event, and onEnd restores movesFirst from it.
     */
    private int difficulty = 2;

    /**
     * Escape restores the level that was set on entry and closes the screen.
     */
    protected final ResultCode handleKey(CharEvent event) {
        // '\033' is the Escape character, code 27.
        if (event.ch == '\033') {
            onEnd();
            close();
            return ResultCode.HANDLED;
        }

        return ResultCode.IGNORED;
    }

    /**
     * Loads the current level and the option toggles into the controls.
     */
    protected final ResultCode handleState(ControlEvent event) {
        FormManager forms = (FormManager) getForm(14);
        GameProgress gameScreen = (GameProgress) forms.findForm(1190);

        // Only NONE and RELEASE events reload the controls and save the level; every other event
        // type is still reported as HANDLED without any change.
        if (event.type == ControlType.NONE || event.type == ControlType.RELEASE) {
            difficulty = gameScreen.settings.morris.movesFirst;

            String string;
            int item;
            // Maps the level to a list item and its label: level 1 gives item 0, level 0 gives
            // item 1, level 2 gives item 2, and any other level gives item 3. For example,
            // movesFirst 0 selects item 1 with string 4103. handleCommand applies the reverse
            // mapping.
            switch(difficulty) {
            case 1:
                string = resources.getString(4102);
                item = 0;
                break;

            case 2:
                string = resources.getString(4014);
                item = 2;
                break;

            case 0:
                string = resources.getString(4103);
                item = 1;
                break;

            default:
                string = resources.getString(2708);
                item = 3;
                break;
            }

            setItemInt(6011, item);
            setItemString(6011, string);

            // flying is shown as stored. Items 6014 and 6013 show the inverse of their flags, so a
            // value of 1 means noFlyingForm or noPlacementForm is false; refreshLayout reverses
            // this when storing.
            setItemInt(6012, gameScreen.settings.morris.flying ? 1 : 0);
            setItemInt(6014, gameScreen.settings.morris.noFlyingForm ? 0 : 1);
            setItemInt(6013, gameScreen.settings.morris.noPlacementForm ? 0 : 1);
	    }

        return ResultCode.HANDLED;
    }

    /**
     * Handles the two buttons of the screen.
     */
    protected final ResultCode handleEvent(Command2 event) {
        ResultCode status = ResultCode.IGNORED;
        FormManager forms = (FormManager) getForm(14);
        GameCore game = (GameCore) getForm(1);
        GameProgress gameScreen = (GameProgress) game.renderer.forms.findForm(1190);
        TurnManager board = (TurnManager) game.renderer.forms.findForm(1010);


        switch (event.id) {
        case 1073:
            onEnd();
            status = ResultCode.HANDLED;
            break;

        case 1074:
            // change is true only when the flying toggle no longer matches the stored flying flag.
            boolean change = (gameScreen.settings.morris.flying != (getItemValue(6012) == 1));

            // If flying changed and either form 1010 exists or toScreenX accepts the current game
            // type, event 1310 is dispatched with this screen's id and the toggles are not stored
            // on this path. Otherwise refreshLayout stores them and closes the screen.
            if (change && (board != null ||  gameScreen.toScreenX(gameScreen.getCurrentGameType()))) {
                forms.dispatchEvent(1310, new RollHandler(), new Integer(getScreenId()));
            } else {
                refreshLayout();
            }

            status = ResultCode.HANDLED;
            break;
        }

        return status;
    }

    /**
     * Applies a new selection from the difficulty list.
     */
    public final ResultCode handleCommand(Notification data) {
        ResultCode status = ResultCode.IGNORED;

        FormManager forms = (FormManager) getForm(14);
        GameProgress gameScreen = (GameProgress) forms.findForm(1190);

        // Only subcode 13 coming from list 6011 is acted on, and the list column gives the picked
        // item.
        switch (data.subcode) {
        case 13:
            switch (data.code) {
            case 6011:
                switch(((CommandEvent) data).column) {

                // Each pick writes movesFirst at once, so onEnd is needed to undo it on cancel.
                case  0:
                    String string = resources.getString(4102);
                    gameScreen.settings.morris.movesFirst = 1;
                    setItemString(6011, string);
                    break;

                case  1:
                    string = resources.getString(4103);
                    gameScreen.settings.morris.movesFirst = 0;
                    setItemString(6011, string);
                    break;

                case 2:
                    string = resources.getString(4014);
                    gameScreen.settings.morris.movesFirst = 2;
                    setItemString(6011, string);
                    break;


                default:
                    string = resources.getString(2708);
                    // Any column other than 0 to 2 sets level 5, which handleState then shows as
                    // item 3 through its default branch.
                    gameScreen.settings.morris.movesFirst = 5;
                    setItemString(6011, string);
                    break;
                }
                break;
            }
            break;

        }

        return status;
    }

    /**
     * Stores the option toggles and closes the screen.
     */
    public final void refreshLayout() {
        FormManager forms = (FormManager) getForm(14);
        GameProgress gameScreen;

        gameScreen = (GameProgress) forms.findForm(1190);

        // Reads the toggles back with the same inversion handleState applied. For example, item
        // 6014 at 1 stores noFlyingForm as false.
        gameScreen.settings.morris.flying  = (getItemValue(6012) == 1);
        gameScreen.settings.morris.noFlyingForm = getItemValue(6014) != 1;
        gameScreen.settings.morris.noPlacementForm = getItemValue(6013) != 1;

        close();
    }

    /**
     * Redraws the bottom-left icon when leaving the screen.
     */
    protected final ResultCode onLeave() {
        // Leaving the screen redraws the game's bottom-left icon.
        GameCore game = (GameCore) this.game;

        game.drawBottomLeftIcon();

        return ResultCode.OK;
    }

    /**
     * Restores the level that was set on entry and closes the screen.
     */
    public final void onEnd() {
        FormManager forms = (FormManager) getForm(14);
        GameProgress gameScreen;

        gameScreen = (GameProgress) forms.findForm(1190);
        // Undoes any level picked in the list since handleState last saved difficulty.
        gameScreen.settings.morris.movesFirst = difficulty;

        close();
    }
}
