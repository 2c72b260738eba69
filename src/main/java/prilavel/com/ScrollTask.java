/*
 * Timer task that hides the given popup window when it runs.
 */
package prilavel.com;

import java.util.TimerTask;

final class ScrollTask extends TimerTask
{
    private final PopupWindow popup;
    
    public final void run() {
        this.popup.hide();
    }
    
    public ScrollTask(final PopupWindow popup) {
        this.popup = popup;
    }
}
