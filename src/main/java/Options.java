/* Stand-in: the callback interface of the Bluetooth lobby (implemented by the menu), missing from the first commit (gaps/net.md §2). */
public interface Options {
   void onError(int code);

   void report(int code);

   void onDeviceFound(String name);

   void onDiscoveryFinished();
}
