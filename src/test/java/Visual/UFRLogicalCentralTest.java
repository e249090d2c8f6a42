/*
 * Starts the server's Swing console once against a prepared test server and drives it through its
 * static frame, menus and fields. item looks up a menu item by menu text and item text. Clicks go
 * through invokeAndWait on the event thread, so the checks that follow see the finished result.
 */
package Visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import App.TestServer;

class UFRLogicalCentralTest {

	static JMenuItem item(String menu, String name) {
		for (int i = 0; i < UFRLogicalCentral.frame.getJMenuBar().getMenuCount(); i++) {
			JMenu m = UFRLogicalCentral.frame.getJMenuBar().getMenu(i);
			if (!m.getText().equals(menu)) continue;
			for (Component c : m.getMenuComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(name)) return (JMenuItem) c;
		}
		// The error names the menu path that was not found.
		throw new AssertionError(menu + " → " + name);
	}

	@BeforeAll
	static void start() throws Exception {
		UFRLogicalCentral.main(TestServer.prepare());
	}

	@Test
	void refreshShowsTheLoggedInUserAndTheConsoleShowsTheServersOutput() throws Exception {
		// The session id returned here is what the users table must show in its third column.
		String session = TestServer.login();

		SwingUtilities.invokeAndWait(() -> item("Вид", "Обновить").doClick());
		JTable users = UFRLogicalCentral.UserstableView;
		assertEquals(1, users.getRowCount());
		assertEquals("tester", users.getValueAt(0, 1));
		assertEquals(session, users.getValueAt(0, 2));
		assertTrue(UFRLogicalCentral.queryTextArea.getText().contains("Вход в систему: tester"));
		assertTrue(UFRLogicalCentral.label_show_mem.getText().contains("Пользователей: 1"), UFRLogicalCentral.label_show_mem.getText());
	}

	@Test
	void theProcessesRefreshWhileThreadsEnd() {
		// A background thread keeps starting and ending short-lived threads, so the 1000 calls to
		// refreshProcess run while the set of threads changes; the test passes if no exception
		// escapes.
		Thread churn = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				Thread ending = new Thread(() -> {});
				ending.start();
				try {
					ending.join();
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		churn.start();
		try {
			for (int i = 0; i < 1000; i++) UFRLogicalCentral.refreshProcess();
		} finally {
			// Interrupting in finally stops the churn thread even if a refresh throws; it exits at
			// its loop check or when join is interrupted.
			churn.interrupt();
		}
	}

	@Test
	void onlyTheChosenSpeedStaysChecked() throws Exception {
		JCheckBoxMenuItem[] speeds = {UFRLogicalCentral.JCheckboxHigh, UFRLogicalCentral.JCheckboxNormal,
				UFRLogicalCentral.JCheckboxLow, UFRLogicalCentral.JCheckboxPause};
		// Clicking High, then Pause, then Normal moves from the first item to the last and back to
		// a middle one; after each click only the clicked item may be selected.
		for (JCheckBoxMenuItem chosen : new JCheckBoxMenuItem[] {speeds[0], speeds[3], speeds[1]}) {
			SwingUtilities.invokeAndWait(chosen::doClick);
			for (JCheckBoxMenuItem speed : speeds)
				assertEquals(speed == chosen, speed.isSelected(), speed.getText());
		}
	}
}
