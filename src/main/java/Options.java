/* The callback interface of the Bluetooth lobby (implemented by the menu). */
public interface Options {
   void onError(int code);

   void report(int code);

   void onDeviceFound(String name);

   void onDiscoveryFinished();
}
