/*
 * Runs one backgammon game: 24 points, a bar and a home per side, and 15 checkers per side, with
 * white moving up the point indices and black moving down them. The turn state is shared by most
 * methods: whitePlaying, the dice, the per-die played counters checked against movesAllowed, and
 * heldChecker with dragFrom. Human input goes through pressAt, dragTo and dropAt, or through
 * moveCursor and moveCursorToPlayable for keys, and each accepted step is logged with
 * view.recordMove. Computer turns are applied by applyBoardState, which diffs an AI board snapshot
 * produced from getBoardData. allocate must run before onEnter, and rollDice must run before any
 * move checks can pass.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

/**
 * The field initializers already look up the engine, view form 1002 and the settings of form 1190,
 * and both constructors repeat the view and settings lookups after super. Both forms must
 * therefore be reachable before a board is built.
 */
public class BackgammonBoard extends PhaseState
{
	/// Reference to the engine
	private GameCore engine = (GameCore)Game.app;
	
	/// Reference to the view
	private GameScreen view = (GameScreen)this.getForm(1002);
	
	/// Reference to the options
	private GameSettings options = ((GameProgress)this.engine.renderer.forms.findForm(1190)).settings;
	
	/// Seed for random number generator
	private int seed;
	
	/// Pointers to white checkers
	private Checker[] whiteCheckers = new Checker[15];
	
	/// Pointers to black checkers
	private Checker[] blackCheckers = new Checker[15];
	
	/// Pointer to currently held checker
	private Checker heldChecker;
	
	/// Point holding checker we dragged from
	private int dragFrom = -1;
	
	/// Checker has been picked up
	private boolean pickedUp;
	
	/// Point checker has been moved to
	private int moveTarget = -1;

	/// Flag if the last move hit a checker
	private boolean moved;
	
	/// Points on the board
	private BackgammonPoint[] points = new BackgammonPoint[24];
	
	/// Pointers to white checkers home
	private CheckerHome whiteHome;
	
	/// Pointers to black checkers home
	private CheckerHome blackHome;
	
	/// Pointers to white's bar
	private CheckerColumn whiteBar;
	
	/// Pointers to black's bar
	private CheckerColumn blackBar;
	
	/// Flag if it is white's turn to play
	private boolean whitePlaying = true;
	
	/// Dice values of both sides
	private int whiteDie1, whiteDie2, redDie1, redDie2;

	/// Signed move distance of each die
	private int die1Distance, die2Distance;

	/// Number of times dice 1 was played
	private int die1Played;
	
	/// Number of times dice 2 was played
	private int die2Played;

	/// Number of times dice should be played
	private int movesAllowed;

	/// Flag if checkers moved to start
	private boolean checkersMovedToStart;
	
	/// Whether the starting player has been determined or not
	private boolean choseStartingPlayer;

	/// Doubling cube value
	private int doublingCubeValue = 2;
	
	/// Doubling cube owner (0 = NOBODY, 1 = WHITE, 2 = BLACK)
	private int doublingCubeOwner = 0;

	/// For computer match, will force computer to play
	private int forcedSide = 0;

	/// Flag if currently hovering dice
	private boolean diceHovered;

	/// Flag if currently hovering cube
	private boolean cubeHovered;

	/// Flag if currently hovering bar
	private boolean barHovered;

	/// Flag if currently hovering home
	private boolean homeHovered;

	/// Flag if currently hovering point
	private boolean pointHovered;

	/// Number of point currently hovered
	private int selectedPoint;

	/// Pointer for hint checker
	private Checker hintChecker;
	
	/// Timer variable for blinking the hint 
	private int hintTimer = -1;
	
	/// Pointer for hint target
	private BackgammonPoint hintTarget;

	/// Constructor - for new games
	public BackgammonBoard()
	{
		// Puts the turn, dice, cube and hover state back to its starting values. The homes, bars,
		// checkers and points are not created here; allocate does that, so they stay null until it
		// runs.
		super();
		
		// Set the background image
		setTypeName("boardbg");
				
		// Set the screen rectangle
		setTypeId(2003); 	

		// Retrieve a reference to the view
		this.view = (GameScreen)this.getForm(1002);
		
		// Retrieve a reference to the options
		this.options = ((GameProgress)this.engine.renderer.forms.findForm(1190)).settings;
					
		// Clear the homes and bars
		this.whiteHome = null;
		this.blackHome = null;
		this.whiteBar = null;
		this.blackBar = null;
		
		// dragFrom and moveTarget of -1 mean there is no source and no target yet. A cube value of
		// 2 with owner 0 is a centred cube, for which getCubeValue reports 1.
		this.seed = 0;
		this.heldChecker = null;
		this.dragFrom = -1;
		this.pickedUp = false;
		this.moveTarget = -1;
		this.moved = false;
		this.whiteDie1 = this.whiteDie2 = this.redDie1 = this.redDie2 = 0;
		this.whitePlaying = true;
		this.die1Played = this.die2Played = 0;
		this.movesAllowed = 0;
		this.die1Distance = this.die2Distance = 0;
		this.checkersMovedToStart = false;
		this.choseStartingPlayer = false;		
		this.doublingCubeValue = 2;
		this.doublingCubeOwner = 0;
		this.forcedSide = 0;
		this.barHovered = this.homeHovered = this.pointHovered = this.cubeHovered = this.diceHovered = false;
		this.selectedPoint = 0;
		this.hintChecker = null;
		this.hintTimer = -1;
		this.hintTarget = null;
	}
	
	/// Constructor - for previously saved games
	public BackgammonBoard(Game game)
	{
		// Applies the same reset as the no-argument constructor. The game argument is only passed
		// to the superclass; the saved dice, turn, cube and checker positions are read later by
		// loadState.
		super(game);
		
		// Set the background image
		setTypeName("boardbg");
		
		// Set the screen rectangle
		setTypeId(2003); 	

		// Retrieve a reference to the view
		this.view = (GameScreen)this.getForm(1002);
		
		// Retrieve a reference to the options
		this.options = ((GameProgress)this.engine.renderer.forms.findForm(1190)).settings;
					
		// Clear the homes and bars
		this.whiteHome = null;
		this.blackHome = null;
		this.whiteBar = null;
		this.blackBar = null;
		
		this.seed = 0;
		this.heldChecker = null;
		this.dragFrom = -1;
		this.pickedUp = false;
		this.moveTarget = -1;
		this.moved = false;
		this.whiteDie1 = this.whiteDie2 = this.redDie1 = this.redDie2 = 0;
		this.whitePlaying = true;
		this.die1Played = this.die2Played = 0;
		this.movesAllowed = 0;
		this.die1Distance = this.die2Distance = 0;
		this.checkersMovedToStart = false;
		this.choseStartingPlayer = false;		
		this.doublingCubeValue = 2;
		this.doublingCubeOwner = 0;
		this.forcedSide = 0;
		this.barHovered = this.homeHovered = this.pointHovered = this.cubeHovered = this.diceHovered = false;
		this.selectedPoint = 0;
		this.hintChecker = null;
		this.hintTimer = -1;
		this.hintTarget = null;
	}

	/// Allocates memory for the objects
	final void allocate()
	{
		
		// Allocate new memory for the white and black checkers
		this.whiteHome = new CheckerHome(this);
		// The homes and bars are built before the checkers because each new checker is added to
		// its side's home without animation. onEnter later moves the checkers out to the starting
		// points and empties the homes.
		this.whiteHome.init((true));
		this.blackHome = new CheckerHome(this);
		this.blackHome.init((false));
		this.whiteBar = new CheckerColumn(this);
		this.whiteBar.init((true));
		this.blackBar = new CheckerColumn(this);
		this.blackBar.init((false));
		
		
		// White checkers get ids 0 to 14 and black checkers get ids 15 to 29. getChecker depends
		// on this split to map an id back to an array slot: id 17 gives blackCheckers[2].
		for(int z=0; z<15; z++)
		{
			this.whiteCheckers[z] = new Checker(this);
			this.whiteCheckers[z].init((true), z);
			this.whiteHome.add(this.whiteCheckers[z], false);
			this.blackCheckers[z] = new Checker(this);
			this.blackCheckers[z].init((false), z + 15);
			this.blackHome.add(this.blackCheckers[z], false);
		}
		
		// Allocate a new memory for each point
		for(int z=0; z<24; z++)
		{
			// Each point keeps its index from init, and every later calculation adds signed dice
			// distances to these indices. For example, white at 3 with a 4 lands on 7, and black
			// at 20 with a 4 lands on 16.
			this.points[z] = new BackgammonPoint(this);
			this.points[z].init(z);
			this.points[z].setTypeId(2005);
		}
	}

	/// Releases the memory for the point checkers
	final void clear()
	{

		// Drops every board object reference, so allocate must run again before any other method
		// touches points, checkers, homes or bars. The scalar turn and cube state is reset to the
		// constructor values.
		for(int z = 0; z < 24; z++) if(this.points[z] != null) this.points[z] = null;
		for(int z = 0; z < 15; z++)
		{
			if(this.whiteCheckers[z] != null) this.whiteCheckers[z] = null;
			if(this.blackCheckers[z] != null) this.blackCheckers[z] = null;
		}
		if(this.whiteHome != null) this.whiteHome = null;
		if(this.blackHome != null) this.blackHome = null;
		if(this.whiteBar != null) this.whiteBar = null;
		if(this.blackBar != null) this.blackBar = null;
		
		this.seed = 0;
		this.heldChecker = null;
		this.dragFrom = -1;
		this.pickedUp = false;
		this.moveTarget = -1;
		this.moved = false;
		this.whitePlaying = true;
		this.whiteDie1 = this.whiteDie2 = this.redDie1 = this.redDie2 = this.die1Played = this.die2Played = this.die1Distance = this.die2Distance = this.movesAllowed = 0;
		this.checkersMovedToStart = false;
		this.choseStartingPlayer = false;		
		this.doublingCubeValue = 2;
		this.doublingCubeOwner = 0;
		this.forcedSide = 0;
		this.diceHovered = this.cubeHovered = this.barHovered = this.homeHovered = this.pointHovered = false;
		this.selectedPoint = 0;
		this.hintChecker = null;
	}
	
	/// Main logic function
	/// @return ResultCode.IGNORED
	public final ResultCode onEnter()
	{	
		// Calls that only lay out or update checkers still report IGNORED, since this method never
		// changes result.
		ResultCode result = ResultCode.IGNORED;

		// The first call only dispatches the starting-player screen. The checkers are laid out on
		// a later call, so at least two calls are needed before isFinished can return true.
		if(this.choseStartingPlayer == false)
		{
			this.engine.renderer.forms.dispatchEvent(2003, new StartScreen(), null);
			this.choseStartingPlayer = true;
		}
		else if(this.checkersMovedToStart == false)
		{
			this.seed = Clock.now();
			
			// Counts 15 checkers per side through three loops that share z: z 0-1 put 2 on points
			// 0 and 23, z 2-4 put 3 on 16 and 7, and z 5-9 put 5 each on 11/5 and 18/12. That
			// gives 2+3+5+5 = 15, and checkerCounter walks the array in the same order.
			int checkerCounter = 0;
			int z = 0;
			
			for(; z < 2; z++)
			{
				this.points[0].add(this.whiteCheckers[checkerCounter], true);
				this.points[23].add(this.blackCheckers[checkerCounter], true);
				checkerCounter++;
			}
			for(; z < 5; z++)
			{
				this.points[16].add(this.whiteCheckers[checkerCounter], true);
				this.points[7].add(this.blackCheckers[checkerCounter], true);
				checkerCounter++;
			}
			for(; z < 10; z++)
			{
				this.points[11].add(this.whiteCheckers[checkerCounter], true);
				this.points[5].add(this.blackCheckers[checkerCounter], true);
				checkerCounter++;
				this.points[18].add(this.whiteCheckers[checkerCounter], true);
				this.points[12].add(this.blackCheckers[checkerCounter], true);
				checkerCounter++;
			}
			// The homes still list every checker from allocate. They are emptied only after the
			// points have received the checkers, and checkersMovedToStart then stops this layout
			// from running again.
			this.whiteHome.clear();
			this.blackHome.clear();
			this.checkersMovedToStart = true;
		}
		// Updates every checker on each call, whichever branch ran above, so animations started by
		// add(..., true) keep advancing.
		for(int z = 0; z < 15; z++)
		{
			this.whiteCheckers[z].update();
			this.blackCheckers[z].update();
		}
		// hintTimer is advanced only while a hint target exists. Adding the engine timer's value
		// makes the blink in onUpdate depend on elapsed time.
		if(this.hintTarget != null)
		{
			this.hintTimer += this.engine.timer.getPosX();
			this.hintTarget.drawOutline();
		}
		return result;
	}


	/// Rendering 
	/// @return ResultCode.OK
	public final ResultCode onExit()
	{	
		// Draws the static layer: entry 3612 twice at x 100 and 215, the 3611 image at (4, 237),
		// all 24 points, and a frame from (4, 40).
		ResultCode result = ResultCode.OK;

		Image indicator = BoardView.lookupEntry(3611);
		
		Game.view.drawEntryAt(3612, 100, 40, 0, 255);
		Game.view.drawEntryAt(3612, 215, 40, 0, 255);
		
		Game.view.drawEntry(indicator, 4, 237, 0, 255);
		
		for(int z = 0; z < 24; z++) this.points[z].render();
		
		// The frame height depends on the indicator image, so a 20-pixel-high image gives a height
		// of 217. The colour is packed to RGB565 from 110, 94, 63.
		int barY = 197 + indicator.getHeight();
		Game.view.drawFrame(4, 40, 230, barY, 2, 255, BoardView.packRgb565(110, 94, 63));
		
		return result;
	}
	
