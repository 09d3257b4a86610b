/*
 * Keeps a panel's drawable elements, with their ids, ranks and per-element actions, and rewrites
 * element coordinates when the panel is moved, resized, flipped or wrapped into polar form.
 * Elements enter through addElement or addFirstElement, which can map their points through the
 * panel's X and Y Scalars and stamp element id, group id, rank and panel id on each. Links reuse
 * the link point objects of the two elements they join, so moving those points moves the link
 * ends. refixedScalar rebuilds both Scalars from the panel's first two points and carries element
 * points from the old mapping to the new one. flip and polar call it first; flip mirrors or swaps
 * axes in place, and polar replaces point arrays with angle-and-radius positions around the panel
 * center.
 */
package gartero.engine;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

import gartero.OtherTools.Scalar;

/**
 * A panel is itself a JIGElement. refixedScalar reads its first two points as corners, and flip
 * and polar also take their bounds from its points, so the panel needs at least two points before
 * any of these run.
 */
public class JIGSubPanel extends JIGElement {

	/**
	 * Only refreshBasePanel reads this, and nothing in this class assigns it, so a subclass or
	 * caller must set it before a refresh.
	 */
	protected JIGBasePanel basePanel;
	/**
	 * Maps x values into panel coordinates. addElement and addFirstElement only scale when both
	 * this and panelScalarY are set, while moveElement, refixedScalar and flip also call through
	 * them.
	 */
	private Scalar panelScalarX;

	public Scalar getPanelScalarX() {
		return panelScalarX;
	}

	public void setPanelScalarX(Scalar panelScalarX) {
		this.panelScalarX = panelScalarX;
	}

	public Scalar getPanelScalarY() {
		return panelScalarY;
	}

	public void setPanelScalarY(Scalar panelScalarY) {
		this.panelScalarY = panelScalarY;
	}

	private Scalar panelScalarY;

	public LinkedHashMap<String, JIGElement> getLegendMap() {
		return legendMap;
	}

	public void setLegendMap(LinkedHashMap<String, JIGElement> legendMap) {
		this.legendMap = legendMap;
	}

	private LinkedHashMap<String, JIGElement> legendMap;

	public LinkedList<JIGElement> getElementList() {
		return elementList;
	}

	public void setElementList(LinkedList<JIGElement> elementList) {
		this.elementList = elementList;
	}

	public LinkedHashMap<JIGElement, ArrayList<JIGAction>> getJiaActionMap() {
		return jiaActionMap;
	}

	public void setJiaActionMap(LinkedHashMap<JIGElement, ArrayList<JIGAction>> jiaActionMap) {
		this.jiaActionMap = jiaActionMap;
	}

	public boolean isFixedDimensionRatio() {
		return fixedDimensionRatio;
	}

	public void setFixedDimensionRatio(boolean fixedDimensionRatio) {
		this.fixedDimensionRatio = fixedDimensionRatio;
	}

	/**
	 * One counter shared by every add method, so element ids run 1, 2, 3 in add order whatever
	 * method is used. removeElement never lowers it, so ids are not reused.
	 */
	protected int curTotalMeetElementCount = 0;

	/**
	 * Goes -1, -2, -3 as addFirstElement is called, so every element added that way ranks below
	 * every element added through addElement.
	 */
	private int minRank = 0;

	/**
	 * Goes 1, 2, 3 as addElement is called; it is independent of minRank, so the two ranges never
	 * meet.
	 */
	private int maxRank = 0;

	/**
	 * polar sets this to true once it has finished; nothing else in this class reads it.
	 */
	private boolean fixedDimensionRatio = false;

	/**
	 * Math.random() is in [0, 1), so the result runs from 0 up to Integer.MAX_VALUE - 1. Nothing
	 * checks that two panels draw different values.
	 */
	private int generatePanelId() {
		return (int) (Integer.MAX_VALUE * Math.random());
	}

	/**
	 * List order is insertion order, with addFirstElement(JIGElement) putting elements at the
	 * head. The rank field on each element is kept separately from this order.
	 */
	private LinkedList<JIGElement> elementList = new LinkedList<JIGElement>();

	/**
	 * Per-element lists of actions, filled by addAction. LinkedHashMap keeps the order in which
	 * elements first got an action, and lookup goes through the elements' equals and hashCode.
	 */
	private LinkedHashMap<JIGElement, ArrayList<JIGAction>> jiaActionMap = new LinkedHashMap<JIGElement, ArrayList<JIGAction>>();

	/**
	 * Each panel gets a random id, and its own type is set to Panel with a Rectangle shape so it
	 * can itself be treated as an element.
	 */
	public JIGSubPanel() {
		this.setPanelId(generatePanelId());
		this.setComponentType(JIGConstants.ComponentType.Panel);
		this.setElementType(JIGConstants.ElementType.Rectangle);
	}

	public void addElement(JIGElement curE, boolean scaleOrNot) {

		// Points are rewritten in place, so an element passed with scaleOrNot true must hold
		// unscaled values. Passing one that is already scaled maps it a second time.
		if (scaleOrNot && this.panelScalarX != null && this.panelScalarY != null) {

			for (Point2D curP : curE.getPoints()) {
				curP.setLocation(this.panelScalarX.getScale(curP.getX()), this.panelScalarY.getScale(curP.getY()));
			}
		}

		// Pre-increment makes the first element's id 1, not 0.
		curE.setElemnetId(++curTotalMeetElementCount);
		// Zero means no group was chosen. For example, panel id 1000 and element id 3 give group
		// 1003. A preset non-zero group id is kept, which lets several elements share one group.
		if (curE.getGroupId() == 0)
			curE.setGroupId(getPanelId() + curE.getElemnetId());

		// Rank rises with each append, so an element added later ranks above one added earlier.
		curE.setRank(++maxRank);

		// Stamps the owning panel on the element, so the same element added to two panels ends up
		// with the id of the last panel.
		curE.setPanelId(getPanelId());

		this.elementList.add(curE);
	}

