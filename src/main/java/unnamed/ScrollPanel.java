/*
 * Holds child widgets, lays them out inside an optional border and title strip, and can scroll
 * that content vertically with dragging, momentum and a spring-back when the content is pulled
 * past either end. resolveParent and setSize feed recalcConstraints, which works out the content
 * area and the scroll extent from the children's bounds. update advances momentum and animation
 * once per tick, handleInput and handleVisibility route pointer and key events, and paintContent
 * draws background, border, caption, the clipped children and the slider. readGadgets builds the
 * child widgets from a binary record stream and recurses for nested panels, while focus navigation
 * runs only on a panel that holds a defaultHandler.
 */
package unnamed;

import java.util.Enumeration;

public final class ScrollPanel extends FormWidget
{
	/**
	 * Order matters here: children get input in list order with the first HANDLED result winning,
	 * and they are painted in list order, so later entries are drawn over earlier ones.
	 */
	MoveList children = new MoveList();

	/**
	 * Set only by the constructor, and only when this panel has no containerWidget. When it is
	 * non-null, handleVisibility does focus navigation instead of scrolling, and the upward walks
	 * in dispatchAction and dispatchCommand stop at this panel.
	 */
	private FormScreen defaultHandler = null;

	/**
	 * The widget that currently has focus. select finds it with a recursive search, so it can sit
	 * inside a nested panel rather than being a direct child.
	 */
	FormWidget selectedChild = null;

	/**
	 * Width taken from the entity or setSize; recalcConstraints copies it into width without
	 * changes.
	 */
	private int requestedWidth;

	/**
	 * The sentinel 0xFFFF means automatic height: recalcConstraints then fits the height to the
	 * children, and isHidden reports true.
	 */
	private int requestedHeight;

	/**
	 * Absolute y where the area below the title strip begins; paintContent subtracts offsetY from
	 * it to get the title height.
	 */
	private int contentTop;

	/**
	 * Copy of contentWidth kept after layout; readCommon uses it to resolve the centre and
	 * far-edge anchors of child positions.
	 */
	private int innerWidth;

	private int innerHeight;

	/**
	 * Eight image ids, laid out by paintContent as top-left, top edge, top-right, right edge,
	 * bottom-right, bottom edge, bottom-left and left edge; index 0 equal to 0xFFFF turns the
	 * border off.
	 */
	private int[] borderImages = new int[8];

	private int borderAlpha;

	private int backgroundColor;

	private int backgroundAlpha;

	private int imageId;

	private int imageAlpha;

	private int textId;

	/**
	 * Pointer y at the last press, move or release; each drag delta is measured from it.
	 */
	private int lastPointerY;

	/**
	 * Becomes true once a drag passes the 20-pixel threshold and stays true until release, leave
	 * or a new press.
	 */
	private boolean dragMoved;

	private boolean scrollable;

	private boolean pressed;

	/**
	 * Inset of the content area from the panel's top-left corner, made up of border and title
	 * sizes.
	 */
	private int contentOffsetX;

	private int contentOffsetY;

	/**
	 * Visible content size, which is the panel size minus border and title.
	 */
	private int contentWidth;

	private int contentHeight;

	/**
	 * origin.y is the scroll offset: 0 at the top and negative as content moves up. size holds the
	 * far edges of the children's extent, so it is the total scrollable content size.
	 */
	private Rect scrollBounds = new Rect();

	/**
	 * Clock value at the end of the previous update; update takes the elapsed time from it.
	 */
	private int lastTick;

	/**
	 * Clock value of the last press, release or velocity sample; drag velocity divides by the time
	 * since then.
	 */
	private int dragTime;

	/**
	 * Scroll speed in fixed point, 256 times pixels per clock unit: a drag sets it to delta<<8 /
	 * elapsed, and update moves by velocity*elapsed>>8.
	 */
	private int velocity;

	/**
	 * Time spent in the spring-back animation: 0 to 10 is the ramp phase, 10 to 50 the decay
	 * phase, and 50 means finish on the next tick.
	 */
	private int animFrame;

	private boolean animating;

	/**
	 * Velocity when the spring started; together with animTargetVelocity it fixes the whole curve.
	 */
	private int animStartVelocity;

	private int animTargetVelocity;

	/**
	 * Scroll offset when the spring started; its sign picks which bound the animation snaps to at
	 * the end.
	 */
	private int animStartOffset;

	private int sliderColor;

	/**
	 * Slider position relative to the panel; update recomputes sliderY each tick, and paintContent
	 * converts it to screen space.
	 */
	private int sliderX;

	private int sliderY;

	private int sliderHeight;

	/**
	 * Slider opacity, which update moves between 80 when idle and 160 while scrolling, in steps of
	 * 40.
	 */
	private int sliderAlpha;

	public ScrollPanel(Game owner)
	{
		// The sentinel 0xFFFF set on the image, text and size fields below means unset; a panel
		// without an entity therefore has no border, no caption and automatic width and height.
		super(owner);
		this.setTypeId(1005);
		this.setTypeName("gdtHndlr");
		this.contentTop = 0;
		this.innerWidth = 0;
		this.innerHeight = 0;

		for(int i = 0; i < 8; ++i)
		{
			this.borderImages[i] = '\uffff';
		}

		this.borderAlpha = 0;
		this.backgroundColor = 0;
		this.backgroundAlpha = 0;
		this.imageId = '\uffff';
		this.imageAlpha = 0;
		this.textId = '\uffff';
		this.requestedWidth = '\uffff';
		this.requestedHeight = '\uffff';
		this.enabled = false;
		this.defaultHandler = null;
		// With a null entity only the base resolution and recalcConstraints run, so the default
		// layout is computed right away.
		this.resolveParent((Entity) null);
		// Only a panel with no container gets the form handler, which makes it the end point of
		// dispatchAction and dispatchCommand.
		if(this.containerWidget == null)
		{
			this.defaultHandler = (FormScreen) this.getForm(1002);
		}

	}

	public final void attach(Game owner)
	{
		// The base attach runs first, then each existing child is re-attached with this panel as
		// its owner, so the whole subtree follows the new owner.
		super.attach(owner);
		if(this.children != null)
		{
			int count = this.children.size();

			for(int i = 0; i < count; ++i)
			{
				((FormWidget) this.children.elementAt(i)).attach(this);
			}
		}

	}

	public final ResultCode resolveParent(Entity entity)
	{
		ResultCode result;
		// An error from the base resolution is returned at once, without copying fields or
		// recalculating.
		if((result = super.resolveParent(entity)).isError())
		{
			return result;
		}
		else
		{
			// A non-null entity must be a PanelEntity, because of the cast further down.
			if(entity != null)
			{
				this.type = entity.level;
				this.leftConstraint = entity.primary;
				this.topConstraint = entity.secondary;
				this.xPos = entity.xPos;
				this.yPos = entity.yPos;
				this.zPos = entity.zPos;
				this.rank = entity.rank;
				// The four bounds values of the entity are neighbour gadget ids; handleVisibility
				// later follows them through getChildId(direction).
				this.childIds[0] = entity.bounds[0];
				this.childIds[1] = entity.bounds[1];
				this.childIds[2] = entity.bounds[2];
				this.childIds[3] = entity.bounds[3];
				PanelEntity panel = (PanelEntity) entity;

				for(int i = 0; i < 8; ++i)
				{
					this.borderImages[i] = panel.borderImages[i];
				}

				this.borderAlpha = panel.borderAlpha;
				this.imageId = panel.imageId;
				this.imageAlpha = panel.imageAlpha;
				this.textId = panel.textId;
				this.backgroundColor = panel.backgroundColor;
				this.backgroundAlpha = panel.backgroundAlpha;
				this.setSize(panel.width, panel.height);
				String text;
				// The caption is set only when a title font image, a positive title alpha and a
				// text id are all present and the string resolves.
				if(this.imageId != '\uffff' && this.imageAlpha > 0 && this.textId != '\uffff' && (text = this.resources.getString(this.textId)) != null)
				{
					super.setCaption(text);
				}
			}

			// Runs even for a null entity, so offsets and content size always match the current
			// constraints.
			this.recalcConstraints();
			return ResultCode.OK;
		}
	}