	/// floats drawings
	/// @return ResultCode.OK
	public final ResultCode onUpdate()
	{	
		ResultCode result = ResultCode.OK;

		// Visually draws check stack order on board points
		if(this.whitePlaying == true)
		{
			// Draws the checkers in two passes: first the empty points and the points topped by
			// the side not playing, then the points topped by the playing side. The playing side's
			// stacks are drawn last and so cover the others where they overlap; the else branch
			// does the same with the colours swapped.
			for(int z = 0; z < 24; z++)
			{
				if(this.points[z].getCount() > 0)
				{
					Checker checker = this.getChecker(this.points[z].getTopId());
					if(checker.white == true) continue;
				}
				this.points[z].renderCheckers();
			}
			
			for(int z = 0; z < 24; z++)
			{
				if(this.points[z].getCount() > 0)
				{
					Checker checker = this.getChecker(this.points[z].getTopId());
					if(checker.white == true) this.points[z].renderCheckers();
				}
			}
		}
		else
		{
			for(int z = 0; z < 24; z++)
			{
				if(this.points[z].getCount() > 0)
				{
					Checker checker = this.getChecker(this.points[z].getTopId());
					if(checker.white == false) continue;
				}
				this.points[z].renderCheckers();
			}

			for(int z = 0; z < 24; z++)
			{
				if(this.points[z].getCount() > 0)
				{
					Checker checker = this.getChecker(this.points[z].getTopId());
					if(checker.white == false) this.points[z].renderCheckers();
				}
			}
		}
		// The hint is drawn steadily while hintTimer is -1. Once draw sets it to 0 and onEnter
		// adds time, it shows only during the first 25 of every 50 units: at 60 it shows (60 % 50
		// = 10), and at 80 it is hidden (30).
		if(this.hintTarget != null)
		{
			if(this.hintTarget.hitTestArea() == true)
			{
				if(this.hintTimer == -1 || this.hintTimer % 50 < 25)
				{
					int hintX = this.hintTarget.getX();
					int hintY = this.hintTarget.getY();
					Game.view.drawEntryAt(3602, hintX, hintY, 0, 220);
				}
			}
		}
		
		this.whiteBar.render();
		this.blackBar.render();
		
		this.whiteHome.render();
		this.blackHome.render();
		
		// The title is string 2273, then " - ", then the current player's own text, centred at x
		// 120.
		StringBuffer buffer = new StringBuffer();
		this.view.currentPlayer.appendText(buffer);
		String title = new StringBuffer().append(Game.getStrings().getString(2273)).append(" - ").append(buffer).toString();
		this.view.drawTextLine(title, 120, 9, 1, 0, 255);
				
		// Sprite 634 is drawn when the current player's offset is 2, and 635 for any other offset.
		this.view.drawSprite(634 + (this.view.currentPlayer.getOffset() == 2 ? 0 : 1), 203, 12, 0, 255);
		
		if(this.whitePlaying == true)
		{
			// Entry 3601 marks white's turn and 3600 marks black's. setTurn marks this 17-pixel
			// area dirty so the swap is redrawn.
			Game.view.drawEntryAt(3601, 25, 9, 0, 255);
		}
		else
		{
			Game.view.drawEntryAt(3600, 25, 9, 0, 255);		
		}

		// Consider the cases when doubles pips were rolled
		int doubleOffset = 1;
		if(this.isDoubles() == true) doubleOffset = 2;

		// Draw white dice 1
		if(this.diceNeedRedraw(true) == true)
		{
			// A die is drawn only once it has a value above 0. The face entry is 711 plus the
			// value minus 1, so a 4 draws 714. The playing side's dice appear only while the view
			// is idle; the other side's dice stay visible.
			if(this.whiteDie1 > 0)
			if(this.view.isIdle() == true || this.whitePlaying == false)
			{
				Game.view.drawEntryAt(700, 195, 238, 0, 255);
				Game.view.drawEntryAt(711 + this.whiteDie1 - 1, 195, 238, 0, 255);
				// Shades a die that belongs to the waiting side or has been used. The shade is the
				// full 18 pixels when fully used or not playing. On doubles, when white is playing
				// and the die has been used once (die1Played 1, doubleOffset 2), only the left 9
				// pixels are shaded, marking one of two uses.
				if(this.whitePlaying == false || this.die1Played > 0) 
				{
					Game.view.drawBlock(195, 238, this.whitePlaying == true && this.die1Played != doubleOffset ? 9 : 18, 18, 0, 90, 100);
				}
			}
			if(this.diceHovered == true && this.whitePlaying == true) Game.view.drawFrame(195, 238, 18, 18, 3, 90, 0);
		}

		// Draw white dice 2
		if(this.diceNeedRedraw(true) == true)
		{
			// Does the same as die 1, in the slot 20 pixels to the right, using die2Played.
			if(this.whiteDie2 > 0)
			if(this.view.isIdle() == true || this.whitePlaying == false)
			{
				Game.view.drawEntryAt(700, 215, 238, 0, 255);
				Game.view.drawEntryAt(711 + this.whiteDie2 - 1, 215, 238, 0, 255);
				if(this.whitePlaying == false || this.die2Played > 0) 
				{
					Game.view.drawBlock(215, 238, this.whitePlaying == true && this.die2Played != doubleOffset ? 9 : 18, 18, 0, 90, 100);
				}
			}
			if(this.diceHovered == true && this.whitePlaying == true) Game.view.drawFrame(215, 238, 18, 18, 3, 90, 0);
		}

		// Draw black dice 1
		if(this.diceNeedRedraw(false) == true)
		{
			// Black's dice mirror white's but use base 717 and face entries from 728, at x 7 and
			// 27. The hover frame is packed red. The shared die1Played and die2Played counters
			// shade the side whose turn it is.
			if(this.redDie1 > 0)
			if(this.view.isIdle() == true || this.whitePlaying == true) 
			{
				Game.view.drawEntryAt(717, 7, 238, 0, 255);
				Game.view.drawEntryAt(728 + this.redDie1 - 1, 7, 238, 0, 255);
				if(this.whitePlaying == true || this.die1Played > 0) 
				{
					Game.view.drawBlock(7, 238, this.whitePlaying == false && this.die1Played != doubleOffset ? 9 : 18, 18, 0, 90, 100);
				}
			}
			if(this.diceHovered == true && this.whitePlaying == false) Game.view.drawFrame(7, 238, 18, 18, 3, 90, BoardView.packRgb565(255, 0, 0));
		}

		// Draw black dice 2
		if(this.diceNeedRedraw(false) == true)
		{
			if(this.redDie2 > 0)
			if(this.view.isIdle() == true || this.whitePlaying == true) 
			{
				Game.view.drawEntryAt(717, 27, 238, 0, 255);
				Game.view.drawEntryAt(728 + this.redDie2 - 1, 27, 238, 0, 255);
				if(this.whitePlaying == true || this.die2Played > 0) 
				{
					Game.view.drawBlock(27, 238, this.whitePlaying == false && this.die2Played != doubleOffset ? 9 : 18, 18, 0, 90, 100);
				}
			}
			if(this.diceHovered == true && this.whitePlaying == false) Game.view.drawFrame(27, 238, 18, 18, 3, 90, BoardView.packRgb565(255, 0, 0));
		}

		// Refreshes the player info panel every frame, between the dice and the cube drawing.
		this.view.updatePlayerInfo();

		// Draw the doubling cube if its area needs redrawing
		if(Game.view.isDirty(216, 130, 18, 18))
		{
			// Maps the cube value to an entry offset added to 700 or 717: 2 and 0 give 2, 4 gives
			// 4, 8 gives 7, then 8, 9 and 10 for 16, 32 and 64. Any other value keeps offset 0.
			int iconIndex = 0;
			switch(this.doublingCubeValue) 
			{
				case 2: 
				case 0: iconIndex = 2; break;
				case 4: iconIndex = 4; break;
				case 8: iconIndex = 7; break;
				case 16: iconIndex = 8; break;
				case 32: iconIndex = 9; break;
				case 64: iconIndex = 10; break;
			}
			// An owner of 1 and the default both use the 700 base, and owner 2 uses the 717 base,
			// the same bases as white's and black's dice. The hover frame is the same in all three
			// cases.
			switch(this.doublingCubeOwner) 
			{
				// Owner is white
				case 1:
					Game.view.drawEntryAt(700, 216, 130, 0, 255);
					Game.view.drawEntryAt(iconIndex + 700, 216, 130, 0, 255);
					if(this.cubeHovered == true) Game.view.drawFrame(216, 130, 18, 18, 3, 90, BoardView.packRgb565(255, 0, 0));
					break;
				// Owner is black
				case 2:
					Game.view.drawEntryAt(717, 216, 130, 0, 255);
					Game.view.drawEntryAt(iconIndex + 717, 216, 130, 0, 255);
					if(this.cubeHovered == true) Game.view.drawFrame(216, 130, 18, 18, 3, 90, BoardView.packRgb565(255, 0, 0));
					break;
				// No owner
				default:
					Game.view.drawEntryAt(700, 216, 130, 0, 255);
					Game.view.drawEntryAt(iconIndex + 700, 216, 130, 0, 255);
					if(this.cubeHovered == true) Game.view.drawFrame(216, 130, 18, 18, 3, 90, BoardView.packRgb565(255, 0, 0));
					break;
			}
		}

		// Draw if animating
		if(this.heldChecker != null) 
		{
			// The held checker is drawn after everything else, so a dragged checker stays above
			// points, bars, homes and dice.
			this.heldChecker.drawSprite();
		}
		return result;
	}

	/// Whether all checkers are in place and none is moving
	/// @return Whether the board is settled
	public final boolean isFinished()
	{
		// Returns false until the start layout has run. After that it returns false while any of
		// the 30 checkers reports isMoving, so callers can wait for animations to finish.
		boolean value = false;
		if(this.checkersMovedToStart == true)
		{
			value = true;
			for(int z = 0; z < 15; z++) if(this.whiteCheckers[z].isMoving() == true || this.blackCheckers[z].isMoving() == true){ value = false; break; }
		}
		return value;
	}
	
	/// Gives the turn to the given side and clears its dice
	final void setTurn(boolean white)
	{
		
		// Clears all pending input, hovers and highlights, then puts any checker still in hand
		// back at its source through returnHeldChecker. This happens before the dice and side
		// change, so nothing stays held across a turn change.
		this.view.clearPending();
		this.hoverDice(false);
		this.hoverCube(false);
		this.hoverPoint(false);
		this.clearCheckerHighlights();
		this.clearPointHighlights();
		this.returnHeldChecker();

		// Only the new side's dice are zeroed and marked dirty; the previous side's values remain
		// and keep being drawn shaded. The played counters are shared by both sides, so both
		// branches reset them to 0.
		if(white == true)
		{
			this.whitePlaying = true;
			this.die2Played = this.whiteDie1 = this.whiteDie2 = this.die2Played = this.die1Played = 0;
			Game.view.markDirty(215, 238, 18, 18);
			Game.view.markDirty(195, 238, 18, 18);
		}
		else
		{
			this.whitePlaying = false;
			this.redDie1 = this.redDie2 = this.die1Played = this.die2Played = 0;
			Game.view.markDirty(7, 238, 18, 18);
			Game.view.markDirty(27, 238, 18, 18);
		}

		Game.view.markDirty(25, 9, 17, 17);
		
		// Clearing pickedUp ends any pending two-tap placement. Clearing moved means the next
		// recorded move does not carry an earlier hit.
		this.pickedUp = false;
		this.moved = false;

	}

	/// Marks the dice area for redrawing
	/// @param white Whether to redraw white dice or black
	private void invalidateDice(boolean white)
	{
		
		// White's dice sit at x 195 and 215 and black's at x 7 and 27, all at y 238 and 18 pixels
		// square. These same four rectangles are tested in diceNeedRedraw and drawn in onUpdate.
		if(white == true)
		{
			Game.view.markDirty(215, 238, 18, 18);
			Game.view.markDirty(195, 238, 18, 18);
		}
		else
		{
			Game.view.markDirty(7, 238, 18, 18);
			Game.view.markDirty(27, 238, 18, 18);
		}
	}
	
	/// Whether the dice area needs redrawing
	/// @param white White's or black's side
	/// @return Whether the dice area needs redrawing
	private boolean diceNeedRedraw(boolean white)
	{
		// Reports true when either of the side's two die rectangles is dirty. onUpdate uses this
		// to skip a side's dice entirely when neither rectangle needs drawing.
		if(white == true)
		{
			if(Game.view.isDirty(215, 238, 18, 18) == false && Game.view.isDirty(195, 238, 18, 18) == false) return false;
		}
		else
		{
			if(Game.view.isDirty(7, 238, 18, 18) == false && Game.view.isDirty(27, 238, 18, 18) == false) return false;
		}
		return true;
	}

	/// Marks the doubling cube area for redrawing
	private void invalidateCube()
	{
		// Every owner case marks the same 18-pixel square at (216, 130), so a cube change is
		// redrawn whoever holds it.
		switch(this.doublingCubeOwner) 
		{
			case 1: Game.view.markDirty(216, 130, 18, 18); break;
			case 2: Game.view.markDirty(216, 130, 18, 18); break;
			default: Game.view.markDirty(216, 130, 18, 18); break;
		}
	}

	/// Whether doubling of the cube is possible
	/// @param white The player that want to double the cube
	final boolean canDouble(boolean white)
	{
		// Doubling needs the doubling-cube option and a value below 64. The cube must be centred
		// or owned by the asking side. For example, with value 32 owned by black (owner 2),
		// canDouble(false) is true and canDouble(true) is false.
		if(this.options.backgammon.doublingCube == true)
		{
			if(this.doublingCubeValue < 64)
			{
				// Centered
				if(this.doublingCubeOwner == 0) return true;

				// Owner is white
				if(this.doublingCubeOwner == 1 && white == true) return true;
			
				// Owner is black
				if(this.doublingCubeOwner == 2 && white == false) return true;
			}
		}
		return false;
	}

	/// Whether the given position is on the doubling cube and the cube may be used
	/// @param px Pointer x
	/// @param py Pointer y
	final boolean isOverCube(int px, int py)
	{
		// The bounds are strict, so only x and y from 217 to 233 hit the cube. An owned cube
		// responds only during its owner's turn, while a centred cube responds for either side.
		// The method returns true directly from inside the switch, so value is returned only on a
		// miss.
		boolean value = false;

		switch(this.doublingCubeOwner)
		{
			// White is owner
			case 1:
				if(this.whitePlaying == true) 
				if(px > 216 && px < 216 + 18) 
				if(py > 130 && py < 130 + 18) 
				return true; 
				break;
			// Black is owner
			case 2:
				if(this.whitePlaying == false)
				if(px > 216 && px < 216 + 18) 
				if(py > 130 && py < 130 + 18) 
				return true; 
				break;
			// No owner
			default:
				if(px > 216 && px < 216 + 18) 
				if(py > 130 && py < 130 + 18) 
				return true; 
				break;
		}
		return value;
	}

	/// Doubles the doubling cube
	/// @param white Whether to double once more instead of passing the cube
	final void doubleCube(boolean white)
	{	
		
		// The cube area is invalidated before and after the change, so both the old and the new
		// face are redrawn. Owned cube, value 4 held by white: doubleCube(false) gives 8 and
		// passes the cube to black, while doubleCube(true) gives 16 and leaves white as owner.
		switch(this.doublingCubeOwner)
		{
			// White is owner
			case 1:
				invalidateCube();										// Clear cube
				this.doublingCubeValue = this.doublingCubeValue << 1;	// Double
				if(white == true) this.doublingCubeValue = this.doublingCubeValue << 1;		// Double again
				else this.doublingCubeOwner = 2;			// Make black owner
				invalidateCube();										// Draw cube
				break;
			// Black is owner
			case 2:
				invalidateCube();										// Clear cube
				this.doublingCubeValue = this.doublingCubeValue << 1;	// Double
				if(white == true) this.doublingCubeValue = this.doublingCubeValue << 1;	// Double again
				else this.doublingCubeOwner = 1;			// Make white owner
				invalidateCube();										// Draw cube
				break;
			// No owner
			default:
				// A centred cube goes to the side not playing; the value doubles only when the
				// argument is true. With white playing and value 2, doubleCube(false) leaves 2
				// with black as owner, and doubleCube(true) makes it 4 with black as owner.
				invalidateCube();										// Clear cube
				if(white == true) this.doublingCubeValue = this.doublingCubeValue << 1;		// Double
				if(this.whitePlaying == true) this.doublingCubeOwner = 2;
				else this.doublingCubeOwner = 1;
				invalidateCube();										// Draw cube
				break;
		}

	}

	
	/// Forces side to roll dice
	final void setForcedSide(boolean white)
	{
		// Stores 2 for white and 1 for black. getDoubleOffer compares this against 1 during
		// white's turn and against 2 during black's turn.
		this.forcedSide = white ? 2 : 1;
	}
	
