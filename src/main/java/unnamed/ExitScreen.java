package unnamed;

import com.drarolix.boardgames.GameCore;

/**
 * Exit screen that shows the logo, a title line and an address. It leaves the app on the first
 * onEnter more than 500 clock units after loading, unless a button leaves first.
 */
public final class ExitScreen extends FormScreen {
  // Instance fields
  private int   startTime;
  private String title2 = "";
  private String url    = "";
  
  /** 
   * Called when the form is loaded. 
   */
  
  public final ResultCode loadForm(int id, Object arg) {
    super.loadForm(id, arg);
    
    // save the time we entered
    startTime = Clock.now();
    
    //Is this a demo version?
    String button1Label = null;
    // A buy button needs a demo URL. In demo mode it is always considered; otherwise only when
    // "C2M-BuySetup" contains "exit". With no label, the menu switches to 1049 in demo mode and
    // 1048 otherwise.
    if(((GameCore) app).isDemoMode() == true){
    	//Only a demo URL gives a button
  	  	if(((GameCore) app).getDemoUrl() != null) {
  	  	  
          button1Label = ((GameCore)app).getDemoLabel();
    
          /* No label given: use the other menu */
  	  	  if (button1Label == null)
	  	    setActiveMenu(1049);
  	  	}
    }
    else{
      String buySetup = app.getDisplay().describeName("C2M-BuySetup");
        if(buySetup != null && buySetup.indexOf("exit")  != -1){
        	/* Only a demo URL gives a button */
	  	  	if(((GameCore) app).getDemoUrl() != null) {
	  	  
	          button1Label = ((GameCore)app).getDemoLabel();	    
        
	          /* No label given: use the other menu */
	  	      if (button1Label == null)
		  	     setActiveMenu(1048);
	  	  	}
        }
     }
    
    title2 = "{2010 Brightfield Games";
    url    = "www.brightfield.example";
    return ResultCode.OK;
  }

  protected final ResultCode onLeave() {
    BoardView painter = view;
    painter.redrawAll(BoardView.packRgb565(255, 255, 255));
    
    // draw the logo images centered
    
    int x0 = (painter.getCanvasHeight() / 3) - (painter.getCounter(10) / 2);
    
    
    painter.setEntry(10, painter.getCanvasWidth() / 2 - painter.getEntryValue(10) / 2, x0,0, 255,0);
    // The two text lines follow below, each moved down by font 1's line height.
    x0 += painter.getCounter(10);
    
    painter.drawText(title2, 1, painter.getCanvasWidth()/2, x0, 1,0,255);
    x0 += painter.getFontLineHeight(1);
    painter.drawText(url, 1, painter.getCanvasWidth()/2, x0, 1,0,255);

    return ResultCode.HANDLED;
  }
  
  // Message handlers
  
  protected final ResultCode handleState(ControlEvent event) {
    if (event.type == ControlType.NONE ||
        event.type == ControlType.TIMER)
      view.acquirePlan(10); // screen logo image
       
    if (event.type == ControlType.PRESS)
      view.releasePlan(10); // screen logo image


    return ResultCode.HANDLED;
  }
  
  protected final ResultCode onEnter() {
    
    int currentTime = Clock.now ();

	// pause the drawing
	view.pauseDrawing();

    // leave once 500 ms have passed since loading
    if(currentTime > startTime + 500)
      app.requestExit();    

    return ResultCode.HANDLED;
  }
  
  protected final ResultCode handleEvent(Command2 cmd) {
    ResultCode rc = ResultCode.IGNORED;

    if (cmd.kind == EventKind.RELEASED) {

      switch (cmd.id) {
      	case 1001:
      		app.requestExit();
      		rc = ResultCode.HANDLED;
      		break;
      	// Both buy buttons open the demo link before the exit request.
      	case 1077:
  		case 1078:
  			((GameCore) app).showDemoLink();
  			app.requestExit();
  			rc = ResultCode.HANDLED;
  			break;
  	   }	
    }
    
    return rc;
  }
}
