// Stand-in for the media engine's DecoderCounters; an analytics parameter type only.
package z1;

public class d_2 {
}
