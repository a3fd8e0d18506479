// Stand-in for the media engine's Timeline; a listener parameter type only.
package w1;

public class k0_2 {
}
