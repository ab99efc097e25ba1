/*
 * Lays out and paints a framed window around the owner's clip rectangle. Each method reads and
 * writes the owner's shared regions (clip, padding, outer, inner). layoutAt sets the clip size.
 * endFrame centres the clip on the canvas, pads it to whole frame tiles from slotIds and resets
 * the title region. clearFrame then sizes the title region and centres it horizontally over the
 * clip. beginFrame paints the background, frame tiles and title. clearFrame depends on the clip
 * origin that endFrame sets, and endFrame zeroes the title region, so clearFrame must run after
 * endFrame. A first slot or level id of 65535 means no frame or no title strip.
 */
package unnamed;

// ---------------------------------------------------------------------------

public final class FormLayout extends FormRenderer {

	public FormLayout (Game game) {
		super(game);
	}

	/**
	 * Only the title region's size and x origin change here; its y origin stays at the outer top
	 * set by endFrame. With no title, nothing is touched.
	 */
	public final void clearFrame () {
		BoardView display;

		if (owner.title != null) {
			display = Game.view;

			// Get title region size
			owner.regions.inner.size.x = display.measureText(owner.layout.levelLimit, owner.title);
			owner.regions.inner.size.y = display.getFontAscent(owner.layout.levelLimit);
			// The title height becomes the larger of the font ascent and the top-left corner tile,
			// so the title strip covers the frame corner.
			if (owner.layout.slotIds[0] != 65535) {
				if (BoardView.getEntryHeight(owner.layout.slotIds[0]) > owner.regions.inner.size.y) {
					owner.regions.inner.size.y = BoardView.getEntryHeight(owner.layout.slotIds[0]);
				}

				// For the middle element, pad out to a full cell width
				if (owner.layout.levelIds[0] != 65535) {

					// Rounds the text width up to whole tiles, then adds both end caps. For
					// example, text 50 wide with step 16 gives count 3; 48 differs from 50, so
					// count becomes 4 and the width is 64 plus the cap widths. A step of 0 falls
					// back to count 1, which avoids dividing by zero.
					int step = BoardView.getEntryWidth(owner.layout.levelIds[0]);
					int count;

					if (step > 0) {
						count = owner.regions.inner.size.x / step;
					} else {
						count = 1;
					}

					if (owner.regions.inner.size.x != (step * count)) {
						count++;
					}

					owner.regions.inner.size.x = (count * step) + BoardView.getEntryWidth(owner.layout.levelIds[0])
							+ BoardView.getEntryWidth(owner.layout.levelIds[2]);
					if (BoardView.getEntryHeight(owner.layout.levelIds[0]) > owner.regions.inner.size.y) {
						owner.regions.inner.size.y = BoardView.getEntryHeight(owner.layout.levelIds[0]);
					}
				}
			}

			// Centres the title over the clip. A title wider than the clip gets an origin left of
			// the clip.
			owner.regions.inner.origin.x = owner.regions.clip.origin.x
					+ ((owner.regions.clip.size.x - owner.regions.inner.size.x) / 2);
		}

	}

