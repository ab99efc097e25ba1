package unnamed;

// ---------------------------------------------------------------------------

public final class FormLayout extends Renderer2 {

	public FormLayout (Game game) {
		super(game);
	}

	public final void clearFrame () {
		BoardView display;

		if (owner.title != null) {
			display = Game.getDisplay();

			// Get title region size
			owner.regions.inner.size.first = display.measureText(owner.layout.levelLimit, owner.title);
			owner.regions.inner.size.second = display.getFontAscent(owner.layout.levelLimit);
			if (owner.layout.slotIds[0] != 65535) {
				if (BoardView.getEntryHeight(owner.layout.slotIds[0]) > owner.regions.inner.size.second) {
					owner.regions.inner.size.second = BoardView.getEntryHeight(owner.layout.slotIds[0]);
				}

				// For the middle element, pad out to a full cell width
				if (owner.layout.levelIds[0] != 65535) {

					int step = BoardView.getEntryWidth(owner.layout.levelIds[0]);
					int count;

					if (step > 0) {
						count = owner.regions.inner.size.first / step;
					} else {
						count = 1;
					}

					if (owner.regions.inner.size.first != (step * count)) {
						count++;
					}

					owner.regions.inner.size.first = (count * step) + BoardView.getEntryWidth(owner.layout.levelIds[0])
							+ BoardView.getEntryWidth(owner.layout.levelIds[2]);
					if (BoardView.getEntryHeight(owner.layout.levelIds[0]) > owner.regions.inner.size.second) {
						owner.regions.inner.size.second = BoardView.getEntryHeight(owner.layout.levelIds[0]);
					}
				}
			}

			owner.regions.inner.origin.first = owner.regions.clip.origin.first
					+ ((owner.regions.clip.size.first - owner.regions.inner.size.first) / 2);
		}

	}

	public final void beginFrame() {
		BoardView display = Game.getDisplay();
		int bg = 255 - owner.fillAlpha;

		if (display.isDirty(owner.regions.padding)) {
			display.drawRect(owner.regions.padding, 0, owner.layout.alpha - bg, owner.layout.anchorX);

			owner.onLeave();
		}

		if (owner.layout.slotIds[0] != 65535) {
			int step = BoardView.getEntryWidth(owner.layout.slotIds[1]);
			int right = (owner.regions.outer.origin.first + owner.regions.outer.size.first)
					- BoardView.getEntryWidth(owner.layout.slotIds[1]);
			int x;
			int y = owner.regions.outer.origin.second;
			int bottom = (owner.regions.outer.origin.second + owner.regions.outer.size.second)
					- BoardView.getEntryHeight(owner.layout.slotIds[4]);

			display.drawEntryAt(owner.layout.slotIds[0], owner.regions.outer.origin.first, y, 0, owner.layout.slotAlpha - bg);
			display.drawEntryAt(owner.layout.slotIds[6], owner.regions.outer.origin.first, bottom, 0, owner.layout.slotAlpha
					- bg);

			x = owner.regions.outer.origin.first + BoardView.getEntryWidth(owner.layout.slotIds[0]);
			while (x < right) {
				display.drawEntryAt(owner.layout.slotIds[1], x, y, 0, owner.layout.slotAlpha - bg);
				display.drawEntryAt(owner.layout.slotIds[5], x, bottom, 0, owner.layout.slotAlpha);
				x += step;
			}

			display.drawEntryAt(owner.layout.slotIds[2], right, y, 0, owner.layout.slotAlpha - bg);
			display.drawEntryAt(owner.layout.slotIds[4], right, bottom, 0, owner.layout.slotAlpha - bg);

			step = BoardView.getEntryHeight(owner.layout.slotIds[3]);
			x = owner.regions.outer.origin.first;
			right = (owner.regions.outer.origin.first + owner.regions.outer.size.first)
					- BoardView.getEntryWidth(owner.layout.slotIds[3]);
			bottom = (owner.regions.outer.origin.second + owner.regions.outer.size.second)
					- BoardView.getEntryHeight(owner.layout.slotIds[5]);
			y = owner.regions.outer.origin.second + BoardView.getEntryHeight(owner.layout.slotIds[0]);
			while (y < bottom) {
				display.drawEntryAt(owner.layout.slotIds[7], x, y, 0, owner.layout.slotAlpha - bg);
				display.drawEntryAt(owner.layout.slotIds[3], right, y, 0, owner.layout.slotAlpha - bg);
				y += step;
			}
		}

		if (owner.title != null && display.isDirty(owner.regions.inner)) {
			int right;
			int x;
			int y = owner.regions.inner.origin.second
					+ ((owner.regions.inner.size.second - display.getFontAscent(owner.layout.levelLimit)) / 2);

			if (owner.layout.levelIds[0] != 65535) {
				int step = BoardView.getEntryWidth(owner.layout.levelIds[1]);
				right = (owner.regions.inner.origin.first + owner.regions.inner.size.first)
						- BoardView.getEntryWidth(owner.layout.levelIds[2]);

				display.drawEntryAt(owner.layout.levelIds[0], owner.regions.inner.origin.first, owner.regions.inner.origin.second,
						0, owner.layout.levelAlpha - bg);
				x = owner.regions.inner.origin.first + BoardView.getEntryWidth(owner.layout.levelIds[0]);
				while (x < right) {
					display.drawEntryAt(owner.layout.levelIds[1], x, owner.regions.inner.origin.second, 0, owner.layout.levelAlpha
							- bg);
					x += step;
				}

				display.drawEntryAt(owner.layout.levelIds[2], right, owner.regions.inner.origin.second, 0, owner.layout.levelAlpha
						- bg);
			}

			display.drawStyledText(owner.title, owner.layout.levelLimit, owner.regions.inner.origin.first, y,
					owner.regions.inner.size.first, 1, 0, owner.layout.fontAlpha - bg);
		}

	}

