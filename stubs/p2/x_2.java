// Stand-in for the media engine's MediaSourceEventListener; only its nested analytics parameter types are used.
package p2;

public interface x_2 {

    /** LoadEventInfo. */
    class b_2 {
    }

    /** MediaLoadData. */
    class c_2 {
    }
}
