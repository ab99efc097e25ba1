/*
 * Main menu that turns menu commands into screen changes. handleCommand only records the command
 * code and sets delay to 1; onEnter lowers delay to 0 on its next call, runs the recorded action
 * on the call after that, then resets both fields to -1. The play action 10051 either opens player
 * setup for a game type never played, or hides form 1190, opens that type's game form as 1010 and
 * saves progress, dispatching a fresh title screen if saving fails. loadForm prepares item 10057,
 * the scroll panel and the current game type.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class TitleScreen extends FormScreen
{
	private GameCore    game          = (GameCore) Game.app;

	/**
	 * Progress form 1190, looked up at each loadForm and used by handleState.
	 */
	private GameProgress progress      ;
	/**
	 * -1 means no pending command; handleCommand sets pendingAction and delay together.
	 */
	private int         pendingAction = -1;
	private int         delay         = -1;

	public TitleScreen()
	{
		setTypeName("frmTitle");
	}

	public final ResultCode loadForm(int formId, Object param)
	{
		progress = (GameProgress) game.renderer.forms
				.findForm(1190);

		super.loadForm(formId, param);

		String setup = app.getDisplay().describeName("C2M-BuySetup");
		if (setup != null)
		{
			// Item 10057 stays only if the buy-setup string contains "menu" and a demo URL exists;
			// it then shows the demo label, or string 5012 in demo mode, or is left unchanged.
			// Every other case deletes it.
			if ((setup.indexOf("menu") != -1)
					&& (((GameCore) app).getDemoUrl() != null))
			{
				String label = ((GameCore) app).getDemoLabel();

				if (label != null)
				{
					setItemString(10057, label);
				}
				else if (((GameCore) app).isDemoMode())
				{
					setItemInt(10057, 5012);

				}
			}
			else
			{
				deleteItem(10057);

			}
		}
		else
		{
			deleteItem(10057);
		}

		ScrollPanel scr = (ScrollPanel) findControl(40);

		scr.startScroll(true, BoardView.packRgb565(0xFF, 0, 120));

		int overflow = view.getCanvasHeight() - 320;

		if (overflow > 0)
			scrollBy(0, -overflow);

		// Negative overflow still resizes the panel without scrolling: height 300 gives
		// resizeBy(0, -20), while height 400 gives scrollBy(0, -80) and resizeBy(0, 80).
		if (overflow != 0)
			scr.resizeBy(0, overflow);

		view.pauseDrawing();

		int current = progress.getCurrentGameType();

		// Any type other than 1019 is written back unchanged.
		if (current != 1019)
			progress.setCurrentGameType(current);

		return ResultCode.OK;
	}

	public final ResultCode handleCommand(Notification msg)
	{
		((GameCore) app).beginFrameTiming();

		// The action is deferred and runs on the second onEnter after this call.
		delay         = 1;
		pendingAction = msg.code;

		return ResultCode.HANDLED;
	}

	protected final ResultCode onEnter()
	{
		if (delay > 0)
		{
			delay--;
		}
		else if (delay == 0)
		{
			int      code   = pendingAction;
			TitleScreen me = this;
			ResultCode result = ResultCode.IGNORED;

			actions:
			switch (code)
			{

			case 10050:
				me.app.menu.play(4000);
				me.app.renderer.forms.dispatchEvent(
						10000, new GameSelectScreen(), null);

				result = ResultCode.HANDLED;
				break;

			case 10051:
				me.app.menu.play(4000);
				FormManager forms = Game.getForms();
				GameProgress progress = (GameProgress) forms
						.findForm(1190);

				switch (progress.getCurrentGameType())
				{

				// Each type 0 to 6 follows the same pattern: with no games played yet for that
				// type, player setup opens as 1260 marked dirty and break actions skips the save
				// and close below; otherwise form 1190 is hidden and the type's game form opens as
				// 1010.
				case 0:
					if (progress.stats[0].gamesPlayed == 0)
					{
						forms.dispatchEvent(
								1260, new PlayerSetupScreen(), null);

						PlayerSetupScreen dlg = (PlayerSetupScreen) forms
								.findForm(1260);

						dlg.dirty = true;

						break actions;
					}

					forms.hideForm(1190);
					forms.dispatchEvent(
							1010, new GameScreen(), null);

					break;

				case 1:
					if (progress.stats[1].gamesPlayed == 0)
					{
						forms.dispatchEvent(
								1260, new PlayerSetupScreen(), null);

						PlayerSetupScreen dlg = (PlayerSetupScreen) forms
								.findForm(1260);

						dlg.dirty = true;

						break actions;
					}

					forms.hideForm(1190);
					forms.dispatchEvent(
							1010, new Board(), null);

					break;

				case 2:
					if (progress.stats[2].gamesPlayed == 0)
					{
						forms.dispatchEvent(
								1260, new PlayerSetupScreen(), null);

						PlayerSetupScreen dlg = (PlayerSetupScreen) forms
								.findForm(1260);

						dlg.dirty = true;

						break actions;
					}

					forms.hideForm(1190);
					forms.dispatchEvent(
							1010, new ChessGame(), null);

					break;

				case 3:
					if (progress.stats[3].gamesPlayed == 0)
					{
						forms.dispatchEvent(
								1260, new PlayerSetupScreen(), null);

						PlayerSetupScreen dlg = (PlayerSetupScreen) forms
								.findForm(1260);

						dlg.dirty = true;

						break actions;
					}

					forms.hideForm(1190);
					forms.dispatchEvent(
							1010, new LudoGame(), null);

					break;

				case 4:
					if (progress.stats[4].gamesPlayed == 0)
					{
						forms.dispatchEvent(
								1260, new PlayerSetupScreen(), null);

						PlayerSetupScreen dlg = (PlayerSetupScreen) forms
								.findForm(1260);

						dlg.dirty = true;

						break actions;
					}

					forms.hideForm(1190);
					forms.dispatchEvent(
							1010, new GameForm(), null);

					break;

				case 5:
					if (progress.stats[5].gamesPlayed == 0)
					{
						forms.dispatchEvent(
								1260, new PlayerSetupScreen(), null);

						PlayerSetupScreen dlg = (PlayerSetupScreen) forms
								.findForm(1260);

						dlg.dirty = true;

						break actions;
					}

					forms.hideForm(1190);
					forms.dispatchEvent(
							1010, new ReversiScreen(), null);

					break;

				case 6:
					if (progress.stats[6].gamesPlayed == 0)
					{
						forms.dispatchEvent(
								1260, new PlayerSetupScreen(), null);

						PlayerSetupScreen dlg = (PlayerSetupScreen) forms
								.findForm(1260);

						dlg.dirty = true;

						break actions;
					}

					forms.hideForm(1190);
					forms.dispatchEvent(
							1010, new BoardScreen(), null);

					break;
				}

				// Types outside 0 to 6 open no game form but still reach this save step.
				TurnManager  turn    = (TurnManager) me.app.renderer.forms.findForm(1010);
				ResultCode rc;

				// The save runs only when both forms are found, taking its player count from the
				// game form at 1010.
				if ((progress == null) || (turn == null))
				{
					rc = ResultCode.IGNORED;
				}
				else
				{
					rc = progress.saveGame(turn.getPlayerCount(), true);
				}

				// On a save error a new TitleScreen is dispatched as 1000 after hideFormExcept on
				// 1190, instead of closing this one.
				if (rc.isError())
				{
					forms.hideFormExcept(1190, false);
					forms.dispatchEvent(
							1000, new TitleScreen(), null);
				}
				else
				{
					me.close();
				}

				result = ResultCode.HANDLED;
				break;

			case 10052:
				me.app.menu.play(4000);

				me.app.renderer.forms.dispatchEvent(
						10080, new SuitSelectScreen(), null);

				result = ResultCode.HANDLED;
				break;

			case 10053:
				me.app.menu.play(4000);

				me.app.renderer.forms.dispatchEvent(
						1300, new StatsScreen(), null);

				result = ResultCode.HANDLED;
				break;

			case 10054:
				me.app.menu.play(4000);

				me.app.renderer.forms.dispatchEvent(
						1100, new CommandsScreen(), null);

				result = ResultCode.HANDLED;
				break;

			case 10055:
				me.app.menu.play(4000);

				me.app.renderer.forms.dispatchEvent(
						1245, new GeneralOptionsScreen(), Boolean.TRUE);

				result = ResultCode.HANDLED;
				break;

			case 10056:
				me.app.menu.play(4000);

				me.app.renderer.forms.dispatchEvent(
						1100, new InfoScreen(), null);

				result = ResultCode.HANDLED;
				break;

			case 10057:
				me.app.menu.play(4000);

				FormScreen alert = new AlertScreen();
				me.app.renderer.forms.dispatchEvent(
						10002, alert, Boolean.TRUE);

				// In demo mode the alert opens on menu 1051.
				if (((GameCore) me.app).isDemoMode())
					alert.setActiveMenu(1051);

				result = ResultCode.HANDLED;
				break;

			case 10058:
				me.app.menu.play(4000);

				AlertScreen dlg = new AlertScreen();

				me.app.renderer.forms.dispatchEvent(
						10002, dlg, Boolean.FALSE);

				result = ResultCode.HANDLED;
				break;

			}

			((GameCore) app).endFrameTiming();

			// Runs after every action, including the break actions path, so the next command
			// starts clean.
			delay         = -1;
			pendingAction = -1; // reset pending action
		}

		return ResultCode.IGNORED;
	}

	protected final ResultCode handleState(ControlEvent ev)
	{
		if ((ev.type == ControlType.NONE)
				|| (ev.type == ControlType.RELEASE))
		{
			System.gc();
			view.pauseDrawing();
		}

		// On release the play item 10051 is shown only when progress.toScreenX accepts the current
		// game type.
		if (ev.type == ControlType.RELEASE)
		{
			if (progress.toScreenX(progress.getCurrentGameType()))
			{
				setItemFlag(10051, true);
			}
			else
			{
				setItemFlag(10051, false);
			}
		}

		return ResultCode.HANDLED;
	}

	/**
	 * Calls content.handleVisibility(13, true) on release of button 1072; IGNORED is returned
	 * either way.
	 */
	protected final ResultCode handleEvent(Command2 cmd)
	{
		ResultCode result = ResultCode.IGNORED;

		if (cmd.kind == EventKind.RELEASED)
		{
			switch (cmd.id)
			{

			case 1072:
				content.handleVisibility(13, true);
				break;
			}
		}

		return result;
	}

	/**
	 * Redraws the shared backdrop in order: cleared screen, both bottom icons, splash and demo
	 * banner.
	 */
	protected final ResultCode onLeave()
	{
		((GameCore) app).clearScreen();
		((GameCore) app).drawBottomLeftIcon();
		((GameCore) app).drawBottomRightIcon();
		((GameCore) app).drawSplash();
		((GameCore) app).drawDemoBanner();

		return ResultCode.HANDLED;
	}

}