	/// Rolls dice
	final void rollDice(boolean white)
	{	
		// No shake screen is created only when the argument is true and fastCPU is on; in that
		// case the new dice are just marked dirty and drawn without animation. Every other call
		// creates and dispatches a ShakeDiceScreen before rolling. Which side's dice are rolled
		// depends on whitePlaying, not on the argument.
		ShakeDiceScreen shakeScreen = null;
		
		if(white == false || this.options.fastCPU == false) 
		{
			shakeScreen = new ShakeDiceScreen();
			this.engine.renderer.forms.dispatchEvent(1250, shakeScreen, null);
		}

		if(this.whitePlaying == true)
		{
			this.whitePlaying = true;
			this.whiteDie1 = this.whiteDie2 = this.die2Played = this.die1Played = 0;
			// Each die is Platform.randomInt(6) plus one. Both played counters are cleared
			// together with the dice, so a fresh roll starts with no uses.
			this.whiteDie1 = Platform.randomInt(6) + 1;
			this.whiteDie2 = Platform.randomInt(6) + 1;

			if(white == true && this.options.fastCPU == true) this.invalidateDice(true);
			else
			{
				shakeScreen.shaker.setDice(true, true, false, this.whiteDie1, this.whiteDie2);
				shakeScreen.start(4, white);
			}

		}
		else
		{
			this.whitePlaying = false;
			this.redDie1 = this.redDie2 = this.die2Played = this.die1Played = 0;
			this.redDie1 = Platform.randomInt(6) + 1;
			this.redDie2 = Platform.randomInt(6) + 1;

			if(white == true && this.options.fastCPU == true) this.invalidateDice(false);
			else
			{
				// The third setDice flag is true only for black's dice. The first two flags and
				// the start arguments are the same for both sides.
				shakeScreen.shaker.setDice(true, true, true, this.redDie1, this.redDie2);
				shakeScreen.start(4, white);
			}
		}

		// Consider the cases when doubles pips were rolled
		this.movesAllowed = 1;
		// movesAllowed is the cap each die's played counter is compared against. A 3-5 roll lets
		// each die be used once, and double 4 lets each die be used twice, which gives four moves.
		if(this.isDoubles() == true) this.movesAllowed = 2;

		// Determine the distance of the dice rolls
		this.die1Distance = this.whitePlaying ?  this.whiteDie1 :  -this.redDie1;
		// The distances carry the direction: a white 3 gives +3 and a black 3 gives -3. Later code
		// can therefore add them to a point index, or to -1 or 24 for a bar entry, for either
		// side.
		this.die2Distance = this.whitePlaying ?  this.whiteDie2 :  -this.redDie2;
	}
	
	/// Whether doubles pips were rolled
	/// @return Whether doubles pips were rolled
	private boolean isDoubles()
	{
		// Only the playing side's pair is compared, so the other side's leftover dice never affect
		// doubles handling.
		if(this.whitePlaying == true)
		{
			if(this.whiteDie1 == this.whiteDie2) return true;
		}
		else if(this.redDie1 == this.redDie2) return true;
		return false;
	}
	
	/// Get checker pointer by id
	final Checker getChecker(int id)
	{
		// The id split from allocate decides the array: id 22 gives blackCheckers[7]. getTopId
		// returns -1 for an empty point, so callers check the count or -1 before passing an id
		// here.
		if(id < 15) return this.whiteCheckers[id];
		return this.blackCheckers[id % 15];
	}
	
	/// Picks up a checker
	/// @return Whether a checker was picked up
	final boolean pressAt(int px, int py)
	{
		
		// Any pending hint is removed first, so the blinking target disappears as soon as a
		// checker is pressed.
		this.clearHint();

		// Coordinates (0, 0) mark a key press instead of a touch. The press point is then taken
		// from the top checker of the hovered bar or point, 8 pixels in from its corner, so the
		// contains test below finds that checker.
		if( (this.pointHovered == true || this.barHovered == true) && px == 0 && py == 0)
		{
			if(this.barHovered == true)
			{
				if(this.whitePlaying == true)
				{
					px = this.getChecker(this.whiteBar.getTopId()).getX() + 8;
					py = this.getChecker(this.whiteBar.getTopId()).getY() + 8;
				}
				else
				{
					px = this.getChecker(this.blackBar.getTopId()).getX() + 8;
					py = this.getChecker(this.blackBar.getTopId()).getY() + 8;
				}
			}
			else
			{
				int source;
				// A hovered empty point has no checker to lift, so the press fails at once.
				if((source = this.points[this.selectedPoint].getTopId()) == -1) 
				{
					return false;
				}
				px = this.getChecker(source).getX() + 8;
				py = this.getChecker(source).getY() + 8;
			}
		}

		// Finds the pressed checker of the playing side. With an empty bar, only a checker that is
		// the top of some point can be lifted; with checkers on the bar, only the bar's top
		// checker can be lifted. dragFrom records the source as the point index, -1 for white's
		// bar or 24 for black's bar. White entering with a 3 thus lands on point 2, and black on
		// 21.
		for(int z = 0; z < 15; z++)
		{
			
			if(this.whitePlaying == true)
			{
				
				if(this.whiteCheckers[z].contains(px, py) == true)
				{

					// White has no checkers on the bar
					if(this.whiteBar.isEmpty() == true)
					{
						
						for(int y = 0; y < 24; y++)
						{

							if(this.points[y].isTop(this.whiteCheckers[z].getId()) == true)
							{
								this.heldChecker = this.whiteCheckers[z];						
								this.heldChecker.setHeld(true, px, py);
								this.dragFrom = y;
								// The checker is taken off its source right away and is held
								// outside every container until dropAt or returnHeldChecker places
								// it.
								this.points[y].removeTop();
								this.clearCheckerHighlights();
								// Highlighting targets after lifting lets highlightTargets use the
								// new dragFrom. Clearing the checker highlights first removes the
								// movable-checker marks set by findMove.
								this.highlightTargets();
								return true;
							}
						}
					}
					else if(this.whiteBar.isTop(this.whiteCheckers[z].getId()) == true)
					{
						this.heldChecker = this.whiteCheckers[z];	
						this.heldChecker.setHeld(true, px, py);
						this.dragFrom = -1;
						this.whiteBar.removeTop();
						this.clearCheckerHighlights();
						this.highlightTargets();
						return true;
					}
				}				
			}
			else
			{
				if(this.blackCheckers[z].contains(px, py) == true)
				{

					// Black has no checkers on the bar
					if(this.blackBar.isEmpty() == true)
					{
						
						for(int y = 0; y < 24; y++)
						{
							if(this.points[y].isTop(this.blackCheckers[z].getId()) == true)
							{
								this.heldChecker = this.blackCheckers[z];						
								this.heldChecker.setHeld(true, px, py);
								this.dragFrom = y;
								this.points[y].removeTop();
								this.clearCheckerHighlights();
								this.highlightTargets();
								return true;
							}
						}
					}
					else if(this.blackBar.isTop(this.blackCheckers[z].getId()) == true)
					{
						this.heldChecker = this.blackCheckers[z];	
						this.heldChecker.setHeld(true, px, py);
						this.dragFrom = 24;
						this.blackBar.removeTop();
						this.clearCheckerHighlights();
						this.highlightTargets();
						return true;
					}
				}				
			}
		}
		return false;
	}
	
	/// Drags a checker
	/// @param px Screen coordinate
	/// @param py Screen coordinate
	final void dragTo(int px, int py)
	{
		// Moves only the sprite; the board containers do not change until the drop.
		if(this.heldChecker != null) this.heldChecker.moveTo(px, py, false);
	}
	
	/// Puts the held checker back where it came from (resets point offsets)
	final void returnHeldChecker()
	{
		if(this.heldChecker != null)
		{
			// Uses the same source encoding as pressAt: -1 is white's bar, 24 is black's bar, 0 to
			// 23 are points. The return is animated, and findMove(false) afterwards restores the
			// movable-checker highlights.
			switch(this.dragFrom)
			{
				case -1: this.whiteBar.add(this.heldChecker, true); break;
				case 24: this.blackBar.add(this.heldChecker, true); break;	
				default:
					if(this.dragFrom >= 0 && this.dragFrom < 24)
					{
						this.points[this.dragFrom].add(this.heldChecker, true);
					}
					else this.pickedUp = false;
					break;
			}
			this.heldChecker.setMoving(false);
			this.heldChecker = null;
			this.pickedUp = false;
			this.clearPointHighlights();
			this.findMove(false);
		}
	}
	