	/**
	 * Each alpha passed to drawing is reduced by bg. A fillAlpha of 255 leaves the layout alphas
	 * unchanged, and smaller values fade every layer by the same amount.
	 */
	public final void beginFrame() {
		BoardView display = Game.view;
		int bg = 255 - owner.fillAlpha;

		// The background is only redrawn when the padding area is dirty. onLeave is called only on
		// that path.
		if (display.isDirty(owner.regions.padding)) {
			display.drawRect(owner.regions.padding, 0, owner.layout.alpha - bg, owner.layout.anchorX);

			owner.onLeave();
		}

		if (owner.layout.slotIds[0] != 65535) {
			int step = BoardView.getEntryWidth(owner.layout.slotIds[1]);
			// right is where the right corner tile starts. The edge loop can run past it, but the
			// corners are drawn after the loop and cover any overlap.
			int right = (owner.regions.outer.origin.x + owner.regions.outer.size.x)
					- BoardView.getEntryWidth(owner.layout.slotIds[1]);
			int x;
			int y = owner.regions.outer.origin.y;
			int bottom = (owner.regions.outer.origin.y + owner.regions.outer.size.y)
					- BoardView.getEntryHeight(owner.layout.slotIds[4]);

			display.drawEntryAt(owner.layout.slotIds[0], owner.regions.outer.origin.x, y, 0, owner.layout.slotAlpha - bg);
			display.drawEntryAt(owner.layout.slotIds[6], owner.regions.outer.origin.x, bottom, 0, owner.layout.slotAlpha
					- bg);

			x = owner.regions.outer.origin.x + BoardView.getEntryWidth(owner.layout.slotIds[0]);
			while (x < right) {
				display.drawEntryAt(owner.layout.slotIds[1], x, y, 0, owner.layout.slotAlpha - bg);
				display.drawEntryAt(owner.layout.slotIds[5], x, bottom, 0, owner.layout.slotAlpha);
				x += step;
			}

			display.drawEntryAt(owner.layout.slotIds[2], right, y, 0, owner.layout.slotAlpha - bg);
			display.drawEntryAt(owner.layout.slotIds[4], right, bottom, 0, owner.layout.slotAlpha - bg);

			// Second pass draws the side edges: slotIds[7] on the left, slotIds[3] on the right.
			// They run from below the top corner down to where the bottom corner begins.
			step = BoardView.getEntryHeight(owner.layout.slotIds[3]);
			x = owner.regions.outer.origin.x;
			right = (owner.regions.outer.origin.x + owner.regions.outer.size.x)
					- BoardView.getEntryWidth(owner.layout.slotIds[3]);
			bottom = (owner.regions.outer.origin.y + owner.regions.outer.size.y)
					- BoardView.getEntryHeight(owner.layout.slotIds[5]);
			y = owner.regions.outer.origin.y + BoardView.getEntryHeight(owner.layout.slotIds[0]);
			while (y < bottom) {
				display.drawEntryAt(owner.layout.slotIds[7], x, y, 0, owner.layout.slotAlpha - bg);
				display.drawEntryAt(owner.layout.slotIds[3], right, y, 0, owner.layout.slotAlpha - bg);
				y += step;
			}
		}

		if (owner.title != null && display.isDirty(owner.regions.inner)) {
			int right;
			int x;
			// Centres the text baseline area vertically inside the title region, which may be
			// taller than the font because of the corner or title tiles.
			int y = owner.regions.inner.origin.y
					+ ((owner.regions.inner.size.y - display.getFontAscent(owner.layout.levelLimit)) / 2);

			if (owner.layout.levelIds[0] != 65535) {
				int step = BoardView.getEntryWidth(owner.layout.levelIds[1]);
				right = (owner.regions.inner.origin.x + owner.regions.inner.size.x)
						- BoardView.getEntryWidth(owner.layout.levelIds[2]);

				display.drawEntryAt(owner.layout.levelIds[0], owner.regions.inner.origin.x, owner.regions.inner.origin.y,
						0, owner.layout.levelAlpha - bg);
				x = owner.regions.inner.origin.x + BoardView.getEntryWidth(owner.layout.levelIds[0]);
				while (x < right) {
					display.drawEntryAt(owner.layout.levelIds[1], x, owner.regions.inner.origin.y, 0, owner.layout.levelAlpha
							- bg);
					x += step;
				}

				display.drawEntryAt(owner.layout.levelIds[2], right, owner.regions.inner.origin.y, 0, owner.layout.levelAlpha
						- bg);
			}

			// The title text is drawn on top of the title strip tiles, within the inner region's
			// width.
			display.drawStyledText(owner.title, owner.layout.levelLimit, owner.regions.inner.origin.x, y,
					owner.regions.inner.size.x, 1, 0, owner.layout.fontAlpha - bg);
		}

	}

	/**
	 * x and y index into cellSizes. While needsRefresh is set the clip height is 0, so the window
	 * collapses to frame and title only.
	 */
	public final void layoutAt (int x, int y) {
		owner.regions.clip.size.x = Game.app.cellSizes[x];

		if (owner.needsRefresh) {
			owner.regions.clip.size.y = 0;
		} else {
			owner.regions.clip.size.y = Game.app.cellSizes[y];
		}
	}

