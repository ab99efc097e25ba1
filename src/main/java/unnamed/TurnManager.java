/*
 * Runs a turn-based match: keeps the players in order, makes one current, forwards keys and
 * pointer presses to it, and passes the turn on once both the AI controller and that player report
 * finished. Each onEnter call advances the tick and game-over counters and handles intro and turn
 * changes. onFocusChange steps the AI controller and players and paints the intro banner, and
 * onLeave draws the background and fixed sprites. Moves can be recorded as byte arrays and applied
 * last-first, and loadVisible persists flags, the AI controller and the player list through
 * Preferences, using apply as the per-player callback.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;
import com.drarolix.boardgames.MathUtil;
import java.util.Vector;

public abstract class TurnManager extends FormScreen implements
		Callback {
	protected MoveList players;
	/**
	 * Byte-array moves stored by recordMove; applyPending takes them from the end.
	 */
	protected MoveList pendingMoves;
	public BoardObject currentPlayer;
	protected int originX;
	protected int originY;
	public boolean gameOver;
	/**
	 * Counts up after endGame; above 25 a key or press ends the game, and at 300 onEnter ends it
	 * on its own.
	 */
	protected int gameOverTimer;
	protected long elapsedTicks;
	/**
	 * While true, input and turn changes wait until the intro banner is dismissed or the player's
	 * advance() returns true.
	 */
	protected boolean showingIntro;
	public PhaseState aiController;
	public MoveSearch searcher;

	public TurnManager() {
		elapsedTicks = 0L;
		players = new MoveList();
		pendingMoves = new MoveList();
	}

	/**
	 * Reads the displayPlayerIntro setting from form 1190; when it is set, each new current
	 * player's reset() decides whether the intro banner shows.
	 */
	private boolean refreshLayout() {
		final GameApp gameApp = (GameApp) getForm(1);
		return ((GameProgress) gameApp.renderer.forms
				.findForm(1190)).settings.displayPlayerIntro;
	}

	public abstract int getPlayerCount();

	/**
	 * Escape always goes to the app; during game over other keys work only after the delay, and
	 * otherwise they go to the current player.
	 */
	protected final ResultCode handleKey(final CharEvent charEvent) {
		if (charEvent.ch == '\u001b') {
			app.onKey('\ue005');
			return ResultCode.HANDLED;
		} else if (gameOver) {
			if (gameOverTimer > 25) {
				onGameOver();
				return ResultCode.HANDLED;
			}
		} else {
			if (DebugConfig.enabled) {
				if (charEvent.ch == 't') {
					// The assignment flips the flag and tests its new value, so stats are rebuilt
					// only when profiling turns on, before any timer can use them.
					if (MoveSearch.profiling = !MoveSearch.profiling) {
						searcher.initStats();
					}
					display.pauseDrawing();
				}
				if (charEvent.ch == 'c') {
					// This flag also selects whether MoveSearch runs under a deadline or to full
					// depth.
					MathUtil.soundOn = !MathUtil.soundOn;
					display.pauseDrawing();
				}
			}
			final BoardObject currentPlayer = this.currentPlayer;
			if (currentPlayer != null) {
				return currentPlayer.onKey(charEvent);
			}
		}
		return ResultCode.IGNORED;
	}

	/**
	 * Event 1072 is forwarded as an Enter key and 1075 opens a PauseMenu; any handled event also
	 * triggers app.menu.play(4000).
	 */
	public ResultCode handleEvent(final Command2 command2) {
		ResultCode resultCode = ResultCode.IGNORED;
		getForm(14);
		switch (command2.id) {
		case 1072: {
			resultCode = app.renderer.forms.handleKey('\r', 13, false);
			break;
		}
		case 1075: {
			app.renderer.forms.dispatchEvent(10003, new PauseMenu(), null);
			resultCode = ResultCode.HANDLED;
			break;
		}
		}
		if (resultCode == ResultCode.HANDLED) {
			app.menu.play(4000);
		}
		return resultCode;
	}

	protected abstract void onGameOver();

	/**
	 * Mirrors handleKey: a press ends a finished game after the delay, a release dismisses the
	 * intro, and otherwise the current player gets the event.
	 */
	protected final ResultCode handlePointer(final TouchEvent touchEvent) {
		if (gameOver) {
			if (gameOverTimer > 25 && touchEvent.point == PointerAction.PRESSED) {
				onGameOver();
				return ResultCode.HANDLED;
			}
		} else if (showingIntro) {
			if (touchEvent.point == PointerAction.RELEASED) {
				showingIntro = false;
				display.pauseDrawing();
			}
		} else {
			final BoardObject currentPlayer = this.currentPlayer;
			if (currentPlayer != null) {
				return currentPlayer.onButton(touchEvent);
			}
		}
		return ResultCode.IGNORED;
	}

	/**
	 * In demo mode timer X values accumulate in loadStep; once it reaches 12000, a MessageScreen
	 * is dispatched, and hasPendingSave ensures this happens only once.
	 */
	protected final ResultCode onEnter() {
		final GameApp gameApp = (GameApp) getForm(1);
		if (((GameCore) app).isDemoMode()) {
			final GameCore gameCore = (GameCore) app;
			gameCore.loadStep += gameCore.timer.getPosX();
			if (((GameCore) app).loadStep >= 12000
					&& !((GameCore) app).hasPendingSave) {
				((GameCore) app).hasPendingSave = true;
				app.renderer.forms.dispatchEvent(10082,
						new MessageScreen(), null);
			}
		}
		// When idle, elapsedTicks grows by the timer's clampPosY(0, 15) value, and the turn logic
		// runs.
		if (isIdle()) {
			elapsedTicks += gameApp.timer.clampPosY(0, 15);
			if (!showingIntro) {
				if (gameOver) {
					// For example, three calls each adding 100 reach 300 and end the game.
					gameOverTimer += gameApp.timer.clampPosX(0, 100);
					if (gameOverTimer >= 300) {
						onGameOver();
					}
				} else {
					// Each player's onFinish runs on every call while the game continues.
					for (int i = 0; i < players.size(); ++i) {
						((BoardObject) players.elementAt(i))
								.onFinish();
					}
				}
				if (aiController != null) {
					aiController.onEnter();
				}
				// The first player becomes current when there is none, possibly showing its intro.
				if (currentPlayer == null && players.size() > 0) {
					currentPlayer = (BoardObject) players.firstElement();
					if (currentPlayer != null) {
						currentPlayer.setActive(true);
						if (refreshLayout()) {
							showingIntro = currentPlayer.reset();
						}
						display.pauseDrawing();
					}
				} else if (aiController != null && currentPlayer != null
						&& aiController.isFinished()
						&& ((BoardObject) currentPlayer).isFinished()
						&& !gameOver) {
					// The turn passes only when the AI controller and the current player are both
					// finished and the game is not over.
					currentPlayer.setActive(false);
					int nextIndex = 0;
					// Setting k to the size ends the search; if the current player is not found,
					// nextIndex stays 0 and the first player takes over.
					for (int k = 0; k < players.size(); ++k) {
						if (currentPlayer == players.elementAt(k)) {
							nextIndex = k + 1;
							k = players.size();
						}
					}
					// Wraps around: with three players, current index 2 gives 3, which becomes 0.
					if (nextIndex >= players.size()) {
						nextIndex = 0;
					}
					currentPlayer = (BoardObject) players.elementAt(nextIndex);
					currentPlayer.setActive(true);
					if (refreshLayout()) {
						showingIntro = currentPlayer.reset();
					}
					display.pauseDrawing();
				}
			} else if (currentPlayer != null
					&& ((BoardObject) currentPlayer).advance()) {
				// During the intro, a current player whose advance() returns true dismisses it.
				showingIntro = false;
			}
		} else {
			// When not idle, ticks still accumulate while screen 1350 or 1250 is active.
			final int screenId = gameApp.renderer.forms.getActiveId();
			if (screenId == 1350 || screenId == 1250) {
				elapsedTicks += gameApp.timer.clampPosY(0, 15);
			}
		}
		return ResultCode.OK;
	}

	/**
	 * Draws the background first so that sprite 629 at the origin and the corner icon appear on
	 * top of it.
	 */
	protected final ResultCode onLeave() {
		((GameCore) app).drawBackground();
		if (aiController != null) {
			aiController.onExit();
		}
		drawSprite(629, originX, originY, 0, 255);
		((GameCore) app).drawBottomLeftIcon();
		return ResultCode.OK;
	}

	/**
	 * Steps the AI controller and each player, then, during an intro, draws the banner through the
	 * TurnManager at form 1010.
	 */
	protected final ResultCode onFocusChange() {
		if (aiController != null) {
			aiController.onUpdate();
		}
		for (int i = 0; i < players.size(); ++i) {
			((BoardObject) players.elementAt(i)).step();
		}
		if (showingIntro) {
			final BoardObject currentPlayer = this.currentPlayer;
			final GameApp gameApp = (GameApp) currentPlayer
					.getForm(1);
			final TurnManager turnManager = (TurnManager) gameApp.renderer.forms
					.findForm(1010);
			final StringBuffer text = new StringBuffer();
			final boolean appendText = currentPlayer.appendText(text);
			int font = currentPlayer.getPriority();
			final int imageIndex = currentPlayer.getTargetIndex();
			int entryWidth = 0;
			// Defaults for a text-only banner: 16-pixel bands around y 152, coloured by the
			// player.
			int height = 152;
			int entryHeight = 16;
			final int left = 0;
			int packRgb565 = BoardView.packRgb565(252, 246, 228);
			final boolean hasImage = imageIndex != -1;
			// With an image the bands take the image height and centre on 292; for example an
			// entry height of 40 gives a middle band starting at 126.
			if (hasImage) {
				font = 1;
				entryWidth = BoardView.getEntryWidth(imageIndex);
				entryHeight = BoardView.getEntryHeight(imageIndex);
				height = (292 - entryHeight) / 2;
			} else {
				packRgb565 = currentPlayer.getBackgroundColor();
			}
			// Three 240-wide bands stacked at height - entryHeight, height and height +
			// entryHeight, with the middle one drawn in 65535.
			turnManager.display.drawFrame(left, height - entryHeight, 240,
					entryHeight, entryHeight, 255, packRgb565);
			turnManager.display.drawFrame(left, height, 240, entryHeight,
					entryHeight, 255, 65535);
			turnManager.display.drawFrame(left, height + entryHeight, 240,
					entryHeight, entryHeight, 255, packRgb565);
			if (appendText) {
				if (hasImage) {
					// Centres image, a space and text across 240; for example text 100, space 4
					// and image 36 give imageX 50 and textX 90.
					final int imageX = (240 - (gameApp.dialog
							.measureText(font, text.toString())
							+ gameApp.dialog.measureText(font, " ") + entryWidth)) / 2;
					turnManager.drawSprite(imageIndex, imageX, height, 0, 255);
					final int textX = imageX
							+ (gameApp.dialog.measureText(font, " ") + entryWidth);
					final int textY = (292 - gameApp.dialog
							.getFontAscent(font)) / 2;
					turnManager
							.drawText(text.toString(), textX, textY, 240, 0, font, 255);
				} else {
					// Without an image the text spans the full 240 width at y 154 with alignment
					// 1.
					final int textX = 0;
					final int textY = 154;
					final int textWidth = 240;
					final int align = 1;
					turnManager.drawText(text.toString(), textX, textY, textWidth, align,
							font, 255);
				}
			}
		}
		return ResultCode.OK;
	}

	public final ResultCode clearPending() {
		final TurnManager turnManager = this;
		final MoveList list = pendingMoves;
		list.removeAllElements();
		return ResultCode.OK;
	}

	/**
	 * Fills a getMoveSize() array through applyMove and keeps it only when the result is OK; the
	 * base versions give size 0 and IGNORED, so nothing is kept.
	 */
	public final ResultCode recordMove() {
		final byte[] array = new byte[getMoveSize()];
		final ResultCode applyMove = applyMove(array);
		if (applyMove == ResultCode.OK) {
			pendingMoves.addElement(array);
		}
		return applyMove;
	}

	protected int getMoveSize() {
		return 0;
	}

	protected ResultCode applyMove(final byte[] array) {
		return ResultCode.IGNORED;
	}

	/**
	 * Removes the newest recorded move and passes it to applyMoveData; returns IGNORED when
	 * nothing is pending or the game is over.
	 */
	public ResultCode applyPending() {
		ResultCode applyMoveData = ResultCode.IGNORED;
		if (hasPending() && !gameOver) {
			final byte[] last = (byte[]) pendingMoves.lastElement();
			pendingMoves.removeLast();
			applyMoveData = applyMoveData(last);
		}
		return applyMoveData;
	}

	protected ResultCode applyMoveData(final byte[] array) {
		return ResultCode.IGNORED;
	}

	public final boolean hasPending() {
		if (pendingMoves.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Restarting the timer means both the 25 input delay and the 300 auto end count from this
	 * call.
	 */
	public final void endGame() {
		gameOver = true;
		gameOverTimer = 0;
	}

	/**
	 * Base version returns score unchanged for every index.
	 */
	public int getScore(final int index, final int score) {
		return score;
	}

	/**
	 * Runs the flag, AI controller and player-list entries through preferences, then hands off to
	 * the superclass. The list lives under m_playerList as itemCount plus item-0, item-1 and so
	 * on.
	 */
	protected ResultCode loadVisible(final Preferences preferences) {
		gameOver = preferences.getBoolean("m_gameOver", gameOver,
				false);
		gameOverTimer = preferences.getInt("m_gameOverTimer",
				gameOverTimer, 0);
		showingIntro = preferences.getBoolean(
				"m_displayPlayerIntro", showingIntro,
				false);
		if (aiController != null) {
			aiController.persist(preferences);
		}
		preferences.getInt("playerCount",
				players.size(), 0);
		final Vector items = players;
		final Callback callback = this;
		final String key = "m_playerList";
		// At depth 1 the existing players are each passed to apply in order.
		if (preferences.getDepth() == 1) {
			final Preferences listNode = preferences.open(key, 2);
			listNode.setDepth(1);
			final int size = items.size();
			listNode.getInt("itemCount", size, 0);
			for (int i = 0; i < size; ++i) {
				final Preferences itemNode = listNode.open(
						new StringBuffer().append("item-").append(i).toString(), 2);
				itemNode.setDepth(1);
				callback.apply(itemNode, items.elementAt(i));
			}
		} else {
			// Otherwise the list is cleared and rebuilt from itemCount entries; each placeholder
			// Object is replaced by the player apply resolves.
			final Preferences listNode = preferences.open(key, 1);
			listNode.setDepth(0);
			final int count = listNode.getInt("itemCount", 0, 0);
			items.removeAllElements();
			for (int i = 0; i < count; ++i) {
				final Preferences itemNode = listNode.open(
						new StringBuffer().append("item-").append(i).toString(), 1);
				itemNode.setDepth(0);
				final Object item = callback.apply(itemNode, new Object());
				items.addElement(item);
			}
		}
		final ResultCode ok = ResultCode.OK;
		return super.loadVisible(preferences);
	}

	/**
	 * Depth 1 passes the player's object name to m_objectName; depth 0 reads it back and resolves
	 * the player through app.lookup. Either way the player is attached, bound and persisted, and
	 * an active player becomes current, so the turn resumes with it after loading.
	 */
	public final Object apply(final Preferences preferences,
			Object target) {
		if (preferences.getDepth() == 1) {
			preferences.getString("m_objectName",
					((Game) target).getObjectName(), "");
		} else if (preferences.getDepth() == 0) {
			final String string = preferences.getString(
					"m_objectName", "", "");
			target = (BoardObject) app.lookup(string);
		}
		((BoardObject) target).attach(this);
		((BoardObject) target).bindPieces();
		((BoardObject) target).persist(preferences);
		if (((BoardObject) target).getActive()) {
			currentPlayer = (BoardObject) target;
		}
		return target;
	}
}
