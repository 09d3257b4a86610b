package gartero.engine;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedHashMap;
import javax.swing.JPanel;

import gartero.OtherTools.CalcUtils;

public class JIGBasePanel extends JPanel implements MouseWheelListener,MouseListener,MouseMotionListener,ActionListener 
{
  /**
   * This font is used for text elements that have no font of their own.
   */
  private Font defaultFont = new Font("Arial",Font.PLAIN,14);
  
  /**
   * Sub-panels are keyed by panel id and kept in insertion order.
   */
  private LinkedHashMap<Integer, JIGSubPanel> subPanelMap = new LinkedHashMap<Integer, JIGSubPanel>();

  /**
   * Builds the shape for one element from its points, chosen by element type. Branches are tested
   * in order, so the first matching type wins. The result is then optionally translated and
   * rotated, and the element's link point is moved onto it. The element is changed in place: a
   * missing font is set, and the link point is relocated. The result stays null when no branch
   * matches, or when an Arc, Pie or Ring has too few points.
   */
  public Shape getShape(JIGElement curEle, Graphics2D g2d, boolean rotate, boolean translate) 
  {
    // These points are indexed directly, so each type needs at least as many points as it reads.
    Point2D[] curPointArr = curEle.getPoints();
    Shape curShape = null;
    if( curEle.getElementType() == JIGConstants.ElementType.Line ) 
    {
      curShape = new Line2D.Double(curPointArr[0],curPointArr[1]);
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Ploygon ) 
    {
      GeneralPath s = new GeneralPath();
      // The path closes back to point 0. PloyLine below builds the same path but leaves it open.
      s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
      for(int index = 1; index < curPointArr.length; ++index) 
      {
          s.lineTo(curPointArr[index].getX(),curPointArr[index].getY());
      }
      s.closePath();
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.PloyLine ) 
    {
      System.err.println("Strart Line...");
      GeneralPath s = new GeneralPath();
      s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
      for(int index = 1; index < curPointArr.length; ++index) 
      {
        s.lineTo(curPointArr[index].getX(), curPointArr[index].getY());
      }
      curShape = s;
      System.err.println("End Line...");
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Brezier ) 
    {
      // 3 points: quadratic curve, 4 points: cubic curve, 2 points: cubic curve bent at the middle height
      if(curPointArr.length == 3)
      {
        curShape = new QuadCurve2D.Double(curPointArr[0].getX(), curPointArr[0].getY(), curPointArr[1].getX(), curPointArr[1].getY(), curPointArr[2].getX(), curPointArr[2].getY());
      }
      else if(curPointArr.length == 4)
      {
        curShape = new CubicCurve2D.Double(curPointArr[0].getX(), curPointArr[0].getY(), curPointArr[1].getX(), curPointArr[1].getY(), curPointArr[2].getX(), curPointArr[2].getY(), curPointArr[3].getX(), curPointArr[3].getY());
      }
      else if(curPointArr.length == 2)
      {  
        // Both control points share the middle height, giving an S bend. For (0,0) and (100,40),
        // the controls are (0,20) and (100,20).
        double middleY = (curPointArr[0].getY() + curPointArr[1].getY())/2;
        curShape = new CubicCurve2D.Double(curPointArr[0].getX(), curPointArr[0].getY(), curPointArr[0].getX(), middleY, curPointArr[1].getX(), middleY, curPointArr[1].getX(), curPointArr[1].getY());
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.VerticalTruningLink) 
    {
      GeneralPath s = new GeneralPath();
      // The path goes vertical first, then horizontal: (0,0) and (50,30) give (0,0), (0,30),
      // (50,30).
      s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
      s.lineTo(curPointArr[0].getX(), curPointArr[1].getY());
      s.lineTo(curPointArr[1].getX(), curPointArr[1].getY());
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.HorizonTruningLink) 
    {
      GeneralPath s = new GeneralPath();
      // The path goes horizontal first, then vertical: (0,0) and (50,30) give (0,0), (50,0),
      // (50,30).
      s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
      s.lineTo(curPointArr[1].getX(), curPointArr[0].getY());
      s.lineTo(curPointArr[1].getX(), curPointArr[1].getY());
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.RightRectLink) 
    {
      // The offset to the right equals the vertical gap. For (10,0) and (10,40), the drawn path is
      // (50,0), (50,40), (10,40).
      double bubbleWidth = Math.abs(curPointArr[1].getY() - curPointArr[0].getY());
      GeneralPath s = new GeneralPath();
      s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
      s.moveTo(curPointArr[0].getX() + bubbleWidth,curPointArr[0].getY());
      s.lineTo(curPointArr[1].getX() + bubbleWidth, curPointArr[1].getY());
      s.lineTo(curPointArr[1].getX(), curPointArr[1].getY());
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.RightBubbleLink) 
    {
      double bubbleWidth = Math.abs(curPointArr[1].getY() - curPointArr[0].getY());
      double middleY = (curPointArr[0].getY() + curPointArr[1].getY())/2;
      // The control is pushed right by the vertical gap at mid height. For (10,0) and (10,40), it
      // is (50,20).
      curShape = new QuadCurve2D.Double(curPointArr[0].getX(), curPointArr[0].getY(), curPointArr[0].getX()+ bubbleWidth,  middleY, curPointArr[1].getX(), curPointArr[1].getY());
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Rectangle || curEle.getComponentType() == JIGConstants.ComponentType.Panel ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      // The rectangle counts both end pixels (span + 1), while the shapes below use span - 1. Both
      // are clamped to at least 1.
      double width = maxX - minX + 1;
      double height = maxY - minY + 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      curShape = new Rectangle2D.Double(minX,minY,width,height);
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.TowardEastRect ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      double width = maxX - minX - 1;
      double height = maxY - minY - 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      // The arrow tip is a tenth of the width, capped at 50: a width of 300 gives 30, and a width
      // of 1000 gives 50.
      double triangleLen = width/10;
      if(triangleLen > 50) 
      {
        triangleLen = 50;
      }
      GeneralPath s = new GeneralPath();
      s.moveTo(minX, minY);
      s.lineTo(maxX - triangleLen, minY);
      // The tip sits at mid height on the right edge.
      s.lineTo(maxX, (minY + maxY)/2);
      s.lineTo(maxX - triangleLen, maxY);
      s.lineTo(minX, maxY);
      s.closePath();
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.TowardWestRect ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      double width = maxX - minX - 1;
      double height = maxY - minY - 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      double triangleLen = width / 10;
      if(triangleLen > 50) 
      {
        triangleLen = 50;
      }
      GeneralPath s = new GeneralPath();
      // This is the mirror of TowardEastRect, with the tip at mid height on the left edge.
      s.moveTo(minX, (minY + maxY) / 2);
      s.lineTo(minX + triangleLen, minY);
      s.lineTo(maxX, minY);
      s.lineTo(maxX, maxY);
      s.lineTo(minX + triangleLen, maxY);
      s.closePath();
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.DonwTriangle ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      double width = maxX - minX - 1;
      double height = maxY - minY - 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      GeneralPath s = new GeneralPath();
      // The base runs along the top edge and the apex is at the bottom middle.
      s.moveTo(minX, minY);
      s.lineTo(maxX, minY);
      s.lineTo((minX + maxX)/2, maxY);
      s.closePath();
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.UpTriangle ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      double width = maxX - minX - 1;
      double height = maxY - minY - 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      GeneralPath s = new GeneralPath();
      // The base runs along the bottom edge and the apex is at the top middle.
      s.moveTo(minX, maxY);
      s.lineTo(maxX, maxY);
      s.lineTo((minX + maxX)/2, minY);
      s.closePath();
      curShape = s;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.RoundRectangle ) 
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      double width = maxX - minX - 1;
      double height = maxY - minY - 1;
      if(width < 1.0) 
      {
        width = 1.0;
      }
      if(height < 1.0) 
      {
        height = 1.0;
      }
      double roundLen = 0;
      // The corner arc is a fifth of the shorter side, at least 10. A 200 by 80 box gives 16; a 30
      // by 30 box gives 6, which is raised to 10.
      if(width < height) 
      {
        roundLen = width / 5.0;
      }
      else 
      {
        roundLen = height / 5.0;
      }
      if(roundLen < 10) 
      {
        roundLen = 10;
      }
      curShape = new RoundRectangle2D.Double(minX,minY,width,height,roundLen,roundLen);
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Circle || curEle.getElementType() == JIGConstants.ElementType.Point ) 
    {
      // The two points are opposite ends of a diameter. For (0,0) and (6,8), D is 10, the center
      // is (3,4), and the box starts at (-2,-1).
      if(curPointArr.length == 2) 
      {
        double centerX = (curPointArr[0].getX() + curPointArr[1].getX()) / 2.0;
        double centerY = (curPointArr[0].getY() + curPointArr[1].getY()) / 2.0;
        double D = Math.sqrt(Math.pow(curPointArr[0].getX() - curPointArr[1].getX(), 2) + Math.pow(curPointArr[0].getY() - curPointArr[1].getY(), 2));
        double d = D / 2;
        double startX = centerX - d;
        double srartY = centerY - d;
        curShape = new Ellipse2D.Double(startX,srartY,D,D);
      }
      else 
      {
        GeneralPath gp = new GeneralPath();
        // Each consecutive pair makes its own circle. A trailing odd point is ignored, and a
        // single point gives an empty path.
        for(int curI = 0; curI + 1 < curPointArr.length; curI += 2) 
        {
          double centerX = (curPointArr[curI].getX() + curPointArr[curI + 1].getX()) / 2.0;
          double centerY = (curPointArr[curI].getY() + curPointArr[curI + 1].getY()) / 2.0;
          double D = Math.sqrt(Math.pow(curPointArr[curI].getX() - curPointArr[curI + 1].getX(), 2) + Math.pow(curPointArr[curI].getY() - curPointArr[curI + 1].getY(), 2));
          double d = D / 2;
          double startX = centerX - d;
          double srartY = centerY - d;
          Shape inShape = new Ellipse2D.Double(startX,srartY,D,D);
          gp.append(inShape,false);
        }
        curShape = gp;
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Arc ) 
    {
      if(curPointArr.length < 3) 
      {
        System.err.println("Warning: Missing Point Pos for Arc");
      }
      else 
      {
        double d = Math.max(Math.sqrt(Math.pow(curPointArr[0].getX() - curPointArr[2].getX(),2) + Math.pow(curPointArr[0].getY() - curPointArr[2].getY(),2)), Math.sqrt(Math.pow(curPointArr[1].getX() - curPointArr[2].getX(),2) + Math.pow(curPointArr[1].getY() - curPointArr[2].getY(),2)));
        double startX = curPointArr[2].getX() - d;
        double startY = curPointArr[2].getY() - d;
        double width = 2 * d;
        double height = 2 * d;
        // The y difference is flipped (center minus point) because screen y grows downward, while
        // Arc2D angles run counterclockwise with y up. Point 2 is the center, and the radius is
        // the larger of the two distances to it.
        double angleOne = CalcUtils.getAngle(curPointArr[0].getX() - curPointArr[2].getX(), curPointArr[2].getY()-curPointArr[0].getY());
        double angleTwo = CalcUtils.getAngle(curPointArr[1].getX() - curPointArr[2].getX(), curPointArr[2].getY()-curPointArr[1].getY());
        // The arc runs counterclockwise from point 1's angle to point 0's angle. With point 0 at
        // 90 and point 1 at 0, the extent is 90. Swapping them gives -90, which is wrapped to 270.
        double extendAngle = angleOne - angleTwo;
        if(extendAngle < 0) 
        {
          extendAngle = extendAngle + 360;
        }
        curShape = new Arc2D.Double(startX, startY, width, height, angleTwo, extendAngle, Arc2D.OPEN);
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Pie ) 
    {
      if(curPointArr.length < 3) 
      {
        System.err.println("Warning: Missing Point Pos for Arcj");
      }
      else 
      {
        double d = Math.max(Math.sqrt(Math.pow(curPointArr[0].getX() - curPointArr[2].getX(),2) + Math.pow(curPointArr[0].getY() - curPointArr[2].getY(),2)), Math.sqrt(Math.pow(curPointArr[1].getX() - curPointArr[2].getX(),2) + Math.pow(curPointArr[1].getY() - curPointArr[2].getY(),2)));
        double startX = curPointArr[2].getX() - d;
        double startY = curPointArr[2].getY() - d;
        double width = 2 * d;
        double height = 2 * d;
        double angleOne = CalcUtils.getAngle(curPointArr[0].getX() - curPointArr[2].getX(), curPointArr[2].getY()-curPointArr[0].getY());
        double angleTwo = CalcUtils.getAngle(curPointArr[1].getX() - curPointArr[2].getX(), curPointArr[2].getY()-curPointArr[1].getY());
        double extendAngle = angleOne - angleTwo;
        if(extendAngle < 0) 
        {
          extendAngle = extendAngle + 360;
        }
        // This is the same geometry as Arc, but closed through the center.
        curShape = new Arc2D.Double(startX, startY, width, height, angleTwo, extendAngle, Arc2D.PIE);
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Ring ) 
    {
      if(curPointArr.length < 5) 
      {
        System.err.println("Warning: Missing Point Pos for Ring");
      }
      else 
      {
        // Points 0 and 1 set the outer arc, points 2 and 3 the inner arc, and point 4 is the
        // center.
        double d = Math.max(Math.sqrt(Math.pow(curPointArr[0].getX() - curPointArr[4].getX(),2) + Math.pow(curPointArr[0].getY() - curPointArr[4].getY(),2)), Math.sqrt(Math.pow(curPointArr[1].getX() - curPointArr[4].getX(),2) + Math.pow(curPointArr[1].getY() - curPointArr[4].getY(),2)));
        double startX = curPointArr[4].getX() - d;
        double startY = curPointArr[4].getY() - d;
        double width = 2 * d;
        double height = 2 * d;
        double angleOne = CalcUtils.getAngle(curPointArr[0].getX() - curPointArr[4].getX(), curPointArr[4].getY()-curPointArr[0].getY());
        double angleTwo = CalcUtils.getAngle(curPointArr[1].getX() - curPointArr[4].getX(), curPointArr[4].getY()-curPointArr[1].getY());
        // When the two angles are equal and nonzero, the ring is full (360). When both are 0, the
        // extent stays 0.
        double extendAngle = angleOne - angleTwo;
        if(extendAngle < 0) 
        {
          extendAngle = extendAngle + 360;
        }
        else if ( extendAngle == 0 &&  angleOne > 0 ) 
        {
          extendAngle = 360;
        }
        
        double ind = Math.max(Math.sqrt(Math.pow(curPointArr[2].getX() - curPointArr[4].getX(),2) + Math.pow(curPointArr[2].getY() - curPointArr[4].getY(),2)), Math.sqrt(Math.pow(curPointArr[3].getX() - curPointArr[4].getX(),2) + Math.pow(curPointArr[3].getY() - curPointArr[4].getY(),2)));
        double instartX = curPointArr[4].getX() - ind;
        double instartY = curPointArr[4].getY() - ind;
        double inwidth = 2 * ind;
        double inheight = 2 * ind;
        double inangleOne = CalcUtils.getAngle(curPointArr[2].getX() - curPointArr[4].getX(), curPointArr[4].getY()-curPointArr[2].getY());
        double inangleTwo = CalcUtils.getAngle(curPointArr[3].getX() - curPointArr[4].getX(), curPointArr[4].getY()-curPointArr[3].getY());
        double inextendAngle = inangleOne - inangleTwo;
        if(inextendAngle < 0) 
        {
          inextendAngle = inextendAngle + 360;
        }
        else if ( inextendAngle == 0 &&  inangleOne > 0 ) 
        {
          inextendAngle = 360;
        }
        
        // The larger radius always supplies the pie, and the smaller full circle is cut out of it.
        // When the radii are equal, the else branch removes the whole pie and leaves an empty
        // area.
        if(d > ind) 
        {
          Shape outPie = new Arc2D.Double(startX, startY, width, height, angleTwo, extendAngle, Arc2D.PIE);
          Shape inCircle = new Ellipse2D.Double(instartX,instartY,inwidth,inheight);
          
          Area outArea = new Area(outPie);
          outArea.subtract(new Area(inCircle));
          curShape = outArea;
        }
        else 
        {
          Shape inoutPie = new Arc2D.Double(instartX, instartY, inwidth, inheight, inangleTwo, inextendAngle, Arc2D.PIE);
          Shape outCircle = new Ellipse2D.Double(startX, startY, width, height);
          
          Area outArea = new Area(inoutPie);
          outArea.subtract(new Area(outCircle));
          curShape = outArea;
        }
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.RayOutLink ) 
    {
      // The element's panel id must be present in subPanelMap. The center used below is the middle
      // of that sub-panel's point bounds.
      JIGSubPanel curSubPanel = subPanelMap.get(curEle.getPanelId());
      double panelMinX = Double.MAX_VALUE;
      double panelMaxX = Double.MIN_VALUE;
      double panelMaxY = Double.MIN_VALUE;
      double panelMinY = Double.MAX_VALUE;
      for(Point2D p : curSubPanel.getPoints()) 
      {
        if(panelMinX > p.getX()) 
        {
          panelMinX = p.getX();
        }
        if(panelMaxX < p.getX()) 
        {
          panelMaxX = p.getX();
        }
        if(panelMaxY < p.getY()) 
        {
          panelMaxY = p.getY();
        }
        if(panelMinY > p.getY()) 
        {
          panelMinY = p.getY();
        }
      }
      double midX = (panelMinX + panelMaxX)/2.0;
      double midY = (panelMinY + panelMaxY)/2.0;
      // The angles are converted to radians for Math.cos and Math.sin below.
      double angleOne = Math.toRadians(CalcUtils.getAngle(curPointArr[0].getX()-midX, midY - curPointArr[0].getY()));
      double angleTwo = Math.toRadians(CalcUtils.getAngle(curPointArr[1].getX()-midX, midY - curPointArr[1].getY()));
      
      double d1 = Math.sqrt(Math.pow(curPointArr[0].getX()-midX,2) + Math.pow(curPointArr[0].getY() - midY, 2));
      double d2 = Math.sqrt(Math.pow(curPointArr[1].getX()-midX,2) + Math.pow(curPointArr[1].getY() - midY, 2));
      
      double linkingAngle;
      double minR;
      // The nearer point gives the inner radius, and the farther point gives the direction. tranP
      // lies on that inner circle in the direction of the farther point.
      if(d1 > d2) 
      {
        linkingAngle = angleOne;
        minR = d2;
      }
      else 
      {
        linkingAngle = angleTwo;
        minR = d1;
      }
      // A zero radius is replaced so that tranP is not exactly the center, whose angle is measured
      // below.
      if(minR == 0) minR = 0.000000001;
      // Sine is subtracted because screen y grows downward.
      Point2D tranP = new Point2D.Double(midX + minR*Math.cos(linkingAngle),midY - minR*Math.sin(linkingAngle));
      
      GeneralPath gp = new GeneralPath();
      double d = Math.max(Math.sqrt(Math.pow(curPointArr[0].getX() - midX,2) + Math.pow(curPointArr[0].getY() - midY,2)), Math.sqrt(Math.pow(tranP.getX() - midX,2) + Math.pow(tranP.getY() - midY,2)));
      double inAngleOne = CalcUtils.getAngle(curPointArr[0].getX() - midX, midY-curPointArr[0].getY());
      double inAngleTwo = CalcUtils.getAngle(tranP.getX() - midX, midY-tranP.getY());
      // Unlike Arc and Pie, this extent is not wrapped, so its sign picks the direction in which
      // the arc is swept.
      double extendAngle = inAngleOne - inAngleTwo;
      gp.moveTo(curPointArr[0].getX(), curPointArr[0].getY());
      Arc2D curArc2D = new Arc2D.Double(midX - d,midY -d, 2 * d,2 * d, inAngleTwo, extendAngle, Arc2D.OPEN);
      gp.append(curArc2D, false);
      // The path moves without drawing, then runs a straight segment from tranP to point 1.
      gp.moveTo(tranP.getX(),tranP.getY());
      gp.lineTo(curPointArr[1].getX(), curPointArr[1].getY());
      curShape = gp;
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.ArcInLink ) 
    {
      JIGSubPanel curSubPanel = subPanelMap.get(curEle.getPanelId());
      double panelMinX = Double.MAX_VALUE;
      double panelMaxX = Double.MIN_VALUE;
      double panelMaxY = Double.MIN_VALUE;
      double panelMinY = Double.MAX_VALUE;
      for(Point2D p : curSubPanel.getPoints()) 
      {
        if(panelMinX > p.getX()) 
        {
          panelMinX = p.getX();
        }
        if(panelMaxX < p.getX()) 
        {
          panelMaxX = p.getX();
        }
        if(panelMaxY < p.getY()) 
        {
          panelMaxY = p.getY();
        }
        if(panelMinY > p.getY()) 
        {
          panelMinY = p.getY();
        }
      }
      double midX = (panelMinX + panelMaxX)/2.0;
      double midY = (panelMinY + panelMaxY)/2.0;
      
      // An even count above two gives one curve per pair, each bent toward the panel center. Any
      // other count uses only points 0 and 1.
      if(curPointArr.length > 2 && curPointArr.length % 2 == 0) 
      {
        GeneralPath gp = new GeneralPath();
        for(int curI = 0; curI < curPointArr.length; curI = curI +2 ) 
        {
          gp.moveTo(curPointArr[curI].getX() , curPointArr[curI].getY());
          gp.quadTo(midX, midY, curPointArr[curI+1].getX(), curPointArr[curI+1].getY());
        }
        curShape = gp;
      }
      else {
        curShape = new QuadCurve2D.Double(curPointArr[0].getX(), curPointArr[0].getY(), midX, midY, curPointArr[1].getX(), curPointArr[1].getY());
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.ArcRegion ) 
    {
      // With fewer than five points, the points are drawn as a closed polygon instead.
      if(curPointArr.length < 5) 
      {
        System.err.println("Warning: Missing Point Pos for ArcRegion\nReplace it with Polygon.");
        GeneralPath s = new GeneralPath();
        s.moveTo(curPointArr[0].getX(),curPointArr[0].getY());
        for(int index = 1; index < curPointArr.length; ++index) 
        {
          s.lineTo(curPointArr[index].getX(), curPointArr[index].getY());
        }
        s.closePath();
        curShape = s;
      }
      else 
      {
        GeneralPath allPath = new GeneralPath();
        // Points are consumed five at a time (outer pair, inner pair, center), so the count has to
        // be a multiple of five.
        for(int curI = 0; curI < curPointArr.length; curI += 5) 
        {
          Point2D[] curIterPointArr = new Point2D[5];
          for(int curJ = 0; curJ < 5; curJ++) 
          {
            curIterPointArr[curJ] = curPointArr[curI+curJ];
          }
          
          GeneralPath gp = new GeneralPath();
          Point2D endPoint = curIterPointArr[0];
          gp.moveTo(curIterPointArr[0].getX(),curIterPointArr[0].getY());
          double d = Math.max(Math.sqrt(Math.pow(curIterPointArr[0].getX() - curIterPointArr[4].getX(),2) + Math.pow(curIterPointArr[0].getY() - curIterPointArr[4].getY(),2)), Math.sqrt(Math.pow(curIterPointArr[1].getX() - curIterPointArr[4].getX(),2) + Math.pow(curIterPointArr[1].getY() - curIterPointArr[4].getY(),2)));
          double angleOne = CalcUtils.getAngle(curIterPointArr[0].getX() - curIterPointArr[4].getX(),curIterPointArr[4].getY()-curIterPointArr[0].getY());
          double angleTwo = CalcUtils.getAngle(curIterPointArr[1].getX() - curIterPointArr[4].getX(),curIterPointArr[4].getY()-curIterPointArr[1].getY());
          double midAngle = (angleTwo  + angleOne) / 2;
          double halfAngle = Math.abs(midAngle - angleOne);
          // The control point sits on the bisecting angle at the distance where the two end
          // tangents meet, so the quadratic curve follows the arc. For ends at 0 and 90 degrees
          // with radius 10, the half angle is 45, controlR is about 14.14, and the control lands
          // at (cx+10, cy-10). Spans near 180 degrees push the control point very far out.
          double controlR = d / Math.cos(Math.toRadians(halfAngle));
          double controlX = curIterPointArr[4].getX() + controlR * Math.cos(Math.toRadians(midAngle));
          double controlY = curIterPointArr[4].getY() - controlR * Math.sin(Math.toRadians(midAngle));
          
          gp.quadTo(controlX, controlY, curIterPointArr[1].getX(),curIterPointArr[1].getY());
          // Using the center as control bends the side joining the outer and inner arcs toward the
          // center. The closing side at the end of the region is built the same way.
          gp.quadTo(curIterPointArr[4].getX(),curIterPointArr[4].getY(), curIterPointArr[2].getX(),curIterPointArr[2].getY());
          
          double d1 = Math.max(Math.sqrt(Math.pow(curIterPointArr[2].getX() - curIterPointArr[4].getX(),2) + Math.pow(curIterPointArr[2].getY() - curIterPointArr[4].getY(),2)), Math.sqrt(Math.pow(curIterPointArr[3].getX() - curIterPointArr[4].getX(),2) + Math.pow(curIterPointArr[3].getY() - curIterPointArr[4].getY(),2)));
          double angleOne1 = CalcUtils.getAngle(curIterPointArr[2].getX() - curIterPointArr[4].getX(),curIterPointArr[4].getY()-curIterPointArr[2].getY());
          double angleTwo1 = CalcUtils.getAngle(curIterPointArr[3].getX() - curIterPointArr[4].getX(),curIterPointArr[4].getY()-curIterPointArr[3].getY());
          double midAngle1 = (angleTwo1  + angleOne1) / 2;
          double halfAngle1 = Math.abs(midAngle1 - angleOne1);
          double controlR1 = d1 / Math.cos(Math.toRadians(halfAngle1));
          double controlX1 = curIterPointArr[4].getX() + controlR1 * Math.cos(Math.toRadians(midAngle1));
          double controlY1 = curIterPointArr[4].getY() - controlR1 * Math.sin(Math.toRadians(midAngle1));
          
          gp.quadTo(controlX1, controlY1, curIterPointArr[3].getX(),curIterPointArr[3].getY());
          gp.quadTo(curIterPointArr[4].getX(),curIterPointArr[4].getY(), endPoint.getX(),endPoint.getY());
          gp.closePath();
          allPath.append(gp, false);
        }
        curShape = allPath;
      }
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Eclipse )
    {
      double minX = curPointArr[0].getX();
      double maxX = curPointArr[1].getX();
      double minY = curPointArr[0].getY();
      double maxY = curPointArr[1].getY();
      if(curPointArr[0].getX() > curPointArr[1].getX()) 
      {
        minX = curPointArr[1].getX();
        maxX = curPointArr[0].getX();
      }
      if(curPointArr[0].getY() > curPointArr[1].getY()) 
      {
        minY = curPointArr[1].getY();
        maxY = curPointArr[0].getY();
      }
      // The box is the span minus 1 with no clamp: (0,0) and (101,51) give 100 by 50.
      curShape = new Ellipse2D.Double(minX, minY, maxX - minX -1, maxY - minY -1);
    }
    else if( curEle.getElementType() == JIGConstants.ElementType.Text || curEle.getElementType() == JIGConstants.ElementType.TextPolarIn || curEle.getElementType() == JIGConstants.ElementType.TextPolarOut ) 
    {
      if( curEle.getFont() == null ) 
      {
        // The default is stored on the element, so later calls reuse it.
        curEle.setFont(defaultFont);
      }
      // Spaces are swapped for dashes so that blanks still widen the pixel bounds. The resulting
      // shape is the text's pixel rectangle with its rendering origin at point 0.
      GlyphVector v = curEle.getFont().createGlyphVector(getFontMetrics(curEle.getFont()).getFontRenderContext(), curEle.getText().replace(' ', '-'));
      curShape = v.getPixelBounds(getFontMetrics(curEle.getFont()).getFontRenderContext(),(float)curEle.getPoints()[0].getX(),(float)curEle.getPoints()[0].getY());
    }
    else if( curEle.getComponentType() == JIGConstants.ComponentType.AnchorPoint ) 
    {
      double len = 10;
      // This is a fixed 10 by 10 square centered on point 0.
      curShape = new Rectangle2D.Double(curEle.getPoints()[0].getX() - len/2.0, curEle.getPoints()[0].getY() - len / 2.0, len, len);
    }
    
    // The order matters because each step reads the bounds left by the step before. Here the shape
    // is translated first, so rotation pivots on the shifted bounds. In the other branch, rotation
    // runs first, so the shift uses the rotated bounds. For example, an 80 by 20 box turned 90
    // degrees has bounds of 20 by 80, so an anchor of -0.5 moves it 10 left instead of 40.
    if( curEle.isRotateBeforeMove() == false) 
    {
      // translate
      if(translate && curEle.getRelativePosArr() != null) 
      {
        Float[] anchorArr = curEle.getRelativePosArr();
        // The shift is a fraction of the shape's own size, not a pixel distance. An x anchor of
        // -0.5 on a shape 80 wide moves it 40 to the left.
        AffineTransform transform = AffineTransform.getTranslateInstance(curShape.getBounds2D().getWidth() * anchorArr[0], curShape.getBounds2D().getHeight() * anchorArr[1]);
        curShape = transform.createTransformedShape(curShape);
      }
      
      // rotate
      if(rotate && curEle.getAngle() != null) 
      {
        AffineTransform transform = null;
        // A null mode and Center both pivot on the bounds center. The angle is taken as degrees.
        if(curEle.getRotateAnchorMode() != null && curEle.getRotateAnchorMode() != JIGConstants.Anchor.Center) 
        {
          if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMinY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.DownLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMinY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.DownRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getCenterY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getCenterY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidDown) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidUp) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMinY());
          }
        }
        else
        {
          transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getCenterY());
        }

        curShape = transform.createTransformedShape(curShape);
      }
    }
    else 
    {
      // rotate
      if(rotate && curEle.getAngle() != null) 
      {
        AffineTransform transform = null;
        if(curEle.getRotateAnchorMode() != null && curEle.getRotateAnchorMode() != JIGConstants.Anchor.Center) 
        {
          if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMinY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.DownLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.UpRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMinY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.DownRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidLeft) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMinX(), curShape.getBounds2D().getCenterY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidRight) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getCenterY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidDown) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMaxY());
          }
          else if(curEle.getRotateAnchorMode() == JIGConstants.Anchor.MidUp) 
          {
            transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMinY());
          }
        }
        else
        {
          transform = AffineTransform.getRotateInstance(Math.toRadians((float)curEle.getAngle()),curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getCenterY());
        }

        curShape = transform.createTransformedShape(curShape);
      }
      
      // translate
      if(translate && curEle.getRelativePosArr() != null) 
      {
        Float[] anchorArr = curEle.getRelativePosArr();
        AffineTransform transform = AffineTransform.getTranslateInstance(curShape.getBounds2D().getWidth() * anchorArr[0], curShape.getBounds2D().getHeight() * anchorArr[1]);
        curShape = transform.createTransformedShape(curShape);
      }
    }
    
    // place the link point at the chosen anchor of the final shape
    JIGConstants.Anchor lpam = curEle.getLinkPointAnchorMode();
    // This runs after every transform, so the link point follows the shape's final position.
    // FirstPoint is the exception: it uses the untransformed point 0.
    if(curEle.getLinkPoint() != null) 
    {
      if(lpam != null && lpam != JIGConstants.Anchor.Center) 
      {
        if(lpam == JIGConstants.Anchor.DownLeft) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMaxY());
        }
        else if(lpam == JIGConstants.Anchor.UpLeft) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMinX(), curShape.getBounds2D().getMinY());
        }
        else if(lpam == JIGConstants.Anchor.DownRight) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMaxY());
        }
        else if(lpam == JIGConstants.Anchor.UpRight) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getMinY());
        }
        else if(lpam == JIGConstants.Anchor.MidLeft) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMinX(), curShape.getBounds2D().getCenterY());
        }
        else if(lpam == JIGConstants.Anchor.MidRight) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getMaxX(), curShape.getBounds2D().getCenterY());
        }
        else if(lpam == JIGConstants.Anchor.MidDown) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMaxY());
        }
        else if(lpam == JIGConstants.Anchor.MidUp) 
        {
          curEle.getLinkPoint().setLocation(curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getMinY());
        }
        else if(lpam == JIGConstants.Anchor.FirstPoint) 
        {
          // The raw point 0 is used, ignoring any rotation or translation applied above.
          curEle.getLinkPoint().setLocation(curEle.getPoints()[0].getX(), curEle.getPoints()[0].getY());
        }
      }
      else 
      {
        curEle.getLinkPoint().setLocation(curShape.getBounds2D().getCenterX(), curShape.getBounds2D().getCenterY());
      }
    }
    
    return curShape;
  }
}
