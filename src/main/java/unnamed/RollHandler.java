/*
 * Form screen for commands 1070 and 1071. It looks up the action form for the current game type
 * and closes itself. On 1070 it refreshes that form and either gives the user the turn or moves
 * progress to the game type's screen; on 1071 it ends the action form. handleState pauses drawing
 * on an idle control event when the form named by its user data exists.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class RollHandler extends FormScreen
{
    protected final ResultCode handleState(ControlEvent ev)
    {
        GameCore game = (GameCore) getForm(1);
        
        // User data must be an Integer holding the target form id; a null or any other type fails
        // here.
        final int FORM_ID  =  ((Integer)getUserData()).intValue();
        FormScreen form  =  game.renderer.forms.findForm(FORM_ID);
        
        if (form != null)
        {
            if (ev.type == ControlType.NONE)
            {
                view.pauseDrawing();
            }
        }
        
        return ResultCode.HANDLED;
    }

    protected final ResultCode onLeave()
    {
        ((GameCore) app).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    protected final ResultCode handleEvent(Command2 iCmd)
    {
        if (iCmd.id != 1070 && iCmd.id != 1071)
        {
            return ResultCode.IGNORED;
        }

        ActionSpot amap  =  null;
        GameCore game  =  (GameCore)getForm(1);
        final int CUSTOM_GAME_INDEX = 1010;
        TurnManager turns  =  (TurnManager)game.renderer.forms.findForm(CUSTOM_GAME_INDEX);
        GameProgress app  =  (GameProgress)game.renderer.forms.findForm(1190);
        // Form 1190 must exist, since its game type is read without a null check.
        int i  =  app.getCurrentGameType();
        
        // Types 6 and 7 share form 8020. Any other type leaves amap null, so 1071 then does
        // nothing further.
        switch (i)
        {
        case 0:
            amap  =  (ActionSpot)game.renderer.forms.findForm(2010);
            break;

        case 1:
            amap  =  (ActionSpot)game.renderer.forms.findForm(3000);
            break;

        case 2:
            amap  =  (ActionSpot)game.renderer.forms.findForm(4001);
            break;

        case 3:
            amap  =  (ActionSpot)game.renderer.forms.findForm(5020);
            break;

        case 4:
            amap  =  (ActionSpot)game.renderer.forms.findForm(6010);
            break;

        case 5:
            amap  =  (ActionSpot)game.renderer.forms.findForm(9020);
            break;

        case 6:
            amap  =  (ActionSpot)game.renderer.forms.findForm(8020);
            break;

        case 7:
            amap  =  (ActionSpot)game.renderer.forms.findForm(8020);
            break;

        default:
            break;
        }

        close();

        if (iCmd.id == 1070)
        {
            if (amap != null)
            {
                amap.refreshLayout();
            }
            
            // When a TurnManager exists at form 1010, form 1190 is hidden and play returns to the
            // user. Otherwise form 1190 moves to its game type's screen and form 1000 is hidden.
            if (turns != null)
            {
                game.renderer.forms.hideForm(1190);
                game.handleUserTurn();
            }
            else
            {
                app.toScreenY(app.getCurrentGameType());
                game.renderer.forms.hideForm(1000);
            }
        }
        else
        {
            if (amap != null)
            {
                amap.onEnd();
            }
        }

        return ResultCode.HANDLED;
    }
}
