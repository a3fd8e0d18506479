package models;

/**
 * One scanned video (despite the name): its path, file name, the name of the folder it sits in,
 * and the number of videos in that folder as a numeric string.
 */
public class FolderItem {

    /**
     * There are no setters, so an item is fixed once built.
     */
    private String path;
    private String title;
    private String folderName;
    private String fileCount;

    /**
     * fileCount must be numeric text, because callers parse it and a non-number throws
     * NumberFormatException.
     */
    public FolderItem(String path, String title, String folderName, String fileCount) {
        this.path = path;
        this.title = title;
        this.folderName = folderName;
        this.fileCount = fileCount;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The name of the parent directory; the main screen groups videos into folders by it.
     */
    public String getFolderName() {
        return folderName;
    }

    /**
     * Numeric, e.g. "3"; callers parse it with Integer.parseInt and Long.parseLong.
     */
    public String getFileCount() {
        return fileCount;
    }
}