	/// Drops a checker
	/// @param px Screen coordinate
	/// @param py Screen coordinate
	/// @return Whether the drop was valid
	final boolean dropAt(int px, int py)
	{
		if(this.heldChecker == null) return false;
		
		// These are working copies of the played counters. For single-die moves only the copies
		// change, and they are written to die1Played and die2Played when the drop is accepted. A
		// rejected single-die drop therefore leaves the turn's counters unchanged.
		int die1Offset = this.die1Played;
		int die2Offset = this.die2Played;
		boolean tapped = this.heldChecker.wasTapped();

		// A tapped checker is only picked up first, the next tap places it
		if(this.options.oneTouchControls == false)
		{
			// Without one-touch controls a tap needs two drops. The first tap sets pickedUp and
			// returns false, so the checker stays held. The next drop clears pickedUp and is
			// treated as a drop by position, not as a tap.
			if(this.pickedUp == true)
			{
				this.pickedUp = false;
				tapped = false;
			}
			else if(tapped == true)
			{
				this.pickedUp = true;
				return false;
			}
		}
		
		// A key drop at (0, 0) is turned into a position inside the hovered target. For home, that
		// is one pixel in from its corner. For a point, it is its x plus one and its y nudged one
		// pixel: up for points 12 to 23, down for 0 to 11.
		if((this.pointHovered == true || this.homeHovered == true) && px == 0 && py == 0)
		{
			if(this.homeHovered == true)
			{
				if(this.whitePlaying == true)
				{
					px = this.whiteHome.getX() + 1;
					py = this.whiteHome.getY() + 1;
				}
				else
				{
					px = this.blackHome.getX() + 1;
					py = this.blackHome.getY() + 1;
				}
			}
			else
			{
					px = this.points[this.selectedPoint].getX() + 1;
					py = this.points[this.selectedPoint].getY();
					if(this.selectedPoint > 11) py--;
					else py++;
			}
		}
		// Bearing off is tried only when every checker of the playing side is in its home board.
		// The drop must land on the home or be a tap, and getBearOffType must return a non-zero
		// code. Compound codes of 3 and above are refused for taps, so a tap bears off with a
		// single die only.
		if(this.allInHomeBoard() == true)
		{
			if(this.whitePlaying == true)
			{
				int dice = 0;

				if((this.whiteHome.contains(px, py) == true || tapped == true) && (dice = this.getBearOffType(this.dragFrom)) > 0)
				{
					if((dice < 3 || tapped == false))
					{
						if(tapped == true) this.engine.menu.play(4004);
						// Code 1 or 2 spends one use of that die. The compound codes walk the
						// checker through each intermediate point: it is added, then lifted again
						// with removeTop. recordMove logs each step using moveTarget, dragFrom and
						// the counters stored just before it.
						switch(dice)
						{
							case 1: die1Offset++; break;
							case 2: die2Offset++; break;
							case 3: 
								// Code 3 goes through die 1's landing point when that point
								// accepts the checker, otherwise through die 2's. Starting from
								// counters 0/0, the first step leaves 1/0 stored, and the final
								// write-back gives 1/1.
								if(this.points[this.dragFrom + this.die1Distance].canAccept(this.heldChecker) == true)
								{
									die1Offset++;
									this.moveTarget = this.dragFrom + this.die1Distance;
									this.points[this.moveTarget].add(this.heldChecker, true);
									this.points[this.moveTarget].removeTop();
									this.view.recordMove();
									this.moved = false;
									this.dragFrom += this.die1Distance;
									this.die1Played = die1Offset;
									this.die2Played = die2Offset;
									die2Offset++;
								}
								else
								{
									die2Offset++;
									this.moveTarget = this.dragFrom + this.die2Distance;
									this.points[this.moveTarget].add(this.heldChecker, true);
									this.points[this.moveTarget].removeTop();
									this.view.recordMove();
									this.moved = false;
									this.dragFrom += this.die2Distance;
									this.die1Played = die1Offset;
									this.die2Played = die2Offset;
									die1Offset++;
								}
								break;
							// Code 10 spends die 1 twice, taking counters 0 to 2. Code 20 spends
							// die 2 twice but steps by die1Distance, which equals die2Distance on
							// doubles.
							case 10: 
								die1Offset++;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die1Offset++;
								break;
							case 20: 
								die2Offset++;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die2Offset++;
								break;

							// Code 30 makes three equal steps, with two intermediate points.
							// Starting at 0/0 it ends at 2/1, which is three uses. Starting at 1/0
							// or 0/1 it ends at 2/2, so one earlier use plus these three fills all
							// four.
							case 30: 
								die1Offset++;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die2Offset++;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								if(die1Offset < 2) die1Offset = 2;
								else{ die2Offset = 2; }									
								break;

							// Code 40 is four equal steps with three intermediate points. The
							// counters go die 1 to 1, die 1 to 2, die 2 to 1 and die 2 to 2, using
							// the whole double roll.
							case 40: 
								die1Offset++;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die1Offset++;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die2Offset++;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die2Offset++;
								break;
						}
						
						// Finishes the bear-off. moveTarget is set to 24, white's home code, only
						// while recordMove runs, and is then reset to -1 so later code sees no
						// pending target. The counters are written back before findMove(false)
						// re-highlights.
						this.invalidateDice(this.whitePlaying);
						this.whiteHome.add(this.heldChecker, true);
						this.moveTarget = 24;
						this.view.recordMove();
						this.moveTarget = -1;
						this.moved = false;
						this.heldChecker.setHeld(false, this.heldChecker.getX(), this.heldChecker.getY());
						this.heldChecker = null;
						this.die1Played = die1Offset;
						this.die2Played = die2Offset;
						this.clearPointHighlights();
						this.findMove(false);
						
						return true;
					}
				}
			}
			else
			{
				// Black's bear-off mirrors white's branch, with blackHome and moveTarget 25.
				int dice = 0;
				if((this.blackHome.contains(px, py) == true || tapped == true) && (dice = this.getBearOffType(this.dragFrom)) > 0)
				{
					if(dice < 3 || tapped == false)
					{
						if(tapped == true) this.engine.menu.play(4004);
			
						switch(dice)
						{
							case 1: die1Offset++; break;
							case 2: die2Offset++; break;
							case 3:
								if(this.points[this.dragFrom + this.die1Distance].canAccept(this.heldChecker) == true)
								{
									die1Offset++;
									this.moveTarget = this.dragFrom + this.die1Distance;
									this.points[this.moveTarget].add(this.heldChecker, true);
									this.points[this.moveTarget].removeTop();
									this.view.recordMove();
									this.moved = false;
									this.dragFrom += this.die1Distance;
									this.die1Played = die1Offset;
									this.die2Played = die2Offset;
									die2Offset++;
								}
								else
								{
									die2Offset++;
									this.moveTarget = this.dragFrom + this.die2Distance;
									this.points[this.moveTarget].add(this.heldChecker, true);
									this.points[this.moveTarget].removeTop();
									this.view.recordMove();
									this.moved = false;
									this.dragFrom += this.die2Distance;
									this.die1Played = die1Offset;
									this.die2Played = die2Offset;
									die1Offset++;
								}
								break;

							case 10: 
								die1Offset++;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die1Offset++;
								break;
								
							case 20: 
								die2Offset++;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die2Offset++;
								break;

							case 30: 
								die1Offset++;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die2Offset++;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								if(die1Offset < 2) die1Offset = 2;
								else{ die2Offset = 2; }									
								break;

							case 40: 
								die1Offset++;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die1Offset++;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.moveTarget = this.dragFrom + this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die2Offset++;
								this.points[this.moveTarget].add(this.heldChecker, true);
								this.points[this.moveTarget].removeTop();
								this.view.recordMove();
								this.moved = false;
								this.dragFrom += this.die1Distance;
								this.die1Played = die1Offset;
								this.die2Played = die2Offset;
								die2Offset++;
								break;
						}

						this.invalidateDice(this.whitePlaying);
						this.blackHome.add(this.heldChecker, true);
						this.moveTarget = 25;
						this.view.recordMove();
						this.moveTarget = -1;
						this.moved = false;
						this.heldChecker.setHeld(false, this.heldChecker.getX(), this.heldChecker.getY());
						this.heldChecker = null;
						this.die1Played = die1Offset;
						this.die2Played = die2Offset;
						this.clearPointHighlights();
						this.findMove(false);
						return true;
					}
				}
			}
		}

		// Scans the points from the far end of the playing side's path: white checks 23 down to 0,
		// black 0 up to 23. A point qualifies when the drop is on it (or it is a tap), it accepts
		// the checker, it is not the source, and getMoveType returns a code. A tap ignores
		// position, so it takes the farthest qualifying single-die point in this order.
		int moveType;
		for(int z = 0; z < 24; z++)
		{
			int column = this.whitePlaying ? 23 - z : z;

			if( (this.points[column].contains(px,py) == true || tapped == true) && this.points[column].canAccept(this.heldChecker) == true)
			if(column != this.dragFrom && (moveType = this.getMoveType(this.dragFrom, column)) > 0)
			if((moveType < 3 || tapped == false))
			{
				switch(moveType)
				{
					case 1: die1Offset++; break;
					case 2: die2Offset++; break;
					case 3: 
						if(this.points[this.dragFrom + this.die1Distance].canAccept(this.heldChecker) == true)
						{
							die1Offset++;
							this.moveTarget = this.dragFrom + this.die1Distance;
							this.points[this.moveTarget].add(this.heldChecker, true);
							this.points[this.moveTarget].removeTop();
							this.view.recordMove();
							this.moved = false;
							this.dragFrom += this.die1Distance;
							this.die1Played = die1Offset;
							this.die2Played = die2Offset;
							die2Offset++;
						}
						else
						{
							die2Offset++;
							this.moveTarget = this.dragFrom + this.die2Distance;
							this.points[this.moveTarget].add(this.heldChecker, true);
							this.points[this.moveTarget].removeTop();
							this.view.recordMove();
							this.moved = false;
							this.dragFrom += this.die2Distance;
							this.die1Played = die1Offset;
							this.die2Played = die2Offset;
							die1Offset++;
						}
						break;

					case 10: 
						die1Offset++;
						this.moveTarget = this.dragFrom + this.die1Distance;
						this.points[this.moveTarget].add(this.heldChecker, true);
						this.points[this.moveTarget].removeTop();
						this.view.recordMove();
						this.moved = false;
						this.dragFrom += this.die1Distance;
						this.die1Played = die1Offset;
						this.die2Played = die2Offset;
						die1Offset++;
						break;
						
					case 20: 
						die2Offset++;
						this.moveTarget = this.dragFrom + this.die1Distance;
						this.points[this.moveTarget].add(this.heldChecker, true);
						this.points[this.moveTarget].removeTop();
						this.view.recordMove();
						this.moved = false;
						this.dragFrom += this.die1Distance;
						this.die1Played = die1Offset;
						this.die2Played = die2Offset;
						die2Offset++;
						break;

					case 30: 
						die1Offset++;
						this.moveTarget = this.dragFrom + this.die1Distance;
						this.points[this.moveTarget].add(this.heldChecker, true);
						this.points[this.moveTarget].removeTop();
						this.view.recordMove();
						this.moved = false;
						this.dragFrom += this.die1Distance;
						this.moveTarget = this.dragFrom + this.die1Distance;
						this.die1Played = die1Offset;
						this.die2Played = die2Offset;
						die2Offset++;
						this.points[this.moveTarget].add(this.heldChecker, true);
						this.points[this.moveTarget].removeTop();
						this.view.recordMove();
						this.moved = false;
						this.dragFrom += this.die1Distance;
						this.die1Played = die1Offset;
						this.die2Played = die2Offset;
						if(die1Offset < 2) die1Offset = 2;
						else{ die2Offset = 2; }									
						break;

					case 40: 
						die1Offset++;
						this.moveTarget = this.dragFrom + this.die1Distance;
						this.points[this.moveTarget].add(this.heldChecker, true);
						this.points[this.moveTarget].removeTop();
						this.view.recordMove();
						this.moved = false;
						this.dragFrom += this.die1Distance;
						this.moveTarget = this.dragFrom + this.die1Distance;
						this.die1Played = die1Offset;
						this.die2Played = die2Offset;
						die1Offset++;
						this.points[this.moveTarget].add(this.heldChecker, true);
						this.points[this.moveTarget].removeTop();
						this.view.recordMove();
						this.moved = false;
						this.dragFrom += this.die1Distance;
						this.moveTarget = this.dragFrom + this.die1Distance;
						this.die1Played = die1Offset;
						this.die2Played = die2Offset;
						die2Offset++;
						this.points[this.moveTarget].add(this.heldChecker, true);
						this.points[this.moveTarget].removeTop();
						this.view.recordMove();
						this.moved = false;
						this.dragFrom += this.die1Distance;
						this.die1Played = die1Offset;
						this.die2Played = die2Offset;
						die2Offset++;
						break;
				}
				
				this.invalidateDice(this.whitePlaying);
				// The checker is placed first so that findMove(true) below judges the position
				// after this move.
				this.points[column].add(this.heldChecker, true);


				// Illegal drag: the other die should have been played
				if(this.isDoubles() == false && this.hasDiceLeft() == true 
				&& this.findMove(true) == false 
				&& this.illegal(this.dragFrom, column, moveType) == true)
				{
					// Undoes the move when it was not a doubles roll, a die use remains, no
					// further move exists afterwards, and illegal() finds that the other, larger
					// die could have been played from this source. The checker is lifted off again
					// and the single-die counter is restored. The scan then continues with the
					// next point while the checker stays held.
					this.points[column].removeTop();
					if(moveType == 1) die1Offset--;
					if(moveType == 2) die2Offset--;
				}
				else
				{	
					// Records an accepted placement. The tap sound 4004 plays only for taps; drops
					// by position make no sound.
					if(tapped == true) this.engine.menu.play(4004);
					
					this.moveTarget = column;
					this.view.recordMove();
					this.moveTarget = -1;
					this.moved = false;
					this.heldChecker.setHeld(false, this.heldChecker.getX(), this.heldChecker.getY());
					this.heldChecker = null;
					this.die1Played = die1Offset;
					this.die2Played = die2Offset;
					this.clearPointHighlights();
					
					this.findMove(false);
					
					return true;
				}
			}
		}

		// No target accepted the checker, so it goes back to its source with the same -1 / 24 /
		// point encoding. The drop reports false.
		switch(this.dragFrom)
		{
			case -1: this.whiteBar.add(this.heldChecker, true); break;
			case 24: this.blackBar.add(this.heldChecker, true); break;	
			default:
				if(this.dragFrom >= 0 && this.dragFrom < 24)
				{
					this.points[this.dragFrom].add(this.heldChecker, true);
				}
				break;
		}
		
		this.heldChecker.setHeld(false, this.heldChecker.getX(), this.heldChecker.getY());
		this.heldChecker = null;
		this.clearPointHighlights();
		this.findMove(false);
		return false;
	}
	
	/// Highlight dice
	final void hoverDice(boolean hvr)
	{
		
		// Only one of dice, cube, point, bar or home is hovered at a time. Setting this hover
		// clears the others and marks their areas or parts for redrawing. The dice are invalidated
		// first, so the hover frame appears or disappears on the next frame.
		this.invalidateDice(this.whitePlaying);

		if(hvr == true)
		{
			this.diceHovered = true;
			if(this.cubeHovered == true)
			{
				this.invalidateCube();
				this.cubeHovered = false;
			}
			if(this.pointHovered == true)
			{
				this.points[this.selectedPoint].setHovered(false);
				this.pointHovered = false;			
			}
			if(this.barHovered == true)
			{
				this.whiteBar.setHovered(false);
				this.blackBar.setHovered(false);
				this.barHovered = false;
			}
			if(this.homeHovered == true)
			{
				this.whiteHome.setHovered(false);
				this.blackHome.setHovered(false);
				this.homeHovered = false;
			}
		}
		else this.diceHovered = false;
	}

	/// Highlight doubling cube
	private void hoverCube(boolean hvr)
	{
		// Mirrors hoverDice for the cube, and clears the dice, point, bar and home hovers.
		this.invalidateCube();
		if(hvr == true)
		{
			this.cubeHovered = true;
			if(this.diceHovered == true)
			{
				this.invalidateDice(this.whitePlaying);
				this.diceHovered = false;
			}
			if(this.pointHovered == true)
			{
				this.points[this.selectedPoint].setHovered(false);
				this.pointHovered = false;			
			}
			if(this.barHovered == true)
			{
				this.whiteBar.setHovered(false);
				this.blackBar.setHovered(false);
				this.barHovered = false;
			}
			if(this.homeHovered == true)
			{
				this.whiteHome.setHovered(false);
				this.blackHome.setHovered(false);
				this.homeHovered = false;
			}
		}
		else this.cubeHovered = false;
	}

	/// Highlight point
	final void hoverPoint(boolean hvr)
	{
		// The selected point's hover flag changes first, then the other hovers are cleared.
		// selectedPoint must already hold the wanted point.
		this.points[this.selectedPoint].setHovered(hvr);
		if(hvr == true)
		{
			this.pointHovered = true;
			if(this.diceHovered == true)
			{
				this.invalidateDice(this.whitePlaying);
				this.diceHovered = false;
			}
			if(this.cubeHovered == true)
			{
				this.invalidateCube();
				this.cubeHovered = false;
			}
			if(this.barHovered == true)
			{
				this.whiteBar.setHovered(false);
				this.blackBar.setHovered(false);
				this.barHovered = false;
			}
			if(this.homeHovered == true)
			{
				this.whiteHome.setHovered(false);
				this.blackHome.setHovered(false);
				this.homeHovered = false;
			}
		}
		else this.pointHovered = false;
	}
	
	/// Highlight nothing
	final void clearHover()
	{
		
		// Clears whichever hover is active and marks the areas that draw from flags (dice and
		// cube) as dirty, so their frames are removed.
		if(this.pointHovered == true)
		{
			this.points[this.selectedPoint].setHovered(false);
			this.pointHovered = false;			
		}
		if(this.diceHovered == true)
		{
			this.invalidateDice(this.whitePlaying);
			this.diceHovered = false;
		}
		if(this.cubeHovered == true)
		{
			this.invalidateCube();
			this.cubeHovered = false;
		}
		if(this.barHovered == true)
		{
			this.whiteBar.setHovered(false);
			this.blackBar.setHovered(false);
			this.barHovered = false;
		}
		if(this.homeHovered == true)
		{
			this.whiteHome.setHovered(false);
			this.blackHome.setHovered(false);
			this.homeHovered = false;
		}
	}

	/// Switches the hover between dice and cube
	final void refreshHover()
	{
		
		// Switches between the two hover targets: from dice to cube, and from anything else, cube
		// included, to dice.
		this.view.updatePlayerInfo();

		if(this.diceHovered == true)
		{
			hoverCube(true);
		}
		else hoverDice(true);
	}

	/// Moves the cursor to the next point
	/// @param key Key code
	final void moveCursor(int key)
	{
		
		// While the bar is hovered, nothing is held and the playing side has checkers on its bar,
		// the cursor cannot leave the bar, because those checkers have to enter first.
		if(this.barHovered == true && this.heldChecker == null && ((this.whitePlaying == true && this.whiteBar.getCount() > 0) 	|| (this.whitePlaying == false && this.blackBar.getCount() > 0))) return;
		
		// Leaving the home jumps to the playing side's last point before bearing off: 23 for
		// white, 0 for black.
		if(this.homeHovered == true)
		{
			this.homeHovered = false;
			if(this.whitePlaying == true)
			{
				this.whiteHome.setHovered(false);
				this.selectedPoint = 23;
			}
			else
			{
				this.blackHome.setHovered(false);
				this.selectedPoint = 0;
			}
			this.points[this.selectedPoint].setHovered(true);
			this.pointHovered = true;
			return;
		}

		if(this.barHovered == true)
		{
			this.barHovered = false;
			this.whiteBar.setHovered(false);
			this.blackBar.setHovered(false);
		}
		
		if(this.pointHovered == true)
		{
			this.points[this.selectedPoint].setHovered(false);
		}

		// With nothing held, a non-empty bar for the playing side takes the cursor, whatever key
		// was pressed.
		if(this.heldChecker == null)
		{
			if(this.whitePlaying == true && this.whiteBar.isEmpty() == false)
			{

				this.barHovered = true;
				this.whiteBar.setHovered(true);
				return;
			}
			else if(this.whitePlaying == false && this.blackBar.isEmpty() == false)
			{
				
				this.barHovered = true;
				this.blackBar.setHovered(true);
				return;
			}
		}

   		// Points 0 to 11 and 12 to 23 form two rows. Key 57347 on 0-11 or 57348 on 12-23 raises
   		// the index, wrapping 11 to 0 and 23 to 12. The same keys on the other row lower it,
   		// wrapping 0 to 11 and 12 to 23. Any other key mirrors the index, so 5 becomes 18. Before
   		// a wrap at 11 or 0 (black) or 23 or 12 (white), the home takes the cursor if all checkers
   		// are home and one is picked up.
   		if(key == 57347 && this.selectedPoint < 12 || key == 57348 && this.selectedPoint >= 12)
		{
			if(this.selectedPoint == 11)
			{
				// Home can only be hovered while a checker is picked up
				if(this.whitePlaying == false && this.allInHomeBoard() == true && this.pickedUp == true)
				{
					this.homeHovered = true;
					this.blackHome.setHovered(true);
					return;
				}

				this.selectedPoint = 0;
			}
			else
			{
				// Home can only be hovered while a checker is picked up
				if(this.selectedPoint == 23)
				{
					if(this.whitePlaying == true && this.allInHomeBoard() == true && this.pickedUp == true)
					{
						this.homeHovered = true;
						this.whiteHome.setHovered(true);
						return;
					}
	
					this.selectedPoint = 12;
				}
				else this.selectedPoint++;

			}
		} 
		else if(key != 57347 && key != 57348)
		{
			this.selectedPoint = 23 - this.selectedPoint;
		}
		else
		{
			if(this.selectedPoint == 0)
			{
				// Home can only be hovered while a checker is picked up
				if(this.whitePlaying == false && this.allInHomeBoard() == true && this.pickedUp == true)
				{
					this.homeHovered = true;
					this.blackHome.setHovered(true);
					return;
				}

				this.selectedPoint = 11;
			}
			else
			{
				// Home can only be hovered while a checker is picked up
				if(this.selectedPoint == 12)
				{
					if(this.whitePlaying == true && this.allInHomeBoard() == true && this.pickedUp == true)
					{
						this.homeHovered = true; 
						this.whiteHome.setHovered(true);
						return;
					}
	
					this.selectedPoint = 23;
				}
				else this.selectedPoint--;

			}
		} 

		this.points[this.selectedPoint].setHovered(true);
		this.pointHovered = true;
	}
	
