/*
 * Game-over form offering to play again or return to the main menu. Command 1070 hides form 1190
 * and hands control back through handleUserTurn. Command 1071 and the escape key both hide that
 * form, dispatch a new TitleScreen and close this form.
 */
package unnamed;

import unnamed.GameApp;
import com.drarolix.boardgames.GameCore;

public class GameOverForm extends FormScreen
{

  public GameOverForm()
  {
    this.setTypeName("frmtttgo");
  }

  
  protected final ResultCode onLeave ()
  {
    ((GameCore) game).drawBottomLeftIcon();
    return ResultCode.OK;
  }

  
  public final ResultCode handleState (ControlEvent event)
  {
    ResultCode eventCode = ResultCode.IGNORED;

    // Drawing is paused only on a release event, and the event is still reported as ignored.
    if (event.type == ControlType.RELEASE)
    {
      display.pauseDrawing();
    }

    return eventCode;
  }

  
  protected final ResultCode handleEvent (Command2 cmd)
  {
    ResultCode eventCode = ResultCode.IGNORED;

    switch (cmd.id)
    {
    case 1070:

        this.game.renderer.forms.hideForm(1190);
       ((GameCore)(this.game)).handleUserTurn();
      eventCode = ResultCode.HANDLED;
      break;
    case 1071: /* Main Menu */
      this.game.renderer.forms.hideForm(1190);
      this.game.renderer.forms.dispatchEvent(1000, new TitleScreen(), null);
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
    // Same steps as command 1071, but reached through the static Game.app instead of this form's
    // game.
    case '\u001b':
      {
        GameApp app = Game.app;
        app.renderer.
              forms.hideForm(1190);
        app.renderer.
              forms.dispatchEvent(1000, new TitleScreen(), null);
      }
      this.close();
      eventCode = ResultCode.HANDLED;
      break;
    }

    return eventCode;
  }
}
