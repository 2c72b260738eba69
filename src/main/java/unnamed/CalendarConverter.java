/*
 * Converts dates between the Gregorian, Persian and Hijri calendars. The two static Persian
 * routines work on whole-day counts from 1600-01-01, shifted by 79 days so that count 0 is Persian
 * 979/1/1 (Gregorian 1600-03-20), and split them into 33-year, 4-year and single-year blocks.
 * Hijri dates go through a Julian day kept in the instance, so setGregorianDate must run before
 * getDateFromJulianDay, which would otherwise read a julianDay of 0.
 */
package unnamed;

public final class CalendarConverter
{
   /**
    * Julian day at midnight, so it always ends in .5; written by setGregorianDate and read by
    * getDateFromJulianDay.
    */
   private double julianDay;

   public static boolean isLeapYear(double year)
   {
      return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
   }

   private static double islamicToJulianDay(double year, double month, double day)
   {
      // Julian day of day 1 of the given Hijri month: 354 days per year, plus floor((3+11y)/30)
      // extra days, plus ceil(29.5*(m-1)) for earlier months; the leading 1 and trailing -1
      // cancel. Example: 1431/1/1 gives 2455183.5.
      return 1 + Math.ceil(29.5 * (month - 1)) + (year - 1) * 354 + Math.floor((3 + (11 * year)) / 30) + 1948439.5 -
         1;
   }


   /**
    * Converts a Gregorian date to a Julian day number and stores it.
    *
    * @param year       Year; values below 1000 are offset by 1900.
    * @param month      Month.
    * @param dayOfMonth Day of month.
    */
   public final void setGregorianDate(int year, int month, int dayOfMonth)
   {
      // Any year under 1000 gets 1900 added, so 99 becomes 1999 and 500 becomes 2400.
      double y2 = year < 1000 ? 1900 + year : year;
      double m2 = month;
      double d2 = dayOfMonth;

      // Days before the year counted from 1721424.5, then floor((367m-362)/12) for days before the
      // month, corrected by -1 in leap years or -2 otherwise after February, then the day.
      // Example: 2010-03-21 gives 2455276.5.
      this.julianDay = 1721424.5 + (365 * (y2 - 1)) + Math.floor((y2 - 1) / 4) - Math.floor((y2 - 1) / 100) +
         Math.floor((y2 - 1) / 400) + Math.floor((367 * m2 - 362) / 12 + (m2 <= 2 ? 0 :
         (isLeapYear(y2) ? -1 : -2)) + d2) + Math.floor(0.5) / (24 * 60 * 60);/* hours * minutes * seconds */
   }

   /**
    * Returns the Hijri date for the stored Julian day, index 0=year 1=month 2=day of month.
    */
   public final int[] getDateFromJulianDay()
   {
      double z, b, g, j;
      double[] dateArray = new double[]{2010, 1, 1};


      z = Math.floor(this.julianDay) + 0.5d;
      // Hijri year from days since the epoch; 2455276.5 gives floor(15215756/10631) = 1431.
      g = Math.floor((30 * (z - 1948439.5) + 10646) / 10631);

      j = islamicToJulianDay(g, 1, 1);

      // Months already past since 1 Muharram: a year start of 2455183.5 gives ceil(64/29.5) = 3,
      // so month 4 (capped at 12).
      b = Math.ceil((z - (j + 29)) / 29.5);
      dateArray[1] = Math.min(12, b + 1);

      j = islamicToJulianDay(g, dateArray[1], 1);

      // For 1431/4/1 = 2455272.5 this gives 2455276.5 - 2455272.5 + 1 = 5, so the result is
      // 1431/4/5.
      dateArray[2] = (z - j) + 1;
      dateArray[0] = g;

      int retDate[] = new int[3];
      retDate[0] = (int) dateArray[0];
      retDate[1] = (int) dateArray[1];
      retDate[2] = (int) dateArray[2];

      return retDate;
   }