	/// Moves the cursor to the next point that can be played
	/// @param key Key code
	final void moveCursorToPlayable(int key)
	{
		
		// Does the same bar check as moveCursor, then clears the hovers. homeHovered is left set
		// here so that reachedHome below can tell whether the search started on the home.
		if(this.barHovered == true && this.heldChecker == null && ((this.whitePlaying == true && this.whiteBar.getCount() > 0) 
		|| (this.whitePlaying == false && this.blackBar.getCount() > 0))) return;

		if(this.barHovered == true)
		{
			this.barHovered = false;
			this.whiteBar.setHovered(false);
			this.blackBar.setHovered(false);
		}
		
		if(this.pointHovered == true)
		{
			this.pointHovered = false;
			this.points[this.selectedPoint].setHovered(false);
		}

		if(this.homeHovered == true)
		{
			if(this.whitePlaying == true) this.whiteHome.setHovered(false);
			else this.blackHome.setHovered(false);
		}

		if(this.heldChecker == null)
		{
			if(this.whitePlaying == true && this.whiteBar.isEmpty() == false)
			{
				this.barHovered = true;
				this.whiteBar.setHovered(true);
				return;
			}
			else if(this.whitePlaying == false && this.blackBar.isEmpty() == false)
			{

				this.barHovered = true;
				this.blackBar.setHovered(true);
				return;
			}
		}
	
		// The search calls moveCursor repeatedly and sets heldChecker and dragFrom to test
		// candidates. The originals are saved here and put back at the end.
		boolean reachedHome = this.homeHovered;
		int origPoint = this.selectedPoint;
		int loopCount = 0;
		int steps = 0;
		int movesP = 1;
		int locatedPoint = 0;
		Checker origChecker = this.heldChecker;
		int origDrag = this.dragFrom;

		// Keys 57347 and 57348 walk along a row for up to 11 steps per round. Any other key
		// mirrors the index once per round.
		if(key == 57347 || key == 57348) movesP = 11;

   		// Each round first steps in the key's direction. With a checker picked up, a point counts
   		// if getMoveType accepts a move to it from the original source, or if it is the source
   		// itself, so the checker can go back. The home counts if a bear-off code exists. With
   		// nothing picked up, a point counts if its top checker belongs to the playing side.
   		while(locatedPoint == 0 && loopCount <= 13)
		{
			loopCount++;

			// Step in the key's direction
			while(locatedPoint == 0 && steps < movesP)
			{
				
				steps++;

				this.moveCursor(key);
			
				if(this.pickedUp == true)
				{
					if(this.homeHovered == true)
					{
						if(this.getBearOffType(origDrag) != 0) locatedPoint = 1;
						else locatedPoint = 0;
						continue;
					}
					locatedPoint = this.points[this.selectedPoint].canAccept(this.heldChecker) == true && this.getMoveType(origDrag, this.selectedPoint) != 0 || this.selectedPoint == origDrag ? 1 : 0;
					continue;
				}

				// Point is not empty
				if(this.points[this.selectedPoint].getCount() > 0)
				{

					// Get the first checker
					this.heldChecker = this.getChecker(this.points[this.selectedPoint].getTopId());

					// Check color
					if(this.heldChecker.white == this.whitePlaying)
					{
						// Player can pick up his color
						this.dragFrom = this.selectedPoint;
						locatedPoint = 1;
					}
				}
			}

			// If nothing is found, the cursor takes one sideways step: 57345 turns into 57347,
			// 57346 into 57348, 57347 into 57346 and 57348 into 57345. A held checker then accepts
			// only code 1 moves or a code 1 bear-off.
			if(locatedPoint == 0)
			{
			
				steps = 0;
	
				// Step sideways
				switch(key)
				{
					case 57345: this.moveCursor(57347); break;
					case 57346: this.moveCursor(57348); break;
					case 57347: this.moveCursor(57346); break;
					case 57348: this.moveCursor(57345); break;
				}

				if(this.pickedUp == true)
				{
					if(this.homeHovered == true)
					{
						if(this.getBearOffType(origDrag) == 1) locatedPoint = 1;
						else locatedPoint = 0;
						continue;
					}
					locatedPoint = this.points[this.selectedPoint].canAccept(this.heldChecker) == true && this.getMoveType(origDrag, this.selectedPoint) == 1 ? 1 : 0;
					continue;
				}

				// Point is not empty
				if(this.points[this.selectedPoint].getCount() > 0)
				{

					// Get the first checker
					this.heldChecker = this.getChecker(this.points[this.selectedPoint].getTopId());

					// Check color
					if(this.heldChecker.white == this.whitePlaying)
					{
						// Player can pick up his color
						this.dragFrom = this.selectedPoint;
						locatedPoint = 1;
					}
				}
			}
		}

		// Restores the held checker and source changed by the probing, then decides where the
		// visible hover ends up.
		this.heldChecker = origChecker;
		this.dragFrom = origDrag;

		this.points[this.selectedPoint].setHovered(false);
		this.pointHovered = false;	
	
		// Moves available
		if(loopCount < 13)
		{
			if(this.homeHovered == false)
			{
				this.points[this.selectedPoint].setHovered(true);
				this.pointHovered = true;
			}
		} 
		else
		{
			// No moves
			if(reachedHome == true)
			{
				if(this.whitePlaying == true) this.whiteHome.setHovered(true);
				else this.blackHome.setHovered(true);
				this.homeHovered = true;
			}
			else
			{
				if(this.homeHovered == true)
				{
					this.homeHovered = false;
					if(this.whitePlaying == true) this.whiteHome.setHovered(false);
					else this.blackHome.setHovered(false);
				}
				this.selectedPoint = origPoint;
				this.points[this.selectedPoint].setHovered(true);
				this.pointHovered = true;
			}
		}
	}
	
	/// Sends a hit checker to the bar
	/// @param point Checker id to capture
	/// @param animate Whether to animate
	final void setBarChecker(int point, boolean animate)
	{
		
		// Plays sound 4024 and sends the hit checker to the bar of the side not playing. moved is
		// set so that the next recorded move carries the hit, and restoreCompact later takes the
		// checker back from that bar.
		this.engine.menu.play(4024, 0);
		
		if(this.whitePlaying == true) this.blackBar.add(this.getChecker(point), animate);
		else 
		{
			this.whiteBar.add(this.getChecker(point), animate);
		}
		this.moved = true;
	}
	
	/// Whether a move is legal
	/// @param from point
	/// @param to target point
	/// @return move type, 0 if not legal
	private int getMoveType(int from, int to)
	{
		// Returns 0 for moves against the side's direction. Bar sources work because from is -1 or
		// 24. With white dice 2 and 5 and both unused, 3 to 10 is distance 7: code 3 when point 5
		// or point 8 accepts. Code 3 is tested before the doubles codes, so with 3-3 a 6-pip move
		// is code 3 while both dice have uses left. Code 10 applies only after die 2 is used up.
		int moveType = 0;
		int distance;
		
		// Moving backwards doest do anything
		if(this.whitePlaying == true)
		{
			if(from < to)
			{
				distance = to - from;
				
				if(this.die1Played < this.movesAllowed) if(distance == this.whiteDie1) return 1;
				if(this.die2Played < this.movesAllowed) if(distance == this.whiteDie2) return 2;
				if(this.die1Played < this.movesAllowed && this.die2Played < this.movesAllowed) 
				if(distance == this.whiteDie1 + this.whiteDie2) 
				if( (this.points[from + this.whiteDie1].canAccept(this.heldChecker) || this.points[from + this.whiteDie2].canAccept(this.heldChecker))) return 3;
				// With double 4 from point 0 and no die used: 8 pips gives code 10 if point 4
				// accepts; 12 pips gives code 30 if points 4 and 8 accept; 16 pips gives code 40
				// if points 4, 8 and 12 accept. Code 20 tests die 1's value, which equals die 2's
				// on doubles.
				if(this.movesAllowed == 2)
				{
					if(this.die1Played == 0) if(distance == this.whiteDie1 << 1) if(this.points[from + this.whiteDie1].canAccept(this.heldChecker)) return 10;
					if(this.die2Played == 0) if(distance == this.whiteDie2 << 1) if(this.points[from + this.whiteDie1].canAccept(this.heldChecker)) return 20;
					if(this.die1Played + this.die2Played <= 1) if(distance == this.whiteDie1 * 3) if(this.points[from + this.whiteDie1].canAccept(this.heldChecker) && this.points[from + (this.whiteDie1 << 1)].canAccept(this.heldChecker)) return 30;
					if(this.die1Played + this.die2Played == 0) if(distance == this.whiteDie1 << 2) if(this.points[from + this.whiteDie1].canAccept(this.heldChecker) && this.points[from + (this.whiteDie1 << 1)].canAccept(this.heldChecker) && this.points[from + (this.whiteDie1 * 3)].canAccept(this.heldChecker)) return 40;
				}
			}
		}
		else if(from > to)
		{
			// Black's distances count downward with the same code rules. from must be above to, so
			// a black checker on the bar (24) can move to any lower point.
			distance = from - to;

			if(this.die1Played < this.movesAllowed) if(distance == this.redDie1) return 1;
			if(this.die2Played < this.movesAllowed) if(distance == this.redDie2) return 2;
			if(this.die1Played < this.movesAllowed && this.die2Played < this.movesAllowed) 
			if(distance == this.redDie1 + this.redDie2) 
			if( (this.points[from - this.redDie1].canAccept(this.heldChecker) || this.points[from - this.redDie2].canAccept(this.heldChecker))) return 3;
			if(this.movesAllowed == 2)
			{
				if(this.die1Played == 0) if(distance == this.redDie1 << 1) if(this.points[from - this.redDie1].canAccept(this.heldChecker)) return 10;
				if(this.die2Played == 0) if(distance == this.redDie1 << 1) if(this.points[from - this.redDie1].canAccept(this.heldChecker)) return 20;
				if(this.die1Played + this.die2Played <= 1) if(distance == this.redDie1 * 3) if(this.points[from - this.redDie1].canAccept(this.heldChecker) && this.points[from - (this.redDie1 << 1)].canAccept(this.heldChecker)) return 30;
				if(this.die1Played + this.die2Played == 0) if(distance == this.redDie1 << 2) if(this.points[from - this.redDie1].canAccept(this.heldChecker) && this.points[from - (this.redDie1 << 1)].canAccept(this.heldChecker) && this.points[from - (this.redDie1 * 3)].canAccept(this.heldChecker)) return 40;
			}
		}			 	

		return moveType;
	}

	/// Whether bearing off checker is allowed
	/// @return move type, 0 if not allowed
	private int getBearOffType(int point)
	{
		// An exact bear-off needs white's checker plus the die to reach 24, or black's checker
		// minus the die to reach -1. A white checker on 20 with an unused 4 gives code 1. The
		// compound codes follow getMoveType, with the edge as the final step.
		if(this.hasDiceLeft() == false) return 0;

		if(this.whitePlaying == true)
		{

			if(this.die1Played < this.movesAllowed) if(point + this.whiteDie1 == 24) return 1;
			if(this.die2Played < this.movesAllowed) if(point + this.whiteDie2 == 24) return 2;
			if(this.die1Played < this.movesAllowed && this.die2Played < this.movesAllowed) 
			if(point + this.whiteDie1 + this.whiteDie2 == 24) 
			if( (this.points[point + this.whiteDie1].canAccept(this.heldChecker) || this.points[point + this.whiteDie2].canAccept(this.heldChecker))) return 3;
			if(this.movesAllowed == 2)
			{
				// Check special dice cases 
				if(this.die1Played == 0)
				if(point + (this.whiteDie1 << 1) == 24) 
				if(this.points[point + this.whiteDie1].canAccept(this.heldChecker)) 
				return 10;

				if(this.die2Played == 0) 
				if(point + (this.whiteDie1 << 1) == 24) 
				if(this.points[point + this.whiteDie1].canAccept(this.heldChecker)) 
				return 20;

				if(this.die1Played + this.die2Played <= 1) 
				if(point + (this.whiteDie1 * 3) == 24) 
				if(this.points[point + this.whiteDie1].canAccept(this.heldChecker) && this.points[point + (this.whiteDie1 << 1)].canAccept(this.heldChecker)) return 30;

				if(this.die1Played + this.die2Played == 0) 
				if(point + (this.whiteDie1 << 2) == 24) 
				if(this.points[point + this.whiteDie1].canAccept(this.heldChecker) && this.points[point + (this.whiteDie1 << 1)].canAccept(this.heldChecker) && this.points[point + (this.whiteDie1 * 3)].canAccept(this.heldChecker)) 
				return 40;
			}

			// Checker outside the last six points can only bear off with both dice
			if(point <= 18)
			{
				// A white source at 18 or lower can overshoot the edge only with both dice unused
				// and their sum reaching 24 or more. No white checker may sit from 18 up to the
				// point before where the smaller die lands. In that case the method returns code
				// 3; otherwise it returns 0.
				if(this.die1Played < this.movesAllowed && this.die2Played < this.movesAllowed && point + this.whiteDie1 + this.whiteDie2 >= 24) 
				{
					int extreme = this.whiteDie1 < this.whiteDie2 ? point + this.whiteDie1 : point + this.whiteDie2;
					for(int z = 18; z < extreme; z++)
					{
						if(this.points[z].getCount() > 0) 
						if(this.getChecker(this.points[z].getTopId()).white == true) return 0;
					}
					return 3;
				}
				return 0;
			}

			// No own checkers may be left behind this one
			for(int z = 18; z < point; z++)
			{
				if(this.points[z].getCount() > 0) 
				if(this.getChecker(this.points[z].getTopId()).white == true)
				return 0;
			}
		
			// One move allowed
			if(this.die1Played >= this.movesAllowed) 
			{
				if(point + this.whiteDie2 > 24) return 2;
				return 0;
			}
			if(this.die2Played >= this.movesAllowed)  
			{
				if(point + this.whiteDie1 > 24) return 1;
				return 0;
			}

			// Two moves allowed, use the larger die
			if(this.whiteDie1 > this.whiteDie2) 
			{
				if(point + this.whiteDie1 > 24) return 1;
				return 0;
			}
			if(point + this.whiteDie2 > 24) return 2;
			return 0;
		}
		else
		{

			if(this.die1Played < this.movesAllowed) if(point - this.redDie1 == -1) return 1;
			if(this.die2Played < this.movesAllowed) if(point - this.redDie2 == -1) return 2;
			if(this.die1Played < this.movesAllowed && this.die2Played < this.movesAllowed) 
			if(point - this.redDie1 - this.redDie2 == -1) 
			if( (this.points[point - this.redDie1].canAccept(this.heldChecker) || this.points[point - this.redDie2].canAccept(this.heldChecker))) return 3;
			if(this.movesAllowed == 2)
			{
				// Check special dice cases 
				if(this.die1Played == 0)
				if(point - (this.redDie1 << 1) == -1) 
				if(this.points[point - this.redDie1].canAccept(this.heldChecker)) 
				return 10;

				if(this.die2Played == 0) 
				if(point - (this.redDie1 << 1) == -1) 
				if(this.points[point - this.redDie1].canAccept(this.heldChecker)) 
				return 20;

				if(this.die1Played + this.die2Played <= 1) 
				if(point - (this.redDie1 * 3) == -1) 
				if(this.points[point - this.redDie1].canAccept(this.heldChecker) && this.points[point - (this.redDie1 << 1)].canAccept(this.heldChecker)) return 30;

				if(this.die1Played + this.die2Played == 0) 
				if(point - (this.redDie1 << 2) == -1) 
				if(this.points[point - this.redDie1].canAccept(this.heldChecker) && this.points[point - (this.redDie1 << 1)].canAccept(this.heldChecker) && this.points[point - (this.redDie1 * 3)].canAccept(this.heldChecker)) 
				return 40;
			}

			// Checker outside the last six points can only bear off with both dice
			if(point >= 5)
			{
				// Black mirrors white on the low end: sources at 5 or above need both dice unused
				// and a sum above the point. Overshooting means the landing index goes below 0.
				// The points checked for stragglers run from just past the landing or source point
				// up to 5.
				if(this.die1Played < this.movesAllowed && this.die2Played < this.movesAllowed && this.redDie1 + this.redDie2 > point) 
				{
					int extreme = this.redDie1 < this.redDie2 ? point - this.redDie1 : point - this.redDie2;
					for(int z = extreme + 1; z < 6; z++)
					{
						if(this.points[z].getCount() > 0) 
						if(this.getChecker(this.points[z].getTopId()).white == false) return 0;
					}
					return 3;
				}
				return 0;
			}

			// No own checkers may be left behind this one
			for(int z = point + 1; z < 6; z++)
			{
				if(this.points[z].getCount() > 0) 
				if(this.getChecker(this.points[z].getTopId()).white == false)
				return 0;
			}
		
			// One move allowed
			if(this.die1Played >= this.movesAllowed) 
			{
				if(point - this.redDie2 < 0) return 2;
				return 0;
			}
			if(this.die2Played >= this.movesAllowed)  
			{
				if(point - this.redDie1 < 0) return 1;
				return 0;
			}
			
			// Two moves allowed, use the larger die
			if(this.redDie1 > this.redDie2)
			{
				if(point - this.redDie1 < 0) return 1;
				return 0;
			}
			if(point - this.redDie2 < 0) return 2;
			return 0;
		}
	}
	
