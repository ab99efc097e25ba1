/*
 * Options form for checkers that shows two settings, start player in item 3002 and huffing in item
 * 3001, each as a number plus a text label. loadForm copies them from the settings of form 1190
 * into the items, and commands 3001 and 3002 relabel an item from the event's column. Event 1074
 * either writes them back through refreshLayout or dispatches event 1310 instead. ESC, event 1073
 * and onEnd close the form without writing settings.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class CheckersOptionsScreen extends ActionSpot {
    public final ResultCode loadForm(int formId, Object data) {
        // Settings come from form 1190, found through form 14; the items are filled only after
        // super.loadForm returns.
        FormManager manager = (FormManager)this.getForm(14);
        GameProgress form = (GameProgress)manager.findForm(1190);
        GameSettings settings = form.settings;

        super.loadForm(formId, data);
        this.toScreenX(settings.checkers.startPlayer);
        this.toScreenY(settings.checkers.huffing);

        return ResultCode.OK;
    }

    /**
     * Values 0 to 3 map to resource strings; any other value gets an empty label while the number
     * is still stored.
     */
    private void toScreenX(int value) {
        String label = "";

        switch (value) {
            case 0:
                label = this.resources.getString(3104);
                break;
            case 1:
                label = this.resources.getString(3105);
                break;
            case 2:
                label = this.resources.getString(4507);
                break;
            case 3:
                label = this.resources.getString(3108);
                break;
        }

        this.setItemInt(3002, value);
        this.setItemString(3002, label);
    }

    /**
     * Same as toScreenX but for item 3001, with labels for 0 to 2 only.
     */
    private void toScreenY(int value) {
        String label = "";

        switch (value) {
            case 0:
                label = this.resources.getString(3304);
                break;
            case 1:
                label = this.resources.getString(3305);
                break;
            case 2:
                label = this.resources.getString(3306);
                break;
        }

        this.setItemInt(3001, value);
        this.setItemString(3001, label);
    }

    protected final ResultCode handleState(ControlEvent event) {
        return ResultCode.IGNORED;
    }

    protected final ResultCode handleKey(CharEvent keyEvent) {
        if (keyEvent.ch == '\u001b') { // ESC key
            this.close();
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    /**
     * Only relabels the item; the result stays IGNORED for every code.
     */
    public final ResultCode handleCommand(Notification command) {
        ResultCode result = ResultCode.IGNORED;

        FormManager formManager = (FormManager)this.getForm(14);
        GameCore gameCore = (GameCore)this.getForm(1);

        formManager.findForm(1190);
        gameCore.renderer.forms.findForm(1190);
        gameCore.renderer.forms.findForm(1010);

        switch (command.code) {
            case 3001:
                CommandEvent cmdEvent2 = (CommandEvent)command;
                this.toScreenY(cmdEvent2.column);
                break;

            case 3002:
                CommandEvent cmdEvent = (CommandEvent)command;
                this.toScreenX(cmdEvent.column);
                break;
        }

        return result;
    }

    protected final ResultCode handleEvent(Command2 event) {
        ResultCode result = ResultCode.IGNORED;

        FormManager formManager = (FormManager)this.getForm(14);
        GameCore gameCore = (GameCore)this.getForm(1);

        GameProgress gameProgress = (GameProgress)formManager.findForm(1190);
        GameSettings settings = gameProgress.settings;

        GameProgress progress = (GameProgress)gameCore.renderer.forms.findForm(1190);
        TurnManager turnManager = (TurnManager)gameCore.renderer.forms.findForm(1010);

        switch (event.id) {
            case 1073:
                this.close(); // Go back
                result = ResultCode.HANDLED;
                break;

            case 1074:
                // Apply settings
                boolean needsDialog = settings.checkers.huffing != this.getItemValue(3001);

                // Only a changed huffing value can divert to event 1310, and then only when form
                // 1010 exists or progress reports true for the current game type; otherwise the
                // values are saved at once.
                if (needsDialog && (turnManager != null || progress.toScreenX(progress.getCurrentGameType()))) {
                    gameCore.renderer.forms.dispatchEvent(1310, new RollHandler(), new Integer(this.getScreenId()));
                } else {
                    this.refreshLayout();
                }
                result = ResultCode.HANDLED;
                break;
        }

        return result;
    }

    public final void refreshLayout() {
        FormManager formManager = (FormManager)this.getForm(14);
        GameCore gameCore = (GameCore)this.getForm(1);

        GameProgress gameProgress = (GameProgress)formManager.findForm(1190);
        GameSettings settings = gameProgress.settings;

        gameCore.renderer.forms.findForm(1190);
        gameCore.renderer.forms.findForm(1010);

        // Writes both items back into the shared settings object before the form closes.
        settings.checkers.startPlayer = this.getItemValue(3002);
        settings.checkers.huffing = this.getItemValue(3001);

        this.close();
    }

    protected final ResultCode onLeave() {
        ((GameCore)this.game).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    public final void onEnd() {
        this.close();
    }
}
