/*
 * Options form for chess rules. On load it copies en passant, castling and starting player from
 * the GameSettings on form 1190 into items 4002, 4003 and 4004. Command 1074 compares the two
 * checkboxes with the stored rules. If one changed and either form 1010 exists or toScreenX of the
 * current game type is true, it dispatches event 1310 with a new RollHandler and this screen's id;
 * otherwise refreshLayout saves and closes. Command 1073 and Escape close without saving.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class SettingsScreen extends ActionSpot
{
	public final ResultCode loadForm(int nObjID, Object objPassedDataToForm)
	{
		FormManager formManager = (FormManager) getForm(14);
		ResultCode nRet = ResultCode.OK;
		GameProgress previousForm = (GameProgress) formManager.findForm(1190);
		GameSettings settings = previousForm.settings;
		super.loadForm(nObjID, objPassedDataToForm);
		setItemInt(4002, (settings.chess.enPassant) ? 1 : 0);
		setItemInt(4003, (settings.chess.castling) ? 1 : 0);
		updateTurnOrder(settings.chess.startPlayer);
		return nRet;
	}

	/**
	 * Stores the index and its label in item 4004; an index outside 0 to 3 gets an empty label.
	 */
	private void updateTurnOrder(int nVal)
	{
		String sWho = "";
		switch(nVal)
		{
			case 0: { sWho = app.resources.getString(3104); break; }
			case 1: { sWho = app.resources.getString(3105); break; }
			case 2: { sWho = app.resources.getString(4507); break; }
			case 3: { sWho = app.resources.getString(3108); break; }
		}
		setItemInt(4004, nVal);
		setItemString(4004, sWho);
	}

	protected final ResultCode handleState(ControlEvent event)
	{
		ResultCode nRet = ResultCode.IGNORED;
		return nRet;
	}

	protected final ResultCode handleKey(CharEvent ev)
	{
		ResultCode nCommandRes = ResultCode.IGNORED;
		if(ev.ch == '\u001b')
		{
			close();
			nCommandRes = ResultCode.HANDLED;
		}
		return nCommandRes;
	}

	public final ResultCode handleCommand(Notification event)
	{
		ResultCode nCommandRes = ResultCode.IGNORED;
		switch(event.code)
		{
			case 4004:
			{
				updateTurnOrder(((CommandEvent)event).column);
				break;
			}
		}
		return nCommandRes;
	}
	protected final ResultCode handleEvent(Command2 event)
	{
		ResultCode nRet = ResultCode.IGNORED;
		FormManager formManager = (FormManager) getForm(14);
		GameApp game = (GameCore) getForm(1);
		GameProgress previousForm = (GameProgress) formManager.findForm(1190);
		GameSettings settings = previousForm.settings;
		GameProgress form = (GameProgress) game.renderer.forms.findForm(1190);
		TurnManager gameForm = (TurnManager) game.renderer.forms.findForm(1010);
		switch(event.id)
		{
			case 1073:
			{
				close();
				nRet = ResultCode.HANDLED;
				break;
			}
			case 1074:
			{
				// tts is true only when both checkboxes still match the stored rules. The starting
				// player is not compared, so changing only that goes straight to refreshLayout.
				boolean tts = ((getItemValue(4002) == 1) == settings.chess.enPassant);
				tts = tts && ((getItemValue(4003) == 1) == settings.chess.castling);

				boolean bChanged = (!tts) ? true : false;
				if((bChanged)
				&& ((gameForm != null) || (form.toScreenX(form.getCurrentGameType()))))
				{
					game.renderer.forms.dispatchEvent(1310, new RollHandler(), new Integer(getScreenId()));
				}
				else
				{
					refreshLayout();
				}
				nRet = ResultCode.HANDLED;
				break;
			}
		}
		return nRet;
	}

	/**
	 * Copies all three items into the shared GameSettings object before closing.
	 */
	public final void refreshLayout()
	{
		FormManager formManager = (FormManager) getForm(14);
		GameApp game = (GameCore) getForm(1);
		GameProgress previousForm = (GameProgress) formManager.findForm(1190);
		GameSettings settings = previousForm.settings;
		game.renderer.forms.findForm(1190);
		game.renderer.forms.findForm(1010);
		settings.chess.enPassant = (getItemValue(4002) == 1);
		settings.chess.castling = (getItemValue(4003) == 1);
		settings.chess.startPlayer = getItemValue(4004);
		close();
	}

	protected final ResultCode onLeave()
	{
		ResultCode nRet = ResultCode.OK;
		((GameCore)app).drawBottomLeftIcon();
		return nRet;
	}

	public final void onEnd()
	{
		close();
	}

}