	/// Whether there is any available die moves
	/// @return Whether a die can still be played
	final boolean hasDiceLeft()
	{
		// Returns false only when both counters have reached 1, or 2 on doubles. For example,
		// after 6-6 with die1Played 2 and die2Played 1, a move is still left.
		int doubleOffset = 1;
		if(this.isDoubles() == true) doubleOffset = 2;

		if(this.die1Played >= doubleOffset && this.die2Played >= doubleOffset) return false;
		return true;
	}
	
	/// Whether all checkers of the playing side are in its home board
	/// @return Whether all checkers are home
	private boolean allInHomeBoard()
	{
		// checking all 18 points
		for(int z = 0; z < 18; z++)
		{
			// Decides ownership from each point's top checker. White must have nothing on points
			// 0-17, and black nothing on 23 down to 6, so the remaining six points form each
			// side's home board.
			if(this.whitePlaying == true)
			{
				if(this.points[z].getCount() > 0)
				if(this.getChecker(this.points[z].getTopId()).white == true) return false;
			}
			else
			{
				if(this.points[23 - z].getCount() > 0)
				if(this.getChecker(this.points[23 - z].getTopId()).white == false) return false;
			}
		}
		return true;
	}
		
	/// Determines if a move is illegal because the other die should have been played
	/// @param from point
	/// @param to destination point
	/// @param moveType type of move
	/// @return Whether the move has to be undone
	private boolean illegal(int from, int to, int moveType)
	{
		
		// Returns true when the other die is larger, lands on the board, can take the held checker
		// from the same source, and still has a use left. Example: white with 2 and 5 plays the 2
		// (code 1) from 3. If 3+5 = 8 is open and die 2 is unused, the result is true, and dropAt
		// undoes the move when no further move exists.
		boolean value = true;

		int doubleOffset = isDoubles() ? 2 : 1;

		// White checkers
		if(this.whitePlaying == true)
		{

			if(moveType == 1)
			{
				if(this.whiteDie1 >= this.whiteDie2
				|| (from + this.whiteDie2) >= 24
				|| this.points[from + this.whiteDie2].canAccept(this.heldChecker) == false
				|| this.die2Played >= doubleOffset) value = false;
			}
			else
			{
				// Any code other than 1 takes this branch, which tests whether die 1 could have
				// been played instead of die 2.
				if(this.whiteDie1 <= this.whiteDie2
				|| (from + this.whiteDie1) >= 24
				|| this.points[from + this.whiteDie1].canAccept(this.heldChecker) == false
				|| this.die1Played >= doubleOffset) value = false;
			}		
		}

		// Red checkers
		else
		{

			if(moveType == 1)
			{
				if(this.redDie1 >= this.redDie2
				|| (from - this.redDie2) < 0
				|| this.points[from - this.redDie2].canAccept(this.heldChecker) == false
				|| this.die2Played >= doubleOffset) value = false;
			}
			else
			{
				if(this.redDie1 <= this.redDie2
				|| (from - this.redDie1) < 0
				|| this.points[from - this.redDie1].canAccept(this.heldChecker) == false
				|| this.die1Played >= doubleOffset) value = false;
			}		
		}

		return value;
	}
	
	/// Whether the playing side has any moves
	/// @return Whether a move exists
	final boolean hasAnyMove()
	{
		// Passing true skips the highlight option and view checks in findMove, so the result is
		// the same for human and computer turns.
		return findMove( true);
	}
	
	/// Whether the computer should play this turn
	final int getDoubleOffer()
	{
		// Returns 1 only after the start layout. This happens when the playing side's home reports
		// a computer player or when forcedSide matches the value tested for that side.
		if(this.checkersMovedToStart)
		if(this.whitePlaying == true)
		{
			if(this.whiteHome.isComputer() == true || this.forcedSide == 1) return 1;
		}
		else			
		{
			if(this.blackHome.isComputer() == true || this.forcedSide == 2) return 1;
		}
		return 0;
	}
	
	/// Returns side's difficulty from 1 (easy) to 3 (hard)
	/// @return Difficulty
	final int getBlockedState()
	{
		
		// White playing
		if(this.whitePlaying == true)
		{
			// Returns 1 when the playing side is not a computer, or when both homes are computers.
			// For a computer against a human, it returns 3 if the human has checkers on its bar or
			// tops any of the computer's last six points (23-18 for white, 0-5 for black), and 2
			// otherwise.
			if(this.whiteHome.isComputer() == true)
			{
				if(this.blackHome.isHuman() == true)
				{
					if(this.blackBar.isEmpty() == false) return 3;
					for(int z = 0; z < 6; z++)
					{
						int point = this.points[23 - z].getTopId();
						if(point != -1) if(this.getChecker(point).white == false) return 3;
					}
					return 2;
				}
				return 1;
			}
		} 
		else
		{
			if(this.blackHome.isComputer() == true)
			{
				if(this.whiteHome.isHuman() == true)
				{
					if(this.whiteBar.isEmpty() == false) return 3;
					for(int z = 0; z < 6; z++)
					{
						int point = this.points[z].getTopId();

						if(point != -1) if(this.getChecker(point).white == true) return 3;
					}
					return 2;
				}
				return 1;
			}
		}
		return 1;
	}
	
	/// Highlights the targets of the held checker
	private boolean highlightTargets()
	{
		// Works only when valid-move highlighting is on. Marks the landing point of each unused
		// die, and the point both dice together reach when at least one intermediate point accepts
		// the checker. The combined target is skipped for bar sources (-1 and 24). Every path
		// returns false.
		if(this.options.validMoveHighlight == false) return false;

		if(this.die1Played < this.movesAllowed)
		if(this.dragFrom + this.die1Distance >= 0 && this.dragFrom + this.die1Distance < 24)
		if(this.points[this.dragFrom + this.die1Distance].canAccept(this.heldChecker) == true)
		{
			this.points[this.dragFrom + this.die1Distance].setHighlighted(true);
			if(this.dragFrom != -1 && this.dragFrom != 24)
			if(this.die2Played < this.movesAllowed)
			if(this.dragFrom + this.die1Distance + this.die2Distance >= 0 && this.dragFrom + this.die1Distance + this.die2Distance < 24)
			if(this.points[this.dragFrom + this.die1Distance + this.die2Distance].canAccept(this.heldChecker) == true)
			{
				this.points[this.dragFrom + this.die1Distance + this.die2Distance].setHighlighted(true);
			}
		}

		if(this.die2Played < this.movesAllowed)
		if(this.dragFrom + this.die2Distance >= 0 && this.dragFrom + this.die2Distance < 24)
		if(this.points[this.dragFrom + this.die2Distance].canAccept(this.heldChecker) == true)
		{
			this.points[this.dragFrom + this.die2Distance].setHighlighted(true);
			if(this.dragFrom != -1 && this.dragFrom != 24)
			if(this.die1Played < this.movesAllowed)
			if(this.dragFrom + this.die1Distance + this.die2Distance >= 0 && this.dragFrom + this.die1Distance + this.die2Distance < 24)
			if(this.points[this.dragFrom + this.die1Distance + this.die2Distance].canAccept(this.heldChecker) == true)
			{
				this.points[this.dragFrom + this.die1Distance + this.die2Distance].setHighlighted(true);
			}
		}

		if(this.allInHomeBoard() == true)
		{
			// The home is highlighted only when getBearOffType, run with the checker already held,
			// returns a non-zero code for the source point.
			if(this.getBearOffType(this.dragFrom) != 0)
			{
				if(this.whitePlaying) this.whiteHome.setHighlighted(true);
				else this.blackHome.setHighlighted(true);
			}
		}
		return false;
	}
		
	/// Removes point highlights
	private void clearPointHighlights()
	{
		// Clears the highlights on all 24 points and both homes. Bars are not highlighted, so they
		// are left as they are.
		for(int z = 0; z < 24; z++)
		{
			this.points[z].setHighlighted(false);
		}
		this.whiteHome.setHighlighted(false);
		this.blackHome.setHighlighted(false);
	}
		
	/// Highlights the checkers that can be moved
	/// @return Always false
	final boolean hasAvailableMove()
	{
		// Highlights the movable checkers. The value returned by findMove(false) is not used by
		// any caller in this code.
		return findMove( false);
	}
	
	/// Highlights movable checkers, or only reports whether a move exists
	/// @param auto Only report whether a move exists
	/// @return Whether a move exists (with auto only)
	private boolean findMove( boolean auto)
	{
		
		Checker checker;
		
		// Highlighting runs only for the current player whose offset is 1, with the option on, and
		// once that side has rolled (die 1 above 0). auto bypasses all three conditions so the
		// method can report whether a move exists.
		if((this.view.currentPlayer.getOffset() == 1 && this.options.validMoveHighlight == true
		&& (this.whitePlaying == true && this.whiteDie1 > 0 || this.whitePlaying == false && this.redDie1 > 0)) || auto == true)
		{
			// Checkers on the bar have to enter first
			if(this.whitePlaying == true && this.whiteBar.isEmpty() == false) 
			{
				checker = this.getChecker(this.whiteBar.getTopId());
				if((this.die1Played < this.movesAllowed && this.points[this.whiteDie1 - 1].canAccept(checker)) || (this.die2Played < this.movesAllowed && this.points[this.whiteDie2 - 1].canAccept(checker)))
				{
					if(auto == true) return true;
					checker.setHighlighted(true);
				}
				return false;
			} 
			if(this.whitePlaying == false && this.blackBar.isEmpty() == false)
			{
				checker = this.getChecker(this.blackBar.getTopId());
				if((this.die1Played < this.movesAllowed && this.points[24 - this.redDie1].canAccept(checker)) || (this.die2Played < this.movesAllowed && this.points[24 - this.redDie2].canAccept(checker)))
				{
					if(auto == true) return true;
					checker.setHighlighted(true);
				}
				return false;
			}

			// Moves available
			for(int z = 0; z < 24; z++)
			{	

				// Point has checkers
				if(this.points[z].getCount() > 0)
				{
					checker = this.getChecker(this.points[z].getTopId());

					// Checker belongs to the playing side
					if(checker.white == this.whitePlaying
					&& ( (this.die1Played < this.movesAllowed && z + this.die1Distance >= 0 && z + this.die1Distance < 24 && this.points[z + this.die1Distance].canAccept(checker))
					|| (this.die2Played < this.movesAllowed && z + this.die2Distance >= 0 && z + this.die2Distance < 24 && this.points[z + this.die2Distance].canAccept(checker))))
					{
						if(auto == true) return true;
						checker.setHighlighted(true);
					}
				}
			}	

			// Bear off moves available
			Checker origChecker = this.heldChecker;
			if(this.allInHomeBoard() == true)
			{
				for(int z = 0; z < 6; z++)
				{	
					int column = this.whitePlaying ? 23 - z : z;
					if(this.points[column].getCount() > 0)
					{
						checker = this.getChecker(this.points[column].getTopId());

						// Checker belongs to the playing side
						if(checker.white == this.whitePlaying)
						{
							this.heldChecker = checker;
							if(this.getBearOffType(column) != 0)
							{
								if(auto == true)
								{
									this.heldChecker = origChecker;
									return true;
								}
								checker.setHighlighted(true);
							}
							this.heldChecker = origChecker;
						}
					}
				}
			}
		}
		return false;
	}
	
	/// Removes checker highlights
	private void clearCheckerHighlights()
	{
		
		for(int z = 0; z < 15; z++)
		{
			this.whiteCheckers[z].setHighlighted(false);
			this.blackCheckers[z].setHighlighted(false);
		}
	}
	
	/// Gets board data - for AI engine
	/// @param boardData board data
	final ResultCode getBoardData(byte[][] boardData)
	{
		// The array must have at least 28 rows of 2. Rows 0-23 hold each point's count and owner
		// (1 white, 2 black, 0 empty). Rows 24 and 25 hold the white and black homes, and rows 26
		// and 27 the white and black bars, each with a fixed owner code.
		for(int z = 0; z < 24; z++)
		{
			boardData[z][0] = this.points[z].getCount();

			if(boardData[z][0] > 0) 
			{
				boardData[z][1] = this.getChecker(this.points[z].getTopId()).white == true ? (byte)1 : (byte)2;
			}
			else boardData[z][1] = 0;
		}
		boardData[24][0] = this.whiteHome.getCount();
		boardData[24][1] = 1;
		boardData[25][0] = this.blackHome.getCount();
		boardData[25][1] = 2;
		boardData[26][0] = this.whiteBar.getCount();
		boardData[26][1] = 1;
		boardData[27][0] = this.blackBar.getCount();
		boardData[27][1] = 2;
		return ResultCode.OK;
	}
	
