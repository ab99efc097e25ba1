/*
 * Asks whether to play sound: button 1071 turns both effects and sound on, 1070 turns both off,
 * and either one closes the screen. Other ids and non-release events are ignored.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class SoundScreen extends FormScreen
{
	private GameCore game = (GameCore) Game.app;
	
	public final ResultCode loadForm(int formId, Object param)
	{
		super.loadForm(formId, param);

		// Excess canvas height over 320 scrolls the form up by that amount.
		int overflow = view.getCanvasHeight() - 320;

		if (overflow > 0)
			scrollBy(0, -overflow);

		return ResultCode.OK;
	}

	protected final ResultCode onLeave()
	{
		((GameCore) app).clearScreen();
		view.drawBlock(0, 25, view.getCanvasWidth(), 3, 0, 255, 63503);
		((GameCore) app).drawBottomLeftIcon();
		return ResultCode.HANDLED;
	}

	protected final ResultCode handleEvent(Command2 cmd)
	{
		if (cmd.kind != EventKind.RELEASED)
			return ResultCode.IGNORED;

		switch (cmd.id)
		{
		case 1071:
			game.menu.setEffectsEnabled(true);
			game.menu.setSoundEnabled(true);
			close();
			return ResultCode.HANDLED;

		case 1070:
			game.menu.setEffectsEnabled(false);
			game.menu.setSoundEnabled(false);
			close();
			return ResultCode.HANDLED;
		}

		return ResultCode.IGNORED;
	}
}
