/*
 * Refreshes the user and process tables on a Swing timer, every 3 seconds from construction, and
 * lets the View menu's checkboxes choose the period or pause it. Any source that is not a checkbox
 * refreshes at once.
 */
package Visual;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.Timer;

/**
 * Меню "Вид": обновление таблиц пользователей и процессов, скорость их обновления
 */
public class UFRMenuHandler implements ActionListener {

	/** Поток обновления таблиц, по умолчанию скорость "Обычная" */
	private final Timer refreshTimer = new Timer(3000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			refresh();
		}
	});

	public UFRMenuHandler() {
		refreshTimer.start();
	}

	static void refresh() {
		UFRLogicalCentral.refreshUser();
		UFRLogicalCentral.refreshProcess();
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (!(source instanceof JCheckBoxMenuItem)) {
			refresh();
			return;
		}
		// The checkboxes act like a radio group: the previously active one is cleared before the
		// new one is marked.
		UFRLogicalCentral.JCheckboxActive.setSelected(false);
		UFRLogicalCentral.JCheckboxActive = (JCheckBoxMenuItem) source;
		UFRLogicalCentral.JCheckboxActive.setSelected(true);

		if (source == UFRLogicalCentral.JCheckboxPause) {
			refreshTimer.stop();
			return;
		}
		if (source == UFRLogicalCentral.JCheckboxHigh) refreshTimer.setDelay(1000);
		if (source == UFRLogicalCentral.JCheckboxNormal) refreshTimer.setDelay(3000);
		if (source == UFRLogicalCentral.JCheckboxLow) refreshTimer.setDelay(10000);
		// The first tick after the restart waits a full period, e.g. 10 seconds after choosing
		// Low. A checkbox outside the four keeps the delay but still restarts a paused timer.
		refreshTimer.setInitialDelay(refreshTimer.getDelay());
		refreshTimer.restart();
	}
}
