/*
 * Discovers nearby Bluetooth devices and then searches the chosen one for services. It reports
 * progress through an Options callback and one-letter status strings through a StatusSink. The
 * constructor starts a thread that runs run(), which lists the cached devices or, when there are
 * none, starts a general inquiry whose DiscoveryListener callbacks fill two parallel vectors of
 * devices and display names. selectDevice moves to state 3 and starts a service search on helper
 * threads, and serviceSearchCompleted either starts a ConnectTask or retries. The int state is 1
 * while discovering, 2 when the list is ready, 3 while searching services, and 7 after close.
 */
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BluetoothScanner extends Channel implements Runnable, DiscoveryListener {
   private DiscoveryAgent agent;
   private LocalDevice localDevice;
   private boolean closed;
   private StatusSink listener;
   private Options callback;
   /**
    * Devices in discovery order; addDevice checks indexOf first, so entries are unique, and each
    * index matches the same index in deviceNames.
    */
   private Vector foundDevices = new Vector();
   /**
    * Display names parallel to foundDevices; getDeviceCount reports its size and selectDevice
    * checks an index against it.
    */
   private Vector deviceNames = new Vector();
   /**
    * Service records gathered for the selected device; each searchServices call clears it, so only
    * the current attempt counts.
    */
   private Vector services = new Vector();
   /**
    * Set from outside through setTransactionId, and passed to cancelServiceSearch by close.
    */
   private int transactionId;
   /**
    * Failed service searches since the last selectDevice, counted by retry.
    */
   private int retries;
   private StreamConnectionNotifier notifier = null;
   private boolean inquiring;
   private boolean resolved;
   private boolean searching;
   private RemoteDevice selectedDevice;
   public String serviceUrl;
   /**
    * Second reference to this object, used by stopInquiry and getSelf, and set to null by close.
    */
   private BluetoothScanner self;
   private StreamConnection streamConnection;

   BluetoothScanner(StatusSink listener, Options callback) {
      this.callback = callback;
      this.listener = listener;
      this.self = this;
      Thread thread = new Thread(this);
      thread.start();
   }

   /**
    * Looks up the local adapter; if that fails it reports onError(0) and marks the scanner closed,
    * so later listener callbacks are ignored.
    */
   public final void run() {
      int debugLevel = GameHelper.debugLevel;

      RemoteDevice[] devices;
      try {
         this.localDevice = LocalDevice.getLocalDevice();
         this.agent = this.localDevice.getDiscoveryAgent();
      } catch (Exception e) {
         this.callback.onError(0);
         this.closed = true;
         return;
      }

      // Cached devices are added in state 1. A real inquiry starts only when the cache is null or
      // empty, and then onDiscoveryFinished comes later from inquiryCompleted instead of here.
      this.state = 1;
      devices = this.agent.retrieveDevices(DiscoveryAgent.CACHED);
      if (devices == null) {
         this.startInquiry();
         return;
      }

      if (devices.length == 0) {
         this.startInquiry();
         return;
      }

      for(int index = 0; index < devices.length; ++index) {
         this.addDevice(devices[index]);
         if (debugLevel != 0) {
            return;
         }

         if (debugLevel != 0) {
            break;
         }
      }

      // With debugLevel zero every cached device has been added, so the list is ready without any
      // radio inquiry.
      this.state = 2;
      this.callback.onDiscoveryFinished();
   }

   /**
    * Clears both parallel vectors before inquiring so indexes restart from zero; a failure to
    * start reports onError(0) through fail.
    */
   private void startInquiry() {
      this.listener.writeString("i");
      this.state = 1;
      this.foundDevices.removeAllElements();
      this.deviceNames.removeAllElements();

      try {
         this.agent.startInquiry(DiscoveryAgent.GIAC, this);
         this.listener.writeString("I");
      } catch (Exception e) {
         this.fail();
      }
   }

   /**
    * Shared error exit: reports code 0 and sets closed, which makes the guarded listener callbacks
    * and retry do nothing afterwards.
    */
   private void fail() {
      this.callback.onError(0);
      this.closed = true;
   }

   /**
    * Discoveries count only in state 1, so devices reported after stopInquiry or selectDevice
    * changed the state are dropped.
    */
   public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
      if (this.state != 1 || this.closed) {
         return;
      }

      this.addDevice(device);
   }

   private void addDevice(RemoteDevice device) {
      if (this.closed) {
         return;
      }

      // indexOf compares with RemoteDevice equality, so a device reported twice is added once;
      // device and name are appended together to keep the vectors aligned.
      if (this.foundDevices.indexOf(device) == -1) {
         this.foundDevices.addElement(device);
         String name = null;

         try {
            // getFriendlyName(false) lets the stack return a known name without forcing a new
            // query to the device; an IOException leaves the name null.
            name = device.getFriendlyName(false);
         } catch (IOException e) {
         }

         if (name == null) {
            name = "";
         }

         // Null and empty names both become a fixed placeholder; real names pass through
         // GameHelper.transliterateCyrillic before display.
         if (name.equals("")) {
            name = "Unknown device";
            if (GameHelper.debugLevel != 0) {
               name = GameHelper.transliterateCyrillic(name);
            }
         } else {
            name = GameHelper.transliterateCyrillic(name);
         }

         this.deviceNames.addElement(name);
         this.callback.onDeviceFound(name);
      }
   }

   /**
    * Also fires after selectDevice has cancelled a running inquiry: state 3 with a selected device
    * means the cancel has finished, so the service search starts now.
    */
   public final void inquiryCompleted(int status) {
      int debugLevel = GameHelper.debugLevel;
      if (!this.closed && this.state == 3 && this.selectedDevice != null) {
         this.searchServices();
         return;
      }

      // Other completions matter only while discovering; stopInquiry sets state 2 before it
      // cancels, so the termination it causes is ignored here.
      if (this.state != 1 || this.closed) {
         return;
      }

      switch(status) {
      // A normal completion falls through to the code after the switch, which with debugLevel zero
      // writes q and finishes discovery.
      case INQUIRY_COMPLETED:
         break;
      // A termination that stopInquiry did not cause still ends discovery with the devices found
      // so far.
      case INQUIRY_TERMINATED:
         this.listener.writeString("t");
         if (debugLevel != 0) {
            break;
         }

         this.state = 2;
         this.callback.onDiscoveryFinished();
         return;
      case INQUIRY_ERROR:
         this.listener.writeString("e");
         this.fail();
         return;
      default:
         this.listener.writeString("E");
         this.fail();
         return;
      }

      this.listener.writeString("q");
      if (debugLevel == 0) {
         this.state = 2;
         this.callback.onDiscoveryFinished();
         return;
      }

      this.listener.writeString("E");
      this.fail();
   }

   /**
    * Acts only in state 2, so a call while an inquiry is already running only writes the status
    * letter.
    */
   public final void restartInquiry() {
      this.listener.writeString("r");
      if (this.state == 2) {
         this.startInquiry();
      }
   }

   /**
    * State 2 is set before cancelling, so no later discovery is added; a failed cancel is
    * swallowed because that state change already ends discovery here.
    */
   public final void stopInquiry() {
      if (!this.closed) {
         this.state = 2;

         try {
            this.agent.cancelInquiry(this.self);
         } catch (Exception e) {
         }
      }
   }

   public final void selectDevice(int index) {
      if (this.state == 2 || this.state == 1) {
         this.inquiring = false;
         this.retries = 0;
         this.resolved = false;
         // no search runs in states 1 and 2; the flag can be left set when a search completed before DiscoveryThread set it
         this.searching = false;
         if (index < this.deviceNames.size()) {
            this.selectedDevice = (RemoteDevice)this.foundDevices.elementAt(index);
            // During a running inquiry the search is deferred: state 3 is set, the inquiry is
            // cancelled and a StartupCheck thread starts, and inquiryCompleted begins the search
            // once the cancel completes. If cancelInquiry throws, control falls through and the
            // search starts at once.
            if (this.state == 1) {
               try {
                  this.state = 3;
                  this.agent.cancelInquiry(this);
                  (new StartupCheck(this)).start();
                  return;
               } catch (Exception e) {
               }
            }

            this.searchServices();
         }
      }
   }

   /**
    * Returns early while the searching flag is set, so a call from retry or inquiryCompleted
    * during a search starts no second DiscoveryThread.
    */
   private void searchServices() {
      if (this.searching) {
         return;
      }

      // inquiring is read back through isInquiring; services are cleared so records from an
      // earlier attempt are not counted.
      this.inquiring = true;
      this.state = 3;
      this.services.removeAllElements();
      (new DiscoveryThread(this)).start();
   }

   public final void servicesDiscovered(int transId, ServiceRecord[] records) {
      int debugLevel = GameHelper.debugLevel;
      // Records are collected only while a search for the selected device is in progress and the
      // scanner is open.
      if (this.state == 3 && !this.closed) {
         for(int index = 0; index < records.length; ++index) {
            this.services.addElement(records[index]);
            if (debugLevel != 0) {
               break;
            }
         }

      }
   }

   /**
    * Clears searching first so that retry can start a new search. Any record found hands over to a
    * ConnectTask thread; none triggers retry.
    */
   public final void serviceSearchCompleted(int transId, int respCode) {
      this.searching = false;
      if (this.state == 3 && !this.closed) {
         if (this.services.size() > 0) {
            (new ConnectTask(this)).start();
         } else {
            new StringBuffer().append("ssc no services ").append(respCode).toString();
            this.retry();
         }
      }
   }

   /**
    * Allows three more searches after the first: selectDevice resets retries to 0, failures one to
    * three start a new search, and the fourth (retries 4) sets state 2 and reports onError(1).
    */
   private void retry() {
      if (!this.closed) {
         ++this.retries;
         if (this.retries <= 3) {
            this.listener.writeString("R!");
            this.searchServices();
         } else {
            this.state = 2;
            this.callback.onError(1);
         }
      }
   }

   private void closeNotifier() {
      try {
         this.notifier.close();
      } catch (Exception e) {
      }

      this.notifier = null;
   }

   /**
    * Cancels any inquiry and service search, empties the vectors and closes the notifier and both
    * connections, each step in its own try so one failure does not skip the rest. closed is set
    * first, so a late listener callback returns before it reaches the nulled listener and
    * callback.
    */
   public final void close() {
      this.closed = true;
      this.state = 7;

      try {
         this.agent.cancelInquiry(this);
      } catch (Exception e) {
      }

      try {
         this.agent.cancelServiceSearch(this.transactionId);
      } catch (Exception e) {
      }

      try {
         this.foundDevices.removeAllElements();
      } catch (Exception e) {
      }

      try {
         this.deviceNames.removeAllElements();
      } catch (Exception e) {
      }

      try {
         this.services.removeAllElements();
      } catch (Exception e) {
      }

      this.closeNotifier();

      try {
         this.connection.close();
      } catch (Exception e) {
      }

      this.connection = null;

      try {
         this.streamConnection.close();
      } catch (Exception e) {
      }

      this.streamConnection = null;
      this.selectedDevice = null;
      this.self = null;
      this.listener = null;
      this.callback = null;
   }

   /**
    * Counts names, which always equals the device count because addDevice appends to both.
    */
   public final int getDeviceCount() {
      return this.deviceNames.size();
   }

   /**
    * Both delegate to the PacketChannel inherited from Channel, which must already be set.
    */
   public final void closeGracefully() {
      this.connection.closeGracefully();
   }

   public final void requestSync() {
      this.connection.requestSync();
   }

   /**
    * Static accessors that let other classes in the package read and write the private fields and
    * call the private methods.
    */
   static boolean isInquiring(BluetoothScanner scanner) {
      return scanner.inquiring;
   }

   static void startServiceSearch(BluetoothScanner scanner) {
      scanner.searchServices();
   }

   static boolean isResolved(BluetoothScanner scanner) {
      return scanner.resolved;
   }

   static boolean isClosed(BluetoothScanner scanner) {
      return scanner.closed;
   }

   static boolean markResolved(BluetoothScanner scanner, boolean value) {
      return scanner.resolved = true;
   }

   static int setTransactionId(BluetoothScanner scanner, int transactionId) {
      return scanner.transactionId = transactionId;
   }

   static RemoteDevice getSelectedDevice(BluetoothScanner scanner) {
      return scanner.selectedDevice;
   }

   static BluetoothScanner getSelf(BluetoothScanner scanner) {
      return scanner.self;
   }

   static DiscoveryAgent getAgent(BluetoothScanner scanner) {
      return scanner.agent;
   }

   static boolean markSearching(BluetoothScanner scanner, boolean value) {
      return scanner.searching = true;
   }

   static void retryFrom(BluetoothScanner scanner) {
      scanner.retry();
   }

   static StreamConnectionNotifier setNotifier(BluetoothScanner scanner, StreamConnectionNotifier notifier) {
      return scanner.notifier = notifier;
   }

   static StreamConnectionNotifier getNotifier(BluetoothScanner scanner) {
      return scanner.notifier;
   }

   static LocalDevice getLocalDevice(BluetoothScanner scanner) {
      return scanner.localDevice;
   }

   static boolean markClosed(BluetoothScanner scanner, boolean value) {
      return scanner.closed = true;
   }

   static Options getCallback(BluetoothScanner scanner) {
      return scanner.callback;
   }

   static Vector getServices(BluetoothScanner scanner) {
      return scanner.services;
   }

   static void closeNotifierOf(BluetoothScanner scanner) {
      scanner.closeNotifier();
   }

   static StatusSink getListener(BluetoothScanner scanner) {
      return scanner.listener;
   }

   static StreamConnection setStreamConnection(BluetoothScanner scanner, StreamConnection connection) {
      return scanner.streamConnection = connection;
   }
}
