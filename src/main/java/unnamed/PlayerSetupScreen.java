/*
 * Edits the player types for the current game type in GameProgress form 1190. loadForm fills up to
 * four rows and keeps a copy of the types in savedValues; row choices (subcode 13) write into
 * GameProgress at once, and each cancel path restores the copy. Confirm runs resetChoices then
 * commitChoice. Before refreshLayout sets dirty, commitChoice only closes or asks through
 * RollHandler; after it, it starts the game form 1010 for that type. playCue acquires a status per
 * game type, and a PRESS event releases the same one.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class PlayerSetupScreen extends FormScreen {

  // fields
  private int selected;
  /**
   * Set only by refreshLayout and cleared by loadForm; it decides whether commitChoice closes or
   * starts the game.
   */
  boolean dirty;
  
  /**
   * Row count, taken from totalPlayers; it indexes the four-entry arrays below, so it must not
   * exceed 4.
   */
  private int slotCount;
  /**
   * The player types as they were at load, used to undo edits on cancel and to detect changes in
   * commitChoice.
   */
  private int savedValues[] = new int[4];
  /**
   * The value put in each row's 1264-based item; only game type 3 sets all four entries, the
   * others set two.
   */
  private int choiceIds[] = new int[4];
    
  // methods

  protected final ResultCode onLeave() {
      ((GameCore) app).drawBottomLeftIcon();
      return ResultCode.OK;
  }

  protected final ResultCode handleState(ControlEvent event) {
    BoardView painter = view;
    Game.app.renderer.forms.findForm(1190);
        
    if (event.type == ControlType.NONE) {
      playCue();
      
      app.dialog.pauseDrawing();
    }
    
    if (event.type == ControlType.PRESS) {
      ResultCode rc = ResultCode.IGNORED;
      
      // Matches the statuses in playCue; types 4 and up to 6 without a case release nothing.
      switch (selected) {
      case 0:
        painter.releaseStatus(100);
        break;
      case 1:
        painter.releaseStatus(31);
        break;
      case 2:
        painter.releaseStatus(40);
        break;
      case 3:
        painter.releaseStatus(50);
        break;
      case 5:
        painter.releaseStatus(90);
        break;
      case 6:
        painter.releaseStatus(80);
        break;
      }
    
    }
    
    if (event.type == ControlType.TIMER) {
      playCue();
    }
    
    return ResultCode.HANDLED;    
  }
  
  public final ResultCode loadForm(int formId, Object xtra) {
    GameProgress gp = (GameProgress) Game.app.renderer.forms
        .findForm(1190);
    
    int itemBase = 1264;
    int choiceBase = 1276;
    int caption1Base = 1268;
    int caption2Base = 1272;
    
    selected = gp.getCurrentGameType();
    dirty = false;
    
    // Read before super.loadForm, like choiceIds, so both are ready for the item setup after it.
    slotCount = gp.playerSettings[selected].totalPlayers;
    
    switch (selected) {
    case 0:
      
      choiceIds[0] = 3601;
      choiceIds[1] = 3600;
      break;
    case 1:

      choiceIds[0] = 811;
      choiceIds[1] = 810;
      break;
    case 2:
      
      choiceIds[0] = 1213;
      choiceIds[1] = 1214;
      break;
    case 3:

      choiceIds[0] = 1600;
      choiceIds[1] = 1601;
      choiceIds[2] = 1602;
      choiceIds[3] = 1603;
      break;
    case 4:
      
      choiceIds[0] = 2003;
      choiceIds[1] = 2004;
      break;
    case 5:
      
      choiceIds[0] = 3200;
      choiceIds[1] = 3201;
      break;
    case 6:
      
      choiceIds[0] = 2806;
      choiceIds[1] = 2807;
      break;
    }
    
    super.loadForm(formId, xtra);
    
    // fewer than four slots: remove the unused rows
    if (slotCount < 4) {
      deleteItem(1266);
      deleteItem(1270);
      deleteItem(1274);
      deleteItem(1278);
      
      deleteItem(1267);
      deleteItem(1271);
      deleteItem(1275);
      deleteItem(1279);
    }
    
    // Slot i writes item base + i in four ranges: 1264 gets the choice id, 1272 the type label
    // (string 2275 + type) and value, 1276 the fixed 3601, and 1268 the name. Example: slot 1 with
    // type 2 sets item 1273 to string 2277.
    for (int slot = 0; slot < slotCount; slot++) {
      setItemInt(itemBase, choiceIds[slot]);
      setItemString(caption2Base, resources.getString(2275 + gp.playerSettings[selected].playerTypes[slot]));
      setItemInt(caption2Base, gp.playerSettings[selected].playerTypes[slot]);
      setItemInt(choiceBase, 3601);
      
      setItemString(caption1Base, gp.playerSettings[selected].playerNames[slot]);
      
      itemBase++;
      caption2Base++;
      choiceBase++;
      caption1Base++;
      
      savedValues[slot] = gp.playerSettings[selected].playerTypes[slot];
    }
    
    // a game form already exists
    if (Game.getForms().findForm(1010) != null) {
      setActiveMenu(1041);
    }
    
    return ResultCode.OK;
  }
  
  public final ResultCode handleEvent(Command2 cmd) {
    ResultCode rc = ResultCode.IGNORED;
    
    GameProgress gp = (GameProgress)Game.getForms().findForm(1190);
    Game.getForms().findForm(1010);
    switch (cmd.id) {
    
    // Cancel puts back the saved types, undoing changes made through row choices.
    case 1073:
      for (int slot = 0; slot < slotCount; slot++) {
        gp.playerSettings[selected].playerTypes[slot] = savedValues[slot];
      }
      
      close();
      
      app.menu.play(4000);
      rc = ResultCode.HANDLED;
    break;
      
    // 1072 falls through to 1074 and confirms the same way.
    case 1072:
      
    
    case 1074:
      
      resetChoices();
      commitChoice();
      rc = ResultCode.HANDLED;
      break;
    }
    
    return rc;
  }
  
  public final ResultCode handleCommand(Notification notification) {
    ResultCode rc = ResultCode.IGNORED;
    
    FormManager forms = Game.getForms();
    GameProgress gp = (GameProgress)forms.findForm(1190);
    forms.findForm(1010);
    // Subcode 1 carries form commands; subcode 13 carries a row's type choice, with the column as
    // the chosen type.
    if (notification.subcode == 1) {
      
      switch (notification.code) {
    
      case 1:
        commitChoice();
        rc = ResultCode.HANDLED;
        break;
        
      case 2:
        for (int slot = 0; slot < slotCount; slot++) {
          gp.playerSettings[selected].playerTypes[slot] = savedValues[slot];
        }

        close();

        rc = ResultCode.HANDLED;
      break;
        
      // Rows 1268 to 1271 confirm like Enter but leave rc as IGNORED.
      case 1268:
      case 1269:
      case 1270:
      case 1271:
        
        resetChoices();
        commitChoice();
        
        break;
      }
    }
    else if (notification.subcode == 13) {
      
      CommandEvent cc = (CommandEvent)notification;
      // Codes 1272 to 1275 map to player slots 0 to 3.
      int playerId = notification.code - 1272;
      int selectedLabel = cc.column;
      
      gp = ((GameProgress)Game.getForms().findForm(1190));
      GameProgress current = ((GameProgress)Game.getForms().findForm(1190));
      
      // count the slots with a non-zero value
      int count = 0;
      for (int i = 0; i < slotCount; i++) {
        if (current.playerSettings[selected].playerTypes[i] != 0) {
          count++;
        }
      }
      
      // 0 is not accepted while two or fewer slots are non-zero
      if (selectedLabel == 0 && count <= 2) {
        
        if (gp.playerSettings[selected].playerTypes[playerId] == 1) {
          selectedLabel = 2;
        } else {
          selectedLabel = 1;
        
        }
        
        setItemInt(playerId + 1272, selectedLabel);
      }
      
      // This writes to the shared settings at once; only the cancel paths restore savedValues.
      gp.playerSettings[selected].playerTypes[playerId] = selectedLabel;
      setItemString(playerId + 1272, resources.getString(2275 + selectedLabel));
      
      view.pauseDrawing();
    }
    
    return rc;
  }
  
  /**
   * Uses getItemCount as an id; only for 1268 to 1271 does it change types. Each loop pass sets
   * the current slot to 2, and each pass, including the last, sets slot id - 1268 to 1. Example:
   * 1269 with two slots gives {2, 1}.
   */
  private void resetChoices() {
    GameProgress gp = (GameProgress) Game.getForms().findForm(1190);
    
    
    int id = getItemCount();
    
    for (int slot = 0; slot < slotCount; slot++) {
      if (id >= 1268 && id <= 1271) gp.playerSettings[selected].playerTypes[slot] = 2;
      
      switch (id) {
      case 1268:
        gp.playerSettings[selected].playerTypes[0] = 1;
        break;
      case 1269:
        gp.playerSettings[selected].playerTypes[1] = 1;
        break;
      case 1270:
        gp.playerSettings[selected].playerTypes[2] = 1;
        break;
      case 1271:
        gp.playerSettings[selected].playerTypes[3] = 1;
        break;
      }
    }
      
  }
  
  private void commitChoice() {
    GameCore game = (GameCore)Game.app;
    FormManager forms = Game.getForms();
    GameProgress gp = (GameProgress)forms.findForm(1190);
    forms.findForm(1010);
    
    // settings not marked dirty: check for changes and close
    if (dirty == false) {
      
      // check to see if there was any change to the players before dismissal
      boolean changeMade = false;
      
      for (int i = 0; i < slotCount; i++) {
        if (gp.playerSettings[selected].playerTypes[i] !=
            savedValues[i]) {
          
          changeMade = true;
          break;
        }
      }
           
      // a change with an existing saved game asks first
      if (changeMade && 
          gp.toScreenX(gp.getCurrentGameType())) {
        
        forms.dispatchEvent(1310, new RollHandler(), new Integer(getScreenId()));
      } else {
          close();
      }
        
      return;
    }
      
    // dirty flag set: start the game
    close();
    
    // flag not set: show the alert instead of starting
    if (!gp.showPlayerTip) {
        gp.showPlayerTip = false;
        forms.dispatchEvent(1320, new AlertScreen(), null);
        return;
    }
    
    // Form 1190 is hidden before the board form takes id 1010.
    forms.hideForm(1190);
      
    // send the board screen event
    switch (gp.getCurrentGameType()) {
      case 0:
        forms.dispatchEvent(1010, new GameScreen(), this.getUserData());
      	break;
      case 1:
        forms.dispatchEvent(1010, new Board(), this.getUserData());
      	break;
      case 2:
        forms.dispatchEvent(1010, new ChessGame(), this.getUserData());
      	break;
      case 3:
        forms.dispatchEvent(1010, new LudoGame(), this.getUserData());
      	break;
      case 4:
        forms.dispatchEvent(1010, new GameForm(), this.getUserData());
        break;
      case 5:
        forms.dispatchEvent(1010, new ReversiScreen(), this.getUserData());
        break;
      case 6:
        forms.dispatchEvent(1010, new BoardScreen(), this.getUserData());
        break;
    }
    
    // Mark the game as being played
    gp.stats[gp.getCurrentGameType()].gamesPlayed++;
    
    switch (gp.getCurrentGameType()) {
      case 0:
        game.menu.play(4020);  
        break;
      case 1:
        game.menu.play(4012);        
        break;
      case 2:
        game.menu.play(4012);
        break;
      case 3:
        game.menu.play(4020); 
        break;
      case 4:
        game.menu.play(4012);
        break;
      case 5:
        game.menu.play(4002);
        break;
      case 6:
        game.menu.play(4007);
        break;
    }
    
    // show the level selection once per player count
    TurnManager tm = (TurnManager)forms.findForm(1010);
    if (gp != null && forms != null && tm != null && !gp.isFlagSet(tm.getPlayerCount(), 1)) {
          
          LevelSelect screen = new LevelSelect();
          forms.dispatchEvent(1180, screen, null);
          
          screen.init(tm.getPlayerCount(), 0);
          
          gp.setFlag(tm.getPlayerCount(), 1);
          return;
    }
  }
  
  /**
   * Acquires the status resource of the selected game type.
   */
  private ResultCode playCue() {
    BoardView painter = view;
    ResultCode rc = ResultCode.IGNORED;
    
    switch (selected) {
    
      case 0:
        rc = painter.acquireStatus(100);
        break;
      case 1:
        rc = painter.acquireStatus(31);
        break;
      case 2:
        rc = painter.acquireStatus(40);
        break;
      case 3:
        rc = painter.acquireStatus(50);
        break;
      case 5:
        rc = painter.acquireStatus(90);
        break;
      case 6:
        rc = painter.acquireStatus(80);
        break;
    }
    
    return rc;
  }

  protected final ResultCode handleKey(CharEvent akey) {
    ResultCode rc = ResultCode.IGNORED;

    switch (akey.ch) {
      case '\u001b':
        // Escape acts like cancel: it restores the saved types and closes.
        for (int slot = 0; slot < slotCount; slot++) {
          ((GameProgress)Game.getForms().findForm(1190)).playerSettings[selected].playerTypes[slot] = savedValues[slot];
        }

        close();
  
        rc = ResultCode.HANDLED;
        break;
      // Enter acts like confirm: it runs resetChoices, then commitChoice.
      case '\r':
          resetChoices();
          commitChoice();
          rc = ResultCode.HANDLED;
          break;
    }
    
    return rc;
  }


  /**
   * This only marks the screen dirty, so the next commitChoice starts the game instead of just
   * closing.
   */
  public final void refreshLayout() {
    dirty = true;
  }
}
