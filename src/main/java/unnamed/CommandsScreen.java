/*
 * Fills the commands help for item 1105 from string resources on the first NONE state event. It
 * picks lines by demo mode, by whether the app is ready, and by the display's "C2M-BuySetup"
 * value. It then fills the "#n", "#a" and "#b" placeholders. Releasing command 1073 closes the
 * screen with a sound, and onLeave repaints the background and the bottom-left icon.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class CommandsScreen extends FormScreen {  
  protected final ResultCode onLeave() {
    view.redrawAll(65535);
    view.setEntry(0, 0, 102, 0, 255, 0);
    ((GameCore) app).drawBottomLeftIcon();
    
    return ResultCode.HANDLED;
  }

  protected final ResultCode handleState(ControlEvent event) {
    if (event.type == ControlType.NONE) {
      Resources renderer = resources;
      // Each line gets a newline, a space and another newline after it, so entries are split by a
      // near-blank line; the closing string 5026 gets no separator.
      final String newlineStr = "\n " + "\n";
      
      // set the commands help
      StringBuffer buffer = new StringBuffer();   
      
      // is this the demo version
      if(((GameCore) app).isDemoMode() == true)
      {
          buffer.append(renderer.getString(5027) + newlineStr);
      }
      
      buffer.append(renderer.getString(5020) + newlineStr);
      
      if (app.isReady() == true) {
         buffer.append(renderer.getString(5022) + newlineStr);
      } else {
          buffer.append(renderer.getString(5021) + newlineStr);
      }
      
      buffer.append(renderer.getString(5023) + newlineStr);
      
      // add the buy entry when the setup asks for it in the menu
      String buySetup = app.getDisplay().describeName("C2M-BuySetup");
      // The buy entry needs the setup value to contain "menu" and a demo URL to be set; then demo
      // mode adds string 5025 and full mode adds 5024, and otherwise neither is added.
      if (((GameCore) app).isDemoMode() && buySetup != null && 
    		  buySetup.indexOf("menu") != -1 && ((GameCore)app).getDemoUrl() != null) {
    	  buffer.append(renderer.getString(5025) + newlineStr);
      }
      else if (buySetup != null && buySetup.indexOf("menu") != -1 && ((GameCore)app).getDemoUrl() != null)
      {
    	  buffer.append(renderer.getString(5024) + newlineStr);
      }
      buffer.append(renderer.getString(5026));
      
      setItemString(1105 , buffer.toString());
      
      // Placeholder "#n" always becomes "15"; "#a" and "#b" always get the same text, and a demo
      // label wins over both resource strings.
      setItemText(1105, "#n", String.valueOf(15));
      	
  	  String button2Label;
  	  // use the demo label when one is set
  	  if((button2Label = ((GameCore)app).getDemoLabel()) != null )
  	  {
  		  setItemText(1105, "#a", button2Label);
  		  setItemText(1105, "#b", button2Label);
  	  }
  	  else{
  		if(((GameCore)app).isDemoMode() == true)
  		{
  			setItemText(1105, "#a", renderer.getString(5012)); 
  			setItemText(1105, "#b", renderer.getString(5012)); 
  		}
  		else
  		{
  			setItemText(1105, "#a", renderer.getString(2357)); 
  			setItemText(1105, "#b", renderer.getString(2357)); 
  		}
  	}
    }

    return ResultCode.HANDLED;
  }

  protected final ResultCode handleEvent(Command2 cmd) {
    ResultCode rc = ResultCode.IGNORED;

    if (cmd.kind == EventKind.RELEASED) {

      switch (cmd.id) {
        case 1073:

          close();
          rc = ResultCode.HANDLED;
          
          break;
      }
    }

    // The sound plays only for a handled command, so any other release stays silent.
    if (rc == ResultCode.HANDLED)
      app.menu.play(4000);

    return rc;
  }
}
