/*
 * Timer task that flips an InputForm's cursor-visible flag and repaints that form's canvas, so
 * each run toggles the blinking cursor on or off.
 */
package prilavel.com;

import java.util.TimerTask;

final class BlinkTask2  extends TimerTask
{
	private final InputForm inputForm;
	
	private BlinkTask2( InputForm _inputForm )
	{
		this.inputForm = _inputForm;
	}

	public final void run()
	{
		InputForm.setCursorVisible(this.inputForm, !InputForm.isCursorVisible(this.inputForm));
		InputForm.getCanvas(this.inputForm).repaint();
	}

	BlinkTask2(final InputForm _inputForm , final byte _cycleIndex)
	{
		this(_inputForm);
	}
}
