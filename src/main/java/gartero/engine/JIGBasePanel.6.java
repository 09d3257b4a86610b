package gartero.engine;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import gartero.OtherTools.JIGUtils;

import org.jdom.JDOMException;

/**
 * Root drawing panel that holds sub-panels by id and handles mouse and menu events for them.
 */
public class JIGBasePanel extends JPanel implements MouseWheelListener, MouseListener, MouseMotionListener, ActionListener {

    private int subPanelCount = 0;
    private LinkedHashMap<Integer, JIGSubPanel> subPanelMap = new LinkedHashMap<Integer, JIGSubPanel>();
    /**
     * Maps a panel id to a temp file holding that panel as it was before its first polar
     * transform.
     */
    private LinkedHashMap<Integer, File> subPanelPolarTmp = new LinkedHashMap();
    private JIGElement selectedEle = null;

    /**
     * Insertion-ordered, so Merge Selected passes panels in the order they were selected.
     */
    LinkedHashSet<JIGElement> curSelectedEleArr = new LinkedHashSet<JIGElement>();

    /**
     * Builds the Panel Editor menu for the panel that owns the current selected element.
     */
    private JMenu getPanelManager() {
        // selectedEle must be non-null and its panel id present in the map when the menu is built.
        // Every handler below acts on this captured panel, not on the selection at click time.
        final JIGElement selectedPanel = getSubPanelMap().get(selectedEle.getPanelId());
        JMenu ppm = new JMenu("Panel Editor");
        JMenuItem savePanelButton = new JMenuItem("Save Panel");
        savePanelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser();
                jfc.showSaveDialog(null);
                JIGSubProject jsp = new JIGSubProject();
                jsp.saveSubProject((JIGSubPanel) selectedPanel, jfc.getSelectedFile());
            }
        });

        JMenuItem copyPanelButton = new JMenuItem("Copy Panel");
        copyPanelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    File tmpFile = File.createTempFile("TBtools", ".SubPanel.Obj");
                    JIGSubProject jsp = new JIGSubProject();
                    jsp.saveSubProject((JIGSubPanel) selectedPanel, tmpFile);
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Clipboard clipboard = toolkit.getSystemClipboard();
                    // The clipboard carries only the temp file's path, not the panel data. Paste
                    // treats any clipboard string as a path to a saved sub-project.
                    StringSelection stringSel = new StringSelection(tmpFile.getAbsolutePath());
                    clipboard.setContents(stringSel, null);
                } catch (IOException ex) {
                    Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        JMenuItem pastePanelButton = new JMenuItem("Paste Panel");
        pastePanelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Clipboard clipboard = toolkit.getSystemClipboard();

                Transferable clipT = clipboard.getContents(null);
                if (clipT != null && clipT.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    try {
                        // The clipboard string must name a file that readSubProject can parse.
                        // Otherwise the JDOM or IO exception is logged and nothing is added.
                        File tmpObj = new File((String) clipT.getTransferData(DataFlavor.stringFlavor));
                        JIGSubProject jsp = new JIGSubProject();
                        addSubPanel(jsp.readSubProject(tmpObj));
                        repaint();
                        // Asks the parent to update as well, so the pasted panel shows without
                        // waiting for the next repaint.
                        getParent().update(getGraphics());
                    } catch (UnsupportedFlavorException ex) {
                        Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (JDOMException ex) {
                        Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        JMenuItem deletePanelButton = new JMenuItem("Delete Panel");
        deletePanelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Removes by id directly from the map. The selection set is not changed here.
                subPanelMap.remove(selectedPanel.getPanelId());
                repaint();
                getParent().update(getGraphics());
            }
        });
        JMenuItem copyGraph2Clipboard = new JMenuItem("Copy Graph");
        copyGraph2Clipboard.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                System.err.println("Copy...");
                setClipboardImage();
            }
        });

        JMenuItem editPanel = new JMenuItem("Edit Panel");

        editPanel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Point2D[] curPointArr = selectedPanel.getPoints();
                // Slot order is 0 = point with min x, 1 = min y, 2 = max x, 3 = max y. The strict
                // comparisons keep the first point found when several share an extreme.
                Point2D[] minXminYmaxXmaxYPointArr = new Point2D[4];
                double minX = Double.MAX_VALUE;
                // The start is -Double.MAX_VALUE rather than Double.MIN_VALUE, because MIN_VALUE
                // is the smallest positive double and would break on all-negative coordinates.
                double maxX = -Double.MAX_VALUE;
                double minY = Double.MAX_VALUE;
                double maxY = -Double.MAX_VALUE;
                // With an empty array the slots stay null and the fields show the start values.
                // The width then reads -Infinity, because -MAX_VALUE minus MAX_VALUE overflows.
                for (Point2D curPoint : curPointArr) {
                    double curX = curPoint.getX();
                    double curY = curPoint.getY();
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
                JDialog editPanelDialog = new JDialog();
                // Kept on top so the dialog stays visible over the plot while the panel is
                // repainted behind it.
                editPanelDialog.setAlwaysOnTop(true);
                editPanelDialog.setTitle("Edit Panel:[" + selectedPanel.getPanelId() + "]");
                editPanelDialog.setLayout(new GridLayout(2, 1));
                JPanel xPanel = new JPanel();
                xPanel.setLayout(new GridLayout(1, 2));
                JPanel xPosPanel = new JPanel();
                xPosPanel.setLayout(new GridLayout(2, 2));
                xPanel.add(xPosPanel);
                JPanel wPanel = new JPanel();
                wPanel.setLayout(new GridLayout(1, 2));
                xPanel.add(wPanel);
                editPanelDialog.add(xPanel);
                //Set position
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
                editPanelDialog.add(yPanel);
                //Set position

                yPosPanel.add(new JLabel("startY:"));
                final JTextField startYTextField = new JTextField(Double.toString(minY));
                yPosPanel.add(startYTextField);
                hPanel.add(new JLabel("height:"));
                final JTextField heightTextField = new JTextField(Double.toString(maxY - minY));
                hPanel.add(heightTextField);

                yPosPanel.add(new JLabel("endY:"));
                final JTextField endYTextField = new JTextField(Double.toString(maxY));
                yPosPanel.add(endYTextField);

                editPanelDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                // Shared by the three editors below, which first bring the six fields back into
                // agreement and then apply the start and end values.
                final ActionListener refreshAc = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        double minX = Double.parseDouble(startXTextField.getText());
                        double minY = Double.parseDouble(startYTextField.getText());
                        double maxX = Double.parseDouble(endXTextField.getText());
                        double maxY = Double.parseDouble(endYTextField.getText());
                        // Only a point that is at the same time an x-extreme and a y-extreme is
                        // moved, tested by object identity. A shape whose corners are separate
                        // points keeps them in place. setLocation changes the Point2D objects that
                        // were taken from getPoints.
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
                        repaint();
                    }
                };
                //Move
                ActionListener moveAc = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        double minX = Double.parseDouble(startXTextField.getText());
                        double minY = Double.parseDouble(startYTextField.getText());
                        double width = Double.parseDouble(widthTextField.getText());
                        double height = Double.parseDouble(heightTextField.getText());
                        endXTextField.setText(Double.toString(minX + width));
                        endYTextField.setText(Double.toString(minY + height));
                        refreshAc.actionPerformed(null);
                    }
                };
                // JTextField fires its action on Enter. All fields must then hold text that
                // Double.parseDouble accepts.
                startXTextField.addActionListener(moveAc);
                startYTextField.addActionListener(moveAc);
                //Scale
                ActionListener endPointChangeAc = new ActionListener() {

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
                // Resizing keeps the centre fixed. For example, start 0 and end 10 with a new
                // width of 4 give mid 5, start 3 and end 7.
                ActionListener startAndEndPointChangeAc = new ActionListener() {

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

                editPanelDialog.pack();
                editPanelDialog.setVisible(true);
            }
        });

        JMenuItem mergePanelIterm = new JMenuItem("Merge All Panels");
        mergePanelIterm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Merging needs at least two panels. The map is cleared before the merged panel is
                // added, so only the merged panel remains.
                if (getSubPanelMap().keySet().size() > 1) {
                    // The array is sized to the key count, so toArray fills it in map insertion
                    // order.
                    JIGSubPanel[] panelToMerge = new JIGSubPanel[getSubPanelMap().keySet().size()];
                    getSubPanelMap().values().toArray(panelToMerge);
                    JIGSubPanel mergeSubPanel = JIGUtils.mergedPanel(panelToMerge);
                    getSubPanelMap().clear();
                    addSubPanel(mergeSubPanel);
                    repaint();
                }
            }
        });

        JMenuItem mergeSelectedPanelIterm = new JMenuItem("Merge Selected Panels");
        mergeSelectedPanelIterm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ArrayList<JIGSubPanel> selectedPanels = new ArrayList<JIGSubPanel>();
                // A selected element that is not itself a panel contributes the panel that owns
                // it.
                for (JIGElement curSelectedEle : JIGBasePanel.this.curSelectedEleArr) {
                    if (curSelectedEle.getComponentType() == JIGConstants.ComponentType.Panel) {
                        selectedPanels.add((JIGSubPanel) curSelectedEle);
                    } else {
                        selectedPanels.add(getSubPanelMap().get(curSelectedEle.getPanelId()));
                    }
                }


                JIGSubPanel[] panelToMerge = new JIGSubPanel[selectedPanels.size()];
                selectedPanels.toArray(panelToMerge);
                JIGSubPanel mergeSubPanel = JIGUtils.mergedPanel(panelToMerge);
                for (JIGSubPanel subPaneltoMerge : panelToMerge) {
                    removeSubPanel(subPaneltoMerge);
                    // Merged panels are dropped from the selection so that it does not keep
                    // pointing at panels no longer in the map.
                    if (JIGBasePanel.this.curSelectedEleArr.contains(subPaneltoMerge)) {
                        JIGBasePanel.this.curSelectedEleArr.remove(subPaneltoMerge);
                    }
                }
                addSubPanel(mergeSubPanel);
                repaint();
            }
        });

        JMenuItem polarPanelItem = new JMenuItem("Polar Panel");

        polarPanelItem.addActionListener(new ActionListener() {

            // The id is fixed when the menu is built, so the saved copy is looked up for that
            // panel even if the selection changes later.
            final int subPanelId = selectedPanel.getPanelId();

            public void actionPerformed(ActionEvent e) {
                //polar
                JDialog polarDialog = new JDialog();
                polarDialog.setTitle("Polar Options");
                polarDialog.setLayout(new GridLayout(6, 1));
                JPanel polarDirPanel = new JPanel();
                polarDirPanel.setLayout(new GridLayout(1, 2));
                polarDirPanel.add(new JLabel("Polar Direction:"));
                final JComboBox dirCombo = new JComboBox();
                dirCombo.setModel(new DefaultComboBoxModel(JIGConstants.Direction.values()));
                polarDirPanel.add(dirCombo);
                polarDialog.add(polarDirPanel);

                JPanel polarStepPanel = new JPanel();
                polarStepPanel.setLayout(new GridLayout(1, 2));
                polarStepPanel.add(new JLabel("Inner Step:"));
                final JTextField polarStepText = new JTextField();
                polarStepText.setText("10");
                polarStepPanel.add(polarStepText);
                polarDialog.add(polarStepPanel);

                JPanel polarStartAnglePanel = new JPanel();
                polarStartAnglePanel.setLayout(new GridLayout(1, 2));
                polarStartAnglePanel.add(new JLabel("Start Angle:"));
                final JTextField polarStartAngleText = new JTextField();
                polarStartAngleText.setText("0");
                polarStartAnglePanel.add(polarStartAngleText);
                polarDialog.add(polarStartAnglePanel);

                JPanel polarEndAnglePanel = new JPanel();
                polarEndAnglePanel.setLayout(new GridLayout(1, 2));
                polarEndAnglePanel.add(new JLabel("End Angle:"));
                final JTextField polarEndAngleText = new JTextField();
                polarEndAngleText.setText("360");
                polarEndAnglePanel.add(polarEndAngleText);
                polarDialog.add(polarEndAnglePanel);

                JButton polarButton = new JButton("Polar Switch");
                polarButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        JIGSubProject jsp = new JIGSubProject();
                        JIGConstants.Direction polarDir = (JIGConstants.Direction) dirCombo.getSelectedItem();
                        double startAngle = Double.parseDouble(polarStartAngleText.getText());
                        double endAngle = Double.parseDouble(polarEndAngleText.getText());
                        try {
                            JIGSubPanel curSubPanel;
                            // The first Polar on a panel saves the unchanged panel to a temp file
                            // keyed by its id. Later runs reload that copy, so each transform
                            // starts from the original and does not stack on an earlier polar
                            // result.
                            if (subPanelPolarTmp.containsKey(subPanelId)) {
                                curSubPanel = jsp.readSubProject(subPanelPolarTmp.get(subPanelId));
                                removeSubPanel(subPanelCount);
                                addSubPanel(curSubPanel);
                            } else {
                                curSubPanel = ((JIGSubPanel) selectedPanel);
                                // Marked for deletion at exit, since the file is only needed while
                                // the program runs.
                                File tmpSubPanelFile = File.createTempFile("TBtools", "SubPanel");
                                tmpSubPanelFile.deleteOnExit();
                                jsp.saveSubProject(curSubPanel, tmpSubPanelFile);
                                subPanelPolarTmp.put(subPanelId, tmpSubPanelFile);
                            }
                            // The inner step must parse as an int. It is set before polar is
                            // called, so this run uses it.
                            curSubPanel.polarRStep = Integer.parseInt(polarStepText.getText());
                            curSubPanel.polar(polarDir, startAngle, endAngle);
                            repaint();
                        } catch (JDOMException ex) {
                            Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IOException ex) {
                            Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (Exception ex) {
                            Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                polarDialog.add(polarButton);

                JButton cancelButton = new JButton("Cleat Polar");
                cancelButton.addActionListener(new ActionListener() {

                    // Restores the copy saved before the first polar run. The map entry is kept,
                    // so a later Polar still starts from that copy.
                    public void actionPerformed(ActionEvent e) {
                        JIGSubProject jsp = new JIGSubProject();
                        int subPanelId = selectedPanel.getPanelId();
                        if (subPanelPolarTmp.containsKey(subPanelId)) {
                            try {
                                JIGSubPanel curSubPanel = jsp.readSubProject(subPanelPolarTmp.get(subPanelId));
                                removeSubPanel(subPanelCount);
                                addSubPanel(curSubPanel);
                                repaint();
                            } catch (JDOMException ex) {
                                Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (IOException ex) {
                                Logger.getLogger(JIGBasePanel.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                });
                polarDialog.add(cancelButton);
                polarDialog.setLocationByPlatform(true);
                polarDialog.pack();
                polarDialog.setVisible(true);
                polarDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            }
        });

        // Menu order: editing and image copy first, then file and clipboard actions after the
        // separator, then delete, merge and polar.
        ppm.add(editPanel);
        ppm.add(copyGraph2Clipboard);
        ppm.add(new JSeparator());
        ppm.add(savePanelButton);
        ppm.add(copyPanelButton);
        ppm.add(pastePanelButton);
        ppm.add(deletePanelButton);
        ppm.add(mergeSelectedPanelIterm);
        ppm.add(mergePanelIterm);
        ppm.add(polarPanelItem);

        return ppm;
    }
}
