/*
 * Calls the sub-panel's library methods directly, without a window, and checks the pixel points
 * that scalars, flip and polar produce. A Scalar is built from in min, in max, out min and out
 * max. Added elements have their points mapped, and links hold the very link point objects of
 * their ends, so moving an element moves the link ends too.
 */
package gartero.engine;

import static gartero.engine.JIGConstants.Direction.*;
import static gartero.engine.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Iterator;

import org.junit.Test;

import gartero.OtherTools.Scalar;

/** J18: building a panel through the library calls, flip and polar. */
public class SubPanelTest {

	/**
	 * Identity scalars over the panel's own span, so points keep their values until flip or polar
	 * changes them.
	 */
	static JIGSubPanel scaled(double x1, double y1, double x2, double y2) {
		JIGSubPanel curSubPanel = subPanel(x1, y1, x2, y2);
		curSubPanel.setPanelScalarX(new Scalar(x1, x2, x1, x2));
		curSubPanel.setPanelScalarY(new Scalar(y1, y2, y1, y2));
		return curSubPanel;
	}

	static void assertPoint(double x, double y, Point2D actual) {
		assertEquals("x of " + actual, x, actual.getX(), 1e-6);
		assertEquals("y of " + actual, y, actual.getY(), 1e-6);
	}

	@Test
	public void buildAPanelThroughItsScalars() throws Exception {
		JIGSubPanel panel = subPanel(20, 20, 420, 320);
		// x maps 0..100 onto 20..420, four pixels per unit; y maps 0..100 onto 20..320, three per
		// unit.
		panel.setPanelScalarX(new Scalar(0, 100, 20, 420));
		panel.setPanelScalarY(new Scalar(0, 100, 20, 320));
		JIGElement a = element(JIGConstants.ElementType.Rectangle, Color.RED, p(0, 0), p(10, 10));
		JIGElement back = element(JIGConstants.ElementType.Rectangle, Color.GRAY, p(0, 0), p(100, 100));
		JIGElement b = element(JIGConstants.ElementType.Circle, Color.BLUE, p(50, 50), p(60, 60));
		panel.addElement(a);
		panel.addFirstElement(back);
		panel.addElement(b);
		// a's (10, 10) becomes (20 + 40, 20 + 30) = (60, 50), and back's (100, 100) the far corner
		// (420, 320).
		assertPoint(60, 50, a.getPoints()[1]);
		assertPoint(420, 320, back.getPoints()[1]);
		// addFirstElement puts back at the head with rank -1; b, the third element added, gets
		// rank 2, id 3 and a group id of the panel id plus 3.
		assertSame(back, panel.getElementList().getFirst());
		assertEquals(-1, back.getRank());
		assertEquals(2, b.getRank());
		assertEquals(3, b.getElemnetId());
		assertEquals(panel.getPanelId() + 3, b.getGroupId());

		panel.addLink(a, b);
		JIGElement example = element(JIGConstants.ElementType.RightBubbleLink, null, p(0, 0));
		example.setDrawColor(Color.BLACK);
		// The styled link runs from b to a and takes the example's type and draw colour.
		JIGElement styled = panel.addLink(b, a, example);
		assertSame(a.getLinkPoint(), styled.getPoints()[1]);
		assertSame(b.getLinkPoint(), styled.getPoints()[0]);
		assertEquals(JIGConstants.ElementType.RightBubbleLink, styled.getElementType());
		assertEquals(Color.BLACK, styled.getDrawColor());
		// Links go to the head of the element list.
		assertEquals(JIGConstants.ComponentType.Link, panel.getElementList().getFirst().getComponentType());

		// ten data units are forty pixels along x; the link end goes along
		double linkX = a.getLinkPoint().getX();
		panel.moveElement(a, 10, 0);
		assertPoint(60, 20, a.getPoints()[0]);
		assertEquals(linkX + 40, styled.getPoints()[1].getX(), 1e-6);
		// calcLinkPoint moves the existing link point object to the centre, ((60 + 120) / 2, (20 +
		// 70) / 2) = (90, 45).
		a.getPoints()[1].setLocation(120, 70);
		assertSame(a.getLinkPoint(), panel.calcLinkPoint(a));
		assertPoint(90, 45, a.getLinkPoint());

		JIGAction action = new JIGAction() {
			@Override
			public void run(JIGElement eles) {
			}
		};
		// The action map takes the panel itself as well as its elements; an element outside the
		// panel is rejected with an exception.
		panel.addAction(a, action);
		panel.addAction(panel, action);
		assertEquals(2, panel.getJiaActionMap().size());
		try {
			panel.addAction(new JIGElement(), action);
			fail("an element of another panel takes no action");
		} catch (Exception expected) {
		}

		JIGBasePanel jg = new JIGBasePanel();
		jg.addSubPanel(subPanel(0, 0, 10, 10));
		jg.addSubPanel(panel);
		int count = 0;
		for (Iterator<?> it = jg.elementIterator(); it.hasNext(); it.next()) count++;
		// The five come from back, a, b and the two links; the extra 10 by 10 panel holds none, so
		// removing the full panel leaves the iterator empty.
		assertEquals(5, count);
		jg.removeSubPanel(panel);
		assertFalse(jg.elementIterator().hasNext());
	}

