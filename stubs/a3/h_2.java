// Stand-in for the media engine's TrackSelector; a field type only.
package a3;

public abstract class h_2 {
}
