/*
 * Keeps a named list of ScriptVariable key/value entries in record 1 of an RMS record store, with
 * typed setters and getters that find entries by key. Loading rebuilds the list from the stored
 * bytes. The list is kept only if the check string stored under the single-space key matches one
 * rebuilt from the entries, the device IMEI and the saved time; otherwise it starts empty. save
 * refreshes the time under t and then the check string before writing every entry back. Static
 * helpers also read the IMEI and the Bluetooth device name.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {
   private String storeName;
   /**
    * Entries are kept in insertion order, and lookups take the first entry with a matching name.
    */
   private Vector entries;

   public RecordStorage(String storeName, boolean load) {
      this.storeName = storeName;
      this.entries = new Vector();
      if(load) {
         ByteArrayInputStream stream;
         RecordStore store = null;
         try {
            // Opening with createIfNecessary false throws when the store does not exist, which
            // leaves the list empty.
            store = RecordStore.openRecordStore(this.storeName, false);
            stream = new ByteArrayInputStream(store.getRecord(1));
            store.closeRecordStore();
         } catch (Exception e) {
            new StringBuffer().append("r err: ").append(e).toString();
            try {
               store.closeRecordStore();
            } catch (Exception e1) {
               ;
            }
            return;
         }

         try {
            // Each entry reads itself from the stream; reading stops when the data runs out.
            while(true) {
               new ScriptVariable(this, this.entries, stream);
            }
         } catch (Exception e) {
            new StringBuffer().append("size=").append(this.entries.size()).toString();
            // A loaded list is accepted only if its stored check string equals a freshly built
            // one. A missing key, a mismatch or any error empties the list.
            if(this.entries.size() > 0) {
               try {
                  if(this.buildSignature().equals(this.getString(" "))) {
                     return;
                  }
               } catch (Exception e1) {
                  ;
               }

               this.entries.removeAllElements();
            }
         }
      }

   }

   /**
    * Rewrites the whole list into record 1. Failures are swallowed after an attempt to close the
    * store.
    */
   public final void save() {
      int debugLevel = GameHelper.debugLevel;
      if(this.entries.size() > 0) {
         // The time goes in before the check string because buildSignature reads it back through
         // getStoredTag. The check-string entry itself is left out of the values it covers.
         this.setString("t", (new StringBuffer("")).append(System.currentTimeMillis()).toString());
         this.setString(" ", this.buildSignature());
      }

      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(this.storeName, true);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         int index = 0;
         int code;

         while(true) {
            if(index < this.entries.size()) {
               ScriptVariable entry = (ScriptVariable)this.entries.elementAt(index);

               writeEntry: {
                  try {
                     // Each entry is written as a name-length byte, the name bytes and a type
                     // byte. Type 0 then adds one value byte; type 1 adds a text-length byte and
                     // the text bytes. Lengths pass through write(int), which keeps only the low 8
                     // bits.
                     out.write(entry.name.length());
                     out.write(entry.name.getBytes());
                     out.write(entry.valueType);
                     code = entry.valueType;
                     if(debugLevel != 0) {
                        break;
                     }

                     if(code == 0) {
                        out.write(entry.byteValue);
                        if(debugLevel == 0) {
                           break writeEntry;
                        }
                     }

                     if(entry.valueType == 1) {
                        out.write(entry.textValue.length());
                        out.write(entry.textValue.getBytes());
                     }
                  } catch (IOException e) {
                     ;
                  }
               }

               ++index;
               if(debugLevel == 0) {
                  continue;
               }
            }

            out.flush();
            code = store.getNextRecordID();
            break;
         }

         // A next record ID of 1 means the store has never held a record, so record 1 must be
         // added. Otherwise record 1 already exists and is overwritten.
         if(code == 1) {
            store.addRecord(out.toByteArray(), 0, out.size());
            if(debugLevel != 0) {
               store.setRecord(1, out.toByteArray(), 0, out.size());
            }
         } else {
            store.setRecord(1, out.toByteArray(), 0, out.size());
         }

         store.closeRecordStore();
         out.close();
         return;
      } catch (Exception e) {
         try {
            store.closeRecordStore();
         } catch (Exception e1) {
            ;
         }
      }
   }

   public final void dispose() {
      try {
         this.entries.removeAllElements();
         this.entries = null;
      } catch (Exception e) {
         ;
      }

   }

   public final void setByte(String key, byte value) {
      ScriptVariable entry = this.findEntry(key, true);
      entry.setByteValue(value);
   }

   /**
    * Longs are kept as decimal text, and getLong and getInt parse them back. Parsing text that is
    * not a number throws NumberFormatException.
    */
   public final void setLong(String key, long value) {
      this.setString(key, (new StringBuffer("")).append(value).toString());
   }

   public final void setString(String key, String value) {
      ScriptVariable entry = this.findEntry(key, true);
      entry.valueType = 1;
      entry.textValue = value;
   }

   /**
    * Booleans are stored as byte 1 or 0, and getBoolean treats only 1 as true.
    */
   public final void setBoolean(String key, boolean value) {
      ScriptVariable entry = this.findEntry(key, true);
      if(value) {
         entry.setByteValue((byte)1);
      } else {
         entry.setByteValue((byte)0);
      }

   }

   /**
    * Throws RecordNotFoundException when no entry has this key.
    */
   public final byte getByte(String key) throws RecordNotFoundException {
      ScriptVariable entry = this.findEntry(key, false);
      if(entry == null) {
         throw new RecordNotFoundException();
      } else {
         return entry.byteValue;
      }
   }

   public final int getInt(String key) throws RecordNotFoundException {
      String text = this.getString(key);
      return Integer.parseInt(text);
   }

   public final long getLong(String key) throws RecordNotFoundException {
      String text = this.getString(key);
      return Long.parseLong(text);
   }

   public final boolean getBoolean(String key) throws RecordNotFoundException {
      byte value = this.getByte(key);
      return value == 1;
   }

   public final String getString(String key) throws RecordNotFoundException {
      ScriptVariable entry = this.findEntry(key, false);
      if(entry == null) {
         throw new RecordNotFoundException();
      } else {
         return entry.textValue;
      }
   }

   /**
    * Searches linearly by exact name. With create set, a missing key gets a new entry appended to
    * the end; otherwise null is returned.
    */
   private ScriptVariable findEntry(String key, boolean create) {
      int debugLevel = GameHelper.debugLevel;
      int index = 0;
      boolean match;

      while(true) {
         if(index < this.entries.size()) {
            ScriptVariable entry = (ScriptVariable)this.entries.elementAt(index);
            match = entry.name.equals(key);
            if(debugLevel != 0) {
               break;
            }

            if(match) {
               return entry;
            }

            ++index;
            if(debugLevel == 0) {
               continue;
            }
         }

         match = create;
         break;
      }

      if(match) {
         ScriptVariable created = new ScriptVariable(this, key);
         this.entries.addElement(created);
         return created;
      } else {
         return null;
      }
   }

   /**
    * Reads the IMEI from a property chosen by vendor text in the platform property, then from the
    * plain IMEI property. It keeps only the digits 0 to 9, so 35-12/34 becomes 351234, and returns
    * an empty string when no property gives a value.
    */
   public static String getDeviceImei() {
      int debugLevel = GameHelper.debugLevel;
      String imei = null;
      String platform;

      try {
         platform = System.getProperty("microedition.platform");
      } catch (Exception e) {
         platform = null;
      }

      if(platform != null) {
         try {
            if(platform.indexOf("Sony") >= 0) {
               imei = System.getProperty("com.sonyericsson.imei");
            } else if(platform.indexOf("Samsung") >= 0) {
               imei = System.getProperty("com.samsung.imei");
            } else if(platform.indexOf("Moto") >= 0) {
               imei = System.getProperty("com.motorola.IMEI");
            } else if(platform.indexOf("Nokia") >= 0) {
               imei = System.getProperty("phone.imei");
               if(imei == null) {
                  imei = System.getProperty("com.nokia.IMEI");
               }

               if(imei == null) {
                  imei = System.getProperty("com.nokia.mid.imei");
               }
            } else if(platform.indexOf("Siemens") >= 0) {
               imei = System.getProperty("com.siemens.imei");
            }
         } catch (Exception e) {
            imei = null;
         }
      }

      if(imei == null) {
         imei = "";
      }

      if(imei.equals("")) {
         try {
            imei = System.getProperty("IMEI");
         } catch (Exception e) {
            imei = null;
         }
      }

      if(imei == null) {
         imei = "";
      }

      if(!imei.equals("")) {
         String result = "";

         for(int i = 0; i < imei.length(); ++i) {
            if(debugLevel != 0) {
               return imei;
            }

            char digit = imei.charAt(i);
            if(digit >= 48 && digit <= 57) {
               result = result + digit;
            }

            if(debugLevel != 0) {
               break;
            }
         }
         imei = result;
      }

      return imei;
   }

   public static String getBluetoothName() {
      try {
         // The class lookup, together with catching Throwable, makes this return an empty string
         // on devices without the Bluetooth API or when the calls fail.
         Class.forName("javax.bluetooth.LocalDevice");
         String name = LocalDevice.getLocalDevice().getFriendlyName();
         if(name == null) {
            name = "";
         }

         return name;
      } catch (Throwable e) {
         return "";
      }
   }

   private String getStoredTag() {
      // Falls back to a single space when no time has been saved.
      try {
         return this.getString("t");
      } catch (Exception e) {
         return " ";
      }
   }

   // Mixes the device IMEI and the stored save time with all stored values into a check string.
   private String buildSignature() {
      int debugLevel = GameHelper.debugLevel;
      String base = getDeviceImei() + this.getStoredTag();
      String values = "";
      int index = 0;
      String key;

      while(true) {
         if(index < this.entries.size()) {
            ScriptVariable entry = (ScriptVariable)this.entries.elementAt(index);
            key = entry.name;
            if(debugLevel != 0) {
               break;
            }

            if(!key.equals(" ")) {
               values = values + ScriptVariable.describe(entry);
            }

            ++index;
            if(debugLevel == 0) {
               continue;
            }
         }

         // After the loop the seed is the IMEI plus the saved time. values holds the describe text
         // of every entry except the one keyed by a single space.
         key = base;
         break;
      }

      byte[] source = key.getBytes();
      byte[] location = values.getBytes();

      // The result is as long as the seed. Each value byte, offset by its positions, is added into
      // the seed slot it lands on, cycling through the seed. With a 3-byte seed, value bytes 0 to
      // 4 go to slots 0, 1, 2, 0, 1, and byte 3 adds source[0] + location[3] + 0 - 3.
      byte[] sig = new byte[source.length];
      int srcPos = 0;
      int locationPos = 0;

      for(int i=0; i < location.length; i++)
      {
         sig[srcPos] = ((byte)(sig[srcPos] + source[srcPos] + location[locationPos] + srcPos - locationPos));

         srcPos++;
         if (srcPos == source.length) {
            srcPos = 0;
         }
         locationPos++;
         
         if(debugLevel != 0) {
            break;
         }
      }

      return new String(sig);
   }
}
