package unnamed;

// ---------------------------------------------------------------------------

public abstract class FormWidget extends Game {

	/** The application instance. */
	protected GameApp game = Game.app;

	/** The display used for drawing. */
	protected BoardView display = Game.view;

	/** The resource manager. */
	protected Resources resources = Game.getStrings();

	/**
	 * The root ScrollPanel of the chain leading to this widget, or the widget itself if it is a ScrollPanel.
	 */
	ScrollPanel parentWidget;

	/**
	 * The nearest enclosing ScrollPanel of this widget, or null if no ScrollPanel encloses this widget.
	 */
	ScrollPanel containerWidget;

	/** Prototype type identifier for the current widget. */
	protected int type;

	/** Prototype sub type identifier for the current widget. */
	protected int subType;

	/** True if the widget is not disabled. */
	protected boolean enabled;

	/** True if the widget is visible. */
	private boolean visible;

	/** Constraint defining the widget's horizontal position relative to its parent. */
	protected Pool leftConstraint = new Pool();

	/**
	 * Constraint defining the widget's vertical position relative to its parent.
	 */
	protected Pool topConstraint = new Pool();

	/** Horizontal offset for the widget in container, in pixels. */
	protected int offsetX;

	/** Vertical offset for the widget in container, in pixels. */
	protected int offsetY;

	/** Horizontal size for the widget in container, in pixels. */
	protected int width;

	/** Vertical size for the widget in container, in pixels. */
	protected int height;

	/** Horizontal margin of the widget. */
	protected int xPos;

	/** Vertical margin of the widget. */
	protected int yPos;

	/** Fourth parameter used when drawing the focus overlay. */
	protected int zPos;

	/** Third parameter used when drawing the focus overlay. */
	protected int rank;

	/** True if the focus overlay is drawn for the widget. */
	protected boolean focused;

	/** Alignment flags for rendering the label text. */
	protected int styleFlags;

	/** Display label for the current widget. */
	protected String caption;

	/** Child widget references */
	protected int[] childIds = new int[4];

	// ---------------------------------------------------------------------------

	/** Widget constructor. */
	public FormWidget(Game game) {
		super(game);

		setTypeId(1006);
		game = Game.app;
		display = Game.view;
		resources = Game.getStrings();

		visible = true;
	}

	/** Find the enclosing and root ScrollPanels after attaching. */
	public void attach(Game owner) {
		super.attach(owner);

		// Nearest enclosing ScrollPanel; parentWidget becomes that panel's root. With no enclosing
		// panel, only a widget of gadget type 1005 becomes its own root; any other widget keeps
		// its previous parentWidget.
		containerWidget = (ScrollPanel) getForm(1005);

		if (containerWidget != null) {
			parentWidget = containerWidget.getRoot();
		} else if (getGadgetType() == 1005) {
			parentWidget = (ScrollPanel) this;
		}
	}

	/** Resolve the enclosing and root ScrollPanel references. */
	public ResultCode resolveParent(Entity owner) {
		containerWidget = (ScrollPanel) getForm(1005);

		if (containerWidget != null) {
			parentWidget = containerWidget.getRoot();
		} else {
			// Unlike attach, there is no type check: with no enclosing panel, the cast requires
			// this widget itself to be a ScrollPanel.
			parentWidget = (ScrollPanel) this;
		}

		return ResultCode.OK;
	}

	/** Basic state machine tick handler. */
	public void update() {
		return;
	}

	/** Handles a visibility change for the specified widget id; ignored by default. */
	public ResultCode handleVisibility(int resId, boolean signalUnhide) {
		return ResultCode.IGNORED;
	}

	/**
	 * Handles a pointer action; ignored by default.
	 */
	public ResultCode handleInput(PointerAction action, int x, int y) {
		return ResultCode.IGNORED;
	}

	/** Copy this widget's constraints into the given objects. */
	private void copyConstraints(Pool constraintX, Pool constraintY) {
		constraintX.copyFrom(leftConstraint);
		constraintY.copyFrom(topConstraint);
	}

	/**
	 * Repaint the widget at its position within its container.
	 */
	public final void paintSelf(int opacity) {
		// Absolute bounds are the container's content origin plus this widget's offsets. Without a
		// container the root panel is used, so one of the two must be set; refreshBounds and
		// isInside rely on the same rule.
		Rect r = new Rect();
		Rect bounds;

		(containerWidget == null ? parentWidget : containerWidget).getContentBounds(r);

		bounds = new Rect(r.origin.x + offsetX, r.origin.y + offsetY, width, height);

		// Repaint highlight overlay, if widget is shown highlighted
		if (focused) {
			// The overlay is painted first so the content draws on top of it.
			paintOverlay(bounds, opacity);
		}

		// Repaint content
		paintContent(bounds, opacity);
	}