	@Test
	public void refixedScalarMapsTheElementsOntoTheMovedPanel() {
		JIGSubPanel panel = subPanel(0, 0, 100, 100);
		JIGElement a = element(JIGConstants.ElementType.Rectangle, null, p(10, 10), p(20, 20));
		JIGElement b = element(JIGConstants.ElementType.Rectangle, null, p(50, 50), p(60, 60));
		panel.addElement(a);
		panel.addElement(b);
		panel.addLink(a, b);
		// without scalars the corners are taken as they are
		panel.refixedScalar();
		assertPoint(10, 10, a.getPoints()[0]);
		// Stretching the panel to 200 by 300 doubles x and triples y, so (10, 10) becomes (20, 30)
		// and a's link point the centre of (20, 30)-(40, 60).
		panel.getPoints()[1].setLocation(200, 300);
		panel.refixedScalar();
		assertPoint(20, 30, a.getPoints()[0]);
		// the link shares the element's link point, which moves once
		assertPoint(30, 45, a.getLinkPoint());
	}

	@Test
	public void flipMirrorsAboutThePanelsOwnSpanForEveryValidPair() {
		// panel x 0..400, y 50..450; the point (100, 150); Down and Up swap the axes
		Object[][] cases = { { Right, Down, p(100, 150) }, { Right, Up, p(100, 350) }, { Left, Down, p(300, 150) },
				{ Left, Up, p(300, 350) }, { Down, Right, p(150, 100) }, { Down, Left, p(150, 300) },
				{ Up, Right, p(350, 100) }, { Up, Left, p(350, 300) }, { Right, Left, p(100, 150) } };
		// Each pair gets a fresh panel on x 0..400 and y 50..450: a mirrored y is 50 + 450 - 150 =
		// 350 and a mirrored x is 400 - 100 = 300, while Right with Left is expected to leave the
		// point as it was.
		for (Object[] curCase : cases) {
			JIGConstants.Direction xDir = (JIGConstants.Direction) curCase[0];
			JIGConstants.Direction yDir = (JIGConstants.Direction) curCase[1];
			JIGSubPanel panel = scaled(0, 50, 400, 450);
			JIGElement bar = element(JIGConstants.ElementType.Rectangle, null, p(100, 150), p(200, 450));
			panel.addElement(bar);
			panel.flip(xDir, yDir);
			assertEquals(xDir + "," + yDir, curCase[2], bar.getPoints()[0]);
			// what is added afterwards lands where the flipped points are
			boolean swapped = xDir == Up || xDir == Down;
			JIGElement added = element(JIGConstants.ElementType.Rectangle, null, swapped ? p(150, 100) : p(100, 150));
			panel.addElement(added);
			assertPoint(bar.getPoints()[0].getX(), bar.getPoints()[0].getY(), added.getPoints()[0]);
		}

		// a link point that two links share is flipped once
		JIGSubPanel panel = scaled(0, 0, 400, 400);
		JIGElement[] chain = { element(JIGConstants.ElementType.Rectangle, null, p(0, 0), p(50, 50)),
				element(JIGConstants.ElementType.Rectangle, null, p(100, 100), p(200, 200)),
				element(JIGConstants.ElementType.Rectangle, null, p(300, 300), p(350, 350)) };
		for (JIGElement curEle : chain) panel.addElement(curEle);
		panel.addLink(chain[0], chain[1]);
		panel.addLink(chain[1], chain[2]);
		// The middle element's link point starts at (150, 150); Left mirrors x to 400 - 150 = 250,
		// and a second mirror would bring it back to 150.
		panel.flip(Left, Down);
		assertPoint(250, 150, chain[1].getLinkPoint());
	}

