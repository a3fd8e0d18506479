// Stand-in for the media engine's DataSource; only its Factory type a_2 is used.
package c3;

public interface k_2 {

    /** DataSource.Factory. */
    interface a_2 {
    }
}
