/*
 * Drives the panel editor and the elements finder through the popup menu of a shown 400 by 300
 * base panel, then checks panel corners, element points, the clipboard and the selection. Each
 * test gets fresh fields, which plot() wires into two side-by-side panels, shows and paints before
 * the test runs; close() disposes every window after it. Menus are reached by right-clicking the
 * canvas, and dialog fields are filled through the label before them, with Enter posting each
 * value.
 */
package gartero.engine;

import static gartero.engine.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J12 to J16: the Panel Editor and the Elements Finder. */
public class PanelEditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	JIGBasePanel jg = new JIGBasePanel(400, 300);
	/**
	 * The left and right panels split the top 150 rows at x 200; without scalars their data
	 * coordinates equal pixels once the first paint has run.
	 */
	JIGSubPanel left = subPanel(0, 0, 200, 150);
	JIGSubPanel right = subPanel(200, 0, 400, 150);
	/**
	 * The rectangle and the text sit in the left panel and the circle in the right, so clicks at
	 * (150, 100) and (350, 100) land on empty panel area, not on an element.
	 */
	JIGElement rect = element(JIGConstants.ElementType.Rectangle, Color.RED, p(20, 20), p(59, 59));
	JIGElement text = element(JIGConstants.ElementType.Text, null, p(20, 120));
	JIGElement circle = element(JIGConstants.ElementType.Circle, Color.BLUE, p(240, 20), p(280, 60));

	@Before
	public void plot() throws Exception {
		text.setText("Abc");
		text.setDrawColor(Color.BLACK);
		left.addElement(rect);
		left.addElement(text);
		right.addElement(circle);
		jg.addSubPanel(left);
		jg.addSubPanel(right);
		// The paint maps the elements onto their panels, which the point assertions below rely on.
		show(jg);
		paint(jg);
	}

	@After
	public void close() throws Exception {
		closeAll();
	}

	/**
	 * Right-clicks at the point with the given modifiers and returns the Panel Editor submenu,
	 * whose entries clickNow then searches.
	 */
	JMenuItem panelEditor(double x, double y, int modifiers) throws Exception {
		return item(popup(jg, x, y, modifiers), "Panel Editor");
	}

	@Test
	public void editPanelMovesAndResizesThePanel() throws Exception {
		clickNow(panelEditor(150, 100, 0), "Edit Panel");
		JDialog dialog = dialog("Edit Panel:[" + left.getPanelId() + "]");
		type(dialog, "startX:", "10");
		// Setting startX to 10 shifts the panel and keeps its width of 200, so it spans 10 to 210;
		// the next paint carries the rectangle from x 20 to 30.
		assertEquals(p(10, 0), left.getPoints()[0]);
		assertEquals(p(210, 150), left.getPoints()[1]);
		paint(jg);
		assertEquals(30, rect.getPoints()[0].getX(), 1e-9);
		type(dialog, "width:", "100");
		// A width of 100 keeps the centre at 110, giving 60 to 160; the rectangle, a tenth of the
		// way in, lands at 60 + 10 = 70.
		assertEquals(p(60, 0), left.getPoints()[0]);
		paint(jg);
		assertEquals(70, rect.getPoints()[0].getX(), 1e-9);
	}

	@Test
	public void saveCopyPasteAndDeletePanel() throws Exception {
		JMenuItem menu = panelEditor(150, 100, 0);
		File saved = new File(tmp.getRoot(), "left.panel");
		// Save opens a modal file chooser, so the click is queued with later() and the chooser is
		// answered from this thread.
		clickLater(menu, "Save Panel");
		chooseFile(saved);
		JIGSubProject jsp = new JIGSubProject();
		// Reading fails until the file is written, so the probe turns any exception into null and
		// keeps polling.
		JIGSubPanel read = waitFor(() -> {
			try {
				return jsp.readSubProject(saved);
			} catch (Exception ex) {
				return null;
			}
		});
		assertEquals(left.getPanelId(), read.getPanelId());
		assertEquals(2, read.getElementList().size());

		clickNow(menu, "Copy Panel");
		// Copy leaves the path of a panel file on the system clipboard, read back here as a file.
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertEquals(left.getPanelId(), jsp.readSubProject(new File(copied)).getPanelId());
		clickNow(menu, "Delete Panel");
		// After the delete only the right panel's id is left in the map.
		assertEquals(Arrays.asList(right.getPanelId()), new ArrayList<Integer>(jg.getSubPanelMap().keySet()));
		clickNow(menu, "Paste Panel");
		// Paste brings the panel back under its old id, with both elements and the rectangle still
		// at (20, 20).
		JIGSubPanel pasted = jg.getSubPanelMap().get(left.getPanelId());
		assertEquals(2, pasted.getElementList().size());
		assertEquals(p(20, 20), pasted.getElementList().get(0).getPoints()[0]);
	}

	@Test
	public void mergeSelectedAndMergeAllKeepTheElementsInPlace() throws Exception {
		JIGSubPanel below = subPanel(0, 150, 400, 300);
		below.addElement(element(JIGConstants.ElementType.Rectangle, Color.GREEN, p(20, 200), p(59, 239)));
		jg.addSubPanel(below);
		paint(jg);

		// A plain click at (150, 100) selects the left panel and a Shift-click adds the right one;
		// the panel below stays unselected.
		leftClick(jg, 150, 100);
		int shift = InputEvent.SHIFT_DOWN_MASK;
		click(jg, 350, 100, shift | InputEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		clickNow(panelEditor(350, 100, shift), "Merge Selected Panels");
		assertEquals(2, jg.getSubPanelMap().size());
		// The test expects the merged panel second in the map's iteration order.
		JIGSubPanel merged = jg.getSubPanelMap().values().toArray(new JIGSubPanel[0])[1];
		// The merged span is the bounding box of (0, 0)-(200, 150) and (200, 0)-(400, 150).
		assertEquals(Arrays.asList(p(0, 0), p(400, 150)), Arrays.asList(merged.getPoints()));
		assertTrue(merged.getElementList().containsAll(Arrays.asList(rect, text, circle)));
		paint(jg);
		assertEquals(p(20, 20), rect.getPoints()[0]);
		assertEquals(p(240, 20), circle.getPoints()[0]);

		// Merge All then folds the merged panel and the one below into a single panel holding all
		// four elements.
		clickNow(panelEditor(350, 100, 0), "Merge All Panels");
		assertEquals(1, jg.getSubPanelMap().size());
		assertEquals(4, jg.getSubPanelMap().values().iterator().next().getElementList().size());
	}

	@Test
	public void polarSwitchMapsThePanelOntoACircleAndClearPolarBringsItBack() throws Exception {
		// the other panel has id 0
		jg.removeSubPanel(right);
		right.setPanelId(0);
		jg.addSubPanel(right);
		// The options below are the Up direction, an inner step of 0 and an end angle of 180.
		clickNow(panelEditor(150, 100, 0), "Polar Panel");
		JDialog dialog = dialog("Polar Options");
		JComboBox<?> direction = control(dialog, "Polar Direction:", JComboBox.class);
		onEdt(() -> direction.setSelectedItem(JIGConstants.Direction.Up));
		type(dialog, "Inner Step:", "0");
		type(dialog, "End Angle:", "180");
		onEdt(() -> button(dialog, "Polar Switch").doClick());

		assertEquals(JIGConstants.ElementType.Ring, rect.getElementType());
		Point2D[] ring = rect.getPoints();
		// Point 4 of the ring is the centre of the 200 by 150 panel, and with an end angle of 180
		// the other four points stay at y 75 or less.
		assertEquals(p(100, 75), ring[4]);
		for (int i = 0; i < 4; i++) assertTrue(ring[i].getY() <= 75);
		// the label at x 20 of 200 turns to 162 degrees
		assertEquals(-162, text.getAngle(), 1e-3);
		// a second switch starts again from the saved copy
		onEdt(() -> button(dialog, "Polar Switch").doClick());

		// Cleat Polar puts a new panel object under the left panel's id, with the rectangle back
		// as a rectangle at its first position.
		onEdt(() -> button(dialog, "Cleat Polar").doClick());
		JIGSubPanel back = jg.getSubPanelMap().get(left.getPanelId());
		assertNotSame(left, back);
		JIGElement backRect = back.getElementList().get(0);
		assertEquals(JIGConstants.ElementType.Rectangle, backRect.getElementType());
		assertEquals(p(20, 20), backRect.getPoints()[0]);
		// only the polar panel is swapped
		assertSame(right, jg.getSubPanelMap().get(0));
	}

	@Test
	public void finderSelectsByTextTypeAndColours() throws Exception {
		// Right-clicking on the rectangle also selects it, which the empty-search test below
		// relies on.
		clickNow(popup(jg, 40, 40), "Elements Finder");
		JDialog dialog = dialog("Batchly Selection");
		// The test expects the pattern ^a to pick the text Abc and nothing else.
		type(dialog, "Text:", "^a");
		onEdt(() -> button(dialog, "......Search......").doClick());
		assertEquals(Arrays.asList(text), new ArrayList<JIGElement>(jg.curSelectedEleArr));

		// With the text cleared and Rectangle chosen, the element type is the only criterion.
		type(dialog, "Text:", "");
		JComboBox<?> type = control(dialog, "ElementType:", JComboBox.class);
		onEdt(() -> type.setSelectedItem(JIGConstants.ElementType.Rectangle));
		onEdt(() -> button(dialog, "......Search......").doClick());
		assertEquals(Arrays.asList(rect), new ArrayList<JIGElement>(jg.curSelectedEleArr));

		// Type None drops that criterion, and only the circle has a blue fill.
		onEdt(() -> type.setSelectedItem(JIGConstants.ElementType.None));
		JComboBox<?> fill = control(dialog, "Fill Color:", JComboBox.class);
		onEdt(() -> fill.setSelectedItem(Color.BLUE));
		onEdt(() -> button(dialog, "......Search......").doClick());
		assertEquals(Arrays.asList(circle), new ArrayList<JIGElement>(jg.curSelectedEleArr));

		// The fill box goes back to its first entry so the draw colour alone decides; only the
		// text was given black.
		onEdt(() -> fill.setSelectedIndex(0));
		JComboBox<?> draw = control(dialog, "Draw Color:", JComboBox.class);
		onEdt(() -> draw.setSelectedItem(Color.BLACK));
		onEdt(() -> button(dialog, "......Search......").doClick());
		assertEquals(Arrays.asList(text), new ArrayList<JIGElement>(jg.curSelectedEleArr));
	}

	@Test
	public void finderWithNoCriteriaOrNoHitsKeepsTheSelection() throws Exception {
		clickNow(popup(jg, 40, 40), "Elements Finder");
		JDialog dialog = dialog("Batchly Selection");
		onEdt(() -> button(dialog, "......Search......").doClick());
		// The right-click at (40, 40) selected the rectangle; a search with no criteria, and one
		// whose text matches nothing, both leave that selection as it was.
		assertEquals(Arrays.asList(rect), new ArrayList<JIGElement>(jg.curSelectedEleArr));
		type(dialog, "Text:", "nothing like it");
		onEdt(() -> button(dialog, "......Search......").doClick());
		assertEquals(Arrays.asList(rect), new ArrayList<JIGElement>(jg.curSelectedEleArr));
	}
}