	public final void endFrame() {
		BoardView display = Game.view;

		// Centre clip rectangle
		owner.regions.clip.origin.x = (display.getCanvasWidth() - owner.regions.clip.size.x) / 2;
		owner.regions.clip.origin.y = (display.getCanvasHeight() - owner.regions.clip.size.y) / 2;

		if (owner.layout.slotIds[0] != 65535) {
			int step;
			int count;

			// Pad out clip width to a whole number of tiles
			step = BoardView.getEntryWidth(owner.layout.slotIds[1]);
			// Example: clip width 100 with edge tile width 16 gives count 6; 96 differs from 100,
			// so count becomes 7 and the padding is 112 wide.
			count = owner.regions.clip.size.x / step;

			if ((step * count) != owner.regions.clip.size.x) {
				count++;
			}

			owner.regions.padding.size.x = step * count;

			// Set size of outer region to include padded region, with frame edges
			owner.regions.outer.size.x = owner.regions.padding.size.x + BoardView.getEntryWidth(owner.layout.slotIds[0])
					+ BoardView.getEntryWidth(owner.layout.slotIds[2]);
			// Outer is at least as wide as the clip, so the subtraction is usually negative and
			// moves the outer origin left of the clip.
			owner.regions.outer.origin.x = owner.regions.clip.origin.x
					+ ((owner.regions.clip.size.x - owner.regions.outer.size.x) / 2);

			// Centre padded region within outer window
			owner.regions.padding.origin.x = owner.regions.outer.origin.x
					+ ((owner.regions.outer.size.x - owner.regions.padding.size.x) / 2);

			step = BoardView.getEntryHeight(owner.layout.slotIds[3]);
			count = owner.regions.clip.size.y / step;

			if ((step * count) != owner.regions.clip.size.y) {
				count++;
			}

			owner.regions.padding.size.y = step * count;
			owner.regions.outer.size.y = owner.regions.padding.size.y + BoardView.getEntryHeight(owner.layout.slotIds[0])
					+ BoardView.getEntryHeight(owner.layout.slotIds[4]);
			owner.regions.outer.origin.y = owner.regions.clip.origin.y
					+ ((owner.regions.clip.size.y - owner.regions.outer.size.y) / 2);

			// Unlike x, the padding is not centred vertically; it sits directly under the top
			// corner tile.
			owner.regions.padding.origin.y = owner.regions.outer.origin.y
					+ BoardView.getEntryHeight(owner.layout.slotIds[0]);

			if (owner.layout.levelIds[0] != 65535) {
				// When the title tile is taller than the corner, padding and outer grow downward
				// by whole left-edge tiles. Example: title height 40, corner 16, difference 24,
				// step 8 gives 3 tiles, so both grow by 24.
				if (BoardView.getEntryHeight(owner.layout.levelIds[0]) > BoardView.getEntryHeight(owner.layout.slotIds[0])) {
					count = BoardView.getEntryHeight(owner.layout.levelIds[0])
							- BoardView.getEntryHeight(owner.layout.slotIds[0]);
					step = BoardView.getEntryHeight(owner.layout.slotIds[7]);
					count /= step;
					if ((count * step) != (BoardView.getEntryHeight(owner.layout.levelIds[0]) - BoardView
							.getEntryHeight(owner.layout.slotIds[0]))) {
						count++;
					}

					owner.regions.padding.size.y += count * step;
					owner.regions.outer.size.y += count * step;
				}
			}

			// Reset title region
			owner.regions.inner.origin.x = owner.regions.outer.origin.x;
			owner.regions.inner.origin.y = owner.regions.outer.origin.y;
			owner.regions.inner.size.x = 0;
			owner.regions.inner.size.y = 0;
		} else {
			// No frame - clip rectangle is the window rectangle
			owner.regions.outer.origin.x = owner.regions.clip.origin.x;
			owner.regions.outer.origin.y = owner.regions.clip.origin.y;
			owner.regions.outer.size.x = owner.regions.clip.size.x;
			owner.regions.outer.size.y = owner.regions.clip.size.y;

			owner.regions.padding.origin.x = owner.regions.clip.origin.x;
			owner.regions.padding.origin.y = owner.regions.clip.origin.y;
			owner.regions.padding.size.x = owner.regions.clip.size.x;
			owner.regions.padding.size.y = owner.regions.clip.size.y;

			// With no frame, room for the title is made above the clip by moving padding and outer
			// up by the font ascent.
			if (owner.title != null) {
				int count = display.getFontAscent(owner.layout.levelLimit);
				owner.regions.padding.size.y += count;
				owner.regions.padding.origin.y -= count;
				owner.regions.outer.size.y += count;
				owner.regions.outer.origin.y -= count;
			}

			// Reset title region
			owner.regions.inner.origin.x = owner.regions.outer.origin.x;
			owner.regions.inner.origin.y = owner.regions.outer.origin.y;
			owner.regions.inner.size.x = 0;
			owner.regions.inner.size.y = 0;
		}

		// Reposition clip rectangle: centred horizontally in the outer region, vertically in the padding
		owner.regions.clip.origin.x = owner.regions.outer.origin.x
				+ ((owner.regions.outer.size.x - owner.regions.clip.size.x) / 2);
		// Clip y is centred in the padding, so any extra height added for the title shifts the
		// content down by half that amount.
		owner.regions.clip.origin.y = owner.regions.padding.origin.y
				+ ((owner.regions.padding.size.y - owner.regions.clip.size.y) / 2);

		owner.scrollBy(0, 0);
	}

	/**
	 * Reports every hit as ignored.
	 */
	public final ResultCode hitTest () {
		return ResultCode.IGNORED;
	}

}
