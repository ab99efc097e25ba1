/*
 * About screen that fills item 1105 with the game name, version, year and vendor when the state
 * type is NONE. A released 1073 command closes it and plays a feedback sound.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class InfoScreen extends FormScreen {
	protected ResultCode onLeave()
	{		
		((GameCore) app).clearScreen();
		((GameCore) app).drawBottomLeftIcon();
		return ResultCode.HANDLED;
	}

	protected ResultCode handleState(ControlEvent command)
	{
		if (command.type == ControlType.NONE)
		{
			Resources renderer = resources;
			
			// Values come from the application properties. A missing one (null) falls back to
			// string resources 1000 and 1001 or, for the vendor, a fixed text.
			String gameName = app.getDisplay().getAppProperty("MIDlet-Name");
			if (gameName == null)
			{
				gameName = renderer.getString(1000);
			}
			String gameVersion = app.getDisplay().getAppProperty("MIDlet-Version");
			if (gameVersion == null)
			{
				gameVersion = renderer.getString(1001);
			}
			String gameCompany = app.getDisplay().getAppProperty("MIDlet-Vendor");			
			if (gameCompany == null)
			{
				gameCompany = "Sample Vendor";
			}
			// The year text is resource 1002 formatted with a fixed year argument.
			String gameYear = ArchiveFactory.format(renderer.getString(1002), "2010");
			
			setItemText(1105, "#game", gameName);
			setItemText(1105, "#version", "v"+gameVersion);
			setItemText(1105, "#year", gameYear);
			setItemText(1105, "#vendor", gameCompany);
		}
		return ResultCode.HANDLED;
	}


	protected ResultCode handleEvent(final Command2 command)
	{
		ResultCode res = ResultCode.IGNORED;
		// Only released events are matched; anything else stays IGNORED and silent.
		if (command.kind == EventKind.RELEASED)
		{
			switch(command.id){
			case 1073:
				close();
				res = ResultCode.HANDLED;
				break;
			}			
		}
		if (res == ResultCode.HANDLED)
		{
			app.menu.play(4000);
		}
		return res;
	}

}
