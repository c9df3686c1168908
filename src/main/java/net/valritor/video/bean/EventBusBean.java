/*
 * Pairs an event type from the nested enum with an optional array of extra objects; both stay null
 * until set.
 */
package net.valritor.video.bean;

/**
 * A bean for EventBus.
 *
 */
public class EventBusBean {

    // Event type
    private EventTypes type;

    // Extra data.
    private Object[] obj;

    public EventBusBean() {
    }

    public EventBusBean(EventTypes type) {
        this.type = type;
    }

    /**
     * The array reference is stored as given, so later changes by the caller show through getObj.
     */
    public EventBusBean(EventTypes type, Object[] obj) {
        this.type = type;
        this.obj = obj;
    }

    public EventTypes getType() {
        return type;
    }

    public void setType(EventTypes type) {
        this.type = type;
    }

    public Object[] getObj() {
        return obj;
    }

    public void setObj(Object[] obj) {
        this.obj = obj;
    }

    /**
     * Types
     */
    public enum EventTypes {
        BIND_DEVICE,
        BIND_MSG, BIND_ADD,
        BD_MSG
    }
}
