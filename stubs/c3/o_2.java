// Stand-in for the media engine's DefaultBandwidthMeter; made and passed by the code.
package c3;

public class o_2 {

    public o_2() {
    }
}