	/** Copy the given constraints and recalculate the widget's position. */
	public final void setConstraints(Pool constraintX, Pool constraintY) {
		// Mark the current area for repaint
		refreshBounds();

		// Copy the constraints (if any are set)
		if (constraintX != null) {
			// A null constraint leaves that axis as it was. Fields are copied one by one, so later
			// changes to the argument do not reach this widget.
			leftConstraint.value = constraintX.value;
			leftConstraint.active = constraintX.active;
			leftConstraint.refId = constraintX.refId;
			leftConstraint.mode = constraintX.mode;
			leftConstraint.offset = constraintX.offset;
		}

		if (constraintY != null) {
			topConstraint.value = constraintY.value;
			topConstraint.active = constraintY.active;
			topConstraint.refId = constraintY.refId;
			topConstraint.mode = constraintY.mode;
			topConstraint.offset = constraintY.offset;
		}

		recalcConstraints();
	}

	/** Calculate the widget's relative position. */
	protected void recalcConstraints() {
		// Scratch copies that shadow the fields, used only to follow the chain through hidden
		// widgets; the widget's own constraints are reached through this.
		Pool topConstraint = new Pool();
		Pool leftConstraint = new Pool();

		int reference;
		int refId;
		boolean foundRef;

		Rect r = new Rect();
		Rect bounds;

		// Mark the current area for repaint
		refreshBounds();

		// Find the default absolute display position of the element
		if (this.leftConstraint.active) {
			reference = 0;
			refId = this.leftConstraint.refId;
			foundRef = false;
			// Follows refId through hidden widgets until one is visible or has no active
			// constraint of its own. A refId of 65535 or a missing widget leaves the reference at
			// 0. containerWidget must be set, and the chain must not loop through hidden widgets,
			// or this never ends.
			while (!foundRef && (refId != 65535)) {
				FormWidget widget;

				widget = containerWidget.findChild(refId, true);
				if (widget == null) {
					// Reference broken; no overlapping constraint
					break;
				}

				if (widget.isVisible()) {
					widget.getBounds(r);
					reference = r.origin.x;
					foundRef = true;
					break;
				}

				// Follow the hidden widget's own constraint
				widget.copyConstraints(leftConstraint, topConstraint);
				if (!leftConstraint.active) {
					widget.getBounds(r);
					reference = r.origin.x;
					foundRef = true;
					break;
				}

				refId = leftConstraint.refId;
			}

			switch (this.leftConstraint.mode) {
			case 1:
				// Mode 1 anchors to the referenced widget's centre and mode 2 to its right edge: x
				// 40, width 30, mode 1 and offset 5 give 60.
				reference += r.size.x / 2;
				break;

			case 2:
				reference += r.size.x;
				break;

			case 0:
			default:
				break;
			}

			// Store the resolved position
			this.leftConstraint.value = reference + this.leftConstraint.offset;
		}

		if (this.topConstraint.active) {
			reference = 0;
			refId = this.topConstraint.refId;
			foundRef = false;
			while (!foundRef && (refId != 65535)) {
				FormWidget widget;

				widget = containerWidget.findChild(refId, true);
				if (widget == null) {
					// Reference broken; no overlapping constraint
					break;
				}

				if (widget.isVisible()) {
					widget.getBounds(r);
					reference = r.origin.y;
					foundRef = true;
					break;
				}

				// Follow the hidden widget's own constraint
				widget.copyConstraints(leftConstraint, topConstraint);
				if (!topConstraint.active) {
					widget.getBounds(r);
					reference = r.origin.y;
					foundRef = true;
					break;
				}

				refId = topConstraint.refId;
			}
			switch (this.topConstraint.mode) {
			case 1:
				// Vertical anchors use 1 for the centre and 4 for the bottom edge.
				reference += r.size.y / 2;
				break;

			case 4:
				reference += r.size.y;
				break;

			case 0:
			default:
				break;
			}

			// Store the resolved position
			this.topConstraint.value = reference + this.topConstraint.offset;
		}

		// Refresh dirty regions
		refreshBounds();
	}

	/**
	 * Replaces oldId with the entry at the same index in newIds, so newIds needs an entry wherever
	 * oldId appears. Constraints that pointed at oldId are retargeted to the replacement's refId,
	 * or dropped when the replacement is inactive.
	 */
	void remapChildIds(int oldId, int[] newIds, Pool leftConstraint, Pool topConstraint) {
		int i;
		for (i = 0; i < 4; i++) {
			if (childIds[i] == oldId) {
				childIds[i] = newIds[i];
			}
		}
		if (this.leftConstraint.active && (this.leftConstraint.refId == oldId)) {
			if (leftConstraint.active) {
				this.leftConstraint.refId = leftConstraint.refId;
			} else {
				// No alternative defined; disregard constraint
				this.leftConstraint.value = 0;
				this.leftConstraint.active = false;
			}
		}
		if (this.topConstraint.active && (this.topConstraint.refId == oldId)) {
			if (topConstraint.active) {
				this.topConstraint.refId = topConstraint.refId;
			} else {
				// No alternative defined; disregard constraint
				this.topConstraint.value = 0;
				this.topConstraint.active = false;
			}
		}

	}

