package unnamed;

import com.drarolix.boardgames.GameCore;

public class GameMenu extends FormScreen
{
	protected final StatusCode onLeave()
	{
		((GameCore)game).drawBottomLeftIcon();
		return StatusCode.OK;
	}

	protected final StatusCode handleEvent(Command2 command2)
	{
		StatusCode result = StatusCode.IGNORED;
		switch (command2.id)
		{
			case 1070:
			{
				game.renderer.owner.closeForm(1190);
				((GameCore)game).handleUserTurn();
				result = StatusCode.HANDLED;
				break;
			}

			case 1071:
			{
				game.renderer.owner.closeForm(1190);
				game.renderer.owner.dispatchEvent(1000, new TitleScreen(), null);
				close();
				result = StatusCode.HANDLED;
				break;
			}
		}

		return result;
	}

	public final StatusCode handleState(ControlEvent controlEvent)
	{
		StatusCode handled = StatusCode.IGNORED;
		if (controlEvent.type == ControlType.RELEASE)
		{
			formManager.hideAll();
		}
		return handled;
	}

	public GameMenu()
	{
		setResourceName("frmrevgo");
	}

	protected final StatusCode handleKey(CharEvent keyboardEvent)
	{
		// Escape key
		if (keyboardEvent.ch == '\u001b')
		{
			GameCore gameCore = (GameCore)lookup(1);
			gameCore.renderer.owner.closeForm(1190);
			gameCore.renderer.owner.dispatchEvent(1000, new TitleScreen(), null);
			close();
			return StatusCode.HANDLED;
		}
		return StatusCode.IGNORED;
	}
}
