/*
 * Plays a numbered AMR audio resource through one MIDP Player, keeping the player and its stream
 * in fields so release() can stop and close both. Each playAzan call releases the previous
 * playback first, then realizes, prefetches, sets the volume from HelpPage.volumeLevel when a
 * VolumeControl exists, and starts. stopPlayback only stops, leaving the player and stream open
 * until the next release.
 */
package prilavel.com;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AzanPlayer
{
	private Player          player;
	private VolumeControl   volumeControl;
	private InputStream 	stream;
	
	public final void playAzan(final int azanType)
	{
		String filename = "/mth.da/mth.azan/" + azanType;
		try
		{
			// Without this, a second call would overwrite the fields and leave the earlier player
			// and stream open with nothing left to close them.
			release();
			this.stream = getClass().getResourceAsStream(filename);
			this.player = Manager.createPlayer(this.stream, "audio/amr");
			this.player.realize();
			this.player.prefetch();
			this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
			final byte volume =HelpPage.volumeLevel ;
			if(this.volumeControl != null)
				this.volumeControl.setLevel(volume);
			this.player.start();
		}
		catch (Exception ioe)
		{
			// Any failure, such as a missing resource, is printed and swallowed, so the call
			// simply plays nothing.
			ioe.printStackTrace();
		}
	}	
	
	public final void stopPlayback()
	{
		if(this.player!=null)
		{
			try
			{
				this.player.stop();
			}
			catch (MediaException me)
			{
				me.printStackTrace();
			}
		}
	}
	
	public final void release()
	{
		try
		{
			if(this.player != null)
			{
				 this.player.stop();
				 this.player.close();
				 this.player = null;
			}
			if(this.stream != null)
			{
				 this.stream.close();
				 this.stream = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
//*** END CLASS
