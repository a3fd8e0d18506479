// Stand-in for the media engine's PlaybackParameters; a listener parameter type only.
package w1;

public class y_2 {
}
