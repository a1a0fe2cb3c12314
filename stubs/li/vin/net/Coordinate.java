// Stand-in for the Vinli SDK's Coordinate (li.vin.net, which no registry serves): a position of a
// Location; Seed is the form used in stream filters. Only the types are named by the app.
package li.vin.net;

public abstract class Coordinate {

    public abstract static class Seed {
    }
}