	public final void setSize(int newWidth, int newHeight)
	{
		// Both values are stored raw; passing 0xFFFF as the height switches to automatic height on
		// the next layout.
		this.requestedWidth = newWidth;
		this.requestedHeight = newHeight;
		this.recalcConstraints();
	}

	public final void resizeBy(int dx, int dy)
	{
		// Only the height changes; the new size is laid out, and then refreshBounds runs on the
		// base class.
		this.requestedHeight += dy;
		this.recalcConstraints();
		this.refreshBounds();
	}

	public final ScrollPanel getRoot()
	{
		ScrollPanel panel;
		// Follows containerWidget links up to the outermost panel; for a top-level panel it
		// returns the panel itself.
		for(panel = this; panel.containerWidget != null; panel = panel.containerWidget)
		{
		}

		return panel;
	}

	public final ResultCode addChild(Entity entity, FormWidget widget)
	{
		widget.getObjectName().equals("gdtKybd");
		// The widget is attached before resolveParent so that it can use this panel while
		// resolving. It is added to children only when resolution succeeds, so a failed widget is
		// attached but never laid out, painted or given input.
		widget.attach(this);
		ResultCode result;
		if(!(result = widget.resolveParent(entity)).isError())
		{
			this.children.addElement(widget);
		}

		return result;
	}

	public final ResultCode removeChild(int id)
	{
		ResultCode result = ResultCode.IGNORED;
		FormWidget widget;
		// Only direct children are searched here; nested panels are searched afterwards, one by
		// one.
		if((widget = this.findChild(id, false)) != null)
		{
			ScrollPanel root = this.parentWidget;
			int widgetId = widget.getTypeId();
			// If the removed widget holds the focus, the focus moves to the next enabled gadget
			// after it in depth-first order, or to null when none follows. This search runs before
			// removal, so the removed widget can still be found as the marker.
			if(root.defaultHandler != null && root.selectedChild != null && widgetId == root.selectedChild.getTypeId())
			{
				root.selectedChild = root.findChildFlagged(widgetId, (Boolean) null);
			}

			this.children.removeElement(widget);
			int[] ids = widget.getChildIds();
			Pool left = widget.leftConstraint;
			Pool top = widget.topConstraint;
			// After removal, the removed widget's id, neighbour links and constraints go to the
			// whole tree, so gadgets that pointed at it can be relinked.
			this.parentWidget.remapChildIds(widget.getTypeId(), ids, left, top);
			result = ResultCode.OK;
		}
		else
		{
			Enumeration enumeration = this.children.elements();

			while(enumeration.hasMoreElements())
			{
				FormWidget child;
				// Recursion stops at the first nested panel that reports OK. Otherwise the result
				// of the last nested attempt is returned, or IGNORED when there are none.
				if((child = (FormWidget) enumeration.nextElement()).getGadgetType() == 1005 && (result = ((ScrollPanel) child).removeChild(id)) == ResultCode.OK)
				{
					return result;
				}
			}
		}

		return result;
	}

	/**
	 * Handles a key event. A key-down of one of the listed keys means navigation on a panel with a
	 * handler, or quarter-page scrolling on a scrollable panel; any other key, or any key-up, is
	 * offered to each child until one returns HANDLED.
	 */
	public final ResultCode handleVisibility(int key, boolean down)
	{
		ResultCode result = ResultCode.IGNORED;
		if(down && (key == 57345 || key == 57346 || key == 57347 || key == 57348 || key == 13 || key == 9 || key == 65533))
		{
			if(this.defaultHandler != null)
			{
				ResultCode navResult = ResultCode.IGNORED;
				// The focused widget gets the key first. Navigation happens only when it does not
				// handle the key and the key is not 13, which always stays with the focused
				// widget.
				if(this.selectedChild != null && (navResult = this.selectedChild.handleVisibility(key, down)) != ResultCode.HANDLED && key != 13)
				{
					int direction = 0;
					FormWidget target = this.selectedChild;
					// Each of the four keys picks a neighbour slot from 0 to 3; keys 9 and 65533
					// keep direction 0.
					switch(key)
					{
					case 57345:
						direction = 0;
						break;
					case 57346:
						direction = 2;
						break;
					case 57347:
						direction = 3;
						break;
					case 57348:
						direction = 1;
						break;
					default:
						break;
					}

					// follow the neighbour links until a visible, focusable gadget is reached
					int nextId;
					do
					{
						// A link to an id that is not in this tree ends the walk as if there were
						// no link.
						if((nextId = target.getChildId(direction)) != '\uffff' && (target = this.findChild(nextId, true)) == null)
						{
							nextId = '\uffff';
						}
					} while(target != this.selectedChild && nextId != '\uffff' && (!target.isFocusable() || !target.isVisible()));

					// The walk ends at a focusable, visible gadget, at a missing link, or back at
					// the starting widget, and in that last case select simply focuses it again.
					if(nextId != '\uffff')
					{
						this.select(nextId);
						navResult = ResultCode.HANDLED;
					}
				}

				result = navResult;
			}
			else if(this.scrollable)
			{
				// minOffset is the most negative offset allowed. With content 500 high and a view
				// 200 high it is -300; when the content fits, it is 0 and nothing can scroll.
				int minOffset = this.scrollBounds.size.y > this.contentHeight ? this.contentHeight - this.scrollBounds.size.y : 0;
				if(key == 57345 && this.scrollBounds.origin.y < 0)
				{
					// Steps a quarter of the view height toward the top and clamps at 0: with
					// contentHeight 200 and an offset of -30, it goes to 20 and is clamped to 0.
					this.scrollBounds.origin.y += this.contentHeight / 4;
					if(this.scrollBounds.origin.y > 0)
					{
						this.scrollBounds.origin.y = 0;
					}

					this.syncLayout();
					result = ResultCode.HANDLED;
				}
				else if(key == 57346 && this.scrollBounds.origin.y > minOffset)
				{
					// Steps a quarter of the view height toward the bottom and clamps at
					// minOffset.
					this.scrollBounds.origin.y -= this.contentHeight / 4;
					if(this.scrollBounds.origin.y < minOffset)
					{
						this.scrollBounds.origin.y = minOffset;
					}

					this.syncLayout();
					result = ResultCode.HANDLED;
				}
			}
		}
		else
		{
			int count = this.children.size();

			for(int i = 0; i < count; ++i)
			{
				if((result = ((FormWidget) this.children.elementAt(i)).handleVisibility(key, down)) == ResultCode.HANDLED)
				{
					return result;
				}
			}
		}

		return result;
	}

