package unnamed;

import java.util.Enumeration;

// ---------------------------------------------------------------------------

public final class FormManager extends Game {

	/**
	 * Form stack with the top form at index 0: pushes insert at 0 and every top lookup reads
	 * firstElement.
	 */
	private MoveList children = new MoveList();

	private int languageId;

	// ---------------------------------------------------------------------------

	public FormManager (Game game) {
		super(game);

		setTypeId(14);

		// Read once here; saved forms are tagged with it, and loadForms skips entries tagged with
		// another code.
		languageId = ArchiveFactory.getLanguageCode();
	}

	// ---------------------------------------------------------------------------

	/** Loads a form and pushes it onto the top of the form stack */
	public final ResultCode dispatchEvent (int resId, FormScreen form, Object event) {
		// Returned unchanged when form is null.
		ResultCode status = ResultCode.OUT_OF_HEAP;

		if (form != null) {
			// Attached before loading; a form that fails to load stays attached but is not pushed.
			form.attach(this);

			// Load form data
			if ((status = form.loadForm(resId, event)).equals(ResultCode.OK)) {
				// Lock updates on the current top form
				if (children.size() > 0) {
					FormScreen top = (FormScreen) children.firstElement();

					// The old top is locked before the new form is pushed and unlocked.
					top.lockUpdates();
				}

				// Push the form onto the top of the stack
				children.insertElementAt(form, 0);
				form.unlockUpdates();
			}
		}

		return status;
	}

	/** Close forms from the top of the stack down to the form with the given resource id. */
	public final void hideForm (int resId) {
		hideFormExcept(resId, false);
	}

	/** Close forms from the top of the stack down to the form with the given resource id. */
	public final void hideFormExcept (int resId, boolean allowReopen) {
		// Walks from the top; the form with resId stays open, and if none matches, every form is
		// closed. Closed forms are taken off the stack by tick.
		FormScreen form;
		Enumeration elements = children.elements();

		// Hide forms in stack from top until resource id is found
		while (elements.hasMoreElements()) {
			form = (FormScreen) elements.nextElement();

			if (form.getScreenId() == resId) {
				break;
			}

			form.close();
		}
	}

	/** Close all forms */
	public final void hideAll() {
		FormScreen form;
		Enumeration elements = children.elements();

		while (elements.hasMoreElements()) {
			form = (FormScreen) elements.nextElement();
			form.close();
		}
	}

	/** Pass a key event to the top form */
	public final ResultCode handleKey (char keyCode, int modifiers, boolean isRepeat) {
		if (children.size() > 0) {
			FormScreen top = (FormScreen) children.firstElement();

			return top.keyPressed(keyCode, modifiers, isRepeat);
		}

		return ResultCode.IGNORED;
	}

	/** Pass a pointer event to the top form */
	public final ResultCode handleTouch (PointerAction action, int x, int y) {
		if (children.size() > 0) {
			FormScreen top = (FormScreen) children.firstElement();

			return top.handleInput(action, x, y);
		}

		return ResultCode.IGNORED;
	}

	/** Pass ticks to all children; remove any forms that have been closed */
	public final void tick () {
		// Runs from bottom to top, so removing index i shifts only entries already visited.
		for (int i = (children.size() - 1); i >= 0; i--) {
			FormScreen form = (FormScreen) children.elementAt(i);

			if (form.isClosed()) {
				final FormScreen closing = form;
				final FormManager self = this;
				final GameApp app = (GameApp) getForm(1);
				ControlEvent event = new ControlEvent();

				event.type = ControlType.PRESS;

				// Taken before removal; the next form is unlocked only if the removed form was the
				// top.
				boolean topMost = (closing == (FormScreen) self.children.firstElement());

				if (!app.isExitRequested()) {
					// Locking and unlocking are both skipped while the application is exiting.
					closing.lockUpdates();
				}

				// Send a state event to the closing form
				closing.handleState(event);

				// Remove the form from the stack and detach it
				self.children.removeElement(closing);
				closing.attach(null);

				// Unlock the new top form unless the application is exiting
				if (topMost && (self.children.size() > 0)) {
					if (!app.isExitRequested()) {
						FormScreen newTop = (FormScreen) self.children.firstElement();

						newTop.unlockUpdates();
					}
				}
			} else {
				form.update();
			}
		}
	}

	/** Pass a focus change to the top form */
	public final void setFocused (boolean hasFocus) {
		FormScreen form;
		if (children.isEmpty() || ((form = (FormScreen) children.firstElement()) == null)) {
			return;
		}
		form.setPressed(hasFocus);
	}

	/** Return resId of currently active form; return 0xFFFF if none currently displayed */
	public final int getActiveId() {
		int resId = 65535;

		if (children.size() > 0) {
			FormScreen top = (FormScreen) children.firstElement();

			resId = top.getScreenId();
		}

		return resId;
	}