	/// Executes a computer move - for AI engine
	/// @param boardData board data after the move
	final ResultCode applyBoardState(byte[][] boardData)
	{
		// Lists the moves by comparing the AI board with the current one. blackCheckers collects
		// source rows and whiteCheckers target rows, whichever side is playing. Each holds at most
		// four entries, the most a double allows, and 99 marks a free or used slot.
		int blackCheckersLen = 0;
		int blackCheckers[] = {99, 99, 99, 99};
		int whiteCheckersLen = 0;
		int whiteCheckers[] = {99, 99, 99, 99};
		int barRow = this.whitePlaying ? 26 : 27;
		int homeRow = this.whitePlaying ? 24 : 25;
		int moveType;

		// Whether the move sends an opponent checker to the bar
		int compsBar = this.whitePlaying ? (boardData[27][0] > this.blackBar.getCount() ? 1 : 0) 
		: (boardData[26][0] > this.whiteBar.getCount() ? 1 : 0);
		
		this.seed = Clock.now();

		// Computer
		for(int z = 0; z < 24; z++)
		{
			// Scans in the playing side's direction. For example, white moving 3 to 8 with a 5
			// shrinks point 3 from 2 to 1, which adds source 3, and grows point 8 from 0 to 1,
			// which adds target 8.
			int start = this.whitePlaying ? z : (23 - z);

			// Get checkers left by differences
			if(boardData[start][0] < this.points[start].getCount() && this.getChecker(this.points[start].getTopId()).white == this.whitePlaying)
			{
				for(int y = 0; y < this.points[start].getCount() - boardData[start][0]; y++) 
				{
					blackCheckers[blackCheckersLen] = start; 
					blackCheckersLen++;
				}
			}

			// Check for moved checkers
			if(boardData[start][0] > this.points[start].getCount())
			{
				for(int y = 0; y < boardData[start][0] - this.points[start].getCount(); y++) 
				{
					whiteCheckers[whiteCheckersLen] = start; 
					whiteCheckersLen++;
				}
				if(this.points[start].getCount() > 0 && this.getChecker(this.points[start].getTopId()).white != this.whitePlaying)
				{
					whiteCheckers[whiteCheckersLen] = start; 
					whiteCheckersLen++;
				}
			}

			// Opponent blot was hit
			if((this.whitePlaying == true && boardData[start][1] == 1 || this.whitePlaying == false && boardData[start][1] == 2)
			&& boardData[start][0] == 1
			&& this.points[start].getCount() == 1
			&& this.getChecker(this.points[start].getTopId()).white != this.whitePlaying)
			{
				whiteCheckers[whiteCheckersLen] = start; 
				whiteCheckersLen++;
			}
		}

		// Has moved to home
		byte holdCheckers = this.whitePlaying ? this.whiteHome.getCount() : this.blackHome.getCount();
		for(int z = 0; z < boardData[homeRow][0] - holdCheckers; z++)
		{
			whiteCheckers[whiteCheckersLen] = homeRow;
			whiteCheckersLen++;
		}

		// Has left the computer bar
		byte barLen = this.whitePlaying ? this.whiteBar.getCount() : this.blackBar.getCount();
		for(int z = 0; z < barLen - boardData[barRow][0]; z++)
		{
			blackCheckers[blackCheckersLen] = barRow;
			blackCheckersLen++;
		}

		// Check bar checkers first
		for(int s = 0; s < blackCheckersLen; s++)
		{

			// Checker is from bar
			if(blackCheckers[s] == barRow)
			{
				this.heldChecker = this.getChecker(this.whitePlaying ? this.whiteBar.getTopId() : this.blackBar.getTopId());
				this.dragFrom = this.whitePlaying ? -1 : 24;
				if(this.whitePlaying == true) this.whiteBar.removeTop();
				else this.blackBar.removeTop();
				boolean targetFound = false;

				for(int r = 0; r < whiteCheckersLen; r++)
				{

					if((moveType = this.getMoveType(this.dragFrom, whiteCheckers[r])) > 0)
					{
						switch(moveType)
						{
							// Goes through die 1's point if it accepts the checker and either the
							// move hits nothing, die 2's point is blocked, or die 1's point holds
							// a single opposing checker. Otherwise it goes through die 2's point.
							case 3: 

								// Prefer the first die unless it misses a hit
								if(this.points[this.dragFrom + this.die1Distance].canAccept(this.heldChecker) == true
								&& (compsBar == 0 || this.points[this.dragFrom + this.die2Distance].canAccept(this.heldChecker) == false
								|| (this.points[this.dragFrom + this.die1Distance].getCount() == 1
								&& this.getChecker(this.points[this.dragFrom + this.die1Distance].getTopId()).white != this.whitePlaying)))
								{
									this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + this.die1Distance].removeTop();
								}
								else
								{
									this.points[this.dragFrom + this.die2Distance].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + this.die2Distance].removeTop();
								}
								break;

							case 10: 
							case 20: 
								this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + this.die1Distance].removeTop();
								break;
							case 30: 
								this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + this.die1Distance].removeTop();
								this.points[this.dragFrom + (this.die1Distance << 1)].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + (this.die1Distance << 1)].removeTop();
								break;
							case 40: 
								this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + this.die1Distance].removeTop();
								this.points[this.dragFrom + (this.die1Distance << 1)].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + (this.die1Distance << 1)].removeTop();
								this.points[this.dragFrom + this.die1Distance * 3].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + this.die1Distance * 3].removeTop();
								break;
						} 
						// The target slot is set to 99 so it cannot be matched twice. Two bar
						// checkers entering on the same point need two target entries.
						this.points[whiteCheckers[r]].add(this.heldChecker, this.options.fastCPU == false);
						whiteCheckers[r] = 99;
						this.heldChecker = null;
						targetFound = true;
						break;
					}
				}
				// If no target fits, the checker goes back on its bar and the method stops with
				// ERROR. Moves already made stay on the board.
				if(targetFound == false)
				{
					if(this.whitePlaying == true) this.whiteBar.add(this.heldChecker, this.options.fastCPU == false);
					else this.blackBar.add(this.heldChecker, this.options.fastCPU == false);
					this.heldChecker = null;
					return ResultCode.ERROR;
				}
				blackCheckers[s] = 99;
			}
		}
	
		// Main moves
		for(int z = 0; z < blackCheckersLen; z++)
		if(blackCheckers[z] != 99)
		{

			// Hold the checker
			this.dragFrom = blackCheckers[z];
			this.heldChecker = this.getChecker(this.points[this.dragFrom].getTopId());
			this.points[blackCheckers[z]].removeTop();

			// Go through the targets
			for(int x = 0; x < whiteCheckersLen; x++)
			{
				if(whiteCheckers[x] != 99)
				{	
					// Home hit
					if(whiteCheckers[x] == homeRow) 
					{
						if((moveType = this.getBearOffType(this.dragFrom)) > 0)
						{
							switch(moveType)
							{
								case 3: 

									// Prefer the first die unless it misses a hit
									if(this.points[this.dragFrom + this.die1Distance].canAccept(this.heldChecker) == true
									&& (compsBar == 0 || this.points[this.dragFrom + this.die2Distance].canAccept(this.heldChecker) == false
									|| (this.points[this.dragFrom + this.die1Distance].getCount() == 1
									&& this.getChecker(this.points[this.dragFrom + this.die1Distance].getTopId()).white != this.whitePlaying)))
									{
										this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
										this.points[this.dragFrom + this.die1Distance].removeTop();
									}
									else
									{
										this.points[this.dragFrom + this.die2Distance].add(this.heldChecker, this.options.fastCPU == false);
										this.points[this.dragFrom + this.die2Distance].removeTop();
									}
									break;

								case 10: 
								case 20: 
									this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + this.die1Distance].removeTop();
									break;
								case 30: 
									this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + this.die1Distance].removeTop();
									this.points[this.dragFrom + (this.die1Distance << 1)].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + (this.die1Distance << 1)].removeTop();
									break;
								case 40: 
									this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + this.die1Distance].removeTop();
									this.points[this.dragFrom + (this.die1Distance << 1)].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + (this.die1Distance << 1)].removeTop();
									this.points[this.dragFrom + this.die1Distance * 3].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + this.die1Distance * 3].removeTop();
									break;
							} 

							if(this.whitePlaying == true) this.whiteHome.add(this.heldChecker, this.options.fastCPU == false);
							else this.blackHome.add(this.heldChecker, this.options.fastCPU == false);
							whiteCheckers[x] = 99;
							this.heldChecker = null;
							break;
						}
						else if(whiteCheckers[x] - this.dragFrom < this.die1Distance + this.die1Distance)
						{
							// Single bear off
							if(this.points[this.dragFrom + this.die1Distance].canAccept(this.heldChecker) == true)
							{
								if(this.getBearOffType(this.dragFrom + this.die1Distance) != 0)
								{
									this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + this.die1Distance].removeTop();
									if(this.whitePlaying == true) this.whiteHome.add(this.heldChecker, this.options.fastCPU == false);
									else this.blackHome.add(this.heldChecker, this.options.fastCPU == false);
									whiteCheckers[x] = 99;
									this.heldChecker = null;
									break;
								}
							}
							// Single bear off
							else if(this.getBearOffType(this.dragFrom + this.die2Distance) != 0)
							{
								this.points[this.dragFrom + this.die2Distance].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + this.die2Distance].removeTop();
								if(this.whitePlaying == true) this.whiteHome.add(this.heldChecker, this.options.fastCPU == false);
								else this.blackHome.add(this.heldChecker, this.options.fastCPU == false);
								whiteCheckers[x] = 99;
								this.heldChecker = null;
								break;
							}
						}
					}

					// Normal move
					else if((moveType = this.getMoveType(this.dragFrom, whiteCheckers[x])) > 0)
					{
						switch(moveType)
						{
							case 3: 

								// Prefer the first die unless it misses a hit
								if(this.points[this.dragFrom + this.die1Distance].canAccept(this.heldChecker) == true
								&& (compsBar == 0 || this.points[this.dragFrom + this.die2Distance].canAccept(this.heldChecker) == false
								|| (this.points[this.dragFrom + this.die1Distance].getCount() == 1
								&& this.getChecker(this.points[this.dragFrom + this.die1Distance].getTopId()).white != this.whitePlaying)))
								{
									this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + this.die1Distance].removeTop();
								}
								else
								{
									this.points[this.dragFrom + this.die2Distance].add(this.heldChecker, this.options.fastCPU == false);
									this.points[this.dragFrom + this.die2Distance].removeTop();
								}
								break;

							case 10: 
							case 20: 
								this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + this.die1Distance].removeTop();
								break;
							case 30: 
								this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + this.die1Distance].removeTop();
								this.points[this.dragFrom + (this.die1Distance << 1)].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + (this.die1Distance << 1)].removeTop();
								break;
							case 40: 
								this.points[this.dragFrom + this.die1Distance].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + this.die1Distance].removeTop();
								this.points[this.dragFrom + (this.die1Distance << 1)].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + (this.die1Distance << 1)].removeTop();
								this.points[this.dragFrom + this.die1Distance * 3].add(this.heldChecker, this.options.fastCPU == false);
								this.points[this.dragFrom + this.die1Distance * 3].removeTop();
								break;
						} 
						this.points[whiteCheckers[x]].add(this.heldChecker, this.options.fastCPU == false);

						whiteCheckers[x] = 99;
						this.heldChecker = null;
						break;
					}
				}
			}

			// If checker hasnt moved put it back
			if(this.heldChecker != null) 
			{
				this.points[this.dragFrom].add(this.heldChecker, this.options.fastCPU == false);
				this.heldChecker = null;
				return ResultCode.ERROR;
			}
			blackCheckers[z] = 99;
		}
		return ResultCode.OK;
	}
	
	/// Shows a hint for the best move
	public final void draw()
	{
		// Clears the old hint and asks the view's searcher for a suggested position. The
		// suggestion is requested only when no checker is held.
		this.clearHint();
		ByteGrid boardData = new ByteGrid(28, 2);
		ByteGrid compData = new ByteGrid(28, 2);

		// Bar row
		int barRow = this.whitePlaying ? 26 : 27;

		// Get user data
		if(this.heldChecker == null)
		{
			this.getBoardData(boardData.cells);
			int die1 = this.getDie1();
			int die2 = this.getDie2();
			if(this.die1Played == this.movesAllowed) die1 = 0;
			if(this.die2Played == this.movesAllowed) die2 = 0;
			// Packs the request into one int: bit 0 for the side, die 1 from bit 1 and die 2 from
			// bit 4. White with 3 and 5 gives 1 | 3<<1 | 5<<4 = 87. A die whose uses are spent is
			// sent as 0.
			int playing = this.whitePlaying ? 1 : 0;
			playing |= die1 << 1;
			playing |= die2 << 4;
		
			if(this.view.searcher.searchTimed(0, boardData, compData, playing) == ResultCode.OK)
			{
				int barCount = this.whitePlaying ? this.whiteBar.getCount() : this.blackBar.getCount();
				// If the suggestion empties part of the playing side's bar, the bar's top checker
				// gets the hint, and its target is searched from the entry base -1 or 24.
				if(0 < barCount - compData.cells[barRow][0])
				{
					this.hintChecker = this.getChecker(this.whitePlaying ? this.whiteBar.getTopId() : this.blackBar.getTopId());
					this.hintChecker.setHint(true);
					int hintRow = this.whitePlaying ? -1 : 24;

					// A candidate point is the target when the suggestion raises its count with
					// the playing side's colour, or shows a single checker of another colour where
					// a single checker stands now, which is a hit. The candidates are tried in
					// order: die 1, die 2, both dice, then three and four steps of die 1 on
					// doubles.
					if( (compData.cells[hintRow + this.die1Distance][0] > this.points[hintRow + this.die1Distance].getCount()
					&& compData.cells[hintRow + this.die1Distance][1] == (this.whitePlaying ? 1 : 2))
					|| (compData.cells[hintRow + this.die1Distance][0] == 1
					&& this.points[hintRow + this.die1Distance].getCount() == 1
					&& compData.cells[hintRow + this.die1Distance][1] != (this.getChecker(this.points[hintRow + this.die1Distance].getTopId()).white ? 1 : 2)))
					{
						this.hintTarget = this.points[hintRow + this.die1Distance];
						this.hintTimer = 0;
						return;
					}

					if( (compData.cells[hintRow + this.die2Distance][0] > this.points[hintRow + this.die2Distance].getCount()
					&& compData.cells[hintRow + this.die2Distance][1] == (this.whitePlaying ? 1 : 2))
					|| (compData.cells[hintRow + this.die2Distance][0] == 1
					&& this.points[hintRow + this.die2Distance].getCount() == 1
					&& compData.cells[hintRow + this.die2Distance][1] != (this.getChecker(this.points[hintRow + this.die2Distance].getTopId()).white ? 1 : 2)))
					{
						this.hintTarget = this.points[hintRow + this.die2Distance];
						this.hintTimer = 0;
						return;
					}

					if( (compData.cells[hintRow + this.die1Distance + this.die2Distance][0] > this.points[hintRow + this.die1Distance + this.die2Distance].getCount()
					&& compData.cells[hintRow + this.die1Distance + this.die2Distance][1] == (this.whitePlaying ? 1 : 2))
					|| (compData.cells[hintRow + this.die1Distance + this.die2Distance][0] == 1
					&& this.points[hintRow + this.die1Distance + this.die2Distance].getCount() == 1
					&& compData.cells[hintRow + this.die1Distance + this.die2Distance][1] != (this.getChecker(this.points[hintRow + this.die1Distance + this.die2Distance].getTopId()).white ? 1 : 2)))
					{
						this.hintTarget = this.points[hintRow + this.die1Distance + this.die2Distance];
						this.hintTimer = 0;
						return;
					}

					if(this.movesAllowed == 2)
					{
						if( (compData.cells[hintRow + (this.die1Distance * 3)][0] > this.points[hintRow + (this.die1Distance * 3)].getCount()
						&& compData.cells[hintRow + (this.die1Distance * 3)][1] == (this.whitePlaying ? 1 : 2))
						|| (compData.cells[hintRow + (this.die1Distance * 3)][0] == 1
						&& this.points[hintRow + (this.die1Distance * 3)].getCount() == 1
						&& compData.cells[hintRow + (this.die1Distance * 3)][1] != (this.getChecker(this.points[hintRow + (this.die1Distance * 3)].getTopId()).white ? 1 : 2)))
						{
							this.hintTarget = this.points[hintRow + (this.die1Distance * 3)];
							this.hintTimer = 0;
							return;
						}

						if( (compData.cells[hintRow + (this.die1Distance << 2)][0] > this.points[hintRow + (this.die1Distance << 2)].getCount()
						&& compData.cells[hintRow + (this.die1Distance << 2)][1] == (this.whitePlaying ? 1 : 2))
						|| (compData.cells[hintRow + (this.die1Distance * 3)][0] == 1
						&& this.points[hintRow + (this.die1Distance * 3)].getCount() == 1
						&& compData.cells[hintRow + (this.die1Distance * 3)][1] != (this.getChecker(this.points[hintRow + (this.die1Distance * 3)].getTopId()).white ? 1 : 2)))
						{
							this.hintTarget = this.points[hintRow + (this.die1Distance << 2)];
							this.hintTimer = 0;
						}
					}

					return;					
				}
				else
				{

					// Moved all from bar already
					for(int z = 0; z < 24; z++)
					{
						int hintRow = this.whitePlaying ? z : 23 - z;

						if(compData.cells[hintRow][0] < this.points[hintRow].getCount())
						{
							Checker movingChecker = this.getChecker(this.points[hintRow].getTopId());
							if(movingChecker.white == this.whitePlaying)
							{
								this.hintChecker = this.getChecker(this.points[hintRow].getTopId());
								this.hintChecker.setHint(true);

								if(hintRow + this.die1Distance >= 0 && hintRow + this.die1Distance < 24)
								if( (compData.cells[hintRow + this.die1Distance][0] > this.points[hintRow + this.die1Distance].getCount()
								&& compData.cells[hintRow + this.die1Distance][1] == (this.whitePlaying ? 1 : 2))
								|| (compData.cells[hintRow + this.die1Distance][0] == 1
								&& this.points[hintRow + this.die1Distance].getCount() == 1
								&& compData.cells[hintRow + this.die1Distance][1] != (this.getChecker(this.points[hintRow + this.die1Distance].getTopId()).white ? 1 : 2)))
								{
									this.hintTarget = this.points[hintRow + this.die1Distance];
									this.hintTimer = 0;
									return;
								}

								if(hintRow + this.die2Distance >= 0 && hintRow + this.die2Distance < 24)
								if( (compData.cells[hintRow + this.die2Distance][0] > this.points[hintRow + this.die2Distance].getCount()
								&& compData.cells[hintRow + this.die2Distance][1] == (this.whitePlaying ? 1 : 2))
								|| (compData.cells[hintRow + this.die2Distance][0] == 1
								&& this.points[hintRow + this.die2Distance].getCount() == 1
								&& compData.cells[hintRow + this.die2Distance][1] != (this.getChecker(this.points[hintRow + this.die2Distance].getTopId()).white ? 1 : 2)))
								{
									this.hintTarget = this.points[hintRow + this.die2Distance];
									this.hintTimer = 0;
									return;
								}

								if(hintRow + this.die1Distance + this.die2Distance >= 0 && hintRow + this.die1Distance + this.die2Distance < 24)
								if( (compData.cells[hintRow + this.die1Distance + this.die2Distance][0] > this.points[hintRow + this.die1Distance + this.die2Distance].getCount()
								&& compData.cells[hintRow + this.die1Distance + this.die2Distance][1] == (this.whitePlaying ? 1 : 2))
								|| (compData.cells[hintRow + this.die1Distance + this.die2Distance][0] == 1
								&& this.points[hintRow + this.die1Distance + this.die2Distance].getCount() == 1
								&& compData.cells[hintRow + this.die1Distance + this.die2Distance][1] != (this.getChecker(this.points[hintRow + this.die1Distance + this.die2Distance].getTopId()).white ? 1 : 2)))
								{
									this.hintTarget = this.points[hintRow + this.die1Distance + this.die2Distance];
									this.hintTimer = 0;
									return;
								}

								if(this.movesAllowed == 2)
								{
									if(hintRow + die1Distance * 3 >= 0 && hintRow + die1Distance * 3 < 24)
									if( (compData.cells[hintRow + this.die1Distance * 3][0] > this.points[hintRow + this.die1Distance * 3].getCount()
									&& compData.cells[hintRow + this.die1Distance * 3][1] == (this.whitePlaying ? 1 : 2))
									|| (compData.cells[hintRow + this.die1Distance * 3][0] == 1
									&& this.points[hintRow + this.die1Distance * 3].getCount() == 1
									&& compData.cells[hintRow + this.die1Distance * 3][1] != (this.getChecker(this.points[hintRow + this.die1Distance * 3].getTopId()).white ? 1 : 2)))
									{
										this.hintTarget = this.points[hintRow + this.die1Distance * 3];
										this.hintTimer = 0;
										return;
									}

									if(hintRow + (die1Distance << 2) >= 0 && hintRow + (die1Distance << 2) < 24)
									if( (compData.cells[hintRow + (this.die1Distance << 2)][0] > this.points[hintRow + (this.die1Distance << 2)].getCount()
									&& compData.cells[hintRow + (this.die1Distance << 2)][1] == (this.whitePlaying ? 1 : 2))
									|| (compData.cells[hintRow + this.die1Distance * 3][0] == 1
									&& this.points[hintRow + this.die1Distance * 3].getCount() == 1
									&& compData.cells[hintRow + this.die1Distance * 3][1] != (this.getChecker(this.points[hintRow + this.die1Distance * 3].getTopId()).white ? 1 : 2)))
									{
										this.hintTarget = this.points[hintRow + (die1Distance << 2)];
										this.hintTimer = 0;
									}
								}

								return;
							}
						}
					}
				}				
			}
		}
	}
	
	/// Removes the hint
	final void clearHint()
	{
		// Acts only when a hint checker exists. drawOutline on the target redraws the blinking
		// area before the reference is dropped.
		if(this.hintChecker != null)
		{
			this.hintChecker.setHint(false);
			this.hintChecker = null;
			this.hintTimer = -1;
			if(this.hintTarget != null) this.hintTarget.drawOutline();
			this.hintTarget = null;			
		}
	}
	
	/// Ensures checkers don't overlap their original point
	final void refreshCheckers()
	{
		
		// Ends the game in the view and then settles each checker of the side that was playing.
		this.view.endGame();
		
		if(this.whitePlaying)
		{
			for(int u = 0; u < 15; u++)
			{
				this.whiteCheckers[u].settle();
			}
		}
		else 
		{
			for(int u = 0; u < 15; u++)
			{
				this.blackCheckers[u].settle();
			}
		}
	}
	
	/// Seed generator
	public final int nextSeed()
	{
		// Each call adds 10, so a seed of 1000 yields 1010 and then 1020.
		this.seed += 10;
		return this.seed;
	}
	
	public final int getDie1()
	{
		// Both getters return the playing side's dice. The waiting side's values are only read
		// directly by the drawing code.
		if(this.whitePlaying) return this.whiteDie1;
		else return this.redDie1;
	}
	
	public final int getDie2()
	{
		if(this.whitePlaying) return this.whiteDie2;
		else return this.redDie2;
	}
	
	public final boolean hasHeldChecker()
	{
		if(this.heldChecker != null) return true;
		else return false;
	}
	
	public final int getCubeValue()
	{
		// A centred cube counts as 1 for scoring; an owned cube counts at its value.
		if(this.doublingCubeOwner == 0) return 1;
		else return this.doublingCubeValue;
	}
	
	public final boolean isDiceHovered()
	{
		return this.diceHovered;
	}
	
	public final boolean isCubeHovered()
	{
		return this.cubeHovered;
	}

	public final CheckerHome getHome(boolean white)
	{
		if(white) return this.whiteHome;
		else return this.blackHome;
	}
	
	public final ResultCode saveCompact(byte[] gameConfig)
	{

		// Writes the last move in five bytes: the source (-1 to 24), the target (-1 to 25), the
		// hit flag and both played counters. The array must have room for five entries.
		gameConfig[0] = (byte)this.dragFrom;
		gameConfig[1] = (byte)this.moveTarget;
		gameConfig[2] = (byte)((this.moved == true) ? 1 : 0);
		gameConfig[3] = (byte)this.die1Played;
		gameConfig[4] = (byte)(this.die2Played);
		return ResultCode.OK;
	}

	public final ResultCode restoreCompact(byte[] gameConfig)
	{
		
		// Undoes the move stored by saveCompact for the side now playing. The checker is taken
		// from the recorded target (a point, or home 24 or 25) and put back at the recorded
		// source.
		clearCheckerHighlights();

		// Point the checker came from
		byte dragFrom = gameConfig[0];

		// Point the checker was moved to
		byte moveTarget = gameConfig[1];
		
		boolean moved = gameConfig[2] == 1 ? true : false;	
		this.die1Played = gameConfig[3];
		this.die2Played = gameConfig[4];

		if(this.whitePlaying)
		{
			if(moveTarget == 24)
			{
				this.heldChecker = this.getChecker(this.whiteHome.getTopId());
				this.whiteHome.removeTop();
			}
			else if(moveTarget >= 0 && moveTarget < 24) 
			{
				this.heldChecker = this.getChecker(this.points[moveTarget].getTopId());
				this.points[moveTarget].removeTop();
			}

			if(dragFrom == -1) 
			{
				this.whiteBar.put(this.heldChecker);
			}
			else if(dragFrom >= 0 && dragFrom < 24) 
			{
				this.points[dragFrom].put(this.heldChecker);
			}

			// If the move hit a checker, the opponent's bar top goes back on the target point.
			// That point then holds the hit checker again, with the mover returned to its source.
			if(moved == true && moveTarget >= 0 && moveTarget < 24)
			{
				this.heldChecker = this.getChecker(this.blackBar.getTopId());
				this.blackBar.removeTop();
				this.points[moveTarget].put(this.heldChecker);
			}
		}
		else
		{
			if(moveTarget == 25)
			{
				this.heldChecker = this.getChecker(this.blackHome.getTopId());
				this.blackHome.removeTop();
			}
			else if(moveTarget >= 0 && moveTarget < 24) 
			{
				this.heldChecker = this.getChecker(this.points[moveTarget].getTopId());
				this.points[moveTarget].removeTop();
			}

			if(dragFrom == 24) this.blackBar.put(this.heldChecker);
			else if(dragFrom >= 0 && dragFrom < 24) this.points[dragFrom].put(this.heldChecker);

			if(moved == true && moveTarget >= 0 && moveTarget < 24)
			{
				this.heldChecker = this.getChecker(this.whiteBar.getTopId());
				this.whiteBar.removeTop();
				this.points[moveTarget].put(this.heldChecker);
			}
		}
		
		// After the undo, movable checkers are re-highlighted, and the engine dialog's
		// pauseDrawing is called before returning.
		this.heldChecker = null;
		this.findMove(false);
		this.engine.dialog.pauseDrawing();
		return ResultCode.OK;		
	}	

	protected final ResultCode loadState(Preferences serializer)
	{
		ResultCode result = ResultCode.OK;
	
		// A checker in hand is put back at its source without animation first, so the saved
		// positions load onto a board with nothing held.
		if(this.heldChecker != null)
		{
			switch(this.dragFrom)
			{
				case -1: this.whiteBar.add(this.heldChecker, false); break;
				case 24: this.blackBar.add(this.heldChecker, false); break;	
				default: this.points[this.dragFrom].add(this.heldChecker, false); break;
			}
			this.heldChecker.setMoving(false);
			this.heldChecker = null;
			this.clearPointHighlights();
		}

		for(int z = 0; z < 15; z++)
		{
			this.whiteCheckers[z].reset(true);
			this.blackCheckers[z].reset(true);
		}


		// Each value is read by its key with the current field value and a default passed along.
		// The keys keep the m_ names stored in saves, so renaming them would lose saved games.
		this.whiteDie1 = serializer.getInt("m_whiteDice1", this.whiteDie1, 0);
		this.whiteDie2 = serializer.getInt("m_whiteDice2", this.whiteDie2, 0);
		this.redDie1 = serializer.getInt("m_redDice1", this.redDie1, 0);
		this.redDie2 = serializer.getInt("m_redDice2", this.redDie2, 0);
		this.whitePlaying = serializer.getBoolean("m_whitePlaying", this.whitePlaying, true);
		this.die1Played = serializer.getInt("m_dice1Played", this.die1Played, 0);
		this.die2Played = serializer.getInt("m_dice2Played", this.die2Played, 0);
		this.die1Distance = serializer.getInt("m_dice1Distance", this.die1Distance, 0);
		this.die2Distance = serializer.getInt("m_dice2Distance", this.die2Distance, 0);
		this.movesAllowed = serializer.getInt("m_numberOfTimesDiceShouldBePlayed", this.movesAllowed, 0);
		this.checkersMovedToStart = serializer.getBoolean("m_checkersMovedToStart", this.checkersMovedToStart, false);
		this.choseStartingPlayer = serializer.getBoolean("m_choseStartingPlayer", this.choseStartingPlayer, false);
		this.doublingCubeValue = serializer.getInt("m_doublingCubeValue", this.doublingCubeValue, 2);
		this.doublingCubeOwner = serializer.getInt("m_doublingCubeOwner", this.doublingCubeOwner, 0);
	
		// The checkers use their own ids as slots (0-14 white, 15-29 black). Points use 0-23, the
		// homes 30 and 31, and the bars 32 and 33, so no two slots collide.
		for(int z = 0; z < 15; z++)
		{
			this.whiteCheckers[z].persist(serializer, z);
			this.blackCheckers[z].persist(serializer, z + 15);
		}
	
		for(int z = 0; z < 24; z++) this.points[z].persist(serializer, z);
		this.whiteHome.persist(serializer, 30);
		this.blackHome.persist(serializer, 31);
		this.whiteBar.persist(serializer, 32);
		this.blackBar.persist(serializer, 33);
		
		// At depth 0 the movable checkers are highlighted and the cursor is moved to a playable
		// point with key 57347.
		if(serializer.getDepth() == 0)
		{
			this.findMove(false);
			this.moveCursorToPlayable(57347);
		}
		return result;
	}
}
