/*
 * Keeps a month view of the Persian calendar for today and converts days of the current Persian
 * year to Gregorian or Hijri. updateDate must run first: it reads today in the configured time
 * zone, refreshes the cached nowruz Gregorian date and its Hijri date in Config when the Persian
 * year changes, sets the February and Esfand lengths, and finds today's Persian month, day and the
 * weekday of that month's first day. buildMonthGrid lays out persianMonth from startWeekday,
 * nextMonth and previousMonth move both within the year, and convertDate counts forward from
 * nowruz.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

import prilavel.com.Config;

public class PersianCalendar
{
   /**
    * Instance arrays that updateDate changes: index 1 here is set to 28 or 29, and index 11 of the
    * Persian lengths to 29 or 30.
    */
   private byte[] gregorianMonthLengths = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
   private byte[] persianMonthLengths = { 31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29 };
   /**
    * Hijri month lengths for convertDate; index 0 is the Hijri month holding nowruz, so it is
    * compared with hijriDay.
    */
   private byte[] customMonthLengths;
   private int[] monthGrid;
   private int gregorianYear;
   private int gregorianMonth;
   private int gregorianDay;
   private int weekDay;
   private int dayOfYear;
   /**
    * Weekday of day 1 of persianMonth on the Calendar.DAY_OF_WEEK scale (1 Sunday to 7 Saturday),
    * kept within 1 to 7.
    */
   private int startWeekday;
   /**
    * The defaults agree with CalendarConverter: 1389/1/1 is 2010-03-21, whose Hijri date is
    * 1431/4/5. updateDate replaces them from Config.
    */
   private int nowruzGregorianYear = 2010;
   private int nowruzGregorianMonth = 3;
   private int nowruzGregorianDay = 21;
   private int persianYear = 1389;

   private int hijriYear = 1431;
   private int hijriMonth = 4;
   private int hijriDay = 5;

   private int persianDay;
   /**
    * Today's month; unlike persianMonth, nextMonth and previousMonth do not change it.
    */
   private int selectedMonth;
   /**
    * Side results of convertDate, overwritten on each call.
    */
   private int convertedGregorianDay;
   private int convertedGregorianMonth;
   private int convertedGregorianYear;
   private int dayInMonth;
   private int convertedHijriDay;
   private int convertedHijriMonth;
   private int convertedHijriYear;


   // Persian Month
   private int persianMonth;


   public static int screenColor, boxColor, frameColor, cursorColor, spareColor;


   public final void updateDate()
   {
      TimeZone zone = TimeZone.getTimeZone(Config.mainApp.charMapper.getTimeZoneId());

      CalendarConverter calendarConverter = new CalendarConverter();
      Calendar now = Calendar.getInstance(zone);
      gregorianMonth = now.get(Calendar.MONTH) + 1;
      gregorianYear = now.get(Calendar.YEAR);
      gregorianDay = now.get(Calendar.DAY_OF_MONTH);
      weekDay = now.get(Calendar.DAY_OF_WEEK);

      // Values cached in Config; they are recomputed only when today's Persian year differs from
      // the cached one.
      persianYear = Config.persianYear;
      hijriYear = Config.hijriYear;
      hijriMonth = Config.hijriMonth;
      hijriDay = Config.hijriDay;
      nowruzGregorianYear = Config.baseYear;
      nowruzGregorianMonth = Config.baseMonth;
      nowruzGregorianDay = Config.baseDay;

      int ta[];
      ta = CalendarConverter.gregorianToPersian(gregorianYear, gregorianMonth, gregorianDay);

      if (ta[0] != persianYear)
      {
         persianYear = ta[0];
         Config.persianYear = (short) ta[0];

         ta = CalendarConverter.persianToGregorian(persianYear, 1, 1);
         nowruzGregorianYear = ta[0];
         nowruzGregorianMonth = ta[1];
         nowruzGregorianDay = ta[2];
         Config.baseYear = (short) ta[0];
         Config.baseMonth = (short) ta[1];
         Config.baseDay = (short) ta[2];

         // setGregorianDate has to come before getDateFromJulianDay, which reads the Julian day it
         // stores.
         calendarConverter.setGregorianDate(nowruzGregorianYear, nowruzGregorianMonth, nowruzGregorianDay);

         ta = calendarConverter.getDateFromJulianDay();
         hijriYear = ta[0];
         hijriMonth = ta[1];
         hijriDay = ta[2];
         Config.hijriYear = (short) ta[0];
         Config.hijriMonth = (short) ta[1];
         Config.hijriDay = (short) ta[2];
      }

      // The February inside the current Persian year is that of the Gregorian year after nowruz.
      boolean leapGregorian = CalendarConverter.isLeapYear(nowruzGregorianYear + 1);
      if (leapGregorian)
         gregorianMonthLengths[1] = 29;
      else
         gregorianMonthLengths[1] = 28;

      // Leap year when 12/30 converts back to day 30 (CalendarConverter's leap rule)
      ta = CalendarConverter.persianToGregorian(persianYear, 12, 30);
      // When Esfand has 29 days, 12/30 lands on the day after 12/29, which converts back as 1/1 of
      // the next year, so the day is 1, not 30.
      boolean leapPersian = CalendarConverter.gregorianToPersian(ta[0], ta[1], ta[2])[2] == 30;
      if (leapPersian)
         persianMonthLengths[11] = 30;
      else
         persianMonthLengths[11] = 29;

      // dayOfYear is 1 on nowruz. Only two cases are handled: today on or after nowruz in the same
      // Gregorian year, or any day in the next Gregorian year. Otherwise dayOfYear keeps its
      // previous value.
      if (nowruzGregorianYear == gregorianYear && (gregorianMonth > nowruzGregorianMonth
         || (gregorianMonth == nowruzGregorianMonth && gregorianDay >= nowruzGregorianDay)))
      {
         // Example with nowruz on 03-21 and today 2010-04-02: 2 + 31 + 1 - 21 = 13, and the loop
         // adds nothing.
         if (gregorianMonth == nowruzGregorianMonth)
            dayOfYear = gregorianDay - nowruzGregorianDay + 1;
         else
            dayOfYear = gregorianDay + gregorianMonthLengths[nowruzGregorianMonth - 1] + 1 - nowruzGregorianDay;

         for (int i = nowruzGregorianMonth; i < (gregorianMonth - 1); i++)
            dayOfYear += gregorianMonthLengths[i];
      } else if (nowruzGregorianYear == (gregorianYear - 1))
      {
         dayOfYear = gregorianDay + gregorianMonthLengths[nowruzGregorianMonth - 1] + 1 - nowruzGregorianDay;
         // 275 is the number of days from April to December, so this assumes nowruz falls in
         // March. For 2011-01-01: 1+31+1-21 = 12, plus 275 = 287.
         dayOfYear += 365 - 90;

         for (int i = 1; i < gregorianMonth; i++)
            dayOfYear += gregorianMonthLengths[i - 1];
      }

      int m = 0;
      int m_d = dayOfYear;
      // The strict > keeps m_d between 1 and the month length; 287 ends as month 10, day 11.
      while (m_d > persianMonthLengths[m])
      {
         m_d -= persianMonthLengths[m];
         m++;
      }

      dayInMonth = m_d;
      persianDay = m_d;
      selectedMonth = persianMonth = m + 1;

      // Steps back from today's weekday by dayInMonth-1. For day 13 on a Friday (6): (13-6)%7 = 0
      // gives 8, then 1, a Sunday. A negative remainder such as -6 gives 14, then 7.
      startWeekday = dayInMonth - weekDay;
      startWeekday = startWeekday % 7;
      startWeekday = 7 - startWeekday + 1;
      if (startWeekday > 7)
      {
         startWeekday -= 7;
      }
   }

   public final void setCustomMonthLengths(byte[] customMonthLengths)
   {
      // Stores the caller's array reference.
      this.customMonthLengths = customMonthLengths;
   }

   public final int[] buildMonthGrid()
   {
      monthGrid = null;
      // Six weeks of 7 cells; zeros mark empty cells. The highest index used is 30 + 6 = 36.
      monthGrid = new int[42];

      // Needs updateDate first; with persianMonth still 0 this indexes -1 and throws.
      for (int i = 0; i < persianMonthLengths[persianMonth - 1]; i++)
         monthGrid[i + (startWeekday - 1)] = i + 1;

      return monthGrid;
   }


   public final int getSelectedMonth()
   {
      return selectedMonth;
   }

   public final int getPersianDay()
   {
      return persianDay;
   }

   public final int getPersianMonth()
   {
      return persianMonth;
   }

   public final int getPersianYear()
   {
      return persianYear;
   }

   public final int getPersianMonthLength(int month)
   {
      return persianMonthLengths[month - 1];
   }

   /**
    * Converts a Persian month and day of the current Persian year. targetCalendar 0 gives
    * Gregorian, 2 gives Hijri and any other value gives zeros. Returns year, month, day, or null
    * if any exception is thrown, for instance when customMonthLengths is unset or too short.
    */
   public final int[] convertDate(int month, int day, int targetCalendar)
   {
      try
      {
         int[] targetDate = new int[3];
         int targetDay = day;
         for (int i = 0; i < month - 1; i++)
            targetDay += persianMonthLengths[i];

         if (targetCalendar == 0)
         {
            // The added January and February lengths are subtracted again by the first two loop
            // passes, so the count runs from January 1 of the nowruz year. Example: 1/1 with
            // nowruz on 03-21 gives 1+21+31+28-1 = 80, which ends as March 21.
            targetDay += nowruzGregorianDay + gregorianMonthLengths[0] + gregorianMonthLengths[1] - 1;

            int monthNum = 0;
            convertedGregorianYear = nowruzGregorianYear;
            while (targetDay > gregorianMonthLengths[monthNum])
            {
               targetDay -= gregorianMonthLengths[monthNum];
               // True only for December (index 11), which rolls over into January of the next
               // year.
               if ((monthNum % 11) == 0 && monthNum != 0)
               {
                  convertedGregorianYear = nowruzGregorianYear + 1;
                  monthNum = 0;
               } else
                  monthNum++;
            }
            convertedGregorianMonth = monthNum + 1;
            convertedGregorianDay = targetDay;
            targetDate[0] = convertedGregorianYear;
            targetDate[1] = convertedGregorianMonth;
            targetDate[2] = convertedGregorianDay;
         } else if (targetCalendar == 2)
         {
            convertedHijriYear = hijriYear;
            // The offset still fits inside the Hijri month that holds nowruz.
            if ((targetDay + hijriDay - 1) > customMonthLengths[0])
            {
               // Example with hijriDay 5 and customMonthLengths[0] = 29: day 30 gives 34 > 29, so
               // 30 - 25 = 5 falls in the next month.
               targetDay -= (customMonthLengths[0] - hijriDay + 1);
               int monthNum = 1;
               while (monthNum < 13 && targetDay > customMonthLengths[monthNum])
               {
                  targetDay -= customMonthLengths[monthNum];
                  monthNum++;
               }

               // Wraps months past 12 into the next year, so 8 + 5 = 13 becomes month 1.
               if ((monthNum + hijriMonth) > 12)
                  convertedHijriYear = hijriYear + 1;
               if (((monthNum + hijriMonth) % 12) == 0)
                  convertedHijriMonth = 12;
               else
                  convertedHijriMonth = (monthNum + hijriMonth) % 12;
               convertedHijriDay = targetDay;
            } else
            {
               convertedHijriMonth = hijriMonth;
               convertedHijriDay = targetDay + hijriDay - 1;
            }
            targetDate[0] = convertedHijriYear;
            targetDate[1] = convertedHijriMonth;
            targetDate[2] = convertedHijriDay;
         }
         return targetDate;
      } catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }
   }

   public final boolean nextMonth()
   {
      if (persianMonth == 12)
         return false;

      // Shifts by the length of the month being left: 31 % 7 = 3 moves a Sunday start (1) to
      // Wednesday (4).
      weekDay += persianMonthLengths[persianMonth - 1] % 7;
      if (weekDay > 7)
         weekDay %= 7;
      startWeekday += persianMonthLengths[persianMonth - 1] % 7;
      if (startWeekday > 7)
         startWeekday %= 7;

      this.persianMonth += 1;

      return true;
   }

   public final boolean previousMonth()
   {
      if (persianMonth == 1)
         return false;

      // Decrementing first means the length subtracted is that of the month now shown, the one
      // before the old month.
      this.persianMonth -= 1;

      weekDay -= persianMonthLengths[persianMonth - 1] % 7;
      if (weekDay <= 0)
         weekDay += 7;
      startWeekday -= persianMonthLengths[persianMonth - 1] % 7;
      if (startWeekday <= 0)
         startWeekday += 7;

      return true;
   }
}