	public final ResultCode handleInput(PointerAction action, int pointerX, int pointerY)
	{
		ResultCode result = ResultCode.IGNORED;
		boolean passToChildren = true;
		// A pointer outside the panel's rectangle (edges inclusive) while a drag is under way, or
		// on any scrollable panel, clears the press state and ignores the event, and children do
		// not see it.
		if((this.pressed && this.dragMoved || this.scrollable) && (pointerX < this.offsetX || pointerX > this.offsetX + this.width || pointerY < this.offsetY || pointerY > this.offsetY + this.height))
		{
			this.pressed = false;
			this.dragMoved = false;
			return result;
		}

		if(this.scrollable)
		{
			// overscroll is the distance back into range: positive past the bottom and negative
			// past the top. With minOffset -300 and an offset of -340 it is 40.
			int minOffset = this.scrollBounds.size.y > this.contentHeight ? this.contentHeight - this.scrollBounds.size.y : 0;
			int overscroll = 0;
			if(this.scrollBounds.origin.y < minOffset)
			{
				overscroll = minOffset - this.scrollBounds.origin.y;
			}
			else if(this.scrollBounds.origin.y > 0)
			{
				overscroll = -this.scrollBounds.origin.y;
			}

			if(action != PointerAction.PRESSED && action != PointerAction.REPRESSED)
			{
				if(action != PointerAction.DRAGGED && action != PointerAction.REDRAGGED)
				{
					if(action == PointerAction.RELEASED || action == PointerAction.RELEASED)
					{
						// A release that ends a real drag is kept from the children, so the drag
						// does not also count as a tap on a child.
						this.lastPointerY = pointerY;
						this.pressed = false;
						if(this.dragMoved)
						{
							passToChildren = false;
						}

						this.dragMoved = false;
						this.dragTime = Clock.now();
						this.syncLayout();
					}
				}
				else
				{
					int delta = pointerY - this.lastPointerY;
					// Movement below 20 pixels is not yet a drag and passes through to the
					// children unchanged.
					if(Math.abs(delta) >= 20 || this.dragMoved)
					{
						if(!this.dragMoved)
						{
							// a drag starts: children lose the pointer
							int count = this.children.size();

							// On the first drag move, children are sent CANCELLED in content
							// coordinates, and this stops at the first child whose result is not
							// IGNORED.
							for(int i = 0; i < count && result == ResultCode.IGNORED; ++i)
							{
								result = ((FormWidget) this.children.elementAt(i)).handleInput(PointerAction.CANCELLED, pointerX - this.offsetX - this.contentOffsetX - this.scrollBounds.origin.x, pointerY - this.offsetY - this.contentOffsetY - this.scrollBounds.origin.y);
							}
						}

						if(overscroll != 0)
						{
							int remaining;
							// Resistance while overscrolled: the delta is scaled by the remaining
							// room over twice the content size. With size 400, overscroll 100 and
							// a delta of 20, it becomes 20*300/800 = 7; no room left means no
							// movement.
							if((remaining = this.scrollBounds.size.y - Math.abs(overscroll)) > 0)
							{
								delta = delta * remaining / (this.scrollBounds.size.y << 1);
							}
							else
							{
								delta = 0;
							}
						}

						this.dragMoved = true;
						this.scrollBounds.origin.y += delta;
						this.lastPointerY = pointerY;
						this.syncLayout();
						passToChildren = false;
						int now;
						// Velocity is sampled only when the clock has moved, which avoids dividing
						// by zero. A delta of 10 over 5 units gives 2560/5 = 512, which is 2
						// pixels per unit.
						if((now = Clock.now()) > this.dragTime)
						{
							int elapsed = now - this.dragTime;
							this.velocity = delta << 8;
							this.velocity /= elapsed;
							this.dragTime = now;
						}
					}
				}
			}
			else
			{
				// A press stops momentum and any spring animation, and pulls an overscrolled
				// offset straight back into range.
				this.lastPointerY = pointerY;
				this.pressed = true;
				this.dragMoved = false;
				this.dragTime = Clock.now();
				this.velocity = 0;
				this.animFrame = 0;
				this.animating = false;
				if(overscroll != 0)
				{
					this.scrollBounds.origin.y += overscroll;
					this.syncLayout();
				}
			}
		}

		if(passToChildren)
		{
			int count = this.children.size();

			for(int i = 0; i < count; ++i)
			{
				FormWidget child;
				// Only visible, focusable children are offered the event, in content coordinates
				// shifted by the vertical scroll; the first child returning HANDLED ends the loop.
				if((child = (FormWidget) this.children.elementAt(i)).isVisible() && child.isFocusable() && (result = child.handleInput(action, pointerX - this.offsetX - this.contentOffsetX, pointerY - this.offsetY - this.contentOffsetY - this.scrollBounds.origin.y)) == ResultCode.HANDLED)
				{
					return result;
				}
			}
		}

		return result;
	}

	public final void update()
	{
		int now = Clock.now();
		if(this.scrollable)
		{
			if(!this.pressed)
			{
				int elapsed;
				// The step is capped at 20 clock units, so a long pause between ticks cannot throw
				// the scroll far.
				if((elapsed = now - this.lastTick) > 20)
				{
					elapsed = 20;
				}

				int minOffset = this.scrollBounds.size.y > this.contentHeight ? this.contentHeight - this.scrollBounds.size.y : 0;
				int overscroll = 0;
				if(this.scrollBounds.origin.y < minOffset)
				{
					overscroll = minOffset - this.scrollBounds.origin.y;
				}
				else if(this.scrollBounds.origin.y > 0)
				{
					overscroll = -this.scrollBounds.origin.y;
				}

				// scrolled past an end: start the spring-back animation
				if(overscroll != 0 && !this.animating)
				{
					this.animFrame = 0;
					this.animating = true;
					// Target velocity is (overscroll*512 - velocity*10)/50. From rest with an
					// overscroll of 40 it is 20480/50 = 409, and the two phases then cover (409*10
					// + 409*40)>>9 = 39 pixels before the final snap.
					int target = ((overscroll << 9) - this.velocity * 10) / 50;
					this.animStartVelocity = this.velocity;
					this.animTargetVelocity = target;
					this.animStartOffset = this.scrollBounds.origin.y;
				}

				int offset = this.scrollBounds.origin.y;
				if(this.animating)
				{
					// Ramp phase: velocity moves linearly from the start value to the target over
					// 10 units. The offset adds the average velocity times time, where >>9 divides
					// by 256 for the fixed point and by 2 for the average.
					if(this.animFrame < 10)
					{
						this.animFrame += elapsed;
						if(this.animFrame >= 10)
						{
							this.velocity = this.animTargetVelocity;
							elapsed -= this.animFrame - 10;
							this.animFrame = 10;
						}
						else
						{
							this.velocity = this.animStartVelocity + (this.animTargetVelocity - this.animStartVelocity) * this.animFrame / 10;
						}

						offset = this.animStartOffset + ((this.velocity + this.animStartVelocity) * this.animFrame >> 9);
					}
					else if(this.animFrame < 50)
					{
						this.animFrame += elapsed;
						if(this.animFrame >= 50)
						{
							this.velocity = 0;
							elapsed = this.animFrame - 50;
							this.animFrame = 50;
						}
						else
						{
							this.velocity = this.animTargetVelocity - this.animTargetVelocity * (this.animFrame - 10) / 40;
						}

						offset = this.animStartOffset + ((this.animTargetVelocity + this.animStartVelocity) * 10 + (this.animTargetVelocity + this.velocity) * (this.animFrame - 10) >> 9);
					}
					else
					{
						// Once both phases are done, the offset snaps exactly to 0 when the spring
						// began past the top, or to minOffset otherwise, which removes any
						// rounding left over from the shifts.
						this.scrollBounds.origin.y = this.animStartOffset > 0 ? 0 : minOffset;
						this.velocity = 0;
						this.animStartVelocity = 0;
						this.animTargetVelocity = 0;
						this.animStartOffset = 0;
						this.animFrame = 0;
						this.animating = false;
						this.syncLayout();
					}
				}

				if(this.animating)
				{
					this.scrollBounds.origin.y = offset;
					this.syncLayout();
				}
				else if(this.velocity != 0)
				{
					// Momentum with friction: at velocity 512 and a 16-unit step the content moves
					// 32 pixels and velocity halves to 256. On the next step it moves 16, and
					// since 256 < 16*32 the velocity drops to 0.
					this.scrollBounds.origin.y += this.velocity * elapsed >> 8;
					this.syncLayout();
					if(Math.abs(this.velocity) < elapsed * 32)
					{
						this.velocity = 0;
					}
					else
					{
						this.velocity -= this.velocity * elapsed / 32;
					}
				}
			}

			// The slider position is measured from below the top border, so the border height is
			// added to the scroll offset.
			int scrollTop = this.scrollBounds.origin.y;
			if(this.borderImages[0] != '\uffff')
			{
				scrollTop += BoardView.getEntryHeight(this.borderImages[0]);
			}

			if(this.scrollBounds.size.y != 0)
			{
				// The slider is as tall as the view's share of the content: a view 200 high over
				// content 800 high gives a slider 50 pixels tall.
				this.sliderHeight = this.contentHeight * this.contentHeight / this.scrollBounds.size.y;
				this.sliderY = (this.contentOffsetY - scrollTop) * this.contentHeight / this.scrollBounds.size.y;
				// The slider fades toward 80 while scrolling is idle and brightens toward 160
				// while moving or dragging, 40 per tick.
				if(this.velocity == 0 && !this.dragMoved)
				{
					if(this.sliderAlpha > 80)
					{
						if(this.sliderAlpha < 80)
						{
							this.sliderAlpha = 80;
						}
						else
						{
							this.sliderAlpha -= 40;
						}
					}
				}
				else if(this.sliderAlpha < 160)
				{
					this.sliderAlpha += 40;
				}
			}
		}
		else if(this.scrollBounds.origin.y != 0)
		{
			this.scrollBounds.origin.y = 0;
			this.velocity = 0;
			this.animStartVelocity = 0;
			this.animTargetVelocity = 0;
			this.animFrame = 0;
			this.animating = false;
			this.syncLayout();
		}

		// Updated on every call, including non-scrollable ones, so elapsed always covers just one
		// tick.
		this.lastTick = now;
		int count = this.children.size();

		for(int i = 0; i < count; ++i)
		{
			((FormWidget) this.children.elementAt(i)).update();
		}

	}

