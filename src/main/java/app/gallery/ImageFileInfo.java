/*
 * Name, path and modification time of one hidden file, sorted by listImagePaths.
 */
package app.gallery;

public class ImageFileInfo {

    public String name;
    public String path;
    public long lastModified;
}