	/** Retrieve size/position of the widget relative to its container. */
	public final void getBounds(Rect bounds) {
		// Container-relative; paintSelf and refreshBounds add the container's content origin.
		bounds.origin.x = offsetX;
		bounds.origin.y = offsetY;
		bounds.size.x = width;
		bounds.size.y = height;
	}

	/** Mark the widget's area on the display as needing a repaint. */
	public void refreshBounds() {
		Rect bounds = new Rect();

		(containerWidget == null ? parentWidget : containerWidget).getContentBounds(bounds);
		display.markDirty(bounds.origin.x + offsetX, bounds.origin.y + offsetY, width, height);
	}

	/** Return true if the widget's area on the display needs repainting. */
	public boolean isInside() {
		Rect bounds = new Rect();
		(containerWidget == null ? parentWidget : containerWidget).getContentBounds(bounds);
		return display.isDirty(bounds.origin.x + offsetX, bounds.origin.y + offsetY, width, height);
	}

	/** Returns the type of the current widget. */
	public final int getTypeId() {
		return type;
	}

	/** Returns the sub type of the current widget. */
	public final int getSubTypeId() {
		return subType;
	}

	/** Return true if the widget can receive events. */
	public final boolean isEnabled() {
		return enabled;
	}

	/** Return true if the widget is able to receive focus. */
	public boolean isFocusable() {
		return true;
	}

	/**
	 * Shows or hides the widget's highlight; highlighting notifies the container and scrolls the widget into view.
	 */
	public void setShown(boolean isActive) {
		// If the widget is being highlighted, ensure that it is visible
		if (isActive) {
			// Highlighting sends CANCEL carrying this widget's type to the container, or to the
			// root when not enclosed. Scrolling into view happens only inside a container.
			ControlEvent event = new ControlEvent();
			event.type = ControlType.CANCEL;
			event.value = type;
			(containerWidget == null ? parentWidget : containerWidget).dispatchCommand(event);
			if (containerWidget != null) {
				containerWidget.scrollIntoView(offsetX, offsetY, width, height);
			}
		}

		// The area is marked dirty on both highlight and unhighlight.
		refreshBounds();
		focused = isActive;
	}

	/**
	 * Returns true if the widget currently shown.
	 */
	public final boolean isShown() {
		return focused;
	}

	/**
	 * Returns the identifier of the child with the specified index.
	 */
	final int getChildId(int index) {
		return childIds[index];
	}

	/**
	 * Returns the array of child form widget identifiers.
	 */
	public final int[] getChildIds() {
		// Returns the live array; writes by the caller change this widget's child ids.
		return childIds;
	}

	/** Establish the alignment for any text drawn in the label. */
	protected void setStyleFlags(int newFlags) {
		styleFlags = newFlags;
		refreshBounds();
	}

	/**
	 * Returns the alignment for any text drawn in the label.
	 */
	final int getStyleFlags() {
		return styleFlags;
	}

	/** Sets the current display label. */
	protected void setCaption(String newCaption) {
		// Does not mark the area for repaint, unlike setStyleFlags; the same holds for
		// replaceCaption.
		caption = newCaption;
	}

	/**
	 * Replace text in the current display label.
	 */
	protected void replaceCaption(String oldCaption, String newCaption) {
		caption = Platform.replace(caption, oldCaption, newCaption);
	}

	/**
	 * Repaints the widget content to the back buffer at the specified offset.
	 */
	protected abstract void paintContent(Rect bounds, int opacity);

	/** Repaints the widget focus overlay to the back buffer at the specified offset. */
	protected void paintOverlay(Rect bounds, int opacity) {
		if (display.isDirty(bounds)) {
			// Drawn only where the display is dirty.
			display.drawRect(bounds, 0, rank, zPos);
		}
	}

	/** Returns true if the widget is visible. */
	public final boolean isVisible() {
		return visible;
	}

	/** Set visibility of a widget. */
	public final void setVisible(boolean isVisible) {
		// Visibility does not change the area, so marking it after the change covers both showing
		// and hiding.
		visible = isVisible;
		refreshBounds();
	}

	protected ResultCode loadVisible(Preferences preferences) {
		// Restores the flag without marking the area for repaint.
		visible = preferences.getBoolean("visible", visible, true);
		return ResultCode.OK;
	}

}
