/*
 * Pages through a fixed table of 76 level entries, showing only those whose group equals the menu
 * id passed to init. init fills the table, then records the first and last matching index and how
 * many match. next and previous move current between those bounds while ordinal tracks its
 * one-based position. refreshLayout then pushes the current entry's best value, text id and an
 * "ordinal/count" label into form items and toggles the arrow items 1181 and 1182. init must run
 * before any navigation, since the table is only filled there.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class LevelSelect extends FormScreen
{
	private int         group      ;
	/**
	 * Reset to 0 by init and tested together with the group in every scan; while nonzero no entry
	 * would match.
	 */
	private int         locked     ;
	
	/**
	 * firstIndex and lastIndex bound the matching entries; 65535 marks none found yet.
	 */
	private int         firstIndex ;
	private int         lastIndex  ;
	private int         current    ;
	/**
	 * One-based position of current among the matching entries, shown as ordinal/count.
	 */
	private int         ordinal    ;
	private int         count      ;
	
	private LevelEntry[] entries = new LevelEntry[76];

	public LevelSelect()
	{
	}

	public final ResultCode loadForm(int formId, Object param)
	{
		super.loadForm(formId, param);

		// Only an Integer param selects the active menu; the result of super.loadForm is discarded
		// and OK always returned.
		if ((param != null) && (param instanceof Integer)) {
			setActiveMenu(((Integer) param).intValue());
		}

		return ResultCode.OK;
	}

	protected final ResultCode onLeave()
	{
		((GameCore) app).drawBottomLeftIcon();

		return ResultCode.OK;
	}

	public final void init(int menuId, int selected)
	{
		group  = menuId;
		locked = 0;
		
		LevelSelect me = this;

		// Every slot is rebuilt on each init with status 0 and best 65535, so earlier values are
		// lost.
		for (int i = 0; i < 76; i++)
		{
			me.entries[i]        = new LevelEntry(me);
			me.entries[i].status = 0;
			me.entries[i].best   = 65535;
		}

		// Each group's entries occupy one contiguous index run; slots 66 to 73 keep group -1 from
		// the constructor, so they match only a menu id of -1.
		me.entries[0].group  = 0;
		me.entries[0].textId = 2950;
		me.entries[1].group  = 0;
		me.entries[1].textId = 2951;
		me.entries[2].group  = 0;
		me.entries[2].textId = 2967;
		me.entries[3].group  = 0;
		me.entries[3].textId = 2952;
		me.entries[4].group  = 0;
		me.entries[4].textId = 2953;
		me.entries[5].group  = 0;
		me.entries[5].textId = 2954;
		me.entries[6].group  = 0;
		me.entries[6].textId = 2955;
		me.entries[7].group  = 0;
		me.entries[7].textId = 2956;
		me.entries[8].group  = 0;
		me.entries[8].textId = 2957;
		me.entries[9].group  = 0;
		me.entries[9].textId = 2958;
		me.entries[10].group  = 0;
		me.entries[10].textId = 2959;
		me.entries[11].group  = 0;
		me.entries[11].textId = 2960;
		me.entries[12].group  = 0;
		me.entries[12].textId = 2961;
		me.entries[13].group  = 0;
		me.entries[13].textId = 2962;
		me.entries[14].group  = 0;
		me.entries[14].textId = 2963;
		me.entries[15].group  = 0;
		me.entries[15].textId = 2964;
		me.entries[16].group  = 0;
		me.entries[16].textId = 2965;
		me.entries[17].group  = 1;
		me.entries[17].textId = 3350;
		me.entries[18].group  = 1;
		me.entries[18].textId = 3351;
		me.entries[19].group  = 1;
		me.entries[19].textId = 3352;
		me.entries[20].group  = 1;
		me.entries[20].textId = 3353;
		me.entries[21].group  = 1;
		me.entries[21].textId = 3354;
		me.entries[22].group  = 1;
		me.entries[22].textId = 3355;
		me.entries[23].group  = 1;
		me.entries[23].textId = 3356;
		me.entries[24].group  = 1;
		me.entries[24].textId = 3357;

		me.entries[25].group  = 2;
		me.entries[25].textId = 3150;
		me.entries[26].group  = 2;
		me.entries[26].textId = 3151;
		me.entries[27].group  = 2;
		me.entries[27].textId = 3152;
		me.entries[28].group  = 2;
		me.entries[28].textId = 3153;
		me.entries[29].group  = 2;
		me.entries[29].textId = 3154;
		me.entries[30].group  = 2;
		me.entries[30].textId = 3155;
		me.entries[31].group  = 2;
		me.entries[31].textId = 3156;
		me.entries[32].group  = 2;
		me.entries[32].textId = 3157;
		me.entries[33].group  = 2;
		me.entries[33].textId = 3158;
		me.entries[34].group  = 2;
		me.entries[34].textId = 3159;
		me.entries[35].group  = 2;
		me.entries[35].textId = 3160;
		me.entries[36].group  = 2;
		me.entries[36].textId = 3161;
		me.entries[37].group  = 2;
		me.entries[37].textId = 3162;
		me.entries[38].group  = 2;
		me.entries[38].textId = 3163;
		me.entries[39].group  = 2;
		me.entries[39].textId = 3164;
		me.entries[40].group  = 2;
		me.entries[40].textId = 3165;
		me.entries[41].group  = 2;
		me.entries[41].textId = 3166;
		me.entries[42].group  = 2;
		me.entries[42].textId = 3167;
		me.entries[43].group  = 2;
		me.entries[43].textId = 3168;

		me.entries[44].group = 3;
		me.entries[44].textId = 2550;
		me.entries[45].group = 3;
		me.entries[45].textId = 2551;
		me.entries[46].group = 3;
		me.entries[46].textId = 2552;
		me.entries[47].group = 3;
		me.entries[47].textId = 2553;
		me.entries[48].group = 3;
		me.entries[48].textId = 2554;
		me.entries[49].group = 3;
		me.entries[49].textId = 2555;
		me.entries[50].group = 3;
		me.entries[50].textId = 2556;
		me.entries[51].group = 3;
		me.entries[51].textId = 2557;
		me.entries[52].group = 3;
		me.entries[52].textId = 2558;
		me.entries[53].group = 3;
		me.entries[53].textId = 2559;
		me.entries[54].group = 3;
		me.entries[54].textId = 2560;

		me.entries[55].group = 4;
		me.entries[55].textId = 4050;
		me.entries[56].group = 4;
		me.entries[56].textId = 4051;
		me.entries[57].group = 4;
		me.entries[57].textId = 4052;
		me.entries[58].group = 4;
		me.entries[58].textId = 4053;
		me.entries[59].group = 4;
		me.entries[59].textId = 4054;

		me.entries[60].group = 5;
		me.entries[60].textId = 4550;
		me.entries[61].group = 5;
		me.entries[61].textId = 4551;
		me.entries[62].group = 5;
		me.entries[62].textId = 4552;
		me.entries[63].group = 5;
		me.entries[63].textId = 4553;
		me.entries[64].group = 5;
		me.entries[64].textId = 4554;
		me.entries[65].group = 5;
		me.entries[65].textId = 4555;

		me.entries[74].group = 6;
		me.entries[74].textId = 2750;
		me.entries[75].group = 6;
		me.entries[75].textId = 2751;

		LevelSelect me2 = this;
		
		me2.firstIndex = 65535;
		me2.lastIndex  = 65535;
		me2.current    = 65535;
		me2.ordinal    = 1;
		me2.count      = 0;

		// Example: menuId 4 matches slots 55 to 59, giving firstIndex 55, lastIndex 59 and count
		// 5, so current starts at 55 with ordinal 1.
		for (int i = 0; i < 76; i++)
		{
			if ((me2.entries[i].group != me2.group) || (me2.locked != 0))
				continue;
			
			if (me2.firstIndex == 65535)
				me2.firstIndex = i;
			
			me2.lastIndex = i;
			me2.count++;
		}

		// Precondition: menuId matches at least one entry, otherwise current stays 65535, outside
		// the table that refreshLayout reads.
		me2.current = me2.firstIndex;

		refreshLayout();
	}

	public final ResultCode handleCommand(Notification msg)
	{
		ResultCode result = ResultCode.IGNORED;

		switch (msg.code)
		{
		
		case 1:
			close();
			result = ResultCode.HANDLED;
			break;

		case 1181:
			previous();
			result = ResultCode.HANDLED;
			break;

		case 1182:
			next();
			result = ResultCode.HANDLED;
			break;
		}

		return result;
	}

	protected final ResultCode handleKey(CharEvent e)
	{
		ResultCode result = ResultCode.IGNORED;

		switch (e.ch)
		{

		case '\ue003':
			previous();
			app.menu.play(4000);
			result = ResultCode.HANDLED;
			break;

		case '\ue004':
			next();
			app.menu.play(4000);
			result = ResultCode.HANDLED;
			break;

		// Escape closes the screen but still reports IGNORED.
		case 27:
			close();

			break;
		}

		return result;
	}

	protected final ResultCode handleEvent(Command2 cmd)
	{
		ResultCode result = ResultCode.IGNORED;

		if (cmd.kind == EventKind.RELEASED)
		{
			switch (cmd.id)
			{

			// Either button closes the screen on release and plays menu sound 4000.
			case 1073:
			case 1076:
				close();
				app.menu.play(4000);
				result = ResultCode.HANDLED;
				break;
			}
		}

		return result;
	}

	private void refreshLayout()
	{
		// Both arrows are shown first, then hidden at the ends: ordinal 1 hides 1181, ordinal
		// equal to count hides 1182 and removes item 1, and a single entry hides both. Example:
		// count 5 with ordinal 3 keeps both visible.
		setItemFlag(1181, true);
		setItemFlag(1182, true);
		if ((ordinal == 1) && (count == 1))
		{
			setItemFlag(1181, false);
			setItemFlag(1182, false);
		}
		else if ((ordinal == 1) && (count > 1))
		{
			setItemFlag(1181, false);
		}
		else if (ordinal == count)
		{
			setItemFlag(1182, false);
			removeItem(1);
		}

		setItemInt(1183, entries[current].best);
		setItemInt(1184, entries[current].textId);

		// Gives a label such as "3/5" for the third of five entries.
		String str = Integer.toString(ordinal) + "/" + Integer.toString(count);
		setItemString(1185, str);

		setTitle(app.resources.getString(1112));

		view.pauseDrawing();
	}

	private void next()
	{
		// Steps forward to the next entry of the group; ordinal rises only on a match, so at
		// lastIndex nothing moves but the layout is still refreshed.
		while ((current < lastIndex) && (current < 76))
		{
			current++;

			if ((entries[current].group == group) && (locked == 0))
			{
				ordinal++;
				break;
			}
		}

		refreshLayout();
	}

	private void previous()
	{
		// Mirror of next, bounded below by firstIndex.
		while ((current > firstIndex) && (current < 76))
		{
			current--;

			if ((entries[current].group == group) && (locked == 0))
			{
				ordinal--;
				break;
			}
		}

		refreshLayout();
	}
}
