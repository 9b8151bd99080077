// Stand-in for the app's backend server, which cannot be had here.
// One truck of a driver: its plate (name), its car type and box (the 车型 and 车长 options of the
// app's filter), load in tons, length in metres, and a photo URL.
package standin.server;

public class TruckRecord {
    public String name;
    public String truckType;
    public String boxType;
    public int capacity;
    public double length;
    public String image;
}
