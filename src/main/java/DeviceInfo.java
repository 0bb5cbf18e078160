/**
 * Identifies the handset. getVendorName returns a lowercase vendor name, judged from the platform
 * property or from which vendor-specific classes and key names the runtime offers. getDeviceModel
 * returns the platform or model property. Both read only system properties and class availability,
 * and neither keeps state.
 */
public class DeviceInfo {
   public Actor anchor;
   public int[] upperSlots;
   public int[] lowerSlots;
   public int frame;
   public int wall;

   public DeviceInfo(Game game) {
   }

   public DeviceInfo() {
   }

   /**
    * Tries probes in a fixed order and returns on the first hit: the platform text, then Samsung,
    * Motorola, Siemens and LG classes, where Class.forName throwing means the class is absent. If
    * nothing matches it falls back to the raw platform property, with the generic value j2me
    * turned into null, so the result can be null.
    */
   public static String getVendorName() {
      String platform = "";

      try {
         platform = System.getProperty("microedition.platform");
         // If the property is missing, indexOf throws and the empty catch moves on to the class
         // probes.
         if(platform.indexOf("Nokia") != -1) {
            return "nokia";
         }

         if(platform.indexOf("SonyEricsson") != -1) {
            return "sonyericsson";
         }
      } catch (Exception e) {
         ;
      }

      try {
         Class.forName("com.samsung.util.Vibration");
         return "samsung";
      } catch (Exception e) {
         try {
            Class.forName("com.motorola.multimedia.Vibrator");
            return "motorola";
         } catch (Exception e1) {
            try {
               Class.forName("com.motorola.graphics.j3d.Effect3D");
               return "motorola";
            } catch (Exception e2) {
               try {
                  Class.forName("com.motorola.multimedia.Lighting");
                  return "motorola";
               } catch (Exception e3) {
                  try {
                     Class.forName("com.motorola.multimedia.FunLight");
                     return "motorola";
                  } catch (Exception e4) {
                     // The key-name probes need the canvas to exist. Because they sit inside catch
                     // blocks, codes 21 and -20 are tried only when asking for the name of -21
                     // throws, not when it returns a name without SOFT.
                     if(GameHelper.canvas != null) {
                        try {
                           if(GameHelper.canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                              return "motorola";
                           }
                        } catch (Exception e5) {
                           try {
                              if(GameHelper.canvas.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                                 return "motorola";
                              }
                           } catch (Exception e6) {
                              try {
                                 if(GameHelper.canvas.getKeyName(-20).toUpperCase().indexOf("SOFT") >= 0) {
                                    return "motorola";
                                 }
                              } catch (Exception e7) {
                                 ;
                              }
                           }
                        }
                     }

                     try {
                        Class.forName("com.siemens.mp.io.File");
                        return "siemens";
                     } catch (Exception e5) {
                        try {
                           Class.forName("mmpp.media.MediaPlayer");
                           return "lg";
                        } catch (Exception e6) {
                           try {
                              Class.forName("mmpp.phone.Phone");
                              return "lg";
                           } catch (Exception e7) {
                              try {
                                 Class.forName("mmpp.lang.MathFP");
                                 return "lg";
                              } catch (Exception e8) {
                                 try {
                                    Class.forName("mmpp.media.BackLight");
                                    return "lg";
                                 } catch (Exception e9) {
                                    platform = System.getProperty("microedition.platform");
                                    if(platform != null && platform.equals("j2me")) {
                                       platform = null;
                                    }

                                    return platform;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Prefers the platform property and falls back to device.model when the platform is missing or
    * just j2me. It returns null when neither gives a value.
    */
   public static String getDeviceModel() {
      String platform = System.getProperty("microedition.platform");
      if(platform != null && platform.equals("j2me")) {
         platform = null;
      }

      String model = System.getProperty("device.model");
      if(platform == null) {
         platform = model;
      }

      return platform;
   }
}