	public void addElement(JIGElement curE) {
		addElement(curE, true);
	}

	/**
	 * Same stamping as addElement, but the rank comes from minRank. This overload appends to the
	 * tail of elementList; only the negative rank marks it as lower.
	 */
	public void addFirstElement(JIGElement curE, boolean scaleOrNot) {

		if (scaleOrNot && this.panelScalarX != null && this.panelScalarY != null) {

			for (Point2D curP : curE.getPoints()) {
				curP.setLocation(this.panelScalarX.getScale(curP.getX()), this.panelScalarY.getScale(curP.getY()));
			}
		}

		curE.setElemnetId(++curTotalMeetElementCount);
		if (curE.getGroupId() == 0)
			curE.setGroupId(getPanelId() + curE.getElemnetId());
		curE.setRank(--minRank);
		curE.setPanelId(getPanelId());

		this.elementList.add(curE);
	}

	public void addFirstElement(JIGElement curE) {

		// Unlike the two-argument overload there is no flag: the points are scaled whenever both
		// Scalars are set.
		if (this.panelScalarX != null && this.panelScalarY != null) {

			for (Point2D curP : curE.getPoints()) {
				curP.setLocation(this.panelScalarX.getScale(curP.getX()), this.panelScalarY.getScale(curP.getY()));
			}

		}

		curE.setElemnetId(++curTotalMeetElementCount);
		if (curE.getGroupId() == 0)
			curE.setGroupId(getPanelId() + curE.getElemnetId());
		curE.setRank(--minRank);
		curE.setPanelId(getPanelId());

		// This overload is the only add method that inserts at the head of elementList.
		this.elementList.addFirst(curE);
	}

	public void removeElement(JIGElement curE) {
		// LinkedList.remove drops the first element equal to curE. The id and rank counters and
		// any jiaActionMap entry for it stay as they were.
		this.elementList.remove(curE);
	}

	/**
	 * Each coordinate is unscaled, shifted by the step and scaled again, so xStep and yStep are in
	 * the unscaled units. If the X Scalar maps 0..10 linearly onto 0..100, a point at x = 50 with
	 * xStep 1 goes 5, then 6, then 60. Both Scalars must be non-null.
	 */
	public void moveElement(JIGElement curE, double xStep, double yStep) {
		for (Point2D curP : curE.getPoints()) {
			curP.setLocation(this.panelScalarX.getScale(this.panelScalarX.getUnScale(curP.getX()) + xStep),
					this.panelScalarY.getScale(this.panelScalarY.getUnScale(curP.getY()) + yStep));
		}
		// The link point is moved as well. Links made by addLink hold this same object, so their
		// ends follow the element.
		if (curE.getLinkPoint() != null) {
			curE.getLinkPoint().setLocation(
					this.panelScalarX.getScale(this.panelScalarX.getUnScale(curE.getLinkPoint().getX()) + xStep),
					this.panelScalarY.getScale(this.panelScalarY.getUnScale(curE.getLinkPoint().getY()) + yStep));
		}
	}

	public void refreshBasePanel() {
		// Fails with a NullPointerException if basePanel was never set.
		basePanel.repaint();

	}

	/**
	 * Builds a link between two elements with its look copied from exampleLinkStype, and returns
	 * it so the caller can change it further.
	 */
	public JIGElement addLink(JIGElement fromEle, JIGElement endEle, JIGElement exampleLinkStype) {
		JIGElement curLink = new JIGElement();
		curLink.setComponentType(JIGConstants.ComponentType.Link);
		curLink.setElementType(exampleLinkStype.getElementType());

		curLink.setDrawColor(exampleLinkStype.getDrawColor());
		curLink.setDrawStroke(exampleLinkStype.getDrawStroke());
		curLink.setDrawAlpha(exampleLinkStype.getDrawAlpha());
		// addFirstElement below assigns --minRank, so this copied rank does not survive.
		curLink.setRank(exampleLinkStype.getRank());
		curLink.setFillColor(exampleLinkStype.getFillColor());

		// A link point is only computed when missing. An existing one is reused, so every link
		// touching an element shares one point object.
		if (fromEle.getLinkPoint() == null)
			fromEle.setLinkPoint(this.calcLinkPoint(fromEle));
		if (endEle.getLinkPoint() == null)
			endEle.setLinkPoint(this.calcLinkPoint(endEle));

		// The link's two points are the endpoints' own link point objects, not copies, so flip or
		// moveElement on an endpoint also moves this link's end.
		curLink.setPoints(new Point2D[] { fromEle.getLinkPoint(), endEle.getLinkPoint() });

		// The one-argument addFirstElement scales these points in place when both Scalars are set.
		// Because they are the endpoints' link point objects, that change reaches the endpoints as
		// well.
		this.addFirstElement(curLink);

		return curLink;
	}

	/**
	 * Same wiring as the styled overload, but always a plain Line in a fixed grey-blue, and the
	 * new link is not returned.
	 */
	public void addLink(JIGElement fromEle, JIGElement endEle) {
		JIGElement curLink = new JIGElement();
		curLink.setComponentType(JIGConstants.ComponentType.Link);
		curLink.setElementType(JIGConstants.ElementType.Line);

		if (fromEle.getLinkPoint() == null)
			fromEle.setLinkPoint(this.calcLinkPoint(fromEle));
		if (endEle.getLinkPoint() == null)
			endEle.setLinkPoint(this.calcLinkPoint(endEle));

		curLink.setPoints(new Point2D[] { fromEle.getLinkPoint(), endEle.getLinkPoint() });

		curLink.setDrawColor(new Color(150, 169, 188));

		this.addFirstElement(curLink);

	}

