/*
 * Draws a trophy as a form widget. Awarded trophies use entry 3814 and others 3815, entry 3816 is
 * overlaid when the award mark is on, and the size always comes from 3814. resolveParent copies
 * layout from an entity, and recalcConstraints turns it into offsets. A release inside the bounds,
 * or visibility state 13, opens options form 10070 for this trophy while focused; an unfocused
 * release removes item type from form 1002.
 */
package com.drarolix.boardgames;

import unnamed.BoardView;
import unnamed.Entity;
import unnamed.FormManager;
import unnamed.FormScreen;
import unnamed.FormWidget;
import unnamed.Game;
import unnamed.GameOptionsScreen;
import unnamed.PointerAction;
import unnamed.Preferences;
import unnamed.Rect;
import unnamed.ResultCode;
import unnamed.SuitSelectScreen;

public final class TrophyButton extends FormWidget {
	public TrophyButton(Game appState) {
		super(appState); setTypeName("tropbut");
	}

	/**
	 * Copies alignment, constraints, rank and the four child ids from the entity, then sizes the
	 * widget from entry 3814 and recomputes its offsets.
	 */
	public final ResultCode resolveParent(Entity spriteType) {
		super.resolveParent(spriteType);
		type = spriteType.level;
		leftConstraint = spriteType.primary;
		topConstraint = spriteType.secondary;
		xPos = spriteType.xPos;
		yPos = spriteType.yPos;
		zPos = spriteType.zPos;
		rank = spriteType.rank;
		childIds[0] = spriteType.bounds[0];
		childIds[1] = spriteType.bounds[1];
		childIds[2] = spriteType.bounds[2];
		childIds[3] = spriteType.bounds[3];
		width = BoardView.getEntryWidth(3814);
		height = BoardView.getEntryHeight(3814);
		recalcConstraints();
		return ResultCode.OK;
	}

	public final void setTrophy(int trophyId, boolean eventType, int trophyIndex) {
		// A new trophy always starts without the award mark, so setShowAwardMark has to be called
		// after this to show it.
		showAwardMark = false;
		this.trophyId = trophyId;
		this.awarded = eventType;
		this.descId = trophyIndex;
		width = BoardView.getEntryWidth(3814);
		height = BoardView.getEntryHeight(3814);
		recalcConstraints();
	}

	public final void setShowAwardMark(boolean show) {
		FormScreen lst = (SuitSelectScreen)getForm(1002);
		this.showAwardMark = show;
		// Showing the mark also writes descId into item 20 of form 1002.
		if (showAwardMark) lst.setItemInt(20, descId);
	}

	public final ResultCode handleVisibility(int entryState, boolean isVisible) {
		// The result stays IGNORED even when the options form is opened.
		ResultCode result = ResultCode.IGNORED;

		switch (entryState) {
			case 13: {
				if (focused) { FormManager lm = (FormManager)getForm(14);
					lm.dispatchEvent(10070, new GameOptionsScreen(), null);
					GameOptionsScreen opt = (GameOptionsScreen)lm.findForm(10070);
					opt.selectOption(trophyId,false,awarded);
					game.menu.play(4000); } break; }
		}
		return result;
	}

	public final ResultCode handleInput(PointerAction packed, int x, int y) {
		ResultCode result = ResultCode.IGNORED;
		FormScreen lst = (SuitSelectScreen)getForm(1002);

		// Bounds checks include the edges and only a release counts. Any release inside the bounds
		// returns HANDLED.
		if (x>=offsetX && x<=(offsetX+width) && y>=offsetY && y<=(offsetY+height) && packed == PointerAction.RELEASED) {
			if (focused) { FormManager lm = (FormManager)getForm(14);
				lm.dispatchEvent(10070, new GameOptionsScreen(), null);
				GameOptionsScreen opt = (GameOptionsScreen)lm.findForm(10070);
				opt.selectOption(trophyId,false,awarded);
				game.menu.play(4000); }
			else { lst.removeItem(type); }
			result = ResultCode.HANDLED;
		}
		return result;
	}

	protected final void recalcConstraints() {
		// xPos selects the horizontal alignment against the left constraint
		switch (xPos) {
		case 2: offsetX=leftConstraint.value-width; break;
		case 1: offsetX=leftConstraint.value-(width/2); break;
		default: offsetX = leftConstraint.value; }
		offsetY = topConstraint.value;
		refreshBounds();
	}

	protected final ResultCode loadVisible(Preferences reader) {
		// Restores the trophy, description and awarded state from saved data, and always returns
		// OK.
		ResultCode result = ResultCode.IGNORED;
		trophyId = reader.getInt("m_trophy", trophyId, 0);
		descId = reader.getInt("m_descID", descId, 0);
		awarded = reader.getBoolean("m_awarded", awarded, false);
		result=ResultCode.OK; return result;
	}

	protected final void paintOverlay(Rect clipArea, int passes) {
	}

	protected final void paintContent(Rect clipArea, int passes) {
		if (awarded)
			display.drawEntryAt(3814, clipArea.origin.x, clipArea.origin.y, 0, 255);
		else
			display.drawEntryAt(3815, clipArea.origin.x, clipArea.origin.y, 0, 255);

		if (showAwardMark)
			display.drawEntryAt(3816, clipArea.origin.x, clipArea.origin.y, 0, 255);
	}

	private int trophyId, descId; private boolean awarded, showAwardMark;
}
