/*
 * One share item as Gson parses it from the items list: a name, a title and an image source, with
 * accessors, a toString and two constructors.
 */
package com.selrero.yuanxinkit.bean;

public class ShareMessage {


    /**
     * Name : 消息
     * Title : face recognition
     * ImageSource : icon_msg
     */

    private String Name;
    private String Title;
    private String ImageSource;

    /**
     * BouncedModule resolves the share promise with this value when the item is tapped.
     */
    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getImageSource() {
        return ImageSource;
    }

    public void setImageSource(String ImageSource) {
        this.ImageSource = ImageSource;
    }

    @Override
    public String toString() {
        return "ShareMessage{" +
                "Name='" + Name + '\'' +
                ", Title='" + Title + '\'' +
                ", ImageSource='" + ImageSource + '\'' +
                '}';
    }

    public ShareMessage(String Name, String Title, String ImageSource) {
        this.Name = Name;
        this.Title = Title;
        this.ImageSource = ImageSource;
    }

    /**
     * No-argument constructor that Gson can use when it builds items from JSON.
     */
    public ShareMessage() {
    }
}
