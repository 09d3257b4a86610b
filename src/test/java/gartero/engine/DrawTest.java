/*
 * Paint tests for the base panel. Each element is drawn alone on a fresh 100 by 100 plot, and its
 * red pixels are compared with the shape getShape reports. Other tests check the gradient and
 * alpha blending, rotation anchors and shifts, link points, attached elements, path and arc
 * geometry, and circles built from pairs of points.
 */
package gartero.engine;

import static gartero.engine.JIGConstants.ElementType.*;
import static gartero.engine.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** J2: paint draws every element type, with its style, where getShape puts it. */
public class DrawTest {

	/**
	 * plotOf replaces jg, so getShape calls in a test use the plot that was painted last. g2d is a
	 * scratch graphics for getShape.
	 */
	JIGBasePanel jg = new JIGBasePanel(100, 100);
	Graphics2D g2d = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).createGraphics();

	JIGBasePanel plotOf(JIGElement... eles) {
		jg = new JIGBasePanel(100, 100);
		JIGSubPanel curSubPanel = subPanel(0, 0, 100, 100);
		for (JIGElement curEle : eles) curSubPanel.addElement(curEle);
		jg.addSubPanel(curSubPanel);
		return jg;
	}

	/**
	 * The loose thresholds also count mostly red edge pixels.
	 */
	static boolean red(int rgb) {
		Color c = new Color(rgb);
		return c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60;
	}

	@Test
	public void everyTypeIsDrawnInsideItsShape() throws Exception {
		Point2D[] two = { p(20, 30), p(80, 70) };
		// Each case gives the type enough points: three for Arc and Pie, five for Ring and
		// ArcRegion, one for the text types, and two, three and four for Brezier.
		Object[][] cases = { { Line, two }, { Ploygon, new Point2D[] { p(20, 20), p(80, 20), p(50, 70) } },
				{ PloyLine, new Point2D[] { p(20, 20), p(80, 20), p(50, 70) } }, { Brezier, two },
				{ Brezier, new Point2D[] { p(20, 20), p(80, 20), p(50, 70) } },
				{ Brezier, new Point2D[] { p(20, 20), p(80, 20), p(20, 70), p(80, 70) } },
				{ VerticalTruningLink, two }, { HorizonTruningLink, two }, { RayOutLink, two }, { ArcInLink, two },
				{ RightBubbleLink, two }, { RightRectLink, new Point2D[] { p(20, 20), p(20, 60) } }, { Rectangle, two },
				{ TowardWestRect, two }, { TowardEastRect, two }, { DonwTriangle, two }, { UpTriangle, two },
				{ RoundRectangle, two }, { Circle, two }, { Point, two }, { Eclipse, two },
				{ Arc, new Point2D[] { p(80, 50), p(50, 20), p(50, 50) } },
				{ Pie, new Point2D[] { p(80, 50), p(50, 20), p(50, 50) } },
				{ Ring, new Point2D[] { p(80, 50), p(50, 20), p(65, 50), p(50, 35), p(50, 50) } },
				{ ArcRegion, new Point2D[] { p(80, 50), p(50, 20), p(50, 35), p(65, 50), p(50, 50) } },
				{ Text, new Point2D[] { p(20, 60) } }, { TextPolarIn, new Point2D[] { p(20, 60) } },
				{ TextPolarOut, new Point2D[] { p(20, 60) } } };
		for (Object[] curCase : cases) {
			// Red fill and outline with stroke 3. The text "WgW" gives the text types something to
			// draw.
			JIGElement curEle = element((JIGConstants.ElementType) curCase[0], Color.RED, (Point2D[]) curCase[1]);
			curEle.setDrawColor(Color.RED);
			curEle.setDrawStroke(3f);
			curEle.setText("WgW");
			BufferedImage image = paint(plotOf(curEle));
			Rectangle bounds = jg.getShape(curEle, g2d).getBounds();
			// A 3 pixel stroke reaches 1.5 pixels past the outline, so the bounds are grown by 2.
			bounds.grow(2, 2);
			int inside = 0;
			for (int x = 0; x < 100; x++)
				for (int y = 0; y < 100; y++)
					if (red(image.getRGB(x, y))) {
						assertTrue(curCase[0] + " drawn at " + x + "," + y, bounds.contains(x, y));
						inside++;
					}
			// At least 11 red pixels are needed, so an element that draws nothing fails.
			assertTrue(curCase[0] + " not drawn", inside > 10);
		}
	}

	@Test
	public void gradientRunsFromTheFillColourToWhite() throws Exception {
		JIGElement curEle = element(Rectangle, Color.RED, p(0, 0), p(99, 99));
		curEle.setGradientType(JIGConstants.GradientType.Yes);
		BufferedImage image = paint(plotOf(curEle));
		// The top row is red and the bottom is white.
		assertTrue(red(image.getRGB(50, 1)));
		assertEquals(Color.WHITE.getRGB(), image.getRGB(50, 90));
	}

	@Test
	public void alphasBlendAndTheOutlineKeepsItsStroke() throws Exception {
		JIGElement filled = element(Rectangle, Color.RED, p(0, 0), p(40, 40));
		// Half-alpha red over a white background gives full red and green near 128.
		filled.setFillAlpha(0.5f);
		JIGElement outlined = element(Rectangle, null, p(50, 50), p(90, 90));
		outlined.setDrawColor(Color.BLUE);
		outlined.setDrawAlpha(0.5f);
		outlined.setDrawStroke(6f);
		BufferedImage image = paint(plotOf(filled, outlined));
		Color half = new Color(image.getRGB(20, 20));
		assertEquals(255, half.getRed());
		assertEquals(128, half.getGreen(), 2);
		// two pixels inside a 6 pixel wide outline
		Color border = new Color(image.getRGB(70, 52));
		// A half-alpha blue outline gives red near 128 and full blue.
		assertEquals(128, border.getRed(), 2);
		assertEquals(255, border.getBlue());
	}

	@Test
	public void rotationPivotsOnItsAnchorAndTheShiftFollowsTheOrder() {
		// End points are inclusive, so the rectangle covers 80 by 20. Turned 90 degrees about its
		// centre (40,10) it becomes 20 wide with the same centre.
		JIGElement curEle = element(Rectangle, null, p(0, 0), p(79, 19));
		curEle.setAngle(90f);
		Rectangle2D centered = jg.getShape(curEle, g2d).getBounds2D();
		assertEquals(20, centered.getWidth(), 1e-6);
		assertEquals(40, centered.getCenterX(), 1e-6);
		assertEquals(10, centered.getCenterY(), 1e-6);
		// With the UpLeft anchor it pivots on (0,0), so it spans x from -20 to 0 and starts at y
		// 0.
		curEle.setRotateAnchorMode(JIGConstants.Anchor.UpLeft);
		Rectangle2D upLeft = jg.getShape(curEle, g2d).getBounds2D();
		assertEquals(-20, upLeft.getMinX(), 1e-6);
		assertEquals(0, upLeft.getMinY(), 1e-6);
		// point 0 is here the upper left corner too
		curEle.setRotateAnchorMode(JIGConstants.Anchor.FirstPoint);
		assertEquals(upLeft, jg.getShape(curEle, g2d).getBounds2D());

		// the shift is a share of the bounds: taken before rotating it is 40, after it 10
		curEle.setRotateAnchorMode(null);
		// The shift is -0.5 of the width. Before rotating the width is 80, so the centre moves
		// from 40 to 0. After rotating the width is 20, so the centre moves to 40 - 10 = 30.
		curEle.setRelativePosArr(new Float[] { -0.5f, 0f });
		assertEquals(0, jg.getShape(curEle, g2d).getBounds2D().getCenterX(), 1e-6);
		curEle.setRotateBeforeMove(true);
		assertEquals(30, jg.getShape(curEle, g2d).getBounds2D().getCenterX(), 1e-6);
	}

	@Test
	public void linkPointSitsAtItsAnchor() {
		// The rectangle covers 40 by 20 from (10,10). The link point set to (0,0) is replaced by
		// getShape with the centre (30,20), then with MidRight at (10+40,20) = (50,20).
		JIGElement curEle = element(Rectangle, null, p(10, 10), p(49, 29));
		curEle.setLinkPoint(p(0, 0));
		jg.getShape(curEle, g2d);
		assertEquals(p(30, 20), curEle.getLinkPoint());
		curEle.setLinkPointAnchorMode(JIGConstants.Anchor.MidRight);
		jg.getShape(curEle, g2d);
		assertEquals(p(50, 20), curEle.getLinkPoint());
		// Even with a shift of a whole width, FirstPoint gives the unshifted first point (10,10).
		curEle.setRelativePosArr(new Float[] { 1f, 0f });
		curEle.setLinkPointAnchorMode(JIGConstants.Anchor.FirstPoint);
		jg.getShape(curEle, g2d);
		assertEquals(p(10, 10), curEle.getLinkPoint());
	}

	@Test
	public void attachedElementIsPlacedOnItsParent() throws Exception {
		// The parent covers 40 by 40 from (20,20), so the child's first point goes to (20+0.5*40,
		// 20+0.25*40) = (40,30). Its second point keeps its offset (5,10) and lands at (45,40).
		JIGElement parent = element(Rectangle, Color.BLUE, p(20, 20), p(59, 59));
		JIGElement child = element(Line, null, p(0, 0), p(5, 10));
		child.setAttachingEle(parent);
		child.setAttachingRelativePosArr(new Float[] { 0.5f, 0.25f });
		paint(plotOf(parent, child));
		assertEquals(p(40, 30), child.getPoints()[0]);
		assertEquals(p(45, 40), child.getPoints()[1]);
	}

	@Test
	public void rightRectLinkStartsAtItsFirstPoint() {
		// The path starts at the first point's x, 10. The next point (50,0) lies 40 to the right,
		// as far as the two points are apart.
		JIGElement link = element(RightRectLink, null, p(10, 0), p(10, 40));
		PathIterator path = jg.getShape(link, g2d).getPathIterator(null);
		double[] coords = new double[6];
		assertEquals(PathIterator.SEG_MOVETO, path.currentSegment(coords));
		assertEquals(10, coords[0], 1e-6);
		path.next();
		assertEquals(PathIterator.SEG_LINETO, path.currentSegment(coords));
		assertEquals(50, coords[0], 1e-6);
		assertEquals(0, coords[1], 1e-6);
	}

	@Test
	public void arcsRunCounterClockwiseFromPointOneToPointZero() {
		// center (50,50): point 0 straight up is 90 degrees, point 1 to the right is 0
		JIGElement arc = element(Arc, null, p(50, 20), p(80, 50), p(50, 50));
		// Swapping the two rim points turns the 90 degree extent into 270.
		Arc2D shape = (Arc2D) jg.getShape(arc, g2d);
		assertEquals(0, shape.getAngleStart(), 1e-6);
		assertEquals(90, shape.getAngleExtent(), 1e-6);
		arc.setPoints(new Point2D[] { p(80, 50), p(50, 20), p(50, 50) });
		assertEquals(270, ((Arc2D) jg.getShape(arc, g2d)).getAngleExtent(), 1e-6);

		// a ring whose ends meet is a full ring
		JIGElement ring = element(Ring, null, p(50, 20), p(50, 20), p(50, 40), p(50, 40), p(50, 50));
		// The centre is (50,50), the outer radius 30 and the inner radius 10. Points 25 away from
		// the centre are inside the ring, and the centre is in the hole.
		Shape full = jg.getShape(ring, g2d);
		assertTrue(full.contains(25, 50) && full.contains(75, 50) && full.contains(50, 75) && !full.contains(50, 50));

		// an ArcRegion with fewer than five points is drawn as a polygon
		JIGElement region = element(ArcRegion, null, p(0, 0), p(40, 0), p(0, 40));
		assertTrue(jg.getShape(region, g2d).contains(10, 10));

		// an arc with too few points has no shape, turned or not
		JIGElement thin = element(Arc, null, p(0, 0), p(10, 10));
		thin.setAngle(30f);
		assertNull(jg.getShape(thin, g2d));
	}

	@Test
	public void circlesTakeTheirPointsInPairs() {
		// (3,4) and (25,20) fall in the circles of the first and second pairs. The unpaired fifth
		// point (99,99) adds no circle.
		JIGElement circles = element(Circle, null, p(0, 0), p(6, 8), p(20, 20), p(30, 20), p(99, 99));
		Shape shape = jg.getShape(circles, g2d);
		assertTrue(shape.contains(3, 4) && shape.contains(25, 20) && !shape.contains(99, 99));
	}
}
