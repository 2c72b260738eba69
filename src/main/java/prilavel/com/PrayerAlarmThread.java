/*
 * Background thread that, once a minute, compares the hour and minute from
 * Config.mainApp.charMapper.currentTime() with three alarm times and triggers an alarm for each
 * match whose Config.dayFlags entry is set. The alarm times are the hour and minute of the dawn,
 * noon and maghrib strings from PrayerTimes for today's date, computed at start and again after
 * the hour changes. triggerAlarm resets or reloads the current screen by its type, opens a
 * ReaderCanvas, plays the sound numbered Config.azanSound through the shared player and shows the
 * reader. stopThread ends the loop after its current sleep.
 */
package prilavel.com;

import javax.microedition.lcdui.Displayable;

public final class PrayerAlarmThread extends Thread
{
	private int 	lastHour, 
					lastMinute;
	private int[] 	alarmTimes;
	/**
	 * volatile so the flag cleared by stopThread on another thread is seen by this loop.
	 */
	private volatile boolean isAlive;
	
	public PrayerAlarmThread()
	{
		this.isAlive 	= true;
		this.lastMinute = this.lastHour = 1;
	}
	
	public final void run()
	{
		computeAlarmTimes();
				
		// oldCurrentHour starts from the initial lastHour of 1, so a first reading in any other
		// hour makes the times be computed again after the first sleep.
		int oldCurrentHour = this.lastHour;
		do 
		{
			try
			{
				byte[] time 	= Config.mainApp.charMapper.currentTime();
				this.lastHour 	= time[0];
				this.lastMinute = time[1];
				if( (Config.dayFlags[0]) && 
						( this.alarmTimes[0] == this.lastHour && this.alarmTimes[1] == this.lastMinute ) )
				{
							triggerAlarm();
				}

				if( (Config.dayFlags[1]) &&
						( this.alarmTimes[2] == this.lastHour && this.alarmTimes[3] == this.lastMinute ) )
				{
							triggerAlarm();
				}

				if( (Config.dayFlags[2]) && 
						( this.alarmTimes[4] == this.lastHour && this.alarmTimes[5] == this.lastMinute ) )
				{
					triggerAlarm();
				}

				// Sleeps to the next whole minute of the system clock: at 42300 ms into a minute
				// it sleeps 17700 ms, so each minute is normally checked once and an alarm fires
				// once.
				sleep(60*1000 - System.currentTimeMillis() % (60*1000));
				if( oldCurrentHour != this.lastHour)
				{
					oldCurrentHour = this.lastHour;
					computeAlarmTimes();
				}
			}
			catch (Exception ie)
			{
				// Any failure, including an interrupted sleep, is logged and releases the player;
				// the loop then goes on while isAlive holds.
				System.out.println("ThreadSound : "+ie.getMessage());
				Config.mainApp.playSound.release();
			}
		}
		while( this.isAlive );
	}
	
	/**
	 * Each alarm builds a new ReaderCanvas, starts the sound and then switches the display to the
	 * reader.
	 */
	private static void triggerAlarm()
	{
		final Displayable scr = Config.mainApp.getCurrentDisplay();
		if(scr instanceof ReviewCanvas)
			Config.mainApp.review.reload();
		else if(scr instanceof CalendarCanvas)
			Config.mainApp.calendar.resetPending(); 
		else if(scr instanceof BrowseCanvas)
			Config.mainApp.t9show.release();
		
		//*** show message for alarm
		final ReaderCanvas reader = new ReaderCanvas(Config.mainApp.calendar, (byte) 20);
		reader.openFromCalendar();
		
		Config.mainApp.playSound.playAzan(Config.azanSound);
		
		Config.mainApp.calendar.resetPending();
		Config.mainApp.setCurrent(reader);
	}
	
	/**
	 * Each chosen time is split as "H:M" at its first colon; a string without a colon makes
	 * indexOf return -1 and substring throw. alarmTimes ends up as dawn hour and minute, then
	 * noon, then maghrib, matching the checks in run.
	 */
	private void computeAlarmTimes()
	{
		String[] times ;
		int[] dateParameters 	= Config.mainApp.calendar.getTodayDate((byte) 0);
		int year 				= dateParameters[0];
		int month 				= dateParameters[1];
		int day 				= dateParameters[2];
		
		final PrayerTimes prayerTimes = new PrayerTimes( 6 );
		final double[] location = {Config.defaultLongitude,Config.defaultLatitude};
		prayerTimes.calculate(year, month, day, location, CharMapper.zoneOffset(Config.timeZone), Config.daylightSaving);
		times = new String[8];
		times[0] = prayerTimes.getDawnTime();
		times[1] = prayerTimes.getSunriseTime();
		times[2] = prayerTimes.getNoonTime();
		times[3] = prayerTimes.getAsrTime();
		times[4] = prayerTimes.getSunsetTime();
		times[5] = prayerTimes.getMaghribTime();
		times[6] = prayerTimes.getIshaTime();
		times[7] = prayerTimes.getMidnightTime();

		// hour and minute of times 0, 2 and 5
		final int[] azanTimes = new int[6];
		final int separator0	= times[0].indexOf( ":" , 0);
		azanTimes[0] 			= Integer.parseInt(times[0].substring(0, separator0));
		azanTimes[1] 			= Integer.parseInt(times[0].substring( separator0 + 1, times[0].length()));
		
		final int separator1	= times[2].indexOf( ":" , 0 );
		azanTimes[2] 			= Integer.parseInt(times[2].substring(0, separator1));
		azanTimes[3] 			= Integer.parseInt(times[2].substring( separator1 + 1, times[2].length()));
		
		final int separator2	= times[5].indexOf( ":" , 0 );
		azanTimes[4] 			= Integer.parseInt(times[5].substring(0, separator2));
		azanTimes[5] 			= Integer.parseInt(times[5].substring( separator2 + 1, times[5].length()));
		
		this.alarmTimes  	= azanTimes;
	}
	
	/**
	 * Only clears the flag, so the thread stops after its current sleep and checks, up to a minute
	 * later.
	 */
	public final void stopThread()
	{
		this.isAlive = false;
	}
}
//*** END CLASS
