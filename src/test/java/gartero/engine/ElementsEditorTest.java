/*
 * Drives the Elements Editor submenus of the popup, using the plot and elements from PlotFixture.
 * It covers the current element, its group and a shift-click selection: colour pickers, stroke,
 * alpha and text fields, the type and gradient menus, the coordinate fields of the Edit Element
 * dialog, and the align commands. It checks that each change lands only on the intended elements.
 */
package gartero.engine;

import static gartero.engine.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

/** J9, J10, J11: the Elements Editor for the current element, its group and the selection. */
public class ElementsEditorTest extends PlotFixture {

	/**
	 * The colour button is clicked through later, and chooseColor then picks the colour in the
	 * chooser it opens.
	 */
	void pickColor(JMenuItem menu, String label, Color color) throws Exception {
		JButton curButton = control(menu, label, JButton.class);
		later(() -> curButton.doClick());
		chooseColor(color);
	}

	@Test
	public void currentElementControlsEditIt() throws Exception {
		// The popup opens at (40,40), over a.
		JPopupMenu popup = popup(jg, 40, 40);
		JMenuItem menu = item(popup, "Elements Editor", "Curr. Element");

		clickNow(menu, "Edit Element");
		JDialog dialog = dialog("Edit Element:[" + a.getElemnetId() + "]");
		// startX moves both points and keeps the width of 39. height 19 is then set about the
		// vertical centre 39.5, which gives y from 30 to 49.
		type(dialog, "startX:", "30");
		assertEquals(p(30, 20), a.getPoints()[0]);
		assertEquals(p(69, 59), a.getPoints()[1]);
		type(dialog, "height:", "19");
		assertEquals(p(30, 30), a.getPoints()[0]);
		assertEquals(p(69, 49), a.getPoints()[1]);

		pickColor(menu, "Fill Color", Color.GREEN);
		// The colour lands once the chooser closes, so the test waits for it.
		assertTrue(waitFor(() -> Color.GREEN.equals(a.getFillColor())));
		pickColor(menu, "Boarder Color", Color.BLUE);
		assertTrue(waitFor(() -> Color.BLUE.equals(a.getDrawColor())));
		type(menu, "Boarder Stroke", "4");
		type(menu, "Fill Alpha", "0.5");
		type(menu, "Curr. Text:", "hello");
		clickNow(menu, "Element Type", "Circle");
		clickNow(menu, "Gradient Type", "Yes");
		assertEquals(4f, a.getDrawStroke(), 0);
		assertEquals(0.5f, a.getFillAlpha(), 0);
		assertEquals("hello", a.getText());
		assertEquals(JIGConstants.ElementType.Circle, a.getElementType());
		assertEquals(JIGConstants.GradientType.Yes, a.getGradientType());
		// a2 keeps its red, so only the current element was edited.
		assertEquals(Color.RED, a2.getFillColor());

		// a line whose two points share x moves whole
		JIGElement line = element(JIGConstants.ElementType.Line, null, p(250, 20), p(250, 80));
		line.setDrawColor(Color.BLACK);
		panel.addElement(line);
		clickNow(item(popup(jg, 250, 50), "Elements Editor", "Curr. Element"), "Edit Element");
		type(dialog("Edit Element:[" + line.getElemnetId() + "]"), "startX:", "260");
		// The second point follows to x 260.
		assertEquals(p(260, 80), line.getPoints()[1]);
	}

	@Test
	public void groupControlsEditEveryMember() throws Exception {
		// The group of a holds a and a2 but not b, which keeps its blue fill and has no stroke.
		JMenuItem menu = item(popup(jg, 40, 40), "Elements Editor", "Group Elements");
		pickColor(menu, "Fill Color", Color.GREEN);
		assertTrue(waitFor(() -> Color.GREEN.equals(a2.getFillColor())));
		pickColor(menu, "Boarder Color", Color.BLUE);
		assertTrue(waitFor(() -> Color.BLUE.equals(a2.getDrawColor())));
		type(menu, "Boarder Stroke", "3");
		type(menu, "Fill Alpha", "0.25");
		clickNow(menu, "Element Type", "Eclipse");
		clickNow(menu, "Gradient Type", "Yes");
		for (JIGElement curEle : new JIGElement[] { a, a2 }) {
			assertEquals(Color.GREEN, curEle.getFillColor());
			assertEquals(3f, curEle.getDrawStroke(), 0);
			assertEquals(0.25f, curEle.getFillAlpha(), 0);
			assertEquals(JIGConstants.ElementType.Eclipse, curEle.getElementType());
			assertEquals(JIGConstants.GradientType.Yes, curEle.getGradientType());
		}
		assertEquals(Color.BLUE, b.getFillColor());
		assertNull(b.getDrawStroke());

		clickNow(menu, "Edit Elements");
		// Only the title prefix is matched.
		JDialog dialog = dialog("Edit Element:[");
		type(dialog, "startX:", "30");
		assertEquals(p(30, 20), a.getPoints()[0]);
		// startX is applied to each member: a starts at (30,20) and a2 at (30,150).
		assertEquals(p(30, 150), a2.getPoints()[0]);
		// each member takes the width around its own centre
		type(dialog, "width:", "10");
		// a spans 30 to 69 with centre 49.5, so width 10 starts it at 44.5. a2's centre is 40,
		// which gives 35. b is not in the group and stays at (100,20).
		assertEquals(p(44.5, 20), a.getPoints()[0]);
		assertEquals(p(35, 150), a2.getPoints()[0]);
		assertEquals(p(100, 20), b.getPoints()[0]);
		// a new end moves the members, and the fields follow them
		type(dialog, "endX:", "64.5");
		type(dialog, "startY:", "20");
		// a's start becomes 64.5 - 10 = 54.5.
		assertEquals(p(54.5, 20), a.getPoints()[0]);
	}

