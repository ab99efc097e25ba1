/*
 * Shows statistics for one game index read from progress form 1190; toScreenX sets the title and
 * rebuilds a three-row list of games played, time and games won. loadForm starts at index 0, and
 * notification 1301 switches to the column it carries. Codes 1 and 2, buttons 1073 and 1074, and
 * key 27 close the screen.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class StatsScreen extends FormScreen
{
	protected final ResultCode onLeave()
	{
		((GameCore) app).drawBottomLeftIcon();

		return ResultCode.OK;
	}

	public final ResultCode loadForm(int formId, Object param)
	{
		super.loadForm(formId, param);

		toScreenX(0);

		return ResultCode.OK;
	}

	public final ResultCode handleCommand(Notification msg)
	{
		ResultCode result = ResultCode.IGNORED;

		switch (msg.code)
		{

			case 1:
			case 2:
				close();
				result = ResultCode.HANDLED;
				break;

			case 1301:
				toScreenX(((CommandEvent) msg).column);
				result = ResultCode.HANDLED;
				break;
		}

		return result;
	}

	public final ResultCode handleEvent(Command2 cmd)
	{
		ResultCode result = ResultCode.IGNORED;

		// There is no event-kind check here, so any event with these ids closes the screen.
		switch (cmd.id)
		{

			case 1073:
			case 1074:
				close();
				app.menu.play(4000);
				result = ResultCode.HANDLED;
				break;
		}

		return result;
	}

	protected final ResultCode handleKey(CharEvent e)
	{
		if (e.ch == 27)
		{
			close();
			return ResultCode.HANDLED;
		}

		return ResultCode.IGNORED;
	}

	protected final ResultCode handleState(ControlEvent ev)
	{
		return ResultCode.HANDLED;
	}

	private void toScreenX(int index)
	{
		FormManager forms = (FormManager) getForm(14);
		GameProgress form = (GameProgress) forms.findForm(1190);
		ClockState state = form.stats[index];

		String title;

		// Entry 6 skips one string id
		if (index == 6)
		{
			// Index 6 reads string 2319 rather than 2318; other indexes read 2312 plus the index,
			// e.g. 5 gives 2317.
			title = resources.getString(2312 + index + 1);
		}
		else
		{
			title = resources.getString(2312 + index);
		}

		ListPanel list = (ListPanel) findControl(1302);

		setItemInt(1301, index);
		setItemString(1301, title);

		list.clearRows();

		list.addRow();
		list.setCell(0, 0, 2320);
		list.setCellText(1, 0, state.gamesPlayed + "");

		list.addRow();
		list.setCell(0, 1, 2321);
		StringBuffer sb = new StringBuffer();
		// timePlayed is divided by 60 with truncation, so 150 shows as "2m".
		sb.append((state.timePlayed / 60L));
		sb.append("m");
		list.setCellText(1, 1, sb.toString());

		list.addRow();
		list.setCell(0, 2, 2351);
		list.setCellText(1, 2, state.gamesHumanWon + "");
	}

	public StatsScreen()
	{
		super();
	}
}
