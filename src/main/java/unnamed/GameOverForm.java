package unnamed;

import unnamed.GameApp;

public class GameOverForm extends FormScreen
{

  public GameOverForm()
  {
    this.setTypeName("frmtttgo");
  }

  
  protected final ResultCode onLeave ()
  {
    ((GameApp) appState).drawBottomLeftIcon();
    return ResultCode.OK;
  }

  
  public final ResultCode handleState (ControlEvent event)
  {
    ResultCode eventCode = ResultCode.IGNORED;

    if (event.type == ControlType.RELEASE)
    {
      display.repaint();
    }

    return eventCode;
  }

  
  protected final ResultCode handleEvent (Command2 cmd)
  {
    ResultCode eventCode = ResultCode.IGNORED;

    switch (cmd.id)
    {
    case 1070:

        this.appState.resources.forms.removeForm(1190);
       ((GameApp)(this.appState)).handleUserTurn();
      eventCode = ResultCode.HANDLED;
      break;
    case 1071: /* Main Menu */
      this.appState.resources.forms.removeForm(1190);
      this.appState.resources.forms.addForm(1000, new TitleScreen(), null);
      this.close();
      eventCode = ResultCode.HANDLED;
      break;
    }

    return eventCode;
  }

  
  protected final ResultCode handleKey(CharEvent event)
  {
    ResultCode eventCode = ResultCode.IGNORED;

    switch (event.ch)
    {
    case '\u001b':
      {
        AppContext app = (GameApp) Game.getInstance();
        app.resources.
              forms.removeForm(1190);
        app.resources.
              forms.addForm(1000, new TitleScreen(), null);
      }
      this.close();
      eventCode = ResultCode.HANDLED;
      break;
    }

    return eventCode;
  }
}
