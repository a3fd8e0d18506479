// Stand-in for the media engine's MediaSource: a source of the playlist.
package p2;

public interface w_2 {
}
