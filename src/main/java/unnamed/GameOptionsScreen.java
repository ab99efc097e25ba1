// The trophy pop-up (form 10070): picture, name and description of one trophy, over the trophy room or a game.
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class GameOptionsScreen
  extends FormScreen
{
  /**
   * Item 10071 gets 3815, or 3814 when the last flag is set. Items 10072 and 10073 get the pair
   * 4900+2i and 4901+2i, so index 3 gives 4906 and 4907.
   */
  public final void selectOption(int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    setItemInt(10071, paramBoolean2 ? 3814 : 3815);
    setItemInt(10072, 4900 + 2 * paramInt);
    setItemInt(10073, 4901 + 2 * paramInt);
  }
  
  public ResultCode handleEvent(Command2 paramCommand2)
  {
    switch (paramCommand2.id)
    {
    // These three commands, and Escape in handleKey, all close the pop-up and play sound 4000.
    case 1073: 
    case 1074: 
    case 1076: 
      close();
      app.menu.play(4000);
      return ResultCode.HANDLED;
    }
    return ResultCode.IGNORED;
  }
  
  protected ResultCode handleKey(CharEvent paramCharEvent)
  {
    if (paramCharEvent.ch == '\033')
    {
      close();
      app.menu.play(4000);
      return ResultCode.HANDLED;
    }
    return ResultCode.IGNORED;
  }
  
  protected ResultCode handleState(ControlEvent paramControlEvent)
  {
    // Every control event is reported as handled. A release also pauses drawing of the board view.
    if (paramControlEvent.type == ControlType.RELEASE) {
      view.pauseDrawing();
    }
    return ResultCode.HANDLED;
  }
  
  protected ResultCode onLeave()
  {
    ((GameCore)app).drawBottomLeftIcon();
    return ResultCode.OK;
  }
}
