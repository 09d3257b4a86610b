/*
 * Saves a scaled panel with three elements and two links to a .gz file in a temporary folder, then
 * reads it back or opens it through the viewer's main and compares the result. saved() adds the
 * elements and writes the file in one go, so any attribute a test wants written must be set before
 * calling it.
 */
package gartero.engine;

import static gartero.engine.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gartero.OtherTools.Scalar;

/** J17, J19: saving and reading a panel, and the viewer that opens it. */
public class SubProjectTest {
	/**
	 * Gives each test a fresh folder, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The panel spans 20..420 by 20..320; saved() gives it four pixels per data unit along x and
	 * three along y.
	 */
	JIGSubPanel panel = subPanel(20, 20, 420, 320);
	JIGElement a = element(JIGConstants.ElementType.Rectangle, Color.RED, p(0, 0), p(20, 20));
	JIGElement b = element(JIGConstants.ElementType.Text, null, p(60, 60));
	JIGElement c = element(JIGConstants.ElementType.Circle, Color.BLUE, p(50, 10), p(70, 30));

	@After
	public void close() throws Exception {
		closeAll();
	}

	/**
	 * Getters compared one by one between each saved element and the read element with the same
	 * id; points are compared separately.
	 */
	static final List<Function<JIGElement, Object>> FIELDS = Arrays.asList(JIGElement::getElementType,
			JIGElement::getComponentType, JIGElement::getGradientType, JIGElement::getFillColor,
			JIGElement::getFillAlpha, JIGElement::getDrawColor, JIGElement::getDrawAlpha, JIGElement::getDrawStroke,
			JIGElement::getAngle, JIGElement::getRotateAnchorMode, JIGElement::getLinkPoint, JIGElement::getGroupId,
			JIGElement::getRank, JIGElement::getPanelId);

	File saved() throws Exception {
		panel.setPanelScalarX(new Scalar(0, 100, 20, 420));
		panel.setPanelScalarY(new Scalar(0, 100, 20, 320));
		panel.addElement(a);
		panel.addElement(b);
		panel.addElement(c);
		// A default link from a to c, and a styled one from c to b drawn black with stroke 2.
		panel.addLink(a, c);
		JIGElement example = element(JIGConstants.ElementType.RightRectLink, null);
		example.setDrawColor(Color.BLACK);
		example.setDrawStroke(2f);
		panel.addLink(c, b, example);
		File file = tmp.newFile("panel.gz");
		// Writing to a folder that does not exist throws IOException, as the last test checks.
		new JIGSubProject().saveSubProject(panel, file);
		return file;
	}

	@Test
	public void viewerOpensASavedPanelWithItsLinks() throws Exception {
		File file = saved();
		// main opens the viewer on the file; the test polls until a base panel is showing.
		JIGSubProject.main(new String[] { file.getPath() });
		JIGBasePanel jg = waitFor(() -> find(JIGBasePanel.class, c -> c.isShowing()));
		JIGSubPanel shown = jg.getSubPanelMap().get(panel.getPanelId());
		JIGElement link = null, rect = null;
		for (JIGElement curEle : shown.getElementList()) {
			// The default link has type Line, and the only rectangle is a.
			if (curEle.getComponentType() == JIGConstants.ComponentType.Link
					&& curEle.getElementType() == JIGConstants.ElementType.Line) link = curEle;
			if (curEle.getElementType() == JIGConstants.ElementType.Rectangle) rect = curEle;
		}
		assertSame(rect.getLinkPoint(), link.getPoints()[0]);
		// a spans data (0, 0) to (20, 20), which maps to pixels (20, 20) to (100, 80), so (40, 40)
		// falls inside its red fill.
		assertTrue(DrawTest.red(paint(jg).getRGB(40, 40)));
	}

	@Test
	public void readGivesBackTheSavedPanel() throws Exception {
		a.setFillAlpha(0.5f);
		a.setDrawColor(Color.GREEN);
		a.setDrawAlpha(0.25f);
		a.setDrawStroke(3f);
		a.setAngle(30f);
		a.setRotateAnchorMode(JIGConstants.Anchor.UpLeft);
		a.setRelativePosArr(new Float[] { -0.5f, 1f });
		a.setGradientType(JIGConstants.GradientType.Yes);
		b.setText("label");
		b.setDrawColor(Color.BLACK);
		b.setFont(new Font("Dialog", Font.BOLD, 17));
		// All attributes are set before saved(), since that call writes the file.
		JIGSubPanel read = new JIGSubProject().readSubProject(saved());
		// drawn, the links sit on their ends' anchors
		for (JIGSubPanel curSubPanel : new JIGSubPanel[] { panel, read }) {
			JIGBasePanel jg = new JIGBasePanel();
			jg.addSubPanel(curSubPanel);
			paint(jg);
		}

		assertEquals(panel.getPanelId(), read.getPanelId());
		assertEquals(Arrays.asList(panel.getPoints()), Arrays.asList(read.getPoints()));
		assertEquals(420, read.getPanelScalarX().getOutMax(), 0);
		assertEquals(100, read.getPanelScalarY().getInMax(), 0);
		assertEquals(panel.getElementList().size(), read.getElementList().size());
		for (JIGElement curEle : panel.getElementList()) {
			JIGElement back = null;
			// Elements are matched by id rather than by position in the two lists.
			for (JIGElement readEle : read.getElementList())
				if (readEle.getElemnetId() == curEle.getElemnetId()) back = readEle;
			assertNotNull(back);
			for (Function<JIGElement, Object> field : FIELDS)
				assertEquals(field.apply(curEle), field.apply(back));
			assertEquals(Arrays.asList(curEle.getPoints()), Arrays.asList(back.getPoints()));
		}
		// After the paint the read list holds the two links at indexes 0 and 1, then a, b and c at
		// 2, 3 and 4.
		JIGElement readA = read.getElementList().get(2);
		assertEquals(Arrays.asList(-0.5f, 1f), Arrays.asList(readA.getRelativePosArr()));
		JIGElement readB = read.getElementList().get(3);
		assertEquals("label", readB.getText());
		assertEquals(b.getFont(), readB.getFont());
		// each link is rebuilt on the link points of its ends; drawn, the list runs by rank
		assertSame(readA.getLinkPoint(), read.getElementList().get(1).getPoints()[0]);
		assertSame(read.getElementList().get(4).getLinkPoint(), read.getElementList().get(1).getPoints()[1]);
		assertSame(readB.getLinkPoint(), read.getElementList().get(0).getPoints()[1]);

		try {
			// The missing subfolder makes the write fail, and the failure reaches the caller as an
			// IOException.
			new JIGSubProject().saveSubProject(panel, new File(tmp.getRoot(), "missing/panel.gz"));
			fail("a panel that cannot be written is not saved");
		} catch (IOException expected) {
		}
	}

}
