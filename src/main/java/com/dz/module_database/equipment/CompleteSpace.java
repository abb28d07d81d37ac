package com.dz.module_database.equipment;

import java.util.List;

/**
 * One entry of the getCompleteSpaceDetailList response: the spaces of a task that were already
 * completed on the server. id is the task id as a string. Not stored in the database.
 */
public class CompleteSpace {
    private String id;
    private List<Space> taskSpaceList;

    public String getId() {
        return id;
    }

    public List<Space> getTaskSpaceList() {
        return taskSpaceList;
    }
}
