package unnamed;

import com.drarolix.boardgames.GameCore;

// A chessboard square and the piece contained therein 

public final class BoardPiece extends Game {

	// wskaźnik na stery gry
	private GameCore game = (GameCore)Game.app;

	// wskaźnik na planszę
	private Board board = (Board) getForm(1002);

	private int blobID;
	private int reflectionBlobID;

	// pozycja x,y
	private int boardCol;
	private int boardRow;
	
	// jaki to pionek
	private byte piece;
	
	// kolor
	private byte side;

	// flagi wyświetlania
	private boolean showHighlight;
	private boolean showSelectHighlight;
	private boolean showHuffingHighlight;
	private boolean wasMoved;
	private boolean showHintHighlight;
	
	// Animation fields
	private int hintAlpha;
	private boolean hintFading;
	private int hintTime;
	private int pieceAlpha;
	private int fadeTime;

	public BoardPiece() {
		setTypeName("boardchckrssqr");
		setTypeId(2003);
	}

	// konstruktor z rodzicem
	public BoardPiece(Game parent) {
		super(parent);
		setTypeName("boardchckrssqr");
		setTypeId(2003);
		board = (Board) getForm(1002);
		reset();
	}

	// Return board square x coordinate
	final int getScreenX() {
		return game.scaleX(boardCol);
	}

	// Return board square y coordinate
	final int getScreenY() {
		return game.scaleY(boardRow);
	}

	// Returns the piece that should be drawn in this square
	final byte getVisiblePiece() {
		// Any alpha below 255 means the old piece is fading out, so dirty tests and invalidation
		// treat the square as empty even though piece is still set.
		if (pieceAlpha == 255) {
			return piece;
		} else {
			return 0;
		}
	}

	// Set piece, possibly fading out the old one
	final void setPiece(byte piece, boolean fade) {
		// Redrawing before and after the change marks both the old and the new piece areas dirty.
		redraw();
		Board boardRef = (Board) getForm(1002);
		// Only clearing an occupied square fades. The first call keeps the old piece and sets 254
		// so update() counts it down; a second clear during the fade drops it at once.
		if (this.piece != 0 && piece == 0 && fade) {
			if (pieceAlpha == 255) {
				// Start fading out
				pieceAlpha = 254;
			} else {
				// Already fading: set the piece immediately
				pieceAlpha = 255;
				this.piece = piece;
				blobID = boardRef.blobFor(this.piece, reflectionBlobID);
			}
		} else {
			pieceAlpha = 255;
			this.piece = piece;
			blobID = boardRef.blobFor(this.piece, reflectionBlobID);
		}
		redraw();
	}

	final ResultCode setPieceAt(byte piece, byte side, int screenX, int screenY) {
		Board boardRef = (Board) getForm(1002);
		ResultCode result = ResultCode.OK;
		// reset() runs first, so it invalidates the old position and zeroes reflectionBlobID
		// before blobFor uses it. reset() leaves side alone; it is set below.
		reset();

		// Pozycja na ekranie
		boardCol = game.unscaleX(screenX);
		boardRow = game.unscaleY(screenY);

		// Ustawienie pionka
		this.piece = piece;

		// Ustawienie koloru
		this.side = side;

		// pobierz id obrazka dla danego piona
		blobID = boardRef.blobFor(this.piece, reflectionBlobID);
		redraw();
		return result;
	}

	// pozycja x,y
	final ResultCode setPosition(int screenX, int screenY) {
		ResultCode result = ResultCode.OK;
		boardCol = game.unscaleX(screenX);
		boardRow = game.unscaleY(screenY);
		return result;
	}

	// zresetuj
	final ResultCode reset() {
		ResultCode result = ResultCode.OK;
		blobID = 0;
		reflectionBlobID = 0;
		piece = 0;
		showHighlight = false;
		wasMoved = false;
		showSelectHighlight = false;
		showHintHighlight = false;
		showHuffingHighlight = false;
		hintAlpha = 255;
		hintFading = false;
		hintTime = 0;
		pieceAlpha = 255;
		fadeTime = 0;
		redraw();
		return result;
	}

