package com.selletra.pro.db.pojo;

import java.util.List;

/**
 * Recorded trip ("way") of the journal with the ids of the commands it logged.
 */
public class WayPojo extends DbEntity {

    public WayPojo(long id, CommonPojo commonPojo) {
        super(id, commonPojo);
    }

    /**
     * Start of the recording, milliseconds.
     */
    private long time;

    /**
     * Recording time, milliseconds.
     */
    private long duration;

    private String name;

    private List<String> commands;

    public void setTime(long time) {
        this.time = time;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getCommands() {
        return commands;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
