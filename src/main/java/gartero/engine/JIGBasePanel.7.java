package gartero.engine;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class JIGBasePanel extends JPanel implements MouseWheelListener, MouseListener, MouseMotionListener, ActionListener {


    LinkedHashSet<JIGElement> curSelectedEleArr = new LinkedHashSet<JIGElement>();
    /**
     * Builds a new swatch panel for every cell, labelled with its RGB values. Every list item must
     * be a Color.
     */
    ListCellRenderer aRenderer = new ListCellRenderer() {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {


            JPanel curJPanel = new JPanel();
            Color curColor = (Color) value;
            curJPanel.setSize(50, 50);
            curJPanel.setBackground(curColor);
            curJPanel.add(new JLabel(curColor.getRed() + "," + curColor.getGreen() + "," + curColor.getBlue()));
            curJPanel.setFocusable(false);
            return curJPanel;
        }
    };

    /**
     * Builds the "Elements Finder" menu item and its search dialog. The dialog and its colour
     * lists are built once, when this method runs, so colours of elements added later are not
     * offered.
     */
    private JMenuItem getElementFinder() {
        JMenuItem searchElePm = new JMenuItem("Elements Finder");
        // placeholder entry in the colour lists meaning "no colour filter"
        final Color defaultColor = new Color(123, 123, 123);
        // One dialog is reused on every open, so fields keep their last values.
        final JDialog searchDialog = new JDialog();

        searchDialog.setTitle("Batchly Selection");

        searchDialog.setLayout(new BorderLayout());
        JPanel paramerPanel = new JPanel();
        // Four label and input pairs: text, type, fill colour, draw colour.
        paramerPanel.setLayout(new GridLayout(4, 2));
        searchDialog.add(paramerPanel, BorderLayout.CENTER);
        paramerPanel.add(new JLabel("Text:"));
        final JTextField searchText = new JTextField("");
        paramerPanel.add(searchText);

        paramerPanel.add(new JLabel("ElementType:"));
        final JComboBox searchEleType = new JComboBox();
        searchEleType.setModel(new DefaultComboBoxModel(JIGConstants.ElementType.values()));
        paramerPanel.add(searchEleType);


        // The placeholder goes in first, so it is item 0 and the default choice. The set drops
        // repeated colours and keeps first-seen order.
        LinkedHashSet<Color> fillColorArr = new LinkedHashSet<Color>();
        fillColorArr.add(defaultColor);
        LinkedHashSet<Color> drawColorArr = new LinkedHashSet<Color>();
        drawColorArr.add(defaultColor);

        Iterator<JIGElement> eleIter = elementIterator();
        while (eleIter.hasNext()) {
            JIGElement curEle = eleIter.next();
            if (curEle.getFillColor() != null)
                fillColorArr.add(curEle.getFillColor());
            if (curEle.getDrawColor() != null)
                drawColorArr.add(curEle.getDrawColor());
        }


        paramerPanel.add(new JLabel("Fill Color:"));
        final JComboBox searchFillColor = new JComboBox();
        searchFillColor.setRenderer(aRenderer);
        searchFillColor.setModel(new DefaultComboBoxModel(fillColorArr.toArray()));
        searchFillColor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Tints the closed combo box with the chosen colour.
                searchFillColor.setBackground((Color) searchFillColor.getSelectedItem());
                searchFillColor.updateUI();
            }
        });
        paramerPanel.add(searchFillColor);


        paramerPanel.add(new JLabel("Draw Color:"));
        final JComboBox searchDrawColor = new JComboBox();
        searchDrawColor.setModel(new DefaultComboBoxModel(drawColorArr.toArray()));
        searchDrawColor.setRenderer(aRenderer);
        searchDrawColor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                searchDrawColor.setBackground((Color) searchDrawColor.getSelectedItem());
                searchDrawColor.updateUI();
            }
        });
        paramerPanel.add(searchDrawColor);


        JButton selectedButton = new JButton("......Search......");

        selectedButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Pattern curP = null;

                String text = searchText.getText();
                JIGConstants.ElementType eleType = (JIGConstants.ElementType) searchEleType.getSelectedItem();
                Color fillColor = (Color) searchFillColor.getSelectedItem();
                Color drawColor = (Color) searchDrawColor.getSelectedItem();

                Iterator<JIGElement> eleIter = elementIterator();
                LinkedHashSet<JIGElement> selectedEleArr = new LinkedHashSet<JIGElement>();
                // None in the type list means no type filter.
                if (eleType == JIGConstants.ElementType.None) eleType = null;
                // Colours compare by RGB value, so an element colour of 123,123,123 merges with
                // the placeholder and selecting it means no fill filter.
                if (fillColor.equals(defaultColor)) fillColor = null;
                if (drawColor.equals(defaultColor)) drawColor = null;
                if (!text.isEmpty()) {
                    // The text is a case-insensitive regular expression and matches anywhere in
                    // the element text. Invalid syntax throws PatternSyntaxException here.
                    curP = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
                }
                // With every criterion empty nothing happens and the current selection stays.
                if (eleType != null || drawColor != null || fillColor != null || curP != null) {

                    while (eleIter.hasNext()) {
                        JIGElement curEle = eleIter.next();
                        // All set criteria must hold. An element with no text or no colour fails
                        // any filter on that property.
                        if (
                                (eleType != null && curEle.getElementType() != eleType) ||
                                        (drawColor != null && (curEle.getDrawColor() == null || !curEle.getDrawColor().equals(drawColor))) ||
                                        (fillColor != null && (curEle.getFillColor() == null || !curEle.getFillColor().equals(fillColor))) ||
                                        (curP != null && (curEle.getText() == null || !curP.matcher(curEle.getText()).find()))
                        ) {
                            continue;
                        }

                        selectedEleArr.add(curEle);
                    }

                    // A search with no hits leaves the previous selection unchanged.
                    if (!selectedEleArr.isEmpty()) {

                        // The field is refilled in place rather than replaced, and that same set
                        // is passed on.
                        curSelectedEleArr.clear();
                        curSelectedEleArr.addAll(selectedEleArr);
                        for (JIGElement curEle : curSelectedEleArr) {
                            System.err.println("found Ele:" + curEle);
                        }
                        setSelectedEleArr(curSelectedEleArr);
                        repaint();
                    }

                }

            }

        });


        searchDialog.add(selectedButton, BorderLayout.SOUTH);
        searchElePm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                searchDialog.pack();
                searchDialog.setLocationByPlatform(true);
                searchDialog.setVisible(true);
            }
        });
        return searchElePm;
    }

}
