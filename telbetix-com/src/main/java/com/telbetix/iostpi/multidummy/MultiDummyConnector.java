/*
 * Simulated IoT connector that generates events. postInit reads Timeout and Type from the
 * configuration and starts one EventThread per subsection. Each thread repeatedly builds an event
 * through buildEvent, fires it, then waits Timeout milliseconds. invoke echoes the input keys back
 * into the response. unplug stops the threads through their flag and a notify, and ping reports
 * whether every thread is alive. The counter is shared by all threads.
 */
package com.telbetix.iostpi.multidummy;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.SPIIoTConnectorAdapter;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class MultiDummyConnector extends SPIIoTConnectorAdapter {

  /**
   * Holds only the most recently started thread; mapThread keeps all of them.
   */
  private EventThread eventThread;
  // Important rule: one thread for each subsection
  private Map<String, EventThread> mapThread = new HashMap<>();

  /**
   * Incremented only inside synchronized buildEvent, so concurrent threads get distinct values;
   * reset on each postInit.
   */
  private long counter;

  /*
   * CONNECTOR INITIALIZATION METHOD
   */
  @Override
  public boolean postInit(SezInterface aSez, IoTConnectorConf aConfiguration) {
    boolean result = true;

    // Starts each init with an empty map, so unplug and ping see only threads started by this
    // call.
    mapThread = new HashMap<>();

    counter = 0;

    // Get custom properties
    String timeout = aConfiguration.getData("Timeout");
    String typeEvent = aConfiguration.getData("Type");
    long timeoutAsMillis = 0L;
    try {
      // A null or non-numeric Timeout throws NumberFormatException, which makes init fail and
      // start no threads.
      timeoutAsMillis = Long.parseLong(timeout);
    } catch (NumberFormatException exc) {
      log(1, "Invalid format for Timeout value");
      result = false;
    }

    if (result) {
      // Gather subsections to be bound: there will be a thread for any subsection
      for (SubInterface sub : getSubList()) {
        log(1, "Starting dummy event thread " + sub.getId());
        // A Timeout of zero or less parses fine but starts no threads, and init still returns
        // true.
        if (timeoutAsMillis > 0L) {
          eventThread = new EventThread(this, sub, timeoutAsMillis, typeEvent);
          eventThread.start();
          mapThread.put(sub.getId(), eventThread);
        }
      }
    }

    return result;
  }

  /*
   * OUTCOME ACQUISITION METHOD
   */
  @Override
  public IoTConnectorResponse invoke(IoTConnectorInput input) {

    log(1, "Response Input: " + input.getSubId() + " " + input.getKeys());
    for (Map.Entry<String, String> entry : input.getPropertyTable().entrySet()) {
      log(1, "Response Input Key: " + entry.getKey() + " " + entry.getValue());
    }

    log(1, "Invoke requested from Dummy");
    IoTConnectorResponse response = new IoTConnectorResponse();

    // Copies each input key with its value, so the response mirrors the input.
    Iterator<String> inputKeyIterator = input.getKeys().iterator();
    while (inputKeyIterator.hasNext()) {
      String key = inputKeyIterator.next();
      String value = input.getData(key);
      response.addData(key, value);
    }
    return response;

  }

  /**
   * Stops all event threads on shutdown
   */
  @Override
  public boolean unplug() {
    for (Map.Entry<String, EventThread> entry : mapThread.entrySet()) {
      log(1, "Closing dummy event connector " + entry.getKey());
      entry.getValue().stopThread();
    }
    return true;
  }

  @Override
  public boolean ping() {
    // allMatch over an empty map returns true.
    return mapThread.values().stream().allMatch(Thread::isAlive);
  }

  class EventThread extends Thread {
    /**
     * Volatile so the run loop sees the write made by stopThread from another thread.
     */
    private volatile boolean alive = true;

    private MultiDummyConnector dummy;
    private long timeoutAsMillis;
    private SubInterface sub;
    private String typeEvent;

    EventThread(MultiDummyConnector dummy, SubInterface aSub, long timeoutAsMillis, String typeEvent) {
      this.dummy = dummy;
      this.timeoutAsMillis = timeoutAsMillis;
      this.sub = aSub;
      this.typeEvent = typeEvent;
    }

    @Override
    public void run() {
      while (alive) {
        System.out.println("ID subsezione " + this.sub.getId());
        System.out.println("Nome subsezione " + this.sub.getName());

        SPIIoTEvent evtField = buildEvent(sub, typeEvent);
        dummy.fireEventToTelbetix(evtField);
        try {
          // Waits on this thread's own monitor, the same one stopThread notifies. Checking alive
          // inside the lock keeps the thread from waiting a full timeout after a stop that came
          // before the wait.
          synchronized (this) {
            if (alive) wait(timeoutAsMillis);
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

    public synchronized void stopThread() {
      alive = false;
      notifyAll();
    }
  }


  /**
   * Synchronized on the connector so threads serialize counter updates. A null typeEvent throws
   * NullPointerException. Any type other than CAMERA, BALANCE or COUNTER uses the default values
   * from the subsection's message table.
   */
  public synchronized SPIIoTEvent buildEvent(SubInterface sub, String typeEvent) {

    SPIIoTEvent evtField = new SPIIoTEvent(sub.getId());
    if (typeEvent.equals("CAMERA")) {
      evtField = new SPIIoTEvent(sub.getId());
      evtField.setData("Targa", getTarga());
    } else if (typeEvent.equals("BALANCE")) {
      evtField = new SPIIoTEvent(sub.getId());
      // Item ranges from "I100000" to "I199999", and Weight lies in [0.1, 10.1).
      evtField.setData("Item", "I" + Integer.toString((int) (Math.random() * 100000) + 100000));
      evtField.setData("Weight", Double.toString((Math.random() * 10) + 0.1));
    } else if (typeEvent.equals("COUNTER")) {
      counter++;
      evtField = new SPIIoTEvent(sub.getId());
      evtField.setData("Counter", Long.toString(counter));
    } else {
      ArrayList<Hashtable<String, String>> confTable = sub.getMessage().getConfTable();
      evtField = new SPIIoTEvent(sub.getId());
      Iterator<Hashtable<String, String>> confTableIterator = confTable.iterator();
      while (confTableIterator.hasNext()) {
        Hashtable<String, String> varRow = confTableIterator.next();
        String varName = varRow.get("Name");
        String varValue = varRow.get("DftVal");
        // A "*BLANKS" default, in any case, becomes an empty string; a row without DftVal throws
        // NullPointerException here.
        if (varValue.equalsIgnoreCase("*BLANKS")) {
          varValue = "";
        }
        evtField.setData(varName, varValue);
      }
    }

    return evtField;
  }

  /**
   * Builds a plate of two letters, a number from 100 to 199 and two more letters, e.g. "AB123CD".
   */
  private String getTarga() {
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    String s = "";
    Random random = new Random();
    int randomLen = 2;
    for (int i = 0; i < randomLen; i++) {
      char c = alphabet.charAt(random.nextInt(26));
      s += c;
    }
    s += Integer.toString((int) (Math.random() * 100) + 100);

    for (int i = 0; i < randomLen; i++) {
      char c = alphabet.charAt(random.nextInt(26));
      s += c;
    }
    return s;

  }
}
