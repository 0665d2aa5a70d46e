/*
 * Holds one image group for GroupGridAdapter: the path of the image its cell shows, and the name
 * and count that make up the cell's title.
 */
package app.gallery;

public class ImageGroup {

    private String path;
    private String name;
    private int count;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