	/**
	 * Builds a fresh rectangle from toScreenBounds and marks it dirty on the display, so the panel
	 * is redrawn on the next paint.
	 */
	private void syncLayout()
	{
		Rect bounds = new Rect();
		this.toScreenBounds(bounds);
		this.display.markDirty(bounds.origin.x, bounds.origin.y, bounds.size.x, bounds.size.y);
	}

	public final void startScroll(boolean enable, int color)
	{
		this.scrollable = enable;
		// Layout is recalculated before the slider is placed, because sliderX depends on the
		// current content offset and width; the slider sits just right of the content area.
		this.recalcConstraints();
		if(this.scrollable)
		{
			this.sliderColor = color;
			this.sliderX = this.contentOffsetX + this.contentWidth;
			this.sliderAlpha = 80;
		}
		else
		{
			// Turning scrolling off puts the content back at the top, stops all motion and hides
			// the slider.
			this.scrollBounds.origin.y = 0;
			this.velocity = 0;
			this.animStartVelocity = 0;
			this.animTargetVelocity = 0;
			this.animFrame = 0;
			this.animating = false;
			this.sliderAlpha = 0;
			this.syncLayout();
		}
	}

	public final void paintContent(Rect frame, int alpha)
	{
		// Background, border and caption are drawn only when isInside holds; children and the
		// slider are drawn either way.
		if(this.isInside())
		{
			if(this.backgroundAlpha > 0)
			{
				// Opacity is scaled by the paint alpha over 255: a background alpha of 128 painted
				// at alpha 128 fills at 64.
				int fillAlpha = this.backgroundAlpha * alpha / 255;
				int left = frame.origin.x + this.contentOffsetX;
				int top = frame.origin.y + this.contentOffsetY;
				if(this.display.isDirty(left, top, this.contentWidth, this.contentHeight))
				{
					this.display.drawBlock(left, top, this.contentWidth, this.contentHeight, 0, fillAlpha, this.backgroundColor);
				}
			}

			if(this.borderAlpha > 0 && this.borderImages[0] != '\uffff')
			{
				int edgeAlpha = this.borderAlpha * alpha / 255;
				// Edge tiles advance by the width of the top-edge image and the height of the
				// right-edge image.
				int stepX = BoardView.getEntryWidth(this.borderImages[1]);
				int stepY = BoardView.getEntryHeight(this.borderImages[3]);
				int leftWidth = BoardView.getEntryWidth(this.borderImages[0]);
				int rightWidth = BoardView.getEntryWidth(this.borderImages[3]);
				int topHeight = BoardView.getEntryHeight(this.borderImages[1]);
				int bottomHeight = BoardView.getEntryHeight(this.borderImages[5]);
				int left = frame.origin.x;
				// The border starts below the title strip, at contentTop minus offsetY from the
				// frame's top.
				int top = frame.origin.y + (this.contentTop - this.offsetY);
				int innerLeft = frame.origin.x + leftWidth;
				int right = frame.origin.x + frame.size.x - rightWidth;
				int innerTop = frame.origin.y + (this.contentTop - this.offsetY) + topHeight;
				int bottom = frame.origin.y + frame.size.y - bottomHeight;
				int spanX = right - innerLeft;
				int spanY = bottom - innerTop;
				// The four corners are drawn every time, while the tiled edges below are redrawn
				// only when their strips are dirty.
				this.display.drawEntryAt(this.borderImages[0], left, top, 0, edgeAlpha);
				this.display.drawEntryAt(this.borderImages[6], left, bottom, 0, edgeAlpha);
				this.display.drawEntryAt(this.borderImages[2], right, top, 0, edgeAlpha);
				this.display.drawEntryAt(this.borderImages[4], right, bottom, 0, edgeAlpha);
				if(this.display.isDirty(innerLeft, top, spanX, topHeight) || this.display.isDirty(innerLeft, bottom, spanX, bottomHeight))
				{
					// Edge tiles are clipped to the span between the corners, so the last tile
					// cannot spill over a corner.
					this.display.setClipRect(innerLeft, top, spanX, bottom + bottomHeight - top);

					for(int px = innerLeft; px < right; px += stepX)
					{
						this.display.drawEntryAt(this.borderImages[1], px, top, 0, edgeAlpha);
						this.display.drawEntryAt(this.borderImages[5], px, bottom, 0, edgeAlpha);
					}

					this.display.refreshClip();
				}

				if(this.display.isDirty(left, innerTop, leftWidth, spanY) || this.display.isDirty(right, innerTop, rightWidth, spanY))
				{
					this.display.setClipRect(left, innerTop, right + rightWidth - left, spanY);

					for(int py = innerTop; py < bottom; py += stepY)
					{
						this.display.drawEntryAt(this.borderImages[7], left, py, 0, edgeAlpha);
						this.display.drawEntryAt(this.borderImages[3], right, py, 0, edgeAlpha);
					}

					this.display.refreshClip();
				}
			}

			if(this.imageId != '\uffff' && this.imageAlpha > 0 && this.caption != null)
			{
				int textAlpha = this.imageAlpha * alpha / 255;
				int left = frame.origin.x;
				int top = frame.origin.y;
				int titleWidth = frame.size.x;
				// The caption goes into the title strip, whose height is the space between the
				// panel top and contentTop.
				int titleHeight = this.contentTop - this.offsetY;
				if(textAlpha > 0 && this.display.isDirty(left, top, titleWidth, titleHeight))
				{
					this.display.drawText(this.caption, this.imageId, left, top, 0, 0, textAlpha);
				}
			}
		}

		// While scrolling, children are clipped to the content area so that content scrolled out
		// of view is hidden.
		if(this.scrollable)
		{
			Rect bounds = new Rect();
			this.toScreenBounds(bounds);
			this.display.setClipRect(bounds.origin.x + this.contentOffsetX, bounds.origin.y + this.contentOffsetY, this.contentWidth, this.contentHeight);
		}

		int count = this.children.size();

		for(int i = 0; i < count; ++i)
		{
			FormWidget child;
			if((child = (FormWidget) this.children.elementAt(i)).isVisible())
			{
				child.paintSelf(alpha);
			}
		}

		if(this.scrollable)
		{
			this.display.refreshClip();
		}

		if(this.scrollable)
		{
			// The slider is drawn only when the content is taller than the view.
			if(this.scrollBounds.size.y > this.contentHeight)
			{
				int trackTop = this.contentOffsetY + frame.origin.y;
				// sliderY is turned into screen space and then clamped to the track, shortening
				// the slider when it runs past either end of the track.
				this.sliderY += frame.origin.y;
				if(this.sliderY < trackTop)
				{
					this.sliderHeight -= trackTop - this.sliderY;
					this.sliderY = trackTop;
				}
				else if(this.sliderY + this.sliderHeight > trackTop + this.contentHeight)
				{
					this.sliderHeight = trackTop + this.contentHeight - this.sliderY;
				}

				if(this.sliderHeight > this.contentHeight)
				{
					this.sliderHeight = this.contentHeight;
				}

				// Two blocks, 3 pixels wide at full height and 5 pixels wide shortened by 2, give
				// the slider narrow rounded-looking ends.
				this.display.drawBlock(frame.origin.x + this.sliderX + 1, this.sliderY, 3, this.sliderHeight, 0, this.sliderAlpha, this.sliderColor);
				this.display.drawBlock(frame.origin.x + this.sliderX, this.sliderY + 1, 5, this.sliderHeight - 2, 0, this.sliderAlpha, this.sliderColor);
			}
		}

	}

