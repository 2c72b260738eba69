/*
 * Computes solar prayer times for one date, location and time zone. The constructor picks one row
 * of a parameter table. calculate turns the date into a Julian day, gets declination and equation
 * of time from sunPosition, and converts target sun angles into hours through calcHourAngle. It
 * then applies zone, minute-offset and correction shifts and stores each time as an "H:MM" string.
 * The getters return null until calculate has run.
 */
package prilavel.com;

public final class PrayerTimes
{
private String  sunriseTime;
  private String  noonTime;
  private String  asrTime;
  private String  sunsetTime;
  private String  maghribTime;
  private String  ishaTime;
  private String  midnightTime;
  /**
   * Index 0, 6 and 8 switch on minute-based imsak, maghrib and isha; 1, 7 and 9 are then minutes,
   * otherwise angles; 2 is the fajr angle, 4 dhuhr minutes, 5 the asr selector and 10 the midnight
   * mode.
   */
  private double[] calcParams;
  private double timeZone;
  private double latitude;
  private double longitude;
  private double extraOffset;
  private int iterations = 1;
  /**
   * Minute adjustments, one per slot of the nine-element times array, added last in calculate.
   */
  private double[] corrections = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  private double julianDay;
  private String dawnTime;
  
  private static double radToDeg(double angle)
  {
    return 180.0 * angle / Math.PI;
  }
  
  private static double degToRad(double angle)
  {
    return Math.PI * angle / 180.0;
  }
  
  /**
   * Wraps into [0, 360); for example -30 gives -30 - 360*(-1) = 330.
   */
  private static double normalizeDegrees(double a)
  {
    double d = a - 360.0 * Math.floor(a / 360.0);
    return d < 0.0 ? d + 360.0 : d;
  }
  
  private static double normalizeHours(double a)
  {
    double d = a - 24.0 * Math.floor(a / 24.0);
    return d < 0.0 ? d + 24.0 : d;
  }
  
  private static double arcTan(double coeff)
  {
    if (coeff > 0) {
      return arcTanPositive(coeff);
    }
    return -arcTanPositive(-coeff);
  }
  
  /**
   * Range reduction keeps the series argument near or below tan(22.5°) ≈ 0.414: large inputs use
   * pi/2 - atan(1/x), middle ones pi/4 + atan((x-1)/(x+1)).
   */
  private static double arcTanPositive(double coeff)
  {
    double o;
    if (coeff < 0.41421356237309503D) {
      o = arcTanSeries(coeff);
    } else if (coeff > 2.414213562373095D) {
      o = 1.5707963267948966D - arcTanSeries(1.0D / coeff);
    } else {
      o = 0.7853981633974483D + arcTanSeries((coeff - 1.0D) / (coeff + 1.0D));
    }
    return o;
  }
  
  private static double arcTanSeries(double coeff)
  {
    double coeffSquared = coeff * coeff;
    return (((((coeffSquared * 16.153641298223020D + 268.42548195503974D) * 
      coeffSquared + 1153.02935154048500D) * 
      coeffSquared + 1780.40631643319700D) * 
      coeffSquared + 896.78597403663870D) / 
      (((((coeffSquared + 58.956970508444620D) * 
      coeffSquared + 536.26537403121530D) * 
      coeffSquared + 1666.7838148816338D) * 
      coeffSquared + 2079.3349744454100D) * 
      coeffSquared + 896.78597403663870D)) * coeff;
  }
  
  /**
   * Returns radians, or NaN when |a| > 1; above 0.7 it uses pi/2 - atan(sqrt(1-a²)/a), so a = 1
   * yields pi/2 without dividing by zero.
   */
  private static double arcSin(double a)
  {
    double o = 0.0D;
    int i = 0;
    if (a < 0.0D)
    {
      i++;
      a = -a;
    }
    if (a > 1.0D) {
      o = Double.NaN;
    } else
    {
      double sqt = Math.sqrt(1.0D - a * a);
      if (a > 0.7D) {
        o = 1.5707963267948966D - arcTan(sqt / a);
      } else {
        o = arcTan(a / sqt);
      }
      if (i > 0) {
        o = -o;
      }
    }
    return o;
  }
  
