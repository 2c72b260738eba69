/*
 * Saves a page of text as a UTF-16 little-endian text file inside a subfolder named by
 * Config.cachePrefix, under Config.saveFolder. Callers set the text and page number with setPage,
 * then call savePage, which returns 0 on success and -1 on any failure. When no folder has been
 * configured yet, the storage roots are searched for an existing folder, or one is created; the
 * choice is stored in Config and persisted through SaveData. A single connection field is reused
 * by every method, and each step opens, uses and closes it before the next step opens it again.
 */
package prilavel.com;

import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class PageFileSaver {
   private String pageText;
   private int pageNumber;
   private FileConnection connection = null;

   /**
    * Must be called before savePage, because writePageFile reads both values.
    */
   public final void setPage(String pageText, int pageNumber) {
      this.pageText = pageText;
      this.pageNumber = pageNumber;
   }

   public final byte savePage() {
      try {
         // An empty saveFolder means no folder has been chosen yet, so one is looked up first.
         // After a success the folder stays in Config, and later calls skip this search.
         if (Config.saveFolder.length() == 0) {
            if (!this.findStorageRoot()) {
               return -1;
            }
         }

         this.connection = null;
         this.connection = (FileConnection)Connector.open(Config.saveFolder, Connector.READ_WRITE);
         // If the main folder is missing, both it and the cache subfolder are created. The main
         // folder comes first because the subfolder lives inside it.
         if (!this.connection.exists()) {
            this.connection.mkdir();
            this.connection.close();
            this.connection = (FileConnection)Connector.open(Config.saveFolder + "/" + Config.cachePrefix + "/", Connector.READ_WRITE);
            this.connection.mkdir();
            this.connection.close();
            return this.writePageFile();
         } else {
            this.connection.close();
            // The main folder exists but the cache subfolder may not, so the subfolder is checked
            // separately.
            this.connection = (FileConnection)Connector.open(Config.saveFolder + "/" + Config.cachePrefix + "/", Connector.READ_WRITE);
            if (!this.connection.exists()) {
               this.connection.mkdir();
            }

            this.connection.close();
            return this.writePageFile();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }
   }

   // Looks for an existing "other"/"others" folder on the file roots, or creates one
   private boolean findStorageRoot() {
      byte created = 0;
      String[] roots = new String[20];
      String[] folderNames = new String[]{"", ""};
      byte rootCount = 0;
      String path = "";
      byte found = 0;
      // The lowercased text is stored back into Config.lastMessage, so other code sees the changed
      // value. The marker check decides which of the two folder names is tried first.
      Config.lastMessage = Config.lastMessage.toLowerCase();
      if (Config.lastMessage.indexOf("sonyericsson") != -1) {
         folderNames[0] = "other";
         folderNames[1] = "others";
      } else {
         folderNames[0] = "others";
         folderNames[1] = "other";
      }

      Enumeration rootList = FileSystemRegistry.listRoots();

      while(rootList.hasMoreElements()) {
         String root = (String)rootList.nextElement();
         // Only entries ending in '/' are kept as roots. They fill roots from index 0, so
         // rootCount ends as the number kept.
         if (root.charAt(root.length() - 1) == '/') {
            ++rootCount;
            roots[rootCount - 1] = root;
         }
      }

      int index;
      // Roots are tried from the last one listed back to the first. The inner break leaves only
      // the name loop; the found flag then stops the outer loop, leaving path at the match.
      for(index = rootCount; index > 0 && found == 0; --index) {
         String rootUrl = "file://localhost/" + roots[index - 1];

         for(int name = 0; name < folderNames.length; ++name) {
            path = rootUrl + folderNames[name];
            if (this.pathExists(path)) {
               found = 1;
               break;
            }
         }
      }

      if (found == 0) {
         // With no existing folder, creating an "others" folder is tried on each root from the
         // last one backwards, and the first mkdir that succeeds ends the search. A failing root
         // has its connection closed before the next root is tried.
         for(index = rootCount; index > 0; --index) {
            String rootUrl = "file://localhost/" + roots[index - 1];
            path = rootUrl + "others";

            try {
               this.connection = (FileConnection)Connector.open(path, Connector.READ_WRITE);
               this.connection.mkdir();
               this.connection.close();
               this.connection = null;
               created = 1;
               break;
            } catch (Exception e) {
               e.printStackTrace();
               this.closeConnection();
            }
         }
      }

      // The path is saved only on success. With no roots at all, neither flag is set and false is
      // returned.
      if (found != 0 || created != 0) {
         Config.saveFolder = path;
         Config.mainApp.SaveData();
      }

      return found != 0 || created != 0;
   }

   private boolean pathExists(String path) {
      boolean exists = true;

      try {
         this.connection = (FileConnection)Connector.open(path, Connector.READ);
         // Any failure to open counts as missing. The connection is closed afterwards in every
         // case, so the shared field is null again.
         if (this.connection == null || !this.connection.exists()) {
            exists = false;
         }
      } catch (Exception e) {
         e.printStackTrace();
         exists = false;
      }

      this.closeConnection();
      return exists;
   }

   private void closeConnection() {
      try {
         if (this.connection != null) {
            this.connection.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.connection = null;
   }

   /**
    * Left-pads with zeros to at least two characters; for example, 7 becomes "07" and 12 stays
    * "12".
    */
   private static String padTwoDigits(int value, int width) {
      String text = Integer.toString(value);

      for(int length = text.length(); length < 2; ++length) {
         text = "0" + text;
      }

      return text;
   }

   private byte writePageFile() {
      try {
         // The timestamp uses a fixed GMT+3:30 offset, not the device's own time zone.
         TimeZone timeZone = TimeZone.getTimeZone("GMT+3:30");
         Calendar calendar;
         (calendar = Calendar.getInstance()).setTimeZone(timeZone);
         calendar.setTime(new Date());
         int year = calendar.get(Calendar.YEAR);
         int month = calendar.get(Calendar.MONTH) + 1;
         int day = calendar.get(Calendar.DATE);
         // HOUR is on the 12-hour clock, so 12 is added for PM to get a 24-hour value; for
         // example, 3 PM gives 15.
         int hour = calendar.get(Calendar.HOUR);
         int minute = calendar.get(Calendar.MINUTE);
         int second = calendar.get(Calendar.SECOND);
         int amPm = calendar.get(Calendar.AM_PM);
         if (amPm == Calendar.PM) {
            hour += 12;
         }

         if (minute >= 60) {
            minute -= 60;
            ++hour;
         }

         if (hour >= 24) {
            hour -= 24;
         }

         String timestamp = "" + year + padTwoDigits(month, 2) + padTwoDigits(day, 2) + "-" + padTwoDigits(hour, 2) + padTwoDigits(minute, 2) + padTwoDigits(second, 2);
         // The name has the form PageN_YYYYMMDD-HHMMSS.txt, so each save at a new second makes a
         // new file. A file that already has the same name is deleted and re-created.
         this.connection = (FileConnection)Connector.open(Config.saveFolder + "/" + Config.cachePrefix + "/Page" + this.pageNumber + "_" + timestamp + ".txt", Connector.READ_WRITE);
         if (this.connection.exists()) {
            this.connection.delete();
         }

         this.connection.create();
         // UTF-16LE with byte order mark
         DataOutputStream output;
         (output = this.connection.openDataOutputStream()).write(255);
         output.write(254);

         for(int i = 0; i < this.pageText.length(); ++i) {
            short character;
            output.writeByte((character = (short)this.pageText.charAt(i)) % 256);
            output.writeByte(character >> 8);
         }

         output.close();
         this.connection.close();
         return 0;
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }
   }
}
