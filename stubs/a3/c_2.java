// Stand-in for the media engine's DefaultTrackSelector; made and held by the code, nothing is selected.
package a3;

public class c_2 extends h_2 {

    public c_2(a_2.a_3 trackSelectionFactory) {
    }
}
