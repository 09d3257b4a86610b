package gartero.engine;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import gartero.OtherTools.Scalar;
import gartero.engine.JIGConstants.ComponentType;
import gartero.engine.JIGConstants.Direction;
import gartero.engine.JIGConstants.ElementType;

import org.jdom.JDOMException;

public class JIGBasePanel extends JPanel implements MouseWheelListener, MouseListener, MouseMotionListener, ActionListener{
  private Stack<ArrayList<JIGElement>> undoStack = new Stack<ArrayList<JIGElement>>();
  private Stack<ArrayList<JIGElement>> redoStack = new Stack<ArrayList<JIGElement>>();
  private LinkedHashMap<Integer, JIGSubPanel> subPanelMap = new LinkedHashMap<Integer, JIGSubPanel>();
  
  private double hitRegionHeight = 1., hitRegionWidth = 1.;
  private Point2D preP = null;
  private JIGElement selectedEle = null, focusedEle = null;
  LinkedHashSet<JIGElement> curSelectedEleArr = new LinkedHashSet<JIGElement>();

  @Override
  public void mousePressed(MouseEvent e) {
    try {
      selectedEle = null;
      Point2D p = e.getPoint();
      preP = p;
      
      // Shift starts a region selection
      if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
        curSelectionRect = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
        return;
      }
      
      Rectangle2D hitRegion = new Rectangle2D.Double(p.getX() - hitRegionWidth / 2, 
          p.getY() - hitRegionHeight / 2, hitRegionWidth, hitRegionHeight);
            
      //Select only the top level element
      for (JIGSubPanel curSubPanel: subPanelMap.values()) {        
        for (JIGElement curEle : curSubPanel.getElementList()) {
          if (curEle.isSkipSelection()) continue;
          Shape sp = getShape(curEle, (Graphics2D) this.getGraphics());
          if (sp.intersects(hitRegion))
            selectedEle = curEle;
        }
      }
    
      // Sub panels are tested only when no element was hit, so elements take priority over the
      // panel that holds them.
      if (selectedEle == null) {
        for (JIGSubPanel curSubPanel: subPanelMap.values()) {
          if (curSubPanel.isSkipSelection()) continue;
          Shape sp = this.getShape(curSubPanel, (Graphics2D)this.getGraphics());
          if (sp.intersects(hitRegion)){
            selectedEle = curSubPanel;
          }
        }
      }
      
      if (focusedEle!=null && selectedEle!=null && 
              selectedEle.getComponentType()==ComponentType.AnchorPoint){
        // The snapshot is taken of the focused element, not of the pressed anchor point, so undo
        // restores the element the anchor belongs to.
        elePreStatus = focusedEle.deepClone();
        
        // The undo snapshot covers the whole group in the element's sub panel, links excepted,
        // because a drag moves every member of the group.
        elePreStatusList.clear();
        if (selectedEle.getComponentType() == ComponentType.Panel) elePreStatusList.add(elePreStatus);
        else
          for (JIGElement curEle : subPanelMap.get(focusedEle.getPanelId()).getElementList())
            if (curEle.getGroupId()==focusedEle.getGroupId() &&
                    curEle.getComponentType() !=ComponentType.Link)
              elePreStatusList.add(curEle.deepClone());  
      }
      else if (selectedEle!= null){
        elePreStatus = selectedEle.deepClone();
        
        elePreStatusList.clear();
        if (selectedEle.getComponentType() == ComponentType.Panel) elePreStatusList.add(elePreStatus);
        else
          for (JIGElement curEle : subPanelMap.get(selectedEle.getPanelId()).getElementList())
            if (curEle.getGroupId()==selectedEle.getGroupId()&&
                    curEle.getComponentType() !=ComponentType.Link)
              elePreStatusList.add(curEle.deepClone());  
      }
      else curSelectionRect = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
    } catch ( CloneNotSupportedException ex) {
      Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
   
  @Override
  public void mouseReleased(MouseEvent e) {
    // A drag becomes one undo step only if a press-time snapshot exists and is not of an anchor
    // point.
    if ( moved && elePreStatus!=null && 
            elePreStatus.getComponentType() != ComponentType.AnchorPoint) {
      ArrayList<JIGElement> histEle = new ArrayList<JIGElement>();
      System.err.println("elePreStatus:" + elePreStatus);
      histEle.addAll(elePreStatusList);      
      undoStack.push(histEle);
      moved = false;
    }
    
    // A drag of more than 5 pixels on either axis counts as a region selection; anything smaller
    // is treated as a click.
    if (curSelectionRect!=null
            && (curSelectionRect.getWidth() > 5 || curSelectionRect.getHeight() > 5)) {
      // Collect all elements inside the selection rectangle
      System.err.println("Searching Region Selection...");
      curSelectedEleArr.clear();
      for (JIGSubPanel curSubPanel : subPanelMap.values())
        for (JIGElement curEl : curSubPanel.getElementList())
          if (curEl.getComponentType() != ComponentType.AnchorPoint
                  && curEl.getComponentType() != ComponentType.Link && !curEl.isSkipSelection()) {
            Shape sp = getShape(curEl, (Graphics2D) this.getGraphics());
            // Only elements whose whole bounds lie inside the rectangle are selected; touching the
            // edge is not enough.
            if (curSelectionRect.contains(sp.getBounds2D()))
              curSelectedEleArr.add(curEl);
          }
      System.err.println("curSelectedEleArr:" + curSelectedEleArr.size());
    }
        
    if (curSelectedEleArr.size() > 0) setSelectedEleArr(curSelectedEleArr);    
    
    selectedEle = null; preP = null; curSelectionRect = null;
    repaint();
  }
  
  /**
   * Adds one red anchor point per point of each selected element to that element's sub panel;
   * elements whose sub panel is no longer in the map are reported and skipped.
   */
  public void setSelectedEleArr (LinkedHashSet<JIGElement> inSelectedEleArr) {
    System.err.println("inSelectedEleArr:" + inSelectedEleArr.size());
    for (JIGElement preSelectedEle : inSelectedEleArr)
      for (Point2D curP : preSelectedEle.getPoints()) {
        JIGElement curAnchorPoint = new JIGElement();
        curAnchorPoint.setPoints(new Point2D[]{curP});
        curAnchorPoint.setComponentType(ComponentType.AnchorPoint);
        curAnchorPoint.setFillColor(Color.RED);
        if (subPanelMap.containsKey(preSelectedEle.getPanelId()))
          subPanelMap.get(preSelectedEle.getPanelId()).addElement(curAnchorPoint, false);
        else System.err.println("Sub Panel:" + preSelectedEle.getPanelId() + " has been removed.");
      }
  }
  
  public void undoPush (ArrayList<JIGElement> inArr) throws CloneNotSupportedException {
    ArrayList<JIGElement> cloneEleArr = new ArrayList<JIGElement>();
    // Deep clones keep later edits to the live elements from changing the stored history.
    for (JIGElement curEle : inArr) cloneEleArr.add(curEle.deepClone());
    undoStack.add(cloneEleArr);
  }
  
  public void undo() throws CloneNotSupportedException {
    if (undoStack.empty()) return;
    
    ArrayList<JIGElement> histEleArr = undoStack.pop();
    ArrayList<JIGElement> preEleArr = new ArrayList<JIGElement>();
    
    for (JIGElement histEle : histEleArr) {
      JIGSubPanel curSubPanel = subPanelMap.get(histEle.getPanelId());
      if (histEle.getComponentType()==ComponentType.Panel) {
        // The current state is cloned before restoring, so redo can return to it.
        preEleArr.add(curSubPanel.deepClone());
        curSubPanel.deepRecovery(histEle);
      } else {
        // Elements are matched to their snapshot by element id.
        for (JIGElement curEle : curSubPanel.getElementList())
          if (curEle.getElemnetId() == histEle.getElemnetId() &&
                  histEle.getComponentType()!=ComponentType.Link) {
            preEleArr.add(curEle.deepClone());
            curEle.deepRecovery(histEle);
          }
      }
    }
        
    redoStack.add(preEleArr);

    repaint();
  }
  
  public void redo() throws CloneNotSupportedException {
    if (redoStack.empty()) return;
    
    ArrayList<JIGElement> preEleArr = redoStack.pop();
    ArrayList<JIGElement> histEleArr = new ArrayList<JIGElement>();
    
    for (JIGElement histEle : preEleArr) {
      JIGSubPanel curSubPanel = subPanelMap.get(histEle.getPanelId());
      if (histEle.getComponentType()==ComponentType.Panel) {
        histEleArr.add(curSubPanel.deepClone());
        // Redo copies coordinates into the existing points instead of replacing them, so the
        // snapshot must have at least as many points as the live element.
        Point2D[] curPointArr = curSubPanel.getPoints(); Point2D[] prePointArr = histEle.getPoints();
        for (int i=0; i < curPointArr.length; ++i) 
          curPointArr[i].setLocation(prePointArr[i].getX(), prePointArr[i].getY());
      } else {
        for (JIGElement curEle : curSubPanel.getElementList())
          if (curEle.getElemnetId() == histEle.getElemnetId()) {
            histEleArr.add(curEle.deepClone());
            Point2D[] curPointArr = curEle.getPoints(); Point2D[] prePointArr = histEle.getPoints();
            for (int i=0; i < curPointArr.length; ++i) 
              curPointArr[i].setLocation(prePointArr[i].getX(), prePointArr[i].getY());
            // The link point is recomputed from the restored points rather than copied.
            if (curEle.getLinkPoint()!=null) {
              Point2D curLinkPoint = curSubPanel.calcLinkPoint(curEle);
              curEle.getLinkPoint().setLocation(curLinkPoint.getX(), curLinkPoint.getY());
            }
          }
        
      }      
    }
    
    undoStack.add(histEleArr);    
    
    repaint();
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }
  
  boolean moved = false;
  Rectangle2D curSelectionRect = null;
  @Override
  public void mouseDragged(MouseEvent e) {
    // Set before the null check, so any drag after a press marks the state as moved.
    moved = true;
    
    if (preP == null) return;
    
    if (selectedEle == null) {
      Point2D curPoint = e.getPoint();
      // With no element hit, the press point and the current point are the opposite corners of the
      // selection rectangle.
      curSelectionRect.setFrameFromDiagonal(preP, curPoint);
      repaint();
      return;
    }
    
    // Links are never dragged directly.
    if (selectedEle.getComponentType() == ComponentType.Link) return;

    Point2D p = e.getPoint();
    double xStep = p.getX() - preP.getX();
    double yStep = p.getY() - preP.getY();

    // Ctrl locks the vertical position, Alt the horizontal one
    if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0 || selectedEle.isFixedPosY())
      yStep = 0;
    if ((e.getModifiers() & InputEvent.ALT_MASK) != 0 || selectedEle.isFixedPosX())
      xStep = 0;

    if (selectedEle.getComponentType()==ComponentType.AnchorPoint && 
            focusedEle!=null && focusedEle.getComponentType()==ComponentType.Panel &&
            ((JIGSubPanel)focusedEle).isFixedDimensionRatio()) {
      Point2D[] curPointArr = focusedEle.getPoints();
      
      double height = curPointArr[1].getY() - curPointArr[0].getY();
      double width = curPointArr[1].getX() - curPointArr[0].getX();
      
      // The smaller step drives the other so the panel keeps its ratio. With width 400, height
      // 800, xStep 10 and yStep 4, xStep becomes 4 * 0.5 = 2.
      if (Math.abs(xStep) > Math.abs(yStep)) xStep = yStep * (width/height);
      else yStep = xStep * (height/width);
    }
    
    // If a multi-selection holds any panel, only its panels are moved and the other selected
    // elements stay where they are.
    if (curSelectedEleArr.size() > 1) {
      boolean isContainPanel = false;
      for (JIGElement curEle : curSelectedEleArr)
        if (curEle.getComponentType() == ComponentType.Panel) {
          isContainPanel = true;
          break;
        }      
      for (JIGElement curEle : curSelectedEleArr) {
        if (curEle.getComponentType() == ComponentType.Link || (isContainPanel && 
                curEle.getComponentType()!=ComponentType.Panel)) continue;
        
        for (Point2D curPoint : curEle.getPoints()) 
          curPoint.setLocation(curPoint.getX() + xStep, curPoint.getY() + yStep);
        
        if (curEle.getLinkPoint() != null) 
          curEle.getLinkPoint().setLocation(curEle.getLinkPoint().getX() + xStep, 
                  curEle.getLinkPoint().getY() + yStep);
      }
    } else {
      Point2D[] prePointArr = selectedEle.getPoints();
      for (Point2D curPoint : prePointArr) curPoint.setLocation(curPoint.getX() + xStep,
              curPoint.getY() + yStep);
      if (selectedEle.getLinkPoint() != null) 
        selectedEle.getLinkPoint().setLocation(selectedEle.getLinkPoint().getX() + xStep, 
                selectedEle.getLinkPoint().getY() + yStep);

      // Group id 0 means no group. A dragged panel moves the other panels of its group. A dragged
      // element moves the same-group elements, links excepted, in every sub panel.
      if (selectedEle.getGroupId()!=0) {
        int curGroupID = selectedEle.getGroupId();
        for (JIGSubPanel curSubPanel : subPanelMap.values())
          if (selectedEle.getComponentType() == ComponentType.Panel) {
            if (curSubPanel == selectedEle || curSubPanel.getGroupId()!=curGroupID) continue;
            for (Point2D curPoint : curSubPanel.getPoints())
              curPoint.setLocation(curPoint.getX() + xStep, curPoint.getY() + yStep);
          } else {
            for (JIGElement curEle : curSubPanel.getElementList()) {
              if (curEle == selectedEle || curEle.getComponentType() == ComponentType.Link
                      || curEle.getGroupId()!=curGroupID ) continue;
              for (Point2D curPoint : curEle.getPoints())
                curPoint.setLocation(curPoint.getX() + xStep, curPoint.getY() + yStep);
              if (curEle.getLinkPoint() != null)
                curEle.getLinkPoint().setLocation(curEle.getLinkPoint().getX() + xStep,
                      curEle.getLinkPoint().getY() + yStep);
            }
          }
      }
    }

    repaint();
    // Updated after moving, so each event applies only the step since the previous event.
    preP = p;
  }