	/**
	 * With two or more points the result is the midpoint of the first two, so (0,0) and (10,4)
	 * give (5,2). With one point it is that point. An empty points array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Point2D calcLinkPoint(JIGElement curEle) {
		Point2D[] points = curEle.getPoints();
		if (points.length > 1) {
			double x = (points[0].getX() + points[1].getX()) / 2.0;
			double y = (points[0].getY() + points[1].getY()) / 2.0;
			// The existing object is updated in place rather than replaced, so links that already
			// hold it move with it.
			if (curEle.getLinkPoint() != null) {
				curEle.getLinkPoint().setLocation(x, y);
				return curEle.getLinkPoint();
			} else {
				return (new Point2D.Double(x, y));
			}
		} else {
			if (curEle.getLinkPoint() != null) {
				curEle.getLinkPoint().setLocation(points[0]);
				return curEle.getLinkPoint();
			} else {
				return (new Point2D.Double(points[0].getX(), points[0].getY()));
			}
		}
	}

	public void addAction(JIGElement curEle, JIGAction curAction) throws Exception {
		// Membership uses equals through LinkedList.contains, and the panel itself is also
		// accepted, so actions can belong to the whole panel.
		if (!(this.elementList.contains(curEle) || curEle == this)) {
			throw new Exception("\n\n\t"
					+ "[Error! the following JIGElement is not in curr Panel]:"
					+ "\n" + curEle
					+ "\n\n");
		}
		// The first action for an element creates its list, and later ones append in call order.
		// Adding the same action twice stores it twice.
		if (this.jiaActionMap.containsKey(curEle)) {
			this.jiaActionMap.get(curEle).add(curAction);
		} else {
			ArrayList<JIGAction> jiaArr = new ArrayList<JIGAction>();
			jiaArr.add(curAction);
			this.jiaActionMap.put(curEle, jiaArr);
		}
	}

	/**
	 * Keeps each Scalar's input range, sets its output range to the panel's current first two
	 * points, and carries every element point from the old output to the new one.
	 */
	public void refixedScalar() {
		Scalar preScalarX;
		Scalar preScalarY;

		if (this.getPanelScalarX() != null && this.getPanelScalarY() != null) {
			preScalarX = this.getPanelScalarX();
			preScalarY = this.getPanelScalarY();

		} else {
			// With no Scalars yet, both are built with input and output equal to the panel's
			// corners, so the old mapping taken from them is treated as unchanged for each
			// coordinate.
			System.err.println("Processing Refixed Scalar for null scalar");
			preScalarX = new Scalar(this.getPoints()[0].getX(), this.getPoints()[1].getX(), this.getPoints()[0].getX(),
					this.getPoints()[1].getX());
			preScalarY = new Scalar(this.getPoints()[0].getY(), this.getPoints()[1].getY(), this.getPoints()[0].getY(),
					this.getPoints()[1].getY());

		}

		// Only the output side changes. For a linear Scalar with input 0..10 whose panel grew from
		// 0..100 to 0..200 in x, a point at 50 unscales to 5 and rescales to 100.
		Scalar curScalarX = new Scalar(preScalarX.getInMin(), preScalarX.getInMax(), this.getPoints()[0].getX(),
				this.getPoints()[1].getX());
		Scalar curScalarY = new Scalar(preScalarY.getInMin(), preScalarY.getInMax(), this.getPoints()[0].getY(),
				this.getPoints()[1].getY());
		// The new Scalars are stored before the loop, so any later call to getScale on this panel
		// uses the new output range.
		this.setPanelScalarX(curScalarX);
		this.setPanelScalarY(curScalarY);

		for (JIGElement curPanelEle : this.getElementList()) {

			// For links made by addLink the points are other elements' link points, which the
			// getLinkPoint step below already moves. Remapping them here too would move them
			// twice.
			if (curPanelEle.getComponentType() == JIGConstants.ComponentType.Link
					|| curPanelEle.getComponentType() == JIGConstants.ComponentType.AnchorPoint)
				continue;

			for (Point2D curPoint : curPanelEle.getPoints()) {
				// only fixed XY coord
				// does not need to change WidthHeight
				curPoint.setLocation(curScalarX.getScale(preScalarX.getUnScale(curPoint.getX())),
						curScalarY.getScale(preScalarY.getUnScale(curPoint.getY())));
			}
			// Link points are moved by the same mapping, which keeps attached links lined up with
			// their elements.
			if (curPanelEle.getLinkPoint() != null) {
				curPanelEle.getLinkPoint()
						.setLocation(curScalarX.getScale(preScalarX.getUnScale(curPanelEle.getLinkPoint().getX())),
								curScalarY.getScale(preScalarY.getUnScale(curPanelEle.getLinkPoint().getY())));
			}

		}
	}

