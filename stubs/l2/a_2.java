// Stand-in for the media engine's Metadata; an analytics parameter type only.
package l2;

public class a_2 {
}
