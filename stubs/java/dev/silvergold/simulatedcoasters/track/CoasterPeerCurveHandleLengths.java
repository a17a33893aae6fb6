// Stand-in for Simulated Coasters' CoasterPeerCurveHandleLengths: revision() counts the changes of the track
// curves between anchors, so values derived from a curve can tell they are out of date.
package dev.silvergold.simulatedcoasters.track;

public final class CoasterPeerCurveHandleLengths {
    private static int revision;

    private CoasterPeerCurveHandleLengths() {
    }

    public static int revision() {
        return revision;
    }

    /** Called whenever an anchor's curves change. */
    public static void bump() {
        revision++;
    }
}