  public PrayerTimes(int method)
  {
    double[][] calculationSetting = { 
      {1.0D, 10.0D,16.0D,1.0D,0.0D,0.0D,0.0D,4.0D,0.0D,14.0D,2.0D }, 
      {1.0D, 10.0D,18.0D,1.0D,0.0D,0.0D,1.0D,0.0D,0.0D,18.0D,0.0D }, 
      {1.0D, 10.0D,15.0D,1.0D,0.0D,0.0D,1.0D,0.0D,0.0D,15.0D,0.0D },
      {1.0D, 10.0D,18.0D,1.0D,0.0D,0.0D,1.0D,0.0D,0.0D,17.0D,0.0D },
      {1.0D, 10.0D,18.5D,1.0D,0.0D,0.0D,1.0D,0.0D,1.0D,90.0D,0.0D },
      {1.0D, 10.0D,19.5D, 1.0D, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D, 17.5D, 0.0D },
      {1.0D, 10.0D,17.7D, 1.0D, 0.0D, 0.0D, 0.0D, 4.5D, 0.0D, 14.0D, 2.0D},
      {1.0D, 10.0D,18.0D, 1.0D, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D, 17.0D, 0.0D }
    };
    
   calcParams=calculationSetting[method];
  }
  
  private String formatTime(double time)
  {
    // Adding half a minute rounds to the nearest minute: 5.995 h becomes 6.0033, printed "6:00".
    int hour = (int)Math.floor(normalizeHours(time + 0.008333333333333333D));
    int min = (int)Math.floor((normalizeHours(time + 1.0D / 120.0D) - hour) * 60.0D);
    return new StringBuffer().append(hour).append(":").append(min < 10 ? new StringBuffer("0").append(min).toString() : new StringBuffer().append(min).toString()).toString();
  }
  
  private double middayOffset(double t) {
    double[] position = sunPosition(julianDay + t);
    // position[1] is the equation of time in hours, so this is the hour of solar noon before
    // longitude and zone shifts.
    double middayOffset = normalizeHours(12.0D - position[1]);
    return middayOffset;
  }
  
  /**
   * The angle is a depression below the horizon in degrees, negative above it; the "ccw" literal
   * puts the time before noon, anything else after.
   */
  private double calcHourAngle(double angle, double t, String string) {
    double[] position = sunPosition(julianDay + t);
    double decl = position[0];
    double noon = middayOffset(t);
    double tmpX = (-Math.sin(degToRad(angle)) - Math.sin(degToRad(decl)) * Math.sin(degToRad(latitude))) / (Math.cos(degToRad(decl)) * Math.cos(degToRad(latitude)));
    // acos(tmpX), formed as pi/2 - arcSin, is divided by 15 to turn degrees into hours; NaN means
    // the sun never reaches that angle here on that date.
    double angleOffset = tmpX > 1 || tmpX < -1 ? Double.NaN : radToDeg(1.5707963267948966D - arcSin(tmpX)) / 15.0D;
    
    
    return noon + (string == "ccw" ? -angleOffset : angleOffset);
  }
  
  private double[] sunPosition(double jd)
  {
    double daysSinceJ2000 = jd - 2451545.0D;
    double meanAnomaly = normalizeDegrees(357.5290D + 0.9856002800000000D * daysSinceJ2000);
    double meanLongitude = normalizeDegrees(280.4590D + 0.9856473600000000D * daysSinceJ2000);
    double lambda = normalizeDegrees(
      meanLongitude + 
      1.915D * 
      Math.sin(degToRad(meanAnomaly)) + 
      0.020D * 
      Math.sin(degToRad(2.0D * meanAnomaly)));
    double epsilon = 23.4390D - 3.6000000000000000e-07D * daysSinceJ2000;
    
    double rrRa = (Math.cos(degToRad(epsilon)) * Math.sin(degToRad(lambda)));
    double llLa = (Math.cos(degToRad(lambda)));
    
    double rightAscension=0;
    // If adding llLa leaves rrRa unchanged, cos(lambda) is negligible and ±pi/2 is used instead of
    // dividing by it.
    if((rrRa+llLa) == rrRa)
        rightAscension = (rrRa < 0) ? -(Math.PI/2) : (Math.PI/2);
    else
    {
     rightAscension = arcTan(rrRa/llLa);
     
     // Moves the result into the true quadrant when cos(lambda) is negative, as a two-argument
     // arctangent would.
     if(llLa < 0.0)
        rightAscension += (rightAscension <= 0.0) ? Math.PI : -Math.PI;
    }
    double declination = radToDeg(arcSin(
      Math.sin(degToRad(epsilon)) * 
      Math.sin(degToRad(lambda))));
    
    double[] result = new double[2];
    result[0] = declination;
    result[1] = meanLongitude / 15.0D - 
      normalizeHours(radToDeg(rightAscension) / 
      15.0D);
    return result;
  }
  
  private double standardRefraction()
  {
    return 0.8330D + 
      0.0347D * 
      Math.sqrt(0.0D);
  }
  
