/*
 * Carries a click event as a type code, one of the constants 4001 to 4005, plus an optional play
 * time or text, depending on the constructor used.
 */
package net.valritor.video.bean;

/**
 * <p>A bean class for click events.</p>
 */
public class ClickEventBean {

    public ClickEventBean() {
    }

    public ClickEventBean(int type, long timeNode) {
        this.type = type;
        this.timeNode = timeNode;
    }

    public ClickEventBean(int type) {
        this.type = type;
    }


    public ClickEventBean(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Type: one of the constants below
     */
    private int type;

    /**
     * Play time node
     */
    private long timeNode;

    private String text;

    /**
     * Nothing checks that type holds one of these values, and the no-argument constructor leaves
     * it 0.
     */
    public static final int VIDEO_COMMENT = 4001;
    public static final int VIDEO_LABEL = 4002;
    public static final int VIDEO_MESSAGE = 4003;
    public static final int MODIFY_HEAD_IMAGE = 4004;
    public static final int LOGOUT = 4005;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeNode() {
        return timeNode;
    }

    public void setTimeNode(long timeNode) {
        this.timeNode = timeNode;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Only type is printed; timeNode and text are left out.
        return "ClickEventBean{" +
                "type=" + type +
                '}';
    }

    public String getText() {
        return text;
    }
}
