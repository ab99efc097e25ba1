/*
 * Runs the pause menu over a running game. loadForm starts the scroll panel and fits it to the
 * canvas height. handleState acquires view resources on NONE, sets items 10046 and 10047 from the
 * turn state on RELEASE, and releases everything on PRESS. handleCommand either opens a
 * sub-screen, picked for options by the current game type from GameProgress form 1190, or acts on
 * the TurnManager form 1010 and closes.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class PauseMenu extends FormScreen {
  /**
   * The x position of entry 3803, set on the NONE state event and used by onFocusChange; it stays
   * 0 until that event arrives.
   */
  private int centerX;
  
  public final ResultCode loadForm(int id, Object arg) {
    super.loadForm(id, arg);

    // force scrolling of the items (panel & contents)
	ScrollPanel scrollPanel = (ScrollPanel) findControl(40 /* contentId */);
    scrollPanel.startScroll(true, BoardView.packRgb565(255, 0, 120));

	/* trim the scroll panel */
    int resize = view.getCanvasHeight() - 320;
    
    if(resize > 0){
      scrollBy(0, -resize);
    }
    
    if (resize != 0) {
      scrollPanel.resizeBy(0 /* x */, resize /* Height */);
    }
  
    return ResultCode.OK;
  }

  protected final ResultCode onLeave() {
    BoardView painter = view;
    painter.redrawAll(65535);
    painter.setEntry(0, 0, 102, 0, 255, 0);
    ((GameCore) app).drawBottomLeftIcon();
    ((GameCore) app).drawBottomRightIcon();
    
    return ResultCode.HANDLED;
  }

  protected final ResultCode onFocusChange() {
    BoardView painter = view;
    // Wide screens draw entry 3804 and others draw 3805, both at (5, 5).
    if (GameCore.isWideScreen) {
      painter.drawEntryAt(3804, 5 /* x */, 5 /* y */, 0, 255);
    } else {
      painter.drawEntryAt(3805, 5 /* x */, 5 /* y */, 0, 255);
    }
    
    painter.drawEntryAt(3803, centerX /* x */, 60 /* y */, 0, 255);
     
    return ResultCode.HANDLED;
  }

   protected final ResultCode handleState(ControlEvent event) {
    BoardView painter = view;
    if (event.type == ControlType.NONE) {
      painter.acquirePlan(0);
      painter.acquireStatus(201);
      // center horizontally
      centerX =  (painter.getCanvasWidth() - BoardView.getEntryWidth(3803)) / 2;
       
      if (GameCore.isWideScreen) {
        painter.acquireStatus(202);
      } else {
        painter.acquireStatus(203);
      }
    }
    
    // Enable or disable items 10046 and 10047 from the turn state
    if (event.type == ControlType.RELEASE) {
      GameProgress gp = (GameProgress) app.renderer.forms
          .findForm(1190);
      
      int gameType = gp.getCurrentGameType();
      // Game type 3 disables both items whatever the turn state.
      if (gameType == 3) {
        setItemFlag(10046, false);
        setItemFlag(10047, false);
      } else {
        TurnManager tm = (TurnManager) app.renderer.forms.findForm(1010);


          boolean enable = false;
          boolean pending = false;
          // Item 10046 is enabled only when a current player exists, its offset is 1 and the game
          // is not over; item 10047 also needs hasPending to be true, and both are off otherwise.
          if (tm.currentPlayer != null &&
              tm.currentPlayer.getOffset() == 1 && !tm.gameOver) {
            enable = true;
            pending = tm.hasPending();
          }
          
          if (enable) {
            setItemFlag(10046, true);
          } else {
            setItemFlag(10046, false);
          }
          
          if (pending == true) {
            setItemFlag(10047, true);
          } else {
            setItemFlag(10047, false);
          }
        }
    }

    // Status 202 and 203 are both released, whichever one was acquired, along with plan 0 and
    // status 201 from NONE.
    if (event.type == ControlType.PRESS) {
      painter.releaseStatus(202);
      
      painter.releaseStatus(203);
      
      painter.releasePlan(0);
      
      painter.releaseStatus(201);
      
	  // pause the drawing screen context
      painter.pauseDrawing();
    }
    

    return ResultCode.HANDLED;
  }

  public final ResultCode handleEvent(Command2 cmd) {
    ResultCode rc = ResultCode.IGNORED;

    switch (cmd.id) {

      // This plays the sound but leaves rc as IGNORED.
      case 1072: {
        
        
        content.handleVisibility(13, true);
        
        app.menu.play(4000);
        break;
      }
      
      case 1076:
        close();
        rc = ResultCode.HANDLED;
        
        app.menu.play(4000);
        break;
    }

    return rc;
  }

  public final ResultCode handleCommand(Notification notification) {
    ResultCode rc = ResultCode.IGNORED;
    
    FormManager fm = app.renderer.forms;
    GameProgress gp = (GameProgress)fm.findForm(1190);
    
    switch (notification.code) {

    case 10040:
    
        LevelSelect screen = new LevelSelect();
        // The LevelSelect gets Integer 1045 as user data and is set up by init only after it is
        // dispatched.
        app.renderer.forms.dispatchEvent(1180, screen, new Integer(1045)); 
        
        screen.init(gp.getCurrentGameType(), 0); 
        
        rc = ResultCode.HANDLED;
        break;
    
    case 10042:
        // Boolean.FALSE makes GeneralOptionsScreen delete its AI level and 10060 items.
        app.renderer.forms.dispatchEvent(1245, new GeneralOptionsScreen(), Boolean.FALSE);
        rc = ResultCode.HANDLED;
        break;
        
    case 10043:
    {
        // Each game type from 0 to 6 opens its own options form; any other type opens nothing but
        // still reports HANDLED.
        switch (gp.getCurrentGameType()) {
            case 0:
            	app.renderer.forms.dispatchEvent(2010, new BetSettingsScreen(), null);
                break;
            
            case 1:
            	app.renderer.forms.dispatchEvent(3000, new CheckersOptionsScreen(), null);
                break;
                
            case 2:
            	app.renderer.forms.dispatchEvent(4001, new SettingsScreen(), null);
                break;
            
            case 3:
            	app.renderer.forms.dispatchEvent(5020, new LudoOptionsScreen(), null);
                break;
            
            case 4:
            	app.renderer.forms.dispatchEvent(6010, new DifficultyScreen(), null);
                break;
            
            case 5:
            	app.renderer.forms.dispatchEvent(9020, new ReversiOptionsScreen(), null);
                break;
            
            case 6:
            	app.renderer.forms.dispatchEvent(8020, new AlertForm(), null);
                break;
        }
        
        rc = ResultCode.HANDLED;
        break;  
    }
    
    case 10045:
        app.renderer.forms.dispatchEvent(1220, new AlertScreen(), null);
        rc = ResultCode.HANDLED;
        break;
    
    // Both turn commands close the menu even when form 1010 is missing, and leave rc as IGNORED.
    case 10046:
        TurnManager tm;
        
        if ((tm = (TurnManager) app.renderer.forms.findForm(1010)) != null) {
          tm.aiController.draw();
        }
        
        close();
        
        break;
   
    case 10047:
        TurnManager tm1;
        
        if ((tm1 = (TurnManager) app.renderer.forms.findForm(1010)) != null) {
        	tm1.applyPending();
        }
    
        close();
        break;
    }
    
    return rc;
  }
}
