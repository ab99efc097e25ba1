/*
 * Message screen whose text and menu depend on whether GameCore reports a demo URL. The NONE state
 * loads resource 5012 and picks item 20's value, and RELEASE picks menu 1049 or 1050. Released
 * commands either hide form 1190 and open the exit screen, or close and show the demo link.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

/**
* Application message screen.
*/
public final class MessageScreen extends FormScreen
{

	/** {@inheritDoc} */
	protected ResultCode onLeave() 
	{
		((GameCore) app).drawBottomLeftIcon();
		return ResultCode.OK;
	}

	/** {@inheritDoc} */
	protected ResultCode handleState(final ControlEvent ce)
	{
		if (ce.type == ControlType.NONE) 
		{
			loadResource(5012);

			if(((GameCore) app).getDemoUrl() != null)
			{
				setItemInt(20, 5013);
			}
			else
			{
				setItemInt(20, 5014);
			}
		}
		
		if(ce.type == ControlType.RELEASE)
		{
			if(((GameCore) app).getDemoUrl() != null)
			{
				setActiveMenu(1049);
			}
			else
			{
				setActiveMenu(1050);
			}
		}
		return ResultCode.OK;
	}

	/** {@inheritDoc} */
	protected ResultCode onEnter()
	{
		// Drawing is paused before the base enter logic runs.
		view.pauseDrawing();		
		return super.onEnter();
	}

	/**
	 * Command handling logic for this screen.
	 * 
	 * @param command {@inheritDoc}
	 * @return {@inheritDoc}
	 */
	protected ResultCode handleEvent(final Command2 command)
	{
		ResultCode res = ResultCode.IGNORED;
		if (command.kind == EventKind.RELEASED) 
		{
			switch(command.id)
			{
			case 1001:
			    // Form 1190 is hidden before the exit screen is dispatched as form 10001.
			    app.renderer.forms.hideForm(1190);
				app.renderer.forms.dispatchEvent(10001,
						new ExitScreen(), null);
				res = ResultCode.HANDLED;
				break;
				
			case 1078:
				// The screen closes first, then the demo link is shown.
				close();
				((GameCore)app).showDemoLink();
				res = ResultCode.HANDLED;
				break;				
			default:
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