	/**
	 * Runs a line from the point to the centre (200, 200) of a 400 by 400 panel through polar and
	 * returns where the point lands.
	 */
	static Point2D polarOf(JIGConstants.Direction dir, double startAngle, double endAngle, Point2D point)
			throws Exception {
		JIGSubPanel panel = scaled(0, 0, 400, 400);
		JIGElement line = element(JIGConstants.ElementType.Line, null, point, p(200, 200));
		panel.addElement(line);
		panel.polar(dir, startAngle, endAngle);
		return line.getPoints()[0];
	}

	@Test
	public void polarMapsEveryDirectionWithItsAngles() throws Exception {
		// d is 50 times cos 45°, so (200 - d, 200 - d) lies 50 from the centre toward the top left
		// and (200 - 3d, 200 - 3d) lies 150: Up and Left put (100, 100) at radius 50, Down and
		// Right at radius 150.
		double d = 50 / Math.sqrt(2);
		assertPoint(200 - d, 200 - d, polarOf(Up, 0, 180, p(100, 100)));
		assertPoint(200 - 3 * d, 200 - 3 * d, polarOf(Down, 0, 180, p(100, 100)));
		assertPoint(200 - d, 200 - d, polarOf(Left, 0, 180, p(100, 100)));
		assertPoint(200 - 3 * d, 200 - 3 * d, polarOf(Right, 0, 180, p(100, 100)));
		// the bottom edge sits at the start angle
		assertPoint(200, 50, polarOf(Right, 90, 270, p(100, 400)));
	}

	@Test
	public void polarTurnsShapesIntoTheirCircularForms() throws Exception {
		JIGSubPanel panel = scaled(0, 0, 400, 400);
		JIGElement rect = element(JIGConstants.ElementType.Rectangle, null, p(100, 100), p(200, 300));
		JIGElement circle = element(JIGConstants.ElementType.Circle, null, p(0, 200), p(20, 200));
		JIGElement text = element(JIGConstants.ElementType.Text, null, p(200, 0));
		JIGElement region = element(JIGConstants.ElementType.ArcRegion, null, p(0, 0), p(100, 0), p(0, 100),
				p(100, 100));
		for (JIGElement curEle : new JIGElement[] { rect, circle, text, region }) panel.addElement(curEle);
		JIGElement link = panel.addLink(rect, circle, element(JIGConstants.ElementType.VerticalTruningLink, null));
		panel.polarRStep = 10;
		panel.polar(Left, 0, 360);

		// The rectangle becomes a five-point Ring whose last point is the centre (200, 200); the
		// ArcRegion also ends with five points.
		assertEquals(JIGConstants.ElementType.Ring, rect.getElementType());
		assertEquals(5, rect.getPoints().length);
		assertPoint(200, 200, rect.getPoints()[4]);
		// the circle keeps its size; its centre goes 5 out at 180 degrees, with no inner step
		assertPoint(195 - 10, 200 - 10, circle.getPoints()[0]);
		assertPoint(195 + 10, 200 + 10, circle.getPoints()[1]);
		// the text at the top centre reads along its radius at 360 degrees
		assertEquals(-360, text.getAngle(), 1e-3);
		assertEquals(JIGConstants.Anchor.MidLeft, text.getRotateAnchorMode());
		assertEquals(5, region.getPoints().length);
		// The vertical turning link becomes a RayOutLink, and the panel is left with a fixed
		// dimension ratio.
		assertEquals(JIGConstants.ElementType.RayOutLink, link.getElementType());
		assertTrue(panel.isFixedDimensionRatio());
	}
}
