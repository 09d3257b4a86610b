package gartero.engine;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import gartero.OtherTools.Scalar;

public class JIGBasePanel extends JPanel implements MouseWheelListener, MouseListener, MouseMotionListener,
		ActionListener {

	private Font defaultFont = new Font("Arial", Font.PLAIN, 14);
	private LinkedHashMap<Integer, JIGSubPanel> subPanelMap = new LinkedHashMap<>();
	private double hitRegionHeight = 1.0, hitRegionWidth = 1.0;
 	private JIGElement selectedEle = null, focusedEle = null;
	private float curMiniFontSize = Float.MAX_VALUE;
	private boolean isForseScale = false;

	@Override
	public void mouseWheelMoved(MouseWheelEvent me) {
		// mouse wheel control
		int dir = me.getWheelRotation();

		// A rotation of exactly -1 zooms in by 1.1; any other value, including 0 or -2, zooms out
		// by 1/1.1 (about 0.909).
		double fold = 1.1;
		if (dir == -1) {
			// do nothing
		} else {
			fold = 1.0 / 1.1;
		}

		// This panel must sit in a JScrollPane's viewport, or these casts throw
		// ClassCastException.
		JViewport curJvp = (JViewport) this.getParent();
		JScrollPane curJsp = (JScrollPane) curJvp.getParent();

		if (!isForseScale) { // not forse scale
			// This uses the smallest font left by the previous scale. It starts at
			// Float.MAX_VALUE, so the first wheel move always passes. Once the user confirms, this
			// check is skipped on all later wheel moves.
			if (curMiniFontSize * fold < 5) {
				System.err.println("GarteRo:Reach Minimum Font Size...");
				int curOpt = JOptionPane.showConfirmDialog(this,
						"Scale graphics will make to font size too small,\nDo you want to continue...");
				if (curOpt != JOptionPane.OK_OPTION) {
					return;
				} else {
					isForseScale = true;
				}
			}
		}
		// Reset so that scaleGraphics can record the new smallest font. If no element has a font,
		// it stays at MAX_VALUE and the check never triggers.
		curMiniFontSize = Float.MAX_VALUE;
		Dimension curDimension = new Dimension((int) (fold * this.getWidth()), (int) (fold * this.getHeight()));
		scaleGraphics(fold);
		this.setPreferredSize(curDimension);
		this.setSize(curDimension);

		this.repaint();

		// scroll bar changed
		int curJspX = curJsp.getHorizontalScrollBar().getValue();
		int curJspY = curJsp.getVerticalScrollBar().getValue();

		// This is the cursor's distance from the viewport edge. Subtracting it from the scaled
		// position keeps the same content under the cursor. Example: x=500, scroll=300, so the
		// interval is 200; with fold 1.1 the new scroll is 550-200=350.
		double intervalX = me.getX() - curJspX;
		double intervalY = me.getY() - curJspY;
		curJsp.getHorizontalScrollBar().setValue((int) (me.getX() * fold - intervalX));
		curJsp.getVerticalScrollBar().setValue((int) (me.getY() * fold - intervalY));
	}

	public void scaleGraphics(double fold) {
		scaleGraphics(fold, true);
	}

	public void scaleGraphics(double fold, boolean scaledStroke) {
		for (JIGSubPanel curSubPanel : subPanelMap.values()) {
			for (JIGElement curEle : curSubPanel.getElementList()) {
				// Anchor points and links keep their points; only their stroke width is scaled.
				if (curEle.getComponentType() != JIGConstants.ComponentType.AnchorPoint
						&& curEle.getComponentType() != JIGConstants.ComponentType.Link) {
					for (Point2D curPoint : curEle.getPoints()) {
						curPoint.setLocation(curPoint.getX() * fold, curPoint.getY() * fold);
					}
					if (curEle.getLinkPoint() != null) {
						curEle.getLinkPoint().setLocation(curEle.getLinkPoint().getX() * fold,
								curEle.getLinkPoint().getY() * fold);
					}

					if (curEle.getFont() != null) {
						// Only fonts that already exist feed the minimum font size. Text that
						// falls back to defaultFont does not.
						if (curMiniFontSize > curEle.getFont().getSize() * fold) {
							curMiniFontSize = (float) (curEle.getFont().getSize() * fold);
						}
						curEle.setFont(curEle.getFont().deriveFont((float) (curEle.getFont().getSize() * fold)));
					} else if (curEle.getElementType() == JIGConstants.ElementType.Text
							|| curEle.getElementType() == JIGConstants.ElementType.TextPolarIn
							|| curEle.getElementType() == JIGConstants.ElementType.TextPolarOut) {
						// defaultFont itself is never changed, so each fallback is 14*fold. Later
						// scales then compound on the font set here.
						curEle.setFont(defaultFont.deriveFont((float) (defaultFont.getSize() * fold)));
					}

					if (scaledStroke) {
						if (curEle.getDrawStroke() != null) {
							curEle.setDrawStroke((float) (curEle.getDrawStroke() * fold));
						} else {
							// A missing stroke is treated as width 1.0.
							curEle.setDrawStroke((float) fold);
						}
					}
				} else {
					if (scaledStroke) {
						if (curEle.getDrawStroke() != null) {
							curEle.setDrawStroke((float) (curEle.getDrawStroke() * fold));
						} else {
							curEle.setDrawStroke((float) fold);
						}
					}
				}
			}

			for (Point2D curPoint : curSubPanel.getPoints()) {
				curPoint.setLocation(curPoint.getX() * fold, curPoint.getY() * fold);
			}

			if (curSubPanel.getPanelScalarX() == null) {
				continue;
			}
			// The input range is kept and the output range is remapped to the scaled corners. This
			// expects at least two points, and a non-null Y scalar whenever X is non-null.
			curSubPanel.setPanelScalarX(new Scalar(curSubPanel.getPanelScalarX().getInMin(),
					curSubPanel.getPanelScalarX().getInMax(), curSubPanel.getPoints()[0].getX(),
					curSubPanel.getPoints()[1].getX()));
			curSubPanel.setPanelScalarY(new Scalar(curSubPanel.getPanelScalarY().getInMin(),
					curSubPanel.getPanelScalarY().getInMax(), curSubPanel.getPoints()[0].getY(),
					curSubPanel.getPoints()[1].getY()));

		}
	}

	LinkedHashSet<JIGElement> curSelectedEleArr = new LinkedHashSet<JIGElement>();

	// Methods of MouseListener
	Color shadowColor = new Color(0xf2, 0x21, 0x5);

	@Override
	public void mouseClicked(MouseEvent e) {
		Point2D p = e.getPoint();

		if ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
			curSelectedEleArr.clear();
		}

		// two level selection
		Rectangle2D hitRegion = new Rectangle2D.Double(p.getX() - hitRegionWidth / 2, p.getY() - hitRegionHeight / 2,
				hitRegionWidth, hitRegionHeight);
		ArrayList<JIGElement> curHitLinkEleArr = new ArrayList<>();
		for (JIGSubPanel curSubPanel : this.subPanelMap.values()) {
			ArrayList<JIGElement> curAnchorPointArr = new ArrayList<JIGElement>();
			for (JIGElement curEle : curSubPanel.getElementList()) {
				if (curEle.isSkipSelection()) {
					continue;
				}
				Shape sp = getShape(curEle, (Graphics2D) this.getGraphics());
				if (curEle.getComponentType() == JIGConstants.ComponentType.AnchorPoint) {
					curAnchorPointArr.add(curEle);
				} else if (sp.intersects(hitRegion)) {
					if (curEle.getComponentType() == JIGConstants.ComponentType.Link) {
						curHitLinkEleArr.add(curEle);
					} else {
						// Non-link hits win over links. If several are hit, the last one in list
						// order is kept.
						selectedEle = curEle;
					}
				}
			}

			// removed anchor point
			for (JIGElement anchor2rm : curAnchorPointArr) {
				curSubPanel.removeElement(anchor2rm);
			}
		}

		if (selectedEle == null && !curHitLinkEleArr.isEmpty()) {
			// A link is chosen only when nothing else was hit, and then the first link hit.
			selectedEle = curHitLinkEleArr.get(0);
		}

		if (selectedEle == null) {
			for (JIGSubPanel curSubPanel : this.subPanelMap.values()) {
				if (curSubPanel.isSkipSelection()) {
					continue;
				}
				Shape sp = getShape(curSubPanel, (Graphics2D) this.getGraphics());
				if (sp.intersects(hitRegion)) {
					// Sub-panels are the lowest priority, and the first one hit wins.
					selectedEle = curSubPanel;
					break;
				}
			}
		}

		if (selectedEle != null) {
			curSelectedEleArr.add(selectedEle);
		}

		int count = e.getClickCount();
		if (count == 2) {

			if ((InputEvent.BUTTON1_MASK & e.getModifiers()) == 0) { // without left button,
																	// show/hide
																	// frame
				for (JIGSubPanel curSubPanel : this.subPanelMap.values()) {
					Color curPanelColor = curSubPanel.getDrawColor();
					// Only null and shadowColor are toggled; any other panel colour is left
					// unchanged.
					if (curPanelColor == null) {
						curSubPanel.setDrawColor(shadowColor);
					} else if (curPanelColor.equals(shadowColor)) {
						curSubPanel.setDrawColor(null);
					}

					for (JIGElement curEle : curSubPanel.getElementList()) {
						Color curDrawColor = curEle.getDrawColor();
						if (curDrawColor == null) {
							Color curFillColor = curEle.getFillColor();
							Float fillAlpha = curEle.getFillAlpha();
							Float drawAlpha = curEle.getDrawAlpha();

							// Only elements with no outline, fill colour or alpha get a temporary
							// shadow outline, so they become visible.
							if (curFillColor == null && (fillAlpha == null || fillAlpha == 0)
									&& (drawAlpha == null || drawAlpha == 0)) {
								curEle.setDrawColor(shadowColor);
							}
						} else if (curDrawColor.equals(shadowColor)) {
							curEle.setDrawColor(null);
						}
					}

					this.repaint();
				}
			} else {// with left button, run action
				if (selectedEle != null
						&& subPanelMap.get(selectedEle.getPanelId()).getJiaActionMap().containsKey(selectedEle)) {
					for (JIGAction curJia : subPanelMap.get(selectedEle.getPanelId()).getJiaActionMap().get(selectedEle)) {
						curJia.run(selectedEle);
					}
				}
			}
		} else if (count == 1) {
			// single click shows the manager menu or focuses the selected graphic

			if ((InputEvent.BUTTON1_MASK & e.getModifiers()) == 0) { // without left
																					// button, show
																					// the edit menu
				if (selectedEle != null) {
					JPopupMenu popManagerMenu = new JPopupMenu();
					JMenu elementEditMenu = this.getElementManager();
					JMenu panelEditMenu = this.getPanelManager();

					popManagerMenu.add(elementEditMenu);
					popManagerMenu.add(panelEditMenu);
					JMenuItem elementFinder = this.getElementFinder();
					popManagerMenu.add(elementFinder);
					popManagerMenu.show(e.getComponent(), (int) p.getX(), (int) p.getY());
				}
			} else { // focus the selected element
				focusedEle = null;

				if (selectedEle != null) {
					focusedEle = selectedEle;
				}
			}

			// The selection is published only on a single click that leaves it non-empty.
			if (curSelectedEleArr.size() > 0) {
				this.setSelectedEleArr(curSelectedEleArr);
			}
		}
	}
}
