// Stand-in for the media engine's TrackGroupArray; a listener parameter type only.
package p2;

public class f0_2 {
}