   public static int[] gregorianToPersian(int year, int month, int day)
   {
      byte[] gregorianDaysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
      byte[] persianDaysInMonth = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

      int gregorianYear = year - 1600;
      int gregorianMonth = month - 1;
      int gregorianDay = day - 1;

      // Days from 1600-01-01 to January 1 of the year; the three divisions count the leap years
      // before it.
      int gyday = (365 * gregorianYear) + ((gregorianYear + 3) / 4) - ((gregorianYear + 99) / 100) +
         ((gregorianYear + 399) / 400);

      for (int i = 0; i < gregorianMonth; ++i)
      {
         gyday += gregorianDaysInMonth[i];
      }

      // The leap test on year-1600 matches the real year because 1600 is a multiple of 400.
      if (gregorianMonth > 1 && ((gregorianYear % 4 == 0 && gregorianYear % 100 != 0) || (gregorianYear % 400 ==
         0)))
      {
         ++gyday;
      }

      gyday += gregorianDay;
      int jyday = gyday - 79;
      // 12053 = 33*365+8 days per 33-year cycle, the same 8 leap days per cycle used by
      // persianToGregorian.
      int jnp = jyday / 12053;
      jyday %= 12053;

      int persianYear = 979 + 33 * jnp + 4 * (jyday / 1461);
      jyday %= 1461;

      // Only the first year of each 1461-day block has 366 days. For 2010-03-21, jyday 731 adds 2
      // to 1387, giving 1389, and leaves 0, which is 1/1.
      if (jyday >= 366)
      {
         persianYear += (jyday - 1) / 365;
         jyday = (jyday - 1) % 365;
      }

      int index = 0;
      while (index < 11 && jyday >= persianDaysInMonth[index])
      {
         jyday -= persianDaysInMonth[index];
         ++index;
      }


      int persianMonth = index + 1;
      int persianDay = jyday + 1;


      int date[] = new int[3];
      date[0] = persianYear;
      date[1] = persianMonth;
      date[2] = persianDay;

      return date;
   }


   public static int[] persianToGregorian(int year, int month, int day)
   {
      byte[] gregorianDaysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
      byte[] persianDaysInMonthInLeap = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

      // Persian years since 979.
      int persianYears = year - 979;
      int persianMonth = month - 1;
      int persianDay = day - 1;

      int jyday, isleap = 1, gyear, gmonth, i, gday;

      // Days since 979/1/1: 8 leap days per full 33-year cycle plus (r+3)/4 for the rest. For
      // 1389/1/1: 149650+96+4 = 149750.
      int dayNum = (365 * persianYears) + ((persianYears / 33) * 8) + (((persianYears % 33) + 3)
         / 4);

      for (i = 0; i < persianMonth; ++i)
      {
         dayNum += persianDaysInMonthInLeap[i];
      }
      // Adding 79 turns this into days since 1600-01-01, so 149750 becomes 149829.
      jyday = dayNum + persianDay + 79;

      gyear = 1600 + (400 * (jyday / 146097));
      jyday %= 146097;

      // The first century of a 400-year block has 36525 days because 1600 is leap; later centuries
      // start on a common year, which clears isleap.
      if (jyday > 36524)
      {
         gyear += (100 * (--jyday / 36524));
         jyday %= 36524;
         if (jyday >= 365)
            jyday++;
         else
            isleap = 0;
      }
      gyear += (4 * (jyday / 1461));
      jyday %= 1461;

      // Past the 366-day first year of a 4-year block, the year is common. For 1389/1/1 this
      // leaves jyday 79 in 2010.
      if (jyday >= 366)
      {
         isleap = 0;
         gyear += (--jyday / 365);
         jyday %= 365;
      }

      gmonth = 0;
      // February gets 29 only while isleap is 1. 79 - 31 - 28 = 20 stops in March, giving
      // 2010-03-21.
      while (jyday >= (gregorianDaysInMonth[gmonth] + ((gmonth == 1 && isleap == 1) ? 1 : 0)))
      {
         jyday -= gregorianDaysInMonth[gmonth] + ((gmonth == 1 && isleap == 1) ? 1 : 0);
         gmonth++;
      }

      gmonth++;
      gday = jyday + 1;

      int date[] = new int[3];
      date[0] = gyear;
      date[1] = gmonth;
      date[2] = gday;

      return date;
   }
}
