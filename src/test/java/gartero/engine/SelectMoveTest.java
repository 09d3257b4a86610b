/*
 * Feeds synthetic mouse events to the fixture's plot and checks the selection, the anchor elements
 * added for it, element and panel points after drags, and undo and redo. Points are read straight
 * after a drag, except where the panel itself moves: a paint is needed first to carry its elements
 * along.
 */
package gartero.engine;

import static gartero.engine.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** J6, J7, J8: select, move by dragging, undo and redo. */
public class SelectMoveTest extends PlotFixture {

	/**
	 * Selecting adds anchor points to the panel's own element list; this counts them.
	 */
	int anchors() {
		int count = 0;
		for (JIGElement curEle : panel.getElementList())
			if (curEle.getComponentType() == JIGConstants.ComponentType.AnchorPoint) count++;
		return count;
	}

	@Test
	public void clickShiftClickAndRegionSelect() throws Exception {
		leftClick(jg, 40, 40);
		assertEquals(Arrays.asList(a), new ArrayList<JIGElement>(jg.curSelectedEleArr));
		assertEquals(2, anchors());
		// (16, 16) lies outside the rectangle's 20 to 59 span, so red there is not the rectangle's
		// fill.
		assertTrue(DrawTest.red(paint(jg).getRGB(16, 16)));

		click(jg, 120, 40, InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		assertEquals(Arrays.asList(a, b), new ArrayList<JIGElement>(jg.curSelectedEleArr));

		// Shift+drag draws the selection rectangle; what lies wholly inside it is selected
		int mods = InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
		// The box runs from (90, 10) to (250, 150): b at 100..139 and c at 200..239 fit inside, a
		// at 20..59 does not.
		mouse(jg, MouseEvent.MOUSE_PRESSED, 90, 10, mods, 1, MouseEvent.BUTTON1);
		mouse(jg, MouseEvent.MOUSE_DRAGGED, 250, 150, mods, 0, MouseEvent.NOBUTTON);
		// Mid-drag, a pixel inside the box shows the overlay, with red 255 and green near 178.
		Color overlay = new Color(paint(jg).getRGB(180, 80));
		assertEquals(255, overlay.getRed());
		assertEquals(178, overlay.getGreen(), 3);
		mouse(jg, MouseEvent.MOUSE_RELEASED, 250, 150, mods, 1, MouseEvent.BUTTON1);
		assertEquals(Arrays.asList(b, c), new ArrayList<JIGElement>(jg.curSelectedEleArr));
		// only the new selection keeps its anchor squares
		assertEquals(4, anchors());
	}

	@Test
	public void doubleClicksToggleOutlinesAndRunActions() throws Exception {
		ArrayList<JIGElement> ran = new ArrayList<JIGElement>();
		panel.addAction(a, new JIGAction() {
			@Override
			public void run(JIGElement eles) {
				ran.add(eles);
			}
		});
		// A left double-click on a runs the action attached to it, passing that element.
		click(jg, 40, 40, InputEvent.BUTTON1_DOWN_MASK, 2, MouseEvent.BUTTON1);
		assertEquals(Arrays.asList(a), ran);

		// A right double-click on c, which has no fill, gives c and its panel a draw colour and
		// leaves a without one; a second one clears both.
		click(jg, 220, 120, InputEvent.BUTTON3_DOWN_MASK, 2, MouseEvent.BUTTON3);
		assertNotNull(c.getDrawColor());
		assertNotNull(panel.getDrawColor());
		assertNull(a.getDrawColor());
		click(jg, 220, 120, InputEvent.BUTTON3_DOWN_MASK, 2, MouseEvent.BUTTON3);
		assertNull(c.getDrawColor());
		assertNull(panel.getDrawColor());
	}

	@Test
	public void dragMovesAnElementWithItsGroup() throws Exception {
		// Moving by (30, 10) takes a from (20, 20) to (50, 30) and a2, in the same group 7, from
		// (20, 150) to (50, 160); b is outside the group.
		drag(jg, 40, 40, 70, 50, 0);
		assertEquals(p(50, 30), a.getPoints()[0]);
		assertEquals(p(50, 160), a2.getPoints()[0]);
		assertEquals(p(100, 20), b.getPoints()[0]);
	}

	@Test
	public void draggedPanelTakesItsElementsAlong() throws Exception {
		// Pressing on empty panel area drags the panel by (20, 10); after the paint a's first
		// point is at (40, 30).
		drag(jg, 280, 180, 300, 190, 0);
		assertEquals(p(20, 10), panel.getPoints()[0]);
		paint(jg);
		assertEquals(40, a.getPoints()[0].getX(), 1e-9);
		assertEquals(30, a.getPoints()[0].getY(), 1e-9);
	}

	@Test
	public void multiSelectionMovesTogether() throws Exception {
		leftClick(jg, 40, 40);
		click(jg, 120, 40, InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		// With a and b selected, dragging a by (10, 20) moves b as well, while the unselected c
		// stays.
		drag(jg, 40, 40, 50, 60, 0);
		assertEquals(p(30, 40), a.getPoints()[0]);
		assertEquals(p(110, 40), b.getPoints()[0]);
		assertEquals(p(200, 100), c.getPoints()[0]);
	}

	@Test
	public void cornerAnchorResizesAndAFixedRatioPanelKeepsItsRatio() throws Exception {
		leftClick(jg, 40, 40);
		// Dragging a's corner at (59, 59) puts that corner on the pointer at (79, 69) and leaves
		// the opposite corner fixed.
		drag(jg, 59, 59, 79, 69, 0);
		assertEquals(p(20, 20), a.getPoints()[0]);
		assertEquals(p(79, 69), a.getPoints()[1]);

		panel.setFixedDimensionRatio(true);
		leftClick(jg, 280, 180);
		// The panel's 300 by 200 ratio is 1.5; the pointer's height of 210 gives a width of 1.5 ×
		// 210 = 315.
		drag(jg, 300, 200, 330, 210, 0);
		assertEquals(p(315, 210), panel.getPoints()[1]);
	}

	@Test
	public void ctrlAndAltLockAnAxis() throws Exception {
		// With Ctrl only x changes, taking b from (100, 20) to (130, 20); with Alt only y changes,
		// to (130, 40).
		drag(jg, 120, 40, 150, 60, InputEvent.CTRL_DOWN_MASK);
		assertEquals(p(130, 20), b.getPoints()[0]);
		drag(jg, 140, 40, 170, 60, InputEvent.ALT_DOWN_MASK);
		assertEquals(p(130, 40), b.getPoints()[0]);
	}

	@Test
	public void undoAndRedoADrag() throws Exception {
		drag(jg, 40, 40, 70, 50, 0);
		onEdt(() -> jg.getUndoButton().doClick());
		assertEquals(p(20, 20), a.getPoints()[0]);
		assertEquals(p(20, 150), a2.getPoints()[0]);
		onEdt(() -> jg.getRedoButton().doClick());
		assertEquals(p(50, 30), a.getPoints()[0]);

		// a new drag leaves nothing to redo
		onEdt(() -> jg.undo());
		// Dragging b after the undo clears the redo step, so redo leaves a at (20, 20).
		drag(jg, 120, 40, 130, 50, 0);
		onEdt(() -> jg.redo());
		assertEquals(p(20, 20), a.getPoints()[0]);
		// a region selection is no step of its own
		drag(jg, 40, 40, 70, 50, 0);
		// The two undos reverse a's second drag and then b's drag, not the region selection,
		// putting b back at (100, 20).
		drag(jg, 250, 150, 280, 180, InputEvent.SHIFT_DOWN_MASK);
		onEdt(() -> jg.undo());
		onEdt(() -> jg.undo());
		assertEquals(p(100, 20), b.getPoints()[0]);
	}

	@Test
	public void undoRestoresPushedElementsAndResizedPanels() throws Exception {
		// undoPush records b before the change, so undo puts back the position b had when it was
		// pushed.
		jg.undoPush(new ArrayList<JIGElement>(Arrays.asList(b)));
		panel.moveElement(b, 10, 5);
		assertEquals(p(110, 25), b.getPoints()[0]);
		onEdt(() -> jg.undo());
		assertEquals(p(100, 20), b.getPoints()[0]);

		leftClick(jg, 280, 180);
		// A corner resize of the panel, without a fixed ratio, is undone as well.
		drag(jg, 300, 200, 320, 230, 0);
		assertEquals(p(320, 230), panel.getPoints()[1]);
		onEdt(() -> jg.undo());
		assertEquals(p(300, 200), panel.getPoints()[1]);
	}
}
