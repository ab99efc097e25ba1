/*
 * Trophy grid screen. loadForm builds 15 TrophyButton controls in three rows of five with ids
 * 10081 to 10095, records each button's neighbour ids, and gives each a trophy from the progress
 * form. It then selects the first button and marks it. handleState acquires view status 208 on
 * NONE and releases it on PRESS, and on CANCEL it keeps the award mark on one button only.
 * Commands close the screen or change visibility, while key and pointer input is always left
 * IGNORED.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;
import com.drarolix.boardgames.TrophyButton;

/**
* Screen listing the trophy buttons.
*/

public final class SuitSelectScreen extends FormScreen {
    /**
     * Set from Game.app at construction and set again in loadForm.
     */
    private GameCore core = (GameCore) Game.app;
    private GameProgress progress;

    /**
     * Set the textual name of the form.
     */
    public SuitSelectScreen() {
        setTypeName("frmsuit");
    }

    /**
    * {@inheritDoc}
    */
    public ResultCode loadForm(final int lobbyId, final Object param) {

        core = (GameCore) Game.app;
        // The progress form (1190) supplies the trophies array read below.
        progress = (GameProgress) core.renderer.forms.findForm(1190);

        super.loadForm(lobbyId, param);
        SuitSelectScreen screen = this;

        // Grid cursor: id advances per button, hspos steps by 45 per column from 10, and vspos by
        // 60 per row from 75. Button 10087 (row 1, column 1) therefore gets 55 and 135.
        int id = 10081;
        int hspos = 10;
        int vspos = 75;
        
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
            	Entity entity;
            	(entity = new BlankInfo()).level = id;
            	
            	// Each entity copies three values from the screen layout. primary carries the
            	// column position with mode 0, and secondary the row position with mode 3.
            	entity.yPos  = screen.layout.anchorY;
            	entity.zPos  = screen.layout.offsetX;
            	entity.rank = screen.layout.bgAlpha;
            	entity.primary.active = false;
            	entity.primary.value = hspos;
            	entity.primary.mode = 0;
            	entity.primary.refId = 0xFFFF;
            	entity.primary.offset = 0;
            	entity.secondary.active = false;
            	entity.secondary.value = vspos;
            	entity.secondary.mode = 3;
            	entity.secondary.refId = 0xFFFF;
            	entity.secondary.offset = 0;
            	// bounds holds neighbour ids. Index 0 is the same column one row earlier, 2 is one
            	// row later, 1 is the next button in the row and 3 the previous one. Missing rows
            	// use 1 and row ends wrap: 10085 gets 10081 as next and 10081 gets 10085 as
            	// previous. For 10087 the four entries are 10082, 10088, 10092 and 10086.
            	if (i == 0)
            		entity.bounds[0] = 1;
            	else
            		entity.bounds[0] = id - 5;
            	if (j == 4)
            		entity.bounds[1] = id - 4;
            	else
            		entity.bounds[1] = id + 1;
            	if (i == 2)
            		entity.bounds[2] = 1;
            	else
            		entity.bounds[2] = id + 5;
            	if (j == 0)
            		entity.bounds[3] = id + 4;
            	else
            		entity.bounds[3] = id - 1;
            	// The entity is paired with a new TrophyButton and added to the content.
            	screen.content.addChild(entity ,(new TrophyButton(screen)));
            	id++;
            	hspos += 45;
            }
            vspos += 60;
            // hspos returns to the first column for the next row.
            hspos = 10;
        }

        ((TrophyButton) screen.findControl(10081)).setTrophy(0, progress.trophies[0], 4900);
        ((TrophyButton) screen.findControl(10082)).setTrophy(9, progress.trophies[9], 4918);
        ((TrophyButton) screen.findControl(10083)).setTrophy(10, progress.trophies[10], 4920);
        ((TrophyButton) screen.findControl(10084)).setTrophy(11, progress.trophies[11], 4922);
        ((TrophyButton) screen.findControl(10085)).setTrophy(1, progress.trophies[1], 4902);
        ((TrophyButton) screen.findControl(10086)).setTrophy(2, progress.trophies[2], 4904);
        ((TrophyButton) screen.findControl(10087)).setTrophy(12, progress.trophies[12], 4924);
        ((TrophyButton) screen.findControl(10088)).setTrophy(13, progress.trophies[13], 4926);
        ((TrophyButton) screen.findControl(10089)).setTrophy(3, progress.trophies[3], 4906);
        ((TrophyButton) screen.findControl(10090)).setTrophy(7, progress.trophies[7], 4914);
        ((TrophyButton) screen.findControl(10091)).setTrophy(8, progress.trophies[8], 4916);
        ((TrophyButton) screen.findControl(10092)).setTrophy(14, progress.trophies[14], 4928);
        ((TrophyButton) screen.findControl(10093)).setTrophy(4, progress.trophies[4], 4908);
        ((TrophyButton) screen.findControl(10094)).setTrophy(5, progress.trophies[5], 4910);
        ((TrophyButton) screen.findControl(10095)).setTrophy(6, progress.trophies[6], 4912);
        
        // The setTrophy calls above map buttons to trophy indices out of order, and their third
        // argument is always 4900 plus twice the index. The first button is then selected and
        // given the award mark.
        int id2 = 10081;
        screen.content.select(id2);
		((TrophyButton) screen.findControl(id2)).setShowAwardMark(true);

        // Canvases taller than 320 pixels scroll the form up by the excess; shorter ones do not
        // scroll.
        int scrollAmount = view.getCanvasHeight() - 320;
		if (scrollAmount > 0) {
			scrollBy(0, -scrollAmount);
		}        
        return ResultCode.OK;
    }

    /** {@inheritDoc} */
    public ResultCode onLeave() {
    	core.clearScreen();
   	    // After clearing, a 3-pixel full-width strip is drawn at y 25 before the bottom-left icon.
   	    view.drawBlock(0, 25, view.getCanvasWidth(), 3, 0, 255, 0xF80F);
        ((GameCore) app).drawBottomLeftIcon();

        return ResultCode.HANDLED;
    }

    /** {@inheritDoc} */
    public ResultCode onEnter() {
        return ResultCode.HANDLED;
    }

    /** {@inheritDoc} */
    public ResultCode onFocusChange() {
        
        return ResultCode.HANDLED;
    }

    /** {@inheritDoc} */
    public ResultCode handleEvent(final Command2 command) {
        ResultCode res = ResultCode.IGNORED;

        switch (command.id) {
            case 1073:
                close();
                app.menu.play(4000);
                res = ResultCode.HANDLED;
                break;
            // res is left IGNORED in this case even though the sound plays.
            case 1072:
            	content.handleVisibility(13, true);
            	app.menu.play(4000);
                break;
            default:
                break;
        }
        return res;
    }

    /** {@inheritDoc} */
    protected ResultCode handleKey(final CharEvent key) {
        // Key events are never handled here, and neither are pointer events below.
        ResultCode res = ResultCode.IGNORED;
        return res;
    }

    /** {@inheritDoc} */
    protected ResultCode handlePointer(final TouchEvent pointer) {
        ResultCode res = ResultCode.IGNORED;
        return res;
    }

	protected ResultCode handleState(ControlEvent cevent) {
		
		// Status 208 is acquired on NONE and released on PRESS.
		if (cevent.type == ControlType.NONE) {
			view.acquireStatus(208);
        }
		if (cevent.type == ControlType.PRESS) {
			view.releaseStatus(208);
		}
		// On CANCEL the award mark is cleared for every id from 10081 to 10105. The null check
		// skips ids with no control, since loadForm adds only 15.
		if (cevent.type == ControlType.CANCEL) {
			for(int i = 0; i < 25; i++)
			{
				if(findControl(i + 10081) != null)
					((TrophyButton) findControl(i + 10081)).setShowAwardMark(false);
			}
			// cevent.value names the control to mark: an id from 10081 upward gets the award mark,
			// and any lower value clears text item 20 instead.
			if (cevent.value >= 10081)
			{
			    ((TrophyButton) findControl(cevent.value)).setShowAwardMark(true);
			}
			else
			{
			    this.setItemString(20, "");
			}
			view.pauseDrawing();
		}
		return ResultCode.HANDLED;
	}
}
