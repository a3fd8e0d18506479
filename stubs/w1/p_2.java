// Stand-in for the media engine's Format; an analytics parameter type only.
package w1;

public class p_2 {
}
