/*
 * Overlay form with two commands and an Escape key. Command 1070 hides form 1190 and calls
 * GameCore.handleUserTurn. Command 1071 and Escape both hide form 1190, dispatch a new TitleScreen
 * as event 1000 and close this form.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class GameScreen2 extends FormScreen
{
	public GameScreen2()
	{
		super();
		setTypeName("frmcssgo");
	}

	protected final ResultCode onLeave()
	{
		ResultCode nRet = ResultCode.OK;
		((GameCore)app).drawBottomLeftIcon();
		return nRet;
	}

	protected final ResultCode handleKey(CharEvent ev)
	{
		ResultCode nCommandRes = ResultCode.IGNORED;
		if(ev.ch == '\u001b')
		{
			FormManager manager = (FormManager) getForm(14);
			manager.hideForm(1190);
			manager.dispatchEvent(1000, new TitleScreen(), null);
			close();
			nCommandRes = ResultCode.HANDLED;
		}
		return nCommandRes;
	}

	protected final ResultCode handleEvent(Command2 event)
	{
		ResultCode nCommandRes = ResultCode.IGNORED;
		switch(event.id)
		{
			case 1070:
			{
				app.renderer.forms.hideForm(1190);
				((GameCore)app).handleUserTurn();
				nCommandRes = ResultCode.HANDLED;
				break;
			}

			case 1071:
			{
				app.renderer.forms.hideForm(1190);
				app.renderer.forms.dispatchEvent(1000, new TitleScreen(), null);
				close();
				nCommandRes = ResultCode.HANDLED;
				break;
			}
		}
		return nCommandRes;
	}

	public final ResultCode handleState(ControlEvent event)
	{
		ResultCode nCommandRes = ResultCode.IGNORED;
		// A release pauses display drawing, yet the event is still returned as IGNORED.
		if(event.type == ControlType.RELEASE)
		{
			display.pauseDrawing();
		}
		return nCommandRes;
	}
}