	public final void layoutAt (int x, int y) {
		owner.regions.clip.size.first = Game.getApp().cellSizes[x];

		if (owner.needsRefresh) {
			owner.regions.clip.size.second = 0;
		} else {
			owner.regions.clip.size.second = Game.getApp().cellSizes[y];
		}
	}

	public final void endFrame() {
		BoardView display = Game.getDisplay();

		// Centre clip rectangle
		owner.regions.clip.origin.first = (display.getCanvasWidth() - owner.regions.clip.size.first) / 2;
		owner.regions.clip.origin.second = (display.getCanvasHeight() - owner.regions.clip.size.second) / 2;

		if (owner.layout.slotIds[0] != 65535) {
			int step;
			int count;

			// Pad out clip width to a whole number of tiles
			step = BoardView.getEntryWidth(owner.layout.slotIds[1]);
			count = owner.regions.clip.size.first / step;

			if ((step * count) != owner.regions.clip.size.first) {
				count++;
			}

			owner.regions.padding.size.first = step * count;

			// Set size of outer region to include padded region, with frame edges
			owner.regions.outer.size.first = owner.regions.padding.size.first + BoardView.getEntryWidth(owner.layout.slotIds[0])
					+ BoardView.getEntryWidth(owner.layout.slotIds[2]);

			// Centre padded region within outer window
			owner.regions.padding.origin.first = owner.regions.outer.origin.first
					+ ((owner.regions.outer.size.first - owner.regions.padding.size.first) / 2);

			step = BoardView.getEntryHeight(owner.layout.slotIds[3]);
			count = owner.regions.clip.size.second / step;

			if ((step * count) != owner.regions.clip.size.second) {
				count++;
			}

			owner.regions.padding.size.second = step * count;
			owner.regions.outer.size.second = owner.regions.padding.size.second + BoardView.getEntryHeight(owner.layout.slotIds[0])
					+ BoardView.getEntryHeight(owner.layout.slotIds[4]);

			owner.regions.padding.origin.second = owner.regions.outer.origin.second
					+ BoardView.getEntryHeight(owner.layout.slotIds[0]);

			if (owner.layout.levelIds[0] != 65535) {
				if (BoardView.getEntryHeight(owner.layout.levelIds[0]) > BoardView.getEntryHeight(owner.layout.slotIds[0])) {
					count = BoardView.getEntryHeight(owner.layout.levelIds[0])
							- BoardView.getEntryHeight(owner.layout.slotIds[0]);
					step = BoardView.getEntryHeight(owner.layout.slotIds[7]);
					count /= step;
					if ((count * step) != (BoardView.getEntryHeight(owner.layout.levelIds[0]) - BoardView
							.getEntryHeight(owner.layout.slotIds[0]))) {
						count++;
					}

					owner.regions.padding.size.second += count * step;
					owner.regions.outer.size.second += count * step;
				}
			}

			// Reset title region
			owner.regions.inner.origin.first = owner.regions.outer.origin.first;
			owner.regions.inner.origin.second = owner.regions.outer.origin.second;
			owner.regions.inner.size.first = 0;
			owner.regions.inner.size.second = 0;
		} else {
			// No frame - clip rectangle is the window rectangle
			owner.regions.outer.origin.first = owner.regions.clip.origin.first;
			owner.regions.outer.origin.second = owner.regions.clip.origin.second;
			owner.regions.outer.size.first = owner.regions.clip.size.first;
			owner.regions.outer.size.second = owner.regions.clip.size.second;

			owner.regions.padding.origin.first = owner.regions.clip.origin.first;
			owner.regions.padding.origin.second = owner.regions.clip.origin.second;
			owner.regions.padding.size.first = owner.regions.clip.size.first;
			owner.regions.padding.size.second = owner.regions.clip.size.second;

			if (owner.title != null) {
				int count = display.getFontAscent(owner.layout.levelLimit);
				owner.regions.padding.size.second += count;
				owner.regions.padding.origin.second -= count;
				owner.regions.outer.size.second += count;
				owner.regions.outer.origin.second -= count;
			}

			// Reset title region
			owner.regions.inner.origin.first = owner.regions.outer.origin.first;
			owner.regions.inner.origin.second = owner.regions.outer.origin.second;
			owner.regions.inner.size.first = 0;
			owner.regions.inner.size.second = 0;
		}

		// Reposition clip rectangle: centred horizontally in the outer region, vertically in the padding
		owner.regions.clip.origin.first = owner.regions.outer.origin.first
				+ ((owner.regions.outer.size.first - owner.regions.clip.size.first) / 2);
		owner.regions.clip.origin.second = owner.regions.padding.origin.second
				+ ((owner.regions.padding.size.second - owner.regions.clip.size.second) / 2);

		owner.scrollBy(0, 0);
	}

	public final ResultCode hitTest () {
		return ResultCode.IGNORED;
	}

}
