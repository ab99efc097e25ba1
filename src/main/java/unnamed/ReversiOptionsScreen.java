/*
 * Options dialog for Reversi that shows and edits the start-player choice (item 9021) and the
 * piece-animation toggle (item 9022), both held in the shared GameSettings. loadForm copies the
 * stored values into the items, and a 9021 command refreshes the start-player text. Action 1074
 * writes both values back before closing, while 1073 and key code 27 close without saving.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class ReversiOptionsScreen extends FormScreen {

    public final ResultCode loadForm(int formId, Object form) {
        FormManager formMgr = (FormManager) getForm(14);
        GameProgress progress =
        (GameProgress) formMgr.findForm(1190);
        GameSettings settings = progress.settings;

        super.loadForm(formId, form);

        int timerIndex = settings.reversi.startPlayer;
        toScreenX(timerIndex);

        setItemInt(9022,
        (settings.reversi.pieceAnimation) ? 1 : 0);

        return ResultCode.OK;
    }

    protected final ResultCode handleKey(CharEvent key) {
        ResultCode result = ResultCode.IGNORED;

        if (key.ch == 27) {
            close();
            result = ResultCode.HANDLED;
        }
        return result;
    }

    protected final ResultCode handleState(ControlEvent event) {
        ResultCode result = ResultCode.IGNORED;

        return result;
    }

    public final ResultCode handleCommand(Notification notification) {
        ResultCode result = ResultCode.IGNORED;

        switch(notification.code) {
            case 9021:
                CommandEvent commandEvent = (CommandEvent) notification;
                int timerIndex = commandEvent.column;
                toScreenX(timerIndex);
                break;
        }

        return result;
    }

    protected final ResultCode handleEvent(Command2 action) {
        ResultCode result = ResultCode.IGNORED;
        FormManager formMgr = (FormManager) getForm(14);
        GameProgress progress =
        (GameProgress) formMgr.findForm(1190);
        GameSettings settings = progress.settings;

        switch (action.id) {
            case 1074:
                int timerIndex = getItemValue(9021);

                // Stores the fourth list entry as 0xff, which ReversiScreen.loadForm resolves to a
                // random starting player.
                if (timerIndex == 3) {
                    timerIndex = 0xff;
                }

                settings.reversi.startPlayer = timerIndex;
                settings.reversi.pieceAnimation = getItemValue(9022)
                == 1;

            // There is no break above, so saving falls through to the close shared with 1073,
            // which closes without storing anything.
            case 1073:
                close();
                result = ResultCode.HANDLED;
                break;

            default:
                break;
        }

        return result;
    }

    // 0xff is stored for the last entry in the list
    private void toScreenX(int timerIndex) {
        // e.g. a stored 2 shows resource string 4507, and 0xff shows 4508 after being mapped to 3.
        if (timerIndex == 0xff) {
            timerIndex = 3;
        }

        String timerText =
        app.resources.getString(4505 + timerIndex);
        setItemInt(9021, timerIndex);
        setItemString(9021, timerText);
    }

    protected final ResultCode onLeave() {
        ((GameCore) app).drawBottomLeftIcon();

        return ResultCode.OK;
    }
}
