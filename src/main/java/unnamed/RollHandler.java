package unnamed;

import com.drarolix.boardgames.GameCore;

public final class RollHandler extends FormScreen
{
    protected final ResultCode handleState(ControlEvent ev)
    {
        GameCore game = (GameCore) findObject(1);
        
        final int FORM_ID  =  ((Integer)getParam()).intValue();
        FormScreen form  =  game.ui.forms.getForm(FORM_ID);
        
        if (form != null)
        {
            if (ev.type == ControlType.NONE)
            {
                host.view.refresh();
            }
        }
        
        return ResultCode.HANDLED;
    }

    protected final ResultCode onLeave()
    {
        ((GameCore) host).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    protected final ResultCode handleEvent(Command2 iCmd)
    {
        if (iCmd.id != 1070 && iCmd.id != 1071)
        {
            return ResultCode.IGNORED;
        }

        ActionSpot amap  =  null;
        GameCore game  =  (GameCore)findObject(1);
        final int CUSTOM_GAME_INDEX = 1010;
        TurnManager turns  =  (TurnManager)game.ui.forms.getForm(CUSTOM_GAME_INDEX);
        GameProgress app  =  (GameProgress)game.ui.forms.getForm(1190);
        int i  =  app.getCurrentGameType();
        
        switch (i)
        {
        case 0:
            amap  =  (ActionSpot)game.ui.forms.getForm(2010);
            break;

        case 1:
            amap  =  (ActionSpot)game.ui.forms.getForm(3000);
            break;

        case 2:
            amap  =  (ActionSpot)game.ui.forms.getForm(4001);
            break;

        case 3:
            amap  =  (ActionSpot)game.ui.forms.getForm(5020);
            break;

        case 4:
            amap  =  (ActionSpot)game.ui.forms.getForm(6010);
            break;

        case 5:
            amap  =  (ActionSpot)game.ui.forms.getForm(9020);
            break;

        case 6:
            amap  =  (ActionSpot)game.ui.forms.getForm(7000);
            break;

        case 7:
            amap  =  (ActionSpot)game.ui.forms.getForm(8020);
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
            
            if (turns != null)
            {
                game.ui.forms.gotoForm(1190);
                game.handleUserTurn();
            }
            else
            {
                app.toScreenY(app.getCurrentGameType());
                game.ui.forms.gotoForm(1000);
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