	/**
	 * The panel's screen origin is its container's content origin, which already includes the
	 * container's scroll offset, plus this panel's own offset.
	 */
	private Rect toScreenBounds(Rect bounds)
	{
		if(this.containerWidget == null)
		{
			// A top-level panel uses its parentWidget's content bounds unless it is its own
			// parentWidget, and in that case it starts from the origin with its own size.
			if(this != this.parentWidget)
			{
				this.parentWidget.getContentBounds(bounds);
			}
			else
			{
				bounds.origin.x = 0;
				bounds.origin.y = 0;
				bounds.size.x = this.width;
				bounds.size.y = this.height;
			}
		}
		else
		{
			this.containerWidget.getContentBounds(bounds);
		}

		bounds.origin.x += this.offsetX;
		bounds.origin.y += this.offsetY;
		return bounds;
	}

	public final Rect getContentBounds(Rect bounds)
	{
		this.toScreenBounds(bounds);
		// Adds the content inset and the scroll offset, so children placed in content coordinates
		// land where they appear on screen.
		bounds.origin.x += this.contentOffsetX + this.scrollBounds.origin.x;
		bounds.origin.y += this.contentOffsetY + this.scrollBounds.origin.y;
		bounds.size.x = this.contentWidth;
		// While scrolling, the content height is reported as 32767, so children are not limited by
		// the visible height.
		if(this.scrollable)
		{
			bounds.size.y = 32767;
		}

		return bounds;
	}

