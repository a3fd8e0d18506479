// Stand-in for the media engine's DefaultExtractorsFactory; made and passed by the code.
package b2;

public class e_2 {

    public e_2() {
    }
}
