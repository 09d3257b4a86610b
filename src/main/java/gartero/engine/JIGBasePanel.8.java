package gartero.engine;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

import toolsKit.GUItools.ColorPixDialogAdvance;

/**
 * Drawing panel that implements the mouse, wheel, motion and action listener interfaces. The
 * method here builds the popup submenu for editing element style, geometry and alignment.
 */
public class JIGBasePanel extends JPanel
        implements MouseWheelListener, MouseListener, MouseMotionListener, ActionListener {

    /**
     * Element the editor menu is built for. It must be non-null when getElementManager runs,
     * because the initial colors, stroke, alpha, text and point count are read from it there. The
     * listeners read this field again when they fire. They therefore act on whatever element is
     * selected at click time, which need not be the one the menu was built for.
     */
    private JIGElement selectedEle = null;
    /**
     * Multi-selection used by the "Selected Elements" submenu. As a LinkedHashSet it holds each
     * element once and iterates in insertion order. When it is empty, every bulk style change and
     * alignment does nothing except repaint.
     */
    LinkedHashSet<JIGElement> curSelectedEleArr = new LinkedHashSet<>();

    /**
     * Builds the "Elements Editor" menu with three submenus: the current element alone, every
     * element sharing its group id, and the elements in curSelectedEleArr. Each embedded panel
     * pairs a label with a control in a 1x2 GridLayout. A JTextField fires its action only when
     * Enter is pressed, so typed values take effect only then. Requires selectedEle to be
     * non-null.
     */
    private JMenu getElementManager() {
        JMenu eleEditPpm = new JMenu("Elements Editor");
        JMenu CurrEleMenu = new JMenu("Curr. Element");

        JPanel fillColorPanel = new JPanel();
        fillColorPanel.setLayout(new GridLayout(1, 2));
        fillColorPanel.add(new JLabel("Fill Color"));
        JButton fillColorButton = new JButton();
        // The swatch starts with the fill color the element has at menu-build time.
        fillColorButton.setBackground(selectedEle.getFillColor());
        fillColorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    JButton curButton = (JButton) e.getSource();
                    Color curOriginColor = selectedEle.getFillColor();
                    // Resyncs the swatch with the element's current color, which may differ from
                    // the one read when the menu was built.
                    curButton.setBackground(curOriginColor);

                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();

                    // This is an identity comparison. The element is updated and repainted unless
                    // the dialog returns the very Color instance it was given.
                    if (selectColor != curOriginColor) {
                        selectedEle.setFillColor(selectColor);
                        JIGBasePanel.this.repaint();
                    }

                } catch (AWTException ex) {
                    // An AWTException from the color dialog is logged at SEVERE, and the element
                    // keeps its color.
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        JPanel drawColorPanel = new JPanel();
        drawColorPanel.setLayout(new GridLayout(1, 2));
        drawColorPanel.add(new JLabel("Boarder Color"));
        JButton drawColorButton = new JButton();
        drawColorButton.setBackground(selectedEle.getDrawColor());
        drawColorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Color curOriginColor = selectedEle.getDrawColor();
                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();
                    if (selectColor != curOriginColor) {
                        selectedEle.setDrawColor(selectColor);
                        JIGBasePanel.this.repaint();
                    }
                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        JPanel drawStrokePanel = new JPanel();
        drawStrokePanel.setLayout(new GridLayout(1, 2));
        drawStrokePanel.add(new JLabel("Boarder Stroke"));
        // A null stroke on the element is shown as 1.0 in the field. The element itself is not
        // touched until Enter is pressed.
        float curStroke = 1f;
        if (selectedEle.getDrawStroke() != null) {
            curStroke = selectedEle.getDrawStroke();
        }
        JTextField strokeTextField = new JTextField(Float.toString(curStroke));
        drawStrokePanel.add(strokeTextField);
        strokeTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Text that Float.parseFloat cannot read throws NumberFormatException before the
                // setter runs, so the element keeps its stroke and no repaint happens. Otherwise
                // the value is passed on as typed, zero and negative included.
                selectedEle.setDrawStroke(Float.parseFloat(strokeTextField.getText()));
                JIGBasePanel.this.repaint();
            }
        });

        JPanel textPanel = new JPanel();
        textPanel.setLayout(new GridLayout(1, 2));
        textPanel.add(new JLabel("Curr. Text:"));
        // The text change also applies only on Enter.
        JTextField textField = new JTextField(selectedEle.getText());
        textPanel.add(textField);
        textField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                selectedEle.setText(textField.getText());
                JIGBasePanel.this.repaint();
            }
        });

        JMenu eleTypeMenu = new JMenu("Element Type");
        for (JIGConstants.ElementType curType : JIGConstants.ElementType.values()) {
            // The item label is the enum constant's toString(), and the handler turns it back with
            // valueOf at click time. The label must stay equal to the constant's name, or valueOf
            // throws IllegalArgumentException.
            JMenuItem curItem = new JMenuItem(curType.toString());
            eleTypeMenu.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The type comes from the clicked item's label, not from the loop variable.
                    selectedEle.setElementType(JIGConstants.ElementType.valueOf(((JMenuItem) e.getSource()).getText()));
                    JIGBasePanel.this.repaint();
                }
            });
        }
        JMenu gradientMenu = new JMenu("Gradient Type");
        for (JIGConstants.GradientType curGradientType : JIGConstants.GradientType.values()) {
            JMenuItem curItem = new JMenuItem(curGradientType.toString());
            gradientMenu.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectedEle.setGradientType(JIGConstants.GradientType.valueOf(((JMenuItem) e.getSource()).getText()));
                    JIGBasePanel.this.repaint();
                }
            });
        }

        JPanel fillAlphaPanel = new JPanel();
        fillAlphaPanel.setLayout(new GridLayout(1, 2));
        fillAlphaPanel.add(new JLabel("Fill Alpha"));
        // A null alpha is shown as 1.0 in the field.
        float curAlpha = 1f;
        if (selectedEle.getFillAlpha() != null) {
            curAlpha = selectedEle.getFillAlpha();
        }
        JTextField fillAlphaTextField = new JTextField(Float.toString(curAlpha));
        fillAlphaPanel.add(fillAlphaTextField);
        fillAlphaTextField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Non-numeric text throws before the setter runs. This handler does not clamp the
                // value to 0..1.
                selectedEle.setFillAlpha(Float.parseFloat(fillAlphaTextField.getText()));
                JIGBasePanel.this.repaint();
            }
        });

        // The geometry editor is offered only for two-point elements. Two points form two opposite
        // corners of a box, which the start, end and size fields can describe.
        if (selectedEle.getPoints().length == 2) {
            JMenuItem editPanel = new JMenuItem("Edit Element");
            editPanel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Point2D[] curPointArr = selectedEle.getPoints();
                    // Slot order is [0] point with min X, [1] min Y, [2] max X, [3] max Y. The
                    // slots hold the point objects from getPoints. That lets refreshAc tell, by
                    // reference equality, which point stands for which corner.
                    final Point2D[] minXminYmaxXmaxYPointArr = new Point2D[4];
                    double minX = Double.MAX_VALUE;
                    // The start value must be -Double.MAX_VALUE, not Double.MIN_VALUE.
                    // Double.MIN_VALUE is the smallest positive double, and a zero or negative
                    // coordinate would never beat it.
                    double maxX = -Double.MAX_VALUE;
                    double minY = Double.MAX_VALUE;
                    double maxY = -Double.MAX_VALUE;
                    for (Point2D curPoint : curPointArr) {
                        double curX = curPoint.getX(), curY = curPoint.getY();
                        // Comparisons are strict, so on a tie the earlier point keeps the slot.
                        // With two points of equal X, slots 0 and 2 both hold the first point.
                        if (minX > curX) {
                            minXminYmaxXmaxYPointArr[0] = curPoint;
                            minX = curX;
                        }
                        if (maxX < curX) {
                            minXminYmaxXmaxYPointArr[2] = curPoint;
                            maxX = curX;
                        }
                        if (minY > curY) {
                            minXminYmaxXmaxYPointArr[1] = curPoint;
                            minY = curY;
                        }
                        if (maxY < curY) {
                            minXminYmaxXmaxYPointArr[3] = curPoint;
                            maxY = curY;
                        }
                    }

                    // new JDialog() is modeless, so setVisible returns at once and the listeners
                    // below keep working while the panel stays usable. Always-on-top keeps the
                    // dialog above the panel, and DISPOSE_ON_CLOSE releases it when closed. Each
                    // click builds a fresh dialog from the points as they are at that moment.
                    final JDialog editDialog = new JDialog();
                    editDialog.setAlwaysOnTop(true);
                    editDialog.setTitle("Edit Element:[" + selectedEle.getElemnetId() + "]");
                    // The dialog has two rows: the X row (start/end grid plus width) above the Y
                    // row (start/end grid plus height). Within each 2x2 grid, the add order gives
                    // start label, start field, end label, end field.
                    editDialog.setLayout(new GridLayout(2, 1));

                    JPanel xPanel = new JPanel();
                    xPanel.setLayout(new GridLayout(1, 2));
                    JPanel xPosPanel = new JPanel();
                    xPosPanel.setLayout(new GridLayout(2, 2));
                    xPanel.add(xPosPanel);
                    JPanel wPanel = new JPanel();
                    wPanel.setLayout(new GridLayout(1, 2));
                    xPanel.add(wPanel);
                    editDialog.add(xPanel);
                    xPosPanel.add(new JLabel("startX:"));
                    // Fields start from the bounding box. For points (10,50) and (30,20): startX
                    // 10, endX 30, width 20, startY 20, endY 50, height 30.
                    final JTextField startXTextField = new JTextField(Double.toString(minX));
                    xPosPanel.add(startXTextField);
                    wPanel.add(new JLabel("width:"));
                    final JTextField widthTextField = new JTextField(Double.toString(maxX - minX));
                    wPanel.add(widthTextField);
                    xPosPanel.add(new JLabel("endX:"));
                    final JTextField endXTextField = new JTextField(Double.toString(maxX));
                    xPosPanel.add(endXTextField);

                    JPanel yPanel = new JPanel();
                    yPanel.setLayout(new GridLayout(1, 2));
                    JPanel yPosPanel = new JPanel();
                    yPosPanel.setLayout(new GridLayout(2, 2));
                    yPanel.add(yPosPanel);
                    JPanel hPanel = new JPanel();
                    hPanel.setLayout(new GridLayout(1, 2));
                    yPanel.add(hPanel);
                    editDialog.add(yPanel);
                    yPosPanel.add(new JLabel("startY:"));
                    final JTextField startYTextField = new JTextField(Double.toString(minY));
                    yPosPanel.add(startYTextField);
                    hPanel.add(new JLabel("height:"));
                    final JTextField heightTextField = new JTextField(Double.toString(maxY - minY));
                    hPanel.add(heightTextField);
                    yPosPanel.add(new JLabel("endY:"));
                    final JTextField endYTextField = new JTextField(Double.toString(maxY));
                    yPosPanel.add(endYTextField);
                    editDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                    // Writes the four start/end fields back to the points in place, then repaints.
                    // It never reads width or height, so every caller must update the start/end
                    // fields first. Example with points (10,50) and (30,20): slots 0 and 3 hold
                    // (10,50), and slots 1 and 2 hold (30,20). Only the second and third tests
                    // match, so (10,50) goes to (minX, maxY) and (30,20) to (maxX, minY), keeping
                    // the diagonal.
                    ActionListener refreshAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // These locals shadow the box captured when the dialog opened; they
                            // hold the current field values.
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());
                            // move each anchor point to the corner it stands for
                            if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                minXminYmaxXmaxYPointArr[0].setLocation(minX, minY);
                            }
                            if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                minXminYmaxXmaxYPointArr[0].setLocation(minX, maxY);
                            }
                            if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                minXminYmaxXmaxYPointArr[2].setLocation(maxX, minY);
                            }
                            if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                minXminYmaxXmaxYPointArr[2].setLocation(maxX, maxY);
                            }
                            JIGBasePanel.this.repaint();
                        }
                    };

                    // Runs when a start field is edited. It keeps width and height and moves the
                    // end fields to start plus size, then applies. For example, startX 15 with
                    // width 20 gives endX 35.
                    ActionListener moveAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            //move action
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());
                            endXTextField.setText(Double.toString(minX + width));
                            endYTextField.setText(Double.toString(minY + height));
                            // refreshAc is called directly with a null event; it never reads its
                            // event.
                            refreshAc.actionPerformed(null);
                        }
                    };
                    startXTextField.addActionListener(moveAc);
                    startYTextField.addActionListener(moveAc);

                    // Runs when an end field is edited. It keeps the start fields and recomputes
                    // width and height from them. For example, startX 10 and endX 45 give width
                    // 35.
                    ActionListener endPointChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            widthTextField.setText(Double.toString(maxX - minX));
                            heightTextField.setText(Double.toString(maxY - minY));

                            refreshAc.actionPerformed(null);
                        }
                    };
                    endXTextField.addActionListener(endPointChangeAc);
                    endYTextField.addActionListener(endPointChangeAc);

                    // Runs when width or height is edited. It keeps the box center and spreads the
                    // size evenly around it on both axes. For example, startX 10, endX 30 and
                    // width 40 give midX 20, so startX becomes 0 and endX 40. The axis whose size
                    // was not edited gets back its own start and end, up to rounding.
                    ActionListener startAndEndPointChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());

                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            double midX = (maxX + minX) / 2;
                            double midY = (maxY + minY) / 2;
                            startXTextField.setText(Double.toString(midX - width / 2));
                            endXTextField.setText(Double.toString(midX + width / 2));

                            startYTextField.setText(Double.toString(midY - height / 2));
                            endYTextField.setText(Double.toString(midY + height / 2));

                            refreshAc.actionPerformed(null);
                        }
                    };
                    widthTextField.addActionListener(startAndEndPointChangeAc);
                    heightTextField.addActionListener(startAndEndPointChangeAc);

                    editDialog.pack();
                    editDialog.setVisible(true);

                }
            });

            // Added before the style panels, so it becomes the first entry of the submenu.
            CurrEleMenu.add(editPanel);
        }

        // Buttons are added after their labels, so each 1x2 grid shows the label on the left and
        // the swatch on the right.
        fillColorPanel.add(fillColorButton);
        drawColorPanel.add(drawColorButton);
        // The order of these adds is the order of the submenu entries.
        CurrEleMenu.add(fillColorPanel);
        CurrEleMenu.add(drawColorPanel);
        CurrEleMenu.add(drawStrokePanel);
        CurrEleMenu.add(fillAlphaPanel);
        CurrEleMenu.add(eleTypeMenu);
        CurrEleMenu.add(gradientMenu);
        CurrEleMenu.add(textPanel);

        // The group submenu has the same controls as above. Each applies to every element from
        // elementIterator whose group id equals the selected element's.
        JMenu groupMenu = new JMenu("Group Elements");

        JPanel groupFillColorPanel = new JPanel();
        groupFillColorPanel.setLayout(new GridLayout(1, 2));
        groupFillColorPanel.add(new JLabel("Fill Color"));
        JButton groupFillColorButton = new JButton();
        groupFillColorButton.setBackground(selectedEle.getFillColor());
        groupFillColorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    JButton curButton = (JButton) e.getSource();
                    Color curOriginColor = selectedEle.getFillColor();
                    curButton.setBackground(curOriginColor);

                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();

                    if (selectColor != curOriginColor) {
                        // The selected element is set directly as well as through the loop, so it
                        // changes even if elementIterator does not return it.
                        selectedEle.setFillColor(selectColor);

                        Iterator curEleIter = elementIterator();
                        while (curEleIter.hasNext()) {
                            JIGElement curE = (JIGElement) curEleIter.next();
                            // The group id is read from selectedEle on each iteration, at event
                            // time.
                            if (curE.getGroupId() == selectedEle.getGroupId()) {
                                curE.setFillColor(selectColor);
                            }
                        }

                        JIGBasePanel.this.repaint();
                    }

                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        JPanel groupDrawColorPanel = new JPanel();
        groupDrawColorPanel.setLayout(new GridLayout(1, 2));
        groupDrawColorPanel.add(new JLabel("Boarder Color"));
        JButton groupDrawColorButton = new JButton();
        groupDrawColorButton.setBackground(selectedEle.getDrawColor());
        groupDrawColorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Color curOriginColor = selectedEle.getDrawColor();
                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();
                    if (selectColor != curOriginColor) {
                        selectedEle.setDrawColor(selectColor);

                        Iterator curEleIter = elementIterator();
                        while (curEleIter.hasNext()) {
                            JIGElement curE = (JIGElement) curEleIter.next();
                            if (curE.getGroupId() == selectedEle.getGroupId()) {
                                curE.setDrawColor(selectColor);
                            }
                        }

                        JIGBasePanel.this.repaint();
                    }
                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        JPanel groupDrawStrokePanel = new JPanel();
        groupDrawStrokePanel.setLayout(new GridLayout(1, 2));
        groupDrawStrokePanel.add(new JLabel("Boarder Stroke"));
        float groupCurStroke = 1f;
        if (selectedEle.getDrawStroke() != null) {
            groupCurStroke = selectedEle.getDrawStroke();
        }
        JTextField groupStrokeTextField = new JTextField(Float.toString(groupCurStroke));
        groupDrawStrokePanel.add(groupStrokeTextField);
        groupStrokeTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Parsing happens inside the loop. Invalid text throws at the first group member,
                // before any element has changed. Here selectedEle is reached only through the
                // iterator.
                Iterator curEleIter = elementIterator();
                while (curEleIter.hasNext()) {
                    JIGElement curE = (JIGElement) curEleIter.next();
                    if (curE.getGroupId() == selectedEle.getGroupId()) {
                        curE.setDrawStroke(Float.parseFloat(groupStrokeTextField.getText()));
                    }
                }
                JIGBasePanel.this.repaint();
            }
        });

        JMenu groupEleTypeMenu = new JMenu("Element Type");
        for (JIGConstants.ElementType curType : JIGConstants.ElementType.values()) {
            JMenuItem curItem = new JMenuItem(curType.toString());
            groupEleTypeMenu.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    // The type comes from the clicked item's label, the same way as in the
                    // single-element menu.
                    Iterator curEleIter = elementIterator();
                    while (curEleIter.hasNext()) {
                        JIGElement curE = (JIGElement) curEleIter.next();
                        if (curE.getGroupId() == selectedEle.getGroupId()) {
                            curE.setElementType(JIGConstants.ElementType.valueOf(((JMenuItem) e.getSource()).getText()));
                        }
                    }
                    JIGBasePanel.this.repaint();
                }
            });
        }

        JMenu groupGradientMenu = new JMenu("Gradient Type");
        for (JIGConstants.GradientType curGradientType : JIGConstants.GradientType.values()) {
            JMenuItem curItem = new JMenuItem(curGradientType.toString());
            groupGradientMenu.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Iterator curEleIter = elementIterator();
                    while (curEleIter.hasNext()) {
                        JIGElement curE = (JIGElement) curEleIter.next();
                        if (curE.getGroupId() == selectedEle.getGroupId()) {
                            curE.setGradientType(JIGConstants.GradientType.valueOf(((JMenuItem) e.getSource()).getText()));
                        }
                    }
                    JIGBasePanel.this.repaint();
                }
            });
        }

        JPanel fillAlphaPanel1 = new JPanel();
        fillAlphaPanel1.setLayout(new GridLayout(1, 2));
        fillAlphaPanel1.add(new JLabel("Fill Alpha"));
        float curAlpha1 = 1f;
        if (selectedEle.getFillAlpha() != null) {
            curAlpha1 = selectedEle.getFillAlpha();
        }
        JTextField fillAlphaTextField1 = new JTextField(Float.toString(curAlpha1));
        fillAlphaPanel1.add(fillAlphaTextField1);
        fillAlphaTextField1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Like the stroke field, an unreadable value throws before any member changes.
                Iterator curEleIter = elementIterator();
                while (curEleIter.hasNext()) {
                    JIGElement curE = (JIGElement) curEleIter.next();
                    if (curE.getGroupId() == selectedEle.getGroupId()) {
                        curE.setFillAlpha(Float.parseFloat(fillAlphaTextField1.getText()));
                    }
                }
                JIGBasePanel.this.repaint();
            }
        });
        // Group geometry editor, shown only when the selected element has two points. The fields
        // describe the selected element's box, and edits move or resize every group member.
        if (selectedEle.getPoints().length == 2) {
            JMenuItem editPanel = new JMenuItem("Edit Elements");
            editPanel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Point2D[] curPointArr = selectedEle.getPoints();
                    // Slots are read in the same order as in the single-element editor: [0] X is
                    // min X, [1] Y is min Y, [2] X is max X, [3] Y is max Y.
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curPointArr);
                    double minX = minXminYmaxXmaxYPointArr[0].getX();
                    double minY = minXminYmaxXmaxYPointArr[1].getY();
                    double maxX = minXminYmaxXmaxYPointArr[2].getX();
                    double maxY = minXminYmaxXmaxYPointArr[3].getY();

                    final JDialog editDialog = new JDialog();
                    editDialog.setAlwaysOnTop(true);
                    editDialog.setTitle("Edit Element:[" + selectedEle.getElemnetId() + "]");
                    editDialog.setLayout(new GridLayout(2, 1));

                    JPanel xPanel = new JPanel();
                    xPanel.setLayout(new GridLayout(1, 2));
                    JPanel xPosPanel = new JPanel();
                    xPosPanel.setLayout(new GridLayout(2, 2));
                    xPanel.add(xPosPanel);
                    JPanel wPanel = new JPanel();
                    wPanel.setLayout(new GridLayout(1, 2));
                    xPanel.add(wPanel);
                    editDialog.add(xPanel);
                    xPosPanel.add(new JLabel("startX:"));
                    final JTextField startXTextField = new JTextField(Double.toString(minX));
                    xPosPanel.add(startXTextField);
                    wPanel.add(new JLabel("width:"));
                    final JTextField widthTextField = new JTextField(Double.toString(maxX - minX));
                    wPanel.add(widthTextField);
                    xPosPanel.add(new JLabel("endX:"));
                    final JTextField endXTextField = new JTextField(Double.toString(maxX));
                    xPosPanel.add(endXTextField);

                    JPanel yPanel = new JPanel();
                    yPanel.setLayout(new GridLayout(1, 2));
                    JPanel yPosPanel = new JPanel();
                    yPosPanel.setLayout(new GridLayout(2, 2));
                    yPanel.add(yPosPanel);
                    JPanel hPanel = new JPanel();
                    hPanel.setLayout(new GridLayout(1, 2));
                    yPanel.add(hPanel);
                    editDialog.add(yPanel);
                    yPosPanel.add(new JLabel("startY:"));
                    final JTextField startYTextField = new JTextField(Double.toString(minY));
                    yPosPanel.add(startYTextField);
                    hPanel.add(new JLabel("height:"));
                    final JTextField heightTextField = new JTextField(Double.toString(maxY - minY));
                    hPanel.add(heightTextField);
                    yPosPanel.add(new JLabel("endY:"));
                    final JTextField endYTextField = new JTextField(Double.toString(maxY));
                    yPosPanel.add(endYTextField);
                    editDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                    // Bound to all four start/end fields. It takes the offset between the typed
                    // values and the selected element's anchors, then shifts every group member by
                    // that offset.
                    ActionListener MoveAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double definedMinX = Double.parseDouble(startXTextField.getText());
                            double definedMinY = Double.parseDouble(startYTextField.getText());
                            double definedMaxX = Double.parseDouble(endXTextField.getText());
                            double definedMaxY = Double.parseDouble(endYTextField.getText());
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());

                            // The baseline is read from the dialog-level anchor array at event
                            // time, not from the values shown when the dialog opened.
                            double preMinX = minXminYmaxXmaxYPointArr[0].getX();
                            double preMinY = minXminYmaxXmaxYPointArr[1].getY();
                            double preMaxX = minXminYmaxXmaxYPointArr[2].getX();
                            double preMaxY = minXminYmaxXmaxYPointArr[3].getY();

                            double intervalMinX = definedMinX - preMinX;
                            double intervalMinY = definedMinY - preMinY;
                            double intervalMaxX = definedMaxX - preMaxX;
                            double intervalMaxY = definedMaxY - preMaxY;
                            double intervalX, intervalY;
                            // On each axis, the start or end offset with the larger magnitude
                            // wins, so editing either field moves the elements. For example,
                            // anchors at X 10 and 30, startX typed 15 and endX left at 30 give
                            // offsets 5 and 0, so intervalX is 5. On equal magnitudes the end
                            // offset is used.
                            if (Math.abs(intervalMinX) > Math.abs(intervalMaxX)) {
                                intervalX = intervalMinX;
                            } else {
                                intervalX = intervalMaxX;
                            }

                            if (Math.abs(intervalMinY) > Math.abs(intervalMaxY)) {
                                intervalY = intervalMinY;
                            } else {
                                intervalY = intervalMaxY;
                            }
                            System.err.println("intervalX:" + intervalX);
                            System.err.println("intervalY:" + intervalY);
                            // Offsets within 1e-6 on both axes count as no change. The handler
                            // returns before any element, field or repaint is touched.
                            if ((Math.abs(intervalX) <= 0.000001) && (Math.abs(intervalY) <= 0.000001)) {
                                System.err.println("Skippp....");
                                return;
                            }

                            // Every member is shifted by the same offset and keeps its size.
                            Iterator curEleIter = elementIterator();
                            while (curEleIter.hasNext()) {
                                JIGElement curSelectedEle = (JIGElement) curEleIter.next();
                                if (curSelectedEle.getGroupId() == selectedEle.getGroupId()) {
                                    // This array shadows the dialog-level one and holds the
                                    // anchors of the member being shifted. The corner tests below
                                    // follow the same rule as in refreshAc of the single-element
                                    // editor.
                                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                                    double fixedMinX = curMinX + intervalX;
                                    double fixedMinY = curMinY + intervalY;
                                    double fixedMaxX = curMaxX + intervalX;
                                    double fixedMaxY = curMaxY + intervalY;

                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                    }
                                }
                            }

                            endXTextField.setText(Double.toString(definedMinX + width));
                            endYTextField.setText(Double.toString(definedMinY + height));
                            JIGBasePanel.this.repaint();
                        }
                    };
                    startXTextField.addActionListener(MoveAc);

                    startYTextField.addActionListener(MoveAc);

                    endXTextField.addActionListener(MoveAc);

                    endYTextField.addActionListener(MoveAc);

                    // Runs when the width field is edited. It recenters the dialog fields, then
                    // gives every group member the typed width around its own horizontal center,
                    // leaving its Y extent alone. Each member gets the same absolute width, not a
                    // scaled one. For example, a member spanning X 0 to 10 with width 30 becomes
                    // -10 to 20.
                    ActionListener widthChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            double midX = (maxX + minX) / 2;
                            double midY = (maxY + minY) / 2;
                            startXTextField.setText(Double.toString(midX - width / 2));
                            endXTextField.setText(Double.toString(midX + width / 2));

                            startYTextField.setText(Double.toString(midY - height / 2));
                            endYTextField.setText(Double.toString(midY + height / 2));

                            Iterator curEleIter = elementIterator();
                            while (curEleIter.hasNext()) {
                                JIGElement curSelectedEle = (JIGElement) curEleIter.next();
                                if (curSelectedEle.getGroupId() == selectedEle.getGroupId()) {
                                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                    double fixedWidth = width;
                                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                                    double fixedMidX = (curMinX + curMaxX) / 2;
                                    double fixedMinX = fixedMidX - fixedWidth / 2;
                                    double fixedMaxX = fixedMidX + fixedWidth / 2;
                                    double fixedMinY = curMinY;
                                    double fixedMaxY = curMaxY;

                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                    }
                                }
                            }
                            JIGBasePanel.this.repaint();
                        }
                    };
                    widthTextField.addActionListener(widthChangeAc);

                    // Height counterpart of widthChangeAc. Every member gets the typed height
                    // around its own vertical center, and X extents are kept.
                    ActionListener heightChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            double midX = (maxX + minX) / 2;
                            double midY = (maxY + minY) / 2;
                            startXTextField.setText(Double.toString(midX - width / 2));
                            endXTextField.setText(Double.toString(midX + width / 2));

                            startYTextField.setText(Double.toString(midY - height / 2));
                            endYTextField.setText(Double.toString(midY + height / 2));

                            Iterator curEleIter = elementIterator();
                            while (curEleIter.hasNext()) {
                                JIGElement curSelectedEle = (JIGElement) curEleIter.next();
                                if (curSelectedEle.getGroupId() == selectedEle.getGroupId()) {
                                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                                    double fixedHeight = height;
                                    double fixedMidY = (curMinY + curMaxY) / 2;
                                    double fixedMinX = curMinX;
                                    double fixedMaxX = curMaxX;
                                    double fixedMinY = fixedMidY - fixedHeight / 2;
                                    double fixedMaxY = fixedMidY + fixedHeight / 2;

                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                    }
                                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                    }
                                }
                            }
                            JIGBasePanel.this.repaint();
                        }
                    };
                    heightTextField.addActionListener(heightChangeAc);

                    editDialog.pack();
                    editDialog.setVisible(true);
                }
            });
            groupMenu.add(editPanel);
        }

        groupFillColorPanel.add(groupFillColorButton);
        groupDrawColorPanel.add(groupDrawColorButton);
        groupMenu.add(groupFillColorPanel);
        groupMenu.add(groupDrawColorPanel);
        groupMenu.add(groupDrawStrokePanel);
        groupMenu.add(fillAlphaPanel1);
        groupMenu.add(groupEleTypeMenu);
        groupMenu.add(groupGradientMenu);

        // The selection submenu has the same controls, applied to curSelectedEleArr.
        JMenu selectedEleArrMenu = new JMenu("Selected Elements");

        JPanel fillColorPanel1 = new JPanel();
        fillColorPanel1.setLayout(new GridLayout(1, 2));
        fillColorPanel1.add(new JLabel("Fill Color"));
        JButton fillColorButton1 = new JButton();
        fillColorButton1.setBackground(selectedEle.getFillColor());
        fillColorButton1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    JButton curButton = (JButton) e.getSource();
                    Color curOriginColor = selectedEle.getFillColor();
                    curButton.setBackground(curOriginColor);

                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();

                    if (selectColor != curOriginColor) {

                        for (JIGElement curSelectedEle : curSelectedEleArr) {
                            // Elements with component type Panel are left out of color, stroke,
                            // alpha, element type and gradient changes.
                            if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                                curSelectedEle.setFillColor(selectColor);
                            }
                        }

                        JIGBasePanel.this.repaint();
                    }

                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        JPanel drawColorPanel1 = new JPanel();
        drawColorPanel1.setLayout(new GridLayout(1, 2));
        drawColorPanel1.add(new JLabel("Boarder Color"));
        JButton drawColorButton1 = new JButton();
        drawColorButton1.setBackground(selectedEle.getDrawColor());
        drawColorButton1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Color curOriginColor = selectedEle.getDrawColor();
                    ColorPixDialogAdvance cpda = new ColorPixDialogAdvance();
                    cpda.showColorPixDialog(curOriginColor);
                    Color selectColor = cpda.getSelectedColor();
                    if (selectColor != curOriginColor) {
                        for (JIGElement curSelectedEle : curSelectedEleArr) {
                            if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                                curSelectedEle.setDrawColor(selectColor);
                            }
                        }
                        JIGBasePanel.this.repaint();
                    }
                } catch (AWTException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        JPanel drawStrokePanel1 = new JPanel();
        drawStrokePanel1.setLayout(new GridLayout(1, 2));
        drawStrokePanel1.add(new JLabel("Boarder Stroke"));
        float curStroke1 = 1f;
        if (selectedEle.getDrawStroke() != null) {
            curStroke1 = selectedEle.getDrawStroke();
        }
        JTextField strokeTextField1 = new JTextField(Float.toString(curStroke1));
        drawStrokePanel1.add(strokeTextField1);
        strokeTextField1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                        curSelectedEle.setDrawStroke(Float.parseFloat(strokeTextField1.getText()));
                    }
                }
                JIGBasePanel.this.repaint();
            }
        });

        JPanel fillAlphaPanel2 = new JPanel();
        fillAlphaPanel2.setLayout(new GridLayout(1, 2));
        fillAlphaPanel2.add(new JLabel("Fill Alpha"));
        float curAlpha2 = 1f;
        if (selectedEle.getFillAlpha() != null) {
            curAlpha2 = selectedEle.getFillAlpha();
        }
        JTextField fillAlphaTextField2 = new JTextField(Float.toString(curAlpha2));
        fillAlphaPanel2.add(fillAlphaTextField2);
        fillAlphaTextField2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                        curSelectedEle.setFillAlpha(Float.parseFloat(fillAlphaTextField2.getText()));
                    }
                }
                JIGBasePanel.this.repaint();
            }
        });

        JMenu eleTypeMenu1 = new JMenu("Element Type");
        for (JIGConstants.ElementType curType : JIGConstants.ElementType.values()) {
            JMenuItem curItem = new JMenuItem(curType.toString());
            eleTypeMenu1.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (JIGElement curSelectedEle : curSelectedEleArr) {
                        if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                            curSelectedEle.setElementType(JIGConstants.ElementType.valueOf(((JMenuItem) e.getSource()).getText()));
                        }
                    }
                    JIGBasePanel.this.repaint();
                }
            });
        }

        JMenu gradientMenu1 = new JMenu("Gradient Type");
        for (JIGConstants.GradientType curGradientType : JIGConstants.GradientType.values()) {
            JMenuItem curItem = new JMenuItem(curGradientType.toString());
            gradientMenu1.add(curItem);
            curItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (JIGElement curSelectedEle : curSelectedEleArr) {
                        if (curSelectedEle.getComponentType() != JIGConstants.ComponentType.Panel) {
                            curSelectedEle.setGradientType(JIGConstants.GradientType.valueOf(((JMenuItem) e.getSource()).getText()));
                        }
                    }
                    JIGBasePanel.this.repaint();
                }
            });
        }
        // Selection geometry editor. Its fields come from selectedEle, which need not be in
        // curSelectedEleArr, while moves and resizes apply to the selected elements.
        if (selectedEle.getPoints().length == 2) {
            JMenuItem editPanel = new JMenuItem("Edit Elements");
            editPanel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Point2D[] curPointArr = selectedEle.getPoints();
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curPointArr);
                    double minX = minXminYmaxXmaxYPointArr[0].getX();
                    double minY = minXminYmaxXmaxYPointArr[1].getY();
                    double maxX = minXminYmaxXmaxYPointArr[2].getX();
                    double maxY = minXminYmaxXmaxYPointArr[3].getY();

                    final JDialog editDialog = new JDialog();
                    editDialog.setAlwaysOnTop(true);
                    editDialog.setTitle("Edit Element:[" + selectedEle.getElemnetId() + "]");
                    editDialog.setLayout(new GridLayout(2, 1));

                    JPanel xPanel = new JPanel();
                    xPanel.setLayout(new GridLayout(1, 2));
                    JPanel xPosPanel = new JPanel();
                    xPosPanel.setLayout(new GridLayout(2, 2));
                    xPanel.add(xPosPanel);
                    JPanel wPanel = new JPanel();
                    wPanel.setLayout(new GridLayout(1, 2));
                    xPanel.add(wPanel);
                    editDialog.add(xPanel);
                    xPosPanel.add(new JLabel("startX:"));
                    final JTextField startXTextField = new JTextField(Double.toString(minX));
                    xPosPanel.add(startXTextField);
                    wPanel.add(new JLabel("width:"));
                    final JTextField widthTextField = new JTextField(Double.toString(maxX - minX));
                    wPanel.add(widthTextField);
                    xPosPanel.add(new JLabel("endX:"));
                    final JTextField endXTextField = new JTextField(Double.toString(maxX));
                    xPosPanel.add(endXTextField);

                    JPanel yPanel = new JPanel();
                    yPanel.setLayout(new GridLayout(1, 2));
                    JPanel yPosPanel = new JPanel();
                    yPosPanel.setLayout(new GridLayout(2, 2));
                    yPanel.add(yPosPanel);
                    JPanel hPanel = new JPanel();
                    hPanel.setLayout(new GridLayout(1, 2));
                    yPanel.add(hPanel);
                    editDialog.add(yPanel);
                    yPosPanel.add(new JLabel("startY:"));
                    final JTextField startYTextField = new JTextField(Double.toString(minY));
                    yPosPanel.add(startYTextField);
                    hPanel.add(new JLabel("height:"));
                    final JTextField heightTextField = new JTextField(Double.toString(maxY - minY));
                    hPanel.add(heightTextField);
                    yPosPanel.add(new JLabel("endY:"));
                    final JTextField endYTextField = new JTextField(Double.toString(maxY));
                    yPosPanel.add(endYTextField);
                    editDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                    ActionListener MoveAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double definedMinX = Double.parseDouble(startXTextField.getText());
                            double definedMinY = Double.parseDouble(startYTextField.getText());
                            double definedMaxX = Double.parseDouble(endXTextField.getText());
                            double definedMaxY = Double.parseDouble(endYTextField.getText());
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());

                            // The offset is measured against selectedEle's anchors, as in the
                            // group editor.
                            double preMinX = minXminYmaxXmaxYPointArr[0].getX();
                            double preMinY = minXminYmaxXmaxYPointArr[1].getY();
                            double preMaxX = minXminYmaxXmaxYPointArr[2].getX();
                            double preMaxY = minXminYmaxXmaxYPointArr[3].getY();

                            double intervalMinX = definedMinX - preMinX;
                            double intervalMinY = definedMinY - preMinY;
                            double intervalMaxX = definedMaxX - preMaxX;
                            double intervalMaxY = definedMaxY - preMaxY;
                            double intervalX, intervalY;
                            if (Math.abs(intervalMinX) > Math.abs(intervalMaxX)) {
                                intervalX = intervalMinX;
                            } else {
                                intervalX = intervalMaxX;
                            }

                            if (Math.abs(intervalMinY) > Math.abs(intervalMaxY)) {
                                intervalY = intervalMinY;
                            } else {
                                intervalY = intervalMaxY;
                            }
                            System.err.println("intervalX:" + intervalX);
                            System.err.println("intervalY:" + intervalY);
                            if ((Math.abs(intervalX) <= 0.000001) && (Math.abs(intervalY) <= 0.000001)) {
                                System.err.println("Skippp....");
                                return;
                            }
                            // Every selected entry is shifted, with no component-type filter.
                            for (JIGElement curSelectedEle : curSelectedEleArr) {
                                Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                                double fixedMinX = curMinX + intervalX;
                                double fixedMinY = curMinY + intervalY;
                                double fixedMaxX = curMaxX + intervalX;
                                double fixedMaxY = curMaxY + intervalY;

                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                }

                            }

                            endXTextField.setText(Double.toString(definedMinX + width));
                            endYTextField.setText(Double.toString(definedMinY + height));
                            JIGBasePanel.this.repaint();
                        }
                    };
                    startXTextField.addActionListener(MoveAc);

                    startYTextField.addActionListener(MoveAc);

                    endXTextField.addActionListener(MoveAc);

                    endYTextField.addActionListener(MoveAc);

                    ActionListener widthChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            double midX = (maxX + minX) / 2;
                            double midY = (maxY + minY) / 2;
                            startXTextField.setText(Double.toString(midX - width / 2));
                            endXTextField.setText(Double.toString(midX + width / 2));

                            startYTextField.setText(Double.toString(midY - height / 2));
                            endYTextField.setText(Double.toString(midY + height / 2));

                            // Every selected element gets the same absolute width around its own
                            // center.
                            for (JIGElement curSelectedEle : curSelectedEleArr) {
                                Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                double fixedWidth = width;
                                double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                double curMaxY = minXminYmaxXmaxYPointArr[3].getY();

                                double fixedMidX = (curMinX + curMaxX) / 2;
                                double fixedMinX = fixedMidX - fixedWidth / 2;
                                double fixedMaxX = fixedMidX + fixedWidth / 2;
                                double fixedMinY = curMinY;
                                double fixedMaxY = curMaxY;

                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                }

                            }
                            JIGBasePanel.this.repaint();
                        }
                    };
                    widthTextField.addActionListener(widthChangeAc);

                    ActionListener heightChangeAc = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            double width = Double.parseDouble(widthTextField.getText());
                            double height = Double.parseDouble(heightTextField.getText());
                            double minX = Double.parseDouble(startXTextField.getText());
                            double minY = Double.parseDouble(startYTextField.getText());
                            double maxX = Double.parseDouble(endXTextField.getText());
                            double maxY = Double.parseDouble(endYTextField.getText());

                            double midX = (maxX + minX) / 2;
                            double midY = (maxY + minY) / 2;
                            startXTextField.setText(Double.toString(midX - width / 2));
                            endXTextField.setText(Double.toString(midX + width / 2));

                            startYTextField.setText(Double.toString(midY - height / 2));
                            endYTextField.setText(Double.toString(midY + height / 2));

                            // Every selected element gets the same absolute height around its own
                            // center.
                            for (JIGElement curSelectedEle : curSelectedEleArr) {
                                Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                                double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                                double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                                double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                                double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                                double fixedHeight = height;
                                double fixedMidY = (curMinY + curMaxY) / 2;

                                double fixedMinX = curMinX;
                                double fixedMaxX = curMaxX;
                                double fixedMinY = fixedMidY - fixedHeight / 2;
                                double fixedMaxY = fixedMidY + fixedHeight / 2;

                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                                }
                                if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                                    minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                                }

                            }
                            JIGBasePanel.this.repaint();
                        }
                    };
                    heightTextField.addActionListener(heightChangeAc);
                    editDialog.pack();
                    editDialog.setVisible(true);
                }
            });
            selectedEleArrMenu.add(editPanel);
        }

        // Alignment acts on every entry of curSelectedEleArr, Panel entries included. Each element
        // keeps its size and its extent on the other axis.
        JMenu alignMenu = new JMenu("Align Elements");

        JMenuItem leftAlignItem = new JMenuItem("Left");
        leftAlignItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Finds the smallest X over every point of every selected element. With an empty
                // set it stays Double.MAX_VALUE, and the next loop does nothing.
                double minX = Double.MAX_VALUE;
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    for (Point2D curPoints : curSelectedEle.getPoints()) {
                        if (minX > curPoints.getX()) {
                            minX = curPoints.getX();
                        }
                    }
                }
                // Each element is shifted so its min X lands on the shared left edge. For example,
                // boxes at X 40..60 and 10..25 give left edge 10, so the first becomes 10..30 and
                // the second stays put.
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                    double curWidth = curMaxX - curMinX;
                    double curHeight = curMaxY - curMinY;

                    double fixedMinX = minX;
                    double fixedMaxX = minX + curWidth;
                    double fixedMinY = curMinY;
                    double fixedMaxY = curMaxY;

                    // Only the anchor points are repositioned, using the same corner tests as the
                    // editors.
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                    }

                }
                JIGBasePanel.this.repaint();
            }
        });

        JMenuItem rightAlignItem = new JMenuItem("Right");
        rightAlignItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // -Double.MAX_VALUE is used for the same reason as in the single-element editor.
                double maxX = -Double.MAX_VALUE;
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    for (Point2D curPoints : curSelectedEle.getPoints()) {
                        if (maxX < curPoints.getX()) {
                            maxX = curPoints.getX();
                        }
                    }
                }
                // Each element is shifted so its max X lands on the shared right edge. With boxes
                // at 40..60 and 10..25, the second becomes 45..60.
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                    double curWidth = curMaxX - curMinX;
                    double curHeight = curMaxY - curMinY;

                    double fixedMinX = maxX - curWidth;
                    double fixedMaxX = maxX;
                    double fixedMinY = curMinY;
                    double fixedMaxY = curMaxY;

                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                    }

                }
                JIGBasePanel.this.repaint();
            }
        });

        JMenuItem upAlignItem = new JMenuItem("Up");
        upAlignItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Finds the smallest Y over every point of every selected element.
                double minY = Double.MAX_VALUE;
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    for (Point2D curPoints : curSelectedEle.getPoints()) {
                        if (minY > curPoints.getY()) {
                            minY = curPoints.getY();
                        }
                    }
                }
                // Each element keeps its height, and its min Y moves to the shared minimum.
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                    double curWidth = curMaxX - curMinX;
                    double curHeight = curMaxY - curMinY;
                    double fixedMinX = curMinX;
                    double fixedMaxX = curMaxX;
                    double fixedMinY = minY;
                    double fixedMaxY = minY + curHeight;

                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                    }

                }
                JIGBasePanel.this.repaint();
            }
        });

        JMenuItem downAlignItem = new JMenuItem("Down");
        downAlignItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Finds the largest Y over every point of every selected element.
                double maxY = -Double.MAX_VALUE;
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    for (Point2D curPoints : curSelectedEle.getPoints()) {
                        if (maxY < curPoints.getY()) {
                            maxY = curPoints.getY();
                        }
                    }
                }
                // Each element keeps its height, and its max Y moves to the shared maximum.
                for (JIGElement curSelectedEle : curSelectedEleArr) {
                    Point2D[] minXminYmaxXmaxYPointArr = calcMinMaxAnchor(curSelectedEle.getPoints());
                    double curMinX = minXminYmaxXmaxYPointArr[0].getX();
                    double curMinY = minXminYmaxXmaxYPointArr[1].getY();
                    double curMaxX = minXminYmaxXmaxYPointArr[2].getX();
                    double curMaxY = minXminYmaxXmaxYPointArr[3].getY();
                    double curWidth = curMaxX - curMinX;
                    double curHeight = curMaxY - curMinY;
                    double fixedMinX = curMinX;
                    double fixedMaxX = curMaxX;
                    double fixedMinY = maxY - curHeight;
                    double fixedMaxY = maxY;

                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[0] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[0].setLocation(fixedMinX, fixedMaxY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[1]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMinY);
                    }
                    if (minXminYmaxXmaxYPointArr[2] == minXminYmaxXmaxYPointArr[3]) {
                        minXminYmaxXmaxYPointArr[2].setLocation(fixedMaxX, fixedMaxY);
                    }

                }
                JIGBasePanel.this.repaint();
            }
        });

        alignMenu.add(leftAlignItem);
        alignMenu.add(rightAlignItem);
        alignMenu.add(upAlignItem);
        alignMenu.add(downAlignItem);

        fillColorPanel1.add(fillColorButton1);
        drawColorPanel1.add(drawColorButton1);
        selectedEleArrMenu.add(fillColorPanel1);
        selectedEleArrMenu.add(drawColorPanel1);
        selectedEleArrMenu.add(drawStrokePanel1);
        selectedEleArrMenu.add(fillAlphaPanel2);
        selectedEleArrMenu.add(eleTypeMenu1);
        selectedEleArrMenu.add(gradientMenu1);
        // The align menu sits under the selection submenu because it works on curSelectedEleArr
        // only.
        selectedEleArrMenu.add(alignMenu);

        // Top-level order: current element, group, selection.
        eleEditPpm.add(CurrEleMenu);
        eleEditPpm.add(groupMenu);
        eleEditPpm.add(selectedEleArrMenu);

        return eleEditPpm;
    }
}
