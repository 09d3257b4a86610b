package gartero.engine;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.Timer;

public class JIGBasePanel extends JPanel implements MouseWheelListener, MouseListener, MouseMotionListener, ActionListener {
    private Font defaultFont = new Font("Arial", Font.PLAIN, 14);

    /**
     * Scale text depends on length
     *
     * @param text  the strings to be drawn
     * @param rect  the rectangle where string drawn
     * @param g     current graphics object
     * @return      the current font resized so that the text fills the rectangle's width
     */
    private Font scaleFont(String text, Rectangle rect, Graphics g) {
        Font font = g.getFont();
        int width = g.getFontMetrics(font).stringWidth(text);
        // The size scales in proportion to the measured width. For example, text 100 px wide at
        // size 14 in a 200 px wide rectangle gives a font size of 28.
        float fontSize = (float) rect.width / width * g.getFont().getSize();
        return g.getFont().deriveFont(fontSize);
    }

    private void plot(JIGElement curEle, Graphics2D grphcs){
        if(curEle.getElementType() == JIGConstants.ElementType.Text ||
               curEle.getElementType() == JIGConstants.ElementType.TextPolarIn ||
               curEle.getElementType() == JIGConstants.ElementType.TextPolarOut){
            // Fill color
            if(curEle.getFillColor() != null && !curEle.getText().isEmpty()){
                Shape curShape = JIGBasePanel.this.getShape(curEle, grphcs);
                if(curEle.getFillAlpha() == null){
                    Color defaultColor = grphcs.getColor();
                    grphcs.setColor(curEle.getFillColor());
                    grphcs.fill(curShape);
                    grphcs.setColor(defaultColor);
                }else{
                    // Alpha channel
                    Composite defaultCom = grphcs.getComposite();
                    // AlphaComposite.getInstance rejects alpha values outside 0..1. The previous
                    // composite is restored right after the fill so the alpha does not carry over
                    // to later drawing.
                    grphcs.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) curEle.getFillAlpha()));
                    Color defaultColor = grphcs.getColor();
                    grphcs.setColor(curEle.getFillColor());
                    // With an alpha, only the bounding rectangle of the text shape is filled.
                    // Without one, the shape itself is filled.
                    grphcs.fill(curShape.getBounds());
                    grphcs.setColor(defaultColor);
                    grphcs.setComposite(defaultCom);
                }
            }
            // Draw color
            if(curEle.getDrawColor() != null) {
                Color defaultColor = grphcs.getColor();
                grphcs.setColor(curEle.getDrawColor());
                // This local shadows the defaultFont field. The font restored below is the one the
                // graphics held on entry.
                Font defaultFont = grphcs.getFont();
                grphcs.setFont(curEle.getFont());
                Stroke defaultStoke = grphcs.getStroke();
                // A null or zero stroke keeps whatever stroke the graphics already has.
                if(curEle.getDrawStroke() != null && curEle.getDrawStroke() != 0){
                    grphcs.setStroke(new BasicStroke(curEle.getDrawStroke(), BasicStroke.CAP_ROUND,
                            BasicStroke.JOIN_ROUND));
                }
                Shape curShape;
                if(!curEle.isRotateBeforeMove())
                    curShape = JIGBasePanel.this.getShape(curEle, grphcs, false, false);
                else
                    curShape = JIGBasePanel.this.getShape(curEle, grphcs, true, false);
                Rectangle2D curBound = curShape.getBounds2D();
                double xStep = 0, yStep = 0;
                if(curEle.getRelativePosArr() != null){
                    double width = curBound.getWidth();
                    double height = curBound.getHeight();
                    // The offset is a fraction of the text bounds. For example, 0.5 with an 80 px
                    // wide text gives a 40 px shift.
                    xStep = curEle.getRelativePosArr()[0] * width;
                    yStep = curEle.getRelativePosArr()[1] * height;
                }
                // With an angle, the relative offset is applied by translating the whole graphics
                // before rotating. The translate is undone only after the rotation is undone, so
                // the two must stay in this order.
                if(curEle.getAngle() != null){
                    if(curEle.getRelativePosArr() != null){
                        Float[] anchorArr = curEle.getRelativePosArr();
                        grphcs.translate(curShape.getBounds2D().getWidth() * anchorArr[0],
                                curShape.getBounds2D().getHeight() * anchorArr[1]);
                    }
                    Rectangle2D textOriBound = curBound;
                    if(curEle.getRotateAnchorMode() == null || curEle.getRotateAnchorMode() == JIGConstants.Anchor.Center){
                        // drawString takes the baseline as y, so subtracting half the bound height
                        // lifts the pivot to the vertical middle of the text box. For a point
                        // (50,100) and an 80x20 bound, the pivot is (90,90). Rotating back by the
                        // negative angle about the same pivot restores the transform for later
                        // drawing.
                        grphcs.rotate(Math.toRadians(curEle.getAngle()),
                                curEle.getPoints()[0].getX() + textOriBound.getWidth() / 2,
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(Math.toRadians(-curEle.getAngle()),
                                curEle.getPoints()[0].getX() + textOriBound.getWidth() / 2,
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                    }else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpLeft){
                        // The UpLeft pivot is the top-left corner of the text box, one bound
                        // height above the baseline.
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight());
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight());
                    }else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.DownLeft){
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY());
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY());
                    }else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidLeft){
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                    }else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidRight){
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight() / 2);
                    }else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpRight){
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight());
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY() - textOriBound.getHeight());
                    }else{
                        grphcs.rotate(Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY());
                        grphcs.drawString(curEle.getText(), (float) curEle.getPoints()[0].getX(),
                                (float) curEle.getPoints()[0].getY());
                        grphcs.rotate(-Math.toRadians(curEle.getAngle()), curEle.getPoints()[0].getX() + textOriBound.getWidth(),
                                curEle.getPoints()[0].getY());
                    }
                    if(curEle.getRelativePosArr() != null){
                        Float[] anchorArr = curEle.getRelativePosArr();
                        grphcs.translate(-curShape.getBounds2D().getWidth() * anchorArr[0],
                                -curShape.getBounds2D().getHeight() * anchorArr[1]);
                    }
                }else {
                    // Without an angle, the offset is added directly to the baseline point and the
                    // transform is left untouched.
                    grphcs.drawString(curEle.getText(), (float) (curEle.getPoints()[0].getX() + xStep),
                            (float) (curEle.getPoints()[0].getY() + yStep));
                }
                grphcs.setFont(defaultFont);
                grphcs.setColor(defaultColor);
                grphcs.setStroke(defaultStoke);
                JIGBasePanel.this.getShape(curEle, grphcs);
            }
        }else{
            // Fill color
            Shape curShape = JIGBasePanel.this.getShape(curEle, grphcs);
            if(curEle.getFillColor() != null){
                if(curEle.getFillAlpha() == null){
                    Color defaultColor = grphcs.getColor();
                    if(curEle.getGradientType() == JIGConstants.GradientType.Yes){
                        Paint curPaint = grphcs.getPaint();
                        // The gradient runs from the fill colour at the top of the bounds to white
                        // at 80% of the height. Beyond that point it stays white. For bounds y=10
                        // and height=100, pure white starts at y=90.
                        GradientPaint redtowhite = new GradientPaint((float) curShape.getBounds().getX(), (float) curShape.getBounds().getY(), curEle.getFillColor(),
                                (float) curShape.getBounds().getX(), (float) (curShape.getBounds().getY() + curShape.getBounds().getHeight() * 0.8), Color.white);
                        grphcs.setPaint(redtowhite);
                        grphcs.fill(curShape);
                        grphcs.setPaint(curPaint);
                     }else{
                        grphcs.setColor(curEle.getFillColor());
                        grphcs.fill(curShape);
                        grphcs.setColor(defaultColor);
                    }
                }else{
                    Composite defaultCom = grphcs.getComposite();
                    grphcs.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) curEle.getFillAlpha()));
                    Color defaultColor = grphcs.getColor();
                    if(curEle.getGradientType() == JIGConstants.GradientType.Yes){
                        Paint curPaint = grphcs.getPaint();
                        GradientPaint redtowhite = new GradientPaint((float) curShape.getBounds().getX(), (float) curShape.getBounds().getY(), curEle.getFillColor(),
                                (float) curShape.getBounds().getX(), (float) (curShape.getBounds().getY() + curShape.getBounds().getHeight() * 0.8), Color.white);
                        grphcs.setPaint(redtowhite);
                        grphcs.fill(curShape);
                        grphcs.setPaint(curPaint);
                    }else{
                        grphcs.setColor(curEle.getFillColor());
                        grphcs.fill(curShape);
                        grphcs.setColor(defaultColor);
                    }
                    grphcs.setComposite(defaultCom);
                }
            }
            // Draw color
            if(curEle.getDrawColor() != null) {
                // Antialiasing is off only while an ArcInLink is drawn.
                if(curEle.getElementType() == JIGConstants.ElementType.ArcInLink)
                    grphcs.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                if(curEle.getDrawAlpha() == null){
                    Stroke defaultStoke = grphcs.getStroke();
                    if(curEle.getDrawStroke() != null && curEle.getDrawStroke() != 0){
                        grphcs.setStroke(new BasicStroke(curEle.getDrawStroke(), BasicStroke.CAP_ROUND,
                                BasicStroke.JOIN_ROUND));
                    }
                    Color defaultColor = grphcs.getColor();
                    grphcs.setColor(curEle.getDrawColor());
                    grphcs.draw(curShape);
                    grphcs.setColor(defaultColor);
                    grphcs.setStroke(defaultStoke);
                }else{
                    Composite defaultCom = grphcs.getComposite();
                    grphcs.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) curEle.getDrawAlpha()));
                    Stroke defaultStoke = grphcs.getStroke();
                    if(curEle.getDrawStroke() != null && curEle.getDrawStroke() != 0){
                    }
                    Color defaultColor = grphcs.getColor();
                    grphcs.setColor(curEle.getDrawColor());
                    grphcs.draw(curShape);
                    grphcs.setColor(defaultColor);
                    grphcs.setStroke(defaultStoke);
                    grphcs.setComposite(defaultCom);
                }
                // The hint is set to on here whatever it was before the arc was drawn.
                if(curEle.getElementType() == JIGConstants.ElementType.ArcInLink)
                    grphcs.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }
    }

    /**
     * Widens a two-point element that falls within a single pixel column or row to span at least one pixel.
     */
    private void renderPixelMode(JIGElement curEle){
        // Line elements are never widened.
        if(curEle.getElementType() == JIGConstants.ElementType.Line) return;
        Point2D[] curPointArr = curEle.getPoints();
        if(curPointArr.length == 2){
            double x1 = curPointArr[0].getX();
            double x2 = curPointArr[1].getX();
            // The int cast truncates toward zero, so 3.2 and 3.9 become 3 and 4. The points are
            // changed in place. A second call leaves them as they are, since 3 and 4 no longer
            // share a column. Only arrays of exactly two points are touched.
            if((int) x1 == (int) x2){
                x1 = (int) x1;
                x2 = (int) x2 + 1;
            }
            double y1 = curPointArr[0].getY();
            double y2 = curPointArr[1].getY();
            if((int) y1 == (int) y2){
                y1 = (int) y1;
                y2 = (int) y2 + 1;
            }
            curPointArr[0].setLocation(x1, y1);
            curPointArr[1].setLocation(x2, y2);
        }
    }

    /**
     * calculate the minX, minY, maxX, and maxY anchor of all points' anchors
     *
     * @param curPointArr all points anchor
     * @return extreme anchor
     */
    private Point2D[] calcMinMaxAnchor(Point2D[] curPointArr){
        // The slots hold the points with minX, minY, maxX and maxY, in that order. An empty array
        // returns four nulls. Because the comparisons are strict, ties keep the first point found.
        // A single point fills all four slots.
        Point2D[] minXminYmaxXmaxYPointArr = new Point2D[4];
        // extreme values
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE,
               minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for(Point2D curPoint : curPointArr){
            double curX = curPoint.getX();
            double curY = curPoint.getY();
            if(minX > curX){
                minXminYmaxXmaxYPointArr[0] = curPoint;
                minX = curX;
            }
            if(maxX < curX){
                minXminYmaxXmaxYPointArr[2] = curPoint;
                maxX = curX;
            }
            if(minY > curY){
                minXminYmaxXmaxYPointArr[1] = curPoint;
                minY = curY;
            }
            if(maxY < curY){
                minXminYmaxXmaxYPointArr[3] = curPoint;
                maxY = curY;
            }
        }
        return minXminYmaxXmaxYPointArr;
    }

    private double hitRegionHeight = 1, hitRegionWidth = 1;
    private Point2D preP = null;

    private JIGElement selectedEle = null;
    private JIGElement focusedEle = null;
    /**
     * The timer calls this panel's actionPerformed every 1000 ms once started. Constructing a
     * Swing Timer does not start it.
     */
    private Timer timer = new Timer(1000, this);

    private float curMiniFontSize = Float.MAX_VALUE;
    private ArrayList<JIGElement> noticeElementArr = new ArrayList<>();
    private boolean isForseScale = false;

}
