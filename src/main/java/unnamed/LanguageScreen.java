/*
 * Picks the game's language from five menu items, 1411 to 1415, each tied to its own
 * ArchiveFactory.open id. On a control release, handleState reads the display's "C2M-LangList"
 * name and shows only the items whose locale tags it contains. When exactly one remains it sets
 * changed, which blocks paint and makes onEnter select automatically. Every selection path ends in
 * toScreenX, which opens the archive, refreshes player names on progress form 1190, and on success
 * closes the screen and starts game setup.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class LanguageScreen extends FormScreen
{
	/**
	 * Set once exactly one language is listed; this class never clears it.
	 */
	private boolean changed = false;

	public final ResultCode loadForm(int formId, Object param)
	{
		ResultCode result = super.loadForm(formId, param);

		// Canvases taller than 320 scroll the form up by the excess, e.g. height 400 gives
		// scrollBy(0, -80); shorter ones stay put.
		int overflow = view.getCanvasHeight() - 320;

		if (overflow > 0)
		{
			scrollBy(0, -overflow);

		}

		return result;
	}

	protected final ResultCode onEnter()
	{
		if (changed)
		{
			return toScreenX(getItemCount());
		}

		return ResultCode.HANDLED;
	}

	protected final ResultCode onLeave()
	{
		((GameCore) app).clearScreen();
		view.drawBlock(0, 25, view.getCanvasWidth(), 3, 0, 255, 63503);
		((GameCore) app).drawBottomLeftIcon();

		return ResultCode.HANDLED;
	}

	public final void paint()
	{
		// No painting while the only language is being selected automatically
		if (changed)
		{
			return;
		}

		super.paint();
	}

	public final ResultCode handleCommand(Notification msg)
	{
		return toScreenX(msg.code);
	}

	private ResultCode toScreenX(int code)
	{
		ResultCode result = ResultCode.IGNORED;

		switch (code)
		{

		case 1411:
		{
			ArchiveFactory.open(1031);
			result = ResultCode.HANDLED;
		}
		break;

		case 1412:
		{
			ArchiveFactory.open(1033);
			result = ResultCode.HANDLED;
		}
		break;

		case 1413:
		{
			ArchiveFactory.open(1034);
			result = ResultCode.HANDLED;
		}
		break;

		case 1414:
		{
			ArchiveFactory.open(1036);
			result = ResultCode.HANDLED;
		}
		break;

		case 1415:
		{
			ArchiveFactory.open(1040);
			result = ResultCode.HANDLED;
		}
		break;

		default:
			break;
		}

		// Player names are reinitialised on every call, even when the code matched no case and the
		// screen stays open.
		GameProgress form = (GameProgress) app.renderer.forms
				.findForm(1190);
		form.initPlayerNames();

		// Close and game setup happen only after an archive was opened.
		if (result == ResultCode.HANDLED)
		{
			close();
			((GameCore) app).setupGame();
		}

		return result;
	}

	protected final ResultCode handleEvent(Command2 cmd)
	{
		if (cmd.kind == EventKind.RELEASED)
		{
			switch (cmd.id)
			{

			case 1072:
				// Takes the same path as onEnter, with getItemCount() as the code.
				return toScreenX(getItemCount());
			}
		}

		return ResultCode.IGNORED;
	}

	protected final ResultCode handleState(ControlEvent ev)
	{
		ResultCode result = ResultCode.IGNORED;

		// Among non-release events only CANCEL does anything, mapping the item id in ev.value to a
		// value for item 20 and a menu id; drawing is paused after any CANCEL, matched or not.
		if (ev.type != ControlType.RELEASE)
		{
			if (ev.type == ControlType.CANCEL)
			{
				switch (ev.value)
				{
				case 1412:
					setItemInt(20, 5030);
					setActiveMenu(1060);
					result = ResultCode.HANDLED;
					break;

				case 1414:
					setItemInt(20, 5031);
					setActiveMenu(1061);
					result = ResultCode.HANDLED;
					break;

				case 1415:
					setItemInt(20, 5032);
					setActiveMenu(1062);
					result = ResultCode.HANDLED;
					break;

				case 1411:
					setItemInt(20, 5033);
					setActiveMenu(1063);
					result = ResultCode.HANDLED;
					break;

				case 1413:
					setItemInt(20, 5034);
					setActiveMenu(1064);
					result = ResultCode.HANDLED;
					break;

				default:
					break;
				}

				view.pauseDrawing();
			}

			return result;
		}

		String ll = app.getDisplay().describeName("C2M-LangList");

		// Without a language list the items keep their current visibility and IGNORED is returned.
		if (ll == null)
		{
			return result;
		}

		int langCount = 0;

		// Check if the langauge exists and hide it if it isn't available
		setItemFlag(1412, false);
		setItemFlag(1414, false);
		setItemFlag(1415, false);
		setItemFlag(1411, false);
		setItemFlag(1413, false);

		// Plain substring matches; either English tag enables item 1412 and counts once, so a list
		// holding "fr-FR" and "de-DE" shows 1414 and 1411 with langCount 2.
		if ((ll.indexOf("en-US") != -1) || (ll.indexOf("en-GB") != -1))
		{
			setItemFlag(1412, true);
			langCount++;
		}

		if (ll.indexOf("fr-FR") != -1)
		{
			setItemFlag(1414, true);
			langCount++;
		}

		if (ll.indexOf("it-IT") != -1)
		{
			setItemFlag(1415, true);
			langCount++;
		}

		if (ll.indexOf("de-DE") != -1)
		{
			setItemFlag(1411, true);
			langCount++;
		}

		if (ll.indexOf("es-ES") != -1)
		{
			setItemFlag(1413, true);
			langCount++;
		}

		// Only the first focused item, checked in the order 1412, 1414, 1415, 1411, 1413, is
		// removed.
		if (isFocused(1412))
		{
			removeItem(1412);
		}
		else
		{

			if (isFocused(1414))
			{
				removeItem(1414);

			}
			else
			{
				if (isFocused(1415))
				{
					removeItem(1415);

				}
				else
				{
					if (isFocused(1411))
					{
						removeItem(1411);

					}
					else
					{
						if (isFocused(1413))
						{
							removeItem(1413);
						}
					}
				}
			}
		}

		// Finally, if there is only one language left, auto select it and move
		// on
		if (langCount == 1)
		{
			changed = true;
		}

		result = ResultCode.OK;
		return result;
	}

	public LanguageScreen()
	{
		super();
	}
}