	// Update
	public final void update() {
		int now;
		// Pulse the hint highlight
		if (showHintHighlight || wasMoved) {
			if ((now = Clock.now()) > hintTime) {
				int delta = now - hintTime;
				redraw();

				// Acts only when more than 10 clock units have passed since the last step.
				if (delta > 10) {
					hintTime = now;
					// Steps of 40 run 255, 215, 175, 135, 95, 55 and back up. The climb equals 255
					// only because 55 is exactly five steps below it, so the step and floor must
					// keep that fit.
					if (!hintFading) {
						hintAlpha -= 40;
						if (hintAlpha <= 55) {
							hintFading = true;
						}
					} else {
						hintAlpha += 40;
						if (hintAlpha == 255) {
							hintFading = false;
						}
					}
					redraw();
				}
			}
		}
		// Fade out the piece
		if (pieceAlpha != 255) {
			if ((now = Clock.now()) > fadeTime) {
				int delta = now - fadeTime;
				redraw();

				if (delta > 10) {
					fadeTime = now;
					// From 254 the fade runs 214, 174, 134, 94, 54, 14, then clamps to 0; reset()
					// then empties the square and clears every highlight.
					if (pieceAlpha >= 40) {
						pieceAlpha -= 40;
					} else {
						pieceAlpha = 0;
					}

					if (pieceAlpha == 0) {
						reset();
					}
					redraw();
				}
			}
		}
	}

	// Draw the marker for this square's side
	public final ResultCode drawHint() {
		ResultCode result = ResultCode.OK;
		if (hitTest()) {
			int screenX = game.scaleX(boardCol);
			int screenY = game.scaleY(boardRow);
			if (side == 1) {
				board.drawSprite(800, screenX, screenY,
						0, 255);
			} else {
				board.drawSprite(801, screenX, screenY,
						0, 255);
			}
		}
		return result;
	}

	// Draw the highlights and the piece sprite
	public final void drawPieceSprite() {
		Board boardRef = board;
		if (hitTest()) {
			int screenX = game.scaleX(boardCol);
			int screenY = game.scaleY(boardRow);

			if (showHighlight || showHuffingHighlight) {
				if (boardRef.options.validMoveHighlight) {
					board.drawSprite(804,
							screenX, screenY, 0, 255);
				}
			}
			if (showHintHighlight) {
				board.drawSprite(804, screenX,
						screenY, 0, hintAlpha);
			}
			if (showSelectHighlight) {
				board.drawSprite(805, screenX,
						screenY, 0, 255);
			}
			if (piece != 0) {
				int alpha = (int) pieceAlpha;
				// A moved piece pulses with the hint alpha instead of its own.
				if (wasMoved) {
					alpha = (int) hintAlpha;
				}
				// Codes below 6 use the white sprite, the rest the black one. Codes 4, 5, 9 and 10
				// get a second copy 5 pixels higher.
				if (piece < 6) {
					// Drawing overwrites blobID with 810 or 811.
					blobID = 810;
					board.drawSprite(board.whiteSpriteId, screenX + 2,
							screenY + 2, 0, alpha);
				} else {
					blobID = 811;
					board.drawSprite(board.blackSpriteId, screenX + 2,
							screenY + 2, 0, alpha);
				}

				// Stacked pieces get a second sprite drawn above
				if (piece == 5 || piece == 4) {
					board.drawSprite(board.whiteSpriteId, screenX + 2,
							(screenY + 2) - 5, 0, alpha);
				} else if (piece == 10
						|| piece == 9) {
					board.drawSprite(board.blackSpriteId, screenX + 2,
							(screenY + 2) - 5, 0, alpha);
				}
			}
		}
	}

	// Write to buffer
	public final int writeTo(byte[] buf, int offset) {
		// Layout is 21 bytes: two shorts, two ints, piece, three flag bytes, pieceAlpha as an int,
		// then the hint flag again. readFrom must consume the same order. side, wasMoved and the
		// huffing flag are not stored.
		Cell.writeShort(buf, offset, (short) blobID);
		offset += 2;
		Cell.writeShort(buf, offset, (short) reflectionBlobID);
		offset += 2;
		Cell.writeInt(buf, offset, boardCol);
		offset += 4;
		Cell.writeInt(buf, offset, boardRow);
		offset += 4;
		buf[offset++] = piece;
		buf[offset++] = (byte) (showHighlight ? 1 : 0);
		buf[offset++] = (byte) (showSelectHighlight ? 1 : 0);
		buf[offset++] = (byte) (showHintHighlight ? 1 : 0);
		Cell.writeInt(buf, offset, pieceAlpha);
		offset += 4;
		buf[offset++] = (byte) (showHintHighlight ? 1 : 0);
		return offset;
	}