  public final void calculate(int year, int month, int day, double[] coords, double timeZo, boolean dstFlag) 
  {
    
    
    longitude=coords[0];
    latitude=coords[1];
    extraOffset=0;
    
    this.timeZone = timeZo + (dstFlag?1:0);
    int y = year, m = month;

    // January and February count as months 13 and 14 of the year before, as the Julian day formula
    // needs.
    if (m <= 2) { y--; m += 12; }
    
    double A = Math.floor(y / 100);
    double B = 2 - A + Math.floor(A / 4);
    this.julianDay = Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + day + B - 1524.5;    
    // Subtracting longitude/360 of a day shifts the Julian day to this longitude.
    this.julianDay -= this.longitude / (15.0D * 24.0D);

    // Initial guesses in hours, turned into day fractions inside the loop; after a pass the array
    // holds hours again.
    double[] times = {5.0,5.0,6.0,12.0,13.0,18.0,18.0,18.0,0.0};
    
    int i = 0;
    for (i = 0; i < iterations; i++) {
        
         for(int j=0;j<times.length;j++)
          times[j] /= 24.0D;
    
        
        double imsakHa = calcHourAngle(calcParams[1], times[0], "ccw");
        double fajrHa = calcHourAngle(calcParams[2], times[1], "ccw");
        double sunriseHa = calcHourAngle(standardRefraction(), times[2], "ccw");
        double noonOffset = middayOffset(times[3]);
        
   
        // Shadow factor is 2 for selector 1, otherwise 1.
        int asr = (int) calcParams[5];  
        double asrTimex = 1;
        switch (asr) {
        case 0:
            asrTimex = 1;
            break;
        case 1:
            asrTimex = 2;
            break;
        }
        
        double asrTime=times[4];
        double[] position = sunPosition(julianDay + asrTime);
        double decl = position[0];
        // Asr altitude is arccot(factor + tan|lat - decl|), negated because calcHourAngle takes
        // depressions.
        double angle = -radToDeg(arcTan(1.0D/(asrTimex + Math.tan(degToRad(Math.abs(latitude-decl))))));
        double asrHa = calcHourAngle(angle, asrTime, null);


        double sunsetHa = calcHourAngle(standardRefraction(), times[5],null);
        double maghribHa = calcHourAngle(calcParams[7], times[6], null);
        double ishaHa = calcHourAngle(calcParams[9], times[7], null);
        
        times = new double[] {
            imsakHa, fajrHa,sunriseHa , noonOffset, asrHa, sunsetHa, maghribHa,
            ishaHa, times[8] };    

        
    }
    
    // add time zone / dst compensation
    for (i = 0; i < times.length; i++)
        times[i] += this.timeZone - this.longitude / 15;   
    
   // replace angle-based times by minute offsets where enabled
   if (this.calcParams[0] == 1) {
       // Imsak becomes column-1 minutes before fajr, replacing its angle result.
       times[0] = times[1]- calcParams[1] / 60.0D;
   }
   // maghrib
   if (this.calcParams[6] == 1) {

       times[6] = times[5]+ calcParams[7] / 60.0D;
   }
   
   // isha
   if (this.calcParams[8] == 1) {
       times[7] = times[6] + calcParams[9] / 60.0D;
   }
   
   // dhuhr
   times[3] = times[3] + calcParams[4] / 60.0D;

   // midnight
   if (calcParams[10] == 2) {
	    // Midnight is halfway from sunset to fajr in mode 2, else to sunrise; normalizeHours
	    // wraps, so sunset 18 and fajr 5 give 18 + 11/2 = 23.5.
	    times[8] = times[5]+ normalizeHours(times[1]- times[5])
       / 2.0D;
   } else
	    times[8] = times[5]+ normalizeHours(times[2]- times[5])
            / 2.0D;
      
   for (i = 0; i < times.length; i++)
    times[i] += corrections[i] / 60.0D;      

   formatTime(times[0]);    
   dawnTime = formatTime(times[1]);
   sunriseTime = formatTime(times[2]);
   noonTime = formatTime(times[3]);
   asrTime = formatTime(times[4]);
   sunsetTime = formatTime(times[5]);
   maghribTime = formatTime(times[6]);
   ishaTime = formatTime(times[7]);
   midnightTime = formatTime(times[8]);
  }
  public final String getDawnTime()    { return dawnTime;    } 
public final String getSunriseTime() { return sunriseTime; } 
public final String getNoonTime()    { return noonTime;    } 
public final String getAsrTime()     { return asrTime;     } 
public final String getSunsetTime()  { return sunsetTime;  } 
public final String getMaghribTime() { return maghribTime; } 
public final String getIshaTime()    { return ishaTime;    } 
public final String getMidnightTime(){ return midnightTime;} 

    
}
