/*
 * Holds a folder's path with its list of videos.
 */
package bg.vd.fastvid.model;

import java.util.ArrayList;

/** A folder's path and the videos in it. */
public class VideoFolderData {

    private final String folder;
    /**
     * The list of videos in the folder, despite the name.
     */
    private final ArrayList<VideoData> path;

    public VideoFolderData(String folder, ArrayList<VideoData> path) {
        this.folder = folder;
        this.path = path;
    }

    public String getfolder() {
        return folder;
    }

    /**
     * Returns the stored list itself, so callers add videos to it directly, as VideoFolderActivity
     * does.
     */
    public ArrayList<VideoData> getPath() {
        return path;
    }
}
