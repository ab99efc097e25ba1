/*
 * A menu screen with two ways out. Command 1070 hides form 1190 and hands control to the game
 * core's user-turn handling. Command 1071 and the Escape key both hide form 1190, open the title
 * screen as form 1000 and close this menu.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class GameMenu extends FormScreen
{
	protected final ResultCode onLeave()
	{
		((GameCore)game).drawBottomLeftIcon();
		return ResultCode.OK;
	}

	protected final ResultCode handleEvent(Command2 command2)
	{
		ResultCode result = ResultCode.IGNORED;
		switch (command2.id)
		{
			case 1070:
			{
				game.renderer.forms.hideForm(1190);
				((GameCore)game).handleUserTurn();
				result = ResultCode.HANDLED;
				break;
			}

			case 1071:
			{
				game.renderer.forms.hideForm(1190);
				game.renderer.forms.dispatchEvent(1000, new TitleScreen(), null);
				close();
				result = ResultCode.HANDLED;
				break;
			}
		}

		return result;
	}

	public final ResultCode handleState(ControlEvent controlEvent)
	{
		ResultCode handled = ResultCode.IGNORED;
		// Only a release changes anything, pausing drawing, and the result is always IGNORED.
		if (controlEvent.type == ControlType.RELEASE)
		{
			display.pauseDrawing();
		}
		return handled;
	}

	public GameMenu()
	{
		setTypeName("frmrevgo");
	}

	protected final ResultCode handleKey(CharEvent keyboardEvent)
	{
		// Escape key
		if (keyboardEvent.ch == '\u001b')
		{
			GameCore gameCore = (GameCore)getForm(1);
			gameCore.renderer.forms.hideForm(1190);
			gameCore.renderer.forms.dispatchEvent(1000, new TitleScreen(), null);
			close();
			return ResultCode.HANDLED;
		}
		return ResultCode.IGNORED;
	}
}
