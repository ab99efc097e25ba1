/*
 * Shows an option form for the tic-tac-toe start player: loadForm reads
 * settings.ticTacToe.startPlayer from the GameProgress form and puts it into item 8021, and
 * handleCommand or handleEvent writes the item back on confirm. The value 255 in the settings and
 * 3 in the item stand for the same choice, so toScreenX and both save paths convert between them.
 * Cancel and escape close the form without touching the settings.
 */
package unnamed;

import unnamed.GameApp;
import com.drarolix.boardgames.GameCore;

public final class AlertForm extends FormScreen
{

  public AlertForm()
  {
    this.setTypeName("frmtttOpt");
  }

	
  protected final ResultCode onLeave()
  {
   ((GameCore) game).drawBottomLeftIcon();
   return ResultCode.OK;
  }


  
  public final ResultCode loadForm(int screenWidth, Object data)
  {

    FormManager phc =
       (FormManager) this.getForm(14);
    GameProgress psc =
            (GameProgress)phc.findForm(1190);
    GameSettings settings =
            psc.settings;
    ResultCode eventCode;
    int x;

    // The base load runs before the item is filled, and any error from it is returned before the
    // item is set.
    eventCode = super.loadForm(screenWidth, data);

    if (eventCode.isError())
    {
      return eventCode;
    }

    x = settings.ticTacToe.startPlayer;
    this.toScreenX(x);

    return ResultCode.OK;
  }

 
  public final ResultCode handleState(ControlEvent event)
  {
    ResultCode eventCode = ResultCode.IGNORED;

    this.display.pauseDrawing();

    return eventCode;
  }

  
  protected final ResultCode handleKey (CharEvent event)
  {
    switch (event.ch)
    {
    // Escape closes the form without saving the selection.
    case 27:
      this.close();
      return ResultCode.HANDLED;
    }

    return ResultCode.IGNORED;
  }

  public final ResultCode handleCommand(Notification notif)
  {
    ResultCode eventCode = ResultCode.IGNORED;

    int selectedValue;

    this.getForm(14);
    GameApp app = (GameApp)this.getForm(1);
    GameProgress psc =
            (GameProgress)app.renderer.forms.findForm(1190);
    GameSettings settings =
            psc.settings;

    switch (notif.code)
    {
    case 1:
      selectedValue =
              this.getItemValue(8021);
      // Item value 3 is stored as 255, the reverse of the mapping in toScreenX.
      if (selectedValue == 3)
      {
        selectedValue = 255;
      }
      settings.ticTacToe.startPlayer = selectedValue;
      this.close();
      eventCode = ResultCode.HANDLED;
      break;
    case 2:
      this.close();
      eventCode = ResultCode.HANDLED;
      break;
    case 8021:
      // A change in item 8021 only refreshes its label; the setting itself is written only on
      // command 1.
      this.toScreenX(((CommandEvent) notif).column);
      break;
    }

    return eventCode;
  }

  
  protected final ResultCode handleEvent(Command2 cmd)
  {
    ResultCode eventCode = ResultCode.IGNORED;

    int selectedValue;

    this.getForm(14);
    GameApp app =(GameApp)this.getForm(1);
    GameProgress pomSettingsCore =
            (GameProgress)app.renderer.forms.findForm(1190);
    GameSettings settings =
            pomSettingsCore.settings;

    switch (cmd.id)
    {
    // No break here: after saving, execution falls through to the cancel case, so both ids close
    // the form.
    case 1074:
      selectedValue =
              this.getItemValue(8021);
      if (selectedValue == 3)
      {
        selectedValue = 255;
      }
      settings.ticTacToe.startPlayer = selectedValue;
    case 1073:
      this.close();
      eventCode = ResultCode.HANDLED;
      break;
    }

    return eventCode;
  }

  private void toScreenX(int column)
  {
    // Labels are consecutive resources from 2706: start player 0 uses 2706, 1 uses 2707, and 255
    // maps to slot 3, so resource 2709.
    int columnLabelId = (column == 255 ? 3 : column) + 2706;
    String columnString =
            this.game.resources.getString(columnLabelId);
    this.setItemInt(8021, (column == 255 ? 3 : column));
    this.setItemString(8021, columnString);
  }
}
