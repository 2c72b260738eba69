/*
 * Timer task that flips its field's cursor visibility on each run and repaints the field's canvas
 * so the change shows.
 */
package prilavel.com;

import java.util.TimerTask;

final class CursorBlinkTask2 extends TimerTask {
	private final T9InputField owner;

	CursorBlinkTask2(final T9InputField owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		T9InputField.setCursorVisible(this.owner,
				!T9InputField.isCursorVisible(this.owner));
		T9InputField.getCanvas(this.owner).repaint();
	}
}