  @Override
  public void mouseMoved(MouseEvent e) {    
  }
  
  JIGElement elePreStatus = null;
  ArrayList<JIGElement> elePreStatusList = new ArrayList<JIGElement>();

  @Override
  public void actionPerformed(ActionEvent e) {
  }
  
  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) throws JDOMException, IOException, Exception {
    JIGBasePanel jg = new JIGBasePanel(600, 800);

    JIGSubPanel polarPanel =new JIGSubPanel();  
    polarPanel.setPoints(new Point2D[]{new Point2D.Double(0., 0.),new Point2D.Double(400, 800.)});
    polarPanel.setPanelScalarX(new Scalar(0., 600., 0., 600.));
    polarPanel.setPanelScalarY(new Scalar(0., 800., 0., 800.));

    Color[] colorArr = {Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE, Color.CYAN,
      Color.PINK, Color.MAGENTA, Color.YELLOW};
    JIGElement oneRect, oneText;
    Point2D startPoint, endPoint;
    ArrayList<JIGElement> eleArr = new ArrayList<JIGElement>();
    // Eight rows, so curI / 100 runs from 0 to 7 and matches the eight colors.
    for (int curI = 0; curI < 800; curI += 100) {
      oneRect = new JIGElement();
      oneRect.setElementType(ElementType.Rectangle);
      oneRect.setText(Integer.toString(curI));
      oneRect.setFillColor(colorArr[(int) curI / 100]);
      startPoint = new Point2D.Double(curI, (double) curI);
      // Each rectangle is 150 wide and 100 high. For curI 200 it spans from (200, 200) to (350,
      // 300).
      endPoint = new Point2D.Double(curI + 50 + 100, curI + 100.);
      oneRect.setPoints(new Point2D[]{startPoint, endPoint});
      polarPanel.addElement(oneRect);
      
      oneText = new JIGElement();
      oneText.setElementType(ElementType.Text);
      oneText.setText(Integer.toString(curI) + "1000000");
      oneText.setDrawColor(Color.BLACK);
      oneText.setPoints(new Point2D[]{new Point2D.Double(curI, (double) curI)});
      polarPanel.addElement(oneText);
      
      eleArr.add(oneRect);
    }
    // Consecutive rectangles are linked, which gives seven links for eight rectangles.
    for (int curI = 0; curI < eleArr.size() - 1; ++curI)
      polarPanel.addLink(eleArr.get(curI), eleArr.get(curI + 1));
    polarPanel.flip(Direction.Up, Direction.Left);
    jg.addSubPanel(polarPanel);

    JScrollPane jsp = new JScrollPane(jg);
    JFrame curJf = new JFrame();
    curJf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    curJf.setLayout(new BorderLayout());
    curJf.add(jsp, BorderLayout.CENTER);
    curJf.add(jg.getSaveGraphButton(), BorderLayout.SOUTH);
    curJf.pack();
    curJf.setVisible(true);
  }
}