	@Test
	public void selectedElementsControlsEditAndAlignTheSelection() throws Exception {
		// A click selects a, and a shift-click adds c. The popup also opens with shift held.
		leftClick(jg, 40, 40);
		int shift = InputEvent.SHIFT_DOWN_MASK;
		click(jg, 220, 120, shift | InputEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		JMenuItem menu = item(popup(jg, 220, 120, shift), "Elements Editor", "Selected Elements");

		pickColor(menu, "Fill Color", Color.GREEN);
		assertTrue(waitFor(() -> Color.GREEN.equals(c.getFillColor())));
		pickColor(menu, "Boarder Color", Color.BLUE);
		assertTrue(waitFor(() -> Color.BLUE.equals(c.getDrawColor())));
		type(menu, "Boarder Stroke", "2");
		type(menu, "Fill Alpha", "0.75");
		clickNow(menu, "Element Type", "RoundRectangle");
		clickNow(menu, "Gradient Type", "Yes");
		for (JIGElement curEle : new JIGElement[] { a, c }) {
			assertEquals(Color.GREEN, curEle.getFillColor());
			assertEquals(Color.BLUE, curEle.getDrawColor());
			assertEquals(2f, curEle.getDrawStroke(), 0);
			assertEquals(0.75f, curEle.getFillAlpha(), 0);
			assertEquals(JIGConstants.ElementType.RoundRectangle, curEle.getElementType());
			assertEquals(JIGConstants.GradientType.Yes, curEle.getGradientType());
		}
		// a2 is not selected and keeps its red.
		assertEquals(Color.RED, a2.getFillColor());

		clickNow(menu, "Edit Elements");
		// The dialog opens for c, and startX moves only c, so a stays at (30,20).
		type(dialog("Edit Element:[" + c.getElemnetId()), "startX:", "210");
		assertEquals(p(30, 20), a.getPoints()[0]);
		assertEquals(p(210, 100), c.getPoints()[0]);

		clickNow(menu, "Align Elements", "Left");
		// Left brings c to a's x of 30.
		assertEquals(p(30, 100), c.getPoints()[0]);
		clickNow(menu, "Align Elements", "Down");
		// Down brings a's first y to c's 100, and a keeps its height of 39.
		assertEquals(p(30, 100), a.getPoints()[0]);
		assertEquals(p(69, 139), a.getPoints()[1]);
	}

	@Test
	public void alignRightAndUpAndPanelsKeepTheirStyle() throws Exception {
		// The triangle joins the selection, together with b, c and the panel clicked at (280,180).
		JIGElement triangle = element(JIGConstants.ElementType.Ploygon, Color.GREEN, p(150, 150), p(190, 150),
				p(170, 190));
		panel.addElement(triangle);
		leftClick(jg, 120, 40);
		int shift = InputEvent.SHIFT_DOWN_MASK;
		click(jg, 220, 120, shift | InputEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		click(jg, 170, 165, shift | InputEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		click(jg, 280, 180, shift | InputEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		JMenuItem menu = item(popup(jg, 220, 120, shift), "Elements Editor", "Selected Elements");
		pickColor(menu, "Fill Color", Color.GREEN);
		assertTrue(waitFor(() -> Color.GREEN.equals(b.getFillColor())));
		// The panel keeps its null fill while the selected elements turn green.
		assertNull(panel.getFillColor());

		// the panel takes part in the alignment
		clickNow(menu, "Align Elements", "Right");
		// b is 39 wide, so x 261 puts its right edge at 300.
		assertEquals(p(261, 20), b.getPoints()[0]);
		clickNow(menu, "Align Elements", "Up");
		assertEquals(p(261, 0), c.getPoints()[0]);
		assertEquals(p(0, 0), panel.getPoints()[0]);
		// a shape of three points keeps its form
		assertEquals(p(280, 40), triangle.getPoints()[2]);
	}
}
