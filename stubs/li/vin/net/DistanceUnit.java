// Stand-in for the Vinli SDK's DistanceUnit (li.vin.net, which no registry serves): the unit of an
// OdometerTrigger. No unit is named by the app; the stand-in lists none.
package li.vin.net;

public enum DistanceUnit {
}