	// Read from buffer
	public final int readFrom(byte[] buf, int offset) {
		blobID = Cell.readShort(buf, offset);
		offset += 2;
		reflectionBlobID = Cell.readShort(buf, offset);
		offset += 2;
		boardCol = Cell.readInt(buf, offset);
		offset += 4;
		boardRow = Cell.readInt(buf, offset);
		offset += 4;
		piece = buf[offset++];
		// A flag is true only when its byte is exactly 1. The last byte sets showHintHighlight
		// again, so its value wins.
		showHighlight = (buf[offset++] == 1);
		showSelectHighlight = (buf[offset++] == 1);
		showHintHighlight = (buf[offset++] == 1);
		pieceAlpha = Cell.readInt(buf, offset);
		offset += 4;
		showHintHighlight = (buf[offset++] == 1);
		return offset;
	}

	// Redraw the space this piece occupies
	private void redraw() {
		// Covers the square and a square 5 pixels higher, plus the piece rectangle at +2,+2 and 5
		// pixels higher, so raised pieces leave no trail.
		board.invalidate(getScreenX(), getScreenY() -5, 24, 24);
		board.invalidate(getScreenX(), getScreenY(), 24,
				24);
		if (getVisiblePiece() != 0 && blobID != 0) {
			board.invalidate(getScreenX() + 2, getScreenY() + 2,
					board.pieceWidth, board.pieceHeight);
			board.invalidate(getScreenX() + 2, getScreenY() + 2 -5,
					board.pieceWidth, board.pieceHeight);
		}
	}

	// Returns true if the piece overlaps the clip rectangle
	private boolean hitTest() {
		// Tests the same rectangles redraw() invalidates. The raised piece area counts only for
		// codes 4, 5, 9 and 10.
		if (board.isDirty(getScreenX(), getScreenY(), 24,
				24)) {
			return true;
		}
		if (getVisiblePiece() != 0) {
			if (board.isDirty(getScreenX() + 2, getScreenY() + 2,
					board.pieceWidth, board.pieceHeight)) {
				return true;
			}
			if (getVisiblePiece() == 5
					|| getVisiblePiece() == 10
					|| getVisiblePiece() == 4
					|| getVisiblePiece() == 9) {

				if (board.isDirty(getScreenX() + 2, getScreenY() + 2 -5,
						board.pieceWidth, board.pieceHeight)) {
					return true;
				}
			}
		}
		return false;
	}

	// Set whether square is showing selected highlight
	public final void setShowSelectHighlight(boolean show) {
		showSelectHighlight = show;
		redraw();
	}

	// Set square was moved
	public final void setMoved(boolean moved) {
		this.wasMoved = true;
		redraw();
	}

	// Return whether square is showing selected highlight
	public final boolean isShowSelectHighlight() {
		return showSelectHighlight;
	}

	// Set whether square is showing highlight
	public final void setShowHighlight(boolean show) {
		showHighlight = show;
		redraw();
	}

	// Return whether square is showing highlight
	public final boolean isShowHighlight() {
		return showHighlight;
	}

	// Set whether square is showing hint highlight
	public final void setShowHintHighlight(boolean show) {
		showHintHighlight = show;
		redraw();
	}

	// Return whether square is showing hint highlight
	public final boolean isShowHintHighlight() {
		return showHintHighlight;
	}

	// Set whether square is showing huffing highlight
	public final void setShowHuffingHighlight(boolean show) {
		showHuffingHighlight = show;
		redraw();
	}

	// Return whether square is showing huffing highlight
	public final boolean isShowHuffingHighlight() {
		return showHuffingHighlight;
	}

	// Return blob id
	public final int getBlobID() {
		return blobID;
	}

	// Return reflection blob id
	public final int getReflectionBlobID() {
		return reflectionBlobID;
	}

	// Return whether piece is fading
	public final boolean isFading() {
		if (pieceAlpha != 255) {
			return true;
		} else {
			return false;
		}
	}

	// Load state from the given preferences
	protected final ResultCode loadState(Preferences prefs) {
		ResultCode result = ResultCode.OK;
		blobID = prefs.getInt("m_blobID", blobID, 0);
		reflectionBlobID = prefs.getInt("m_reflectionBlobID", reflectionBlobID,
				0);
		piece = prefs.getByte("m_piece", piece, (byte) 0);
		showHighlight = prefs.getBoolean("m_showHighlight", showHighlight, false);
		showSelectHighlight = prefs.getBoolean("m_showSelectHighlight",
				showSelectHighlight, false);
		showHintHighlight = prefs.getBoolean("m_showHintHighlight",
				showHintHighlight, false);
		pieceAlpha = prefs.getInt("m_pieceAlpha", pieceAlpha, 0);
		showHuffingHighlight = prefs.getBoolean("m_showHuffingHighlight",
				showHuffingHighlight, false);
		return result;
	}
}