	final boolean isHidden()
	{
		// True exactly when the height is automatic.
		if(this.requestedHeight == '\uffff')
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public final ResultCode dispatchAction(Notification notification)
	{
		ScrollPanel panel;
		// Walks up containerWidget until a panel with a handler is found. There is no null check,
		// so such a panel must exist up the chain.
		for(panel = this; panel.defaultHandler == null; panel = panel.containerWidget)
		{
		}

		return panel.defaultHandler.handleCommand(notification);
	}

	final ResultCode dispatchCommand(ControlEvent event)
	{
		ScrollPanel panel;
		for(panel = this; panel.defaultHandler == null; panel = panel.containerWidget)
		{
		}

		return panel.defaultHandler.handleState(event);
	}

	public final void recalcConstraints()
	{
		super.recalcConstraints();
		this.width = this.requestedWidth;
		// Horizontal anchor: 1 centres the panel on the left constraint and 2 right-aligns it;
		// with a constraint of 100, width 60 and xPos 1, offsetX is 70.
		switch(this.xPos)
		{
		case 1:
			this.offsetX = this.leftConstraint.value - this.width / 2;
			break;
		case 2:
			this.offsetX = this.leftConstraint.value - this.width;
			break;
		default:
			this.offsetX = this.leftConstraint.value;
			break;
		}

		this.offsetY = this.topConstraint.value;
		// An automatic height first reaches to the bottom of the canvas; that value stands until
		// the fit-to-children step further down.
		if(this.requestedHeight == '\uffff')
		{
			this.height = this.display.getCanvasHeight() - this.offsetY;
		}
		else
		{
			this.height = this.requestedHeight;
		}

		this.contentTop = this.offsetY;
		this.contentOffsetX = 0;
		this.contentOffsetY = 0;
		this.contentWidth = this.width;
		this.contentHeight = this.height;
		// Border insets come from the top-left corner image for the left and top, and from the
		// bottom-right corner image for the right and bottom.
		if(this.borderAlpha > 0 && this.borderImages[0] != '\uffff')
		{
			int leftWidth = BoardView.getEntryWidth(this.borderImages[0]);
			int rightWidth = BoardView.getEntryWidth(this.borderImages[4]);
			int topHeight = BoardView.getEntryHeight(this.borderImages[0]);
			int bottomHeight = BoardView.getEntryHeight(this.borderImages[4]);
			this.contentOffsetX = leftWidth;
			this.contentWidth -= leftWidth + rightWidth;
			this.contentOffsetY = topHeight;
			this.contentHeight -= topHeight + bottomHeight;
		}

		if(this.imageId != '\uffff' && this.imageAlpha > 0 && this.caption != null)
		{
			int titleHeight = this.display.getFontLineHeight(this.imageId);
			this.contentTop += titleHeight;
			this.contentOffsetY += titleHeight;
			this.contentHeight -= titleHeight;
		}

		// Children are laid out before the extent is measured, so computeContentBounds sees their
		// new positions.
		int count = this.children.size();

		for(int i = 0; i < count; ++i)
		{
			((FormWidget) this.children.elementAt(i)).recalcConstraints();
		}

		Rect extent = new Rect();
		this.computeContentBounds(extent);
		// automatic height: fit the children
		if(this.requestedHeight == '\uffff')
		{
			// With automatic height the panel fits the children's far edge, then grows by the
			// border and title sizes.
			this.height = extent.origin.y + extent.size.y;
			this.contentHeight = this.height;
			if(this.borderAlpha > 0 && this.borderImages[0] != '\uffff')
			{
				this.height += BoardView.getEntryHeight(this.borderImages[0]) + BoardView.getEntryHeight(this.borderImages[4]);
			}

			if(this.imageId != '\uffff' && this.imageAlpha > 0 && this.caption != null)
			{
				this.height += this.display.getFontLineHeight(this.imageId);
			}

			// A top-level scrollable panel with automatic height is capped at the handler's clip
			// height, so any overflow scrolls instead of growing the panel.
			if(this.scrollable && this.parentWidget == this && this.defaultHandler != null && this.height > this.defaultHandler.regions.clip.size.y)
			{
				this.height = this.defaultHandler.regions.clip.size.y;
				this.contentHeight = this.height;
			}
		}

		this.innerWidth = this.contentWidth;
		this.innerHeight = this.contentHeight;
		// scrollBounds size becomes the children's far edges. origin.x is reset while origin.y is
		// kept, so the scroll position survives a relayout.
		this.scrollBounds.size.x = extent.size.x + extent.origin.x;
		this.scrollBounds.size.y = extent.size.y + extent.origin.y;
		this.scrollBounds.origin.x = 0;
	}

	/**
	 * Finds the smallest origins and the largest far edges of all children, then turns the far
	 * edges into sizes. Children at (10,20,30,40) and (50,5,10,10) give an origin of (10,5) and a
	 * size of (50,55). With no children, the passed rectangle's size is simply reduced by its
	 * origin.
	 */
	final void computeContentBounds(Rect bounds)
	{
		Enumeration enumeration;
		if((enumeration = this.children.elements()).hasMoreElements())
		{
			bounds.origin.x = 32767;
			bounds.origin.y = 32767;
			bounds.size.x = 0;
			bounds.size.y = 0;
		}

		while(enumeration.hasMoreElements())
		{
			FormWidget child = (FormWidget) enumeration.nextElement();
			Rect childBounds = new Rect();
			child.getBounds(childBounds);
			if(bounds.origin.x > childBounds.origin.x)
			{
				bounds.origin.x = childBounds.origin.x;
			}

			if(bounds.origin.y > childBounds.origin.y)
			{
				bounds.origin.y = childBounds.origin.y;
			}

			if(bounds.size.x < childBounds.origin.x + childBounds.size.x)
			{
				bounds.size.x = childBounds.origin.x + childBounds.size.x;
			}

			if(bounds.size.y < childBounds.origin.y + childBounds.size.y)
			{
				bounds.size.y = childBounds.origin.y + childBounds.size.y;
			}
		}

		bounds.size.x = bounds.size.x - bounds.origin.x;
		bounds.size.y = bounds.size.y - bounds.origin.y;
	}

	/**
	 * Scrolls the nearest scrollable panel at or above this one so that the rectangle, given in
	 * this panel's content coordinates, is visible. The rectangle is translated by each panel's
	 * content inset on the way up.
	 */
	public final void scrollIntoView(int rectX, int rectY, int rectWidth, int rectHeight)
	{
		ScrollPanel panel = this;

		while(true)
		{
			if(panel.scrollable)
			{
				// The old view is marked dirty before the offset changes.
				panel.syncLayout();
				// A rectangle above the view is aligned to the top. One below it is aligned to the
				// bottom: with a view 200 high at offset -100, a rectangle at y 280 with height 40
				// sets the offset to -120.
				if(rectY < -panel.scrollBounds.origin.y)
				{
					panel.scrollBounds.origin.y = -rectY;
					return;
				}

				if(rectY + rectHeight > -panel.scrollBounds.origin.y + panel.contentHeight)
				{
					panel.scrollBounds.origin.y = -(rectY + rectHeight - panel.contentHeight);
					return;
				}

				return;
			}

			if(panel.containerWidget == null)
			{
				break;
			}

			// A non-scrollable panel shorter than the canvas asks its container to reveal the
			// whole panel instead of the rectangle.
			if(panel.height < panel.display.getCanvasHeight())
			{
				panel.containerWidget.scrollIntoView(panel.offsetX, panel.offsetY, panel.width, panel.height);
				return;
			}

			ScrollPanel container = panel.containerWidget;
			int shiftedX = panel.contentOffsetX + rectX;
			rectY = panel.contentOffsetY + rectY;
			rectX = shiftedX;
			panel = container;
		}

	}

	final void updateSelection(int groupId, int selectedId)
	{
		int count = this.children.size();

		for(int i = 0; i < count; ++i)
		{
			FormWidget child;
			// Within the group, the widget with the selected id gets style flags 1 and every other
			// member gets 0. Nested panels are both checked as members and searched recursively.
			if((child = (FormWidget) this.children.elementAt(i)).getSubTypeId() == groupId)
			{
				child.setStyleFlags(child.getTypeId() == selectedId ? 1 : 0);
			}

			if(child.getGadgetType() == 1005)
			{
				((ScrollPanel) child).updateSelection(groupId, selectedId);
			}
		}

	}

	public final void select(int id)
	{
		FormWidget widget;
		// The sentinel selects the first enabled, visible gadget in depth-first order.
		if(id == '\uffff')
		{
			widget = this.findFirstSelectable();
		}
		else
		{
			widget = this.findChild(id, true);
		}

		// When no widget matches, the current selection is left unchanged.
		if(widget != null)
		{
			// The old selection is hidden before the new one is shown and stored, so only one
			// widget is shown as selected.
			if(this.selectedChild != null)
			{
				this.selectedChild.setShown(false);
			}

			widget.setShown(true);
			this.selectedChild = widget;
		}
	}

	public final int getSelectedId()
	{
		if(this.selectedChild != null)
		{
			return this.selectedChild.getTypeId();
		}
		else
		{
			// Returns the 0xFFFF sentinel when nothing is selected.
			return '\uffff';
		}
	}

	final void setItemValue(int id, int value)
	{
		FormWidget widget;
		if((widget = this.findChild(id, true)) != null)
		{
			widget.setStyleFlags(value);
		}

	}

	final void setItemText(int id, String text)
	{
		FormWidget widget;
		if((widget = this.findChild(id, true)) != null)
		{
			widget.setCaption(text);
		}

	}

	public final void setItemPair(int id, String first, String second)
	{
		FormWidget widget;
		if((widget = this.findChild(id, true)) != null)
		{
			widget.replaceCaption(first, second);
		}

	}

	final FormWidget findChild(int id, boolean recursive)
	{
		int count = this.children.size();

		for(int i = 0; i < count; ++i)
		{
			FormWidget child;
			// Depth-first: each child's own id is checked before its subtree, and earlier
			// siblings' subtrees are searched before later siblings.
			if((child = (FormWidget) this.children.elementAt(i)).getTypeId() == id)
			{
				return child;
			}

			FormWidget found;
			if(child.getGadgetType() == 1005 && recursive && (found = ((ScrollPanel) child).findChild(id, recursive)) != null)
			{
				return found;
			}
		}

		return null;
	}

	// returns the first enabled gadget after the one with the given id
	private FormWidget findChildFlagged(int id, Boolean passed)
	{
		// The Boolean is passed by value, so the flag a nested call sets is lost on return; the
		// findChild check below sets it again when the id was inside that subtree.
		if(passed == null)
		{
			passed = Boolean.FALSE;
		}

		int count = this.children.size();

		for(int i = 0; i < count; ++i)
		{
			FormWidget child;
			// Nested panels are only searched, never returned themselves.
			if((child = (FormWidget) this.children.elementAt(i)).getGadgetType() == 1005)
			{
				FormWidget found;
				if((found = ((ScrollPanel) child).findChildFlagged(id, passed)) != null)
				{
					return found;
				}

				if(passed == Boolean.FALSE && ((ScrollPanel) child).findChild(id, true) != null)
				{
					passed = Boolean.TRUE;
				}
			}
			else if(passed == Boolean.FALSE && child.getTypeId() == id)
			{
				passed = Boolean.TRUE;
			}
			else if(passed == Boolean.TRUE && child.isEnabled())
			{
				return child;
			}
		}

		return null;
	}

	private FormWidget findFirstSelectable()
	{
		// Depth-first search that returns the first non-panel child that is enabled and visible,
		// or null when there is none.
		int count = this.children.size();

		for(int i = 0; i < count; ++i)
		{
			FormWidget child;
			if((child = (FormWidget) this.children.elementAt(i)).getGadgetType() == 1005)
			{
				FormWidget found;
				if((found = ((ScrollPanel) child).findFirstSelectable()) != null)
				{
					return found;
				}
			}
			else if(child.isEnabled() && child.isVisible())
			{
				return child;
			}
		}

		return null;
	}

	final void remapChildIds(int id, int[] ids, Pool left, Pool top)
	{
		// Applied to this panel and then to every child, so relinking reaches the whole subtree.
		super.remapChildIds(id, ids, left, top);
		int count = this.children.size();

		for(int i = 0; i < count; ++i)
		{
			((FormWidget) this.children.elementAt(i)).remapChildIds(id, ids, left, top);
		}

	}

	protected final ResultCode loadVisible(Preferences prefs)
	{
		// The current selection and child count are read before loading; the stored values are
		// read through prefs alongside them.
		int selectedId = this.selectedChild != null ? this.selectedChild.getTypeId() : '\uffff';
		int count = this.children.size();
		ResultCode result;
		if((result = super.loadVisible(prefs)).isError())
		{
			return result;
		}
		else
		{
			int gadgetCount = prefs.getInt("gadetCount", count, 0);
			int savedSelection = prefs.getInt("selectedId", selectedId, '\uffff');
			this.caption = prefs.getString("m_text", this.caption, (String) null);
			// The stored gadget count must match the current number of children, otherwise nothing
			// more is loaded and BAD_REFERENCE is returned.
			if(gadgetCount != this.children.size())
			{
				return ResultCode.BAD_REFERENCE;
			}
			else
			{
				for(int i = 0; i < gadgetCount; ++i)
				{
					FormWidget child = (FormWidget) this.children.elementAt(i);
					// Each child has its own section keyed by its index, and the name stored there
					// must match the child's object name.
					String key = (new StringBuffer()).append("gdt-").append(i).toString();
					String childName = child.getObjectName();
					Preferences section;
					(section = prefs.open(key, 1)).setDepth(prefs.getDepth());
					String savedName;
					if((savedName = section.getString("name", childName, (String) null)) == null || !savedName.equals(child.getObjectName()))
					{
						return ResultCode.BAD_REFERENCE;
					}

					child.loadVisible(section);
					// Children are laid out again only at depth 0.
					if(prefs.getDepth() == 0)
					{
						child.recalcConstraints();
					}
				}

				// The selection is restored only after every child has loaded, so select can find
				// the gadget.
				if(savedSelection != '\uffff')
				{
					this.select(savedSelection);
				}

				return ResultCode.OK;
			}
		}
	}

	/**
	 * Reads count gadget records from the stream into this panel. Each record starts with a 2-byte
	 * value followed by a kind byte, and a nested panel reads its own records right after its
	 * header.
	 */
	public final void readGadgets(int count, ShortInputStream in, int entityY, int entityZ, int entityRank)
	{
		while(count > 0)
		{
			// peek at the gadget kind stored after the first two bytes
			in.mark(3);
			// Peeking with mark and reset leaves the stream at the start of the record, so each
			// reader parses the whole record, including the kind byte that readCommon skips.
			in.skip(2L);
			int kind = in.read();
			in.reset();
			switch(kind)
			{
			case 1:
			{
				short[] table = Game.app.cellSizes;
				ShapeInfo shape = new ShapeInfo();
				shape.yPos = entityY;
				shape.zPos = entityZ;
				shape.rank = entityRank;
				this.readCommon(in, shape, table);
				int nameId = in.readShort();
				shape.name = this.resources.getString(nameId);
				shape.values[0] = in.readShort();
				shape.values[1] = in.readShort();
				shape.values[2] = in.readShort();
				shape.valuesMode = in.read();
				shape.offsets[0] = in.readShort();
				shape.offsets[1] = in.readShort();
				shape.offsets[2] = in.readShort();
				shape.offsetsMode = in.read();
				shape.extents[0] = in.readShort();
				shape.extents[1] = in.readShort();
				shape.extents[2] = in.readShort();
				shape.extentsMode = in.read();
				shape.styleId = in.readShort();
				shape.imageId = in.readShort();
				// A stored value other than 0xFFFF is an index into the cell table and is replaced
				// by the table entry; 0xFFFF stays as the no-image sentinel. The same rule holds
				// for image ids throughout.
				if(shape.imageId != '\uffff')
				{
					shape.imageId = table[shape.imageId];
				}

				this.addChild(shape, new ShapeWidget(this));
				break;
			}
			case 2:
				// Kinds 2, 5, 6, 8, 9 and 10 throw RuntimeException and stop the load.
				throw new RuntimeException("AWFGadgetSliderbar not supported");
			case 3:
			{
				short[] table = Game.app.cellSizes;
				NamedInfo input = new NamedInfo();
				input.yPos = entityY;
				input.zPos = entityZ;
				input.rank = entityRank;
				this.readCommon(in, input, table);
				int textId = in.readShort();
				input.text = this.resources.getString(textId);
				int image;
				if((image = in.readShort()) != '\uffff')
				{
					input.imageId = table[image];
				}
				else
				{
					input.imageId = '\uffff';
				}

				int focusImage;
				if((focusImage = in.readShort()) != '\uffff')
				{
					input.focusImageId = table[focusImage];
				}
				else
				{
					input.focusImageId = '\uffff';
				}

				input.fontId = in.readShort();
				this.addChild(input, new ac(this));
				break;
			}
			case 4:
			{
				short[] table = Game.app.cellSizes;
				LabelInfo progress = new LabelInfo();
				progress.yPos = entityY;
				progress.zPos = entityZ;
				progress.rank = entityRank;
				this.readCommon(in, progress, table);
				int labelId = in.readShort();
				progress.label = this.resources.getString(labelId);
				progress.value = in.readShort();
				progress.barColors[0] = in.readShort();
				progress.barColors[1] = in.readShort();
				progress.barMode = in.read();
				progress.backColors[0] = in.readShort();
				progress.backColors[1] = in.readShort();
				progress.backMode = in.read();
				int minIndex;
				// A missing minimum index gives 0 instead of the sentinel.
				if((minIndex = in.readShort()) != '\uffff')
				{
					progress.minValue = table[minIndex];
				}
				else
				{
					progress.minValue = 0;
				}

				int barImage;
				if((barImage = in.readShort()) != '\uffff')
				{
					progress.barImageId = table[barImage];
				}
				else
				{
					progress.barImageId = '\uffff';
				}

				int backImage;
				if((backImage = in.readShort()) != '\uffff')
				{
					progress.backImageId = table[backImage];
				}
				else
				{
					progress.backImageId = '\uffff';
				}

				progress.fontId = in.readShort();
				progress.orientation = (byte) in.read();
				this.addChild(progress, new ProgressWidget(this));
				break;
			}
			case 5:
				throw new RuntimeException("AWFGadgetTextEntry not supported");
			case 6:
				throw new RuntimeException("AWFGadgetKeyboard not supported");
			case 7:
			{
				short[] table = Game.app.cellSizes;
				Tile snapshot = new Tile();
				snapshot.yPos = entityY;
				snapshot.zPos = entityZ;
				snapshot.rank = entityRank;
				this.readCommon(in, snapshot, table);
				snapshot.sourceId = in.readShort();
				snapshot.mode = in.read();
				snapshot.imageId = in.readShort();
				if(snapshot.imageId != '\uffff')
				{
					snapshot.imageId = table[snapshot.imageId];
				}

				snapshot.frameImageId = in.readShort();
				if(snapshot.frameImageId != '\uffff')
				{
					snapshot.frameImageId = table[snapshot.frameImageId];
				}

				this.addChild(snapshot, new aa(this));
				break;
			}
			case 8:
				throw new RuntimeException("AWFGadgetURL not supported");
			case 9:
				throw new RuntimeException("AWFGadgetURL not supported");
			case 10:
				throw new RuntimeException("AWFGadgetTimer not supported");
			case 11:
			{
				short[] table = Game.app.cellSizes;
				TextBoxEntity textBox = new TextBoxEntity();
				textBox.yPos = entityY;
				textBox.zPos = entityZ;
				textBox.rank = entityRank;
				this.readCommon(in, textBox, table);
				int textId = in.readShort();
				this.resources.getString(textId);
				textBox.text = this.resources.getString(textId);
				int image;
				if((image = in.readShort()) != '\uffff')
				{
					textBox.imageId = table[image];
				}
				else
				{
					textBox.imageId = '\uffff';
				}

				int focusImage;
				if((focusImage = in.readShort()) != '\uffff')
				{
					textBox.focusImageId = table[focusImage];
				}
				else
				{
					textBox.focusImageId = '\uffff';
				}

				textBox.fontId = in.readShort();
				textBox.textAlpha = in.read();
				int red = in.read();
				int green = in.read();
				// Each colour is three bytes read in order and packed by BoardView; the alpha byte
				// read just before belongs to the colour after it.
				textBox.textColor = BoardView.packRgb565(red, green, in.read());
				textBox.backgroundAlpha = in.read();
				red = in.read();
				green = in.read();
				textBox.backgroundColor = BoardView.packRgb565(red, green, in.read());
				textBox.margins[0] = in.readShort();
				textBox.margins[1] = in.readShort();
				textBox.margins[2] = in.readShort();
				textBox.margins[3] = in.readShort();
				textBox.borderWidth = in.read();
				textBox.borderAlpha = in.read();
				red = in.read();
				green = in.read();
				textBox.borderColor = BoardView.packRgb565(red, green, in.read());
				textBox.focusAlpha = in.read();
				red = in.read();
				green = in.read();
				textBox.focusColor = BoardView.packRgb565(red, green, in.read());
				this.addChild(textBox, new TextBoxWidget(this));
				break;
			}
			case 12:
				this.readBlock(in, entityY, entityZ, entityRank, Game.app.cellSizes);
				break;
			case 13:
			{
				short[] table = Game.app.cellSizes;
				PieceInfo digits = new PieceInfo();
				digits.yPos = entityY;
				digits.zPos = entityZ;
				digits.rank = entityRank;
				this.readCommon(in, digits, table);
				int titleId = in.readShort();
				digits.title = this.resources.getString(titleId);
				digits.xs[0] = in.readShort();
				digits.xs[1] = in.readShort();
				digits.xs[2] = in.readShort();
				digits.xsMode = in.read();
				digits.ys[0] = in.readShort();
				digits.ys[1] = in.readShort();
				digits.ys[2] = in.readShort();
				digits.ysMode = in.read();
				digits.zs[0] = in.readShort();
				digits.zs[1] = in.readShort();
				digits.zs[2] = in.readShort();
				digits.zsMode = in.read();
				digits.styleId = in.readShort();
				digits.imageId = in.readShort();
				if(digits.imageId != '\uffff')
				{
					digits.imageId = table[digits.imageId];
				}

				digits.speed = in.read();
				this.addChild(digits, new ListSpinner(this));
				break;
			}
			case 14:
				this.readNested(in, entityY, entityZ, entityRank, Game.app.cellSizes);
				break;
			// Unknown kinds are skipped without reading from the stream, but they still count
			// toward count.
			default:
				break;
			}

			--count;
		}

	}

	private void readCommon(ShortInputStream in, Entity entity, short[] table)
	{
		// Reads the level, then skips the kind byte.
		entity.level = in.readShort();
		in.read();
		int flags;
		// high bit set: the position is relative to another gadget
		if(((flags = in.read()) & 0x80) == 128)
		{
			entity.primary.active = true;
			entity.primary.value = 0;
			entity.primary.mode = flags & 0xf;
			entity.primary.refId = in.readShort();
			entity.primary.offset = table[in.readShort()];
		}
		else
		{
			in.skip(2L);
			int value = in.readShort();
			entity.primary.active = false;
			// Values 0xFFF0 to 0xFFFF are anchors into this panel's inner size: 1 gives half the
			// width and 2 the full width, and anything else gives 0; other values are table
			// indices.
			if((value & 0xfff0) == 65520)
			{
				switch(value & 0xf)
				{
				case 1:
					entity.primary.value = this.innerWidth / 2;
					break;
				case 2:
					entity.primary.value = this.innerWidth;
					break;
				default:
					entity.primary.value = 0;
					break;
				}
			}
			else
			{
				entity.primary.value = table[value];
			}
		}

		if(((flags = in.read()) & 0x80) == 128)
		{
			entity.secondary.active = true;
			entity.secondary.value = 0;
			entity.secondary.mode = flags & 0xf;
			entity.secondary.refId = in.readShort();
			entity.secondary.offset = table[in.readShort()];
		}
		else
		{
			in.skip(2L);
			int value = in.readShort();
			entity.secondary.active = false;
			// For the vertical anchor, 1 gives half the inner height and 4 the full height.
			if((value & 0xfff0) == 65520)
			{
				switch(value & 0xf)
				{
				case 1:
					entity.secondary.value = this.innerHeight / 2;
					break;
				case 4:
					entity.secondary.value = this.innerHeight;
					break;
				default:
					entity.secondary.value = 0;
					break;
				}
			}
			else
			{
				entity.secondary.value = table[value];
			}
		}

		entity.xPos = 0;
		switch(in.read())
		{
		case 1:
			entity.xPos = 1;
			break;
		case 2:
			entity.xPos = 2;
			break;
		default:
			break;
		}

		// The four neighbour gadget ids used for focus navigation; resolveParent copies them into
		// childIds.
		entity.bounds[0] = in.readShort();
		entity.bounds[1] = in.readShort();
		entity.bounds[2] = in.readShort();
		entity.bounds[3] = in.readShort();
	}

	private void readBlock(ShortInputStream in, int entityY, int entityZ, int entityRank, short[] table)
	{
		ListPanelData list;
		(list = new ListPanelData()).yPos = entityY;
		list.zPos = entityZ;
		list.rank = entityRank;
		this.readCommon(in, list, table);
		// cells stays null unless a positive column count follows.
		list.cells = null;
		list.imageId = in.readShort();
		if(list.imageId != '\uffff')
		{
			list.imageId = table[list.imageId];
		}

		list.focusImageId = in.readShort();
		if(list.focusImageId != '\uffff')
		{
			list.focusImageId = table[list.focusImageId];
		}

		list.frameBottom = in.read();
		int red = in.read();
		int green = in.read();
		list.frameTop = BoardView.packRgb565(red, green, in.read());
		list.bgBottom = in.read();
		red = in.read();
		green = in.read();
		list.bgTop = BoardView.packRgb565(red, green, in.read());
		list.focusBottom = in.read();
		red = in.read();
		green = in.read();
		list.focusTop = BoardView.packRgb565(red, green, in.read());
		list.scrollIcons[0] = in.readShort();
		list.scrollIcons[1] = in.readShort();
		list.scrollIcons[2] = in.readShort();
		list.scrollIcons[3] = in.readShort();
		list.scrollIconInset = in.read();
		list.trackColor = in.read();
		red = in.read();
		green = in.read();
		list.thumbBorderColor = BoardView.packRgb565(red, green, in.read());
		list.thumbColor = in.read();
		red = in.read();
		green = in.read();
		list.trackBorderColor = BoardView.packRgb565(red, green, in.read());
		list.scrollFlags = (byte) in.read();
		list.visibleCount = (byte) in.read();
		list.fontId = in.readShort();
		// The count is a signed byte, so stored values of 128 and above are negative and no
		// columns are read.
		list.cellCount = (byte) in.read();
		if(list.cellCount > 0)
		{
			byte cellCount = list.cellCount;
			list.cells = new TableColumn[cellCount];
			if(list.cells != null)
			{
				for(int i = 0; i < cellCount; ++i)
				{
					list.cells[i] = new TableColumn();
					// Each column is three bytes: width percent, alignment and flags.
					list.cells[i].widthPercent = in.read();
					list.cells[i].align = in.read();
					list.cells[i].flags = (byte) in.read();
				}
			}
		}

		this.addChild(list, new ListPanel(this));
	}

	private void readNested(ShortInputStream in, int entityY, int entityZ, int entityRank, short[] table)
	{
		PanelEntity panel;
		(panel = new PanelEntity()).yPos = entityY;
		panel.zPos = entityZ;
		panel.rank = entityRank;
		this.readCommon(in, panel, table);

		for(int i = 0; i < 8; ++i)
		{
			panel.borderImages[i] = in.readShort();
		}

		panel.borderAlpha = in.read();
		panel.imageId = in.readShort();
		panel.imageAlpha = in.read();
		panel.textId = in.readShort();
		panel.backgroundAlpha = in.read();
		int red = in.read();
		int green = in.read();
		panel.backgroundColor = BoardView.packRgb565(red, green, in.read());
		panel.width = in.readShort();
		panel.height = in.readShort();
		panel.gadgetCount = in.readShort();
		// Width and height are table indices unless 0xFFFF, which is passed on as automatic size.
		if(panel.width != '\uffff')
		{
			panel.width = table[panel.width];
		}

		if(panel.height != '\uffff')
		{
			panel.height = table[panel.height];
		}

		ScrollPanel nested = new ScrollPanel(this);
		// The nested panel is added, and so laid out, before its records are read, so its inner
		// size is set when readCommon resolves its children's anchors.
		this.addChild(panel, nested);
		nested.readGadgets(panel.gadgetCount, in, entityY, entityZ, entityRank);
	}
}
