/*
 * One topic row: its name, thumbnail path and game file path are fixed at construction, and a flag
 * set afterwards records whether that file is present.
 */
package com.selmeria.popkorn.playgroup.model;

public class TopicsDetails {
    private final String topicName;
    private final String topicImagePath;
    private final String gamePathList;
    /**
     * The flag is volatile, so a value set on one thread is seen by readers on another.
     */
    private volatile boolean dataExists;

    public TopicsDetails(String topicName, String topicImagePath, String gamePathList) {
        this.topicName = topicName;
        this.topicImagePath = topicImagePath;
        this.gamePathList = gamePathList;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicImagePath() {
        return topicImagePath;
    }

    public String getGamePathList() {
        return gamePathList;
    }

    public boolean isDataExists() {
        return dataExists;
    }

    public void setDataExists(boolean dataExists) {
        this.dataExists = dataExists;
    }
}
