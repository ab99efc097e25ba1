/*
 * Drives the title menu 1000 and the general settings form 1245 through keys, taps and drags, and
 * checks what focus, scrolling, check boxes and the spinner do. JUnit runs the tests in name
 * order, so each one starts on the title menu that the previous one returned to with the right
 * soft key. The class-wide start goes from the language form to the title once. The z test runs
 * last because it hides the profile form 1190 and rebuilds the form stack from a saved record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The form framework as a player uses it: on the title menu 1000 and the general settings form 1245. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormsTest
{
    @BeforeClass
    public static void start()
    {
        Harness.toTitle();
    }

    /** Canvas coordinates of the centre of gadget id. */
    private static int[] centre(FormScreen form, int id)
    {
        FormWidget w = form.findControl(id);
        // Gadget bounds are relative to the container's content, so the content origin is added to
        // turn them into canvas coordinates; e.g. base origin (0,40) and bounds (10,20) sized
        // 100x30 give (60,75).
        Rect base = w.containerWidget.getContentBounds(new Rect());
        Rect r = new Rect();
        w.getBounds(r);
        return new int[] { base.origin.x + r.origin.x + r.size.x / 2, base.origin.y + r.origin.y + r.size.y / 2 };
    }

    private static FormScreen openOptions()
    {
        // Focuses 10055 on the title menu and fires it, which brings up 1245.
        Harness.focus(Harness.waitForForm(1000), 10055);
        Harness.key(Harness.FIRE);
        return Harness.waitForForm(1245);
    }

    @Test
    public void a_arrowsFollowTheNeighbourIdsAndSkipHiddenGadgets()
    {
        FormScreen title = Harness.waitForForm(1000);
        // getItemCount is read as the id of the focused gadget, as Harness.focus does; focus
        // starts on 10050, and Down skips the hidden 10051 to land on 10052.
        assertEquals(10050, title.getItemCount());
        assertFalse(title.isFocused(10051));             // "Continue": no saved game
        Harness.key(Harness.DOWN);
        assertEquals(10052, title.getItemCount());
        Harness.key(Harness.UP);
        Harness.key(Harness.UP);                         // no neighbour above: the focus stays
        assertEquals(10050, title.getItemCount());
    }

    @Test
    public void b_focusBelowTheLongPanelScrollsIt()
    {
        FormScreen title = Harness.waitForForm(1000);
        ScrollPanel panel = (ScrollPanel) title.findControl(40);
        // Scrolling the content up makes its origin y smaller, so a lower value than this one
        // means the panel scrolled.
        int top = panel.getContentBounds(new Rect()).origin.y;
        Harness.focus(title, 10058);
        assertTrue(panel.getContentBounds(new Rect()).origin.y < top);
        int[] exit = centre(title, 10058);
        Rect shown = new Rect();
        panel.getBounds(shown);
        // Panel bounds are shifted into canvas coordinates by its container's content origin, then
        // the focused gadget's centre must lie strictly inside them vertically.
        shown.origin.y += panel.containerWidget.getContentBounds(new Rect()).origin.y;
        assertTrue(exit[1] > shown.origin.y && exit[1] < shown.origin.y + shown.size.y);
        // At most 12 Up presses bring the focus back to 10050; the 10 px allowance lets the scroll
        // stop slightly short of its first position.
        for (int i = 0; i < 12 && title.getItemCount() != 10050; i++)
        {
            Harness.key(Harness.UP);
        }
        assertTrue(panel.getContentBounds(new Rect()).origin.y > top - 10);
    }

    @Test
    public void c_draggingTheLongPanelScrollsIt()
    {
        FormScreen title = Harness.waitForForm(1000);
        ScrollPanel panel = (ScrollPanel) title.findControl(40);
        int top = panel.getContentBounds(new Rect()).origin.y;
        GameCanvas canvas = GameMidlet.instance.canvas;
        // Presses at y 270, then drags upward in seven 20 px steps to 130, one frame apart so the
        // game loop sees each move.
        canvas.pointerPressed(120, 270);
        for (int y = 250; y >= 130; y -= 20)
        {
            Harness.frames(1);
            canvas.pointerDragged(120, y);
        }
        canvas.pointerReleased(120, 130);
        // Forty frames let the scroll settle before the offset is read.
        Harness.frames(40);
        assertTrue(panel.getContentBounds(new Rect()).origin.y < top);
        assertEquals(1000, Harness.top());               // the drag pressed no button
    }

    @Test
    public void d_aTapOnAButtonPressesIt()
    {
        FormScreen title = Harness.waitForForm(1000);
        int[] help = centre(title, 10054);
        Harness.tap(help[0], help[1]);
        Harness.waitForForm(1100);
        Harness.key(Harness.SOFT2);                      // Back
        Harness.waitForForm(1000);
    }

    @Test
    public void f_aCheckBoxTogglesAndTellsItsForm()
    {
        FormScreen options = openOptions();              // fire on the focused button; Back (1073) closes it below
        assertTrue(options instanceof GeneralOptionsScreen);
        assertEquals(1043, options.getItemCount());      // "Sound"
        // The check box holds 0 or 1, so 1 - value is the toggled value.
        int value = options.getItemValue(1043);
        Harness.key(Harness.FIRE);
        assertEquals(1 - value, options.getItemValue(1043));
        // Expects sound to be enabled exactly when the value before the toggle was 1.
        assertEquals(value == 1, Game.app.menu.isSoundEnabled());   // GeneralOptionsScreen got the ValueEvent

        int hints = options.getItemValue(1241);
        int[] box = centre(options, 1241);
        Harness.tap(box[0], box[1]);
        // The tap both moves the focus to 1241 and toggles it.
        assertEquals(1241, options.getItemCount());
        assertEquals(1 - hints, options.getItemValue(1241));
        Harness.key(Harness.SOFT2);
        Harness.waitForForm(1000);
    }

    @Test
    public void g_theSpinnerStepsAndWrapsAround()
    {
        FormScreen options = openOptions();
        Harness.focus(options, 1246);
        int value = options.getItemValue(1246);
        String caption = options.findControl(1246).caption;
        Harness.key(Harness.RIGHT);
        // The spinner holds three values 0 to 2 and wraps; e.g. from 2 one Right gives (2 + 1) % 3
        // = 0.
        assertEquals((value + 1) % 3, options.getItemValue(1246));
        assertNotEquals(caption, options.findControl(1246).caption);
        Harness.keys(new int[] { Harness.RIGHT, Harness.RIGHT });   // max index 2: back round to the start
        assertEquals(value, options.getItemValue(1246));
        Harness.key(Harness.SOFT2);
        Harness.waitForForm(1000);
    }

    @Test
    public void h_checkBoxesOfOneGroupAreRadioButtons()
    {
        FormScreen options = openOptions();
        ScrollPanel panel = (ScrollPanel) options.findControl(40);
        // Adds two progress widgets, ids 9001 and 9002, to the panel with the same value 5, which
        // the form treats as their group.
        for (int id = 9001; id <= 9002; id++)
        {
            LabelInfo box = new LabelInfo();
            box.level = id;
            box.value = 5;                               // group 5
            box.barColors[0] = 3841;
            box.barColors[1] = 3842;
            box.backColors[0] = box.backColors[1] = box.barImageId = box.backImageId = box.fontId = 65535;
            panel.addChild(box, new ProgressWidget(panel));
        }
        options.removeItem(9002);                        // focus it
        Harness.key(Harness.FIRE);
        // Firing on 9002 sets it and clears 9001; firing on 9001 then reverses both.
        assertEquals(0, options.getItemValue(9001));
        assertEquals(1, options.getItemValue(9002));
        options.removeItem(9001);
        Harness.key(Harness.FIRE);
        assertEquals(1, options.getItemValue(9001));
        assertEquals(0, options.getItemValue(9002));
        Harness.key(Harness.SOFT2);
        Harness.waitForForm(1000);
    }

    @Test
    public void z_theSavedFormStackIsRebuiltByTypeName()
    {
        FormManager forms = Game.getForms();
        Preferences saved = ArchiveFactory.getRoot().open("formsTest", 2);
        saved.setDepth(1);
        // Writes the form stack into the record opened as "formsTest"; the first saved form must
        // be named "frmTitle".
        assertEquals(ResultCode.OK, forms.saveForms(saved, 1190, false));
        saved.setDepth(0);
        assertEquals("frmTitle", saved.open("form-0", 0).getString("formName", "", ""));

        forms.hideForm(1190);
        Harness.frames(3);
        assertEquals(1190, Harness.top());
        // loadForms re-creates each saved form from its name, so the title form returns as a
        // TitleScreen.
        assertEquals(ResultCode.OK, forms.loadForms(saved));
        assertTrue(Harness.waitForForm(1000) instanceof TitleScreen);
    }
}
