// Stand-in for the media engine's TrackSelectionArray; a listener parameter type only.
package a3;

public class g_2 {
}
