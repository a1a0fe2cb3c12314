// Stand-in for the Vinli SDK's Message (li.vin.net, which no registry serves): a stored message of
// a Vinli device.
package li.vin.net;

public abstract class Message {

    public String timestamp;

    public abstract String id();
}
