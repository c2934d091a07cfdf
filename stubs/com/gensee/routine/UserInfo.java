// Stand-in for the Gensee live SDK's room member (com.gensee.routine.UserInfo): an id, a name
// and the role flags of the member in the room.
package com.gensee.routine;

public class UserInfo {
    public static final int ROLE_HOST = 0x01;
    public static final int ROLE_PRESENTOR = 0x02;
    public static final int ROLE_PANELIST = 0x04;
    public static final int ROLE_ATTENDEE = 0x08;

    private long id;
    private String name;
    private int role = ROLE_ATTENDEE;

    public UserInfo() {
    }

    public UserInfo(long id, String name, int role) {
        this.id = id;
        this.name = name;
        this.role = role;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean IsHost() {
        return (role & ROLE_HOST) != 0;
    }

    public boolean IsPresentor() {
        return (role & ROLE_PRESENTOR) != 0;
    }

    public boolean IsPanelist() {
        return (role & ROLE_PANELIST) != 0;
    }
}
