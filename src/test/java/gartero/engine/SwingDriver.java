package gartero.engine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Drives the Swing side of the tests as a user does: mouse events on the panel, menus, dialogs.
 * Actions that open a modal dialog are started with later() and the dialog is answered from the
 * test thread.
 */
class SwingDriver {

	interface Action {
		void run() throws Exception;
	}

	/**
	 * Runs on the event thread and waits, then rethrows on the test thread; an action that opens a
	 * modal dialog blocks here, so use later for those.
	 */
	static void onEdt(Action action) throws Exception {
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception ex) {
				failure.set(ex);
			}
		});
		if (failure.get() != null) throw failure.get();
	}

	/**
	 * Queues the action without waiting; its exception is thrown on the event thread and never
	 * reaches the test.
	 */
	static void later(Action action) {
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
	}

	/** Polls until the value is non-null and not false, for at most ten seconds. */
	static <T> T waitFor(Callable<T> probe) throws Exception {
		// 200 tries of 50 ms; an exception from the probe is not retried but ends the wait at
		// once.
		for (int i = 0; i < 200; i++) {
			T value = probe.call();
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** A frame with the panel in a scroll pane, as main builds it. */
	static JFrame show(JIGBasePanel jg) throws Exception {
		AtomicReference<JFrame> frame = new AtomicReference<JFrame>();
		onEdt(() -> {
			JFrame curJf = new JFrame();
			curJf.add(new JScrollPane(jg));
			curJf.pack();
			curJf.setVisible(true);
			frame.set(curJf);
		});
		// Polls because the frame may not report showing right after setVisible.
		waitFor(() -> jg.isShowing());
		return frame.get();
	}

	static void closeAll() throws Exception {
		onEdt(() -> {
			// Disposes dialogs left open as well, so the next test starts with no windows.
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	static void mouse(Component c, int id, double x, double y, int modifiers, int count, int button)
			throws Exception {
		// Coordinates are cut to whole pixels.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, (int) x, (int) y,
				count, false, button)));
	}

	/**
	 * Press, release, then clicked, in the order a real click delivers them.
	 */
	static void click(Component c, double x, double y, int modifiers, int count, int button) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, modifiers, count, button);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, modifiers, count, button);
		mouse(c, MouseEvent.MOUSE_CLICKED, x, y, modifiers, count, button);
	}

	static void leftClick(Component c, double x, double y) throws Exception {
		click(c, x, y, MouseEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
	}

	static void drag(Component c, double x1, double y1, double x2, double y2, int modifiers) throws Exception {
		int mods = modifiers | MouseEvent.BUTTON1_DOWN_MASK;
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, mods, 1, MouseEvent.BUTTON1);
		// A drag in the middle gives handlers one step before the end point; every event carries
		// the button-1 mask.
		mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, mods, 0, MouseEvent.NOBUTTON);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, mods, 0, MouseEvent.NOBUTTON);
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, mods, 1, MouseEvent.BUTTON1);
	}

	static void key(Component c, int keyCode, int modifiers) throws Exception {
		onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode,
				KeyEvent.CHAR_UNDEFINED)));
	}

	/** Right-clicks at the point and returns the popup menu it opens. */
	static JPopupMenu popup(Component c, double x, double y) throws Exception {
		return popup(c, x, y, 0);
	}

	static JPopupMenu popup(Component c, double x, double y, int modifiers) throws Exception {
		// Closes any open popup first, so the one found is the one this click opens.
		onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		click(c, x, y, modifiers | MouseEvent.BUTTON3_DOWN_MASK, 1, MouseEvent.BUTTON3);
		return waitFor(() -> find(JPopupMenu.class, m -> m.isShowing()));
	}

	static <T extends Component> T find(Component root, Class<T> type, Check<T> check) {
		// Depth first; the first match wins.
		if (type.isInstance(root) && check.ok(type.cast(root))) return type.cast(root);
		// A JMenu keeps its items in its popup, reached through getMenuComponents rather than
		// getComponents.
		Component[] kids = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component kid : kids) {
			T found = find(kid, type, check);
			if (found != null) return found;
		}
		return null;
	}

	/** Searches every showing window. */
	static <T extends Component> T find(Class<T> type, Check<T> check) {
		for (Window w : Window.getWindows()) {
			if (!w.isShowing()) continue;
			T found = find(w, type, check);
			if (found != null) return found;
		}
		return null;
	}

	interface Check<T> {
		boolean ok(T c);
	}

	/** Follows menu texts from the root, e.g. "Elements Editor", "Curr. Element", "Edit Element". */
	static JMenuItem item(Component root, String... path) {
		Component cur = root;
		for (String text : path) {
			// Each text is searched inside the previous match, so the path walks down nested
			// menus.
			cur = find(cur, JMenuItem.class, m -> text.equals(m.getText()));
			if (cur == null) throw new AssertionError("no menu item " + text);
		}
		return (JMenuItem) cur;
	}

	/** The control of type T that follows the label in its panel, e.g. a menu's or a dialog's field. */
	static <T extends Component> T control(Component root, String label, Class<T> type) {
		JLabel curLabel = find(root, JLabel.class, l -> label.equals(l.getText()));
		if (curLabel == null) throw new AssertionError("no control " + label);
		Container row = curLabel.getParent();
		// The control is the sibling right after the label; a label placed last, or a different
		// type, fails here.
		return type.cast(row.getComponent(Arrays.asList(row.getComponents()).indexOf(curLabel) + 1));
	}

	/** Types the text into the field after the label and presses Enter. */
	static void type(Component root, String label, String text) throws Exception {
		JTextField field = control(root, label, JTextField.class);
		onEdt(() -> {
			field.setText(text);
			// postActionEvent fires the field's action listeners as Enter would.
			field.postActionEvent();
		});
	}

	static JDialog dialog(String titleStart) throws Exception {
		// Titles are matched on their start because some carry an id, as "Edit Panel:[id]" does.
		return waitFor(() -> find(JDialog.class, d -> d.getTitle() != null && d.getTitle().startsWith(titleStart)));
	}

	/** Clicks the item; the modal dialog it opens is left to the caller. */
	static void clickLater(Component root, String... path) {
		JMenuItem curItem = item(root, path);
		later(() -> curItem.doClick());
	}

	static void clickNow(Component root, String... path) throws Exception {
		JMenuItem curItem = item(root, path);
		onEdt(() -> curItem.doClick());
	}

	static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Answers the modal file chooser with the given file. */
	static void chooseFile(java.io.File file) throws Exception {
		// The chooser opens after the queued click, so it is polled for before it is answered.
		JFileChooser jfc = waitFor(() -> find(JFileChooser.class, f -> true));
		onEdt(() -> {
			jfc.setSelectedFile(file);
			jfc.approveSelection();
		});
	}

	/** Answers the modal colour chooser: picks the colour, or cancels when it is null. */
	static void chooseColor(Color color) throws Exception {
		JColorChooser chooser = waitFor(() -> find(JColorChooser.class, c -> true));
		Window dialog = SwingUtilities.getWindowAncestor(chooser);
		onEdt(() -> {
			if (color != null) chooser.setColor(color);
			((JButton) find(dialog, JButton.class, b -> (color != null ? "OK" : "Cancel").equals(b.getText())))
					.doClick();
		});
		// Returns only once the colour dialog has closed.
		waitFor(() -> !dialog.isShowing());
	}

	/** Answers a modal option pane with the given value. */
	static void answer(int value) throws Exception {
		JOptionPane pane = waitFor(() -> find(JOptionPane.class, p -> true));
		// Setting the value closes the pane; the wait makes sure it has gone.
		onEdt(() -> pane.setValue(value));
		waitFor(() -> !pane.isShowing());
	}

	static BufferedImage paint(JIGBasePanel jg) throws Exception {
		// Sized from the panel, so a panel never laid out has size zero and the image cannot be
		// made.
		BufferedImage image = new BufferedImage(jg.getWidth(), jg.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> jg.paint(image.createGraphics()));
		return image;
	}

	static Point2D p(double x, double y) {
		return new Point2D.Double(x, y);
	}

	static JIGElement element(JIGConstants.ElementType type, Color fill, Point2D... points) {
		JIGElement curEle = new JIGElement();
		curEle.setElementType(type);
		curEle.setFillColor(fill);
		curEle.setPoints(points);
		return curEle;
	}

	/** A panel spanning the corners, without scalars, so the first paint maps it one to one. */
	static JIGSubPanel subPanel(double x1, double y1, double x2, double y2) {
		JIGSubPanel curSubPanel = new JIGSubPanel();
		curSubPanel.setPoints(new Point2D[] { p(x1, y1), p(x2, y2) });
		return curSubPanel;
	}
}