	public void flip(JIGConstants.Direction xDir, JIGConstants.Direction yDir) {
		// Only a vertical xDir paired with a horizontal yDir, or the reverse, is accepted; any
		// other pair prints a message and leaves everything unchanged.
		if (xDir == JIGConstants.Direction.Down || xDir == JIGConstants.Direction.Up) {
			if (yDir != JIGConstants.Direction.Left && yDir != JIGConstants.Direction.Right) {
				System.err.println("Combination of X-Y coord is not valid...");
				return;
			}

		} else if (xDir == JIGConstants.Direction.Left || xDir == JIGConstants.Direction.Right) {
			if (yDir != JIGConstants.Direction.Down && yDir != JIGConstants.Direction.Up) {
				System.err.println("Combination of X-Y coord is not valid...");
				return;
			}
		}

		// Points are first brought into line with the panel's current corners, so the bounds
		// measured next match the element coordinates.
		refixedScalar();

		// The bounds are taken from all of the panel's own points and serve as the mirror lines
		// for the element transforms.
		double panelMinX = Double.MAX_VALUE;
		double panelMaxX = -Double.MAX_VALUE;
		double panelMaxY = -Double.MAX_VALUE;
		double panelMinY = Double.MAX_VALUE;
		// get panel XY coord
		for (Point2D panelPoint : this.getPoints()) {
			if (panelMinX > panelPoint.getX())
				panelMinX = panelPoint.getX();
			if (panelMaxX < panelPoint.getX())
				panelMaxX = panelPoint.getX();
			if (panelMaxY < panelPoint.getY())
				panelMaxY = panelPoint.getY();
			if (panelMinY > panelPoint.getY())
				panelMinY = panelPoint.getY();
		}

		// A point shared by several elements, such as a link point held by two links, is moved once.
		Set<Point2D> flippedPoints = Collections.newSetFromMap(new IdentityHashMap<Point2D, Boolean>());
		for (JIGElement curEle : this.getElementList()) {
			Point2D[] curPointArr = curEle.getPoints();
			for (Point2D curPoint : curPointArr) {
				// Set.add returns false for a point object already handled, and that point is
				// skipped.
				if (!flippedPoints.add(curPoint))
					continue;
				double xPos;
				double yPos;

				yPos = curPoint.getY();
				xPos = curPoint.getX();

				// Right with Down is the identity: points are left as they are, and the panel step
				// later returns early.
				if (xDir == JIGConstants.Direction.Right) {
					if (yDir == JIGConstants.Direction.Down) {
						continue;
					} else if (yDir == JIGConstants.Direction.Up) {
						// Mirrors y across the panel's middle. With the panel spanning y 0..100, y
						// = 30 becomes 70.
						yPos = panelMinY + panelMaxY - yPos;
					}
				} else if (xDir == JIGConstants.Direction.Left) {
					// Left mirrors x in the same way, and adding Up mirrors y too, which turns the
					// point half a turn around the panel center.
					xPos = panelMinX + panelMaxX - xPos;
					if (yDir == JIGConstants.Direction.Up) {
						yPos = panelMinY + panelMaxY - yPos;
					}
				} else if (xDir == JIGConstants.Direction.Down) {
					// Down swaps the axes. With Right it is a plain transpose; with Left the new y
					// is the old x mirrored.
					double tmpXpos = xPos;
					xPos = yPos;
					if (yDir == JIGConstants.Direction.Right) {
						yPos = tmpXpos;
					} else if (yDir == JIGConstants.Direction.Left) {
						yPos = panelMinX + panelMaxX - tmpXpos;
					}
				} else if (xDir == JIGConstants.Direction.Up) {
					double tmpXpos = xPos;
					// Up puts the mirrored y into x, and yDir then chooses the plain or mirrored
					// old x for y.
					xPos = panelMinY + panelMaxY - yPos;
					if (yDir == JIGConstants.Direction.Right) {
						yPos = tmpXpos;
					} else if (yDir == JIGConstants.Direction.Left) {
						yPos = panelMinX + panelMaxX - tmpXpos;
					}
				}
				curPoint.setLocation(xPos, yPos);
			}

		}

		// for panel
		Point2D[] panelPoint = this.getPoints();
		// The corner values are copied before any setLocation, so each branch below reads the
		// original coordinates even after corner 0 is rewritten.
		double x1 = panelPoint[0].getX();
		double y1 = panelPoint[0].getY();
		double x2 = panelPoint[1].getX();
		double y2 = panelPoint[1].getY();

		if (xDir == JIGConstants.Direction.Right) {
			if (yDir == JIGConstants.Direction.Down) {
				// Returns before any Scalar change, matching the element loop, which left every
				// point in place for this pair.
				return;
			} else if (yDir == JIGConstants.Direction.Up) {
				System.err.println("Panel PointArr Before Flip:" + Arrays.asList(panelPoint));
				// The corners trade y values and the Y Scalar's output range is reversed, so
				// points scaled later land mirrored like the points just moved.
				panelPoint[0].setLocation(x1, y2);
				panelPoint[1].setLocation(x2, y1);
				System.err.println("Panel PointArr After Flip:" + Arrays.asList(panelPoint));

				Scalar oriScalarY = this.getPanelScalarY();
				Scalar flipScalarY = new Scalar(oriScalarY.getInMin(), oriScalarY.getInMax(), oriScalarY.getOutMax(),
						oriScalarY.getOutMin());
				this.setPanelScalarY(flipScalarY);
			}
		} else if (xDir == JIGConstants.Direction.Left) {
			if (yDir == JIGConstants.Direction.Down) {
				System.err.println("Panel PointArr Before Flip:" + Arrays.asList(panelPoint));
				// The corners trade x values and only the X Scalar is reversed, matching the x
				// mirror applied to the elements.
				panelPoint[0].setLocation(x2, y1);
				panelPoint[1].setLocation(x1, y2);
				System.err.println("Panel PointArr After Flip:" + Arrays.asList(panelPoint));

				Scalar oriScalarX = this.getPanelScalarX();
				Scalar flipScalarX = new Scalar(oriScalarX.getInMin(), oriScalarX.getInMax(), oriScalarX.getOutMax(),
						oriScalarX.getOutMin());
				this.setPanelScalarX(flipScalarX);

			} else if (yDir == JIGConstants.Direction.Up) {
				System.err.println("Panel PointArr Before Flip:" + Arrays.asList(panelPoint));
				// Both corners swap completely and both Scalars are reversed, matching the mirror
				// of both axes.
				panelPoint[0].setLocation(x2, y2);
				panelPoint[1].setLocation(x1, y1);
				System.err.println("Panel PointArr After Flip:" + Arrays.asList(panelPoint));

				Scalar oriScalarX = this.getPanelScalarX();
				Scalar oriScalarY = this.getPanelScalarY();

				Scalar flipScalarX = new Scalar(oriScalarX.getInMin(), oriScalarX.getInMax(), oriScalarX.getOutMax(),
						oriScalarX.getOutMin());
				Scalar flipScalarY = new Scalar(oriScalarY.getInMin(), oriScalarY.getInMax(), oriScalarY.getOutMax(),
						oriScalarY.getOutMin());
				this.setPanelScalarX(flipScalarX);
				this.setPanelScalarY(flipScalarY);
			}
		} else if (xDir == JIGConstants.Direction.Down) {
			if (yDir == JIGConstants.Direction.Right) {
				System.err.println("Panel PointArr Before Flip:" + Arrays.asList(panelPoint));
				// The corners are transposed, and the Scalars simply trade axes, matching the
				// plain swap applied to element points.
				panelPoint[0].setLocation(y1, x1);
				panelPoint[1].setLocation(y2, x2);
				System.err.println("Panel PointArr After Flip:" + Arrays.asList(panelPoint));

				Scalar oriScalarX = this.getPanelScalarX();
				Scalar oriScalarY = this.getPanelScalarY();
				this.setPanelScalarX(oriScalarY);
				this.setPanelScalarY(oriScalarX);

			} else if (yDir == JIGConstants.Direction.Left) {
				System.err.println("Panel PointArr Before Flip:" + Arrays.asList(panelPoint));
				// Transposed corners with the old X Scalar reversed and moved to Y, matching new y
				// = mirrored old x.
				panelPoint[0].setLocation(y1, x2);
				panelPoint[1].setLocation(y2, x1);
				System.err.println("Panel PointArr After Flip:" + Arrays.asList(panelPoint));

				Scalar oriScalarX = this.getPanelScalarX();
				Scalar oriScalarY = this.getPanelScalarY();
				Scalar flipScalarY = new Scalar(oriScalarX.getInMin(), oriScalarX.getInMax(), oriScalarX.getOutMax(),
						oriScalarX.getOutMin());
				this.setPanelScalarY(flipScalarY);
				this.setPanelScalarX(oriScalarY);
			}
		} else if (xDir == JIGConstants.Direction.Up) {
			if (yDir == JIGConstants.Direction.Right) {
				System.err.println("Panel PointArr Before Flip:" + Arrays.asList(panelPoint));
				// Transposed corners with the old Y Scalar reversed and moved to X, matching new x
				// = mirrored old y.
				panelPoint[0].setLocation(y2, x1);
				panelPoint[1].setLocation(y1, x2);
				System.err.println("Panel PointArr After Flip:" + Arrays.asList(panelPoint));

				Scalar oriScalarX = this.getPanelScalarX();
				Scalar oriScalarY = this.getPanelScalarY();
				Scalar flipScalarX = new Scalar(oriScalarY.getInMin(), oriScalarY.getInMax(), oriScalarY.getOutMax(),
						oriScalarY.getOutMin());
				this.setPanelScalarX(flipScalarX);
				this.setPanelScalarY(oriScalarX);

			} else if (yDir == JIGConstants.Direction.Left) {
				System.err.println("Panel PointArr Before Flip:" + Arrays.asList(panelPoint));
				// Both swapped Scalars are reversed, matching an axis swap with both new
				// coordinates mirrored.
				panelPoint[0].setLocation(y2, x2);
				panelPoint[1].setLocation(y1, x1);
				System.err.println("Panel PointArr After Flip:" + Arrays.asList(panelPoint));

				Scalar oriScalarX = this.getPanelScalarX();
				Scalar oriScalarY = this.getPanelScalarY();
				Scalar flipScalarX = new Scalar(oriScalarY.getInMin(), oriScalarY.getInMax(), oriScalarY.getOutMax(),
						oriScalarY.getOutMin());
				Scalar flipScalarY = new Scalar(oriScalarX.getInMin(), oriScalarX.getInMax(), oriScalarX.getOutMax(),
						oriScalarX.getOutMin());
				this.setPanelScalarX(flipScalarX);
				this.setPanelScalarY(flipScalarY);

			}
		}
	}

