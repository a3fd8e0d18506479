// Stand-in for the media engine's load control (DefaultLoadControl); made and discarded by the code.
package w1;

public class g_2 {

    public g_2() {
    }
}