	/** Returns an open form with the specified resource Id */
	public final FormScreen findForm(int resId) {
		FormScreen form;
		Enumeration elements = children.elements();

		while (elements.hasMoreElements()) {
			form = (FormScreen) elements.nextElement();

			if (form.getScreenId() == resId) {
				return form;
			}
		}

		return null;
	}

	/** Paint the top form, or all forms from the bottom up when the display requires it */
	public final void paintAll() {
		FormScreen form;
		// Outside the paused state only index 0, the top form, is painted. When paused, every form
		// is painted from the bottom up, so the top lands last.
		for (int i = children.size(), j = (i - 1); (j >= 0); j--) {
			if (!Game.view.isPaused() && (j != 0)) {
				continue;
			}
			form = (FormScreen) children.elementAt(j);
			form.paint();
		}
	}

	/** Send a HOLD state event to all attached forms. */
	public final ResultCode onShow() {
		FormScreen form;
		Enumeration elements = children.elements();

		while (elements.hasMoreElements()) {
			form = (FormScreen) elements.nextElement();
			ControlEvent state;

			state = new ControlEvent();
			state.type = ControlType.HOLD;

			form.handleState(state);
		}

		return ResultCode.OK;
	}

	/** Send a DRAG state event to all attached forms. */
	public final ResultCode onHide() {
		FormScreen form;
		Enumeration elements = children.elements();

		while (elements.hasMoreElements()) {
			form = (FormScreen) elements.nextElement();
			ControlEvent state;

			state = new ControlEvent();
			state.type = ControlType.DRAG;

			form.handleState(state);
		}

		return ResultCode.OK;
	}

	/** Write out the id, name and state of the open forms stacked above the startup form. */
	public final ResultCode saveForms (Preferences prefs, int startupId, boolean saveStartupId) {
		ResultCode status = ResultCode.OK;
		FormScreen form;
		int i;
		int j = 0;
		boolean ignoreResId = false;

		// Save stack from bottom to top
		for (i = children.size(); i-- > 0;) {
			form = (FormScreen) children.elementAt(i);

			// Set before the name check, so an untitled startup form still starts saving.
			if (form.getScreenId() == startupId) {
				ignoreResId = true;
			}

			// Skip untitled and closed forms
			String formName = form.getObjectName();
			if (formName == null || formName.length() <= 0 || form.isClosed()) {
				continue;
			}

			if (ignoreResId && (form.getScreenId() != startupId)) {
				// Open a branch for the screen
				Preferences branch = prefs.open("form-" + j, 1);
				branch.setDepth(1);

				// Save form resId and name
				branch.getInt("formId", form.getScreenId(), 65535);
				branch.getString("formName", form.getObjectName(), "");

				// Save language this form was opened under
				branch.getInt("startupLanguage", languageId, 0);

				// Let the form save its own state
				form.dispatchMenuOpen(branch);

				// j counts only saved forms, keeping the branch names form-0, form-1, ...
				// gap-free; loadForms stops at the first missing one.
				j++;
			}
		}

		return status;
	}

	/** Load saved screen configuration from persistent storage */
	public final ResultCode loadForms (Preferences prefs) {
		final GameApp app = Game.app;

		int i = 0;
		FormScreen form;
		ControlEvent event = new ControlEvent();
		boolean success;
		boolean loadError = false;

		while (true) {
			int formId;
			String formName;
			int startupLanguage;

			// Open branch for form
			Preferences branch = prefs.open("form-" + i, 0);

			// The first missing branch ends the list.
			if (branch == null) {
				break;
			}

			branch.setDepth(0);

			// Get form resource id
			formId = branch.getInt("formId", 0, 65535);

			// Get form name and language
			formName = branch.getString("formName", "", "");
			startupLanguage = branch.getInt("startupLanguage", 0, 0);

			// Try to open the form; if it fails, skip
			form = (FormScreen) app.lookup(formName);

			success = false;

			// Skip forms saved under a different language table
			if (form != null && startupLanguage == languageId) {
				form.attach(this);

				// dispatchEvent attaches again and pushes the form; success also requires it to be
				// the top afterwards.
				ResultCode status = dispatchEvent(formId, form, null);

				if (status == ResultCode.OK && (getActiveId() == formId)) {
					// FIRE is sent before the saved state is restored and TIMER after.
					event.type = ControlType.FIRE;
					form.handleState(event);

					// Restore the form's saved state
					form.dispatchMenuSelect(branch);

					event.type = ControlType.TIMER;
					form.handleState(event);

					success = true;
				}
			}

			// Any skipped or failed entry makes the result ERROR, but the remaining entries are
			// still loaded.
			if (!success) {
				loadError = true;
			}

			i++;
		}

		if (loadError) {
			return ResultCode.ERROR;
		}

		return ResultCode.OK;
	}

}