	public void polar(JIGConstants.Direction polarDir) throws Exception {
		// Wraps the full panel around a whole circle, from 0 to 360 degrees.
		polar(polarDir, 0, 360);
	}

	public void polar(JIGSubPanel subPanel, JIGConstants.Direction polarDir, double totalAngle) throws Exception {
		// Sweeps from 0 up to totalAngle degrees, so 180 gives a half circle.
		polar(polarDir, 0, 0 + totalAngle);
	}

	/**
	 * Extra radius added to every mapped point, but only in the Left direction of the Ring,
	 * ArcRegion and line branches; Text and Circle do not use it.
	 */
	public int polarRStep = 0;

	// maps the elements of this panel onto polar coordinates around the panel center
	public void polar(JIGConstants.Direction polarDir, double startAngle, double endAngle) throws Exception {

		// Points are first brought into line with the panel's current corners, so the bounds below
		// describe the same space as the element points.
		refixedScalar();

		double panelMinX = Double.MAX_VALUE;
		double panelMaxX = -Double.MAX_VALUE;
		double panelMaxY = -Double.MAX_VALUE;
		double panelMinY = Double.MAX_VALUE;
		// get panel XY coord
		for (Point2D panelPoint : this.getPoints()) {
			if (panelMinX > panelPoint.getX())
				panelMinX = panelPoint.getX();
			if (panelMaxX < panelPoint.getX())
				panelMaxX = panelPoint.getX();
			if (panelMaxY < panelPoint.getY())
				panelMaxY = panelPoint.getY();
			if (panelMinY > panelPoint.getY())
				panelMinY = panelPoint.getY();
		}

		double totoalLength;
		// This is the length of the axis that turns into angle: panel width for Up and Down, panel
		// height for Left and Right.
		if (polarDir == JIGConstants.Direction.Up || polarDir == JIGConstants.Direction.Down)
			totoalLength = Math.abs(panelMaxX - panelMinX);
		else
			totoalLength = Math.abs(panelMaxY - panelMinY);

		// The panel center becomes the center of every circle and ring produced below.
		double panelMidX = (panelMinX + panelMaxX) / 2.0;
		double panelMidY = (panelMinY + panelMaxY) / 2.0;

		// Span in degrees; each branch turns it into radians as 2π times angle / 360.
		double angle = endAngle - startAngle;

		for (JIGElement curEle : this.getElementList()) {
			Point2D[] curPointArr = curEle.getPoints();
			// Each element's own bounds are measured here; only the Rectangle branch uses them, to
			// build its four corners.
			double minX = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			for (Point2D curP : curPointArr) {
				if (minX > curP.getX())
					minX = curP.getX();
				if (maxX < curP.getX())
					maxX = curP.getX();

				if (minY > curP.getY())
					minY = curP.getY();
				if (maxY < curP.getY())
					maxY = curP.getY();
			}

			// Links keep their points. Only VerticalTruningLink is renamed to RayOutLink, and Line
			// links stay as they are.
			if (curEle.getComponentType() == JIGConstants.ComponentType.Link) {
				if (curEle.getElementType() == JIGConstants.ElementType.Line) {
				} else if (curEle.getElementType() == JIGConstants.ElementType.VerticalTruningLink) {
					curEle.setElementType(JIGConstants.ElementType.RayOutLink);
				}
				continue;
			} else if (curEle.getElementType() == JIGConstants.ElementType.Rectangle) {

				// The rectangle's points are replaced by five: four mapped corners, then the
				// center.
				curEle.setElementType(JIGConstants.ElementType.Ring);
				ArrayList<Point2D> tranPointArr = new ArrayList<Point2D>();

				if (polarDir == JIGConstants.Direction.Down) {
					// The first two corners are the ones at the larger radius and the last two at
					// the smaller radius; the Up, Left and Right branches order theirs the same
					// way.
					Point2D[] prePointArr = {
							new Point2D.Double(minX, minY),
							new Point2D.Double(maxX, minY),
							new Point2D.Double(minX, maxY),
							new Point2D.Double(maxX, maxY)
					};
					for (Point2D curP : prePointArr) {
						// Distance from the right edge sets the angle. With x 0..200, y 0..100 and
						// a full circle, x = 150 gives 50 / 200 of 2π, which is π/2.
						double curAngle = (panelMaxX
								- curP.getX()) / totoalLength * (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						// Distance from the bottom edge, halved, is the radius, so with y 0..100 a
						// point at y = 20 gets r = 40.
						double curR = Math.abs(panelMaxY - curP.getY()) / 2.0;
						// Replaces a zero radius with a tiny positive one, so r is never exactly
						// zero.
						if (curR == 0)
							curR = 0.000000001;
						// AWT y grows downward, so subtracting the sine makes the angle grow
						// counterclockwise on screen. The point above at angle π/2 and r = 40
						// around center (100, 50) lands at (100, 10).
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
					}
				} else if (polarDir == JIGConstants.Direction.Up) {
					Point2D[] prePointArr = {
							new Point2D.Double(minX, maxY),
							new Point2D.Double(maxX, maxY),
							new Point2D.Double(minX, minY),
							new Point2D.Double(maxX, minY)
					};

					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxX
								- curP.getX()) / totoalLength * (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(curP.getY() - panelMinY) / 2.0;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
					}
				} else if (polarDir == JIGConstants.Direction.Left) {
					Point2D[] prePointArr = {
							new Point2D.Double(maxX, minY),
							new Point2D.Double(maxX, maxY),
							new Point2D.Double(minX, minY),
							new Point2D.Double(minX, maxY)
					};

					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxY - curP.getY()) / totoalLength
								* (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						// Left measures the radius from the panel's left edge and then adds
						// polarRStep.
						double curR = Math.abs(curP.getX() - panelMinX) / 2.0;
						if (curR == 0)
							curR = 0.000000001;
						curR = curR + polarRStep;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
					}
				} else if (polarDir == JIGConstants.Direction.Right) {
					Point2D[] prePointArr = {
							new Point2D.Double(minX, minY),
							new Point2D.Double(minX, maxY),
							new Point2D.Double(maxX, minY),
							new Point2D.Double(maxX, maxY)
					};

					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxY - curP.getY()) / totoalLength
								* (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(panelMaxX - curP.getX()) / 2.0;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
					}
				}

				// The center is appended last, so a Ring always leaves here with five points.
				tranPointArr.add(new Point2D.Double(panelMidX, panelMidY));
				Point2D[] tranParr = new Point2D[tranPointArr.size()];
				tranPointArr.toArray(tranParr);
				curEle.setPoints(tranParr);

			} else if (curEle.getElementType() == JIGConstants.ElementType.ArcRegion) {
				Point2D[] allPoints = curEle.getPoints();
				ArrayList<Point2D> allTranPoint = new ArrayList<Point2D>();
				// Points are read in groups of four, so the array length must be a multiple of
				// four or allPoints[curI + curJ] throws. Each group keeps its own point order.
				for (int curI = 0; curI < allPoints.length; curI += 4) {
					ArrayList<Point2D> curPoints = new ArrayList<Point2D>();
					for (int curJ = 0; curJ < 4; curJ++) {
						curPoints.add(allPoints[curI + curJ]);
					}

					ArrayList<Point2D> tranPointArr = new ArrayList<Point2D>();

					if (polarDir == JIGConstants.Direction.Down) {
						for (Point2D curP : curPoints) {
							double curAngle = (panelMaxX
									- curP.getX()) / totoalLength * (2 * Math.PI * (angle / 360.0))
									+ Math.toRadians(startAngle);
							double curR = Math.abs(panelMaxY - curP.getY()) / 2.0;
							if (curR == 0)
								curR = 0.000000001;
							Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
									panelMidY - curR * Math.sin(curAngle));
							tranPointArr.add(tranP);
						}
					} else if (polarDir == JIGConstants.Direction.Up) {
						for (Point2D curP : curPoints) {
							double curAngle = (panelMaxX
									- curP.getX()) / totoalLength * (2 * Math.PI * (angle / 360.0))
									+ Math.toRadians(startAngle);
							double curR = Math.abs(curP.getY() - panelMinY) / 2.0;
							if (curR == 0)
								curR = 0.000000001;
							Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
									panelMidY - curR * Math.sin(curAngle));
							tranPointArr.add(tranP);
						}
					} else if (polarDir == JIGConstants.Direction.Left) {
						for (Point2D curP : curPoints) {
							double curAngle = (panelMaxY - curP.getY()) / totoalLength
									* (2 * Math.PI * (angle / 360.0))
									+ Math.toRadians(startAngle);
							double curR = Math.abs(curP.getX() - panelMinX) / 2.0;
							if (curR == 0)
								curR = 0.000000001;
							curR = curR + polarRStep;
							Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
									panelMidY - curR * Math.sin(curAngle));
							tranPointArr.add(tranP);
						}
					} else if (polarDir == JIGConstants.Direction.Right) {
						for (Point2D curP : curPoints) {
							double curAngle = (panelMaxY - curP.getY()) / totoalLength
									* (2 * Math.PI * (angle / 360.0))
									+ Math.toRadians(startAngle);
							double curR = Math.abs(panelMaxX - curP.getX()) / 2.0;
							if (curR == 0)
								curR = 0.000000001;
							Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
									panelMidY - curR * Math.sin(curAngle));
							tranPointArr.add(tranP);
						}
					}

					// Every group of four gains the center, so n groups give 5n points.
					tranPointArr.add(new Point2D.Double(panelMidX, panelMidY));

					allTranPoint.addAll(tranPointArr);
				}

				Point2D[] tranParr = new Point2D[allTranPoint.size()];
				allTranPoint.toArray(tranParr);
				curEle.setPoints(tranParr);

			} else if (curEle.getElementType() == JIGConstants.ElementType.Text
					|| curEle.getElementType() == JIGConstants.ElementType.TextPolarIn
					|| curEle.getElementType() == JIGConstants.ElementType.TextPolarOut) {
				// Each text point is mapped alone, and its rotation is set so the text runs along
				// the ray from the center.
				ArrayList<Point2D> tranPointArr = new ArrayList<Point2D>();
				Point2D[] prePointArr = curPointArr;

				if (polarDir == JIGConstants.Direction.Down) {
					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxX
								- curP.getX()) / totoalLength * (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(panelMaxY - curP.getY()) / 2;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);

						// The anchor and angle are written once per point, so for a text element
						// with several points the last point's values are the ones kept.
						curEle.setRelativePosArr(new Float[] { 0.0f, 0.5f });
						curEle.setRotateAnchorMode(JIGConstants.Anchor.MidLeft);
						curEle.setAngle((float) -Math.toDegrees(curAngle));

					}
				} else if (polarDir == JIGConstants.Direction.Up) {
					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxX
								- curP.getX()) / totoalLength * (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(curP.getY() - panelMinY) / 2;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);

						curEle.setRelativePosArr(new Float[] { 0.0f, 0.5f });
						curEle.setRotateAnchorMode(JIGConstants.Anchor.MidLeft);
						curEle.setAngle((float) -Math.toDegrees(curAngle));
					}
				} else if (polarDir == JIGConstants.Direction.Left) {

					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxY - curP.getY()) / totoalLength
								* (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs((curP.getX()) - panelMinX) / 2;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);

						if (curEle.getElementType() == JIGConstants.ElementType.TextPolarIn) {
							// A negative r times cos(angle) means the point lies left of the
							// center. There the angle becomes 180 minus the degrees, so 150 gives
							// 30 instead of -150, and the anchor switches sides.
							if (curR * Math.cos(curAngle) < 0) {
								curEle.setRelativePosArr(new Float[] { 0.0f, 0.5f });
								curEle.setRotateAnchorMode(JIGConstants.Anchor.MidLeft);
								curEle.setAngle(180 - (float) Math.toDegrees(curAngle));
							} else {
								curEle.setRelativePosArr(new Float[] { -1.0f, 0.5f });
								curEle.setRotateAnchorMode(JIGConstants.Anchor.MidRight);
								curEle.setAngle((float) -Math.toDegrees(curAngle));
							}
						} else {
							if (curR * Math.cos(curAngle) < 0) {
								curEle.setRelativePosArr(new Float[] { -1.0f, 0.5f });
								curEle.setRotateAnchorMode(JIGConstants.Anchor.MidRight);
								curEle.setAngle(180 - (float) Math.toDegrees(curAngle));
							} else {
								curEle.setRelativePosArr(new Float[] { 0.0f, 0.5f });
								curEle.setRotateAnchorMode(JIGConstants.Anchor.MidLeft);
								curEle.setAngle((float) -Math.toDegrees(curAngle));
							}
						}

					}
				} else if (polarDir == JIGConstants.Direction.Right) {
					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxY - curP.getY()) / totoalLength
								* (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(panelMaxX - curP.getX()) / 2;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
						curEle.setRelativePosArr(new Float[] { 0.0f, 0.5f });
						curEle.setRotateAnchorMode(JIGConstants.Anchor.MidLeft);
						curEle.setAngle((float) -Math.toDegrees(curAngle));
					}
				}
				Point2D[] tranParr = new Point2D[tranPointArr.size()];
				tranPointArr.toArray(tranParr);
				curEle.setPoints(tranParr);

			}

			else if (curEle.getElementType() == JIGConstants.ElementType.Circle) {
				// Only the center moves. The size and the relative position offset are not carried
				// through the mapping.
				curEle.setRelativePosArr(null);

				// curd is half the distance between the two points: (0,0) and (6,8) give 10 / 2 =
				// 5, with the center at (3, 4).
				double curd = Math.sqrt(Math.pow(curPointArr[0].getX() - curPointArr[1].getX(), 2)
						+ Math.pow(curPointArr[0].getY() - curPointArr[1].getY(), 2)) / 2.0;
				double circleX = (curPointArr[0].getX() + curPointArr[1].getX()) / 2.0;
				double circleY = (curPointArr[0].getY() + curPointArr[1].getY()) / 2.0;
				ArrayList<Point2D> tranPointArr = new ArrayList<Point2D>();
				Point2D[] prePointArr = { new Point2D.Double(circleX, circleY) };
				if (polarDir == JIGConstants.Direction.Down) {

					for (Point2D curP : prePointArr) {

						double curAngle = (panelMaxX
								- curP.getX()) / totoalLength * (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(panelMaxY - curP.getY()) / 2.0;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);

						curEle.setRotateAnchorMode(JIGConstants.Anchor.DownLeft);
						curEle.setAngle(360 - (float) Math.toDegrees(curAngle));

					}
				} else if (polarDir == JIGConstants.Direction.Up) {

					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxX
								- curP.getX()) / totoalLength * (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(curP.getY() - panelMinY) / 2.0;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
						curEle.setRotateAnchorMode(JIGConstants.Anchor.DownLeft);
						curEle.setAngle(360 - (float) Math.toDegrees(curAngle));

					}
				} else if (polarDir == JIGConstants.Direction.Left) {

					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxY - curP.getY()) / totoalLength
								* (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(curP.getX() - panelMinX) / 2.0;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
						curEle.setRotateAnchorMode(JIGConstants.Anchor.DownLeft);
						curEle.setAngle(360 - (float) Math.toDegrees(curAngle));
					}
				} else if (polarDir == JIGConstants.Direction.Right) {

					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxY - curP.getY()) / totoalLength
								* (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(panelMaxX - curP.getX()) / 2.0;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
						curEle.setRotateAnchorMode(JIGConstants.Anchor.DownLeft);
						curEle.setAngle(360 - (float) Math.toDegrees(curAngle));
					}
				}

				// The single mapped center replaces the old one, and the new box is that center
				// plus or minus curd on both axes.
				double tranCircleX = tranPointArr.get(0).getX();
				double tranCircleY = tranPointArr.get(0).getY();

				Point2D[] tranParr = new Point2D[2];
				tranParr[0] = new Point2D.Double(tranCircleX - curd, tranCircleY - curd);
				tranParr[1] = new Point2D.Double(tranCircleX + curd, tranCircleY + curd);

				curEle.setPoints(tranParr);

			} else if (curEle.getElementType() == JIGConstants.ElementType.Line
					|| curEle.getElementType() == JIGConstants.ElementType.ArcInLink
					|| curEle.getElementType() == JIGConstants.ElementType.PloyLine) {
				// Each point is mapped on its own, so the point count and order are kept and only
				// the positions change.
				ArrayList<Point2D> tranPointArr = new ArrayList<Point2D>();
				Point2D[] prePointArr = curPointArr;

				if (polarDir == JIGConstants.Direction.Down) {
					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxX
								- curP.getX()) / totoalLength * (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(panelMaxY - curP.getY()) / 2.0;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
					}
				} else if (polarDir == JIGConstants.Direction.Up) {

					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxX
								- curP.getX()) / totoalLength * (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(curP.getY() - panelMinY) / 2.0;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
					}
				} else if (polarDir == JIGConstants.Direction.Left) {

					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxY - curP.getY()) / totoalLength
								* (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						// This branch halves with an int divisor, which in Java still gives the
						// same double result as dividing by 2.0.
						double curR = Math.abs(curP.getX() - panelMinX) / 2;
						if (curR == 0)
							curR = 0.000000001;
						curR = curR + polarRStep;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
					}
				} else if (polarDir == JIGConstants.Direction.Right) {

					for (Point2D curP : prePointArr) {
						double curAngle = (panelMaxY - curP.getY()) / totoalLength
								* (2 * Math.PI * (angle / 360.0))
								+ Math.toRadians(startAngle);
						double curR = Math.abs(panelMaxX - curP.getX()) / 2;
						if (curR == 0)
							curR = 0.000000001;
						Point2D tranP = new Point2D.Double(panelMidX + curR * Math.cos(curAngle),
								panelMidY - curR * Math.sin(curAngle));
						tranPointArr.add(tranP);
					}
				}

				Point2D[] tranParr = new Point2D[tranPointArr.size()];
				tranPointArr.toArray(tranParr);
				curEle.setPoints(tranParr);
			}
		}

		// Marked only after every element has been mapped; an exception partway leaves earlier
		// elements mapped and this flag unset.
		this.setFixedDimensionRatio(true);
	}

}
