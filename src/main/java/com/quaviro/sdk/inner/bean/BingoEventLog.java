/*
 * Pairs a BaseEvent payload with an event name, a timestamp and a numeric _id, all set and read
 * through plain accessors.
 */
package com.quaviro.sdk.inner.bean;

public class BingoEventLog {

    private long _id;
    private BaseEvent content;
    private String event;
    private long time;

    public BaseEvent getContent() {
        return content;
    }

    public String getEvent() {
        return event;
    }

    public long getTime() {
        return time;
    }

    public long get_id() {
        return _id;
    }

    public void setContent(BaseEvent content) {
        this.content = content;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // The content is printed through BaseEvent's inherited Object.toString, so only its class
        // name and hash appear, inside quotes.
        return "BingoEventLog{" +
                "_id=" + _id +
                ", content='" + content + '\'' +
                ", event='" + event + '\'' +
                ", time=" + time +
                '}';
    }
}
