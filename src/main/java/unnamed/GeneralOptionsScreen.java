/*
 * Edits the shared game settings held by GameProgress form 1190. loadForm copies each flag into
 * its item as 1 or 0 and shows the AI level through toScreenX. On confirm, refreshLayout checks
 * for a difference and applyChanges writes the items back; cancel and Escape close without
 * writing. The sound toggle, item 1043, is applied to the menu at once rather than on confirm.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class GeneralOptionsScreen extends FormScreen {

  /*
   * Methods
   */

  public final ResultCode loadForm(int screenId, Object userData) {
    super.loadForm(screenId, userData);

    // Set the menu items
    FormManager fm = (FormManager)getForm(14);
    GameProgress gp = (GameProgress)fm.findForm(1190);
    GameSettings settings = gp.settings;
    // Flags are stored as 1 for true and 0 for false; refreshLayout and applyChanges read them
    // back with the same rule.
    setItemInt(1241, settings.hintsAvailable ? 1 : 0);
    setItemInt(1243, settings.oneTouchControls ? 1 : 0);
    setItemInt(1242, settings.validMoveHighlight ? 1 : 0);
    setItemInt(1244, settings.fastCPU ? 1 : 0);
    setItemInt(1247, settings.displayPlayerIntro ? 1 : 0);
    setItemInt(1248, settings.autoRoll ? 1 : 0);
    toScreenX(settings.aiLevel);
    
    // resize  
	ScrollPanel scrollPanel = (ScrollPanel) findControl(40);

    // Example: a canvas height of 400 gives 80, so the content scrolls up 80 and the panel grows
    // 80. A height of 300 gives -20: no scroll, and the panel shrinks by 20. At exactly 320
    // nothing changes.
    int resizeY = view.getCanvasHeight() - 320;
    
    if(resizeY > 0){
      scrollBy(0, -resizeY);
    }
    
    if (resizeY != 0) {
      scrollPanel.resizeBy(0 /* x */, resizeY);
    }
        
    // these two items are only kept when opened with Boolean.TRUE
    if (userData == null || !userData.equals(Boolean.TRUE)) {
      deleteItem(1246);
      deleteItem(10060);
    }
    
    return ResultCode.OK;
  }

  protected final ResultCode onLeave() {
    
    ((GameCore) app).clearScreen();
    ((GameCore) app).drawBottomLeftIcon();
    ((GameCore) app).drawBottomRightIcon();
    ((GameCore) app).drawSplash();
    
    return ResultCode.HANDLED;
  }
  
  
  protected final ResultCode handleState(ControlEvent event) {
    ResultCode rc = ResultCode.IGNORED;

    if (event.type == ControlType.NONE) {
      // The toggle is inverted: 0 means sound is on and 1 means off, matching case 1043 below,
      // where index 0 enables sound.
      setItemInt(1043,
          (app.menu.isSoundEnabled())? 0 : 1);
      rc = ResultCode.HANDLED;
    } 
    
    if (event.type == ControlType.CANCEL) {
    	 
    	//  pause the drawing screen context
      view.pauseDrawing();
     }

    return rc;
  }

  public final ResultCode handleEvent(Command2 cmd) {
    ResultCode rc = ResultCode.IGNORED;
    
    switch (cmd.id) {

      case 1072:
        
        content.handleVisibility(13/* contentId */, true);
        rc = ResultCode.HANDLED;
        
        app.menu.play(4000);
        
     break;           
        case 1073:
        	
        	// Close always happens; settings are written only when some checked item differs from
        	// the stored value.
        	if (refreshLayout() == true) {
        		/* apply changes */
        		applyChanges();
        	}
        
        	close();
        	
             app.menu.play(4000);
        	rc = ResultCode.HANDLED;
        	break;
    }

    return rc;
  }
  
  protected final ResultCode handleKey(CharEvent akey) {
    ResultCode rc = ResultCode.IGNORED;

    // Escape closes without calling applyChanges, so edits to the items are dropped.
    if (akey.ch == '\u001b') {
      close();
      rc = ResultCode.HANDLED;
    }

    return rc;
  }
  
  // Notifications
  
  public final ResultCode handleCommand(Notification notification) {
    ResultCode rc = ResultCode.IGNORED;
    
    // make a note if the current layout has different values
    boolean layoutChanged = false; 

    GameCore core = (GameCore)getForm(1);
    core.renderer.forms.findForm(1190);
    core.renderer.forms.findForm(1190);
    core.renderer.forms.findForm(1010);
  
    // The code is checked by two switches in turn: the first handles confirm (1) and cancel (2),
    // the second handles item changes.
    switch (notification.code) {
        
        case 1: {
            layoutChanged = refreshLayout();
                
            if (layoutChanged) {
                applyChanges();
            }

            rc = ResultCode.HANDLED;
            close();
            break;
        }    
        case 2:
              close();
              
              rc = ResultCode.HANDLED;
      	
              break;
        }
            
            switch (notification.code) { 
      
        
        case 1043:
          ValueEvent vc = (ValueEvent) notification;
          // Music and effects follow the same toggle: index 0 turns both on, and any other index
          // turns both off.
          app.menu.setSoundEnabled(vc.index == 0);
          app.menu.setEffectsEnabled(vc.index == 0);
          rc = ResultCode.HANDLED;
          break;
          
      case 1246:

      	// This only updates the label and value of item 1246; settings.aiLevel changes later, in
      	// applyChanges.
      	toScreenX(((CommandEvent) notification).column);
      	
        break;
        
      case 10060: {
        app.renderer.forms.dispatchEvent(10060, new AlertScreen(), null);
        break;
      }
        }
       return rc;  
    }
  
  /**
   * Returns true at the first item, among those where isFocused holds, whose value differs from
   * settings; items where it fails are not compared, and false means no difference was found.
   */
  private boolean refreshLayout() {
    // compare the layout values with the stored settings:
    // if any value is different, return true, else return false
    GameCore app = (GameCore)getForm(1);
    FormManager fm = app.renderer.forms;
    GameProgress gp = (GameProgress)fm.findForm(1190);
    GameSettings settings = gp.settings;
    fm.findForm(1190);
      
    // Get the values
    
    if (isFocused(1241)) {
      if (settings.hintsAvailable != (getItemValue(1241) == 1 ? true : false)) {
        return true;
      }
    } 

    if (isFocused(1243)) {
      if (settings.oneTouchControls != (getItemValue(1243) == 1 ? true : false)) {
        return true;
      }
    }
    
    if (isFocused(1242)) {
      if (settings.validMoveHighlight != (getItemValue(1242) == 1 ? true : false)) {
        return true;
      }
    }
      
    if (isFocused(1244)) {
      if (settings.fastCPU != (getItemValue(1244) == 1 ? true : false)) {
        return true;
      }
    }
   
    if (isFocused(1247)) {
      if (settings.displayPlayerIntro != (getItemValue(1247) == 1 ?  true : false)) {
        return true;
      }
    }
      
    if (isFocused(1246)) {
      int value = getItemValue(1246);
      if (settings.aiLevel != value) {
        return true;
        }
      }
      
    if (isFocused(1248)) {
      if (settings.autoRoll != (getItemValue(1248) == 1 ? true : false)) {
        return true;
      }
     }
      
    return false;
    }
  
  /**
   * Writes back every item for which isFocused holds, with 1 read as true; it always returns
   * HANDLED, and the caller ignores the result.
   */
  private ResultCode applyChanges() {
    GameCore app = (GameCore)getForm(1);
    FormManager fm = app.renderer.forms;
    GameProgress gp = (GameProgress)fm.findForm(1190);
    GameSettings settings = gp.settings;
    fm.findForm(1190);
      
    // Get the values
    
    if (isFocused(1241)) {
      settings.hintsAvailable = ((getItemValue(1241) == 1) ? true : false);
    } 

    if (isFocused(1243)) {
      settings.oneTouchControls = ((getItemValue(1243) == 1) ? true : false);
    }

    if (isFocused(1242)) {
      settings.validMoveHighlight = ((getItemValue(1242) == 1) ? true : false);
    }
    
    if (isFocused(1244)) {
      
      settings.fastCPU = ((getItemValue(1244) == 1) ? true : false);
    }

    if (isFocused(1247)) {
      settings.displayPlayerIntro = ((getItemValue(1247) == 1) ? true : false);
    }
    
    if (isFocused(1248)) {
      settings.autoRoll = ((getItemValue(1248) == 1) ? true : false);
    }
    
    if (isFocused(1246)) {
      settings.aiLevel = getItemValue(1246);
    }
    
    return ResultCode.HANDLED;
  }
  
   /**
    * The label is string 2281, a space, then string 2282 + option, so option 2 shows string 2284;
    * the option is also stored as the item's value for applyChanges.
    */
   private void toScreenX( int option ){

    // change the text string of an item in the list
	  String text = app.resources.getString(2281) + " " + 
    				app.resources.getString(2282 + option);
	  setItemInt(1246, option);
	  setItemString(1246, text);
	  
}
  
}
